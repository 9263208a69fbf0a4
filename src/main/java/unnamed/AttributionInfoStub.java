/*
 * Bridges the attribution-info interface across a binder. asInterface turns a client-side IBinder
 * into either the in-process object or a proxy. The abstract stub answers incoming transaction
 * codes by calling the subclass's getText or getImages, then writing a no-exception marker
 * followed by the result.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.List;

/**
 * Base stub implementation for the IPC API binder.
 */
public abstract class AttributionInfoStub extends BinderStub implements AttributionInfo {
  /**
   * Casts an IBinder to {@link AttributionInfo}.
   * Used for IPC method calls and return-values on client-side.
   */
  public static AttributionInfo asInterface(IBinder iBinder) {
    if (iBinder == null) return null;
    // When the binder lives in this process, the local object is returned directly; otherwise
    // every call goes through the proxy.
    IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
    if (iInterface instanceof AttributionInfo) return (AttributionInfo) iInterface;
    return new AttributionInfoProxy(iBinder);
  }

  public AttributionInfoStub() {
    super("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
  }

  @Override
  public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    switch (code) {
      case 2: {
        String text = getText();
        reply.writeNoException();
         reply.writeString(text);
        return true;
      }
      case 3: {
        List list = getImages();
        reply.writeNoException();
       reply.writeList(list);
        return true;
      }
      // Unknown codes return false, reporting the transaction as not handled here.
      default:
        return false;
    }
  }
}
