/*
 * Extends BufferedInputStream but replaces its buffer with an array taken from the pool right
 * after construction.
 */
package com.bumptech.glide.load.resource.bitmap;

import java.io.BufferedInputStream;
import java.io.InputStream;

import memory.BytePool;

/** A buffered stream with mark and reset whose buffer comes from a pool; release() gives it back. */
public class RecyclableBufferedInputStream extends BufferedInputStream {
    private final BytePool pool;

    public RecyclableBufferedInputStream(InputStream in, BytePool pool) {
        // A size of 1 keeps the superclass's own buffer tiny, since the pooled array replaces it
        // at once.
        super(in, 1);
        this.pool = pool;
        buf = pool.get();
    }

    /** Returns the buffer to the pool; the stream is not read after this. */
    public synchronized void release() {
        // The null check makes a second release do nothing, so the same array is never put into
        // the pool twice.
        if (buf != null) {
            pool.put(buf);
            buf = null;
        }
    }
}
