// Stands in for com.arthenica.ffmpegkit.StatisticsCallback (FFmpegKit, not served).
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
