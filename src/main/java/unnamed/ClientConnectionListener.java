/*
 * Connection callbacks that forward to a ResultSource. Once connected, the ServiceHost's client is
 * asked for its result and that result goes to onResult, with a DeadObjectException from that call
 * going to onError. A suspended connection also goes to onError, with the cause code in the
 * exception message.
 */
package unnamed;

import android.os.Bundle;
import android.os.DeadObjectException;

public final class ClientConnectionListener implements BaseClient.ConnectionCallbacks {
    public final ResultSource resultSource;
    public final ServiceHost serviceHost;

    public ClientConnectionListener(ServiceHost serviceHost, ResultSource resultSource) {
        this.serviceHost = serviceHost;
        this.resultSource = resultSource;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        try {
            this.resultSource.onResult(ServiceHost.getClient(this.serviceHost).getResult());
        } catch (DeadObjectException e) {
            this.resultSource.onError(e);
        }
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        this.resultSource.onError(new RuntimeException("onConnectionSuspended: " + cause));
    }
}
