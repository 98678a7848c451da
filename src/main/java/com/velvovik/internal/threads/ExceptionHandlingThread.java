/*
 * A thread that passes anything thrown by its target to ServiceHub's error handler, together with
 * the thread's name.
 */
package com.velvovik.internal.threads;

import com.velvovik.internal.services.ServiceHub;

public final class ExceptionHandlingThread extends Thread {

    public final String threadName;

    public ExceptionHandlingThread(Runnable target, String name, ThreadGroup group) {
        // A stack size of 0 lets the VM choose its default.
        super(group, target, name, 0L);
        this.threadName = name;
    }

    @Override
    public final void run() {
        try {
            super.run();
        } catch (Throwable throwable) {
            ServiceHub.INSTANCE.handleError(throwable, threadName);
        }
    }
}
