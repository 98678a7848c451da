/*
 * Checks that ExceptionHandlingThread catches what its task throws and logs it under the CAS.AI
 * tag as "Uncaught exception in thread <name>", so the thread's own handler never sees it. The
 * crash happens on another thread, so logged() polls the captured log up to 100 times, 20 ms
 * apart.
 */
package com.velvovik.internal.threads

import com.velvovik.sdk.base.CASHandler
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ExceptionHandlingThreadTest {
    private fun logged(name: String): Throwable? {
        repeat(100) {
            ShadowLog.getLogsForTag("CAS.AI")
                .firstOrNull { it.msg == "Uncaught exception in thread $name" }?.let { return it.throwable }
            Thread.sleep(20)
        }
        return null
    }

    @Test fun ioThreadRoutesCrashToServiceHub() {
        var thread: Thread? = null
        CASHandler.postIO {
            thread = Thread.currentThread()
            throw IllegalStateException("io")
        }
        assertEquals("io", logged("CAS.IO")?.message)
        assertTrue(thread is ExceptionHandlingThread)
    }

    @Test fun errorLoggedThreadEnds() {
        var uncaught = false
        val t = ExceptionHandlingThread({ throw AssertionError("e") }, "t6", null)
        t.setUncaughtExceptionHandler { _, _ -> uncaught = true }
        t.start()
        // join waits for the task to end, so a call to the handler would already have set uncaught
        // before the check.
        t.join()
        assertEquals("e", logged("t6")?.message)
        assertFalse(uncaught)
    }
}
