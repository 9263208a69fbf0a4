package unnamed;

/**
 * The app's one ads switch board. This is the free build: ads are on and the paid "Pro" version
 * is not owned.
 */
public final class AdConfig {
    /** Whether banners and interstitials are requested at all. */
    public static boolean adsEnabled = true;
    /** True only in the paid build; the free build offers the upgrade instead. */
    public static boolean isProVersion = false;
    /** Swaps every ad unit id for the test id (MediaUtils). */
    public static boolean testMode = false;
}
