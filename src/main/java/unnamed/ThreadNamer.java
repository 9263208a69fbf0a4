/*
 * Thread factory that names each new thread with the given prefix and a running number.
 */
package unnamed;

public final class ThreadNamer implements java.util.concurrent.ThreadFactory {
    public final java.util.concurrent.atomic.AtomicInteger threadCount;

    public final String prefix;

    public ThreadNamer(final String prefix) {
        this.prefix = prefix;
        this.threadCount = new java.util.concurrent.atomic.AtomicInteger(1);
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        // Numbering starts at 1, and getAndIncrement keeps numbers distinct across concurrent
        // calls. For example, prefix x gives AdWorker(x) #1, then #2.
        final int threadNumber = this.threadCount.getAndIncrement();
        final String threadName = "AdWorker(" + this.prefix + ") #" + threadNumber;
        return new Thread(runnable, threadName);
    }
}
