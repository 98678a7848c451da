/*
 * Robolectric tests that drive the AppLovin MAX adapter end to end. Each test queues answers with
 * serve, builds a unit through load, idles the main looper so posted callbacks run, and records
 * listener events in ev. The native tests check the parameters handed to MAX, the mapped assets,
 * the container wrapped around the layout on render and removed on detach, and cleanup on destroy.
 * The full-screen tests check the shown values, user id handling and no-fill.
 */
package com.velvovik.adapters.applovin

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.widget.*
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.*
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.velvovik.adapters.applovin.core.*
import com.velvovik.internal.content.*
import com.velvovik.internal.mediation.*
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.*
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.nativead.NativeAdAssetViews
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
internal class AppLovinAdsTest {
    val act = Robolectric.buildActivity(Activity::class.java).setup().get()
    val sdk = AppLovinSdk.getInstance(act)
    /**
     * Events are kept in arrival order, and several tests compare the whole list, so order is part
     * of what they check.
     */
    val ev = ArrayList<String>()
    lateinit var ctl: ContentController
    val lis = object : MediationAdListener {
        override val contextService = ContextService(act)
        override val placement = "pl"
        override val serverSideVerificationData = "ssv"
        override val logTag = "T"
        override fun onAdShowed(ad: MediationAd) { ev += "show" }
        override fun onAdFailedToShow(ad: MediationAd, error: AdError) { ev += "fail${error.code}" }
        override fun onAdImpression(ad: MediationAd) { ev += "imp" }
        override fun onAdClicked(ad: MediationAd) { ev += "click" }
        override fun onAdExpired(ad: MediationAd) { ev += "exp" }
        override fun onUserEarnedReward(ad: MediationAd) { ev += "reward" }
    }

    /**
     * CAS.targetingOptions and MaxAdapterRegistry are shared objects, so values set by one test
     * would otherwise carry into the next.
     */
    @After fun reset() {
        CAS.targetingOptions.run { contentUrl = null; userID = null }
        MaxAdapterRegistry.run { sdk = null; sessionKey = null }
    }

    /**
     * Runs everything posted to the main looper; impressions and served loads only arrive after
     * this.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun maxAd(n: MaxNativeAd? = null, w: String? = null) =
        MaxAd("u", "AppLovin", "u", 0.002, "exact", "c", n, w?.let { MaxAdWaterfallInfo(it, 5) })

    /**
     * Each served ad answers one later load; with nothing served, a load ends in error code 3, as
     * interstitialNoUserIdNoFill shows.
     */
    fun serve(n: MaxNativeAd? = null) = maxAd(n).also { sdk.coreSdk.serve(it) }

    /**
     * go = false skips idling, so a test can feed loader callbacks by hand before any served
     * answer arrives.
     */
    fun load(f: AdFormat = AdFormat.NATIVE, go: Boolean = true, cfg: ContentRequest.() -> Unit = {}): MediationUnit {
        val r = ContentRequest(act, "u", f).apply(cfg)
        val u = MediationUnit(r).apply { type = MediationTypes.AppLovin; identifier = "AppLovin" }
        r.network = u
        ctl = ContentController(u, ContextService(act)).apply { load(r) }
        if (go) idle()
        return u
    }

