/*
 * Declares how a parser reports an image's type and orientation from either a stream or a
 * ByteBuffer; the orientation variants also receive a BytePool. ImageHeaderParserUtils tries
 * several such parsers in turn over the same image.
 */
package com.bumptech.glide.load;

import java.io.InputStream;
import java.nio.ByteBuffer;

import memory.BytePool;

/** Reads an image's type and orientation from the start of its bytes. */
public interface ImageHeaderParser {
    /** The parser does not know the orientation. */
    int UNKNOWN_ORIENTATION = -1;

    enum ImageType { GIF, JPEG, PNG, WEBP, UNKNOWN }

    ImageType getType(InputStream is);

    ImageType getType(ByteBuffer byteBuffer);

    int getOrientation(InputStream is, BytePool byteArrayPool);

    int getOrientation(ByteBuffer byteBuffer, BytePool byteArrayPool);
}
