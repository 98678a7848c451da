// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.mediation.adapter.listeners

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.nativeAds.MaxNativeAd

interface MaxNativeAdAdapterListener {
    fun onNativeAdLoaded(ad: MaxNativeAd, extraInfo: Bundle?)
    fun onNativeAdLoadFailed(error: MaxAdapterError)
    fun onNativeAdDisplayed(extraInfo: Bundle?)
    fun onNativeAdClicked()
}
