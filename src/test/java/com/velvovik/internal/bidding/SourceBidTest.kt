/*
 * Tests SourceBid against a MockWebServer: it posts an OpenRTB bid request to an endpoint and
 * handles the reply. Bid replies are queued per test in q and served only on /bid, while win, bill
 * and loss pings get empty replies and are read back in order with take. load starts a bid, waits
 * for the response handler's latch and returns any error as code and message. The cases cover
 * headers, floors, signals, HTTP and parse failures, bid selection, invalid bids, network errors,
 * expiry order and loss notices.
 */
package com.velvovik.internal.bidding

import android.os.Looper.getMainLooper
import com.velvovik.internal.bidding.source.SourceBid
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.http.TrackingCall
import com.velvovik.internal.mediation.*
import com.velvovik.internal.mediation.MediationTypes.*
import com.velvovik.internal.services.ServiceHub
import com.velvovik.sdk.AdFormat.NATIVE
import okhttp3.mockwebserver.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.net.*
import java.time.Duration
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SourceBidTest {
    private val server = MockWebServer()
    private val q = LinkedBlockingQueue<MockResponse>()
    init {
        server.dispatcher = object : Dispatcher() {
            // q.take blocks the server thread until a test queues a reply, so each /bid call needs
            // one queued answer.
            override fun dispatch(request: RecordedRequest) = if (request.path == "/bid") q.take() else MockResponse()
        }
    }
    private var latch = CountDownLatch(1)
    private val handler = object : UnitResponseHandler {
        override val logTag = "t"
        override fun onResponse(unit: MediationUnit, success: Boolean) = latch.countDown()
    }
    private val D = DSPExchange.getSettings().parameters
    private val C = CASExchange.getSettings().parameters
    private val ua = ServiceHub.device.userAgent
    private val cc = ServiceHub.region.countryCode
    private val entries = ServiceHub.bidExpiry.entries
    private val good = "\"price\":2.5,\"adm\":\"<ad>\""
    private var sent: RecordedRequest? = null

    @After
    fun after() {
        server.shutdown()
        D.clear(); C.clear(); entries.clear()
        ServiceHub.testMode = false
        ServiceHub.device.userAgent = ua; ServiceHub.region.countryCode = cc
    }

    private fun url(p: String) = server.url(p).toString()
    private fun take() = server.takeRequest(5, SECONDS)!!.path
    private fun resp(code: Int, body: String = "") = MockResponse().setResponseCode(code).setBody(body)
    private fun bj(imp: String, f: String = good) =
        "{\"impid\":\"$imp\",\"lurl\":\"${url("/loss")}?l=\${AUCTION_LOSS}&p=\${AUCTION_PRICE}\",$f}"
    private fun rtb(vararg bids: String, cur: String = "USD") =
        "{\"bidid\":\"B\",\"cur\":\"$cur\",\"seatbid\":[{\"seat\":\"S\",\"bid\":[${bids.joinToString(",")}]}]}"
    private fun json() = JSONObject(sent!!.body.readUtf8())

    private fun bid(t: MediationTypes = DSPExchange, ep: String = url("/bid")) =
        ContentRequest(getApplication(), "bidder-unit", NATIVE).let { r ->
            r.network = MediationUnit(r).apply { type = t }
            SourceBid(r, ep).apply { responseHandlerRef.reference = WeakReference(handler) }
        }

    private fun load(b: SourceBid, r: Any? = null, price: Double = 1.239): String? {
        latch = CountDownLatch(1)
        // A string body becomes a 200 reply; when r is null, no request is expected and sent stays
        // null.
        if (r != null) q.add(r as? MockResponse ?: resp(200, r as String))
        b.startLoad(ContentRequest(getApplication(), "m", NATIVE), "auction-1", price)
        assertTrue(latch.await(9, SECONDS))
        sent = if (r == null) null else server.takeRequest(5, SECONDS)
        return b.lastError?.let { "${it.code} ${it.message}" }
    }

    @Test
    fun bidIsFetchedWonAndWinUrlCalled() {
        ServiceHub.device.userAgent = "UA"; ServiceHub.region.countryCode = "DE"
        val m = "?p=\${AUCTION_PRICE}&c=\${AUCTION_MIN_TO_WIN}&i=\${AUCTION_ID}&s=\${AUCTION_SEAT_ID}"
        val b = bid()
        assertNull(load(b, rtb(bj("auction-1",
            "$good,\"crid\":\"cr\",\"exp\":120,\"nurl\":\"${url("/win")}$m\",\"burl\":\"${url("/bill")}$m\""))))
        val s = sent!!
        assertTrue(s.getHeader("User-Agent")!!.startsWith("CAS/"))
        assertEquals("UA", s.getHeader("X-Device-User-Agent"))
        assertEquals("DE", s.getHeader("X-Country-Code"))
        // The price 1.239 is sent as a floor of 1.23: cut to two decimals, not rounded.
        assertEquals(1.23, json().getJSONArray("imp").getJSONObject(0).getDouble("bidfloor"), 0.0)
        assertEquals(2.5, b.costPerMille, 0.0)
        // A fetched bid is held in the expiry list and as the request's last response until it
        // wins.
        assertSame(b, entries.single().bid)
        assertSame(b, b.request.lastResponse)
        assertTrue(b.isAdCached())

        val cr = ContentRequest(getApplication(), "u", NATIVE)
        cr.network = MediationUnit(cr).apply { type = AppLovin }
        val cu = MediationUnit(cr).also { cr.setCallback(it) }
        cr.lineItem.markupTemplate = "<\${AUCTION_PRICE}|\${AUCTION_MIN_TO_WIN}>"
        b.loadAdContent(cr, 0.0, 0)
        // Winning fills the macros with price 2.5, min to win 2.0, the auction id and seat S.
        assertEquals("/win?p=2.5&c=2.0&i=auction-1&s=S", take())
        val p = cr.parameters
        assertEquals(listOf("cr", 120, "auction-1"), listOf(p["cas_bid_crid"], p["cas_exp_imp"], p["cas_bid_auction_id"]))
        assertEquals("<2.5|2.0>", cr.bidResponse)
        assertNotNull(cr.handle); assertNotNull(cu.loader)
        // After the content load, b.bid is cleared and the bid leaves the expiry list.
        assertNull(b.bid); assertTrue(entries.isEmpty())
        (p["cas_bid_bill"] as TrackingCall).run()
        assertEquals("/bill?p=2.5&c=2.0&i=auction-1&s=S", take())
    }

    @Test
    fun startChecksEndpointAndFloor() {
        // An empty endpoint fails at once with code 10 and sends no request.
        assertEquals("10 Endpoint not set", load(bid(ep = "")))
        val b = bid()
        fun floor(p: Double): Double {
            assertEquals("3 No Fill", load(b, resp(204), p))
            return json().getJSONArray("imp").getJSONObject(0).getDouble("bidfloor")
        }
        assertEquals(0.57, floor(0.57), 0.0)
        // A floor below 0.01 is raised to 0.01, but in test mode the same price gives 0.0.
        assertEquals(0.01, floor(0.004), 0.0)
        ServiceHub.testMode = true
        assertEquals(0.0, floor(0.004), 0.0)
        D["bid_floor"] = 150
        // Still in test mode, bid_floor 150 gives 1.5 although the price is 1.0, and bid_floor 0
        // gives 0.0 even for 5.0.
        assertEquals(1.5, floor(1.0), 0.0)
        D["bid_floor"] = 0
        assertEquals(0.0, floor(5.0), 0.0)
        assertEquals(5, server.requestCount)
    }

    @Test
    fun signalFailureAndCache() {
        // CASExchange without signals fails with code 0 before sending; setting empty_signals to 1
        // lets it send.
        assertEquals("0 Signals not supported", load(bid(CASExchange)))
        C["empty_signals"] = 1
        assertEquals("3 No Fill", load(bid(CASExchange), resp(204)))
        val b = bid()
        b.signalData = "sig"
        load(b, resp(204))
        // Signal data is sent as an empty string unless cache_signals is set, and then as sig.
        assertEquals("", json().getJSONObject("user").getJSONObject("ext").getString("data"))
        b.signalData = "sig"; D["cache_signals"] = 1
        load(b, resp(204))
        assertEquals("sig", json().getJSONObject("user").getJSONObject("ext").getString("data"))
        assertEquals(3, server.requestCount)
    }

    @Test
    fun failedResponses() {
        val b = bid()
        // HTTP 404 gives code 10 and 500 gives code 0, and both messages quote the status and
        // body.
        assertEquals("10 Invalid Bid request 404 bad", load(b, resp(404, "bad")))
        assertEquals("0 Invalid Bid request 500 oops", load(b, resp(500, "oops")))
        assertEquals("3 No Fill", load(b, ""))
        // A body with nbr reports Invalid Request, an empty object is No bid, and a JSON array
        // fails to parse.
        assertEquals("3 Invalid Request", load(b, "{\"nbr\":2}"))
        assertEquals("3 No bid", load(b, "{}"))
        assertEquals("0 Fetch bid failed", load(b, "[1]"))
        assertEquals(16, b.request.flags and 16)
    }

    @Test
    fun parseBidTakesImpMatchOrLoneBid() {
        val b = bid()
        // With several bids, one must match auction-1; a lone bid is taken whatever its impid.
        assertEquals("3 No bid", load(b, rtb(bj("x"), bj("y"))))
        assertNull(load(b, rtb(bj("x"), bj("auction-1", "\"price\":3.0,\"adm\":\"a\""))))
        assertEquals(3.0, b.costPerMille, 0.0)
        assertNull(load(b, rtb(bj("other"))))
        assertEquals(2.5, b.costPerMille, 0.0)
    }

    @Test
    fun invalidBidFailsWithLossNotice() {
        val b = bid()
        // Each invalid bid fails and fires its loss URL at price 0.0: l=9 for a missing price, 7
        // for missing markup and 10 for the currency.
        assertEquals("0 Missing bid price", load(b, rtb(bj("auction-1", "\"adm\":\"a\""))))
        assertEquals("/loss?l=9&p=0.0", take())
        assertEquals("0 Missing ad markup", load(b, rtb(bj("auction-1", "\"price\":2.5"))))
        assertEquals("/loss?l=7&p=0.0", take())
        assertTrue(load(b, rtb(bj("auction-1"), cur = "EUR"))!!.contains("invalid currency"))
        assertEquals("/loss?l=10&p=0.0", take())
        ServiceHub.testMode = true
        // In test mode, a bid without a price is accepted at 1.0.
        assertNull(load(b, rtb(bj("auction-1", "\"adm\":\"a\""))))
        assertEquals(1.0, b.costPerMille, 0.0)
    }

    @Test
    fun networkErrors() {
        val ss = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread { ss.accept().getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".toByteArray()) }
        assertTrue(load(bid(ep = "https://127.0.0.1:${ss.localPort}/"))!!.startsWith("0 SSL"))
        ss.close()
        val cut = resp(200, "x".repeat(99)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        // A connection dropped mid-body reports the Java exception as the message, with code 0.
        assertTrue(load(bid(), cut)!!.startsWith("0 java."))
        val dead = url("/bid")
        server.shutdown()
        // A refused connection after shutdown maps to code 1.
        assertEquals("1 No internet connection", load(bid(ep = dead)))
    }

    @Test
    fun expiryKeepsDescendingOrderAndEndsBid() {
        val bids = listOf(10, 5, 20).map { D["bid_timeout"] = it; bid().also { b -> load(b, rtb(bj("auction-1"))) } }
        // Entries are ordered by descending bid_timeout: 20, 10, 5.
        assertEquals(listOf(bids[2], bids[0], bids[1]), entries.map { it.bid })
        // After 6 s only the bid with timeout 5 ends: it sends loss 2 at 0.0 and is no longer
        // cached.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("/loss?l=2&p=0.0", take())
        assertEquals(listOf(bids[2], bids[0]), entries.map { it.bid })
        assertFalse(bids[1].isAdCached()); assertTrue(bids[0].isAdCached())
        // Reloading bids[0], which ends in no fill, drops its entry.
        load(bids[0], resp(204))
        assertEquals(listOf(bids[2]), entries.map { it.bid })
    }

    @Test
    fun lossNoticedOnceNotWhileLoading() {
        val b = bid()
        load(b, rtb(bj("auction-1")))
        // In state 10 the loss is not sent; in state 2 the first notice is sent and the second is
        // ignored.
        b.state = 10; b.noticeLoss(3, 0.5, 0)
        b.state = 2; b.noticeLoss(4, 1.5, 1005); b.noticeLoss(5, 2.0, 0)
        assertEquals("/loss?l=4&p=1.5", take())
        // Destroying a bid with no loss sent yet sends loss 2 at 0.0; with a clearing price of 1.5
        // it sends 102 at 1.5.
        load(b, rtb(bj("auction-1"))); b.destroy()
        assertEquals("/loss?l=2&p=0.0", take())
        load(b, rtb(bj("auction-1"))); b.clearingPrice = 1.5; b.destroy()
        assertEquals("/loss?l=102&p=1.5", take())
        assertEquals(6, server.requestCount)
    }
}
