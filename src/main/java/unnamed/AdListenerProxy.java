/*
 * Sends ad lifecycle events to a remote listener over Binder. Each notify method takes a parcel
 * from the base class, writes its argument if it has one, and sends it under its own transaction
 * code: 1 loaded, 2 failed, 3 impression, 4 left application, 5 video started, 6 closed, 7 opened,
 * 8 metadata, 9 video ended.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;

public final class AdListenerProxy extends BinderProxy implements AdEventListener {
  public AdListenerProxy(IBinder iBinder) {
    // The descriptor and the transaction codes below form the contract with the remote listener,
    // so changing either one alone breaks calls to it.
    super(iBinder, "com.google.android.gms.ads.internal.client.IAdListener");
  }

  @Override
  public final void notifyAdFailedToLoad(int errorCode) {
    Parcel parcel = obtainParcel();
    parcel.writeInt(errorCode);
    sendTransaction(2, parcel);
  }

  @Override
  public final void notifyAdClosed() {
    sendTransaction(6, obtainParcel());
  }

  @Override
  public final void notifyAdLeftApplication() {
    sendTransaction(4, obtainParcel());
  }

  @Override
  public final void notifyAdOpened() {
    sendTransaction(7, obtainParcel());
  }

  @Override
  public final void notifyAdImpression() {
    sendTransaction(3, obtainParcel());
  }

  @Override
  public final void notifyAdLoaded() {
    sendTransaction(1, obtainParcel());
  }

  @Override
  public final void notifyAdVideoEnded() {
    sendTransaction(9, obtainParcel());
  }

  @Override
  public final void notifyAdVideoStarted() {
    sendTransaction(5, obtainParcel());
  }

  @Override
  public final void notifyAdMetadata(zze info) {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, info);
    sendTransaction(8, parcel);
  }
}
