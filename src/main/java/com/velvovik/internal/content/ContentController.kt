/*
 * Drives loading and showing for one mediation unit. load cancels any pending retry and starts the
 * unit, and the unit reports back through onResponse. A failure with autoRetry set schedules a
 * weakly held retry for when the unit's penalty ends. Showing makes this controller the ad's
 * listener, so the show outcome updates state.
 */
package com.velvovik.internal.content

import android.util.Log
import com.cleversolutions.ads.AdError
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.mediation.UnitResponseHandler
import com.velvovik.internal.services.ServiceHub
import com.velvovik.mediation.api.ContextService
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import java.lang.ref.WeakReference

/**
 * Loads its unit, retries failed loads when asked to, and shows the ads.
 */
internal class ContentController(
    @JvmField val owner: MediationUnit,
    override val contextService: ContextService
) : UnitResponseHandler, MediationAdListener {

    // 0 idle, 1 loading, 2 loaded, 3 failed, 4 shown
    @JvmField
    var state = 0
    @JvmField
    var autoRetry = false
    @JvmField
    var retryCount = 0

    // The retry that is posted or deferred, cancelled once a load starts or succeeds.
    private var retryTask: RequestRetryTask? = null

    override var placement: String? = null
    override var serverSideVerificationData: String? = null

    override val logTag: String
        get() = owner.request.logTag

    init {
        // Held weakly so the unit never keeps this controller alive; the unit reports through it.
        owner.responseHandlerRef.reference = WeakReference(this)
    }

    fun load(request: ContentRequest) {
        cancelRetry()
        owner.startLoad(request)
    }

    private fun cancelRetry() {
        retryTask?.let {
            it.cancel()
            // The task may sit in the app state's deferred set instead of the handler, so it is
            // removed there too.
            ServiceHub.appState.deferred.remove(it)
        }
        retryTask = null
    }

    /**
     * After a failure with autoRetry set, a retry is posted for when the unit's penalty is over.
     */
    override fun onResponse(unit: MediationUnit, success: Boolean) {
        state = if (success) 2 else 3
        if (success) {
            retryCount = 0
            cancelRetry()
        } else if (autoRetry) {
            retryCount++
            val delayMs = (unit.request.nextLoadTime - System.currentTimeMillis()).coerceIn(0L, Int.MAX_VALUE.toLong())
            // Held weakly so a pending retry does not keep the controller alive.
            val task = RequestRetryTask(WeakReference(this))
            retryTask = task
            CASHandler.post(delayMs.toInt(), task)
        }
    }

    fun showAd(ad: MediationAd, task: AdShowTask) {
        debug("Show ${ad.sourceName}", Log.DEBUG)
        // Non-screen or expired ads fail with NOT_READY, which this class only logs.
        if (ad !is MediationScreenAd || ad.isExpired) {
            onAdFailedToShow(ad, AdError.NOT_READY)
            return
        }
        // Attached before showing, so onAdShowed can set state 4.
        ad.listener = this
        ad.showScreen(this)
    }

    override fun onAdShowed(ad: MediationAd) {
        state = 4
    }

    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        debug("Show failed: $error", Log.WARN)
    }
}
