package com.welrano.plugins.screenawake;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the screen on for every resumed Activity of the app while ad screen-awake mode is enabled.
 * Each activity is tracked through ActivityLifecycleCallbacks, so the hold is re-applied on every
 * onResume and released on onPause.
 */
public class AdScreenAwakeApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Posting to the main looper keeps both sets on the main thread, where lifecycle callbacks
     * also arrive; HashSet has no locking.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Activity> resumedActivities = new HashSet<Activity>();
    private final Set<View> heldViews = new HashSet<View>();
    private boolean adScreenAwake;

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration no activity is tracked and the mode never applies.
        registerActivityLifecycleCallbacks(this);
    }

    public void setAdScreenAwake(boolean value) {
        // Posts run in call order, so the last call decides the mode.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adScreenAwake = value;
                if (value) {
                    for (Activity activity : resumedActivities) {
                        holdScreen(activity);
                    }
                } else {
                    // Only views this class switched on are released; resumedActivities is kept so
                    // enabling again re-holds them.
                    for (View view : heldViews) {
                        view.setKeepScreenOn(false);
                    }
                    heldViews.clear();
                }
            }
        });
    }

    // Sets keep-screen-on on the activity's decor view; only views switched on here are remembered,
    // so a flag set elsewhere is never cleared by this class.
    private void holdScreen(Activity activity) {
        View view = activity.getWindow().getDecorView();
        if (!view.getKeepScreenOn()) {
            view.setKeepScreenOn(true);
            heldViews.add(view);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities.add(activity);
        if (adScreenAwake) {
            holdScreen(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Removing the activity first stops a later enable from holding a paused window.
        resumedActivities.remove(activity);
        View view = activity.getWindow().getDecorView();
        // The view leaves the set here, so the next resume can hold it again.
        if (heldViews.remove(view)) {
            view.setKeepScreenOn(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
