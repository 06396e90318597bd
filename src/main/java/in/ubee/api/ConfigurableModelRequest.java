/*
 * Fetches a JSON object described by a ConfigurableModel and records the outcome in a Result.
 * createRequest builds the request from the model's request info, and parseResponse turns the
 * bytes into a JSONObject. onSuccess or onError then write the value or the error into the shared
 * Result instead of going through a listener.
 */
package in.ubee.api;

import in.ubee.private_.ApiRequest;
import in.ubee.private_.ConfigurableModel;
import in.ubee.private_.JsonUtils;
import in.ubee.private_.JsonApiRequest;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.RequestException;
import in.ubee.private_.Result;
import in.ubee.private_.Validator;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigurableModelRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final ConfigurableModel model;
    final Result result;

    ConfigurableModelRequest(UbeeRequests ubeeRequests, ConfigurableModel model, Result result) {
        this.ubeeRequests = ubeeRequests;
        this.model = model;
        this.result = result;
    }

    @Override
    public ApiRequest createRequest() {
        // A null model is rejected here, before getRequestInfo would be called on it.
        Validator.checkNotNull(model, "Configurable");
        return new JsonApiRequest(ubeeRequests.context, model.getRequestInfo());
    }

    public JSONObject parse(byte[] response)
            throws UnsupportedEncodingException, JSONException {
        return JsonUtils.parseObject(response);
    }

    @Override
    public void onError(RequestException error) {
        result.setError(error);
    }

    @Override
    public void onSuccess(Object response) {
        // The cast relies on parseResponse returning the JSONObject produced by parse.
        handleResult((JSONObject) response);
    }

    public void handleResult(JSONObject response) {
        result.setValue(response);
    }

    @Override
    public Object parseResponse(byte[] response) throws UnsupportedEncodingException, JSONException {
        return parse(response);
    }
}
