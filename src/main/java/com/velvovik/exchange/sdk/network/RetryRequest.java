/*
 * Holds one request's url, headers, body and executor together with a retry counter and a
 * countdown delay. Each scheduled attempt increases the delay linearly, and callers count it down
 * until it elapses.
 */
package com.velvovik.exchange.sdk.network;

import java.util.Map;
import java.util.concurrent.Executor;

public class RetryRequest {

    private final String url;
    private final Map headers;
    private final String body;
    private final Executor executor;
    private final int maxAttempts;
    private final int baseDelay;

    private int attempts;
    private int delay;

    public RetryRequest(String url, String body, Map headers, int maxAttempts, int baseDelay, Executor executor) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.maxAttempts = maxAttempts;
        this.baseDelay = baseDelay;
        this.executor = executor;
        // The count starts at 1, so the first attempt is already counted.
        this.attempts = 1;
        this.delay = 0;
    }

    public synchronized void scheduleNextAttempt() {
        // For example, with baseDelay 500 the first call sets delay 500 and attempts 2, and the
        // second sets 1000 and attempts 3. With maxAttempts 3, the third call makes attempts 4 and
        // the request exhausted.
        delay = baseDelay * attempts;
        attempts++;
    }

    public Executor getExecutor() {
        return executor;
    }

    public Map getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAttemptsExhausted() {
        synchronized (this) {
            return (attempts > maxAttempts);
        }
    }

    /**
     * This is true before any attempt is scheduled, because delay starts at 0.
     */
    public boolean isDelayElapsed() {
        synchronized (this) {
            return (delay <= 0);
        }
    }

    public synchronized void decrementDelay() {
        delay--;
    }

}
