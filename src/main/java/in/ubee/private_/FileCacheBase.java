/*
 * Stores cache entries as files and reads them back, leaving the value format to subclasses
 * through readEntry and writeEntry. All access is synchronized on the instance, so on one cache
 * object reads, writes and removals never overlap.
 */
package in.ubee.private_;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A cache of one file per key under a root directory, named by the key's MD5. Each file starts
 * with prefix + key + suffix, so a file is only read back for its own key; entries older than the
 * TTL count as missing.
 */
public abstract class FileCacheBase {
    protected static final String LOG_TAG = LogHelper.tagFor(FileCacheBase.class);

    private final File root;
    private final String prefix;
    private final String suffix;
    /**
     * Not final: setTtl can change it, and the new value applies from the next get.
     */
    private long ttl;

    public FileCacheBase(File root, String prefix, String suffix, long ttl) {
        this.root = root;
        this.prefix = prefix;
        this.suffix = suffix;
        this.ttl = ttl;
    }

    protected abstract Object readEntry(Object key, InputStream input);

    protected abstract void writeEntry(Object key, Object value, OutputStream output);

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public synchronized void put(Object key, Object value) throws IOException {
        // Creates the root directory on the first write; the file is then written header first,
        // then the entry.
        root.mkdirs();
        OutputStream output = new FileOutputStream(fileFor(key));
        try {
            output.write(header(key));
            writeEntry(key, value, output);
        } finally {
            output.close();
        }
    }

    /**
     * The value, or null when there is none for the key or it has expired.
     */
    public synchronized Object get(Object key) throws IOException {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        // Age is measured from the file's modification time: with a TTL of 60,000 ms, a file
        // written 90 s ago is deleted and reported as missing.
        if (System.currentTimeMillis() - file.lastModified() > ttl) {
            file.delete();
            return null;
        }
        InputStream input = new FileInputStream(file);
        try {
            byte[] expected = header(key);
            byte[] found = new byte[expected.length];
            int read = 0;
            // read may return fewer bytes than asked, so this loops until the header is full; a
            // file shorter than the header yields null.
            while (read < found.length) {
                int n = input.read(found, read, found.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            // A mismatch means the file was written for another key with the same MD5 name or with
            // another prefix or suffix, so it is treated as missing.
            return Arrays.equals(expected, found) ? readEntry(key, input) : null;
        } finally {
            input.close();
        }
    }

    public synchronized void remove(Object key) {
        fileFor(key).delete();
    }

    private File fileFor(Object key) {
        return new File(root, Md5Hasher.md5(String.valueOf(key)));
    }

    private byte[] header(Object key) throws IOException {
        // For prefix "a", key 42 and suffix "b" the header is the UTF-8 bytes of "a42b".
        return (prefix + key + suffix).getBytes("UTF-8");
    }
}
