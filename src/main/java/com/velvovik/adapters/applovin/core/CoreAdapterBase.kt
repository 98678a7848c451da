/*
 * Acts as the load callback and ad listener while the mediation runs inside MAX. Load and show
 * failures become MaxAdapterError values for the subclass hooks, with the creative ID attached to
 * show failures. A loaded ad is kept, with this object as its listener, until reset detaches it.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import android.util.Log
import com.applovin.mediation.adapter.MaxAdapterError
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.api.ContextService
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdFormat

/**
 * The mediation running as a custom network inside MAX: a load of one format reports to MAX, and
 * the loaded ad's events come back here.
 */
abstract class CoreAdapterBase(val format: AdFormat, val priceFloor: Double) : MediationAdLoadCallback,
    MediationAdListener {

    private var loadedAd: MediationAd? = null

    /**
     * Assigned on load begin and on load success; reading it before either throws.
     */
    override lateinit var contextService: ContextService

    override val placement: String? = null

    override val serverSideVerificationData: String? = null

    /**
     * For example, NATIVE gives "CoreNATIVE".
     */
    override val logTag: String
        get() = "Core" + format.name

    abstract fun onLoadError(error: MaxAdapterError)

    abstract fun onDisplayError(error: MaxAdapterError, extraInfo: Bundle?)

    override fun onAdLoadBegin(request: MediationAdUnitRequest, adLoader: MediationAdLoader?) {
        contextService = ContextService(request.context)
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        contextService = ContextService(request.context)
        // A price under the floor only logs a warning; the ad is still kept.
        if (ad.costPerMille < priceFloor) {
            debug("Loaded price ${ad.costPerMille} below the floor $priceFloor", Log.WARN)
        }
        // Routes the ad's show failures back through onAdFailedToShow.
        ad.listener = this
        loadedAd = ad
    }

    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        onLoadError(MaxAdapterError(error.code, error.message))
    }

    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        onDisplayError(MaxAdapterError(error.code, error.message), buildExtraInfo(ad))
    }

    open fun reset() {
        // Detaching the listener first stops events of the dropped ad from reaching this adapter.
        loadedAd?.listener = null
        loadedAd = null
    }

    /**
     * An ad without a creative ID gives a null bundle rather than an empty one.
     */
    fun buildExtraInfo(ad: MediationAd): Bundle? = ad.creativeId?.let {
        Bundle().apply { putString("creative_id", it) }
    }
}
