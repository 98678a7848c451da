/*
 * Re-runs a content controller's load after a delay, reaching the controller through a weak
 * reference, so a collected controller ends the retry.
 */
package com.velvovik.internal.content;

import android.util.Log;

import com.velvovik.internal.services.ServiceHub;
import com.velvovik.internal.threads.CancellableTask;
import com.velvovik.mediation.DebugUnitKt;

import java.lang.ref.WeakReference;

public final class RequestRetryTask extends CancellableTask {

    public final WeakReference<ContentController> reference;

    public RequestRetryTask(WeakReference<ContentController> reference) {
        this.reference = reference;
    }

    @Override
    public final void run() {
        // The handle is cleared first, as in AdShowTask, so every return path below leaves it
        // null.
        handle = null;
        ContentController controller = reference.get();
        if (controller == null) return;
        // When ServiceHub reports that it deferred this task, this run ends without touching any
        // controller state.
        if (ServiceHub.deferIfNeeded(this)) return;
        // autoRetry is read when the task runs, so turning it off between scheduling and running
        // skips the retry.
        if (controller.autoRetry) {
            DebugUnitKt.debug(controller, "Automatic request retry #" + controller.retryCount,
                    Log.DEBUG);
            // State is set to 1 before load, which re-sends the request stored on the owner.
            controller.state = 1;
            controller.load(controller.owner.request);
        }
    }
}
