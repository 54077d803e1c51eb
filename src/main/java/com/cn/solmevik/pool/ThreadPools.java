/*
 * Keeps one shared cached pool, created lazily on the first startThread or again after endThread
 * has shut it down; both methods lock on the class, so a shutdown cannot race a submission.
 */
package com.cn.solmevik.pool;

import com.cn.solmevik.interfaces.ThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台线程池：startThread 在后台执行任务的 start()，endThread 关闭线程池
 */
public class ThreadPools {
    private static ExecutorService executor;

    /**
     * 在后台线程执行任务；线程池已关闭时新建一个
     */
    public static synchronized void startThread(final ThreadPool task) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "ThreadPools");
                    // Daemon threads do not keep the process's JVM alive at exit.
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown by start ends only this task; the cached pool makes a new
                // thread for later work.
                task.start();
            }
        });
    }

    /**
     * 关闭线程池，已提交的任务仍会执行完
     */
    public static synchronized void endThread() {
        if (executor != null) {
            executor.shutdown();
        }
    }
}
