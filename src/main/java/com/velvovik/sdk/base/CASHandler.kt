/*
 * A process-wide object: main and post schedule Runnables after a delay in milliseconds on a
 * Handler bound to the main Looper, while postIO hands work to a cached pool whose threads are
 * named CAS.IO.
 */
package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper
import com.velvovik.internal.threads.CancellableTask
import com.velvovik.internal.threads.ExceptionHandlingThread
import java.util.concurrent.Executors

/**
 * Runs posted jobs on the main looper and I/O work on its own threads.
 */
object CASHandler {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val io = Executors.newCachedThreadPool { ExceptionHandlingThread(it, "CAS.IO", null) }

    /**
     * A delay of 0 still queues the task behind pending main-thread messages instead of running it
     * inline.
     */
    fun main(delayMs: Int, task: Runnable) {
        mainHandler.postDelayed(task, delayMs.toLong())
    }

    /**
     * A posted CancellableTask keeps the handler, so cancel() can take it back.
     */
    fun post(delayMs: Int, task: Runnable) {
        if (task is CancellableTask) {
            task.handle = mainHandler
        }
        main(delayMs, task)
    }

    fun postIO(task: Runnable) {
        io.execute(task)
    }
}
