/*
 * Fetches a bid over HTTP and carries it through the win and loss notices. startLoad gets signals,
 * which may be fresh, cached or empty. onSignalAdSuccess then posts onFetchBid to the IO handler,
 * and the response passes the checks in handleResponse before reaching onAdLoadSuccess or
 * onAdLoadFailure. The parsed bid, auctionId and signalData are shared state that destroyAd
 * clears. Because noticeLoss returns when bid is null, and both noticeLoss and loadAdContent end
 * with destroyAd, each bid sends at most one win or loss notice. Subclasses supply the request
 * body and can override how markup is read and how responses are handled.
 */
package com.velvovik.internal.bidding

import android.util.Log

import com.velvovik.internal.CASUtils
import com.velvovik.internal.bidding.source.SourceBid
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.content.ContentException
import com.velvovik.internal.http.HttpUtils
import com.velvovik.internal.http.TrackingCall
import com.velvovik.internal.services.ServiceHub
import com.velvovik.mediation.debug
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

import java.io.IOException
import java.net.NoRouteToHostException

import javax.net.ssl.SSLException

import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal abstract class HttpBidAd(mediator: ContentRequest, val endpoint: String) : BidAd(mediator),
    MediationAdSignalCallback {

    var bid: BidResponse? = null
    var auctionId = ""
    var signalData = ""

    final override fun setRevenuePrecision(precision: Int) {}

    final override val revenuePrecision: Int get() = 1

    /**
     * The creative id is read from the "crid" field of the raw bid JSON, so the setter below has
     * nothing to change.
     */
    override fun getCreativeId() = bid?.json?.opt("crid")?.toString()

    override fun setCreativeId(id: String?) {}

    /**
     * This value is passed to HttpUtils.setBody in onFetchBid. SourceBid subclasses get false.
     */
    open fun requiresNetworkRequest() = this !is SourceBid

    @Throws(JSONException::class)
    abstract fun buildRequestBody(): String?

    fun failWithReason(code: Int) {
        val message = when (code) {
            3 -> "Invalid Bid response"
            7 -> "Missing ad markup"
            9 -> "Missing bid price"
            10 -> "Missing minimum data, or invalid currency"
            else -> "Invalid bid with reason $code"
        }
        // The bid is set before any call to this method, so noticeLoss sends the loss URL with the
        // code and then clears the bid before the failure is reported.
        state = 2
        noticeLoss(code, 0.0, 0)
        onAdLoadFailure(request, AdError(0, message))
    }

    @Throws(JSONException::class)
    fun parseBid(response: JSONObject): BidResponse? {
        // Bids are read from seatbid[].bid[] in order, and the first non-empty bid that qualifies
        // is returned.
        if (response.length() == 0) return null
        val seatbidList = response.optJSONArray("seatbid") ?: return null
        for (i in 0 until seatbidList.length()) {
            val seat = seatbidList.getJSONObject(i)
            val bidsList = seat.optJSONArray("bid") ?: continue
            for (j in 0 until bidsList.length()) {
                val bid = bidsList.getJSONObject(j)
                if (bid.length() == 0) continue
                // A single bid in a seat is taken whatever its impid. When a seat holds several
                // bids, only one whose impid equals auctionId qualifies. For example, impids "a"
                // and "b" with auctionId "b" pick the second bid.
                if (bidsList.length() != 1 && bid.optString("impid") != auctionId) continue
                return BidResponse(
                    bid,
                    seat.optString("seat"),
                    response.optString("bidid"),
                    response.optString("cur", "USD"),
                    bid.optDouble("price", 0.0),
                    bid.optString("adm")
                )
            }
        }
        return null
    }

    open fun getAdMarkup(bid: BidResponse, body: String): String? {
        return bid.adMarkup.ifEmpty { null }
    }

    open fun createRequest(url: String): Request.Builder {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "CAS/4.5 (+https://sdk.example/mediation)")
        // The device user agent and country code headers are added only when those values are
        // known.
        ServiceHub.device.userAgent?.let {
            request.addHeader("X-Device-User-Agent", it)
        }
        ServiceHub.region.countryCode?.let {
            request.addHeader("X-Country-Code", it)
        }
        return request
    }

    override fun loadAdContent(request: MediationAdContentRequest, clearingPrice: Double, clearingReason: Int) {
        val contentRequest = request as ContentRequest
        val lineItem = contentRequest.lineItem
        contentRequest.prepareContent()
        // This call sets state and the final clearingPrice.
        super.loadAdContent(request, clearingPrice, clearingReason)
        // Read after super.loadAdContent, which raises clearingPrice to the winning price or falls
        // back to 80% of the cpm. The win, billing and markup macros therefore get the final value.
        val bid = this.bid
        if (bid != null) {
            // The win and billing URLs are built with the bid price and the final clearing price.
            // Each call is made only when getMacroUrl returns a URL.
            val winUrl = bid.getMacroUrl("nurl", bid.price, this.clearingPrice, "")
            if (winUrl != null) {
                TrackingCall(createRequest(winUrl), this).run()
            }
            val billingUrl = bid.getMacroUrl("burl", bid.price, this.clearingPrice, "")
            if (billingUrl != null) {
                debug("Create billing url: $billingUrl", Log.VERBOSE)
                // The billing call is not run here. It is handed to the content request as a
                // parameter.
                request.setParameter("cas_bid_bill", TrackingCall(createRequest(billingUrl), this, 2000))
            }
            request.setParameter("cas_bid_crid", getCreativeId())
            val markupTemplate = lineItem.markupTemplate
            if (markupTemplate != null) {
                // When the line item has a markup template, the winning content request gets the
                // template with macros filled in, in place of the markup it held.
                contentRequest.bidResponse = bid.replaceMacros(markupTemplate, costPerMille, this.clearingPrice, "")
            }
            val expiration = bid.json.optInt("exp", 0)
            // Bid expirations of 60 or less are not passed on.
            if (expiration > 60) {
                request.setParameter("cas_exp_imp", expiration)
            }
        } else {
            debug("Load Ad content but Bid is null", Log.WARN)
        }
        request.setParameter("cas_bid_auction_id", auctionId)
        // The setting is in seconds, 50 by default, so the timeout is 50000 ms. Any pending job is
        // cancelled first, and a value of 0 or less posts no timeout.
        val loadTimeout = getAdapterConfig().getIntParameter("load_timeout", 50) * 1000
        contentRequest.cancelJob()
        if (loadTimeout > 0) {
            CASHandler.post(loadTimeout, contentRequest)
        }
        request.loadAdContent()
        // The content request now owns the bid. Clearing it here makes a later destroy() or
        // noticeLoss return without sending a loss URL.
        destroyAd()
    }

    override fun noticeLoss(lossCode: Int, clearingPrice: Double, clearingReason: Int) {
        val bid = this.bid ?: return
        // While a load is in progress, the loss is skipped and the bid is kept.
        if (isInProgress) {
            debug("Operation Notice Loss not applied", Log.DEBUG)
            return
        }
        super.noticeLoss(lossCode, clearingPrice, clearingReason)
        val price = this.clearingPrice
        // Both price macros get the clearing price as raised by super, and the loss code is sent
        // as text.
        val lossUrl = bid.getMacroUrl("lurl", price, price, lossCode.toString())
        if (lossUrl != null) {
            TrackingCall(createRequest(lossUrl), this).run()
        }
        destroyAd()
    }

    final override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        this.request.onUnitFailed(error, this)
        super.onAdLoadFailure(request, error)
    }

    final override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        this.request.onUnitLoaded(ad, this)
        super.onAdLoadSuccess(request, ad)
        // super.onAdLoadSuccess runs first, so the expiry is stamped and the unit queued before
        // currentAd is cleared.
        currentAd = null
    }

    override fun onSignalAdFailure(error: AdError) {
        if (error.code == 0) {
            val adapterCfg = network.adapter.getConfig()
            // The empty_signals setting decides whether a failure with code 0 can still go ahead
            // with empty signals. Its default is 1 only for the listed network ids.
            if (adapterCfg.getIntParameter(
                    "empty_signals",
                    when (adapterCfg.networkId) {
                        19, 30, 38, 52 -> 1
                        else -> 0
                    }
                ) == 1
            ) {
                debug("Apply empty signal data", Log.VERBOSE)
                onSignalAdSuccess("")
                return
            }
        }

        onAdLoadFailure(this.request, error)
    }

    override fun onSignalAdSuccess(signalData: String) {
        this.signalData = signalData
        request.signalTime = System.currentTimeMillis()
        // The HTTP call runs on the IO handler, off the thread that delivered the signals.
        CASHandler.postIO {
            onFetchBid()
        }
    }

    override fun startLoad(mainRequest: ContentRequest, auctionId: String, contentPrice: Double) {
        // An empty endpoint fails at once, before any state is reset.
        if (endpoint.isEmpty()) {
            onAdLoadFailure(this.request, AdError(10, "Endpoint not set"))
            return
        }
        super.startLoad(mainRequest, auctionId, contentPrice)

        lastError = null
        this.bid = null
        state = 10
        this.auctionId = auctionId
        this.request.setMainRequest(mainRequest)

        // Stored signals are reused only if cache_signals is 1 and signals survive from an earlier
        // load. destroyAd empties them, which forces a fresh loadSignals.
        if (signalData.isNotEmpty() && network.adapter.getConfig().getIntParameter(
                "cache_signals",
                0
            ) == 1
        ) {
            debug("Apply signal data from cache", Log.VERBOSE)
            onSignalAdSuccess(signalData)
        } else {
            this.signalData = ""
            this.request.setSignalCallback(this)
            this.request.loadSignals()
        }
    }

    final override fun destroyAd() {
        this.auctionId = ""
        this.signalData = ""
        this.bid = null
        super.destroyAd()
    }

    private fun onFetchBid() {
        try {
            debug("Fetch bid", Log.DEBUG)
            val body = buildRequestBody()
            val requestBuilder = createRequest(endpoint)
            // Any throwable, including one from buildRequestBody, is routed to handleError and
            // ends as a load failure.
            val requestSend = requiresNetworkRequest()
            val response = with(HttpUtils) {
                requestBuilder.setBody(body, requestSend)
                requestBuilder.newCall(this@HttpBidAd).execute()
            }

            handleResponse(response)
        } catch (e: Throwable) {
            handleError(e)
        }
    }

    open fun handleResponse(response: Response) {
        try {
            val body = HttpUtils.readText(response)
            val statusCode = response.code

            // The checks run in order: 204 or an empty body counts as no fill, and any other
            // non-200 status fails with code 10 for 4xx and 0 otherwise.
            if (statusCode == 204) { // No Fill
                onAdLoadFailure(this.request, AdError.NO_FILL)
                return
            }

            if (statusCode != 200) { // HTTP error is failed
                val invalidRequest = statusCode in 400..499
                onAdLoadFailure(
                    this.request,
                    AdError(
                        if (invalidRequest) 10 else 0,
                        "Invalid Bid request $statusCode $body"
                    )
                )
                return
            }

            if (body.isNullOrEmpty()) {
                debug("Bid Response with empty json body", Log.VERBOSE)
                onAdLoadFailure(this.request, AdError.NO_FILL)
                return
            }

            CASUtils.logContent(this, "Response", body)

            // A body that is valid JSON but not an object throws a ClassCastException here.
            // handleError reports that as a ContentException.
            val json = JSONTokener(body).nextValue() as JSONObject
            val bid = parseBid(json)
            if (bid == null) {
                onAdLoadFailure(this.request, parseNoBidError(json))
                return
            }

            this.bid = bid
            // The cpm is set from the bid price before validation. A zero price fails outside test
            // mode, and test mode substitutes 1.0.
            this.request.cpm = bid.price

            if (costPerMille < 0.0001) {
                if (!ServiceHub.isTestMode()) {
                    failWithReason(9)
                    return
                }
                this.request.cpm = 1.0
            }

            val adMarkup = getAdMarkup(bid, body)
            // The markup is stored before the empty check, so a failed bid can leave it null or
            // empty.
            this.request.bidResponse = adMarkup
            if (adMarkup.isNullOrEmpty()) {
                failWithReason(7)
                return
            }

            val currency = bid.currency
            // An empty currency is accepted together with USD.
            if (currency.isNotEmpty() && currency != "USD") {
                failWithReason(10)
                return
            }

            onAdLoadSuccess(this.request, this)
        } catch (e: Throwable) {
            handleError(e)
        }
    }

    fun handleError(e: Throwable) {
        val error = when {
            // The order matters here. SSLException and NoRouteToHostException are both
            // IOExceptions, so they must be matched before the general IOException branch. Errors
            // that are not IOExceptions become a ContentException.
            HttpUtils.isNetworkError(e, 0) -> AdError.NO_CONNECTION
            e is SSLException || e is NoRouteToHostException -> AdError(
                0,
                e.javaClass.simpleName
            )
            e is IOException -> {
                if (ServiceHub.isDebugMode()) {
                    debug("(D) Network error ${Log.getStackTraceString(e)}", Log.DEBUG)
                }
                AdError(0, e.toString())
            }
            else -> ContentException("Fetch bid failed", e)
        }

        onAdLoadFailure(this.request, error)
    }

    companion object {
        @JvmStatic
        fun parseNoBidError(json: JSONObject): AdError {
            // A missing or unlisted nbr value gives the generic "No bid" message.
            val message = when (json.optInt("nbr")) {
                1 -> "Technical Error"
                2 -> "Invalid Request"
                3 -> "Known Web Spider"
                4 -> "Suspected Non-Human Traffic"
                5 -> "Cloud, Data center, or Proxy IP"
                6 -> "Unsupported Device"
                7 -> "Blocked Publisher or Site"
                8 -> "Unmatched User"
                9 -> "Daily Reader Cap Met"
                10 -> "Daily Domain Cap Met"
                else -> "No bid"
            }
            return AdError(message)
        }
    }
}
