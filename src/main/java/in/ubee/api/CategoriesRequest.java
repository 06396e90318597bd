/*
 * Fetches the category list for a locale. createRequest checks ads registration, then targets the
 * categories endpoint with the locale (converted by LocaleConverter) and the primary models' app
 * id as parameters. parseResponse hands the bytes to parse, which reads the "categories" array and
 * sorts it. getListener returns the listener stored in this class; none is passed to the
 * superclass.
 */
package in.ubee.api;

import android.content.Context;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.Category;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.JsonUtils;
import in.ubee.private_.JsonApiRequest;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.LocaleConverter;
import in.ubee.private_.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class CategoriesRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final Context context;
    final Locale locale;
    final ResponseListener listener;

    CategoriesRequest(UbeeRequests ubeeRequests, Context context, Locale locale,
                      ResponseListener listener) {
        this.ubeeRequests = ubeeRequests;
        this.context = context;
        this.locale = locale;
        this.listener = listener;
    }

    @Override
    public ApiRequest createRequest() throws AdUnauthorizedException {
        // The registration check uses the context passed to this request, while the request and
        // the app id use ubeeRequests.context, and the two may differ.
        DependencyChecker.checkAdsRegistered(context);
        JsonApiRequest request = new JsonApiRequest(ubeeRequests.context,
                ServiceUrls.getCategories());
        request.addParam("locale", LocaleConverter.convert(locale));
        request.addParam("app_id", ModelRegistry.getPrimaryModels(ubeeRequests.context).getAppId());
        return request;
    }

    public List<Category> parse(byte[] response)
            throws InvalidMappingException, UnsupportedEncodingException, JSONException {
        // A response with no "categories" key makes getJSONArray throw the JSONException that
        // parse declares.
        JSONObject decoded = JsonUtils.parseObject(response);
        List<Category> categories = Category.parseListFromJSONArray(decoded.getJSONArray("categories"));
        // The parsed list is sorted in place, so callers receive categories in comparator order
        // rather than server order.
        Collections.sort(categories, Category.getComparator());
        return categories;
    }

    @Override
    public Object parseResponse(byte[] response) throws InvalidMappingException,
            UnsupportedEncodingException, JSONException {
        return parse(response);
    }

    @Override
    public ResponseListener getListener() {
        return listener;
    }
}
