package com.velvovik.adapters.applovin

import android.content.Context
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

/**
 * The MAX view that a native ad is rendered in, holding the app's ad layout.
 */
internal class NativeAdContainer(binder: MaxNativeAdViewBinder, context: Context) : MaxNativeAdView(binder, context)
