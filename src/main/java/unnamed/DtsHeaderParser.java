/*
 * Reads fixed fields from a DTS header and turns them into an audio track format. A first byte of
 * 0x7F is read as is. Otherwise a copy is byte-swapped in pairs when it starts with 0xFE or 0xFF,
 * and repacked from 14-bit words when its first byte is then 0x1F. Channel count, sample rate and
 * bitrate come from lookup tables indexed by header fields. The result also carries the given id,
 * language and DRM data.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzad;

import java.util.Arrays;

/** Utility methods for parsing DTS headers. */
public final class DtsHeaderParser {

    /**
     * Channel count indexed by the 6-bit amode field, e.g. amode 9 gives 5 channels.
     */
    public static final int CHANNELS_BY_AMODE[] =
            new int[]{
                    1,
                    2,
                    2,
                    2,
                    2,
                    3,
                    3,
                    4,
                    4,
                    5,
                    6,
                    6,
                    6,
                    7,
                    8,
                    8,
            };

    /**
     * Sample rate indexed by the 4-bit sfreq field, e.g. sfreq 13 gives 48000; a -1 entry is
     * passed to the builder unchanged.
     */
    public static final int[] SAMPLE_RATES_BY_SFREQ =
            new int[]{
                    -1,
                    8000,
                    16000,
                    32000,
                    -1,
                    -1,
                    11025,
                    22050,
                    44100,
                    -1,
                    -1,
                    12000,
                    24000,
                    48000,
                    -1,
                    -1
            };

    /**
     * Indexed by the 5-bit rate field; the 29 entries cover values 0 to 28, and parseDtsHeader
     * maps 29 to 31 to a bitrate of -1.
     */
    public static final int[] BITRATES_BY_RATE =
            new int[]{
                    64,
                    112,
                    128,
                    192,
                    224,
                    256,
                    384,
                    448,
                    512,
                    640,
                    768,
                    896,
                    1024,
                    1152,
                    1280,
                    1536,
                    1920,
                    2048,
                    2304,
                    2560,
                    2688,
                    2816,
                    2823,
                    2944,
                    3072,
                    3840,
                    4096,
                    6144,
                    7680
            };

    public static TrackFormat
    parseDtsHeader(byte bytes[], String id, String language, zzad rawDrmInitData) {
        BitBuffer headerData;
        if (bytes[0] == 0x7F) {
            headerData = new BitBuffer(bytes, bytes.length);
        } else {
            // Work on a copy, since the bytes may be rearranged
            bytes = Arrays.copyOf(bytes, bytes.length);
            if (bytes[0] == (byte) 0xFE || bytes[0] == (byte) 0xFF) {
                // swap each pair of bytes
                for (int i = 0; i < bytes.length - 1; i += 2) {
                    // Pairs are swapped from the start; with an odd length the last byte stays in
                    // place.
                    byte b = bytes[i];
                    bytes[i] = bytes[i + 1];
                    bytes[i + 1] = b;
                }
            }
            headerData = new BitBuffer(bytes, bytes.length);
            // Checked after the swap, so input whose first byte becomes 0x1F after swapping is
            // repacked as well.
            if (bytes[0] == 0x1F) {
                // repack 16-bit words into 14-bit words
                BitBuffer in = new BitBuffer(bytes, bytes.length);
                // Each 16-bit word read from in loses its top 2 bits and its low 14 are appended
                // to headerData, e.g. four words yield 56 bits.
                while (in.bitsLeft() >= 16) {
                    in.skipBits(2);
                    headerData.putInt(in.readBits(14), 14);
                }
            }
            // Resets headerData over the bytes so the fields below are read from the beginning.
            headerData.reset(bytes, bytes.length);
        }

        // Skips 60 bits to reach the amode field.
        headerData.skipBits(32 + 1 + 5 + 1 + 7 + 14);

        int amode = headerData.readBits(6);
        int channelCount = CHANNELS_BY_AMODE[amode];

        int sfreq = headerData.readBits(4);
        int sampleRate = SAMPLE_RATES_BY_SFREQ[sfreq];

        int rate = headerData.readBits(5);
        // e.g. rate 3 gives 192 * 1000 / 2 = 96000, while rate 29 to 31 gives -1.
        int bitrate = rate < 29 ? (BITRATES_BY_RATE[rate] * 1000 / 2) : -1;

        headerData.skipBits(10);

        // A non-zero 2-bit field adds one channel, e.g. amode 9 with it set gives 6.
        channelCount += headerData.readBits(2) > 0 ? 1 : 0;

        TrackFormatBuilder builder = new TrackFormatBuilder();
        builder.setId(id);
        builder.setSampleMimeType("audio/vnd.dts");
        builder.setBitrate(bitrate);
        builder.setChannelCount(channelCount);
        builder.setSampleRate(sampleRate);
        builder.setDrmInitData(rawDrmInitData);
        builder.setLanguage(language);

        return builder.build();
    }
}
