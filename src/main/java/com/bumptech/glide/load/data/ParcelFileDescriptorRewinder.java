/*
 * Wraps one ParcelFileDescriptor. rewindAndGet moves the descriptor's shared file offset to zero
 * through a FileInputStream channel on the same descriptor and then returns it, so every stream
 * opened on it afterwards starts at byte zero. A failed seek is rethrown as IllegalStateException.
 */
package com.bumptech.glide.load.data;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

/** Hands out a file descriptor, each time rewound to the start of its file. */
public final class ParcelFileDescriptorRewinder {
    private final ParcelFileDescriptor descriptor;

    public ParcelFileDescriptorRewinder(ParcelFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public ParcelFileDescriptor rewindAndGet() {
        try {
            new FileInputStream(descriptor.getFileDescriptor()).getChannel().position(0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot rewind the file", e);
        }
        return descriptor;
    }
}
