/*
 * Defines the show-time callbacks an ad makes on its listener, each with an empty default, and the
 * wrapper that carries the host context.
 */
package com.velvovik.mediation.api

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.core.MediationAd

/**
 * Receives the events of a shown ad. Events a listener does not need are ignored.
 */
interface MediationAdListener : DebugUnit {
    val contextService: ContextService
    val placement: String?
    val serverSideVerificationData: String?

    fun onAdShowed(ad: MediationAd) {}
    fun onAdFailedToShow(ad: MediationAd, error: AdError) {}
    fun onAdImpression(ad: MediationAd) {}
    fun onAdClicked(ad: MediationAd) {}
    fun onAdExpired(ad: MediationAd) {}
    fun onUserEarnedReward(ad: MediationAd) {}
}

/**
 * The context that ads are shown in; an activity context is also the activity to show on.
 */
class ContextService(val context: Context) {
    /**
     * Null for an application or any other non-activity context, so a show that needs an activity
     * must check it.
     */
    val activityOrNull: Activity?
        get() = context as? Activity
}
