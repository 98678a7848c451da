/*
 * Robolectric tests of MaxAdapterRegistry and MaxNativeCoreAdapter, which follow how a native ad
 * cached for a unit id can come back from MAX wrapped in a CoreNativeAd. Tests cache ads per unit
 * id, serve a MaxAd on the SDK's core, load through ContentController, and then check which ad
 * becomes content, which ads are destroyed, and how MAX revenue, precision, network and labels are
 * copied onto the ad. Other tests map MAX formats and local extras to request settings and banner
 * sizes.
 */
package com.velvovik.adapters.applovin.core

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.*
import android.widget.*
import com.applovin.mediation.*
import com.applovin.mediation.MaxAdFormat.Companion as F
import com.applovin.mediation.adapter.*
import com.applovin.mediation.adapter.listeners.*
import com.applovin.mediation.adapter.parameters.*
import com.applovin.mediation.nativeAds.*
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.*
import com.velvovik.adapters.applovin.*
import com.velvovik.internal.content.*
import com.velvovik.internal.mediation.*
import com.velvovik.mediation.*
import com.velvovik.mediation.api.*
import com.velvovik.mediation.core.*
import com.velvovik.sdk.AdFormat.*
import com.velvovik.sdk.nativead.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MaxAdapterRegistryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val reg = MaxAdapterRegistry

    /**
     * exp drives isExpired and gone counts destroy calls, so tests can see which cached ads were
     * released.
     */
    class Ad : MediationNativeAdContent() {
        var exp = false; var gone = 0
        override fun isExpired() = exp
        override fun destroy() { gone++ }
    }

    // MAX's and game's listener
    inner class Rec : MaxNativeAdAdapterListener, MediationAdListener {
        /**
         * Records MAX adapter callbacks and game listener callbacks in one log, so their relative
         * order can be asserted.
         */
        val log = ArrayList<String>()
        var ad: MaxNativeAd? = null
        override val contextService = ContextService(app)
        override val placement: String? = null
        override val serverSideVerificationData: String? = null
        override val logTag = "G"
        override fun onNativeAdLoaded(ad: MaxNativeAd, e: Bundle?) { this.ad = ad; log += "load " + e?.get("creative_id") }
        override fun onNativeAdLoadFailed(e: MaxAdapterError) { log += "fail ${e.code}" }
        override fun onNativeAdDisplayed(e: Bundle?) { log += "show " + e?.get("creative_id") }
        override fun onNativeAdClicked() { log += "click" }
        override fun onAdImpression(a: MediationAd) { log += "imp" }
        override fun onAdFailedToShow(a: MediationAd, e: AdError) { log += "noshow" }
    }

    @Before fun setUp() { reg.sdk = AppLovinSdk.getInstance(app) }
    @After fun tearDown() { reg.sdk = null }

    /**
     * Advances the main looper clock by ms and runs what came due; nativeBridge shows the core
     * adapter delivering a load 10 ms after success.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun req() = ContentRequest(app, "r", NATIVE)
    private fun adapter(id: String) = reg.getOrCreateAdapter(MaxAdapterResponseParameters(id, Bundle(), null))
    /**
     * Revenue 0.0025 becomes a cost per mille of 0.0025 × 1000 = 2.5, and waterfall wf is what
     * max_waterfall later reports.
     */
    private fun max(id: String, net: String = "AppLovin", rev: Double = 0.0025, prec: String = "exact", ad: MaxNativeAd? = null) =
        MaxAd(id, net, "p", rev, prec, "cr", ad, MaxAdWaterfallInfo("wf", 1))

    /**
     * Serves a MaxAd carrying ad for id, loads a native unit for the same id, and idles so the
     * result lands.
     */
    private fun load(id: String, ad: MaxNativeAd?) = MediationUnit(ContentRequest(app, id, NATIVE)).also {
        reg.sdk!!.coreSdk.serve(max(id, ad = ad))
        it.type = MediationTypes.AppLovin; it.identifier = "AppLovin"; it.request.network = it
        ContentController(it, ContextService(app)).load(it.request); idle()
    }

    @Test fun winningAdOfAnotherNetwork() {
        val held = Ad().apply { costPerMille = 2.0; sourceId = 23 }
        reg.cacheLoadedAd("u1", CoreAdUnitAdapter(), held)
        val a = adapter("u1")
        assertSame(a, adapter("u1"))
        val unit = load("u1", MaxNativeAd.Builder().build())
        val c = unit.takeAd() as NativeAdContent
        // MAX's own ad wins with 2.5 and source 5, and the held ad is destroyed once.
        assertEquals(listOf(2.5, 5, "cr", false, 1, "wf"), listOf(c.costPerMille, c.sourceId, c.creativeId,
            c.wrapperContentEnabled, held.gone, unit.request.getParameter("max_waterfall")))
        // After the win, the registry hands out a new adapter for u1.
        assertNotSame(a, adapter("u1"))
    }

    @Test fun maxAdInfo() {
        val r = req(); val b = Ad()
        assertNull(reg.handleWinningAd(b, max("u3"), r))
        // exact gives precision 1; the unit id is the MaxAd id, and unit_label is the request's id
        // r.
        assertEquals(listOf(2.5, 1, 5, "cr", "u3", "r"), listOf(b.costPerMille, b.revenuePrecision, b.sourceId, b.creativeId, b.unitId, b.extras["unit_label"]))
        // Negative revenue yields 0.0 and estimated gives 3; for this network the unit id becomes
        // the MaxAd's third argument p.
        reg.handleWinningAd(b, max("u3", "Mintegral", -1.0, "estimated"), r)
        assertEquals(listOf(0.0, 3, 23, "p", "r"), listOf(b.costPerMille, b.revenuePrecision, b.sourceId, b.unitId, b.extras["unit_label"]))
        val d = Ad()
        // publisher_defined gives precision 2, and with null in the third position the label is
        // Lost.
        reg.applyAdInfo(d, max("u", "Foo", prec = "publisher_defined"), null, r)
        assertEquals(listOf(2, 32, "Lost"), listOf(d.revenuePrecision, d.sourceId, d.extras["unit_label"]))
        // With both trailing arguments null, b keeps 0.0 and source 23 from the previous call.
        reg.applyAdInfo(b, max("u3"), null, null)
        assertEquals(listOf(0.0, 23), listOf(b.costPerMille, b.sourceId))
    }

    @Test fun requestMapping() {
        fun p(l: Map<String, Any>? = null, n: Boolean = false) = MaxAdapterParameters(Bundle().apply { putBoolean("is_native", n) }, l)
        // LEADER maps to BANNER and rewarded interstitial to INTERSTITIAL; the other formats map
        // one to one.
        assertEquals(listOf(NATIVE, MEDIUM_RECTANGLE, BANNER, BANNER, INTERSTITIAL, INTERSTITIAL, REWARDED, APP_OPEN),
            listOf(F.NATIVE, F.MREC, F.BANNER, F.LEADER, F.INTERSTITIAL, F.REWARDED_INTERSTITIAL, F.REWARDED, F.APP_OPEN)
                .map { reg.toAdFormat(it, p()) })
        // is_native in the server parameters overrides the format and forces NATIVE.
        assertEquals(NATIVE, reg.toAdFormat(F.REWARDED, p(n = true)))
        val odd = MaxAdFormat::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance("X")
        assertThrows(IllegalArgumentException::class.java) { reg.toAdFormat(odd, p()) }
        val r = req()
        reg.applyExtraParams(r, p(mapOf("admob_ad_choices_placement" to 3, "cas_mute" to false)))
        assertEquals(listOf(3, false), listOf(r.adChoicesPlacement, r.videoMuted))
        fun size(vararg kv: Pair<String, Int>) = r.run { reg.applyBannerSize(this, p(mapOf(*kv)), app); adSize!!.run { "${width}x$height" } }
        val w = "adaptive_banner_width"; val id = "cas_banner_size_id"
        // Width 300 with a max height of 100 gives 300x100, width alone gives 300x50, size id 1
        // gives 728x90, zero width falls back to id 2 for 300x250, and no extras give 320x50.
        assertEquals(listOf("300x100", "300x50", "728x90", "300x250", "320x50"), listOf(
            size(w to 300, "inline_adaptive_banner_max_height" to 100), size(w to 300), size(id to 1), size(w to 0, id to 2), size()))
    }

    @Test fun failAd() {
        val ad = Ad(); val later = Ad()
        reg.cacheLoadedAd("u5", CoreAdUnitAdapter(), ad)
        reg.cacheLoadedAd("u5", CoreAdUnitAdapter(), later)
        val unit = load("u5", null)
        // When MAX returns no native ad, both cached ads are destroyed once each, the waterfall is
        // still recorded, and the error code is 0.
        assertEquals(listOf(1, 1, "wf", 0), listOf(ad.gone, later.gone, unit.request.getParameter("max_waterfall"), unit.lastError?.code))
    }

    @Test fun nativeBridge() {
        val rec = Rec(); val a = MaxNativeCoreAdapter(0.0).apply { setNativeListener(rec) }
        val d = ColorDrawable(); val uri = Uri.EMPTY
        val c = Ad().apply { headline = "H"; icon = d; iconUri = uri; mediaImageUri = uri; creativeId = "c" }
        a.onAdLoadSuccess(req(), c)
        // After 9 ms nothing has arrived; one more millisecond delivers the CoreNativeAd.
        idle(9); assertNull(rec.ad); idle(1)
        val n = rec.ad as CoreNativeAd
        assertEquals(listOf(c, "H", d, uri), listOf(n.content, n.title, n.icon?.drawable, n.mainImage?.uri))
        // A click on the content's listener reaches MAX, and the failure is logged as fail 3 from
        // NO_FILL.
        c.listener.onAdClicked(c); a.onAdLoadFailure(req(), AdError.NO_FILL)
        // reset drops the pending second success, so idling 10 ms delivers nothing and the later
        // click and impression are not forwarded.
        a.onAdLoadSuccess(req(), c); a.reset()
        idle(10); a.onAdClicked(c); a.onAdImpression(c)
        assertEquals(listOf("load c", "click", "fail 3"), rec.log)
    }

    @Test fun wrappedContent() {
        val rec = Rec(); val core = MaxNativeCoreAdapter(0.0).apply { setNativeListener(rec) }
        val w = Ad().apply { creativeId = "w"; costPerMille = 2.0; sourceId = 23; hasVideoContent = true; mediaContentHeightRequired = 4
            reviewCount = 7; adLabel = "L"; hasAdChoices = true }
        core.onAdLoadSuccess(req(), w); idle(10)
        reg.cacheLoadedAd("u7", CoreAdUnitAdapter(), w)
        val c = load("u7", rec.ad).takeAd() as NativeAdContent
        // The wrapped ad's price 2.0, source 23 and creative w win over the MaxAd's values, and
        // the SDK does not track u7.
        assertEquals(listOf(2.0, 23, "w", true, false, true, 4, 7, "L", true), listOf(c.costPerMille, c.sourceId, c.creativeId,
            c.wrapperContentEnabled, "u7" in reg.sdk!!.coreSdk.trackedAds,
            c.hasVideoContent, c.mediaContentHeightRequired, c.reviewCount, c.adLabel, c.hasAdChoices))
        c.listener = rec
        fun render() = TextView(app).also {
            val box = FrameLayout(app).apply { addView(it) }
            c.onRenderedInView(FrameLayout(app).apply { addView(box) }, box, NativeAdAssetViews().apply { headlineView = it }, rec)
        }
        w.headline = "H2" // bound by wrapped only
        // The headline set after load appears, so binding reads the wrapped ad at render time.
        assertEquals("H2", render().text.toString())
        // revenue first, then last
        idle(); core.onAdImpression(w); core.onAdFailedToShow(w, AdError.NOT_READY)
        render(); core.onAdImpression(w); idle()
        // The first impression logs imp before show w; after the second render, show w is logged
        // at once and imp only after idle.
        assertEquals(listOf("load w", "imp", "show w", "noshow", "show w", "imp"), rec.log)
        assertFalse(c.isExpired()); w.exp = true; assertTrue(c.isExpired())
    }
}
