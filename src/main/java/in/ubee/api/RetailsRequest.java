/*
 * Lists all retails. createRequest checks maps registration and builds a JSON request to the
 * retails endpoint with the secondary models. parse reads the "retails" array into Retail objects,
 * and getConfig runs callbacks with the same secondary models. Two listeners are taken:
 * superListener goes to the superclass, and the other is returned by getListener.
 */
package in.ubee.api;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.Retail;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.AsyncTaskRunner;
import in.ubee.private_.CallbackConfig;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.JsonUtils;
import in.ubee.private_.JsonApiRequest;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class RetailsRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    /**
     * getListener returns this listener, not the superListener given to the superclass, so
     * superclass code that calls getListener sees this one through dynamic dispatch.
     */
    final ResponseListener listener;

    RetailsRequest(UbeeRequests ubeeRequests,
                   ResponseListener superListener, ResponseListener listener) {
        super(superListener);
        this.ubeeRequests = ubeeRequests;
        this.listener = listener;
    }

    @Override
    public ApiRequest createRequest() throws AdUnauthorizedException {
        DependencyChecker.checkMapsRegistered(ubeeRequests.context);
        return new JsonApiRequest(ubeeRequests.context,
                ServiceUrls.getRetails(), ModelRegistry.getSecondaryModels(ubeeRequests.context));
    }

    public List<Retail> parse(byte[] response) throws InvalidMappingException, UnsupportedEncodingException, JSONException {
        JSONObject decoded = JsonUtils.parseObject(response);
        // A missing "retails" key throws JSONException from getJSONArray.
        return Retail.parseListFromJSONArray(decoded.getJSONArray("retails"));
    }

    @Override
    public CallbackConfig getConfig() {
        return AsyncTaskRunner.create(ubeeRequests.context, ModelRegistry.getSecondaryModels(ubeeRequests.context));
    }

    @Override
    public Object parseResponse(byte[] response) throws InvalidMappingException, UnsupportedEncodingException, JSONException {
        return parse(response);
    }

    @Override
    public ResponseListener getListener() {
        return listener;
    }
}
