/*
 * Parses a RIFF/WAVE file chunk by chunk. It keeps the fmt fields plus the data chunk's offset and
 * length, and turns the samples into one 0..255 level per 1152-sample frame for the waveform.
 * scanFile must run first, since readLevels, the getters and writeParts all use the fields it
 * sets. writeParts copies whole frames' bytes straight from the source data chunk behind a new
 * 44-byte header, so no sample is decoded when saving.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a PCM WAV file (8, 16, 24 or 32-bit integer samples) into per-frame levels for the
 * waveform: frames of 1152 samples, each level 0..255 from the frame's RMS in dB (-96..0 dB).
 */
public class WavReader extends AudioExtensions {
    /**
     * Counted per channel: a 16-bit stereo frame spans 1152 × 2 × 2 = 4608 bytes.
     */
    public static final int SAMPLES_PER_FRAME = 1152;

    public int[] frameLevels;
    public int frameCount;
    public int sampleRate;
    public int channels;
    public int bitsPerSample;
    // where the data chunk's samples start in the file, and their length in bytes
    public long dataStart;
    public long dataSize;

    @Override
    public void scanFile(File inputFile) throws IOException {
        super.scanFile(inputFile);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inputFile)))) {
            byte[] id = new byte[4];
            in.readFully(id);
            // The RIFF header is a 4-byte id, a 4-byte total size (read and ignored) and a 4-byte
            // WAVE id; a mismatch fails at once with IOException.
            if (!"RIFF".equals(new String(id, "US-ASCII"))) throw new IOException("not a RIFF file");
            in.readInt();
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) throw new IOException("not a WAVE file");
            // Counts the bytes consumed so far, starting at 12 after the RIFF header, so dataStart
            // ends up as an absolute file offset.
            long position = 12;
            while (true) {
                in.readFully(id);
                // DataInputStream reads big-endian while WAV fields are little-endian, hence
                // reverseBytes. The mask keeps sizes of 2 GiB and above positive.
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                position += 8;
                if (chunk.equals("fmt ")) {
                    // Reads the first 16 bytes of the fmt body: format, channels and rate, then
                    // byte rate and block align (both skipped), then bits per sample.
                    int format = Short.reverseBytes(in.readShort());
                    channels = Short.reverseBytes(in.readShort());
                    sampleRate = Integer.reverseBytes(in.readInt());
                    in.readInt();
                    in.readShort();
                    bitsPerSample = Short.reverseBytes(in.readShort());
                    // WAVE_FORMAT_EXTENSIBLE (0xFFFE) carries PCM too
                    if (format != 1 && format != -2) throw new IOException("not PCM: " + format);
                    // Skips any fmt extension plus the pad byte that follows an odd-sized chunk,
                    // e.g. a 17-byte chunk occupies 18 bytes.
                    in.skipBytes((int) (size - 16 + (size & 1)));
                } else if (chunk.equals("data")) {
                    // For the canonical header, 12 + 8 + 16 + 8 gives dataStart 44.
                    dataStart = position;
                    dataSize = size;
                    readLevels(in, size);
                    // Stops at the first data chunk; anything after it is never read.
                    return;
                } else {
                    // Other chunks, such as LIST, are skipped together with their pad byte.
                    in.skipBytes((int) (size + (size & 1)));
                }
                position += size + (size & 1);
            }
        } catch (EOFException e) {
            // Running out of input before a data chunk is found ends the scan with IOException.
            throw new IOException("no PCM data", e);
        }
    }

    /** One level per frame from all channels' samples; stops early when the callback says so. */
    public void readLevels(DataInputStream in, long size) throws IOException {
        // Bytes per sample: 16 bits gives 2, 24 gives 3.
        int bytes = bitsPerSample / 8;
        if (channels <= 0 || bytes <= 0 || sampleRate <= 0) throw new IOException("bad format");
        // Samples per channel: 176400 bytes of 16-bit stereo give 44100, which needs ceil(44100 /
        // 1152) = 39 frames.
        long samples = size / bytes / channels;
        frameLevels = new int[(int) ((samples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME)];
        byte[] frame = new byte[SAMPLES_PER_FRAME * channels * bytes];
        for (frameCount = 0; frameCount < frameLevels.length; frameCount++) {
            // The last frame may be short: in that example, 176400 - 38 × 4608 = 1296 bytes.
            int read = (int) Math.min(frame.length, size - (long) frameCount * frame.length);
            try {
                in.readFully(frame, 0, read);
            } catch (EOFException e) {
                break; // a file cut short keeps the frames before the cut
            }
            double sum = 0;
            // count covers the samples of all channels, so stereo channels are pooled into one
            // mean square.
            int count = read / bytes;
            for (int i = 0; i < count; i++) {
                int at = i * bytes;
                // little-endian; 8-bit samples are unsigned, the rest signed
                int value = bytes == 1 ? (frame[at] & 0xff) - 128 : frame[at + bytes - 1];
                // The top byte, as a signed Java byte, carries the sign, and lower bytes are
                // shifted in unsigned. For 16-bit, the bytes 00 80 give (-128 << 8) | 0 = -32768.
                for (int b = bytes - 2; b >= 0; b--) value = (value << 8) | (frame[at + b] & 0xff);
                // Divides by full scale 2^(bits-1), so -32768 becomes -1.0.
                double normalized = value / Math.pow(2, bitsPerSample - 1);
                sum += normalized * normalized;
            }
            // Converts mean square to dB. The 1e-10 floor keeps silence finite at -100 dB, which
            // then clamps to level 0.
            double db = 10 * Math.log10(Math.max(sum / Math.max(1, count), 1e-10));
            // Maps -96..0 dB linearly onto 0..255: 0 dB gives 255 and -48 dB gives 127.
            frameLevels[frameCount] = (int) Math.max(0, Math.min(255, (db + 96) * 255 / 96));
            // The callback receives the fraction done, e.g. frame 19 of 39 gives about 0.49.
            // Returning false stops the loop, and later levels stay 0.
            if (progressCallback != null && !progressCallback.onProgress((double) frameCount / frameLevels.length)) break;
        }
    }

    /**
     * Yields a new reader for each file with the wav extension.
     */
    public static ReaderFactory createFactory() {
        return new ReaderFactory() {
            @Override
            public AudioExtensions createReader() {
                return new WavReader();
            }

            @Override
            public String[] getSupportedExtensions() {
                return new String[]{"wav"};
            }
        };
    }

    @Override
    public void clearTables() {
        // Only the levels array is dropped; frameCount and the format fields remain, and
        // getFrameLevels returns null afterwards.
        frameLevels = null;
    }

    @Override
    public int getAverageBitrate() {
        // Raw PCM kilobits per second: 44100 × 2 × 16 / 1000 = 1411.
        return sampleRate * channels * bitsPerSample / 1000;
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int[] getFrameLevels() {
        return frameLevels;
    }

    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    @Override
    public String getFormatName() {
        return "WAV";
    }

    /** A PCM WAV file of the same format holding the ranges' samples (frames of 1152 samples). */
    @Override
    public void writeParts(File outputFile, int[] ranges) throws IOException {
        // Bytes per sample frame across all channels: 4 for 16-bit stereo.
        int blockAlign = channels * bitsPerSample / 8;
        long frameBytes = (long) SAMPLES_PER_FRAME * blockAlign;
        // Random access lets each range seek straight to its own offset.
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            // each range's bytes within the data chunk that scanFile found
            long dataEnd = Math.min(dataStart + dataSize, in.length());
            // ranges holds pairs of start frame and frame count; an odd trailing element is
            // ignored.
            long[] from = new long[ranges.length / 2];
            long[] to = new long[ranges.length / 2];
            long total = 0;
            for (int r = 0; r < from.length; r++) {
                // For 16-bit stereo with dataStart 44, the range (10, 5) covers offsets 46124 to
                // 69164, which is 23040 bytes. Both ends clamp to the data end, and to never falls
                // below from, so a range past the end adds nothing.
                from[r] = Math.min(dataEnd, dataStart + ranges[2 * r] * frameBytes);
                to[r] = Math.max(from[r], Math.min(dataEnd, dataStart + (ranges[2 * r] + (long) ranges[2 * r + 1]) * frameBytes));
                total += to[r] - from[r];
            }
            // Writes a canonical PCM header: RIFF size 36 + total, format 1, byte rate rate ×
            // blockAlign, then the data size.
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes("US-ASCII")).putInt((int) (36 + total)).put("WAVEfmt ".getBytes("US-ASCII"))
                    .putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                    .putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bitsPerSample)
                    .put("data".getBytes("US-ASCII")).putInt((int) total);
            out.write(header.array());
            byte[] buffer = new byte[64 * 1024];
            // Ranges are written back to back in the order given, with no gap between them.
            for (int r = 0; r < from.length; r++) {
                long left = to[r] - from[r];
                in.seek(from[r]);
                while (left > 0) {
                    int n = (int) Math.min(buffer.length, left);
                    in.readFully(buffer, 0, n);
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        }
    }
}
