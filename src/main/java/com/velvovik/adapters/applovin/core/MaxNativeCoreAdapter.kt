/*
 * Passes mediation native ad results to the MAX native adapter listener. A successful load goes to
 * the base class first, then a task posted through CASHandler.main builds a MaxNativeAd from the
 * content's text, views and images and reports it loaded. Clicks and impressions go to the MAX
 * listener; impressions and show failures also go to the NativeAdContent held by weak reference,
 * and reset clears both references.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.adapters.applovin.NativeAdContent
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference

class MaxNativeCoreAdapter(priceFloor: Double) : CoreAdapterBase(AdFormat.NATIVE, priceFloor) {

    /**
     * Every MAX callback is skipped while this is null, so it must be set before a load to receive
     * results.
     */
    private var adapterListener: MaxNativeAdAdapterListener? = null

    /**
     * Weak, so the content can be collected; callbacks then skip it.
     */
    private var contentRef: WeakReference<NativeAdContent>? = null

    fun setNativeListener(listener: MaxNativeAdAdapterListener?) {
        adapterListener = listener
    }

    internal fun setContentReference(reference: WeakReference<NativeAdContent>?) {
        contentRef = reference
    }

    override fun onLoadError(error: MaxAdapterError) {
        adapterListener?.onNativeAdLoadFailed(error)
    }

    // Display failures are not forwarded to MAX for native ads
    override fun onDisplayError(error: MaxAdapterError, extraInfo: Bundle?) {
    }

    private fun buildNativeAd(content: MediationNativeAdContent, context: Context) {
        val nativeAdBuilder = MaxNativeAd.Builder()
            .setTitle(content.headline)
            .setBody(content.body)
            .setAdvertiser(content.advertiser)
            .setCallToAction(content.callToAction)
            .setMediaContentAspectRatio(content.mediaContentAspectRatio)
            .setStarRating(content.starRating)
            .setMediaView(content.createMediaContentView(context))
            .setOptionsView(content.createAdChoicesContentView(context))

        // A ready icon image is preferred over its URI, and the main image follows the same rule;
        // with neither, the builder gets none.
        content.icon?.let {
            nativeAdBuilder.setIcon(MaxNativeAd.MaxNativeAdImage(it))
        } ?: content.iconUri?.let {
            nativeAdBuilder.setIcon(MaxNativeAd.MaxNativeAdImage(it))
        }

        content.mediaImage?.let {
            nativeAdBuilder.setMainImage(MaxNativeAd.MaxNativeAdImage(it))
        } ?: content.mediaImageUri?.let {
            nativeAdBuilder.setMainImage(MaxNativeAd.MaxNativeAdImage(it))
        }

        val nativeAd = CoreNativeAd(content, nativeAdBuilder)
        adapterListener?.onNativeAdLoaded(nativeAd, buildExtraInfo(content))
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // The cast throws if the loaded ad is not native content.
        val nativeAdContent = ad as MediationNativeAdContent
        val context = request.context
        super.onAdLoadSuccess(request, ad)
        CASHandler.main(10) {
            buildNativeAd(nativeAdContent, context)
        }
    }

    override fun onAdClicked(ad: MediationAd) {
        adapterListener?.onNativeAdClicked()
    }

    override fun onAdImpression(ad: MediationAd) {
        contentRef?.get()?.let {
            // When the flag is false the content listener is not called but the flag is set, so
            // only a later impression reaches it; MAX is told every time.
            if (it.impressionPending) {
                it.listener?.onAdImpression(it)
            }
            it.impressionPending = true
        }
        adapterListener?.onNativeAdDisplayed(buildExtraInfo(ad))
    }

    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        contentRef?.get()?.let {
            it.listener?.onAdFailedToShow(it, error)
        }
    }

    override fun reset() {
        super.reset()
        adapterListener = null
        contentRef = null
    }
}
