/*
 * Drives a ContentController through load, show and automatic retry on Robolectric's paused main
 * looper, and checks its numeric state after each step. serve() queues one ad under unit id "r" in
 * the AppLovin core SDK, and only the next load of that unit takes it; a load with nothing queued
 * fails. Loads and retries are posted, so each test idles or steps the looper itself. The order of
 * serve(), load() and idling decides each outcome.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.os.Looper.getMainLooper
import com.applovin.mediation.*
import com.applovin.sdk.AppLovinSdk
import com.velvovik.internal.mediation.*
import com.velvovik.internal.services.ServiceHub
import com.velvovik.mediation.api.*
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ContentControllerTest {
    private val shown = Robolectric.buildActivity(Activity::class.java).setup()
    private val act = shown.get()
    private val req = ContentRequest(act, "r", AdFormat.REWARDED)
    private val unit = MediationUnit(req).apply { type = MediationTypes.AppLovin; req.network = this }
    private val ctl = ContentController(unit, ContextService(act))
    private val looper get() = Shadows.shadowOf(getMainLooper())

    @After fun reset() {
        ServiceHub.appState.setSuspended(false)
        MediationAdFactory.isDevLogsEnabled = false
    }

    private fun serve() = AppLovinSdk.getInstance(act).coreSdk
        .serve(MaxAd("r", "AppLovin", "p", 1.0, "exact", "c"))

    /**
     * Idles after every load so the posted ad load has finished before any assertion runs.
     */
    private fun load() = ctl.load(req).also { looper.idle() }

    @Test fun pendingShowShowsLoadedAd() {
        serve()
        load()
        val ad = unit.takeAd()!!
        CASHandler.post(0, AdShowTask(WeakReference(ctl), ad))
        looper.idle()
        assertEquals(4, ctl.state)
    }

    @Test fun failedLoadRetries() {
        MediationAdFactory.isDevLogsEnabled = true
        ctl.autoRetry = true
        load()
        serve()
        // The first load ran with nothing served and failed. Running one task starts the automatic
        // retry, which the dev log records at debug level. Full idling then delivers the ad served
        // since.
        looper.runOneTask()
        assertEquals(1, ctl.state)
        assertTrue(ShadowLog.getLogsForTag("CAS.AI")
            .any { it.type == 3 && it.msg.endsWith("Automatic request retry #1") })
        looper.idle()
        assertEquals(2, ctl.state)
    }

    @Test fun loadCancelsPendingRetry() {
        ctl.autoRetry = true
        load()
        // The second load takes the served ad and cancels the retry queued by the failed first
        // load, so 41 seconds later neither the state nor the loaded ad has changed.
        serve(); load()
        looper.idleFor(Duration.ofSeconds(41))
        assertEquals(2, ctl.state)
        assertNotNull(unit.takeAd())
        // A retry held while paused is released on resume; the game's load then cancels it too.
        load(); shown.pause(); looper.idleFor(Duration.ofSeconds(41))
        serve(); shown.resume(); ctl.load(req)
        looper.runOneTask()
        assertEquals(2, ctl.state)
    }

    @Test fun retryGatedBySettingAndPausedActivity() {
        load()
        assertEquals(0, ctl.retryCount)
        val task = RequestRetryTask(WeakReference(ctl))
        task.run()
        assertEquals(3, ctl.state)
        ctl.autoRetry = true
        shown.pause()
        task.run()
        assertEquals(3, ctl.state)
        serve()
        shown.resume()
        looper.idle()
        assertEquals(2, ctl.state)
    }

    @Test fun collectedControllerEnds() {
        AdShowTask(WeakReference<ContentController>(null), null).run()
        RequestRetryTask(WeakReference<ContentController>(null)).run()
    }
}
