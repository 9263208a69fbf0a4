// Stands in for com.arthenica.ffmpegkit.FFmpegKitConfig (FFmpegKit, not served): the global callbacks.
package com.arthenica.ffmpegkit;

public class FFmpegKitConfig {
    static volatile LogCallback logCallback;
    static volatile StatisticsCallback statisticsCallback;

    private FFmpegKitConfig() {
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
