/*
 * Runs a deferred ad display for a content controller, which it holds only weakly so that a
 * pending task does not keep the controller alive.
 */
package com.velvovik.internal.content;

import com.velvovik.internal.threads.CancellableTask;
import com.velvovik.mediation.core.MediationAd;

import java.lang.ref.WeakReference;

public final class AdShowTask extends CancellableTask {

    public final WeakReference<ContentController> reference;
    public final MediationAd ad;

    public AdShowTask(WeakReference<ContentController> reference, MediationAd ad) {
        this.reference = reference;
        this.ad = ad;
    }

    @Override
    public final void run() {
        // Clears the handle inherited from CancellableTask before the controller lookup can end
        // the run early.
        handle = null;
        ContentController controller = reference.get();
        // If the controller has been collected, the ad is dropped without notice; otherwise the
        // controller receives this task along with the ad.
        if (controller != null) controller.showAd(ad, this);
    }
}
