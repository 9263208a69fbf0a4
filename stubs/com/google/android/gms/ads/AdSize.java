// Stands in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, not served).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);
    public static final AdSize FLUID = new AdSize(-3, -4);
    public static final AdSize INVALID = new AdSize(0, 0);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Width in pixels; the full-width size takes the screen's width. */
    public int getWidthInPixels(Context context) {
        if (width == FULL_WIDTH) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    /** Height in pixels; the auto height is 50 dp (the smallest smart banner). */
    public int getHeightInPixels(Context context) {
        // Auto height is always 50 dp here, while the SDK's smart banner picks 32, 50 or 90 dp by
        // screen height.
        int dp = height == AUTO_HEIGHT ? 50 : height;
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdSize && ((AdSize) other).width == width && ((AdSize) other).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
