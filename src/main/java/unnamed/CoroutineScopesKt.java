/*
 * Static forwarders to JobFactoryKt that create a completable job under a parent and cancel a job
 * with a cause.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CoroutineScopesKt {

    public static final CompletableJobHandle createJob(JobHandle parent) {
        return JobFactoryKt.createJob(parent);
    }

    // Kotlin default-argument bridge.
    public static CompletableJobHandle createJob$default(JobHandle parent, int mask, Object marker) {
        // The mask and marker are passed through unchanged to the matching bridge in JobFactoryKt.
        return JobFactoryKt.createJob$default(parent, mask, marker);
    }

    public static final void cancelJob(CancellableJob job, CancellationException cause) {
        JobFactoryKt.cancelJob(job, cause);
    }
}
