/*
 * Declares the callback a view uses to report that it is ready.
 */
package com.velvovik.exchange.sdk.mraid;

public interface MraidListener {
    void onViewReady(BaseMraidView view);
}
