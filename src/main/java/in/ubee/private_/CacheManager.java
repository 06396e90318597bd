/*
 * Single shared cache of byte arrays keyed by string, stored through a FileCache in the app's
 * cache directory. Read and write failures are swallowed and logged only in debug, so callers see
 * a miss instead of an exception. HttpConnectionTask and BaseHttpTask key entries by the request's
 * update-status message.
 */
package in.ubee.private_;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class CacheManager {
    static final String LOG_TAG = LogHelper.tagFor(CacheManager.class);

    private static CacheManager instance;

    private final FileCache cache;
    /**
     * While true, put and remove do nothing, get returns null and contains returns false; nothing
     * in this class sets it.
     */
    private boolean disabled;

    private CacheManager(File rootDir) {
        this.cache = new FileCache(rootDir, "<ubee name=\"", "\"><\\ubee>");
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized(LOG_TAG) {
                if (instance == null) {
                    instance = new CacheManager(context.getCacheDir());
                }
            }
        }
        return instance;
    }

    /**
     * Applies to the one shared FileCache, so it affects every caller.
     */
    public void setTtl(long ttl) {
        this.cache.setTtl(ttl);
    }

    public void put(String key, byte[] value) {
        if (!this.disabled) {
            try {
                this.cache.put(key, value);
            } catch (IOException e) {
                if (DebugFlags.isDebug()) {
                    Log.w(LOG_TAG, "Writing the key '" + key + "' from the cache has failed", e);
                }
            }
        }
    }

    public boolean contains(String key) {
        // Does a full read through get, so an entry that fails to read counts as absent.
        return !this.disabled && get(key) != null;
    }

    public byte[] get(String key) {
        if (!this.disabled) {
            try {
                return (byte[]) this.cache.get(key);
            } catch (IOException e) {
                if (DebugFlags.isDebug()) {
                    Log.w(LOG_TAG, "Reading the key '" + key + "' from the cache has failed", e);
                }
            }
        }
        // Null means missing, unreadable or disabled.
        return null;
    }

    public void remove(String key) {
        if (!this.disabled) {
            this.cache.remove(key);
        }
    }
}
