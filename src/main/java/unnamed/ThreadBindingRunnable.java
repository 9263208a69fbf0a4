/*
 * When run, binds the task to the executing thread and only then calls execute, so the task starts
 * already bound.
 */
package unnamed;

public final class ThreadBindingRunnable implements Runnable {
    public final BoundTask helper;

    @Override
    public final void run() {
        Thread currentThread = Thread.currentThread();

        BoundTask.bindThread(helper, currentThread);
        this.helper.execute();
    }

    public ThreadBindingRunnable(BoundTask helper) {
        this.helper = helper;
    }
}
