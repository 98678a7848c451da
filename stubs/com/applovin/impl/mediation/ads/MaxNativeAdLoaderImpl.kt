// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.impl.mediation.ads

import android.os.Handler
import android.os.Looper
import com.applovin.impl.sdk.CoreSdk
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView

/**
 * Loads the unit's served ad on the main thread; a rendered ad pays its revenue and reports its
 * taps.
 */
class MaxNativeAdLoaderImpl(private val adUnitId: String, private val sdk: CoreSdk) {

    private val handler = Handler(Looper.getMainLooper())
    private var nativeAdListener: MaxNativeAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    @JvmField
    var placement: String? = null
    val extraParameters = HashMap<String, String>()
    val localExtraParameters = HashMap<String, Any?>()

    fun setNativeAdListener(listener: MaxNativeAdListener) {
        nativeAdListener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun setPlacement(value: String) {
        placement = value
    }

    fun setExtraParameter(key: String, value: String) {
        extraParameters[key] = value
    }

    fun setLocalExtraParameter(key: String, value: Any?) {
        localExtraParameters[key] = value
    }

    fun loadAd(view: MaxNativeAdView?) {
        handler.post {
            val ad = sdk.takeAd(adUnitId)
            if (ad == null) {
                nativeAdListener?.onNativeAdLoadFailed(adUnitId, MaxError(MaxErrorCode.NO_FILL, "No Fill"))
            } else {
                sdk.trackedAds[adUnitId] = ad
                nativeAdListener?.onNativeAdLoaded(view, ad)
            }
        }
    }

    /**
     * An ad without assets, or an expired one, is not rendered.
     */
    fun render(view: MaxNativeAdView, ad: MaxAd): Boolean {
        val nativeAd = ad.nativeAd?.takeIf { !it.isExpired } ?: return false
        view.render(nativeAd) { nativeAdListener?.onNativeAdClicked(ad) }
        handler.post { revenueListener?.onAdRevenuePaid(ad) }
        return true
    }

    /**
     * Releases the ad's native assets.
     */
    fun destroy(ad: MaxAd) {
        ad.nativeAd = null
    }
}
