/*
 * ListenerRequest whose parsed result is a JSONObject built from the response body by JsonUtils;
 * subclasses can override parseJson to change it.
 */
package in.ubee.private_;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest extends ListenerRequest {
    public JsonRequest(ResponseListener listener) {
        super(listener);
    }

    public JSONObject parseJson(byte[] responseBody) throws UnsupportedEncodingException, JSONException {
        return JsonUtils.parseObject(responseBody);
    }

    @Override
    public Object parseResponse(byte[] responseBody) throws UnsupportedEncodingException, JSONException {
        return parseJson(responseBody);
    }
}
