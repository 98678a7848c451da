/*
 * Loads and shows a full-screen AppLovin ad of the format given at construction, and forwards the
 * reward callback. loadAd builds the AppLovin ad through createFullscreenAd, which subclasses may
 * override, then sets its listeners and extra parameters and starts the load. onAdLoaded completes
 * the stored request once. showScreen shows the loaded ad in the current activity and reports it
 * as shown. destroy releases the AppLovin ad.
 */
package com.velvovik.adapters.applovin

import android.app.Activity
import android.content.Context
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.core.MaxAdapterRegistry
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

internal open class RewardedFullscreenAd(
    private val format: MaxAdFormat
) : AppLovinAdBase(), MediationScreenAd,
    MaxFullscreenAdImpl.a, MaxRewardedAdListener {

    private var fullscreenAd: MaxFullscreenAdImpl? = null

    override fun destroy() {
        super.destroy()
        fullscreenAd?.destroy()
        fullscreenAd = null
    }

    /**
     * Returns null when no listener or activity is available.
     */
    final override fun getActivity(): Activity? = listener?.contextService?.activityOrNull

    final override fun loadAd(request: MediationAdUnitRequest) {
        // Stored before the load starts so onAdLoaded can complete it.
        loadRequest = request
        val fullscreenAdImpl = createFullscreenAd(request.context, request.unitId)
        fullscreenAdImpl.setListener(this)
        fullscreenAdImpl.setRevenueListener(this)
        fullscreenAdImpl.setExtraParameter("disable_auto_retries", "true")

        val contentUrl = CAS.targetingOptions.contentUrl
        if (contentUrl != null) {
            fullscreenAdImpl.setExtraParameter("content_url", contentUrl)
        }

        val sessionKey = MaxAdapterRegistry.sessionKey
        if (sessionKey != null) {
            fullscreenAdImpl.setExtraParameter("dark_mode", sessionKey)
        }

        val extra = RequestExtras.getFloorExtra(request)
        if (extra != null) {
            fullscreenAdImpl.setExtraParameter("jC7Fp", extra)
            fullscreenAdImpl.setLocalExtraParameter("cas_floor", request.floor)
        }

        RequestExtras.getEnabledKeys(request)?.forEach { extraKey ->
            fullscreenAdImpl.setExtraParameter(extraKey, "true")
        }
        RequestExtras.getDisabledKeys(request)?.forEach { extraKey ->
            fullscreenAdImpl.setExtraParameter(extraKey, "false")
        }

        // Kept before loadAd is called so showScreen and destroy can reach the ad even while it is
        // loading.
        fullscreenAd = fullscreenAdImpl
        fullscreenAdImpl.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        super.onAdLoaded(ad)
        // A second load callback, or one arriving after the request was cleared, is ignored after
        // the base handling.
        val pendingRequest = loadRequest ?: return
        loadRequest = null
        AppLovinMediationTracker.trackLoadedAd(ad)

        pendingRequest.forScreenAd().onSuccess(this)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        listener?.onUserEarnedReward(this)
    }

    final override fun showScreen(listener: MediationAdListener) {
        val fullscreenAdImpl = fullscreenAd
        if (fullscreenAdImpl == null) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }

        // The user id is copied to AppLovin settings only for RewardedAd instances, and only when
        // one is set.
        if (this is RewardedAd) {
            val userID = CAS.targetingOptions.userID
            if (userID != null) {
                AppLovinSdk.getInstance(listener.contextService.context).settings.userIdentifier = userID
            }
        }

        // Reading placement or verification data may throw; either one falls back to null and the
        // ad is still shown.
        val placement = try {
            listener.placement
        } catch (ignored: Throwable) {
            null
        }
        val verificationData = try {
            listener.serverSideVerificationData
        } catch (ignored: Throwable) {
            null
        }
        fullscreenAdImpl.showAd(
            placement, verificationData,
            listener.contextService.activityOrNull
        )
        // Reported as shown right after the showAd call, not from an AppLovin callback.
        listener.onAdShowed(this)
    }

    protected open fun createFullscreenAd(context: Context, unitId: String): MaxFullscreenAdImpl {
        return MaxFullscreenAdImpl(
            unitId,
            format,
            this,
            format.label,
            AppLovinMediationTracker.getCoreSdk(AppLovinSdk.getInstance(context)),
            context
        )
    }
}
