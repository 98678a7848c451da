/*
 * Reads MAX-related settings from a request's parameters and translates MAX errors into the
 * mediation's AdError. It also records waterfall names on the request and maps MAX network names
 * to mediation source IDs.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.cleversolutions.ads.AdError
import com.velvovik.internal.CASUtils
import com.velvovik.internal.mediation.MediationTypes
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.debug

/**
 * Reads what a request asks of MAX, and maps what MAX answers.
 */
internal object RequestExtras {

    // Comma separated MAX extra parameters to switch on or off
    fun getEnabledKeys(request: MediationAdUnitRequest) = getKeys(request, "max_enabled_keys")

    fun getDisabledKeys(request: MediationAdUnitRequest) = getKeys(request, "max_disabled_keys")

    /**
     * Trims each item and drops blank ones, so "a, ,b " gives [a, b]. A missing or non-string
     * parameter gives null.
     */
    private fun getKeys(request: MediationAdUnitRequest, name: String): List<String>? =
        (request.getParameter(name) as? String)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }

    /**
     * The floor in whole cents, or null when the request has none.
     */
    fun getFloorExtra(request: MediationAdUnitRequest): String? =
        if (request.floor > 0.0) CASUtils.floorCents(request.floor) else null

    /**
     * Only no fill, no network and timeout map to the shared errors; any other MAX code becomes
     * code 0 with MAX's own message.
     */
    fun toAdError(error: MaxError): AdError = when (error.code) {
        MaxErrorCode.NO_FILL -> AdError.NO_FILL
        MaxErrorCode.NO_NETWORK -> AdError.NO_CONNECTION
        MaxErrorCode.NETWORK_TIMEOUT -> AdError.TIMEOUT
        else -> AdError(0, error.message)
    }

    fun reportWaterfall(waterfall: MaxAdWaterfallInfo, request: MediationAdUnitRequest) {
        request.debug("Waterfall ${waterfall.name} failed after ${waterfall.latencyMillis} ms", Log.DEBUG)
        // The name stays on the request under max_waterfall, where getParameter finds it before
        // the adapter config.
        applyWaterfall(waterfall, request)
    }

    fun applyWaterfall(waterfall: MaxAdWaterfallInfo, request: MediationAdUnitRequest) {
        request.setParameter("max_waterfall", waterfall.name)
    }

    /**
     * The network of the ad by its MAX name, or the custom source for a network not mediated here.
     */
    fun getSourceId(ad: MaxAd): Int {
        // Spaces are removed so a multi-word name can match. The first MediationTypes entry, in
        // declaration order, whose name is a prefix ignoring case wins.
        val name = ad.networkName.replace(" ", "")
        return MediationTypes.entries.firstOrNull { name.startsWith(it.name, true) }?.id ?: MediationTypes.Custom.id
    }
}
