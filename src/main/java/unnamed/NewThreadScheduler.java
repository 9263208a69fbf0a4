/*
 * Supplies scheduler workers, each a new NewThreadWorker built on one thread factory, which by
 * default is a shared factory named RxNewThreadScheduler.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NewThreadScheduler extends Scheduler {

    public static final RxThreadFactory DEFAULT_THREAD_FACTORY;

    public final ThreadFactory threadFactory;

    static {
        // Priority from the system property, clamped to the thread priority range
        int priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Integer.getInteger("rx2.newthread-priority", Thread.NORM_PRIORITY).intValue()));
        // Example: a property value of 15 yields 10, and an unset property yields 5.
        DEFAULT_THREAD_FACTORY = new RxThreadFactory("RxNewThreadScheduler", priority);
    }

    public NewThreadScheduler() {
        this(DEFAULT_THREAD_FACTORY);
    }

    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new NewThreadWorker(threadFactory);
    }

}
