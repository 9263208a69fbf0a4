/*
 * Decodes a FLAC file into a temporary PCM WAV file and exposes fixed-size frame tables for it.
 * open deletes the old temp file, rejects files under 128 bytes and calls decodeToWav. decodeToWav
 * reads all metadata blocks, writes a provisional RIFF/WAVE header, then streams interleaved
 * little-endian samples block by block while reporting progress. writeWavHeader then overwrites
 * that header with sizes taken from the finished file. The stream info, output stream and samples
 * array are static, so every instance shares them and each decode replaces them.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class FlacDecoder extends AudioExtensions {


    /**
     * Filled after decoding with one entry per 20 ms of audio; every size and duration is 1, and
     * offsets stay at their default of 0.
     */
    public int[] offsets, sizes, durations;
    /**
     * sampleRate and channels are copied from the stream info after a successful decode, and
     * fileSize is the source length cast to int.
     */
    public int frameCount, sampleRate, channels, fileSize;
    /**
     * Static state set by decodeToWav; the little-endian helpers write through wavOutput, so they
     * write to whichever stream the latest decode opened.
     */
    public static StreamInfo flacStreamInfo;
    public static DataOutputStream wavOutput;
    public static int[][] samples;


    @Override
    public void open(File source) throws IOException {
        super.open(source);
        // Removes any WAV left by an earlier decode and makes sure the output directory exists
        // before writing.
        new File(AudioState.tempWavPath).delete();
        new File(StoragePaths.getOutputDir()).mkdirs();
        // e.g. a 100-byte file throws here, before either decoding flag is set.
        if ((fileSize = (int)sourceFile.length()) < 128) throw new IOException("File too small to parse");
        // Must be true before decoding, because the sample loop runs only while it stays set;
        // clearing it stops the loop early.
        AudioState.decodingActive = true;
        decodeToWav(sourceFile);
        // Reached only when decoding succeeded; decodeToWav passes its failures on.
        AudioState.decoded = true;
    }


    @Override
    public void reset() {
        offsets = sizes = durations = null;
    }

    /**
     * Java streams write big-endian, so the bytes are reversed into the little-endian order WAV
     * uses, e.g. 16 is written as 10 00 00 00.
     */
    public static void writeLittleEndianInt(int value) throws IOException {
        wavOutput.writeInt(Integer.reverseBytes(value));
    }

    /**
     * Reversing the int puts the low two bytes, swapped, in the top half; the shift moves them
     * down so writeShort emits them low byte first, e.g. 1 becomes 01 00.
     */
    public static void writeLittleEndianShort(int value) throws IOException {
        wavOutput.writeShort(Integer.reverseBytes(value) >>> 16);
    }

    /**
     * Rewrites the 44-byte header in place at the start of the finished temp file, using file
     * length minus 8 for the RIFF size and length minus 44 for the data size.
     */
    public final void writeWavHeader(File mFile) {
        try {
            final int bytesPerSample = flacStreamInfo.sampleDepth / 8;
            RandomAccessFile output = new RandomAccessFile(new File(AudioState.tempWavPath), "rw");
            output.seek(0);
            int dataSize = (int) new File(AudioState.tempWavPath).length();
            // A file shorter than a header counts as 44 bytes, so the data size comes out as 0
            // instead of negative.
            if (dataSize < 44) dataSize = 44;
            output.writeInt(0x52494646);  // Chunk ID (RIFF)
            output.writeInt(Integer.reverseBytes(dataSize - 8));  // Chunk size
            output.writeInt(0x57415645);  // Format (WAVE)
            output.writeInt(0x666D7420);  // Subchunk 1 ID (fmt )
            output.writeInt(Integer.reverseBytes(16));  // Subchunk 1 size
            output.writeShort(Integer.reverseBytes(1) >>> 16);  // Audio format (PCM) = 1
            output.writeShort(Integer.reverseBytes(flacStreamInfo.numChannels) >>> 16);  // Number of channels
            output.writeInt(Integer.reverseBytes(flacStreamInfo.sampleRate));  // Sample rate
            // 24-bit input is described as 16-bit, matching decodeToWav, which writes two bytes
            // per 24-bit sample; e.g. 44100 Hz stereo gives byte rate 176400 and block align 4.
            if (bytesPerSample == 3){
                output.writeInt(Integer.reverseBytes(flacStreamInfo.sampleRate * flacStreamInfo.numChannels * 2));  // Byte rate
                output.writeShort(Integer.reverseBytes(flacStreamInfo.numChannels * 2) >>> 16);  // Block align
                output.writeShort(Integer.reverseBytes(16) >>> 16);
            } else {
                output.writeInt(Integer.reverseBytes(flacStreamInfo.sampleRate * flacStreamInfo.numChannels * bytesPerSample));  // Byte rate
                output.writeShort(Integer.reverseBytes(flacStreamInfo.numChannels * bytesPerSample) >>> 16);  // Block align
                output.writeShort(Integer.reverseBytes(flacStreamInfo.sampleDepth) >>> 16);
            }
            output.writeInt(0x64617461);  // Chunk ID (data)
            output.writeInt(Integer.reverseBytes(dataSize - 44));  // Chunk size
            output.close();
        } catch (Exception e) {

        }
    }

    public final void decodeToWav(File inFile) throws IOException {
        // Cleared first so a failure before the metadata is read leaves no stream info from a
        // previous file.
        flacStreamInfo = null;
        samples = null;
        try {
            FlacStreamReader dec = new FlacStreamReader(inFile);
            while (dec.readMetadataBlock() != null) ;
            // Stream info is available only after the loop above has read every metadata block.
            flacStreamInfo = dec.streamInfo;
            // e.g. 20-bit audio is rejected here, and the catch below wraps the exception in an
            // IOException.
            if (flacStreamInfo.sampleDepth % 8 != 0)
                throw new UnsupportedOperationException("Only whole-byte sample depth supported");
            int bytesPerSample = flacStreamInfo.sampleDepth / 8;
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(AudioState.tempWavPath))));
            wavOutput = out;
            // The provisional sizes come from the sample count, not the byte count; writeWavHeader
            // replaces both once the real file length is known.
            int dataSize = (int) flacStreamInfo.numSamples;
            if (dataSize < 44) dataSize = 44;
            out.writeInt(0x52494646);  // Chunk ID (RIFF)
            writeLittleEndianInt(dataSize - 8);  // Chunk size
            out.writeInt(0x57415645);  // Format (WAVE)
            out.writeInt(0x666D7420);  // Subchunk 1 ID (fmt )
            writeLittleEndianInt(16);  // Subchunk 1 size
            writeLittleEndianShort(1);  // Audio format (PCM) = 1
            writeLittleEndianShort(flacStreamInfo.numChannels);  // Number of channels
            writeLittleEndianInt(flacStreamInfo.sampleRate);  // Sample rate
            if (bytesPerSample == 3){
                writeLittleEndianInt(flacStreamInfo.sampleRate * flacStreamInfo.numChannels * 2);  // Byte rate
                writeLittleEndianShort(flacStreamInfo.numChannels * 2);  // Block align
                writeLittleEndianShort(16);
            } else {
                writeLittleEndianInt(flacStreamInfo.sampleRate * flacStreamInfo.numChannels * bytesPerSample);  // Byte rate
                writeLittleEndianShort(flacStreamInfo.numChannels * bytesPerSample);  // Block align
                writeLittleEndianShort(flacStreamInfo.sampleDepth);
            }
            out.writeInt(0x64617461);  // Chunk ID (data)
            writeLittleEndianInt(dataSize - 44);  // Chunk size
            // One buffer per channel, sized to the stream's block size and reused for every block.
            final int[][] buf = new int[flacStreamInfo.numChannels][flacStreamInfo.blockSize];
            int samplesDecoded = 0;
            // Ends when the reader returns 0 samples or when decodingActive is cleared.
            while (AudioState.decodingActive) {
                int blockSamples = dec.readAudioBlock(buf, 0);
                if (blockSamples == 0) break;
                samplesDecoded += blockSamples;
                // e.g. 44100 of 441000 total samples gives 0.1.
                double decodingProgress = (double)samplesDecoded / flacStreamInfo.numSamples;
                if (progressCallback != null) {
                    progressCallback.onProgress(decodingProgress);
                }
                // Samples are interleaved: for each sample index, one value per channel in channel
                // order.
                for (int i = 0; i < blockSamples; i++) {
                    for (int ch = 0; ch < buf.length; ch++) {
                        int val = buf[ch][i];
                        // 8-bit WAV is unsigned, so 128 is added to the signed sample; write keeps
                        // only the low byte, e.g. -128 becomes 0.
                        if (bytesPerSample == 1)
                            out.write(val + 128);
                        else if (bytesPerSample == 3) {
                            // 24-bit samples are written as 16-bit
                            val = val / 256;
                            // Dividing by 256 drops the low byte and the rest is written low byte
                            // first, e.g. 0x123456 becomes 0x1234, written as 34 12.
                            for (int j = 0; j < 2; j++)
                                out.write(val >>> (j * 8));
                        } else {
                            // Other depths are written low byte first, bytesPerSample bytes per
                            // value.
                            for (int j = 0; j < bytesPerSample; j++)
                                out.write(val >>> (j * 8));
                        }
                    }
                }
            }
            // The header sizes are rewritten now that all sample data has been written out.
            out.close();
            writeWavHeader(inFile);
            if (Arrays.equals(flacStreamInfo.md5Hash, new byte[16]))
                System.err.println("Warning: MD5 hash field was blank");
            sampleRate = flacStreamInfo.sampleRate;
            channels = flacStreamInfo.numChannels;
            // Frame tables are sized from the duration measured on the source file, one frame per
            // 20 ms; e.g. 3000 ms gives 150 frames.
            int durationMs = AudioState.readFileDurationMs(sourceFile);
            frameCount = durationMs / 20;
            offsets = new int[frameCount];
            sizes = new int[frameCount];
            durations = new int[frameCount];
            for (int i = 0; i < offsets.length; i++) {
                sizes[i] = 1;
                durations[i] = 1;
            }
        } catch (Exception e) {
            // Any failure closes the output and reaches open(), which then does not mark the file
            // as decoded.
            e.printStackTrace();
            // Closes whatever stream wavOutput holds before the failure is passed on.
            if (wavOutput != null) try { wavOutput.close(); } catch (IOException ignored) { }
            // Non-IO exceptions are wrapped so that open only ever sees IOException.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }


    /**
     * One seek step per 20 ms of samples, e.g. 44100 Hz gives 882.
     */
    @Override
    public int getSeekInterval() {return sampleRate / 50;}

    @Override
    public int getSampleRate() {return sampleRate;}

    /**
     * Computed as if each sample were 2 bytes, e.g. 44100 Hz stereo gives 176400 / 1024 = 172.
     */
    @Override
    public int getBitrate() {return (sampleRate * channels * 2) / 1024;}

    @Override
    public String getName() {return "FLAC";}

    @Override
    public int[] getDurations() {return durations;}

    @Override
    public int getFrameCount() {return frameCount;}

    /**
     * Returns a new factory on each call.
     */
    public static AudioExtensions.ReaderFactory factory() {
        return new FlacDecoder.Factory();
    }

    public static class Factory implements AudioExtensions.ReaderFactory {
        @Override
        public AudioExtensions create() {
            return new FlacDecoder();
        }

        @Override
        public String[] getExtensions() {
            return new String[]{"flac"};
        }
    }

}
