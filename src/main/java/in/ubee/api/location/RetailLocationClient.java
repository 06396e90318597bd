/*
 * Process-wide client for location, address and retail-map lookups. It holds the AuthToken set by
 * setToken and a cache of nearby places. Every HTTP call goes through AsyncTaskRunner with one
 * shared registry of location, retail and retail-map error handlers. Requests that read the token
 * need setToken to have been called first. Address lookups use the cache before falling back to
 * the platform geocoder.
 */
package in.ubee.api.location;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.communication.Request;
import in.ubee.api.communication.ServiceUrls;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.PostalAddress;
import in.ubee.api.models.LocationData;
import in.ubee.models.RetailMap;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.AsyncTaskRunner;
import in.ubee.private_.AuthToken;
import in.ubee.private_.BaseHttpTask;
import in.ubee.private_.CallbackConfig;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.ErrorHandlerRegistry;
import in.ubee.private_.JsonUtils;
import in.ubee.private_.JsonRequest;
import in.ubee.private_.JsonApiRequest;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.LocationException;
import in.ubee.private_.LogHelper;
import in.ubee.private_.NearbyPlaceCache;
import in.ubee.private_.RequestException;
import in.ubee.private_.Result;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.UserLocation;
import in.ubee.private_.Validator;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RetailLocationClient {

    private static final String TAG = LogHelper.tagFor(RetailLocationClient.class);

    /**
     * A single registry, filled once in the static block below, serves every request of this
     * class.
     */
    private static final ErrorHandlerRegistry errorHandlers = new ErrorHandlerRegistry();

    static {
        errorHandlers.register(LocationException.handler);
        errorHandlers.register(RetailException.ERROR_HANDLER);
        errorHandlers.register(RetailMapException.ERROR_HANDLER);
    }

    /**
     * Created lazily under the class lock. Later calls ignore their context argument.
     */
    private static RetailLocationClient instance;

    final Context context;
    private final NearbyPlaceCache cache;
    /**
     * Null until setToken is called. The request builders read it when they create their requests.
     */
    AuthToken token;

    private RetailLocationClient(Context context) {
        this.context = context;
        this.cache = new NearbyPlaceCache();
    }

    public static synchronized RetailLocationClient getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the long-lived singleton from holding on to an
            // Activity.
            instance = new RetailLocationClient(context.getApplicationContext());
        }
        return instance;
    }

    final void checkAuthorized() throws AdUnauthorizedException {
        // A null token fails as well. Only a token of the maps service passes.
        if (token == null || !token.getTokenUrl().equals(ServiceUrls.mapsOauthTokenUrl.getUrl())) {
            throw new AdUnauthorizedException
                    ("You do not have maps authorization to request this feature");
        }
    }

    public AdTargeting requestLocation(final LocationData locationData) throws RequestException {
        if(Config.geofenceDebug) Log.i(TAG, "Requesting location. LocationData: " + locationData);

        // Receives either the parsed value or the error from the listener callbacks. The method
        // reads it right after execute returns, so those callbacks must have run by then.
        final Result result = new Result();

        AsyncTaskRunner.execute(new ListenerRequest() {

            public AdTargeting parseLocation(byte[] response)
                    throws InvalidMappingException, UnsupportedEncodingException, JSONException {
                JSONObject jsonObject = JsonUtils.parseObject(response);
                return new AdTargeting(jsonObject);
            }

            public void setResult(AdTargeting location) {
                result.setValue(location);
            }

            @Override
            public ApiRequest createRequest() throws AdUnauthorizedException {
                // Validation happens when the runner builds the request, so a missing argument or
                // registration id surfaces through that path.
                Validator.checkNotNull(locationData, "LocationData");
                DependencyChecker.checkRegistrationId(token);

                // Mutates the caller's LocationData, stamping the token's app id before it is
                // serialized.
                locationData.setAppId(token.getAppId());

                UserLocation proto = locationData.toProto();
                JsonApiRequest request =
                        new JsonApiRequest(context, ServiceUrls.getLocationLocate());
                // The body is the serialized UserLocation, not JSON text.
                request.setBody(proto.toByteArray());
                return request;
            }

            @Override
            public Object parseResponse(byte[] response)
                    throws InvalidMappingException,
                    UnsupportedEncodingException, JSONException {
                return parseLocation(response);
            }

            @Override
            public void onSuccess(Object value) {
                setResult((AdTargeting) value);
            }

            @Override
            public void onError(RequestException e) {
                result.setError(e);
            }
        }, errorHandlers, false);

        if (result.hasError()) {
            // Errors collected by onError are rethrown to the caller as the RequestException
            // itself.
            throw result.getError();
        }

        return (AdTargeting) result.getValue();
    }

    public PostalAddress lookupLocation(double latitude, double longitude) {
        // The cache is tried first. The geocoder is used only when no nearby place is cached for
        // these coordinates.
        PostalAddress place = cache.findNearbyPlace(latitude, longitude);
        boolean cached = place != null;

        if (place == null) {
            Address address = GeocodeHelper.getAddressFromLocation(context, latitude, longitude);

            if (address != null) {
                place = new PostalAddress(address);
            }
        }
        // Only newly geocoded places are stored. A failed lookup stores nothing, so the next call
        // tries the geocoder again.
        if (!cached && place != null) {
            cache.setPlace(place, latitude, longitude);
        }
        return place;
    }

    public String getAppId() {
        // Returns an empty string, not null, while no token is set.
        return token != null ? token.getAppId() : "";
    }

    public void setToken(AuthToken token) {
        // The token is stored only after every check passes, so a rejected token leaves the
        // previous one in place.
        Validator.checkNotNull(token, "Token");
        Validator.checkNotNull((Object) token.getAppId(), "App Id");
        Validator.checkNotNull((Object) token.getAppSecret(), "App Secret");
        DependencyChecker.checkSdkVersion();
        this.token = token;
    }

    public void requestNavigationData(final String retailId, ResponseListener listener) {
        if(Config.geofenceDebug) Log.i(TAG, "Requesting navigation data for retail " + retailId);

        AsyncTaskRunner.execute(new JsonRequest(listener) {
            @Override
            public ApiRequest createRequest() {
                // This request is built without the token and does not call checkAuthorized,
                // unlike the retail maps request below.
                Validator.checkNotEmpty(retailId, "RetailId");
                return new JsonApiRequest(context, ServiceUrls.getRetailNavigationData(retailId));
            }
        }, errorHandlers, false);
    }

    public Request requestRetailMaps(final String retailId, ResponseListener listener) {
        if(Config.geofenceDebug) Log.i(TAG, "Requesting maps for retail " + retailId);

        BaseHttpTask task = AsyncTaskRunner.execute(new ListenerRequest(listener) {

            public List parseRetailMaps(byte[] response)
                    throws InvalidMappingException, UnsupportedEncodingException, JSONException {
                JSONObject jsonObject = JsonUtils.parseObject(response);
                // The response must be an object holding a "retail_maps" array. Otherwise
                // JSONException is thrown during parsing.
                return RetailMap.parseListFromJSONArray(jsonObject.getJSONArray("retail_maps"));
            }

            @Override
            public ApiRequest createRequest() throws AdUnauthorizedException {
                // The maps-service authorization is checked before the retail id, so an
                // unauthorized caller gets AdUnauthorizedException even with an empty id.
                checkAuthorized();
                Validator.checkNotEmpty(retailId, "Retail Id");
                return new JsonApiRequest(context, ServiceUrls.getRetailMaps(retailId), token);
            }

            @Override
            public CallbackConfig getConfig() {
                // The callback configuration is built from the application context and the current
                // token.
                return AsyncTaskRunner.create(context, token);
            }

            @Override
            public Object parseResponse(byte[] response)
                    throws InvalidMappingException,
                    UnsupportedEncodingException, JSONException {
                return parseRetailMaps(response);
            }
        }, errorHandlers, false);

        // Returns a handle for the task, so the caller can refer to the request after it is
        // queued.
        return Request.get(task);
    }
}
