/*
 * Keeps the mediation's last loaded ad for a MAX unit. It releases that ad when MAX's winning ad
 * was built from the same content, and destroys it otherwise.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.mediation.MaxAd
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAd

/**
 * Holds the ad that the mediation loaded for one MAX unit until MAX reports the winner.
 */
class CoreAdUnitAdapter {

    @JvmField
    var loadedAd: MediationAd? = null

    /**
     * Hands the loaded ad out once, and only when MAX's winner was made from it; otherwise the
     * loaded ad is destroyed.
     */
    fun createAd(unitId: String, maxAd: MaxAd): MediationAd? {
        val ad = loadedAd
        // The field is cleared before any check, so each loaded ad is handed out or destroyed
        // exactly once, and a second call returns null.
        loadedAd = null
        if (ad != null && (maxAd.nativeAd as? CoreNativeAd)?.content !== ad) {
            // Reached when the winner does not wrap this content, including a winner with no
            // CoreNativeAd; errors thrown by destroy are swallowed.
            runCatching { ad.destroy() }
            return null
        }
        if (ad == null && MediationAdFactory.isDevLogsEnabled) {
            Log.w("CAS.AI_C", "(D) No loaded ad for $unitId won by ${maxAd.networkName}")
        }
        return ad
    }
}
