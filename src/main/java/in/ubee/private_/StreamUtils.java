/*
 * Moves data between byte arrays, streams and strings. Both read methods drain the stream to its
 * end and close it in a finally block, so the caller's stream is closed even when reading fails.
 */
package in.ubee.private_;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamUtils {

    /**
     * Converts the given byte array to an input stream
     *
     * @param content Array of bytes to be converted
     * @return InputStream of the given byte array
     */
    public static InputStream toStream(byte[] content) {
        return new ByteArrayInputStream(content);
    }

    /**
     * Converts the given stream to a string
     *
     * @param stream Stream to be converted to string.
     * @return String representation of the byte array, null if
     * the input stream is null.
     */
    public static String readString(InputStream stream) throws IOException {

        if (stream == null) {
            return null;
        }

        try {
            // Decodes with the platform default charset.
            InputStreamReader str = new InputStreamReader(stream);
            StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(str);

            String read;
            // readLine strips line terminators and they are not added back, so the two lines a and
            // b come back as ab.
            while ((read = reader.readLine()) != null) {
                output.append(read);
            }

            return output.toString();
        } finally {
            stream.close();
        }
    }

    /**
     * Reads all bytes from the give stream.
     *
     * @param stream Stream to be read.
     * @return All bytes contained in the given stream.
     */
    public static byte[] readBytes(InputStream stream) throws IOException {

        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks. read returns -1 only at end of stream, and any smaller
            // count it returns is written as is.
            byte[] buffer = new byte[1024];
            int readByteCount;
            while ((readByteCount = stream.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, readByteCount);
            }
            output.flush();
            return output.toByteArray();
        } finally {
            if (output != null) {
                output.close();
            }
            if (stream != null) {
                stream.close();
            }
        }
    }

}
