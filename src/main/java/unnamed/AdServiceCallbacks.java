/*
 * Binder interface (it extends IInterface) for a remote ad service. Four start methods take data
 * store paths, wrapped parameters and a SignalCallback, while the others receive a config, a
 * signal or a show request.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.internal.ads.zzbun;
import com.google.android.gms.internal.ads.zzcai;

import java.util.List;

public interface AdServiceCallbacks extends IInterface {
    void startLoad(List dataStorePaths, WrappedObject params, SignalCallback listener);

    void onLoadDone(WrappedObject config);

    void onSignalReady(zzbun data);

    /**
     * Show requests report back through a ShowCallback instead of a SignalCallback.
     */
    void showInterstitial(WrappedObject window, zzcai adShowInfo, ShowCallback adShowListener);

    void startBatchLoad(List dataStorePaths, WrappedObject params, SignalCallback listener);

    void onResultPrepared(WrappedObject config);

    void startFetch(List dataStorePaths, WrappedObject params, SignalCallback listener);

    void startPreload(List dataStorePaths, WrappedObject params, SignalCallback listener);
}
