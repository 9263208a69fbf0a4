/*
 * Contract for a stage that takes frames through input buffers and hands processed data back
 * through output buffers.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface FrameProcessor {

    /**
     * A zero-capacity direct buffer in native byte order.
     */
    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    StreamFormat processFrame(StreamFormat frame)
            throws UnsupportedFormatException;

    void setInputBuffer(ByteBuffer inputBuffer);

    ByteBuffer getOutputBuffer();

    void drain();

    boolean isActive();

    boolean isEnded();

    void reset();

    void release();
}
