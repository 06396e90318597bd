/*
 * Abstract description of one API call: createRequest builds the ApiRequest, parseResponse turns
 * raw body bytes into a result object, and onSuccess and onError receive the outcome. isEnabled
 * combines a local enabled flag with getConfig().
 */
package in.ubee.private_;

import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.GeofenceException;
import in.ubee.api.exception.MapInvalidImageException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.exceptions.InvalidMappingException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public abstract class BaseRequest {
    private boolean enabled = true;

    public abstract ApiRequest createRequest() throws AdvertisementRequestException, InvalidMappingException, AdUnauthorizedException, UnsupportedEncodingException, JSONException;
    public abstract void onError(RequestException e);
    public abstract void onSuccess(Object data);

    public abstract Object parseResponse(byte[] responseBody) throws GeofenceException, MapInvalidImageException, UbeeAPIException, InvalidMappingException, UnsupportedEncodingException, JSONException;

    public CallbackConfig getConfig() {
        return null;
    }

    public boolean isEnabled() {
        // Both must hold; since the default getConfig returns null, a subclass that does not
        // override it is never enabled.
        return enabled && getConfig() != null;
    }

    /**
     * One-way: nothing in this class sets enabled back to true.
     */
    public void disable() {
        this.enabled = false;
    }
}
