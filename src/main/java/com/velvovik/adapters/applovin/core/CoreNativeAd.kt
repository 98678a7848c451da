package com.velvovik.adapters.applovin.core

import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAdContent

/**
 * A MAX native ad made from a content that the mediation loaded.
 */
class CoreNativeAd(val content: MediationNativeAdContent, builder: Builder) : MaxNativeAd(builder)
