/*
 * FileCacheBase specialisation holding String keys and raw byte[] values: the base hands over
 * streams, and this class writes the whole array out and reads a stream to its end. I/O errors are
 * logged in debug builds and swallowed.
 */
package in.ubee.private_;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCache extends FileCacheBase {
    public FileCache(File rootDir, String prefix, String suffix) {
        super(rootDir, prefix, suffix, 259200000L);
    }

    /**
     * The casts here and in writeEntry assume only String keys and byte[] values are used, as
     * CacheManager does; anything else throws ClassCastException.
     */
    @Override
    protected Object readEntry(Object key, InputStream input) {
        return readValue((String)key, input);
    }

    @Override
    protected void writeEntry(Object key, Object value, OutputStream output) {
        writeValue((String)key, (byte[])value, output);
    }

    protected void writeValue(String key, byte[] value, OutputStream output) {
        try {
            output.write(value);
        } catch (IOException e) {
            if (DebugFlags.isDebug()) {
                Log.w(LOG_TAG, "Writing the key '" + key + "' to the cache has failed", e);
            }
        }
    }

    protected byte[] readValue(String key, InputStream input) {
        byte[] value;
        try {
            value = StreamUtils.readBytes(input);
        } catch (IOException e) {
            if (DebugFlags.isDebug()) {
                Log.w(LOG_TAG, "Reading the key '" + key + "' from the cache has failed", e);
            }
            // A failed read yields null instead of propagating the exception.
            value = null;
        }
        return value;
    }
}
