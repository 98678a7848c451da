/*
 * Reads and edits the MAX core SDK's per-unit record of tracked ads, keyed by ad unit ID.
 */
package com.velvovik.adapters.applovin

import com.applovin.impl.sdk.CoreSdk
import com.applovin.impl.sdk.SettingsManager
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk

/**
 * Reaches the parts of the MAX SDK that its public API does not give.
 */
internal object AppLovinMediationTracker {

    fun getCoreSdk(sdk: AppLovinSdk): CoreSdk = sdk.coreSdk

    fun getSettingsManager(sdk: AppLovinSdk): SettingsManager = sdk.coreSdk.settingsManager

    /**
     * The SDK's record of the ad as its unit's winning ad, or null when it keeps another one.
     */
    fun getMediatedAd(ad: MaxAd): MaxAd? = ad.sdk?.trackedAds?.get(ad.adUnitId)?.takeIf { it === ad }

    fun clearWinningAd(sdk: AppLovinSdk, ad: MaxAd) {
        // The two-argument remove drops the entry only while it still maps to this ad, so a newer
        // ad of the same unit is kept.
        sdk.coreSdk.trackedAds.remove(ad.adUnitId, ad)
    }

    fun trackLoadedAd(ad: MaxAd) {
        // Replaces any ad already tracked for the unit; an ad without an SDK records nothing.
        ad.sdk?.trackedAds?.put(ad.adUnitId, ad)
    }
}
