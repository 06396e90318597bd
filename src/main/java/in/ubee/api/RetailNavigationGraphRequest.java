/*
 * Loads the navigation graph of a retail. createRequest validates the id, checks maps
 * registration, and builds a JSON request to the graph endpoint with a default update status keyed
 * by its url. parse decodes the JSON into map nodes, converts them to graph nodes and wraps them
 * in a Graph. getConfig runs callbacks with the secondary models, and the listener is held in this
 * class.
 */
package in.ubee.api;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.AsyncTaskRunner;
import in.ubee.private_.CallbackConfig;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.Graph;
import in.ubee.private_.JsonUtils;
import in.ubee.private_.JsonApiRequest;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.MapNode;
import in.ubee.private_.RequestInfo;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.UpdateStatus;
import in.ubee.private_.UpdateState;
import in.ubee.private_.Validator;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class RetailNavigationGraphRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final String retailId;
    final ResponseListener listener;

    RetailNavigationGraphRequest(UbeeRequests ubeeRequests, String retailId, ResponseListener listener) {
        this.ubeeRequests = ubeeRequests;
        this.retailId = retailId;
        this.listener = listener;
    }

    public Graph parse(byte[] response) throws InvalidMappingException, UnsupportedEncodingException, JSONException {
        JSONObject decoded = JsonUtils.parseObject(response);
        // Nodes are read from the whole decoded object rather than from a named array, then
        // converted into the node list the Graph constructor takes.
        List nodes = MapNode.toGraphNodes(MapNode.parseNodes(decoded));
        return new Graph(nodes);
    }

    @Override
    public ApiRequest createRequest() throws AdUnauthorizedException {
        Validator.checkNotEmpty(retailId, "retail id");
        DependencyChecker.checkMapsRegistered(ubeeRequests.context);

        RequestInfo requestInfo = ServiceUrls.getRetailNavigationGraph(retailId);
        JsonApiRequest request = new JsonApiRequest(ubeeRequests.context, requestInfo);
        // The url from the request info is reused as the update status key, so the key matches the
        // address being fetched.
        request.setUpdateStatus(new UpdateStatus(requestInfo.getUrl(), UpdateState.DEFAULT));
        return request;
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
