/*
 * Gives each pool thread a distinct name. The atomic counter keeps the numbers unique even when
 * threads are created at the same time.
 */
package app.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the pool's threads worker-1, worker-2, … */
public final class WorkerThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet returns the new value, so numbering starts at one.
        return new Thread(runnable, "worker-" + count.incrementAndGet());
    }
}
