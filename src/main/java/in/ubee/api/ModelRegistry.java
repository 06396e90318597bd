package in.ubee.api;

import android.content.Context;

import in.ubee.api.models.AdsAuthToken;
import in.ubee.api.models.MapsAuthToken;
import in.ubee.private_.Validator;

/**
 * This class is responsible for managing the {@link AdsAuthToken}
 * and {@link MapsAuthToken} model instances
 */
public class ModelRegistry {

    private static volatile AdsAuthToken primaryModels;
    private static volatile MapsAuthToken secondaryModels;

    /**
     * Get the current instance of the {@link AdsAuthToken} model
     * creating it if it doesn't exist yet
     *
     * @param context - the context used to create the model
     * @return the primary models used by the sdk
     */
    public static AdsAuthToken getPrimaryModels(Context context) {
        // Created lazily from stored state on first use. The init methods below replace the
        // instance instead.
        if (primaryModels == null)
            synchronized (ModelRegistry.class) {
                if (primaryModels == null)
                    primaryModels = new AdsAuthToken(context);
            }
        return primaryModels;
    }

    /**
     * Signals the creation of a new {@link AdsAuthToken} model instance
     *
     * @param context - the context to be used in creating the model
     * @param key     - the new sdk key
     * @param secret  - the new sdk secret
     * @return the newly created models
     */
    public static AdsAuthToken initPrimaryModels(Context context, String key, String secret) {
        synchronized (ModelRegistry.class) {
            // Always builds a new token and discards the previous one. Callers already holding the
            // old instance keep using it.
            primaryModels = new AdsAuthToken(context, key, secret);
        }
        return primaryModels;
    }

    /**
     * Get the current instance of the {@link MapsAuthToken} model
     * creating it if it doesn't exist yet
     *
     * @param context - the context used to create the model
     * @return the secondary models used by the sdk
     */
    public static MapsAuthToken getSecondaryModels(Context context) {
        if (secondaryModels == null)
            synchronized (ModelRegistry.class) {
                if (secondaryModels == null)
                    secondaryModels = new MapsAuthToken(context);
            }
        return secondaryModels;
    }

    /**
     * Signals the initialization of a new {@link MapsAuthToken}
     * model instance
     *
     * @param context   - the context to be used in creating the model
     * @param mapskey   - the new maps sdk key
     * @param mapssecret    - the new maps sdk secret
     * @return the newly created models
     */
    public static MapsAuthToken initSecondaryModels(Context context, String mapskey, String mapssecret) {
        synchronized (ModelRegistry.class) {
            // Same replacement rule as initPrimaryModels: the earlier maps token is discarded.
            secondaryModels = new MapsAuthToken(context, mapskey, mapssecret);
        }
        return secondaryModels;
    }


    /**
     * Get the key of the primary models, falling back to the key
     * of the secondary models when it is empty
     *
     * @param context - the context used to create the models if necessary
     * @return the current fallback key
     */
    public static String getFallbackKey(Context context) {
        // May create either model as a side effect. The maps key is returned only when the ads key
        // is empty, and it may itself be empty.
        String adsKey = getPrimaryModels(context).getKey();
        return Validator.isEmpty(adsKey) ?
                getSecondaryModels(context).getKey() : adsKey;
    }

}
