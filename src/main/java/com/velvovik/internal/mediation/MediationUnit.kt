/*
 * Drives one network slot through loading and holding an ad. startLoad copies the new settings
 * into the ContentRequest and starts it with the unit as callback, onAdLoadBegin arms a timeout,
 * and onAdLoadSuccess or onAdLoadFailure stores the ad or sets a retry penalty before telling the
 * linked UnitResponseHandler. The state field gates everything: shouldSkipLoad, isInProgress and
 * isAdCached read it, takeAd hands the ad out and destroyAd returns the unit to idle. Penalties
 * live in request.nextLoadTime, and retryDelaySec carries the failure streak. Price and source
 * getters prefer the held ad and fall back to the request or network.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.ListenerRef
import com.velvovik.internal.content.ContentException
import com.velvovik.internal.content.ContentRequest
import com.velvovik.internal.services.ServiceHub
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationInternalEventUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationSingleAd
import com.velvovik.mediation.core.MediationSingleAdBase
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import kotlin.math.min

internal open class MediationUnit(@JvmField val request: ContentRequest) : MediationInternalEventUnit,
    MediationAdLoadCallback {

    // 1 initial, 2 idle, 10 loading, 11 single ad in use, 16 ignored
    @JvmField
    var state = 1
    /**
     * Set by applyErrorPenalty and exposed as error; takeAd, destroyAd and startLoad clear it.
     */
    @JvmField
    var lastError: AdError? = null
    @JvmField
    var loader: MediationAdLoader? = null
    @JvmField
    var currentAd: MediationAd? = null
    /**
     * The reference may be empty; both load callbacks then only log a warning instead of
     * reporting.
     */
    @JvmField
    val responseHandlerRef = ListenerRef<UnitResponseHandler>(null)
    /**
     * Seconds of the last growing penalty, kept between failures so the next failure grows from
     * it.
     */
    @JvmField
    var retryDelaySec = -1

    // Read when this unit stands as the network of a request.
    @JvmField
    var type = MediationTypes.Custom
    @JvmField
    var identifier = ""
    /**
     * Read on the network unit: error codes 2 and 6 add flag 512 to the request only when it is
     * set.
     */
    @JvmField
    var isCoreUnit = false

    /**
     * Resolves from this unit's own type, while versionInfo and getAdapterConfig use the network's
     * type.
     */
    val adapter: MediationAdapter
        get() = type.resolveAdapter(true)

    final override val networkInfo: MediationInfo
        get() = network

    /**
     * Throws when the request has no network yet, so every getter built on it needs a linked
     * request.
     */
    val network: MediationUnit
        get() = request.network!!

    /**
     * The base of the growing penalty, read once per failure streak from the adapter config, with
     * a default of 30.
     */
    open val floorPenaltySec: Int
        get() = getAdapterConfig().getIntParameter("floor_penalty_sec", 30)

    val responseHandler: UnitResponseHandler?
        get() = responseHandlerRef.reference?.get()

    final override val error: AdError?
        get() = lastError

    /**
     * While an ad is held, the getter reads the ad's value, so setting this changes only the
     * request fallback.
     */
    final override var costPerMille: Double
        get() = currentAd?.costPerMille ?: request.costPerMille
        set(value) {
            request.costPerMille = value
        }

    override val revenuePrecision: Int
        get() = currentAd?.revenuePrecision ?: 2

    /**
     * Without a held ad the setter has no effect, while the getter reports the network type's id.
     */
    override var source: Int
        get() = currentAd?.source ?: network.type.id
        set(value) {
            currentAd?.source = value
        }

    final override val sourceName: String
        get() = currentAd?.sourceName ?: network.type.name

    final override val versionInfo: String
        get() = network.type.resolveAdapter(true).adapterVersion

    /**
     * With no handler linked, this reads as "Unlinked > " followed by the network identifier.
     */
    override val logTag: String
        get() {
            val requestTag = responseHandler?.logTag ?: "Unlinked"
            return requestTag + " > " + network.identifier
        }

    /**
     * Read from the network type's settings, not from the adapter cached on the request.
     */
    open val floorTimeoutMs: Int
        get() = network.type.getSettings().getIntParameter("floor_timeout", 10) * 1000

    final override val status: Int
        get() = state

    /**
     * True for states 10, 11 and 16, so isAdCached reports nothing while loading, while a single
     * ad is held and while ignored.
     */
    val isInProgress: Boolean
        get() = state >= 10

    /**
     * Answers whether a new load must wait: a single ad still in use, a load already running, the
     * ignored state, or a penalty time still ahead all skip; otherwise the caller may load.
     */
    fun shouldSkipLoad(): Boolean {
        // State 11 keeps a single ad after takeAd. While its instance is in use, loading is
        // skipped; otherwise it is destroyed and loading may proceed.
        if (state == 11) {
            // Check if current ad already in demand for current session
            val ad = currentAd as? MediationSingleAd
            if (ad != null && ad.isInstanceInUse) {
                if (isDebugLogEnabled(Log.VERBOSE)) {
                    debug(ad.sourceName + ": Skipped as Single Ad in use", Log.VERBOSE)
                }
                return true
            }
            // Destroy ad if current ad already used and not in demand
            destroyAd()
            return false
        }
        if (isInProgress) {
            return true
        }
        val penalty = request.nextLoadTime
        // 0 means no penalty is pending.
        if (penalty == 0L) {
            return false
        }
        val now = System.currentTimeMillis()
        // For example, a penalty set at now + 4000 leaves 4000 ms and skips; once the clock passes
        // it, loading goes on.
        val difference = penalty - now
        if (difference <= 0) {
            return false
        }
        debug("Skipped with penalty $difference ms", Log.VERBOSE)
        return true
    }

    /**
     * Hands the held ad to the caller and clears the last error and request.lastResponse; with no
     * ad it returns null and still moves the unit to idle.
     */
    open fun takeAd(): MediationAd? {
        val ad = currentAd
        if (ad != null && isDebugLogEnabled(Log.VERBOSE)) {
            debug(ad.sourceName + ": Prepare Ad to present", Log.VERBOSE)
        }
        // Single ads stay attached for reuse; other ads are handed off and the unit returns to
        // idle.
        if (ad is MediationSingleAd) {
            state = 11
        } else {
            currentAd = null
            state = 2
        }
        lastError = null
        request.lastResponse = null
        return ad
    }

    override fun isAdCached(): Boolean {
        if (isInProgress) {
            return false
        }
        // No ad gives false, and a held but expired ad also counts as not cached.
        return currentAd?.isExpired == false
    }

    /**
     * Uses the network's type, not this unit's own type as the adapter getter does.
     */
    fun getAdapterConfig(): AdapterInfo {
        var adapter = request.adapter
        // The adapter is resolved once and cached on the request.
        if (adapter == null) {
            adapter = network.type.resolveAdapter(true)
            request.adapter = adapter
        }
        return adapter.getConfig()
    }

    /**
     * Ends with the same request.cancelJob that onAdLoadBegin runs before posting the request as
     * its timeout, so a destroyed load leaves no timeout pending.
     */
    open fun destroyAd() {
        val currentAd = currentAd
        if (currentAd != null) {
            val origin = if (currentAd is MediationAdBid) {
                "Bid"
            } else "Ad"
            if (isDebugLogEnabled(Log.VERBOSE)) {
                debug(currentAd.sourceName + ": Destroy " + origin, Log.VERBOSE)
            }
            // The field is cleared before destroy, so a throwing ad is not reachable.
            // AssertionError propagates; other throwables are only logged.
            this.currentAd = null
            try {
                currentAd.destroy()
            } catch (e: AssertionError) {
                throw e
            } catch (t: Throwable) {
                debug("On Destroy ad " + Log.getStackTraceString(t), Log.ERROR)
            }
        }
        // An ignored unit stays ignored until toggleIgnoreMode.
        if (state != 16) state = 2
        lastError = null
        request.cancelJob()
    }

    /**
     * State 10 is set before the copy, so a null newRequest reloads with the current settings;
     * starting from the ignored state 16 also leaves it.
     */
    fun startLoad(newRequest: ContentRequest?) {
        // A second call while loading is ignored.
        if (state == 10) return
        lastError = null
        currentAd = null
        state = 10
        if (newRequest != null) {
            request.copyFrom(newRequest)
        }
        request.setCallback(this)
        request.load()
    }

    /**
     * Records the error and sets request.nextLoadTime, which shouldSkipLoad compares with the
     * clock; isOnPresent makes an unlisted code take the flat 600 s wait instead of the growing
     * one.
     */
    fun applyErrorPenalty(error: AdError?, isOnPresent: Boolean) {
        lastError = error
        // The ignored state 16 survives errors; only toggleIgnoreMode leaves it.
        if (state != 16) {
            state = 2
        }
        if (error == null) {
            // Reset penalty when success
            request.nextLoadTime = 0L
            retryDelaySec = -1
            return
        }
        // nextLoadTime is an absolute epoch time in ms. Code 1 clears the penalty. Code 8 waits 10
        // s, or 600 s while the app is suspended.
        val nextAllowed = when (error.code) {
            1 -> 0L

            2, 6 -> {
                if (network.isCoreUnit) {
                    request.addFlag(512, error)
                }
                System.currentTimeMillis() + 600000
            }

            8 -> System.currentTimeMillis() +
                    if (ServiceHub.appState.isSuspended()) 600000 else 10000

            9 -> System.currentTimeMillis() + 10000

            10 -> {
                request.addFlag(4, error)
                System.currentTimeMillis() + 600000
            }

            else -> when {
                // Growing penalty for regular load failures
                !isOnPresent && error !is ContentException -> {
                    // -1 means no failure streak yet. The first stored delay is already grown, so
                    // a 30 s floor first waits 40 s.
                    if (retryDelaySec == -1) {
                        retryDelaySec = floorPenaltySec
                    }
                    val penalty = retryDelaySec
                    // A floor of 0 keeps retryDelaySec at 0, so every later failure also gets no
                    // penalty until a success resets it.
                    if (penalty == 0) {
                        // Penalty disabled
                        0L
                    } else {
                        // The delay grows by a third per failure with integer division, capped at
                        // 500 s. From 30: 40, 53, 70. Values below 3 never grow.
                        retryDelaySec = min(penalty / 3 + penalty, 500)
                        retryDelaySec * 1000L + System.currentTimeMillis()
                    }
                }

                else -> System.currentTimeMillis() + 600000
            }
        }
        // Overwrites any earlier penalty, so a shorter wait can replace a longer one and code 1
        // lifts it entirely.
        request.nextLoadTime = nextAllowed
    }

    /**
     * Records the loader and, for a single-ad loader, clears its expired flag so the new load does
     * not start out expired.
     */
    final override fun onAdLoadBegin(request: MediationAdUnitRequest, adLoader: MediationAdLoader?) {
        loader = adLoader
        if (adLoader is MediationSingleAdBase) {
            adLoader.internalAdExpired = false
        }
        // The timeout is armed only while loading. Any earlier job is cancelled first, so at most
        // one is pending. "floor_timeout" is in seconds: 10 gives 10000 ms, and 0 disables it.
        if (state == 10) {
            val timeoutMs = floorTimeoutMs
            this.request.cancelJob()
            if (timeoutMs > 0) {
                CASHandler.post(timeoutMs, this.request)
            }
        }
    }

    /**
     * Clears the penalty, error and failure streak, then reports success to the handler; an
     * ignored unit keeps state 16 even after a successful load.
     */
    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // This runs before storing the ad, so state leaves 10 and isAdCached can report the new
        // ad.
        applyErrorPenalty(null, false)
        // When the unit itself is the ad, nothing is stored and getters fall back to request and
        // network values.
        currentAd = if (ad === this) null else ad
        retryDelaySec = -1
        val response = responseHandler
        if (response == null) {
            debug("Response Handler not set", Log.WARN)
        } else {
            response.onResponse(this, true)
        }
    }

    /**
     * The handler is told only after the penalty is set, so a handler that checks shouldSkipLoad
     * during onResponse already sees the new wait.
     */
    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        // Code 8 failures keep the current ad and skip destroyAd's job cancel.
        if (error.code != 8) {
            destroyAd()
        }
        applyErrorPenalty(error, false)
        if (error is ContentException) {
            this.request.addFlag(16, error)
        }
        val response = responseHandler
        if (response == null) {
            debug("Response Handler not set", Log.WARN)
            return
        }
        response.onResponse(this, false)
    }

    fun setSourceName(name: String?) {
        // Nothing
    }

    /**
     * Flips between ignored and idle; entering ignore mode leaves any held ad and pending penalty
     * in place.
     */
    final override fun toggleIgnoreMode() {
        if (state == 16) {
            state = 2
            // Leaving ignore mode clears the penalty so the next load is not skipped.
            request.nextLoadTime = 0L
        } else {
            state = 16
        }
    }
}
