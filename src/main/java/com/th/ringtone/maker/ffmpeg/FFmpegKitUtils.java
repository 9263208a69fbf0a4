/*
 * Builds FFmpeg argument arrays for audio edits and runs them asynchronously through FFmpegKit,
 * keeping the latest session id in a shared static field. runTrimTask either keeps the selected
 * range or removes it and joins what is left. Both branches drop video and subtitle streams and
 * apply the volume, the optional fades, the bitrate and the sample rate from EditSettings.
 * runCommand runs an array the caller built in the same way. cancel stops only the session
 * recorded last.
 */
package com.th.ringtone.maker.ffmpeg;

import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;

import java.util.Arrays;

import unnamed.EditSettings;

public class FFmpegKitUtils {
    /**
     * -1 means no session is recorded. Each run overwrites the id, and only cancel sets it back to
     * -1.
     */
    public static long sessionId = -1;

    public static void cancel() {
        // The guard never passes the -1 marker to FFmpegKit, and the reset makes a repeated call
        // do nothing.
        if (sessionId != -1) {
            FFmpegKit.cancel(sessionId);
            sessionId = -1;
        }
    }

    public static void runTrimTask(EditSettings editSettings, FFmpegSessionCompleteCallback callback) {
        Log.i("FFmpegKitUtils", "Tobin: runTask " + editSettings.toString());
        String[] cmd;
        if (editSettings.isKeepSelection()) {
            // Keep only the selected range
            cmd = new String[15];
            cmd[0] = "-i";
            cmd[1] = editSettings.inputPath;
            // -vn and -sn drop video and subtitle streams, so only audio is encoded.
            cmd[2] = "-vn";
            cmd[3] = "-sn";
            cmd[4] = "-ss";
            // Milliseconds become fractional seconds; 12500 ms gives "12.5".
            cmd[5] = String.valueOf(editSettings.startMs / 1000f);
            cmd[6] = "-to";
            cmd[7] = String.valueOf(editSettings.endMs / 1000f);
            cmd[8] = "-af";
            // A volume of 80 gives volume=0.8. Fades are placed on the input timeline. For a
            // 10–40 s selection with fadeOut 3, the fade-out starts at 37.0.
            cmd[9] = "volume=" + (editSettings.volume / 100.0f) +
                    (editSettings.fadeIn > 0 ? ",afade=t=in:st=" + (editSettings.startMs / 1000f) + ":d=" + editSettings.fadeIn : "" ) +
                    (editSettings.fadeOut > 0 ? ",afade=t=out:st=" +((editSettings.endMs / 1000f) - editSettings.fadeOut) + ":d=" + editSettings.fadeOut : "" );
            cmd[10] = "-ab";
            cmd[11] = editSettings.getBitrate();
            cmd[12] = "-ar";
            cmd[13] = editSettings.getSampleRate();
            cmd[14] = editSettings.outputPath;
        } else {
            // Cut out the selected range and join the parts before and after it
            cmd = new String[13];
            cmd[0] = "-i";
            cmd[1] = editSettings.inputPath;
            cmd[2] = "-vn";
            cmd[3] = "-sn";
            cmd[4] = "-filter_complex";
            // Two atrim branches split the one input: a0 runs from 0 to the start, a1 from the end
            // to the end of the file. asetpts resets each to zero so that concat can join them.
            // Cutting 10–40 s from a 60 s file leaves 10 s + 20 s = 30 s.
            cmd[5] = "[0:a]atrim=0:" + (editSettings.startMs / 1000f) +
                    ",asetpts=PTS-STARTPTS[a0];[0:a]atrim=" + (editSettings.endMs / 1000f) +
                    ",asetpts=PTS-STARTPTS[a1];[a0][a1]concat=n=2:v=0:a=1" +
                    (editSettings.volume != 100.0f ? ",volume=" + (editSettings.volume / 100.0f) : "") +
                    (editSettings.fadeIn > 0 ? ",afade=t=in:st=0:d=" + editSettings.fadeIn : "" ) +
                    (editSettings.fadeOut > 0 ? ",afade=t=out:st=" +(editSettings.getResultDurationMs() / 1000f - editSettings.fadeOut) + ":d=" + editSettings.fadeOut : "" ) +
                    "[out]";
            // Only the filtered [out] label is mapped, so the output holds just the joined audio.
            cmd[6] = "-map";
            cmd[7] = "[out]";
            cmd[8] = "-ab";
            cmd[9] = editSettings.getBitrate();
            cmd[10] = "-ar";
            cmd[11] = editSettings.getSampleRate();
            cmd[12] = editSettings.outputPath;
        }

        // Returns at once and the callback runs when the session finishes; the id is stored now so
        // that cancel can reach the running session.
        FFmpegSession session = FFmpegKit.executeWithArgumentsAsync(cmd, callback);
        sessionId = session.getSessionId();
        Log.i("FFmpegKitUtils", "Tobin: executionId " + sessionId + " cmd = " + Arrays.toString(cmd));
    }

    public static void runCommand(String[] cmd, FFmpegSessionCompleteCallback callback) {
        // Runs the array exactly as given, replacing the stored session id just as runTrimTask
        // does.
        FFmpegSession session = FFmpegKit.executeWithArgumentsAsync(cmd, callback);
        sessionId = session.getSessionId();
        Log.i("FFmpegKitUtils", "Tobin: executionId " + sessionId + " cmd = " + String.join(",", cmd));
    }
}
