/*
 * Provides a task at the fixed priority 45: each createTask call submits a new TaskCallable built
 * on this factory to taskRunner and returns the resulting future.
 */
package unnamed;

import android.content.Context;

public final class TaskFactory implements TaskProvider {
  public final ConfigStore settings;
  public final TaskExecutorService taskRunner;
  public final Context context;

  public TaskFactory(ConfigStore settings, TaskExecutorService taskRunner, Context context) {
    this.settings = settings;
    this.taskRunner = taskRunner;
    this.context = context;
  }

  @Override
  public final int getPriority() {
    return 45;
  }

  @Override
  public final ListenableFuture createTask() {
    return taskRunner.submitCallable(new TaskCallable(this));
  }
}
