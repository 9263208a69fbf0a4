/*
 * Presents a sequence of ByteBuffers as one InputStream, reading each buffer from its position up
 * to its limit. Reads go through the backing array when there is one, and otherwise through native
 * address reads via UnsafeAccess. The stream tracks which buffer it is on, and bufferIndex equal
 * to bufferCount means end of data.
 */
package unnamed;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;

public final class ByteBufferInputStream extends InputStream {

    public Iterator bufferIterator;
    public int bufferCount;
    public int bufferIndex;
    public ByteBuffer currentBuffer;
    public int currentPosition;
    public long currentAddress;
    public boolean isArrayBacked;
    public byte[] array;
    public int arrayOffset;

    public ByteBufferInputStream(Iterable buffers) {
        bufferIterator = buffers.iterator();
        bufferCount = 0;
        // The iterable is walked a second time only to count buffers, so it must yield the same
        // buffers the saved iterator will.
        for (Object buffer : buffers) {
            bufferCount++;
        }
        // Starting at -1 lets the first advanceToNextBuffer call land on index 0.
        bufferIndex = -1;
        // With no buffers, an empty buffer is installed and bufferIndex 0 equals bufferCount 0, so
        // every read returns -1.
        if (!advanceToNextBuffer()) {
            currentBuffer = ProtoInternals.EMPTY_BYTE_BUFFER;
            bufferIndex = 0;
            currentPosition = 0;
            currentAddress = 0;
        }
    }

    public final void advance(int bytes) {
        currentPosition += bytes;
        // Reaching the limit moves to the next buffer. After the last one, bufferIndex becomes
        // bufferCount and reads report end of stream.
        if (currentPosition == currentBuffer.limit()) {
            advanceToNextBuffer();
        }
    }

    public final boolean advanceToNextBuffer() {
        bufferIndex++;
        Iterator it = bufferIterator;
        if (it.hasNext()) {
            currentBuffer = (ByteBuffer) it.next();
        } else {
            return false;
        }
        currentPosition = currentBuffer.position();
        if (currentBuffer.hasArray()) {
            isArrayBacked = true;
            array = currentBuffer.array();
            arrayOffset = currentBuffer.arrayOffset();
        } else {
            isArrayBacked = false;
            currentAddress = UnsafeAccess.addressOf(currentBuffer);
            array = null;
        }
        return true;
    }

    @Override
    public final int read() {
        if (bufferIndex == bufferCount) {
            return -1;
        } else if (isArrayBacked) {
            int result = array[currentPosition + arrayOffset] & 0xFF;
            advance(1);
            return result;
        } else {
            int result = UnsafeAccess.getByte(currentPosition + currentAddress) & 0xFF;
            advance(1);
            return result;
        }
    }

    @Override
    public final int read(byte[] target, int offset, int length) {
        if (bufferIndex == bufferCount) {
            return -1;
        }
        // Bulk reads stop at the end of the current buffer, so a call can return fewer bytes than
        // asked. For example, asking for 10 with 4 left returns 4.
        int bytesLeftInCurrentBuffer = currentBuffer.limit() - currentPosition;
        if (length > bytesLeftInCurrentBuffer) {
            length = bytesLeftInCurrentBuffer;
        }
        if (isArrayBacked) {
            System.arraycopy(array, currentPosition + arrayOffset, target, offset, length);
            advance(length);
            return length;
        } else {
            // Direct buffers are read by moving position to the tracked offset and then restoring
            // it, which leaves the caller's buffer position unchanged.
            int pos = currentBuffer.position();
            currentBuffer.position(currentPosition);
            currentBuffer.get(target, offset, length);
            currentBuffer.position(pos);
            advance(length);
            return length;
        }
    }
}
