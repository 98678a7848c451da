/*
 * Bridges MAX's ad and revenue callbacks to the mediation. Load results go to the pending request,
 * while display failures, clicks and paid revenue go to the ad's listener.
 */
package com.velvovik.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.velvovik.adapters.applovin.core.MaxAdapterRegistry
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest

/**
 * A MAX ad loaded for one request; MAX's events reach the ad's listener.
 */
internal abstract class AppLovinAdBase : MediationAdBase(), MediationAdLoaderWork, MaxAdListener,
    MaxAdRevenueListener {

    // Set while a load waits for its result
    @JvmField
    var loadRequest: MediationAdUnitRequest? = null

    override fun onAdLoaded(ad: MaxAd) {
        MaxAdapterRegistry.applyAdInfo(this, ad, null, loadRequest)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        val request = loadRequest ?: return
        // Clearing the request before reporting drops repeated failure callbacks, as well as any
        // that arrive after destroy.
        loadRequest = null
        request.onFailure(RequestExtras.toAdError(error))
    }

    // Shown is reported when the show starts.
    override fun onAdDisplayed(ad: MaxAd) {}

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError) {
        listener?.onAdFailedToShow(this, RequestExtras.toAdError(error))
    }

    override fun onAdHidden(ad: MaxAd) {}

    override fun onAdClicked(ad: MaxAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // A MAX revenue callback counts as the impression.
        listener?.onAdImpression(this)
    }

    override fun destroy() {
        super.destroy()
        // After destroy, late load failures from MAX find no request and are ignored.
        loadRequest = null
    }
}
