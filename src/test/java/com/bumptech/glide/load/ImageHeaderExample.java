/*
 * Prints what ImageHeaderParserUtils reports for one header read three ways: from the file through
 * a ParcelFileDescriptorRewinder, from file streams, and from a byte buffer. It also prints the
 * answer with only the PNG parser. SignatureParser matches a leading signature and reads
 * orientation from fixed offsets within the first 32 bytes. jpegFile writes the JPEG table to a
 * temp file, and ImageHeaderTest shares both.
 */
package com.bumptech.glide.load;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import memory.BytePool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of ImageHeaderParserUtils: it writes the start of a JPEG file whose Exif orientation is
 * 6, hands ImageHeaderParserUtils a parser that knows only PNG and one that knows JPEG, and prints
 * what ImageHeaderParserUtils finds for the file, a stream and a byte buffer. Run with: mvn -q test -Dtest=ImageHeaderExample
 */
@RunWith(RobolectricTestRunner.class)
public class ImageHeaderExample {
    /**
     * orientation reads this table at fixed offsets, so it must keep its layout and at least 32
     * bytes.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 22, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0};

    /**
     * Knows the images that start with its signature. It reads the orientation of a JPEG whose
     * Exif block, big-endian, comes first and holds the orientation as its first entry.
     */
    static class SignatureParser implements ImageHeaderParser {
        /**
         * The type reported on a signature match; only a JPEG parser reads an orientation.
         */
        final ImageType type;
        final byte[] signature;

        /**
         * The signature is taken as ints so literals such as 0x89 need no cast. Each value is cut
         * to its low byte, so 0xFF is stored as -1.
         */
        SignatureParser(ImageType type, int... signature) {
            this.type = type;
            this.signature = new byte[signature.length];
            for (int i = 0; i < signature.length; i++) this.signature[i] = (byte) signature[i];
        }

        public ImageType getType(InputStream is) {
            // Reads up to 32 bytes from the stream's current position and leaves the stream past
            // them. Nothing here moves it back.
            return knows(read(is)) ? type : ImageType.UNKNOWN;
        }

        public ImageType getType(ByteBuffer byteBuffer) {
            return knows(read(byteBuffer)) ? type : ImageType.UNKNOWN;
        }

        public int getOrientation(InputStream is, BytePool byteArrayPool) {
            return orientation(read(is));
        }

        public int getOrientation(ByteBuffer byteBuffer, BytePool byteArrayPool) {
            return orientation(read(byteBuffer));
        }

        boolean knows(byte[] head) {
            // A head shorter than the signature never matches: the JPEG parser needs two bytes,
            // the PNG one four.
            return head.length >= signature.length && Arrays.equals(Arrays.copyOf(head, signature.length), signature);
        }

        int orientation(byte[] head) {
            // Needs at least 32 bytes and set values at offsets 3, 12, 22 and 23, and the parser
            // must be JPEG with a matching signature. The answer is the byte at offset 31, widened
            // as a signed byte, so a value above 127 would come out negative. Anything else gives
            // UNKNOWN_ORIENTATION.
            boolean exif = head.length >= 32 && head[3] == (byte) 0xE1 && head[12] == 'M' && head[22] == 1 && head[23] == 0x12;
            return type == ImageType.JPEG && knows(head) && exif ? head[31] : UNKNOWN_ORIENTATION;
        }

        static byte[] read(InputStream is) {
            try {
                byte[] head = new byte[32];
                int n = 0;
                // read may return fewer bytes than asked, so this loops until 32 are filled or the
                // stream ends with -1. The copy then drops the unfilled tail.
                for (int r; n < head.length && (r = is.read(head, n, head.length - n)) > 0; n += r) { }
                return Arrays.copyOf(head, n);
            } catch (IOException e) {
                // These overrides declare no checked exception, so the IOException is rethrown
                // unchecked.
                throw new UncheckedIOException(e);
            }
        }

        static byte[] read(ByteBuffer byteBuffer) {
            // Takes up to 32 bytes from the buffer's position and advances it, so a second read of
            // the same buffer sees later bytes.
            byte[] head = new byte[Math.min(32, byteBuffer.remaining())];
            byteBuffer.get(head);
            return head;
        }
    }

    static File jpegFile() throws IOException {
        // Each call writes the table to a new temp file.
        File file = File.createTempFile("header", ".jpg");
        Files.write(file.toPath(), JPEG);
        return file;
    }

    @Test
    public void run() throws IOException {
        // The PNG parser comes first and does not match, so the JPEG parser gives the answer.
        List<ImageHeaderParser> parsers = Arrays.asList(new SignatureParser(ImageType.PNG, 0x89, 'P', 'N', 'G'), new SignatureParser(ImageType.JPEG, 0xFF, 0xD8));
        BytePool pool = new BytePool();
        File file = jpegFile();
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            // One rewinder serves both getType and getOrientation, and the descriptor closes once
            // both calls are done.
            ParcelFileDescriptorRewinder rewinder = new ParcelFileDescriptorRewinder(descriptor);
            System.out.println("file:   " + ImageHeaderParserUtils.getType(parsers, rewinder, pool) + ", orientation " + ImageHeaderParserUtils.getOrientation(parsers, rewinder, pool));
        }
        // Each call gets its own FileInputStream, so every parser run starts at the first byte of
        // the file.
        System.out.println("stream: " + ImageHeaderParserUtils.getType(parsers, new FileInputStream(file), pool) + ", orientation " + ImageHeaderParserUtils.getOrientation(parsers, new FileInputStream(file), pool));
        // Each call wraps the table anew, because SignatureParser.read advances a buffer's
        // position.
        System.out.println("buffer: " + ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(JPEG)) + ", orientation " + ImageHeaderParserUtils.getOrientation(parsers, ByteBuffer.wrap(JPEG), pool));
        // subList(0, 1) keeps only the PNG parser, which knows neither the type nor the
        // orientation.
        System.out.println("PNG parser alone: " + ImageHeaderParserUtils.getType(parsers.subList(0, 1), ByteBuffer.wrap(JPEG)) + ", orientation " + ImageHeaderParserUtils.getOrientation(parsers.subList(0, 1), ByteBuffer.wrap(JPEG), pool));
    }
}
