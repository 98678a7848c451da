/*
 * Maps each ad format to its MAX loader. Native has its own loader, while rewarded and
 * interstitial share one fullscreen class with different MAX formats.
 */
package com.velvovik.adapters.applovin

import com.applovin.mediation.MaxAdFormat
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.mediation.MediationAdapter
import com.velvovik.internal.mediation.MediationTypes
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.android.BuildConfig

internal class AppLovinAdapter : MediationAdapter(MediationTypes.AppLovin.id, BuildConfig.ADAPTER_APPLOVIN) {

    /**
     * Any other format gives null, which ContentRequest.load reports as a not-supported failure.
     */
    override fun createLoader(format: AdFormat, request: ContentRequest): MediationAdLoader? = when (format) {
        AdFormat.NATIVE -> NativeAdLoader(request)
        AdFormat.REWARDED -> RewardedAd()
        AdFormat.INTERSTITIAL -> RewardedFullscreenAd(MaxAdFormat.INTERSTITIAL)
        else -> null
    }
}
