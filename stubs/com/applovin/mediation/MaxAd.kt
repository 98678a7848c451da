// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.mediation

import com.applovin.impl.sdk.CoreSdk
import com.applovin.mediation.nativeAds.MaxNativeAd

/**
 * MaxAd is an interface in the MAX SDK, whose ads come only from its loads. In this stub it is a
 * class that tests construct directly.
 */
class MaxAd(
    val adUnitId: String,
    val networkName: String,
    val networkPlacement: String,
    val revenue: Double,
    val revenuePrecision: String,
    val creativeId: String?,
    var nativeAd: MaxNativeAd? = null,
    val waterfall: MaxAdWaterfallInfo? = null
) {
    // The SDK that delivered the ad
    var sdk: CoreSdk? = null
}

class MaxAdFormat private constructor(val label: String) {
    override fun toString() = label

    companion object {
        @JvmField val BANNER = MaxAdFormat("BANNER")
        @JvmField val LEADER = MaxAdFormat("LEADER")
        @JvmField val MREC = MaxAdFormat("MREC")
        @JvmField val INTERSTITIAL = MaxAdFormat("INTER")
        @JvmField val APP_OPEN = MaxAdFormat("APPOPEN")
        @JvmField val REWARDED = MaxAdFormat("REWARDED")
        @JvmField val REWARDED_INTERSTITIAL = MaxAdFormat("REWARDED_INTER")
        @JvmField val NATIVE = MaxAdFormat("NATIVE")
    }
}

object MaxErrorCode {
    const val NO_FILL = 204
    const val NETWORK_TIMEOUT = -1001
    const val NO_NETWORK = -1009
}

class MaxError(val code: Int, val message: String, val waterfall: MaxAdWaterfallInfo? = null)

class MaxAdWaterfallInfo(val name: String, val latencyMillis: Long)

interface MaxReward {
    val label: String
    val amount: Int
}

interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd?, error: MaxError)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}
