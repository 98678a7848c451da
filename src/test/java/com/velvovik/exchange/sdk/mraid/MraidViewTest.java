/*
 * Robolectric tests of MraidView. The view hosts a WebView that fills it and loads the HTML
 * against the base URL, with the injected scripts placed in front. On the first page-finished
 * event it moves to state 1 and then tells the listener, once, after the state and visibility
 * scripts have run. Scripts run only in states 1 and 3.
 */
package com.velvovik.exchange.sdk.mraid;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MraidViewTest {
    private final List<String> heard = new ArrayList<>();
    private MraidView view;

    /**
     * The listener records the last script evaluated at the moment it is called, or none when no
     * WebView exists.
     */
    private void make() {
        view = new MraidView(RuntimeEnvironment.getApplication(), "<p>ad</p>", "https://ad.test/",
                false, false, new String[]{"var a=1;"}, v -> heard.add(js(v)), new MraidConfig(), null);
    }

    private static String js(BaseMraidView v) {
        return v.webView == null ? "none" : Shadows.shadowOf(v.webView).getLastEvaluatedJavascript();
    }

    private void finish() {
        Shadows.shadowOf(view.webView).getWebViewClient().onPageFinished(view.webView, "https://ad.test/");
    }

    @Test
    public void showsAdAfterPageLoad() {
        make();
        assertSame(view.webView, view.getChildAt(0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.webView.getLayoutParams().height);
        assertEquals(Color.TRANSPARENT, Shadows.shadowOf(view.webView).getBackgroundColor());
        ShadowWebView.LoadDataWithBaseURL load = Shadows.shadowOf(view.webView).getLastLoadDataWithBaseURL();
        assertEquals("https://ad.test/", load.baseUrl);
        // Each injected script is wrapped in a script tag and placed before the ad HTML.
        assertEquals("<script>var a=1;</script><p>ad</p>", load.data);
        finish();
        assertEquals(1, view.state);
        // The listener runs after the script carrying default, and the last script reports true
        // for the visible view.
        assertTrue(heard.get(0).contains("('default')"));
        assertTrue(js(view).contains("(true)"));
    }

    @Test
    public void stateChangesOnlyOnceAfterPageLoad() {
        make();
        assertEquals(0, view.state);
        assertNull(js(view)); // state 2 script of onWebViewReady was dropped
        view.resumeIfReady();
        // Before the page finishes, resumeIfReady does not reach the listener.
        assertTrue(heard.isEmpty());
        view.setVisibility(View.GONE);
        finish();
        finish();
        assertEquals(1, heard.size());
        // The second page-finished event is ignored, and the hidden view reports false.
        assertTrue(js(view).contains("(false)"));
    }

    @Test
    public void scriptsRunOnlyInStates1And3() {
        make();
        String[] got = new String[1];
        for (int s = 0; s < 4; s++) {
            view.state = s;
            view.executeScript("s" + s, false, r -> got[0] = r);
        }
        // Of the four states, only 1 and 3 evaluate their script, so s3 is the last one run.
        assertEquals("s3", js(view));
        Shadows.shadowOf(view.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("r");
        assertEquals("r", got[0]);
        view.state = 2;
        view.executeScript("x", false, null);
        assertEquals("s3", js(view));
    }

    @Test
    public void withoutWebViewListenerHearsAtOnce() throws Exception {
        Thread t = new Thread(this::make); // no Looper: WebView creation fails
        t.start();
        t.join();
        assertNull(view.webView);
        assertEquals(0, view.getChildCount());
        // Without a WebView, the listener still fires once, right away.
        assertEquals(List.of("none"), heard);
    }
}
