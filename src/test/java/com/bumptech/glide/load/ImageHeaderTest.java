/*
 * Asserts ImageHeaderParserUtils results with SignatureParser and the shared JPEG table. Every
 * source kind must give the JPEG type and orientation 6. A list with no matching parser, and null
 * sources, must give the unknown answers.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderExample.SignatureParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import memory.BytePool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderTest {
    static final byte[] JPEG = ImageHeaderExample.JPEG;
    /**
     * JUnit makes a new instance for each test, so every test gets its own pool and parser list.
     */
    final BytePool pool = new BytePool();
    /** The PNG parser reads first; both others know the file, and the first of them answers. */
    final List<ImageHeaderParser> parsers = Arrays.asList(new SignatureParser(ImageType.PNG, 0x89, 'P', 'N', 'G'),
            new SignatureParser(ImageType.JPEG, 0xFF, 0xD8), new SignatureParser(ImageType.GIF, 0xFF));

    @Test
    public void eachSourceGivesTheFirstKnownAnswerReadFromTheStart() throws Exception {
        File file = ImageHeaderExample.jpegFile();
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            ParcelFileDescriptorRewinder rewinder = new ParcelFileDescriptorRewinder(descriptor);
            // The same rewinder is used twice in a row, and both calls must still see the header
            // from the file's start.
            assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, rewinder, pool));
            assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, rewinder, pool));
        }
        assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, new FileInputStream(file), pool));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, new FileInputStream(file), pool));
        assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, new ByteArrayInputStream(JPEG), pool));
        // A buffer is wrapped anew for each call, because SignatureParser.read advances its
        // position.
        assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(JPEG)));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, ByteBuffer.wrap(JPEG), pool));
    }

    @Test
    public void noParserThatKnowsGivesUnknown() {
        // A view of the PNG parser alone, which matches neither the type nor the orientation.
        List<ImageHeaderParser> png = parsers.subList(0, 1);
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(png, new ByteArrayInputStream(JPEG), pool));
        assertEquals(ImageHeaderParser.UNKNOWN_ORIENTATION, ImageHeaderParserUtils.getOrientation(png, ByteBuffer.wrap(JPEG), pool));
        // An empty parser list must give UNKNOWN as well.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(Collections.emptyList(), ByteBuffer.wrap(JPEG)));
    }

    @Test
    public void nullSourcesGiveUnknown() {
        // The casts pick the InputStream or ByteBuffer overload. A bare null would be ambiguous
        // between them.
        assertEquals(ImageHeaderParser.UNKNOWN_ORIENTATION, ImageHeaderParserUtils.getOrientation(parsers, (InputStream) null, pool));
        assertEquals(ImageHeaderParser.UNKNOWN_ORIENTATION, ImageHeaderParserUtils.getOrientation(parsers, (ByteBuffer) null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, (InputStream) null, pool));
        // getType has only one two-argument form that this null fits, so no cast is needed.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, null));
    }
}
