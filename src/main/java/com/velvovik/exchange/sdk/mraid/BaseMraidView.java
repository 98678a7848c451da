/*
 * Hosts an ad's HTML in a WebView and drives the MRAID bridge with scripts. The constructor
 * creates the WebView, lets onWebViewReady configure it, resets state, and loads the HTML after
 * any extra scripts. When the page finishes, pageLoaded is set and resumeIfReady runs, a hook that
 * does nothing here. If the WebView cannot be created, the view stays empty with a null webView
 * and every script call is skipped.
 */
package com.velvovik.exchange.sdk.mraid;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.velvovik.exchange.sdk.utils.Logger;

public class BaseMraidView extends FrameLayout {
    /**
     * Indexed by state, so state must stay within 0 to 3.
     */
    private static final String[] STATE_NAMES = {"loading", "default", "hidden", "expanded"};

    private final MraidListener listener;

    protected WebView webView;
    protected int state;
    protected boolean pageLoaded;

    public BaseMraidView(Context context, String htmlData, String baseUrl,
                         Boolean allowExpand, String[] extraScripts,
                         MraidListener listener, MraidConfig config,
                         ViewGroup container, boolean isInterstitial, Boolean useImage) {
        super(context);
        this.listener = listener;
        try {
            webView = new WebView(context);
        } catch (RuntimeException e) {
            Logger.error("MraidView", "WebView could not be created", e);
            return;
        }
        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialized.
        onWebViewReady(webView);
        // Whatever state was set while the WebView was prepared, loading starts in state 0.
        state = 0;
        StringBuilder html = new StringBuilder();
        if (extraScripts != null) {
            for (String script : extraScripts) {
                // Each script is wrapped as-is in its own tag, in array order, ahead of the ad
                // HTML.
                html.append("<script>").append(script).append("</script>");
            }
        }
        html.append(htmlData);
        webView.loadDataWithBaseURL(baseUrl, html.toString(), "text/html", "UTF-8", null);
    }

    protected void onWebViewReady(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                resumeIfReady();
            }
        });
    }

    protected void executeScript(String script, Boolean secure, final ResultCallback callback) {
        if (webView == null) {
            return;
        }
        // A secure script cannot throw into the page.
        if (Boolean.TRUE.equals(secure)) {
            // For example, "a()" becomes "try{a()}catch(e){}".
            script = "try{" + script + "}catch(e){}";
        }
        webView.evaluateJavascript(script, callback == null ? null : callback::onResult);
    }

    protected void applyState() {
        // State 3 sends fireStateChangeEvent('expanded').
        executeScript("mraid.fireStateChangeEvent('" + STATE_NAMES[state] + "')", true, null);
    }

    protected void notifyListeners() {
        if (listener != null) {
            listener.onViewReady(this);
        }
    }

    protected void setViewable(int visibility) {
        // Only VISIBLE counts as viewable; INVISIBLE and GONE send false.
        executeScript("mraid.fireViewableChangeEvent(" + (visibility == VISIBLE) + ")", true, null);
    }

    protected void resumeIfReady() {
    }
}
