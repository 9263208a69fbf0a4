// Stands in for com.arthenica.ffmpegkit.FFmpegKit (FFmpegKit, not served). Hands on to the ffmpeg
// program on the PATH (Debian's package ffmpeg): it runs with the same arguments on a worker
// thread, each output line goes to the global log callback, each "time=" progress line to the
// statistics callback, the exit code becomes the return code, and cancel kills the program.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegKit {
    private static final AtomicLong nextSessionId = new AtomicLong(1);
    private static final Map<Long, FFmpegSession> running = new ConcurrentHashMap<>();
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d\\d):(\\d\\d(?:\\.\\d+)?)");
    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");

    private FFmpegKit() {
    }

    /**
     * This stub starts a new thread for every session and calls only the callback passed in.
     * FFmpegKit itself runs sessions on its shared async executor and also calls the global
     * complete callback set in FFmpegKitConfig.
     */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments, final FFmpegSessionCompleteCallback completeCallback) {
        final FFmpegSession session = new FFmpegSession(nextSessionId.getAndIncrement(), arguments);
        running.put(session.getSessionId(), session);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                session.setReturnCode(new ReturnCode(execute(session)));
                running.remove(session.getSessionId());
                if (completeCallback != null) {
                    completeCallback.apply(session);
                }
            }
        }, "ffmpeg-" + session.getSessionId());
        worker.start();
        return session;
    }

    public static void cancel(long sessionId) {
        FFmpegSession session = running.get(sessionId);
        if (session == null) {
            return;
        }
        synchronized (session) {
            session.cancelled = true;
            if (session.process != null) {
                session.process.destroy();
            }
        }
    }

    private static int execute(FFmpegSession session) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (String argument : session.getArguments()) {
            command.add(argument);
        }
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        Process process;
        try {
            synchronized (session) {
                if (session.cancelled) {
                    return ReturnCode.CANCEL;
                }
                process = builder.start();
                session.process = process;
            }
        } catch (IOException e) {
            log(session, "ffmpeg could not run: " + e.getMessage());
            return 1;
        }
        // ffmpeg ends its progress lines with '\r'; readLine splits on it as well.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                log(session, line);
            }
        } catch (IOException e) {
            // The stream closes under the reader when cancel kills the program.
        }
        try {
            int exitCode = process.waitFor();
            synchronized (session) {
                return session.cancelled ? ReturnCode.CANCEL : exitCode;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroy();
            return ReturnCode.CANCEL;
        }
    }

    /**
     * This stub builds statistics from only the frame number and the time in milliseconds parsed
     * from a progress line. FFmpegKit's own statistics also carry size, bitrate, speed, fps and
     * quality.
     */
    private static void log(FFmpegSession session, String line) {
        LogCallback logCallback = FFmpegKitConfig.logCallback;
        if (logCallback != null) {
            logCallback.apply(new Log(session.getSessionId(), line));
        }
        StatisticsCallback statisticsCallback = FFmpegKitConfig.statisticsCallback;
        Matcher time = TIME.matcher(line);
        if (statisticsCallback != null && time.find()) {
            double seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                    + Double.parseDouble(time.group(3));
            Matcher frame = FRAME.matcher(line);
            int frames = frame.find() ? Integer.parseInt(frame.group(1)) : 0;
            statisticsCallback.apply(new Statistics(session.getSessionId(), frames, (int) Math.round(seconds * 1000)));
        }
    }
}
