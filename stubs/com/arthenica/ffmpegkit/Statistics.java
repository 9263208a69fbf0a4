// Stands in for com.arthenica.ffmpegkit.Statistics (FFmpegKit, not served): read from the
// "frame=... time=HH:MM:SS.xx" progress lines of the ffmpeg program.
package com.arthenica.ffmpegkit;

public class Statistics {
    private final long sessionId;
    private final int videoFrameNumber;
    private final int time;

    Statistics(long sessionId, int videoFrameNumber, int time) {
        this.sessionId = sessionId;
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    /** Output time reached so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
