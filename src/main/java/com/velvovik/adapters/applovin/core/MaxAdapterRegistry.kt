/*
 * Keeps CoreAdUnitAdapter instances per ad unit id in a concurrent map and copies MAX ad data onto
 * mediation ad objects. getOrCreateAdapter and cacheLoadedAd put adapters into the map, and
 * createAd removes them, so each stored adapter serves at most one winning or failed MaxAd.
 * handleWinningAd and failAd consume that adapter, copy the MAX waterfall into the request, then
 * return the ad or report the failure. The other methods turn MAX formats, local extras and banner
 * sizes into request settings.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.util.Log
import com.applovin.impl.mediation.MaxRewardImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.AppLovinMediationTracker
import com.velvovik.adapters.applovin.RequestExtras
import com.velvovik.mediation.debug
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationMutableAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import java.util.concurrent.ConcurrentHashMap

object MaxAdapterRegistry {

    /**
     * Read with !! in handleWinningAd, where a null value throws inside the try and is only logged
     * as a warning.
     */
    var sdk: AppLovinSdk? = null

    var sessionKey: String? = null

    var initialized: Boolean = false

    var enabled: Boolean = true

    val defaultReward: MaxReward = MaxRewardImpl.createDefault()

    /**
     * An entry is removed on its first lookup through getAdapter, so a second winning or failed ad
     * for the same unit finds nothing.
     */
    private val adapters = ConcurrentHashMap<String, CoreAdUnitAdapter>()

    private fun getAdapter(adUnitId: String): CoreAdUnitAdapter? {
        return adapters.remove(adUnitId)
    }

    private fun createAd(ad: MaxAd): MediationAd? {
        val adUnitId = ad.adUnitId
        val adapter = getAdapter(adUnitId)
        if (adapter == null) {
            if (MediationAdFactory.isDevLogsEnabled) {
                Log.w("CAS.AI_C", "(D) Core adapter not found for $adUnitId")
            }
            return null
        }
        return adapter.createAd(adUnitId, ad)
    }

    /**
     * Returns the stored adapter without removing it; under concurrent calls the lambda may run
     * more than once, but only one adapter is kept and returned.
     */
    fun getOrCreateAdapter(params: MaxAdapterResponseParameters): CoreAdUnitAdapter {
        val adUnitId = params.adUnitId
        return adapters.getOrPut(adUnitId) {
            if (MediationAdFactory.isDevLogsEnabled) {
                Log.i("CAS.AI_C", "(D) Core adapter create new for $adUnitId")
            }
            CoreAdUnitAdapter()
        }
    }

    fun handleWinningAd(
        instance: MediationAdBase,
        maxAd: MaxAd,
        request: MediationAdUnitRequest
    ): MediationAd? {
        // createAd consumes the adapter before applyAdInfo, which runs even when ad is null and
        // then fills the base from the MaxAd alone.
        val ad = createAd(maxAd)

        applyAdInfo(instance, maxAd, ad, request)
        // Clearing happens only when an ad was created; a null mediated ad or sdk makes !! throw,
        // which is logged as a warning and does not stop the method.
        try {
            if (ad != null) {
                val mediatedAd = AppLovinMediationTracker.getMediatedAd(maxAd)!!
                AppLovinMediationTracker.clearWinningAd(sdk!!, mediatedAd)
                if (MediationAdFactory.isDevLogsEnabled) {
                    request.debug("(D) Clear winning ad from mediation tracker for ${mediatedAd.adUnitId}", Log.DEBUG)
                }
            }
        } catch (error: Throwable) {
            request.debug("Failed clear winning ad ${Log.getStackTraceString(error)}", Log.WARN)
        }

        maxAd.waterfall?.let { RequestExtras.applyWaterfall(it, request) }
        return ad
    }

    fun failAd(ad: MaxAd, error: AdError, request: MediationAdUnitRequest) {
        try {
            // Consuming the adapter here keeps a loaded ad from staying in the map; the ad is
            // destroyed, destroy errors are only logged, and onFailure runs last.
            createAd(ad)?.destroy()
        } catch (t: Throwable) {
            request.debug("Destroy ad failed ${Log.getStackTraceString(t)}", Log.WARN)
        }
        ad.waterfall?.let { RequestExtras.applyWaterfall(it, request) }
        request.onFailure(error)
    }

    fun applyAdInfo(
        base: MediationAdBase,
        maxAd: MaxAd,
        mediationAd: MediationAd?,
        request: MediationAdUnitRequest?
    ) {
        if (mediationAd != null) {
            base.setInformation(mediationAd)
            if (MediationAdFactory.isDevLogsEnabled) {
                // The placement is read as a floor price: with floor 1.00, a price of 0.99 is
                // below 0.995 and is logged, 0.996 is not, and prices at or under 0.01 are never
                // checked.
                val floorPrice = maxAd.networkPlacement.toDoubleOrNull()
                if (floorPrice != null && base.costPerMille > 0.01 && base.costPerMille < floorPrice - 0.005) {
                    Log.e("CAS.AI_C", "(D) Invalid Mediation logic. Ad loaded price ${base.costPerMille} below the floor $floorPrice")
                }
            }
            return
        }
        val sourceId = RequestExtras.getSourceId(maxAd)
        // Without a request, a changed source is logged and every field of the base stays
        // unchanged.
        if (request == null && sourceId != base.sourceId) {
            Log.e("CAS.AI_C", "(D) Invalid Mediation logic. Ad impression source changed to ${maxAd.networkName}")
            return
        }
        base.setRevenuePrecision(when (maxAd.revenuePrecision) {
            "exact" -> 1
            "publisher_defined" -> 2
            "estimated" -> 3
            "", "undefined" -> 0
            else -> {
                Log.e("CAS.AI_C", "Invalid revenue precision: ${maxAd.revenuePrecision}")
                0
            }
        })
        base.sourceId = sourceId
        // Revenue is multiplied by 1000, so 0.0025 gives 2.5; a negative result is clamped to 0.
        base.costPerMille = maxAd.revenue * 1000.0
        if (base.costPerMille < 0.0) {
            base.costPerMille = 0.0
        }
        base.creativeId = maxAd.creativeId
        // Source 5 is the MAX network itself
        base.unitId = if (sourceId == 5) {
            // Extras are built only when none exist yet, and for source 5 only when a request
            // supplies the unit label; other sources are labelled Lost and use the network
            // placement as unit id.
            if (request != null && base.extras == null) {
                base.extras = MediationAdFactory
                    .buildExtras(sourceId, request.unitLabel, "max")
            }
            maxAd.adUnitId
        } else {
            if (base.extras == null) {
                base.extras = MediationAdFactory
                    .buildExtras(sourceId, "Lost", "max")
            }
            maxAd.networkPlacement
        }
    }

    fun toAdFormat(adFormat: MaxAdFormat, parameters: MaxAdapterParameters): AdFormat {
        // The is_native server flag is checked first, so a BANNER format with is_native true maps
        // to NATIVE; any format not listed throws.
        return if (
            adFormat == MaxAdFormat.NATIVE
            || parameters.serverParameters.getBoolean("is_native")
        ) {
            AdFormat.NATIVE
        } else if (adFormat == MaxAdFormat.MREC) {
            AdFormat.MEDIUM_RECTANGLE
        } else if (adFormat == MaxAdFormat.BANNER || adFormat == MaxAdFormat.LEADER) {
            AdFormat.BANNER
        } else if (
            adFormat == MaxAdFormat.INTERSTITIAL
            || adFormat == MaxAdFormat.REWARDED_INTERSTITIAL
        ) {
            AdFormat.INTERSTITIAL
        } else if (adFormat == MaxAdFormat.REWARDED) {
            AdFormat.REWARDED
        } else if (adFormat == MaxAdFormat.APP_OPEN) {
            AdFormat.APP_OPEN
        } else {
            throw IllegalArgumentException("Unsupported ad format: $adFormat")
        }
    }

    /**
     * Values apply only when they are exactly Int or Boolean; missing or other-typed extras leave
     * the request fields unchanged.
     */
    fun applyExtraParams(request: MediationMutableAdUnitRequest, params: MaxAdapterParameters) {
        (params.localExtraParameters?.get("admob_ad_choices_placement") as? Int)?.let {
            request.adChoicesPlacement = it
        }
        (params.localExtraParameters?.get("cas_mute") as? Boolean)?.let {
            request.videoMuted = it
        }
    }

    fun applyBannerSize(
        request: MediationMutableAdUnitRequest,
        params: MaxAdapterParameters,
        context: Context
    ) {
        // A positive adaptive width wins: width 320 with inline max height 250 gives an inline
        // banner, and with no or non-positive height an adaptive one; without a width, size id 1
        // gives LEADERBOARD, 2 MEDIUM_RECTANGLE and anything else BANNER.
        request.adSize = (params.localExtraParameters?.get("adaptive_banner_width") as? Int)?.takeIf {
            it > 0
        }?.let { width ->
            val inlineMaxHeight = params.localExtraParameters?.get("inline_adaptive_banner_max_height") as? Int
            if (inlineMaxHeight != null && inlineMaxHeight > 0) {
                AdSize.getInlineBanner(width, inlineMaxHeight)
            } else {
                AdSize.getAdaptiveBanner(context, width)
            }
        } ?: when (params.localExtraParameters?.get("cas_banner_size_id") as? Int ?: 0) {
            1 -> AdSize.LEADERBOARD
            2 -> AdSize.MEDIUM_RECTANGLE
            else -> AdSize.BANNER
        }
    }

    fun cacheLoadedAd(unitId: String, adapter: CoreAdUnitAdapter, ad: MediationAd) {
        if (MediationAdFactory.isDevLogsEnabled) {
            Log.i("CAS.AI_C", "(D) Core adapter keep loaded ad for next request in MAX for $unitId")
        }
        // Only the first adapter registered for a unit is kept, and it hands out this ad. When one
        // is already present, this newly loaded ad is destroyed, and errors from destroy are
        // swallowed.
        if (adapters.putIfAbsent(unitId, adapter) != null) {
            runCatching { ad.destroy() }
        } else {
            adapter.loadedAd = ad
        }
    }
}
