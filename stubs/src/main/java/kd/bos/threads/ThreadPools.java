// Stand-in for the host platform: thread pools of daemon threads. Every task given to a pool is counted until it
// ends, so the runner can wait for the background work (awaitIdle).
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {
    private static final AtomicInteger PENDING = new AtomicInteger();

    private ThreadPools() {
    }

    private static ThreadFactory daemons(String name) {
        AtomicInteger count = new AtomicInteger();
        return task -> {
            Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    private static ThreadPoolExecutor pool(String name, int size) {
        return new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), daemons(name)) {
            @Override
            public void execute(Runnable task) {
                PENDING.incrementAndGet();
                try {
                    super.execute(() -> {
                        try {
                            task.run();
                        } finally {
                            PENDING.decrementAndGet();
                        }
                    });
                } catch (RuntimeException e) {
                    PENDING.decrementAndGet();
                    throw e;
                }
            }
        };
    }

    public static ThreadPool newFixedThreadPool(String name, int size, String app) {
        return new ThreadPool(pool(name, size));
    }

    public static ExecutorService newExecutorService(String name, int size) {
        return pool(name, size);
    }

    public static ExecutorService newCachedExecutorService(String name, int core, int max) {
        ThreadPoolExecutor executor = pool(name, max);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** For the stand-in runner: waits (at most a minute) until every task given to a pool has ended. */
    public static void awaitIdle() throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (PENDING.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }
}
