/*
 * Holds the process-wide services. AppState turns activity pauses and resumes into a suspended
 * flag; deferIfNeeded parks tasks while it is set, and setSuspended(false) reposts them. BidExpiry
 * posts itself for the entry at the end of its list and, when run, takes every due bid off and
 * finishes it outside the lock before scheduling again.
 */
package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.velvovik.internal.bidding.BidAd
import com.velvovik.internal.threads.CancellableTask
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import java.util.Locale

/**
 * The process-wide services of the mediation.
 */
internal object ServiceHub {

    @JvmField
    var testMode = false

    val appState = AppState()

    val device = Device()

    val region = Region()

    val bidExpiry = BidExpiry()

    fun isTestMode() = testMode

    fun isDebugMode() = MediationAdFactory.isDevLogsEnabled

    fun handleError(error: Throwable, threadName: String) {
        Log.e("CAS.AI", "Uncaught exception in thread $threadName", error)
    }

    /**
     * While the app is suspended the task is held and runs again on resume.
     */
    @JvmStatic
    fun deferIfNeeded(task: Runnable): Boolean {
        // False means the caller should run the task now; true means it is queued until the next
        // resume.
        if (!appState.isSuspended()) return false
        appState.deferred.add(task)
        return true
    }

    /**
     * Follows the app's activities once it is watched: a paused one suspends the app, a resumed
     * one resumes it.
     */
    class AppState : Application.ActivityLifecycleCallbacks {
        private var suspended = false
        internal val deferred = ArrayList<Runnable>()
        private var app: Application? = null

        fun isSuspended() = suspended

        /**
         * Registers once per Application: a context without an Application, or the same one again,
         * is ignored, so repeated calls add no duplicate callbacks.
         */
        fun watch(context: Context) {
            val application = context.applicationContext as? Application ?: return
            if (application === app) return
            app = application
            application.registerActivityLifecycleCallbacks(this)
        }

        override fun onActivityPaused(activity: Activity) = setSuspended(true)
        override fun onActivityResumed(activity: Activity) = setSuspended(false)
        override fun onActivityCreated(activity: Activity, state: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}

        /**
         * The queue is copied and cleared before the posts, so each task is posted once and the
         * next suspension starts empty; pausing only raises the flag.
         */
        fun setSuspended(value: Boolean) {
            suspended = value
            if (!value) {
                val tasks = ArrayList(deferred)
                deferred.clear()
                tasks.forEach { CASHandler.post(0, it) }
            }
        }
    }

    class Device {
        @JvmField
        var userAgent: String? = System.getProperty("http.agent")
    }

    class Region {
        @JvmField
        var countryCode: String? = Locale.getDefault().country.ifEmpty { null }
    }

    /**
     * Keeps the bids that wait for their auction, latest expiry first, and ends each one when its
     * time is up.
     */
    class BidExpiry : CancellableTask(), DebugUnit {
        /**
         * Guards entries; scheduleNext expects it held, and run drops it before touching bids.
         */
        @JvmField
        val lock = Any()
        @JvmField
        val entries = ArrayList<BidExpiryEntry>()

        override val logTag: String
            get() = "BidExpiry"

        // Called under lock
        fun scheduleNext() {
            // Cancelling first keeps at most one post pending; an empty list leaves none.
            cancel()
            val next = entries.lastOrNull() ?: return
            // A past expiry gives 0 and runs at once; a longer wait is cut to fit the int delay.
            val delayMs = (next.expiryTime - SystemClock.elapsedRealtime()).coerceIn(0L, Int.MAX_VALUE.toLong())
            CASHandler.post(delayMs.toInt(), this)
        }

        fun forget(bid: BidAd) {
            synchronized(lock) {
                // Drops entries without rescheduling, so a pending post may still fire and find
                // nothing due.
                entries.removeAll { it.bid === bid }
            }
        }

        override fun run() {
            // Cleared first because this post has already fired, so the cancel in scheduleNext has
            // nothing to remove.
            handle = null
            val now = SystemClock.elapsedRealtime()
            val expired = ArrayList<BidAd>()
            synchronized(lock) {
                // Due bids are taken from the end while the end is due, which relies on the list
                // keeping the soonest expiry last.
                while (entries.isNotEmpty() && entries.last().expiryTime <= now) {
                    expired.add(entries.removeAt(entries.lastIndex).bid)
                }
                scheduleNext()
            }
            // An expired bid sends its own loss from isAdCached; any that is left is destroyed.
            for (bid in expired) {
                debug(bid.sourceName + ": Bid expired", Log.DEBUG)
                if (!bid.isAdCached()) bid.destroyAd()
            }
        }
    }
}
