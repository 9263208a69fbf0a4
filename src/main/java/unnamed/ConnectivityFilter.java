/*
 * State filter over the Boolean tracker from TrackerRegistry; it applies to work items whose
 * constraints report isRequired and reports the negated tracked value.
 */
package unnamed;

import android.content.Context;

public class ConnectivityFilter extends StateFilter<Boolean> {

  public ConnectivityFilter(Context context, WorkExecutor settings) {
    super(TrackerRegistry.getInstance(context, settings).getStateTracker());
  }

  @Override
  public boolean checkInput(WorkItem input) {
    return input.constraints.isRequired();
  }

  @Override
  public boolean invertResult(Boolean value) {
    return !value;
  }
}