    @Test fun nativeJob() {
        CAS.targetingOptions.contentUrl = "cu"
        val ad = serve(MaxNativeAd.Builder().setTitle("T").setBody("B").setAdvertiser("A")
            .setCallToAction("C").setStarRating(4.5).setMediaContentAspectRatio(1.5f)
            .setIcon(MaxNativeAd.MaxNativeAdImage(ColorDrawable())).setMainImage(MaxNativeAd.MaxNativeAdImage(Uri.EMPTY))
            .setMediaView(FrameLayout(act)).setOptionsView(TextView(act)).build())
        // The enabled keys are separated by a comma and a space, and the expected map shows them
        // trimmed to a and b.
        val u = load {
            setParameter("max_enabled_keys", "a, b"); setParameter("max_disabled_keys", "c")
            costPerMille = 1.15; placement = "p"; adChoicesPlacement = 2; videoMuted = false
        }
        val l = u.loader as NativeAdLoader
        val s = l.nativeLoader
        // Enabled keys map to true and disabled keys to false; the floor 1.15 also arrives as a
        // string under jC7Fp, beside content_url taken from targeting options.
        assertEquals(mapOf("content_url" to "cu", "disable_auto_retries" to "true", "a" to "true", "b" to "true",
            "c" to "false", "jC7Fp" to "1.15"), s.extraParameters)
        assertEquals(mapOf("cas_floor" to 1.15, "admob_ad_choices_placement" to 2, "cas_mute" to false), s.localExtraParameters)
        assertEquals(listOf("p", 2), listOf(s.placement, ctl.state))
        // The served ad set a media view and an options view, and the content reports
        // hasVideoContent and hasAdChoices as true.
        val c = u.takeAd() as NativeAdContent
        c.run {
            assertEquals(listOf("T", "B", "A", "C", 4.5, 1.5f, true, true, Uri.EMPTY, true),
                listOf(headline, body, advertiser, callToAction, starRating, mediaContentAspectRatio,
                    hasVideoContent, hasAdChoices, mediaImageUri, icon != null))
        }
        val root = FrameLayout(act); val lay = FrameLayout(act)
        val h = TextView(act); val b = TextView(act).apply { id = 77 }
        lay.addView(h); lay.addView(b); root.addView(lay)
        val views = NativeAdAssetViews().apply { headlineView = h; bodyView = b }
        c.listener = lis
        c.onRenderedInView(root, lay, views, lis)
        // After render, root's first child is a NativeAdContainer that now parents lay.
        assertSame(root.getChildAt(0), lay.parent as NativeAdContainer)
        assertEquals("TB77", "${h.text}${b.text}${b.id}")
        // The impression is posted to the main looper, so it is logged only after this idle and
        // before the click and expiry.
        idle()
        lay.performClick(); l.onNativeAdExpired(ad)
        assertEquals(listOf("imp", "click", "exp"), ev)
        // Detach undoes the wrap, so lay is again root's direct child.
        c.onDetachFromView(root, lay, views)
        assertSame(lay, root.getChildAt(0))
        c.destroy()
        assertNull(ad.nativeAd)
        assertTrue(c.isExpired)
    }

    @Test fun nativeNoAssetsAndFailure() {
        serve()
        var u = load()
        assertEquals("Loaded but Ad assets is nil", u.lastError?.message)
        u = load(go = false)
        val l = u.loader as NativeAdLoader
        // MAX error -1009 is expected to surface as code 1, with waterfall w.
        l.onNativeAdLoadFailed("u", MaxError(-1009, "x", MaxAdWaterfallInfo("w", 5)))
        // The second failure changes nothing: the code and the waterfall still come from the
        // first.
        l.onNativeAdLoadFailed("u", MaxError(204, "y", MaxAdWaterfallInfo("w2", 5)))
        assertEquals(1, u.lastError?.code)
        assertEquals("w", u.request.getParameter("max_waterfall"))
    }

    @Test fun lateAdWrappedImpressionRefusedRender() {
        val ad = serve(CoreNativeAd(MediationNativeAdContent(), MaxNativeAd.Builder()))
        val u = load()
        val l = u.loader as NativeAdLoader
        val late = maxAd(MaxNativeAd.Builder().build(), "late")
        // This load arrives after the unit already has its ad; its nativeAd is cleared and its
        // waterfall late is not recorded.
        l.onNativeAdLoaded(null, late)
        assertNull(late.nativeAd)
        assertNull(u.request.getParameter("max_waterfall"))
        val c = u.takeAd() as NativeAdContent
        c.listener = lis
        c.onRenderedInView(FrameLayout(act), FrameLayout(act), NativeAdAssetViews(), lis)
        idle()
        // Rendering a wrapped ad logs no impression even after idling; onAdRevenuePaid is what
        // produces imp.
        assertTrue(ev.isEmpty())
        l.onAdRevenuePaid(ad)
        assertEquals(listOf("imp"), ev)
        ad.nativeAd!!.isExpired = true
        assertThrows(Exception::class.java) {
            c.onRenderedInView(FrameLayout(act), FrameLayout(act), NativeAdAssetViews(), lis)
        }
    }

