/*
 * Parses a decoder configuration record for AVC video. After a four-byte skip it reads the NAL
 * length size, then the SPS and PPS units, each read as a 16-bit length followed by that many
 * bytes, and describes the stream from the first SPS. readNalUnit does the per-unit reading and
 * advances the shared read position, so the units must be read in record order. Array overruns
 * from short input surface as ParserException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AvcConfig {
  /**
   * Holds the raw SPS units first and the PPS units after them, each without its length prefix.
   */
  public final List nalUnits;
  /**
   * Number of bytes used for each NAL unit length prefix in the stream: 1, 2 or 4.
   */
  public final int nalUnitLengthSize;
  public final int width;
  public final int height;
  public final int cropLeft;
  public final int cropTop;
  public final int bitDepthLuma;
  public final int bitDepthChroma;
  public final int chromaFormat;
  public final float pixelAspectRatio;
  public final String codecs;

  public static AvcConfig parse(ParsableByteArray data) throws ParserException {
    String codecs;
    int width;
    int height;
    int cropLeft;
    int cropTop;
    int bitDepthLuma;
    int bitDepthChroma;
    int chromaFormat;
    float pixelAspectRatio;
    try {
      data.skipBytes(4);
      // Takes the low two bits plus one: a byte of 0xFF gives 4 and 0xFC gives 1. The result 3 is
      // refused below.
      int lengthSize = (data.readUnsignedByte() & 3) + 1;
      if (lengthSize != 3) {
        List nalUnits = new ArrayList<>();
        // Only the low five bits count SPS units, while the PPS count below uses the whole byte.
        int numSps = data.readUnsignedByte() & 31;
        for (int i = 0; i < numSps; i++) {
          nalUnits.add(readNalUnit(data));
        }
        int numPps = data.readUnsignedByte();
        for (int i = 0; i < numPps; i++) {
          nalUnits.add(readNalUnit(data));
        }
        if (numSps > 0) {
          // SPS units come first in nalUnits, so index 0 is the first SPS. Stored units carry no
          // length prefix or start code, so its payload starts after the one-byte NAL header.
          byte[] spsBytes = (byte[]) nalUnits.get(0);
          SpsData sps =
              NalUtil.parseSps(spsBytes, 1, spsBytes.length);
          width = sps.width;
          height = sps.height;
          cropLeft = sps.cropLeftOffset;
          cropTop = sps.cropTopOffset;
          bitDepthLuma = sps.bitDepthLuma;
          bitDepthChroma = sps.bitDepthChroma;
          chromaFormat = sps.chromaFormat;
          pixelAspectRatio = sps.pixelAspectRatio;
          codecs = Util.buildAvcCodecString(sps.profileIdc, sps.constraintFlags, sps.levelIdc);
        } else {
          // Without an SPS the dimensions and formats are unknown, so they are set to -1, the
          // codec string to null and the aspect ratio to square pixels.
          width = -1;
          height = -1;
          codecs = null;
          cropLeft = -1;
          cropTop = -1;
          bitDepthLuma = -1;
          bitDepthChroma = -1;
          chromaFormat = -1;
          pixelAspectRatio = 1.0f;
        }
        return new AvcConfig(nalUnits, lengthSize, width, height, cropLeft, cropTop,
            bitDepthLuma, bitDepthChroma, chromaFormat, pixelAspectRatio, codecs);
      }
      // A length size of 3 throws IllegalStateException, which the catch below does not turn into
      // ParserException.
      throw new IllegalStateException();
    } catch (ArrayIndexOutOfBoundsException e) {
      throw ParserException.create("Error parsing AVC config", e);
    }
  }

  public static byte[] readNalUnit(ParsableByteArray data) {
    // For example, a length of 16 copies the next 16 bytes and leaves the position just after
    // them.
    int length = data.readUnsignedShort();
    int offset = data.getPosition();
    data.skipBytes(length);
    return Util.copyOfRange(data.getData(), offset, offset + length);
  }

  public AvcConfig(List nalUnits, int nalUnitLengthSize, int width, int height, int cropLeft, int cropTop, int bitDepthLuma, int bitDepthChroma, int chromaFormat, float pixelAspectRatio, String codecs) {
    this.nalUnits = nalUnits;
    this.nalUnitLengthSize = nalUnitLengthSize;
    this.width = width;
    this.height = height;
    this.cropLeft = cropLeft;
    this.cropTop = cropTop;
    this.bitDepthLuma = bitDepthLuma;
    this.bitDepthChroma = bitDepthChroma;
    this.chromaFormat = chromaFormat;
    this.pixelAspectRatio = pixelAspectRatio;
    this.codecs = codecs;
  }
}
