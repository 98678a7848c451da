// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.impl.mediation.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.impl.mediation.MaxRewardImpl
import com.applovin.impl.sdk.CoreSdk
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.applovin.mediation.MaxRewardedAdListener

/**
 * Loads the unit's served ad on the main thread; once a show has started, the main thread
 * displays it, pays its revenue, rewards a rewarded ad and hides it.
 */
class MaxFullscreenAdImpl(
    private val adUnitId: String,
    private val format: MaxAdFormat,
    private val activityProvider: a,
    label: String,
    private val sdk: CoreSdk,
    context: Context
) {
    interface a {
        fun getActivity(): Activity?
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loadedAd: MaxAd? = null

    val extraParameters = HashMap<String, String>()
    val localExtraParameters = HashMap<String, Any?>()

    // What the last show was given
    var shownPlacement: String? = null
    var shownCustomData: String? = null
    var shownActivity: Activity? = null

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun setExtraParameter(key: String, value: String) {
        extraParameters[key] = value
    }

    fun setLocalExtraParameter(key: String, value: Any?) {
        localExtraParameters[key] = value
    }

    fun loadAd() {
        handler.post {
            val ad = sdk.takeAd(adUnitId)
            loadedAd = ad
            if (ad == null) {
                listener?.onAdLoadFailed(adUnitId, MaxError(MaxErrorCode.NO_FILL, "No Fill"))
            } else {
                listener?.onAdLoaded(ad)
            }
        }
    }

    fun showAd(placement: String?, customData: String?, activity: Activity?) {
        val ad = loadedAd
        val showActivity = activity ?: activityProvider.getActivity()
        if (ad == null || showActivity == null) {
            listener?.onAdDisplayFailed(ad, MaxError(-23, "Ad not ready or no activity"))
            return
        }
        loadedAd = null
        shownPlacement = placement
        shownCustomData = customData
        shownActivity = showActivity
        // All callbacks run back to back in one posted task, so the ad is hidden right after it is
        // displayed. The MAX SDK hides a fullscreen ad only when the user closes it.
        handler.post {
            listener?.onAdDisplayed(ad)
            revenueListener?.onAdRevenuePaid(ad)
            if (format == MaxAdFormat.REWARDED) {
                (listener as? MaxRewardedAdListener)?.onUserRewarded(ad, MaxRewardImpl.createDefault())
            }
            listener?.onAdHidden(ad)
        }
    }

    fun destroy() {
        loadedAd = null
        listener = null
    }
}
