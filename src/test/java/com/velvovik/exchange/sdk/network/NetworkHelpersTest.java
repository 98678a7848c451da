/*
 * Tests ApiExecutor and RetryRequest. ApiExecutor is a single instance with one shared thread
 * pool; it logs a task's exception under ApiExecutor and keeps running. RetryRequest's delay grows
 * linearly with each scheduled attempt.
 */
package com.velvovik.exchange.sdk.network;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelpersTest {
    /**
     * Waits up to 5 s for a queued task, which shows the pool still runs work.
     */
    private void runAndWait(ApiExecutor executor) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void executorRunsTasksOnOneSharedPool() throws Exception {
        ApiExecutor executor = ApiExecutor.getInstance();
        assertSame(executor, ApiExecutor.getInstance());
        assertSame(executor.getThreadPool(), executor.getThreadPool());
        runAndWait(executor);
    }

    @Test
    public void failingTaskIsLoggedAndPoolGoesOn() throws Exception {
        ApiExecutor executor = ApiExecutor.getInstance();
        executor.execute(() -> {
            throw new IllegalStateException("boom");
        });
        runAndWait(executor);
        // The log may appear after the latch, so the test polls up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("ApiExecutor").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("boom", ShadowLog.getLogsForTag("ApiExecutor").get(0).throwable.getMessage());
        assertFalse(executor.getThreadPool().isShutdown());
    }

    @Test
    public void retryBacksOffLinearlyUntilExhausted() {
        // Three attempts with a step of 500 give delays of 500, 1000 and 1500 decrements, and then
        // the attempts are exhausted.
        RetryRequest request = new RetryRequest("u", "b", null, 3, 500, null);
        assertTrue(request.isDelayElapsed());
        for (int delay = 500; delay <= 1500; delay += 500) {
            assertFalse(request.isAttemptsExhausted());
            request.scheduleNextAttempt();
            // Exactly delay calls to decrementDelay are needed before the delay counts as elapsed.
            for (int i = 0; i < delay; i++) {
                assertFalse(request.isDelayElapsed());
                request.decrementDelay();
            }
            assertTrue(request.isDelayElapsed());
        }
        assertTrue(request.isAttemptsExhausted());
    }
}
