/*
 * Provides the buffer handling that streaming codecs share. Subclasses write output into a Context
 * through ensureCapacity, and readResults copies it out and advances the read position. decode
 * runs a whole array through processBuffer in a fresh Context and returns everything written. All
 * per-pass state lives in Context, so the codec object itself keeps only final sizes.
 */
package com.huawei.hiresearch.sensorprosdk.encrypt.codec;

/**
 * Base for streaming codecs. Output builds up in a Context buffer that starts at
 * getDefaultBufferSize bytes, doubles when it runs short, and is drained by readResults.
 */
public abstract class BaseCodec {
    private final int lineLength;
    private final int unitSize;
    protected final int chunkSize;
    private final int padSize;

    protected BaseCodec(int padSize, int unitSize, int length, int lineLength) {
        this.padSize = padSize;
        this.unitSize = unitSize;
        // Rounds length down to a whole number of units, or 0 when length or lineLength is not
        // positive. For example, length 76 with unitSize 4 gives 76, and length 10 with unitSize 4
        // gives 8.
        this.chunkSize = (length <= 0 || lineLength <= 0) ? 0 : length / unitSize * unitSize;
        this.lineLength = lineLength;
    }

    int available(Context context) {
        // Unread bytes lie between readPos and writePos; with no buffer the count is 0.
        return context.buffer != null ? context.writePos - context.readPos : 0;
    }

    private byte[] resizeBuffer(Context context) {
        if (context.buffer == null) {
            context.buffer = new byte[this.getDefaultBufferSize()];
            context.writePos = 0;
            context.readPos = 0;
        } else {
            // The whole old array is copied into the same positions, so readPos and writePos stay
            // valid after the swap.
            byte[] newBuffer = new byte[context.buffer.length * 2];
            System.arraycopy(context.buffer, 0, newBuffer, 0, context.buffer.length);
            context.buffer = newBuffer;
        }

        return context.buffer;
    }

    protected byte[] ensureCapacity(int size, Context context) {
        // Keeps the current array while writePos + size still fits; otherwise it allocates the
        // first buffer or doubles the existing one.
        return context.buffer != null && context.buffer.length >= context.writePos + size ? context.buffer : this.resizeBuffer(context);
    }

    int readResults(byte[] output, int offset, int length, Context context) {
        if (context.buffer != null) {
            int count = Math.min(this.available(context), length);
            // Copies at most the unread count, so a caller asking for more gets a shorter count
            // back.
            System.arraycopy(context.buffer, context.readPos, output, offset, count);
            context.readPos += count;
            if (context.readPos >= context.writePos) {
                // Once everything has been read, the buffer is dropped, and the next
                // ensureCapacity starts a fresh default-size array at position 0.
                context.buffer = null;
            }

            return count;
        } else {
            // With nothing buffered, it returns -1 only after eof has been set, and 0 otherwise.
            return context.eof ? -1 : 0;
        }
    }

    public byte[] decodeString(String text) {
        return this.decode(Utf8Converter.toUtf8Bytes(text));
    }

    public byte[] decode(byte[] data) {
        // Null or empty input is returned as the same reference without touching a Context.
        if (data != null && data.length != 0) {
            Context context = new Context();
            this.processBuffer(data, 0, data.length, context);
            // Calls processBuffer a second time with length -1; the result size is then read from
            // writePos after both calls.
            this.processBuffer(data, 0, -1, context);
            byte[] result = new byte[context.writePos];
            this.readResults(result, 0, result.length, context);
            return result;
        } else {
            return data;
        }
    }

    protected abstract boolean isInAlphabet(byte value);

    protected boolean containsEncodeChars(byte[] data) {
        if (data == null) {
            return false;
        } else {
            int length = data.length;

            // Returns true at the first byte that is either the padding character or in the
            // subclass alphabet; an empty array yields false.
            for(int index = 0; index < length; ++index) {
                byte value = data[index];
                // 61 is the '=' padding character
                if (61 == value || this.isInAlphabet(value)) {
                    return true;
                }
            }

            return false;
        }
    }

    protected int getDefaultBufferSize() {
        return 8192;
    }

    abstract void processBuffer(byte[] data, int offset, int length, Context context);

    static class Context {
        boolean eof;
        byte[] buffer;
        int currentLinePos;
        int modulus;
        int writePos;
        int readPos;

        Context() {
        }
    }
}
