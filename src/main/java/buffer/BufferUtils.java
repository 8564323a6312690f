/*
 * Rewinds a ByteBuffer through its Buffer type so that it can be read again from position zero.
 */
package buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferUtils {
    /** Back to the start of the buffer. */
    public static void rewind(ByteBuffer buffer) {
        ((Buffer) buffer).rewind();
    }
}
