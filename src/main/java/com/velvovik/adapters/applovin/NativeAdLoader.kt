/*
 * Loads AppLovin native ads for one mediation request and turns each into a NativeAdContent. The
 * constructor builds the AppLovin loader and registers itself for load, click, expiry and revenue
 * callbacks. loadAd stores the request and sets per-load parameters, and loadAdUI starts the load.
 * The pending request is one-shot: the first load result clears it, and a result that arrives with
 * no pending request is destroyed. Loaded contents are kept as weak references under a lock, so
 * later callbacks, which only carry the MaxAd, can be matched back to their content.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import com.applovin.impl.mediation.ads.MaxNativeAdLoaderImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.core.MaxAdapterRegistry
import com.velvovik.mediation.debug
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference

internal class NativeAdLoader(request: MediationNativeAdRequest) :
    MaxNativeAdListener(), MaxAdRevenueListener,
    MediationAdLoaderWork, MediationAdLoaderUI {

    private var request: MediationNativeAdRequest? = request
    val unitId = request.unitId
    /**
     * Guarded by lock; findContent drops entries once their content is collected or destroyed.
     */
    private val contents = ArrayList<WeakReference<NativeAdContent>>()
    private val lock = Any()
    val nativeLoader = MaxNativeAdLoaderImpl(
        unitId,
        AppLovinMediationTracker.getCoreSdk(AppLovinSdk.getInstance(request.context))
    )

    init {
        nativeLoader.setRevenueListener(this)
        nativeLoader.setNativeAdListener(this)

        val contentUrl = CAS.targetingOptions.contentUrl
        if (contentUrl != null) {
            nativeLoader.setExtraParameter("content_url", contentUrl)
        }

        nativeLoader.setExtraParameter("disable_auto_retries", "true")

        // Extra keys from the request are sent as the strings "true" or "false".
        RequestExtras.getEnabledKeys(request)?.forEach { extraKey ->
            nativeLoader.setExtraParameter(extraKey, "true")
        }
        RequestExtras.getDisabledKeys(request)?.forEach { extraKey ->
            nativeLoader.setExtraParameter(extraKey, "false")
        }
    }

    private fun findContent(maxAd: MaxAd): NativeAdContent? {
        var found: NativeAdContent? = null
        synchronized(lock) {
            // Matches by identity on the MaxAd and, in the same pass, removes collected contents
            // and those whose adInfo was cleared by destroy, so a destroyed content is never
            // returned.
            contents.removeAll { reference ->
                val adContent = reference.get()
                if (adContent == null) {
                    true
                } else {
                    if (adContent.adInfo === maxAd) {
                        found = adContent
                    }
                    adContent.adInfo == null
                }
            }
        }
        return found
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        // Replaces the stored request with its native form and applies placement, floor, AdChoices
        // placement and mute settings to the loader before loadAdUI runs.
        this.request = request.forNativeAd().apply {
            request.placement?.let { nativeLoader.setPlacement(it) }

            RequestExtras.getFloorExtra(request)?.let {
                nativeLoader.setExtraParameter("jC7Fp", it)
                nativeLoader.setLocalExtraParameter("cas_floor", request.floor)
            }
            nativeLoader.setLocalExtraParameter(
                "admob_ad_choices_placement",
                adChoicesPlacement
            )
            nativeLoader.setLocalExtraParameter("cas_mute", isStartVideoMuted)
        }
    }

    override fun loadAdUI(request: MediationAdUnitRequest) {
        // Starts the load; the outcome arrives through onNativeAdLoaded or onNativeAdLoadFailed.
        nativeLoader.loadAd(null)
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // Revenue callbacks drive impression tracking in the matching content.
        findContent(ad)?.trackImpression(ad)
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        findContent(ad)?.let {
            it.listener?.onAdClicked(it)
        }
    }

    override fun onNativeAdExpired(ad: MaxAd) {
        findContent(ad)?.let {
            it.listener?.onAdExpired(it)
        }
    }

    override fun onNativeAdLoadFailed(id: String, error: MaxError) {
        // Only the first failure reaches the request, and the waterfall is reported after
        // onFailure.
        request?.let {
            request = null
            it.onFailure(RequestExtras.toAdError(error))
            error.waterfall?.let { item ->
                RequestExtras.reportWaterfall(item, it)
            }
        }
    }

    override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
        val pendingRequest = request
        if (pendingRequest == null) {
            // A load with no pending request, for example after a failure or an earlier success,
            // is destroyed rather than delivered.
            nativeLoader.destroy(ad)
            return
        }
        request = null

        if (view != null) {
            // A template view is not used, and the load goes on with the native ad assets.
            pendingRequest.debug("Loaded template ad", Log.WARN)
        }

        ad.nativeAd?.let {
            val content = NativeAdContent(it, ad, this)
            // Records whether handleWinningAd returned a value; trackImpression uses this to
            // decide whether to pass the wrapped content.
            content.wrapperContentEnabled = MaxAdapterRegistry
                .handleWinningAd(content, ad, pendingRequest) != null
            synchronized(lock) {
                // Registered before onSuccess so that later callbacks can find this content.
                contents += WeakReference(content)
            }
            pendingRequest.onSuccess(content)
        } ?: run {
            // Without native assets, the ad is reported as failed and destroyed.
            MaxAdapterRegistry.failAd(ad, AdError(0, "Loaded but Ad assets is nil"), pendingRequest)
            nativeLoader.destroy(ad)
        }
    }
}
