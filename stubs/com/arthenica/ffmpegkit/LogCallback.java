// Stands in for com.arthenica.ffmpegkit.LogCallback (FFmpegKit, not served).
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(Log log);
}
