/*
 * Creates direct byte buffers in native byte order, plus short, int and float views over such
 * buffers. It also lends out one shared 131072-byte buffer for short-lived use.
 */
package com.calvarex.collect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class Buffers {

    private static final ByteBuffer sharedBytes = allocateBytes(131072);
    private static final FloatBuffer sharedFloats = allocateFloats(24576);
    private static final IntBuffer sharedInts = allocateInts(256);

    // Static methods
    //
    public static ByteBuffer acquireBytes(int capacity) {
        ByteBuffer byteBuffer;
        // Requests of up to 131072 bytes all get the same shared buffer, reset to position 0 and
        // full limit. Its capacity can therefore exceed the request, and each caller must finish
        // with it before the next acquire.
        if (capacity <= sharedBytes.capacity()) {
            ((Buffer) sharedBytes).clear();
            byteBuffer = sharedBytes;
        } else {
            byteBuffer = allocateBytes(capacity);
        }
        return byteBuffer;
    }

    public static ByteBuffer allocateBytes(int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

    public static ShortBuffer allocateShorts(int capacity) {
        return allocateBytes(capacity << 1).asShortBuffer();
    }

    public static IntBuffer allocateInts(int capacity) {
        // Four bytes per int, so 256 ints take 1024 bytes.
        return allocateBytes(capacity << 2).asIntBuffer();
    }

    public static FloatBuffer allocateFloats(int capacity) {
        return allocateBytes(capacity << 2).asFloatBuffer();
    }

}
