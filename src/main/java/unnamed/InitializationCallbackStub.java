package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzbma;

import java.util.ArrayList;

/** Classe abstrata que implementa a interface {@link InitializationCallback}. */
public abstract class InitializationCallbackStub extends BinderStub implements InitializationCallback {

    public InitializationCallbackStub() {
        super("com.google.android.gms.ads.internal.initialization.IInitializationCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Only transaction code 1 is handled. Returning false for any other code leaves it to the
        // base binder as an unknown transaction.
        if (code != 1) return false;
        ArrayList statuses = data.createTypedArrayList(zzbma.CREATOR);
        // This runs after the typed list is read and before the callback. That way the parcel is
        // checked only once all expected data has been consumed.
        ParcelHelper.enforceNoDataAvail(data);
        onInitializationComplete(statuses);
        reply.writeNoException();
        return true;
    }

    /**
     * Recupera uma implementação local (ou um proxy para uma implementação remota) de
     * {@link InitializationCallback} a partir de uma {@link IBinder} genérica. Retorna
     * null se o binder for null.
     */
    public static InitializationCallback asInterface(IBinder binder) {
        if (binder == null) return null;
        IInterface localInterface =
                binder.queryLocalInterface(
                        "com.google.android.gms.ads.internal.initialization.IInitializationCallback");
        // A same-process binder hands back its own implementation, so no proxy is created.
        if (localInterface instanceof InitializationCallback)
            return (InitializationCallback) localInterface;
        return new InitializationCallbackProxy(binder);
    }
}
