// Stands in for com.arthenica.ffmpegkit.FFmpegSession (FFmpegKit, not served): one run of the ffmpeg program.
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    private final long sessionId;
    private final String[] arguments;
    private volatile ReturnCode returnCode;
    Process process;
    boolean cancelled;

    FFmpegSession(long sessionId, String[] arguments) {
        this.sessionId = sessionId;
        this.arguments = arguments;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String[] getArguments() {
        return arguments;
    }

    /** Null while the program is running. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }
}
