/*
 * Keeps returned arrays on a stack and hands them out again, allocating a new 64 KiB array only
 * when the stack is empty. Both methods synchronize on the pool.
 */
package memory;

import java.util.ArrayDeque;

/** Byte arrays of 64 KiB kept for reuse. */
public class BytePool {
    private static final int SIZE = 64 * 1024;
    private final ArrayDeque<byte[]> free = new ArrayDeque<>();

    public synchronized byte[] get() {
        byte[] bytes = free.poll();
        return bytes != null ? bytes : new byte[SIZE];
    }

    public synchronized void put(byte[] bytes) {
        free.push(bytes);
    }
}
