/*
 * Moves subscription to the source onto a scheduler thread, while emissions pass through unchanged
 * on whatever thread the source uses. The downstream first gets a handle that can cancel both the
 * scheduled subscription and the later upstream link.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeOnOperator<T> extends UpstreamOperator<T, T> {
    public final TaskScheduler scheduler;

    public SubscribeOnOperator(ObservableInput<T> source, TaskScheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final StreamObserver<? super T> observer) {
        final SubscribeOnOperator.SubscribeObserver<T> parent = new SubscribeOnOperator.SubscribeObserver<T>(observer);
        // Given downstream before scheduling, so downstream can dispose even before the source is
        // subscribed.
        observer.onSubscribe(parent);
        // The scheduled task's handle is stored in the parent; source.subscribe then runs on the
        // scheduler.
        parent.setDisposable(scheduler.scheduleDirect(new SubscribeTask(parent)));
    }

    /**
     * Itself holds the scheduled task's handle, while upstream holds the source's handle once it
     * is set.
     */
    public static final class SubscribeObserver<T> extends AtomicReference<DisposableHandle> implements StreamObserver<T>, DisposableHandle {


        /**
         * Needed because AtomicReference is Serializable.
         */
        private static final long serialVersionUID = 8094547886072529208L;
        public final StreamObserver<? super T> downstream;

        public final AtomicReference<DisposableHandle> upstream;

        public SubscribeObserver(StreamObserver<? super T> downstream) {
            this.downstream = downstream;
            this.upstream = new AtomicReference<DisposableHandle>();
        }

        @Override
        public void dispose() {
            // Cancels the upstream link and the scheduled task, so either can be cut, whether or
            // not the source has been subscribed yet.
            DisposableUtils.dispose(upstream);
            DisposableUtils.dispose(this);
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onSubscribe(DisposableHandle d) {
            DisposableUtils.setOnce(upstream, d);
        }

        public void setDisposable(DisposableHandle d) {
            DisposableUtils.setOnce(this, d);
        }

    }

    /**
     * Inner class, so run reads the operator's source directly.
     */
    public final class SubscribeTask implements Runnable {
        public final SubscribeOnOperator.SubscribeObserver<T> parent;

        public SubscribeTask(SubscribeOnOperator.SubscribeObserver<T> parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            source.subscribe(parent);
        }
    }
}
