package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.Locale;

/** Helper class for SDK version processing. */
public class BuildVersion {

  /**
   * Returns true if the codename is not 'REL' and alphabetically equals or comes after {@code targetCodename}.
   */
  public static boolean isCodenameAtLeast(String targetCodename, String codename) {
    // "REL" marks a released build, so it never counts as a preview. Locale.ROOT upper-casing
    // keeps the order independent of device language, so "s" matches "S".
    return !"REL".equals(codename) && targetCodename.toUpperCase(Locale.ROOT).compareTo(codename.toUpperCase(Locale.ROOT)) <= 0;
  }

  /** Returns true if the version of the Android SDK is S+. */
  @Deprecated
  @SuppressLint("RestrictedApi")
  public static boolean isAtLeastSdkS() {
    // An SDK 30 build also qualifies when its preview codename sorts at or after "S".
    return (Build.VERSION.SDK_INT >= 31)
             || (Build.VERSION.SDK_INT >= 30 &&
                 isCodenameAtLeast("S", Build.VERSION.CODENAME));
  }

  /** Returns true if the version of the Android SDK is R+. */
  @Deprecated
  public static boolean isAtLeastR() {
    return Build.VERSION.SDK_INT >= 30;
  }
}
