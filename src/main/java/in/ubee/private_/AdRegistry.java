/*
 * A process-wide, bounded store of served ads keyed by id, where each ad is checked before it is
 * stored.
 */
package in.ubee.private_;

import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.models.BaseAd;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ads served to this process, by id (the latest few). An ad without an id, or without the
 * type it was asked for, cannot be counted or clicked and is refused.
 */
public final class AdRegistry {

    private static final int MAX_SIZE = 50;

    private static final Map<String, BaseAd> ADS = new LinkedHashMap<String, BaseAd>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, BaseAd> eldest) {
            // LinkedHashMap calls this after every insert, so the oldest entry is dropped when a
            // 51st arrives and at most 50 are kept.
            return size() > MAX_SIZE;
        }
    };

    private AdRegistry() {}

    public static void register(BaseAd ad) throws AdvertisementException {
        // Validation runs before the lock is taken, and a null ad shows as "null" in the message.
        if (ad == null || Validator.isEmpty(ad.getId()) || ad.getType() == null) {
            throw new AdvertisementException("Invalid advertisement received: " + ad);
        }
        // Synchronized because LinkedHashMap is not thread-safe on its own.
        synchronized (ADS) {
            // A repeated id replaces the stored ad but keeps its original insertion position, so
            // it is evicted as early as the first one would have been.
            ADS.put(ad.getId(), ad);
        }
    }
}
