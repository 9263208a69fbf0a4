/*
 * Counts down outstanding connection results keyed by ApiKey. Each onResultReceived stores the
 * result and its message, decrements pendingCount and marks any unsuccessful result. When the
 * count reaches zero, the callback gets a ConnectionException over all results if any failed, and
 * the message map otherwise. pendingCount, callback and both maps must be set before the first
 * call.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;
import java.util.Set;

public final class PendingResultTracker {
    public int pendingCount;
    public boolean hasFailure;
    public TaskSource<Map<ApiKey<?>, String>> callback;
    public ArrayMap<ApiKey<?>, ConnectionResult> results;
    public ArrayMap<ApiKey<?>, String> errorMessages;

    public final void onResultReceived(ApiKey<?> key, ConnectionResult result, String error) {
        this.results.put(key, result);
        this.errorMessages.put(key, error);
        this.pendingCount--;

        if (!result.isSuccess()) {
            this.hasFailure = true;
        }

        // Completes only when the count is exactly zero. For example, with a count of 2, the first
        // call only records and the second completes the callback.
        if (this.pendingCount == 0) {
            if (this.hasFailure) {
                this.callback.setException(new ConnectionException(this.results));
            } else {
                this.callback.setResult(this.errorMessages);
            }
        }
    }

    public final Set<ApiKey<?>> getKeys() {
        return this.results.keySet();
    }
}
