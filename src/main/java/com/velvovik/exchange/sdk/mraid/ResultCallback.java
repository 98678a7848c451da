/*
 * Receives the string result of a script run in the WebView.
 */
package com.velvovik.exchange.sdk.mraid;

public interface ResultCallback {
    void onResult(String result);
}
