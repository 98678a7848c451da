/*
 * Checks MediationUnit's load bookkeeping for one rewarded AppLovin request: where a load goes,
 * the wait set after each kind of failure, what a failure frees, when a load is skipped, and how
 * adapter settings are read. idle() advances the main looper's clock so that posted loads and
 * timeouts run in order.
 */
package com.velvovik.internal.mediation

import android.os.Looper.getMainLooper
import com.applovin.mediation.*
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.AdError
import com.velvovik.internal.content.*
import com.velvovik.internal.services.ServiceHub
import com.velvovik.mediation.api.ContextService
import com.velvovik.mediation.core.*
import com.velvovik.sdk.AdFormat.*
import com.velvovik.sdk.base.CASHandler
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import java.time.Duration.ofMillis

@RunWith(RobolectricTestRunner::class)
class MediationUnitTest {
    private val app = RuntimeEnvironment.getApplication()
    private val req = ContentRequest(app, "u", REWARDED)
    private val unit = MediationUnit(req).apply { type = MediationTypes.AppLovin; req.network = this }
    private val ctl = ContentController(unit, ContextService(app))
    private val cfg = MediationTypes.AppLovin.getSettings()

    @After fun reset() {
        ServiceHub.appState.setSuspended(false)
        cfg.parent = null
    }

    private fun idle(ms: Long) = Shadows.shadowOf(getMainLooper()).idleFor(ofMillis(ms))

    /**
     * Reports the error, then turns the request's absolute nextLoadTime into whole seconds from
     * now, keeping 0 as 0. For example, a wait of 600000 ms checked 3 ms later gives (599997 +
     * 500) / 1000 = 600; the added 500 ms absorbs that drift.
     */
    private fun fail(e: AdError) = unit.onAdLoadFailure(req, e)
        .let { req.nextLoadTime.let { if (it == 0L) 0 else (it - System.currentTimeMillis() + 500) / 1000 } }

    @Test fun loadReachesNetwork() {
        AppLovinSdk.getInstance(app).coreSdk
            .serve(MaxAd("u", "AppLovin", "p", 1.0, "exact", "c"))
        req.nextLoadTime = 5
        ctl.load(req)
        val loader = unit.loader
        unit.startLoad(req)
        assertSame(loader, unit.loader)
        idle(0)
        assertEquals(2, ctl.state)
        assertSame(loader, unit.takeAd())
        assertEquals(0L, req.nextLoadTime)
    }

    @Test fun floorTimeoutFailsLoad() {
        ctl.load(req)
        (unit.loader as MediationAd).destroy()
        // With the ad destroyed, no load callback can arrive, so only the timeout ends the load.
        // It is still in progress at 9999 ms and has failed with code 8 at 10000 ms.
        idle(9999)
        assertTrue(unit.isInProgress)
        idle(1)
        assertEquals(8, unit.lastError!!.code)
    }

    @Test fun penaltyByCode() {
        assertEquals(600, fail(AdError(6, "x")))
        assertEquals(600, fail(AdError(10, "x")))
        assertEquals(4, req.flags)
        unit.isCoreUnit = true
        assertEquals(600, fail(AdError(2, "x")))
        // 516 is the earlier 4 plus 512, so code 2 on a core unit adds another bit and keeps the
        // one that codes 6 and 10 set.
        assertEquals(516, req.flags)
        assertEquals(0, fail(AdError(1, "x")))
        assertEquals(10, fail(AdError.TIMEOUT))
        assertEquals(10, fail(AdError(9, "x")))
        // Repeated code-3 failures lengthen the wait, each step roughly a third longer than the
        // last.
        assertEquals(listOf(40L, 53, 70), List(3) { fail(AdError(3, "x")) })
        unit.retryDelaySec = 400
        assertEquals(500, fail(AdError(3, "x")))
        assertEquals(600, fail(ContentException("x", null)))
        ServiceHub.appState.setSuspended(true)
        assertEquals(600, fail(AdError.TIMEOUT))
    }

    @Test fun failureDestroysAd() {
        val ad = MediationSingleAdBase().apply { listener = ctl }
        unit.currentAd = ad
        fail(AdError.TIMEOUT)
        assertSame(ad, unit.currentAd)
        CASHandler.post(1000, req)
        // A timeout left the current ad in place, but a code-3 failure destroys it: the unit drops
        // it and clears both its listener and the request's posted handle.
        fail(AdError(3, "x"))
        assertNull(unit.currentAd)
        assertNull(ad.listener)
        assertNull(req.handle)
    }

    @Test fun skipTakeIgnore() {
        val single = MediationSingleAdBase()
        unit.currentAd = single
        assertSame(single, unit.takeAd())
        single.isInstanceInUse = true
        assertTrue(unit.shouldSkipLoad())
        single.isInstanceInUse = false
        assertFalse(unit.shouldSkipLoad())
        assertNull(unit.currentAd)
        unit.currentAd = object : MediationAdBase() {}
        // takeAd left the single ad in place, but any other kind of ad is cleared from the unit
        // when taken.
        unit.takeAd()
        assertNull(unit.currentAd)
        unit.state = 10
        assertTrue(unit.shouldSkipLoad())
        unit.state = 2
        req.nextLoadTime = System.currentTimeMillis() + 1
        assertTrue(unit.shouldSkipLoad())
        // In ignore mode a failure leaves the unit at state 16; leaving the mode restores state 2
        // and lets the next load through.
        unit.toggleIgnoreMode()
        fail(AdError(3, "x"))
        assertEquals(16, unit.state)
        unit.toggleIgnoreMode()
        assertEquals(2, unit.state)
        assertFalse(unit.shouldSkipLoad())
    }

    @Test fun adapterSettings() {
        cfg.parent = ContentUnit("main").apply { parameters["floor_penalty_sec"] = 3 }
        assertEquals(4, fail(AdError(3, "x")))
        assertEquals("AppLovinAdapter", cfg.logTag)
        assertEquals("Main", AdapterInfo(0).logTag)
        val a = AdapterInfo(4)
        assertTrue(a.isUiInitRequired)
        a.parent = ContentUnit("p").apply { parameters["in_ui_init"] = 0 }
        // The adapter's own in_ui_init overrides its parent's. Parent 0 turns off adapter 4's
        // default-on setting, and the adapter's own 1 turns it back on.
        assertFalse(a.isUiInitRequired)
        a.parameters["in_ui_init"] = 1
        assertTrue(a.isUiInitRequired)
        assertFalse(AdapterInfo(5).isUiInitRequired)
        a.setFormatReady(NATIVE, false)
        assertEquals(0, a.formatFlags)
        a.setFormatReady(NATIVE, true)
        assertEquals(NATIVE.bit, a.formatFlags)
        val b = AdapterInfo(5)
        b.setFormatReady(REWARDED, false)
        b.parameters["hybrid_flow"] = 1
        // On adapter 5 even a not-ready call set REWARDED's bit, but once hybrid_flow is 1 the
        // NATIVE call adds nothing.
        b.setFormatReady(NATIVE, false)
        assertEquals(REWARDED.bit, b.formatFlags)
    }
}
