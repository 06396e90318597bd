/*
 * Maps an ad configuration JSON object onto a single trusted flag through the JsonField
 * annotation; the no-argument constructor leaves trusted false.
 */
package in.ubee.api.ads.core;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonField;
import in.ubee.models.util.JsonableBase;

import org.json.JSONObject;

@SuppressWarnings("unused")
public final class AdConfig extends JsonableBase {

    @JsonField(key = "trusted")
    private boolean trusted;

    public AdConfig() {
    }

    public AdConfig(final JSONObject json) throws InvalidMappingException {
        super(json);
    }

    public boolean isTrusted() {
        return trusted;
    }
}
