/*
 * Loads the areas of one retail for a locale. createRequest validates the retail id and the
 * locale, checks maps registration, and targets the retail areas endpoint with the converted
 * locale as a parameter. parse reads the "areas" array into Store objects, and getConfig runs
 * callbacks with the secondary models. The listener is held in this class rather than passed to
 * the superclass.
 */
package in.ubee.api;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.Store;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.AsyncTaskRunner;
import in.ubee.private_.CallbackConfig;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.JsonUtils;
import in.ubee.private_.JsonApiRequest;
import in.ubee.private_.LocaleConverter;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.Validator;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class RetailAreasRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final String retailId;
    final Locale locale;
    final ResponseListener listener;

    RetailAreasRequest(UbeeRequests ubeeRequests, String retailId,
                       Locale locale, ResponseListener listener) {
        this.ubeeRequests = ubeeRequests;
        this.retailId = retailId;
        this.locale = locale;
        this.listener = listener;
    }

    @Override
    public ApiRequest createRequest() throws AdUnauthorizedException {
        // The argument checks come before the registration check, so an empty id or a null locale
        // is reported even when maps are not registered.
        Validator.checkNotEmpty(retailId, "retail id");
        Validator.checkNotNull(locale, "Locale");
        DependencyChecker.checkMapsRegistered(ubeeRequests.context);

        JsonApiRequest request = new JsonApiRequest(ubeeRequests.context,
                ServiceUrls.getRetailAreas(retailId));
        request.addParam("locale", LocaleConverter.convert(locale));
        return request;
    }

    public List<Store> parse(byte[] response) throws InvalidMappingException, UnsupportedEncodingException, JSONException {
        JSONObject decoded = JsonUtils.parseObject(response);
        // Each area is mapped to a Store, and a missing "areas" key throws JSONException from
        // getJSONArray.
        return Store.parseListFromJSONArray(decoded.getJSONArray("areas"));
    }

    @Override
    public CallbackConfig getConfig() {
        // Callbacks use the secondary models, as the other retail map requests do, while the ad
        // and offer requests use the primary ones.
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
