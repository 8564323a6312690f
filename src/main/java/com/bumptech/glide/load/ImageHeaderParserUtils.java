/*
 * Runs a list of image header parsers over one image source, given as a file descriptor, an
 * InputStream or a ByteBuffer. Each public method wraps its source in a reader callback that feeds
 * one parser and then returns the source to its start. getOrientationInternal or getTypeInternal
 * calls that callback once per parser until one of them gives a known answer. Restoring the source
 * after every parser, even one that throws, is what lets each later parser see the same bytes.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import buffer.BufferUtils;
import memory.BytePool;

/**
 * Asks each parser in list order and returns the first result that is not UNKNOWN. An empty list
 * yields UNKNOWN.
 */
public final class ImageHeaderParserUtils
{

    /**
     * One parser's orientation read over a wrapped source, so that getOrientationInternal uses a
     * single loop for all three kinds of source.
     */
    private interface OrientationReader
    {
        int getOrientation(ImageHeaderParser parser);
    }

    /**
     * One parser's type read over a wrapped source, so that getTypeInternal uses a single loop for
     * all three kinds of source.
     */
    private interface TypeReader
    {
        ImageHeaderParser.ImageType getType(ImageHeaderParser parser);
    }

    /**
     * Descriptor variant. There is no null check, so a rewinder must be passed. Every parser reads
     * through its own buffered stream, whose buffer is borrowed from byteArrayPool.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder fileDescriptorRewinder,
            final BytePool byteArrayPool) {
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser)
            {
                RecyclableBufferedInputStream markStream = null;
                try {
                    // Each parser gets a fresh stream over the descriptor.
                    // fileDescriptorRewinder.rewindAndGet() is called again in finally after every
                    // parser, even one that threw.
                    markStream = new RecyclableBufferedInputStream(
                            new FileInputStream(fileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
                            byteArrayPool);
                    // The borrowed buffer goes back to the pool in finally, so a parser that
                    // throws does not keep it out of the pool.
                    return parser.getOrientation(markStream, byteArrayPool);
                } finally {
                    if (markStream != null) {
                        markStream.release();
                    }
                    // Leaves the descriptor at offset zero for the next parser, and for the caller
                    // once the loop ends.
                    fileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, final InputStream is,
            final BytePool byteArrayPool) {
        // A null stream returns UNKNOWN_ORIENTATION without consulting any parser.
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }

        // Only streams without mark support are wrapped. After each parser, reset returns to the
        // marked position so the next parser reads the same bytes.
        final InputStream markWrapped = is.markSupported() ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
        // Parsers may read up to 5MB before the stream is reset
        markWrapped.mark(5 * 1024 * 1024);
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) {
                try {
                    try {
                        // reset can throw IOException when the mark is no longer valid, for
                        // example after a parser has read past the 5MB limit. Because reset runs
                        // in finally, its exception replaces any exception the parser threw.
                        return parser.getOrientation(markWrapped, byteArrayPool);
                    } finally {
                        markWrapped.reset();
                    }
                } catch (IOException e) {
                    // The IOException escapes OrientationReader.getOrientation, which cannot declare
                    // it. Callers receive the original exception, not a wrapper.
                    throw sneakyThrow(e);
                }
            }
        });
    }
    /**
     * ByteBuffer variant. A null buffer answers UNKNOWN_ORIENTATION without consulting any parser.
     * Every parser reads the same buffer object, so its reads move the shared position until the
     * rewind.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer,
            final BytePool byteArrayPool) {
        if (byteBuffer == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }

        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) {
                try {
                    // The rewind goes to position zero, not to the caller's starting position: a
                    // buffer passed in at position 10 ends at position 0.
                    return parser.getOrientation(byteBuffer, byteArrayPool);
                } finally {
                    // Rewinding after every parser, even one that threw, gives each parser the
                    // buffer from its start.
                    BufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Stops at the first known orientation. If parser A returns UNKNOWN_ORIENTATION and parser B
     * returns 6, the result is 6 and later parsers are never called. An exception from a callback
     * ends the loop and propagates to the caller.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader call) {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final int result = call.getOrientation(parser);
            if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return result;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }
    /**
     * Type from a descriptor, with the same fresh pooled stream per parser, the same buffer
     * release and the same rewind after each parser as the orientation variant.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder fileDescriptorRewinder, final BytePool byteArrayPool) {
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) {
                RecyclableBufferedInputStream markStream = null;
                try {
                    markStream = new RecyclableBufferedInputStream(
                            new FileInputStream(fileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
                            byteArrayPool);
                    return parser.getType(markStream);
                } finally {
                    if (markStream != null) {
                        markStream.release();
                    }
                    fileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final InputStream is,
            final BytePool byteArrayPool) {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // Same mark and reset scheme as the orientation stream variant. The parsers get only the
        // stream here, but the pool is still needed to wrap a stream that lacks mark support.
        final InputStream markWrapped = is.markSupported() ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
        // Parsers may read up to 5MB before the stream is reset
        markWrapped.mark(5 * 1024 * 1024);
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) {
                try {
                    try {
                        return parser.getType(markWrapped);
                    } finally {
                        markWrapped.reset();
                    }
                } catch (IOException e) {
                    // An IOException from reset is rethrown unchanged, as in the orientation
                    // variant.
                    throw sneakyThrow(e);
                }
            }
        });
    }

    /**
     * Unlike the stream variants, the ByteBuffer path needs no byte pool to detect the type.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) {
                try {
                    return parser.getType(byteBuffer);
                } finally {
                    BufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Same first-known-answer loop as getOrientationInternal, compared against ImageType.UNKNOWN:
     * parsers that answer UNKNOWN and then PNG give PNG.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader call) {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final ImageHeaderParser.ImageType result = call.getType(parser);
            if (result != ImageHeaderParser.ImageType.UNKNOWN) {
                return result;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // it is. The RuntimeException return type only lets callers write throw sneakyThrow(e), so
        // the compiler treats that branch as ending.
        throw (T) throwable;
    }
}
