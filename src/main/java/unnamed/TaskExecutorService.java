/*
 * ExecutorService whose submits return FutureResult handles for callables and runnables.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public interface TaskExecutorService extends ExecutorService {
   FutureResult submitCallable(Callable callable);

   FutureResult submitRunnable(Runnable runnable);
}
