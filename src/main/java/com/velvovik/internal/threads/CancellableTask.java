/*
 * Lets a posted Runnable be withdrawn: cancel reads and clears handle, then removes this task from
 * that Handler's queue, and with no handle it does nothing.
 */
package com.velvovik.internal.threads;

import android.os.Handler;

/**
 * A job posted to a handler; the handler is kept while the job is pending.
 */
public abstract class CancellableTask implements Runnable {

    public volatile Handler handle;

    public final void cancel() {
        Handler handler = handle;
        handle = null;
        if (handler != null) handler.removeCallbacks(this);
    }
}
