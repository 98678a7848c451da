package com.velvovik.internal.content;

import android.util.Log;

import com.velvovik.internal.services.ServiceHub;
import com.velvovik.internal.threads.CancellableTask;
import com.velvovik.mediation.DebugUnitKt;

import java.lang.ref.WeakReference;

public final class RequestRetryTask extends CancellableTask {

    public final WeakReference reference;

    public RequestRetryTask(WeakReference reference) {
        this.reference = reference;
    }

    @Override
    public final void run() {
        handle = null;
        ContentController self = (ContentController) reference.get();
        // A collected controller ends the retry. A task deferred by ServiceHub returns here
        // without loading.
        if (self == null) return;
        if (ServiceHub.deferIfNeeded(this)) return;
        // Loads again with the owner's stored request only while autoRetry is set.
        if (self.autoRetry) {
            DebugUnitKt.debug(self, "Automatic request retry #" + self.retryCount, Log.DEBUG);
            self.state = 1;
            self.load(self.owner.request);
        }
    }
}
