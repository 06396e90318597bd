/*
 * Uploads a retail model as crowd fingerprints. createRequest wraps the model's JSON under a
 * "retail" key, logs it when logging is enabled, and sets it as the body of a request to the crowd
 * fingerprints endpoint. parse returns null, so no response data is kept.
 */
package in.ubee.api;

import android.util.Log;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.api.models.RetailModel;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.JsonApiRequest;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.ResponseListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class StoreModelRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final RetailModel model;

    StoreModelRequest(UbeeRequests ubeeRequests,
                      ResponseListener listener, RetailModel model) {
        super(listener);
        this.ubeeRequests = ubeeRequests;
        this.model = model;
    }

    @Override
    public ApiRequest createRequest()
            throws InvalidMappingException, UnsupportedEncodingException, JSONException {
        JSONObject json = new JSONObject();
        // No registration check comes before this, and the model conversion can throw
        // InvalidMappingException or JSONException before any request object exists.
        JSONObject retail = model.parseToJSON();

        json.put("retail", retail);

        if (Config.logEnabled) {
            Log.i(UbeeRequests.tag, retail.toString());
        }

        JsonApiRequest request = new JsonApiRequest(ubeeRequests.context,
                ServiceUrls.getCrowdFingerprints());
        request.setBody(json);
        return request;
    }


    public Void parse(byte[] response) {
        return null;
    }

    @Override
    public Object parseResponse(byte[] response) {
        return parse(response);
    }
}
