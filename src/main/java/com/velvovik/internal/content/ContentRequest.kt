/*
 * Carries one load of an ad unit on one network: its settings, price, parameters and load
 * callback. load asks the network's adapter for a loader and starts it, and the loader answers
 * through onSuccess or onFailure. If the request was posted as a job, run fires instead as the
 * load timeout. settle cancels the timeout, records the result in lastResponse and lets only the
 * first result through to the callback. Parameters set on the request take precedence over the
 * adapter config.
 */
package com.velvovik.internal.content

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.velvovik.internal.mediation.MediationAdapter
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceHub
import com.velvovik.internal.threads.CancellableTask
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationMutableAdUnitRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler

/**
 * One load of a unit on its network. Posted as a job, it is the load timeout.
 */
internal class ContentRequest(
    override val context: Context,
    override var unitId: String,
    @JvmField val format: AdFormat
) : CancellableTask(), MediationNativeAdRequest, MediationMutableAdUnitRequest, MediationAdContentRequest {

    /**
     * The unit whose adapter load and loadSignals use; it must be set before either is called.
     */
    @JvmField
    var network: MediationUnit? = null
    @JvmField
    var adapter: MediationAdapter? = null
    @JvmField
    var costPerMille = 0.0
    // 0 means no penalty; otherwise the epoch time in ms when loading is allowed again.
    @JvmField
    var nextLoadTime = 0L
    /**
     * The last result, either an ad or an AdError, kept after loading ends.
     */
    @JvmField
    var lastResponse: Any? = null
    @JvmField
    var bidResponse: String? = null
    @JvmField
    var signalTime = 0L
    /**
     * Bits accumulate by OR in addFlag and are never cleared in this class.
     */
    @JvmField
    var flags = 0
    // The request of the placement that a bid takes part for.
    @JvmField
    var mainRequest: ContentRequest? = null
    @JvmField
    val lineItem = LineItem()
    @JvmField
    val parameters = HashMap<String, Any?>()

    override var placement: String? = null
    override var adChoicesPlacement = 1
    override var videoMuted = true
    override var adSize: AdSize? = null

    private var callback: MediationAdLoadCallback? = null
    private var signalCallback: MediationAdSignalCallback? = null
    private var loading = false

    init {
        // The mediation's first contact with the app: from here the app state follows its
        // activities.
        ServiceHub.appState.watch(context)
    }

    /**
     * The price under the name that the bid code uses.
     */
    var cpm: Double
        get() = costPerMille
        set(value) {
            costPerMille = value
        }

    /**
     * The floor is the request's own price, so RequestExtras sends 1.239 to MAX as "1.23" and
     * sends nothing for 0.
     */
    override val floor: Double
        get() = costPerMille

    override val isStartVideoMuted: Boolean
        get() = videoMuted

    /**
     * The network's identifier when a network is set, otherwise the unit ID.
     */
    override val unitLabel: String
        get() = network?.identifier ?: unitId

    /**
     * Format and unit, e.g. "NATIVE castle-native".
     */
    override val logTag: String
        get() = "${format.name} $unitId"

    class LineItem {
        @JvmField
        var markupTemplate: String? = null
    }

    fun setCallback(callback: MediationAdLoadCallback?) {
        this.callback = callback
    }

    fun setSignalCallback(callback: MediationAdSignalCallback?) {
        signalCallback = callback
    }

    fun setMainRequest(request: ContentRequest?) {
        mainRequest = request
    }

    /**
     * Copies only the placement settings; network, adapter, callbacks, parameters, flags and
     * results stay as they are.
     */
    fun copyFrom(other: ContentRequest) {
        unitId = other.unitId
        placement = other.placement
        costPerMille = other.costPerMille
        adChoicesPlacement = other.adChoicesPlacement
        videoMuted = other.videoMuted
        adSize = other.adSize
    }

    /**
     * Asks the network's adapter for the loader of this format, tells the callback, then loads;
     * the UI part of a load runs on the main thread.
     */
    fun load() {
        // Set before the loader is made, so a synchronous failure, such as the unsupported case
        // below, passes settle and reaches the callback.
        loading = true
        // Throws when no network is set.
        val loader = network!!.adapter.createLoader(format, this)
        callback?.onAdLoadBegin(this, loader)
        if (loader == null) {
            onFailure(AdError(10, "${format.name} is not supported by ${network?.identifier}"))
            return
        }
        // A loader can be both kinds and then runs both steps: the work step at once on the
        // calling thread, and the UI step posted to the main thread.
        if (loader is MediationAdLoaderWork) {
            loader.loadAd(this)
        }
        if (loader is MediationAdLoaderUI) {
            CASHandler.main(0) { loader.loadAdUI(this) }
        }
    }

    override fun loadAdContent() {
        load()
    }

    fun loadSignals() {
        // Nothing is collected without a signal callback.
        val callback = signalCallback ?: return
        network!!.adapter.collectSignals(this, callback)
    }

    fun prepareContent() {
        parameters.clear()
    }

    fun cancelJob() {
        cancel()
    }

    // The load timeout
    override fun run() {
        // Drops the job handle, since the job has already fired, and then reports the timeout.
        handle = null
        onFailure(AdError.TIMEOUT)
    }

    private fun settle(response: Any): Boolean {
        // The timeout is cancelled even for a late result.
        cancelJob()
        // A second result, or one arriving after the timeout, returns false.
        if (!loading) return false
        record(response)
        return true
    }

    private fun record(response: Any) {
        loading = false
        lastResponse = response
    }

    /**
     * Only the first result of a load counts; a late ad is destroyed.
     */
    override fun onSuccess(ad: MediationAd) {
        if (settle(ad)) {
            callback?.onAdLoadSuccess(this, ad)
        } else {
            ad.destroy()
        }
    }

    override fun onFailure(error: AdError) {
        // A late failure is dropped without notice.
        if (settle(error)) {
            callback?.onAdLoadFailure(this, error)
        }
    }

    // A unit that loads by itself, such as a bid, reports its result here.
    fun onUnitLoaded(ad: MediationAd, unit: MediationUnit) {
        // Unlike settle, this records the result whether or not a load is in progress, and it
        // calls no callback.
        cancelJob()
        record(ad)
        debug("${unit.sourceName} loaded bid ${ad.costPerMille}", Log.DEBUG)
    }

    fun onUnitFailed(error: AdError, unit: MediationUnit) {
        cancelJob()
        record(error)
        debug("${unit.sourceName} failed: $error", Log.DEBUG)
    }

    fun addFlag(flag: Int, error: AdError) {
        flags = flags or flag
        debug("Flag $flag by $error", Log.DEBUG)
    }

    fun trackEvent(event: Int, source: String, value: Any?) {
        debug("Track event $event from $source ${value ?: ""}", Log.DEBUG)
    }

    /**
     * The request's value comes first, then the adapter config's. A key set to null on the request
     * also falls through, since ?: treats null as missing.
     */
    override fun getParameter(key: String): Any? = parameters[key] ?: network?.adapter?.getConfig()?.getParameter(key)

    override fun setParameter(key: String, value: Any?) {
        parameters[key] = value
    }

    /**
     * The request serves as its own native and screen request.
     */
    override fun forNativeAd(): MediationNativeAdRequest = this

    override fun forScreenAd(): ContentRequest = this
}