    @Test fun rewardedJob() {
        CAS.targetingOptions.run { contentUrl = "cu"; userID = "user" }
        MaxAdapterRegistry.sessionKey = "dk"
        val m = serve()
        val u = load(AdFormat.REWARDED) {
            setParameter("max_enabled_keys", "a,b"); setParameter("max_disabled_keys", "b"); costPerMille = 2.0
        }
        val ad = u.loader as RewardedAd
        // fullscreenAd is private, so reflection reads the MAX ad object whose parameters and
        // shown values are checked.
        val f = RewardedFullscreenAd::class.java.getDeclaredField("fullscreenAd")
            .apply { isAccessible = true }.get(ad) as MaxFullscreenAdImpl
        // b is both enabled and disabled and ends false; the session key dk travels as dark_mode,
        // and the floor 2.0 as 2.00.
        assertEquals(mapOf("disable_auto_retries" to "true", "content_url" to "cu", "dark_mode" to "dk",
            "jC7Fp" to "2.00", "a" to "true", "b" to "false"), f.extraParameters)
        assertEquals(mapOf("cas_floor" to 2.0), f.localExtraParameters)
        assertSame(ad, u.currentAd)
        ad.onAdLoaded(maxAd())
        assertSame(m, sdk.coreSdk.trackedAds["u"])
        ad.listener = lis; ad.showScreen(lis); idle()
        // The show uses the listener's placement pl, its verification data ssv and the activity
        // from its context service.
        assertEquals(listOf("pl", "ssv", act), listOf(f.shownPlacement, f.shownCustomData, f.shownActivity))
        assertEquals("user", sdk.settings.userIdentifier)
        ad.destroy(); ad.showScreen(lis)
        // Showing after destroy fails with code 5 instead of showing again.
        assertEquals(listOf("show", "imp", "reward", "fail5"), ev)
    }

    @Test fun interstitialNoUserIdNoFill() {
        CAS.targetingOptions.userID = "user"
        serve()
        val ad = load(AdFormat.INTERSTITIAL).loader as RewardedFullscreenAd
        ad.listener = lis; ad.showScreen(lis); idle()
        assertEquals(listOf("show", "imp"), ev)
        // Unlike the rewarded ad, the interstitial leaves userIdentifier null although targeting
        // has a user id.
        assertNull(sdk.settings.userIdentifier)
        assertEquals(3, load(AdFormat.INTERSTITIAL).lastError?.code)
    }

    @Test fun internalSettings() {
        val v = sdk.coreSdk.settingsManager.values
        // With no SDK, applyDefaultSettings leaves the settings map empty.
        MaxAdapterRegistry.sdk = null
        InternalSettings.applyDefaultSettings()
        assertTrue(v.isEmpty())
        MaxAdapterRegistry.sdk = sdk
        InternalSettings.applyDefaultSettings()
        assertEquals(mapOf("mra_af" to "", "mra" to -1, "teouauiidb" to false, "susaode" to false,
            "auto_init_mediation_debugger" to false), v)
        // An unknown key gives null and a log line under CAS.AI_C that quotes the key.
        assertNull(InternalSettings.findInternalProperty("zz"))
        assertTrue(ShadowLog.getLogsForTag("CAS.AI_C").any { "'zz'" in it.msg })
    }
}
