/*
 * Hosts an MRAID web view that fills this container with a transparent background, and gates
 * resumption and script execution on an integer state field. The web view-ready callback sets
 * state 2. resumeIfReady moves state 0 to 1 once the page has loaded.
 */
package com.velvovik.exchange.sdk.mraid;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MraidView extends BaseMraidView {
    public MraidView(Context context, String htmlData, String baseUrl,
                     Boolean allowExpand, Boolean useImage,
                     String[] extraScripts, MraidListener mraidListener,
                     MraidConfig config, ViewGroup container) {
        super(context, htmlData, baseUrl, allowExpand,
                extraScripts, mraidListener, config, container,
                false, useImage);
        // With no web view there is nothing to add, so the listener is told the view is ready at
        // once.
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(webView, params);
        } else if (mraidListener != null) {
            mraidListener.onViewReady(this);
        }
    }

    @Override
    protected void onWebViewReady(final WebView webView) {
        // The state is set before the superclass call so that call already runs with state 2, and
        // applyState then acts on it.
        state = 2;
        super.onWebViewReady(webView);
        applyState();
    }

    @Override
    protected void executeScript(final String script, final Boolean secure, final ResultCallback callback) {
        // Scripts only run in states 1 and 3
        if (state == 1 || state == 3) {
            super.executeScript(script, secure, callback);
        }
    }

    @Override
    protected void resumeIfReady() {
        // This runs only once, because state becomes 1 and the check then fails on later calls.
        if (state == 0 && pageLoaded) {
            state = 1;
            applyState();
            notifyListeners();
            setViewable(getVisibility());
        }
    }
}
