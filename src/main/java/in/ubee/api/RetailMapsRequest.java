/*
 * Lists the maps of a retail. createRequest checks maps registration and builds a JSON request to
 * the retail maps endpoint for the retail id. parse reads the "retail_maps" array into RetailMap
 * objects, and getConfig runs callbacks with the secondary models. The listener is passed to the
 * superclass, and getListener returns it from there.
 */
package in.ubee.api;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.RetailMap;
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

class RetailMapsRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final String retailId;

    RetailMapsRequest(UbeeRequests ubeeRequests, ResponseListener listener, String retailId) {
        super(listener);
        this.ubeeRequests = ubeeRequests;
        this.retailId = retailId;
    }

    @Override
    public ApiRequest createRequest() throws AdUnauthorizedException {
        // No check on retailId runs here, so whatever ServiceUrls.getRetailMaps does with a null
        // or empty id applies.
        DependencyChecker.checkMapsRegistered(ubeeRequests.context);
        return new JsonApiRequest(ubeeRequests.context,
                ServiceUrls.getRetailMaps(retailId));
    }

    public List<RetailMap> parse(byte[] response) throws InvalidMappingException, UnsupportedEncodingException, JSONException {
        JSONObject decoded = JsonUtils.parseObject(response);
        // A missing "retail_maps" key throws JSONException from getJSONArray.
        return RetailMap.parseListFromJSONArray(decoded.getJSONArray("retail_maps"));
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
        return super.getListener();
    }
}
