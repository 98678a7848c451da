/*
 * Checks how AdScreenAwakeApplication keeps resumed activity windows on through the decor view's
 * keep-screen-on flag. set() applies each value in turn and then drains the main looper before any
 * check, so only the last value counts. A flag that something else set is kept apart: the
 * application clears only the holds it set itself, on disable or when the activity pauses.
 */
package com.welrano.plugins.screenawake;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdScreenAwakeApplicationTest {

    private AdScreenAwakeApplication app;

    @Before
    public void setUp() {
        // The cast fails unless the host created the manifest's application.
        app = (AdScreenAwakeApplication) RuntimeEnvironment.getApplication();
    }

    private static ActivityController<Activity> resumed() {
        return Robolectric.buildActivity(Activity.class).setup();
    }

    private static View decor(ActivityController<Activity> c) {
        return c.get().getWindow().getDecorView();
    }

    private void set(boolean... values) {
        for (boolean v : values) {
            app.setAdScreenAwake(v);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsEveryResumedWindowOnAndLastCallDecides() {
        ActivityController<Activity> a = resumed();
        set(false, true);
        assertTrue(decor(a).getKeepScreenOn());
        // An activity resumed after enabling is held as well.
        assertTrue(decor(resumed()).getKeepScreenOn());

        set(true, false);
        // True then false leaves the window released, because the last call decides, not how many
        // calls enabled it.
        assertFalse(decor(a).getKeepScreenOn());
    }

    @Test
    public void pauseReleasesOnlyWindowsTheAppSwitchedOn() {
        ActivityController<Activity> own = resumed();
        ActivityController<Activity> foreign = resumed();
        // This hold comes from outside the application, so neither the pause nor a later disable
        // may clear it.
        decor(foreign).setKeepScreenOn(true);
        set(true);

        own.pause();
        foreign.pause();
        assertFalse(decor(own).getKeepScreenOn());
        assertTrue(decor(foreign).getKeepScreenOn());

        // Enabling again must not hold a paused window.
        set(true);
        assertFalse(decor(own).getKeepScreenOn());
    }

    @Test
    public void disableReleasesOwnHoldsAndEnableHoldsResumedAgain() {
        ActivityController<Activity> a = resumed();
        ActivityController<Activity> b = resumed();
        ActivityController<Activity> foreign = resumed();
        decor(foreign).setKeepScreenOn(true);
        set(true);

        set(false);
        assertFalse(decor(a).getKeepScreenOn());
        assertFalse(decor(b).getKeepScreenOn());
        assertTrue(decor(foreign).getKeepScreenOn());

        // Released windows are forgotten: a later hold by someone else survives a pause.
        decor(b).setKeepScreenOn(true);
        b.pause();
        assertTrue(decor(b).getKeepScreenOn());

        set(true);
        // Enabling again holds a still-resumed window that the disable had released.
        assertTrue(decor(a).getKeepScreenOn());
    }
}
