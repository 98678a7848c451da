// Stand-in for the AppLovin MAX SDK, which no registry serves here: it does no networking and
// serves only the ads that the run hands it (see README).
package com.applovin.impl.sdk

import com.applovin.impl.c5
import com.applovin.mediation.MaxAd

class CoreSdk {

    val settingsManager = SettingsManager()

    // The ad that MAX keeps as each unit's winning ad
    val trackedAds = HashMap<String, MaxAd>()

    private val servedAds = HashMap<String, ArrayDeque<MaxAd>>()

    /**
     * Hands an ad to the SDK: the next load of its unit delivers it.
     */
    fun serve(ad: MaxAd) {
        servedAds.getOrPut(ad.adUnitId) { ArrayDeque() }.addLast(ad)
    }

    fun takeAd(adUnitId: String): MaxAd? = servedAds[adUnitId]?.removeFirstOrNull()?.also { it.sdk = this }
}

class SettingsManager {
    val values = HashMap<String, Any?>()

    fun a(key: c5<*>, value: Any?) {
        values[key.name] = value
    }
}
