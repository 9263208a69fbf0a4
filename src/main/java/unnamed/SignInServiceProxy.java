/*
 * Wraps an IBinder under the sign-in service interface name; signIn writes the request and then
 * the callbacks into the parcel from z0, and passes it with code 12 to M0.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.signin.internal.zai;

public final class SignInServiceProxy extends c51 {

    public SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(zai request, e71 callbacks) throws RemoteException {
        Parcel parcel = z0();
        h61.b(parcel, request);
        h61.c(parcel, callbacks);
        M0(12, parcel);
    }

}
