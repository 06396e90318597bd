/*
 * Serializes one crowd-sourced fingerprint for upload: the retail and model ids, an optional
 * address, and the position and Wi-Fi scans held in a LocationData.
 */
package in.ubee.api.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.WifiScanResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A crowd-sourced fingerprint of a retail: the Wi-Fi scans and location taken at its address.
 */
public class RetailModel {

    /**
     * Must not be null, because parseToJSON calls it without a check.
     */
    private final LocationData data;
    private final PostalAddress address;
    private final String retailId;
    private final String modelId;

    public RetailModel(LocationData data, PostalAddress address, String retailId, String modelId) {
        this.data = data;
        this.address = address;
        this.retailId = retailId;
        this.modelId = modelId;
    }

    public JSONObject parseToJSON() throws InvalidMappingException {
        try {
            JSONObject json = new JSONObject();
            // org.json's put with a null value removes the key, so a missing id is left out
            // instead of being sent as null.
            json.put("retail_id", retailId);
            json.put("model_id", modelId);
            if (address != null) {
                json.put("address", address.parseToJSON());
            }
            // Position and scans are each written only when the LocationData holds them, so a
            // model with scans only has no lat or lng.
            if (data.hasLocation()) {
                json.put("lat", data.getLatitude());
                json.put("lng", data.getLongitude());
            }
            if (data.hasScanResults()) {
                json.put("scans", WifiScanResult.toJsonArray(data.getScanResults()));
            }
            return json;
        } catch (JSONException e) {
            // Any JSONException, such as one from a NaN coordinate, is rethrown as
            // InvalidMappingException.
            throw new InvalidMappingException("RetailModel json mapping has failed", e);
        }
    }
}
