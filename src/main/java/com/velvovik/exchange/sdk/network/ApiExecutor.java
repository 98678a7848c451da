/*
 * Runs tasks on a lazily built, process-wide thread pool and logs any Exception a task throws
 * instead of letting it escape the worker. getInstance and getThreadPool each use double-checked
 * locking on the class monitor, with volatile fields so other threads see a fully built object.
 */
package com.velvovik.exchange.sdk.network;

import androidx.annotation.NonNull;

import com.velvovik.exchange.sdk.utils.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApiExecutor implements Executor {
    private static volatile ApiExecutor instance;
    private static volatile ExecutorService threadPool;

    private ApiExecutor() {
    }

    public static ApiExecutor getInstance() {
        if (instance == null) {
            synchronized (ApiExecutor.class) {
                if (instance == null) {
                    instance = new ApiExecutor();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(@NonNull Runnable task) {
        // Only Exception is caught, so an Error thrown by a task still propagates out of the
        // wrapper.
        getThreadPool().execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Logger.error("ApiExecutor", "Uncaught exception in ApiExecutor task", e);
            }
        });
    }

    public ExecutorService getThreadPool() {
        // Reading the volatile field into a local means a non-null result takes a single volatile
        // read and skips the lock.
        ExecutorService pool = threadPool;

        if (pool == null) {
            synchronized (ApiExecutor.class) {
                pool = threadPool;
                if (pool == null) {
                    int processorCount = Runtime.getRuntime().availableProcessors();
                    // For example, with 4 processors the pool keeps 4 core threads and grows to 8
                    // only after the 100-slot queue is full. Extra threads end after 60 idle
                    // seconds. When all 8 threads are busy and the queue is full, CallerRunsPolicy
                    // runs the task on the caller's thread.
                    pool = new ThreadPoolExecutor(
                            processorCount,
                            processorCount * 2,
                            60L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(100),
                            new ThreadPoolExecutor.CallerRunsPolicy()
                    );
                    // The field is assigned only after construction, so the unlocked read never
                    // sees a partly built pool.
                    threadPool = pool;
                }
            }
        }
        return pool;
    }
}
