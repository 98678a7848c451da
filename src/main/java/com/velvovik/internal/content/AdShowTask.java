package com.velvovik.internal.content;

import com.velvovik.internal.threads.CancellableTask;
import com.velvovik.mediation.core.MediationAd;

import java.lang.ref.WeakReference;

/**
 * Holds the controller only weakly, so a pending show never keeps it alive; a collected controller
 * makes this task do nothing.
 */
public final class AdShowTask extends CancellableTask {

    public final WeakReference reference;
    public final MediationAd ad;

    public AdShowTask(WeakReference reference, MediationAd ad) {
        this.reference = reference;
        this.ad = ad;
    }

    @Override
    public final void run() {
        handle = null;
        ContentController self = (ContentController) reference.get();
        if (self != null) self.showAd(ad, this);
    }
}
