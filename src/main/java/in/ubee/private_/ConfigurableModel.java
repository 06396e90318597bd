/*
 * Base for models filled from a remote configuration file: each subclass names its URL, and
 * refresh fetches the file, parses it and stores it.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.UbeeRequests;

/**
 * A stored model whose values come from a remote configuration file (the .conf files).
 */
public abstract class ConfigurableModel extends in.ubee.models.util.VersionedModel {
    private static final long serialVersionUID = 1L;

    public ConfigurableModel(int version) {
        super(version);
    }

    /**
     * Where the configuration file is served.
     */
    public abstract RequestInfo getRequestInfo();

    /**
     * Fetches the configuration file, reads it into this model and stores it.
     */
    public void refresh(Context context) throws RequestException {
        // If the fetch throws, nothing is parsed or saved and the current values stay; save comes
        // after parsing so the stored copy matches the fields.
        parseFromJSON(UbeeRequests.getInstance(context).requestConfigurableModel(this));
        save(context);
    }
}
