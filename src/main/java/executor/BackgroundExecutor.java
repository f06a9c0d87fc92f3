package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's one pool for background work: plain runnables go through execute, and AsyncTasks run
 * on it through executeOnExecutor(getExecutor(), ...), so they do not queue behind each other on
 * AsyncTask's serial executor.
 */
public final class BackgroundExecutor {

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    private static final long KEEP_ALIVE_SECONDS = 30;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundExecutor #" + count.getAndIncrement());
            // Background work must not hold the process alive or compete with the UI thread.
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    };

    /**
     * Up to CORE_POOL_SIZE threads are kept; further tasks wait in the unbounded queue, so
     * submitting never blocks or throws.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private BackgroundExecutor() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /**
     * Runs the runnable on a pool thread. Callers post results back to the main thread themselves.
     */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
