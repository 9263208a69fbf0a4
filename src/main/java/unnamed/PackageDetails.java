/*
 * Wraps an info object with an index and exposes the object's fields through named getters. Each
 * getter reads one field directly, with no copying or null handling.
 */
package unnamed;

import android.content.pm.PackageInfo;

import com.google.android.gms.internal.ads.zzbve;

import java.util.List;

public final class PackageDetails {
  /**
   * Held as given; later changes to it show through the getters.
   */
  public final zzbve info;
  public final int index;

  public PackageDetails(zzbve packageInfo, int index) {
    this.info = packageInfo;
    this.index = index;
  }

  public final int getIndex() {
    return this.index;
  }

  public final PackageInfo getPackageInfo() {
    return this.info.h;
  }

  public final String getLabel() {
    return this.info.g;
  }

  public final String getDescription() {
    return this.info.i;
  }

  public final String getExtra() {
    return this.info.k;
  }

  /**
   * Returns the wrapped list itself, so changes to it affect the wrapped object.
   */
  public final List getEntries() {
    return this.info.l;
  }

  public final boolean isEnabled() {
    return this.info.n;
  }

  public final boolean isActive() {
    return this.info.m;
  }
}
