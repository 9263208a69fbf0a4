/*
 * Receives native content ad transactions across a binder and routes each code from 2 to 17 to one
 * abstract getter or action that a subclass implements. Each handled branch reads any Bundle
 * argument, checks the remaining request data, calls the method, writes a no-exception marker and
 * then the result, and returns true.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

import java.util.List;

/**
 * Base stub implementation for the IPC API binder.
 */
public abstract class NativeContentAdStub extends BinderStub implements NativeContentAd {
  public NativeContentAdStub() {
    super("com.google.android.gms.ads.internal.formats.client.INativeContentAd");
  }

  @Override
  public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    switch (code) {
        case 2: {
          ObjectWrapper adWrapper = getAdWrapper();
          reply.writeNoException();
          // Codes 2, 6, 11, 15 and 16 return interface objects and are written with
          // writeInterface; strings and lists use Parcel's own writers.
          ParcelHelper.writeInterface(reply, adWrapper);
          return true;
        }
      case 3: {
        String headline = getHeadline();
        reply.writeNoException();
        reply.writeString(headline);
        return true;
      }
      case 4: {
        List images = getImages();
        reply.writeNoException();
        reply.writeList(images);
        return true;
      }
      case 5: {
        String body = getBody();
        reply.writeNoException();
        reply.writeString(body);
        return true;
      }
      case 6: {
        NativeAdImage logo = getLogo();
        reply.writeNoException();
        ParcelHelper.writeInterface(reply, logo);
        return true;
      }
      case 7: {
        String callToAction = getCallToAction();
        reply.writeNoException();
        reply.writeString(callToAction);
        return true;
      }
      case 8: {
        String advertiser = getAdvertiser();
        reply.writeNoException();
        reply.writeString(advertiser);
        return true;
      }
      case 9: {
        Bundle extras = getExtras();
        reply.writeNoException();
        // The extras Bundle is written as a Parcelable through ParcelHelper, unlike the string and
        // list results.
        ParcelHelper.writeParcelable(reply, extras);
        return true;
      }
      // destroy returns nothing, so only the no-exception marker goes into the reply.
      case 10: {
        destroy();
        reply.writeNoException();
        return true;
      }
      case 11: {
        VideoController videoController = getVideoController();
        reply.writeNoException();
        ParcelHelper.writeInterface(reply, videoController);
        return true;
      }
      case 12: {
        // Codes 12 to 14 read one Bundle from the request and call enforceNoDataAvail on the rest
        // of the data before invoking the handler.
        Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
        ParcelHelper.enforceNoDataAvail(data);
        performClick(bundle);
        reply.writeNoException();
        return true;
      }
      case 13: {
        Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
        ParcelHelper.enforceNoDataAvail(data);
        boolean recorded = recordImpression(bundle);
        reply.writeNoException();
        // The boolean travels as an int after the marker: 1 for true, 0 for false.
        reply.writeInt(recorded ? 1 : 0);
        return true;
      }
      case 14: {
        Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
        ParcelHelper.enforceNoDataAvail(data);
        reportTouchEvent(bundle);
        reply.writeNoException();
        return true;
      }
      case 15: {
        AttributionInfo adChoicesInfo = getAdChoicesInfo();
        reply.writeNoException();
        ParcelHelper.writeInterface(reply, adChoicesInfo);
        return true;
      }
      case 16: {
        ObjectWrapper mediaWrapper = getMediaWrapper();
        reply.writeNoException();
        ParcelHelper.writeInterface(reply, mediaWrapper);
        return true;
      }
      case 17: {
        String adapterClassName = getMediationAdapterClassName();
        reply.writeNoException();
        reply.writeString(adapterClassName);
        return true;
      }
      // Codes outside 2 to 17 return false, leaving the transaction unhandled here.
      default:
        return false;
    }
  }
}
