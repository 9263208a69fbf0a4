// Stands in for com.android.misoundrecorder.Lame (a JNI wrapper around the native LAME MP3
// encoder, not served). Hands on to the pure-Java LAME port de.sciss:jump3r, so the bytes written
// are real MP3. Like the native one it holds a single encoder for the whole process.
package com.android.misoundrecorder;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class Lame {
    private static LameEncoder encoder;
    private static int channels;
    private static float scale;

    private Lame() {
    }

    /**
     * bitRate in kbit/s; quality as LAME's 0 (best) to 9 (fastest), higher values taken as 9;
     * channels 1 (mono) or 2; scale multiplies every sample; vbr non-zero for variable bit rate.
     * Returns 0, or -1 when the encoder refuses the settings.
     */
    public static int initEncoder(int bitRate, int quality, int sampleRate, int channels, float scale, int vbr) {
        closeEncoder();
        try {
            AudioFormat source = new AudioFormat(sampleRate, 16, channels, true, false);
            encoder = new LameEncoder(source, bitRate,
                    channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                    Math.max(0, Math.min(quality, 9)), vbr != 0);
            // the MP3 keeps the given sample rate (LAME would otherwise pick a lower one for low bit rates)
            encoder.setFormat(source, source);
        } catch (RuntimeException e) {
            encoder = null;
            return -1;
        }
        Lame.channels = channels;
        Lame.scale = scale;
        return 0;
    }

    /** Encodes samples per channel from left (and right in stereo); returns the MP3 bytes written to mp3Buffer, or -1. */
    public static int encode(short[] left, short[] right, int samples, byte[] mp3Buffer, int mp3BufferSize) {
        if (encoder == null) {
            return -1;
        }
        byte[] pcm = new byte[samples * channels * 2];
        int at = 0;
        for (int i = 0; i < samples; i++) {
            at = putSample(pcm, at, left[i]);
            if (channels == 2) {
                at = putSample(pcm, at, right[i]);
            }
        }
        byte[] out = mp3BufferSize == mp3Buffer.length ? mp3Buffer : new byte[mp3BufferSize];
        try {
            int written = encoder.encodeBuffer(pcm, 0, pcm.length, out);
            if (out != mp3Buffer) {
                System.arraycopy(out, 0, mp3Buffer, 0, written);
            }
            return written;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Writes the encoder's last frames; returns the bytes written, or -1. */
    public static int flushEncoder(byte[] mp3Buffer, int mp3BufferSize) {
        if (encoder == null) {
            return -1;
        }
        byte[] out = mp3BufferSize == mp3Buffer.length ? mp3Buffer : new byte[mp3BufferSize];
        int written = encoder.encodeFinish(out);
        if (written > 0 && out != mp3Buffer) {
            System.arraycopy(out, 0, mp3Buffer, 0, written);
        }
        return written < 0 ? -1 : written;
    }

    public static void closeEncoder() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }

    private static int putSample(byte[] pcm, int at, short sample) {
        int value = scale == 1.0f ? sample : Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * scale)));
        pcm[at] = (byte) value;
        pcm[at + 1] = (byte) (value >> 8);
        return at + 2;
    }
}
