/*
 * Indexes the MPEG audio frames of a file so they can be counted, measured and copied out by frame
 * ranges. scanFile first runs isVariableBitrate, which walks frame headers from the start until
 * two bitrates differ. It then rescans with scanConstantBitrateFrames or
 * scanVariableBitrateFrames, which fill parallel tables of byte position, size and an 8-bit level
 * per frame, plus totals such as frame count, sample rate and average bitrate. All three walkers
 * share one method: a 12-byte window, an ID3 skip at the start, a search for a 0xFF sync byte, a
 * header check, then a skip to the next frame. writeParts reads the tables back, so a scan must
 * come first.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class Mp3Reader extends AudioExtensions
{
    /**
     * Gives samples per frame, indexed first by the two version bits of the second header byte and
     * then by its two layer bits. A zero entry makes the size formula yield no samples. For header
     * byte -6, the version bits are 3 and the layer bits are 1, which picks 1152.
     */
    public static final int[][] SAMPLES_PER_FRAME = new int[][]{{0, 576, 1152, 384}, {0, 0, 0, 0}, {0, 576, 1152, 384}, {0, 1152, 1152, 384}};
    /**
     * Gives the size of the padding slot in bytes, indexed by the layer bits: index 3 gives 4 and
     * the others give 1.
     */
    public static final int[] BYTES_PER_SLOT = new int[]{0, 1, 1, 4};
    /**
     * These bitrate tables are indexed by the top four bits of the third header byte. Entries 0
     * and 15 are 0, which every walker treats as no valid frame and slides past. The values enter
     * the frame-size formula times 1000 and divided by 8 to give bytes, so they are thousands of
     * bits per second.
     */
    public static int[] MPEG1_BITRATES = new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    public static int[] MPEG2_BITRATES = new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /**
     * These sample-rate tables are indexed by bits 2 and 3 of the third header byte. Index 3 gives
     * 0, which is rejected like a zero bitrate.
     */
    public static int[] MPEG1_SAMPLE_RATES = new int[]{44100, 48000, 32000, 0};
    public static int[] MPEG2_SAMPLE_RATES = new int[]{22050, 24000, 16000, 0};
    public static int[] MPEG25_SAMPLE_RATES = new int[]{11025, 12000, 8000, 0};

    /**
     * These parallel per-frame tables hold the byte offset from the file start, the frame length
     * in bytes and a level from 0 to 255; entry i of each describes the same frame. After a
     * constant-bitrate scan the arrays can be longer than frameCount, so only the first frameCount
     * entries are meaningful.
     */
    public int[] framePositions;
    public int[] frameSizes;
    public int[] frameLevels;
    /**
     * Integer mean of the table bitrates over the counted frames, or 0 when none were counted; for
     * example, frames of 128, 128 and 160 give 416 / 3 = 138.
     */
    public int averageBitrate;
    /**
     * minLevel and maxLevel start at 255 and 0 so the first frame sets both; with no frames they
     * keep those starting values.
     */
    public int minLevel;
    public int maxLevel;
    /**
     * Each accepted frame overwrites channelCount and sampleRate, so they reflect the last frame
     * seen.
     */
    public int channelCount;
    public int sampleRate;
    public int frameCount;
    public boolean isVbr;

    /**
     * Raw two-bit fields from the second header byte. isVariableBitrate and the variable-bitrate
     * scan set them; the constant-bitrate scan does not.
     */
    public int mpegVersion;
    public int layer;
    public int samplesPerFrame;

    /**
     * Running sum of table bitrates, divided by frameCount at the end of a scan.
     */
    public int bitrateSum;
    /**
     * Allocated length of the three tables in the constant-bitrate scan.
     */
    public int frameCapacity;
    /**
     * File size cast to int, refreshed at the start of every walk.
     */
    public int fileLength;

    @Override
    public void scanFile(File inputFile) throws IOException
    {
        super.scanFile(inputFile);

        // isVariableBitrate reads from the start until the first bitrate change or the end of
        // data, and then the chosen scanner opens and reads the file again from the start.
        if (this.isVariableBitrate())
        {
            this.isVbr = true;
            this.scanVariableBitrateFrames();
        }
        else
        {
            this.isVbr = false;
            this.scanConstantBitrateFrames();
        }
    }

    @Override
    public void clearTables()
    {
        // Only the per-frame tables are released; frameCount, the levels and the averages keep
        // their values, and getFrameLevels returns null until the next scan.
        this.frameLevels = null;
        this.frameSizes = null;
        this.framePositions = null;
    }

    public final void scanConstantBitrateFrames() throws IOException
    {
        this.frameCount = 0;
        // Starts with 64 slots; when they fill, the growth step further down resizes them from an
        // estimate.
        this.frameCapacity = 64;
        this.framePositions = new int[64];
        this.frameSizes = new int[64];
        this.frameLevels = new int[64];
        this.bitrateSum = 0;
        this.minLevel = 255;
        this.maxLevel = 0;
        this.fileLength = (int)this.file.length();
        FileInputStream stream = new FileInputStream(this.file);
        byte[] buffer = new byte[12];
        boolean checkId3 = true;
        // position is always the file offset of buffer[0], and bytesRead is how many leading
        // window bytes are still valid and need no re-reading.
        int position = 0;
        int bytesRead = 0;

        // Stops 12 bytes before the end so that a full window always fits.
        while (position < this.fileLength - 12)
        {
            // Tops the window up to 12 bytes after the bytes kept from the previous pass. A return
            // of -1 means the end of the stream was reached, and the scan ends with what it has.
            bytesRead = fillBuffer(stream, buffer, bytesRead);

            if (bytesRead < 0)
            {
                break;
            }

            if (checkId3)
            {
                // Cleared before the test, so only the very first window is checked for a tag.
                checkId3 = false;

                try
                {
                    // skip a leading "ID3" tag
                    if ((buffer[0] == 73) && (buffer[1] == 68) && (buffer[2] == 51) && (buffer[6] < 128))
                    {
                        // Rebuilds the tag size from four bytes of seven bits each: bytes 0, 0, 2,
                        // 1 give (2 << 7) | 1 = 257, so tagSize is 255.
                        int tagSize = ((buffer[6] & 0x7f) << 21 | (buffer[7] & 0x7f) << 14 | (buffer[8] & 0x7f) << 7 | buffer[9] & 0x7f) - 2;
                        stream.skip(tagSize);
                        // Twelve bytes are already read, two of them past the ten-byte tag header.
                        // Skipping size - 2 more bytes therefore puts position at size + 10; with
                        // a size of 257 that is 267, the first byte after the tag.
                        position += tagSize + 12;
                        bytesRead = 0;
                        continue;
                    }
                }
                catch (Exception e)
                {
                    // scan the buffer for a frame header instead
                }
            }

            // Finds the first 0xFF byte (-1 as a Java byte) in the window; if there is none,
            // syncOffset ends at 12.
            int syncOffset = 0;

            while ((syncOffset < 12) && (buffer[syncOffset] != -1))
            {
                ++syncOffset;
            }

            ProgressCallback callback = this.progressCallback;

            // Reports the fraction of the file passed so far. A false return stops the scan, but
            // the frames found so far are kept, the stream is closed and the average is still
            // computed.
            if ((callback != null) && (!callback.onProgress((double) position / this.fileLength)))
            {
                break;
            }

            // Moves the window left so the 0xFF byte comes first. With no 0xFF at all, nothing is
            // copied and all 12 bytes are dropped; fillBuffer reads the missing bytes on the next
            // pass.
            if (syncOffset > 0)
            {
                for (int index = 0; index < 12 - syncOffset; ++index)
                {
                    buffer[index] = buffer[index + syncOffset];
                }

                bytesRead = 12 - syncOffset;
                position += syncOffset;
                continue;
            }

            // second header byte of an MPEG-1, MPEG-2 or MPEG-2.5 Layer III frame
            byte header = buffer[1];
            int version;

            // Exactly six values of the second byte are accepted, and each pair maps to version 1,
            // 2 or 3; any other value is treated as a false sync.
            if ((header == -6) || (header == -5))
            {
                version = 1;
            }
            else if ((header == -14) || (header == -13))
            {
                version = 2;
            }
            else if ((header == -29) || (header == -30))
            {
                version = 3;
            }
            else
            {
                // Not an accepted header: the leading 0xFF is dropped and the search continues
                // from the next byte.
                for (int index = 0; index < 11; ++index)
                {
                    buffer[index] = buffer[index + 1];
                }

                ++position;
                bytesRead = 11;
                continue;
            }

            // For example, (-6 & 6) >> 1 = 1, which the branches below map to layerNumber 3.
            int layerBits = (header & 6) >> 1;
            int layerNumber;

            if (layerBits == 1)
            {
                layerNumber = 3;
            }
            else if (layerBits == 2)
            {
                layerNumber = 2;
            }
            else if (layerBits == 3)
            {
                layerNumber = 1;
            }
            else
            {
                layerNumber = 0;
            }

            int bitrate;
            int frameSampleRate;

            if (version == 1)
            {
                // Masking with 0xf0 before the shift keeps the index within 0 to 15 despite byte
                // sign extension, and masking with 0xc keeps the rate index within 0 to 3.
                bitrate = MPEG1_BITRATES[(buffer[2] & 0xf0) >> 4];
                frameSampleRate = MPEG1_SAMPLE_RATES[(buffer[2] & 0xc) >> 2];
            }
            else if (version == 2)
            {
                bitrate = MPEG2_BITRATES[(buffer[2] & 0xf0) >> 4];
                frameSampleRate = MPEG2_SAMPLE_RATES[(buffer[2] & 0xc) >> 2];
            }
            else if (version == 3)
            {
                bitrate = MPEG2_BITRATES[(buffer[2] & 0xf0) >> 4];
                frameSampleRate = MPEG25_SAMPLE_RATES[(buffer[2] & 0xc) >> 2];
            }
            else
            {
                bitrate = 0;
                frameSampleRate = 0;
            }

            if ((bitrate != 0) && (frameSampleRate != 0))
            {
                this.sampleRate = frameSampleRate;
                // The padding bit adds one byte to the frame length in this scan.
                int padding = (buffer[2] & 2) >> 1;
                int frameSize;

                // For version 1 at layers 2 and 3, the size is 144 × bitrate × 1000 / rate +
                // padding. At 128 and 44100 that is 18,432,000 / 44100 = 417 by integer division,
                // or 418 with padding. The other branches use 48, 24 and 72 in the same way.
                if (version == 1)
                {
                    if (layerNumber == 1)
                    {
                        this.samplesPerFrame = 384;
                        frameSize = bitrate * 48 * 1000 / frameSampleRate + padding;
                    }
                    else if ((layerNumber != 2) && (layerNumber != 3))
                    {
                        frameSize = 0;
                    }
                    else
                    {
                        this.samplesPerFrame = 1152;
                        frameSize = bitrate * 144 * 1000 / frameSampleRate + padding;
                    }
                }
                else
                {
                    if (layerNumber == 1)
                    {
                        this.samplesPerFrame = 192;
                        frameSize = bitrate * 24 * 1000 / frameSampleRate + padding;
                    }
                    else if ((layerNumber != 2) && (layerNumber != 3))
                    {
                        this.samplesPerFrame = 1152;
                        frameSize = bitrate * 144 * 1000 / frameSampleRate + padding;
                    }
                    else
                    {
                        this.samplesPerFrame = 576;
                        frameSize = bitrate * 72 * 1000 / frameSampleRate + padding;
                    }
                }

                int frameLevel;

                // Both channel-mode bits set means a single channel, and the level is then read
                // from different bit positions than for two channels.
                if ((buffer[3] & 0xc0) == 192)
                {
                    this.channelCount = 1;

                    if (version == 1)
                    {
                        // Joins the low bit of byte 8, as bit 7, with the top seven bits of byte
                        // 9, as bits 0 to 6, so the level ranges from 0 to 255.
                        frameLevel = ((buffer[8] & 1) << 7) + ((buffer[9] & 0xfe) >> 1);
                    }
                    else
                    {
                        frameLevel = ((buffer[7] & 3) << 6) + ((buffer[8] & 0xfc) >> 2);
                    }
                }
                else
                {
                    this.channelCount = 2;

                    if (version != 1)
                    {
                        // Two-channel frames of versions 2 and 3 get level 0, which pulls minLevel
                        // down to 0.
                        frameLevel = 0;
                    }
                    else
                    {
                        frameLevel = ((buffer[9] & 0x7f) << 1) + ((buffer[10] & 0x80) >> 7);
                    }
                }

                this.bitrateSum += bitrate;
                this.framePositions[this.frameCount] = position;
                this.frameSizes[this.frameCount] = frameSize;
                this.frameLevels[this.frameCount] = frameLevel;

                if (frameLevel < this.minLevel)
                {
                    this.minLevel = frameLevel;
                }

                if (frameLevel > this.maxLevel)
                {
                    this.maxLevel = frameLevel;
                }

                ++this.frameCount;

                // When the tables fill, the new size is estimated from the average bitrate. For a
                // 4,000,000-byte file at 128 and 44100, it is 4,000,000 / 128 = 31,250, then ×
                // 44100 / 144000 = 9,570, then × 11 / 10 = 10,527. The estimate is never below
                // double the current size.
                if (this.frameCount >= this.frameCapacity)
                {
                    // grow the tables using an estimate of the total frame count
                    this.averageBitrate = this.bitrateSum / this.frameCount;
                    int newCapacity = this.fileLength / this.averageBitrate * frameSampleRate / 144000 * 11 / 10;

                    if (newCapacity < this.frameCapacity * 2)
                    {
                        newCapacity = this.frameCapacity * 2;
                    }

                    int[] newPositions = new int[newCapacity];
                    int[] newSizes = new int[newCapacity];
                    int[] newLevels = new int[newCapacity];

                    // Only the first frameCount entries are copied; the rest of the new arrays
                    // stay zero.
                    for (int index = 0; index < this.frameCount; ++index)
                    {
                        newPositions[index] = this.framePositions[index];
                        newSizes[index] = this.frameSizes[index];
                        newLevels[index] = this.frameLevels[index];
                    }

                    this.framePositions = newPositions;
                    this.frameSizes = newSizes;
                    this.frameLevels = newLevels;
                    this.frameCapacity = newCapacity;
                }

                // Twelve bytes of the frame are already consumed, so only the remainder is
                // skipped. position advances by the whole frame, and bytesRead 0 forces a fresh
                // window at the next frame's start.
                stream.skip(frameSize - 12);
                position += frameSize;
                bytesRead = 0;
            }
            else
            {
                // A valid sync but a zero bitrate or sample rate: the two header bytes are dropped
                // and the other ten are kept.
                for (int index = 0; index < 10; ++index)
                {
                    buffer[index] = buffer[index + 2];
                }

                position += 2;
                bytesRead = 10;
            }
        }

        stream.close();

        if (this.frameCount > 0)
        {
            // Integer division, so the fraction is lost; no frames gives 0 instead of dividing by
            // zero.
            this.averageBitrate = this.bitrateSum / this.frameCount;
        }
        else
        {
            this.averageBitrate = 0;
        }
    }

    public final void scanVariableBitrateFrames() throws IOException
    {
        this.frameCount = 0;
        this.frameCapacity = 64;
        // Frames go into growable lists and become arrays only at the end, so this path needs no
        // size estimate.
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<Integer> sizes = new ArrayList<>();
        ArrayList<Integer> levels = new ArrayList<>();
        this.bitrateSum = 0;
        this.minLevel = 255;
        this.maxLevel = 0;
        this.fileLength = (int)this.file.length();
        FileInputStream stream = new FileInputStream(this.file);
        byte[] buffer = new byte[12];
        boolean checkId3 = true;
        int position = 0;
        int bytesRead = 0;
        // Remembered so the first frame's share can be taken back out of bitrateSum when that
        // frame is dropped.
        int firstFrameBitrate = 0;

        while (position < this.fileLength - 12)
        {
            bytesRead = fillBuffer(stream, buffer, bytesRead);

            if (bytesRead < 0)
            {
                break;
            }

            if (checkId3)
            {
                try
                {
                    // skip a leading "ID3" tag
                    if ((buffer[0] == 73) && (buffer[1] == 68) && (buffer[2] == 51) && (buffer[6] < 128))
                    {
                        int tagSize = ((buffer[6] & 0x7f) << 21 | (buffer[7] & 0x7f) << 14 | (buffer[8] & 0x7f) << 7 | buffer[9] & 0x7f) - 2;
                        stream.skip(tagSize);
                        position += tagSize + 12;
                        checkId3 = false;
                        bytesRead = 0;
                        continue;
                    }
                }
                catch (Exception e)
                {
                    // scan the buffer for a frame header instead
                }

                // Also cleared when no tag matched, so both paths look for a tag in the first
                // window only.
                checkId3 = false;
            }

            int syncOffset = 0;

            while ((syncOffset < 12) && (buffer[syncOffset] != -1))
            {
                ++syncOffset;
            }

            ProgressCallback callback = this.progressCallback;

            if ((callback != null) && (!callback.onProgress((double) position / this.fileLength)))
            {
                break;
            }

            if (syncOffset > 0)
            {
                for (int index = 0; index < 12 - syncOffset; ++index)
                {
                    buffer[index] = buffer[index + syncOffset];
                }

                // Same shift as in the constant scan, but control falls through to the end of the
                // loop instead of using continue.
                bytesRead = 12 - syncOffset;
                position += syncOffset;
            }
            else
            {
                byte header = buffer[1];
                int version;

                if ((header == -6) || (header == -5))
                {
                    version = 1;
                }
                else if ((header == -14) || (header == -13))
                {
                    version = 2;
                }
                else if ((header == -29) || (header == -30))
                {
                    version = 3;
                }
                else
                {
                    for (int index = 0; index < 11; ++index)
                    {
                        buffer[index] = buffer[index + 1];
                    }

                    ++position;
                    bytesRead = 11;
                    continue;
                }

                int layerBits = (header & 6) >> 1;
                int bitrate;
                int frameSampleRate;

                if (version == 1)
                {
                    bitrate = MPEG1_BITRATES[(buffer[2] & 0xf0) >> 4];
                    frameSampleRate = MPEG1_SAMPLE_RATES[(buffer[2] & 0xc) >> 2];
                }
                else if (version == 2)
                {
                    bitrate = MPEG2_BITRATES[(buffer[2] & 0xf0) >> 4];
                    frameSampleRate = MPEG2_SAMPLE_RATES[(buffer[2] & 0xc) >> 2];
                }
                else if (version == 3)
                {
                    bitrate = MPEG2_BITRATES[(buffer[2] & 0xf0) >> 4];
                    frameSampleRate = MPEG25_SAMPLE_RATES[(buffer[2] & 0xc) >> 2];
                }
                else
                {
                    bitrate = 0;
                    frameSampleRate = 0;
                }

                if ((bitrate != 0) && (frameSampleRate != 0))
                {
                    this.sampleRate = frameSampleRate;
                    int padding = (buffer[2] & 2) >> 1;
                    // The version and layer bits index SAMPLES_PER_FRAME directly: header -14
                    // gives version bits 2 and layer bits 1, which is 576 samples.
                    this.mpegVersion = (header & 0x18) >> 3;
                    this.layer = (header & 6) >> 1;
                    int samples = SAMPLES_PER_FRAME[this.mpegVersion][this.layer];
                    // General size formula: bitrate × 1000 × samples / 8 / rate + padding × slot
                    // size. At 64, 576 samples and 22050 this is 36,864,000 / 8 / 22050 = 208; at
                    // 128, 1152 and 44100 it is 417, plus 1 with padding.
                    int frameSize = bitrate * 1000 * samples / 8 / frameSampleRate + padding * BYTES_PER_SLOT[this.layer];
                    this.samplesPerFrame = samples;
                    int frameLevel;

                    if ((buffer[3] & 0xc0) == 192)
                    {
                        this.channelCount = 1;

                        if (version == 1)
                        {
                            frameLevel = ((buffer[8] & 1) << 7) + ((buffer[9] & 0xfe) >> 1);
                        }
                        else
                        {
                            frameLevel = ((buffer[7] & 3) << 6) + ((buffer[8] & 0xfc) >> 2);
                        }
                    }
                    else
                    {
                        this.channelCount = 2;

                        if (version != 1)
                        {
                            frameLevel = 0;
                        }
                        else
                        {
                            frameLevel = ((buffer[9] & 0x7f) << 1) + ((buffer[10] & 0x80) >> 7);
                        }
                    }

                    this.bitrateSum += bitrate;
                    positions.add(Integer.valueOf(position));
                    sizes.add(Integer.valueOf(frameSize));
                    levels.add(Integer.valueOf(frameLevel));

                    // Kept for the first accepted frame only, since that frame is removed later; it is
                    // the table bitrate, the one bitrateSum adds.
                    if (this.frameCount == 0)
                    {
                        firstFrameBitrate = bitrate;
                    }

                    if (frameLevel < this.minLevel)
                    {
                        this.minLevel = frameLevel;
                    }

                    if (frameLevel > this.maxLevel)
                    {
                        this.maxLevel = frameLevel;
                    }

                    ++this.frameCount;
                    // As in the constant scan, the 12 window bytes already read are subtracted
                    // from the skip.
                    stream.skip(frameSize - 12);
                    position += frameSize;
                    bytesRead = 0;
                }
                else
                {
                    for (int index = 0; index < 10; ++index)
                    {
                        buffer[index] = buffer[index + 2];
                    }

                    position += 2;
                    bytesRead = 10;
                }
            }
        }

        stream.close();

        // drop the first frame
        if (this.frameCount > 0)
        {
            positions.remove(0);
            sizes.remove(0);
            levels.remove(0);
            --this.frameCount;
            this.bitrateSum -= firstFrameBitrate;
        }

        // The arrays are sized to the lists, so unlike the constant path their length equals
        // frameCount.
        this.framePositions = this.toIntArray(positions);
        this.frameSizes = this.toIntArray(sizes);
        this.frameLevels = this.toIntArray(levels);

        if (this.frameCount > 0)
        {
            this.averageBitrate = this.bitrateSum / this.frameCount;
        }
        else
        {
            this.averageBitrate = 0;
        }
    }

    public final int[] toIntArray(ArrayList<Integer> values)
    {
        // Unboxes the values in order; an empty list gives an empty array.
        int[] result = new int[values.size()];

        for (int index = 0; index < values.size(); ++index)
        {
            result[index] = values.get(index).intValue();
        }

        return result;
    }

    // fills the buffer from the given offset; returns -1 at the end of the stream
    private static int fillBuffer(FileInputStream stream, byte[] buffer, int bytesRead) throws IOException
    {
        // Loops because read may return fewer bytes than asked for. If the stream ends before the
        // window is full, -1 is returned even when some bytes arrived, so a partial window is
        // never parsed.
        while (bytesRead < buffer.length)
        {
            int count = stream.read(buffer, bytesRead, buffer.length - bytesRead);

            if (count < 0)
            {
                return -1;
            }

            bytesRead += count;
        }

        return bytesRead;
    }

    // returns true as soon as two frames with different bitrates are found
    public final boolean isVariableBitrate() throws IOException
    {
        this.fileLength = (int)this.file.length();
        FileInputStream stream = new FileInputStream(this.file);
        byte[] buffer = new byte[12];
        // Starts true, and only the two end-of-data exits set it to false, so leaving through a
        // bitrate mismatch returns true.
        boolean bitrateChanged = true;
        boolean checkId3 = true;
        int position = 0;
        int bytesRead = 0;
        // A value of 0 means no frame seen yet, so the first frame can never count as a change.
        int previousBitrate = 0;

        while (true)
        {
            if (position >= this.fileLength - 12)
            {
                bitrateChanged = false;
                break;
            }

            bytesRead = fillBuffer(stream, buffer, bytesRead);

            if (bytesRead < 0)
            {
                bitrateChanged = false;
                break;
            }

            if (checkId3)
            {
                checkId3 = false;

                try
                {
                    // skip a leading "ID3" tag
                    if ((buffer[0] == 73) && (buffer[1] == 68) && (buffer[2] == 51) && (buffer[6] < 128))
                    {
                        int tagSize = ((buffer[6] & 0x7f) << 21 | (buffer[7] & 0x7f) << 14 | (buffer[8] & 0x7f) << 7 | buffer[9] & 0x7f) - 2;
                        stream.skip(tagSize);
                        position += tagSize + 12;
                        bytesRead = 0;
                        continue;
                    }
                }
                catch (Exception e)
                {
                    // scan the buffer for a frame header instead
                }
            }

            int syncOffset = 0;

            while ((syncOffset < 12) && (buffer[syncOffset] != -1))
            {
                ++syncOffset;
            }

            if (syncOffset > 0)
            {
                for (int index = 0; index < 12 - syncOffset; ++index)
                {
                    buffer[index] = buffer[index + syncOffset];
                }

                bytesRead = 12 - syncOffset;
                position += syncOffset;
                continue;
            }

            byte header = buffer[1];
            int version;

            if ((header == -6) || (header == -5))
            {
                version = 1;
            }
            else if ((header == -14) || (header == -13))
            {
                version = 2;
            }
            else if ((header == -29) || (header == -30))
            {
                version = 3;
            }
            else
            {
                for (int index = 0; index < 11; ++index)
                {
                    buffer[index] = buffer[index + 1];
                }

                ++position;
                bytesRead = 11;
                continue;
            }

            int layerBits = (header & 6) >> 1;
            int bitrate;
            int frameSampleRate;

            if (version == 1)
            {
                // A table bitrate different from the previous frame's ends the walk, and the
                // method reports variable bitrate.
                if ((previousBitrate != 0) && (previousBitrate != MPEG1_BITRATES[(buffer[2] & 0xf0) >> 4]))
                {
                    break;
                }

                bitrate = MPEG1_BITRATES[(buffer[2] & 0xf0) >> 4];
                frameSampleRate = MPEG1_SAMPLE_RATES[(buffer[2] & 0xc) >> 2];
                previousBitrate = bitrate;
            }
            else if (version == 2)
            {
                if ((previousBitrate != 0) && (previousBitrate != MPEG2_BITRATES[(buffer[2] & 0xf0) >> 4]))
                {
                    break;
                }

                bitrate = MPEG2_BITRATES[(buffer[2] & 0xf0) >> 4];
                frameSampleRate = MPEG2_SAMPLE_RATES[(buffer[2] & 0xc) >> 2];
                previousBitrate = bitrate;
            }
            else if (version != 3)
            {
                bitrate = 0;
                frameSampleRate = 0;
            }
            else
            {
                if ((previousBitrate != 0) && (previousBitrate != MPEG2_BITRATES[(buffer[2] & 0xf0) >> 4]))
                {
                    break;
                }

                bitrate = MPEG2_BITRATES[(buffer[2] & 0xf0) >> 4];
                frameSampleRate = MPEG25_SAMPLE_RATES[(buffer[2] & 0xc) >> 2];
                previousBitrate = bitrate;
            }

            if ((bitrate != 0) && (frameSampleRate != 0))
            {
                int padding = (2 & buffer[2]) >> 1;
                // Sets mpegVersion, layer and samplesPerFrame as a side effect, so they hold the
                // last frame's values even before a full scan runs.
                this.mpegVersion = (header & 0x18) >> 3;
                this.layer = (header & 6) >> 1;
                int samples = SAMPLES_PER_FRAME[this.mpegVersion][this.layer];
                int frameSize = bitrate * 1000 * samples / 8 / frameSampleRate + padding * BYTES_PER_SLOT[this.layer];
                this.samplesPerFrame = samples;
                stream.skip(frameSize - 12);
                position += frameSize;
                bytesRead = 0;
                continue;
            }

            // A sync byte with a zero bitrate or sample rate: two bytes are dropped and the search
            // goes on, as in the scanners.
            for (int index = 0; index < 10; ++index)
            {
                buffer[index] = buffer[index + 2];
            }

            position += 2;
            bytesRead = 10;
        }

        stream.close();
        return bitrateChanged;
    }

    /**
     * Returns a new factory on each call; the factory keeps no state.
     */
    public static ReaderFactory createFactory()
    {
        return new Mp3Reader.Mp3ReaderFactory();
    }

    /**
     * In thousands of bits per second, like the bitrate tables; it is 0 before any frame is
     * counted.
     */
    @Override
    public int getAverageBitrate()
    {
        return this.averageBitrate;
    }

    @Override
    public int getFrameCount()
    {
        return this.frameCount;
    }

    @Override
    public int getSampleRate()
    {
        return this.sampleRate;
    }

    /**
     * Returns the table itself, not a copy, so changes by a caller show up in the reader; after a
     * constant-bitrate scan it can be longer than frameCount.
     */
    @Override
    public int[] getFrameLevels()
    {
        return this.frameLevels;
    }

    /**
     * Taken from the last accepted header.
     */
    @Override
    public int getSamplesPerFrame()
    {
        return this.samplesPerFrame;
    }

    @Override
    public String getFormatName()
    {
        return "MP3";
    }

    /**
     * Each createReader call returns a new, unscanned reader.
     */
    public static class Mp3ReaderFactory implements ReaderFactory
    {
        @Override
        public AudioExtensions createReader()
        {
            return new Mp3Reader();
        }

        @Override
        public String[] getSupportedExtensions()
        {
            return new String[]{"mp3"};
        }
    }

    /**
     * Copies the frames as they are. A frame that only carries a Xing/Info/VBRI header is left out:
     * its frame count and size would describe the whole source, not the copy.
     */
    @Override
    public void writeParts(File outputFile, int[] ranges) throws IOException
    {
        try (RandomAccessFile in = new RandomAccessFile(this.file, "r");
             OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile)))
        {
            byte[] frame = new byte[4096];

            // ranges holds pairs of start frame and frame count. For example, {10, 5, 100, 3}
            // copies frames 10 to 14 and then 100 to 102, in the order the pairs are given.
            for (int range = 0; range < ranges.length; range += 2)
            {
                // The end is clamped to frameCount and the start to 0, so a range that runs past
                // either edge copies only the frames that exist.
                int end = Math.min(this.frameCount, ranges[range] + ranges[range + 1]);

                for (int index = Math.max(0, ranges[range]); index < end; ++index)
                {
                    // At most 4096 bytes of each frame are read and written.
                    int size = Math.min(this.frameSizes[index], frame.length);
                    // Each frame is read from its recorded offset, so frames are copied without
                    // the bytes between them in the source.
                    in.seek(this.framePositions[index]);
                    in.readFully(frame, 0, size);

                    if (!isInfoFrame(frame, size))
                    {
                        out.write(frame, 0, size);
                    }
                }
            }
        }
    }

    // the tag sits after the 4-byte header, the CRC if any, and the side information
    public static boolean isInfoFrame(byte[] frame, int size)
    {
        boolean mpeg1 = (frame[1] & 0x18) == 0x18;
        boolean mono = (frame[3] & 0xc0) == 0xc0;
        // The tag offset is the 4 header bytes, plus 2 when the protection bit is 0, plus 17 or 32
        // side-information bytes for version 1 or 9 or 17 for the others. A version-1 stereo frame
        // without CRC gives 4 + 0 + 32 = 36.
        int at = 4 + ((frame[1] & 1) == 0 ? 2 : 0) + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        // The tag is only read when all four of its bytes lie within the bytes read; otherwise
        // that check cannot match.
        String xing = at + 4 <= size ? new String(frame, at, 4, StandardCharsets.US_ASCII) : "";
        // The VBRI tag is checked at the fixed offset 36, and only in frames of at least 40 bytes.
        String vbri = size >= 40 ? new String(frame, 36, 4, StandardCharsets.US_ASCII) : "";
        return xing.equals("Xing") || xing.equals("Info") || vbri.equals("VBRI");
    }
}
