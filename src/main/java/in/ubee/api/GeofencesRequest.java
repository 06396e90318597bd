/*
 * Asks the server for geofences. createRequest checks ads registration and builds a JSON body with
 * the mad id from AppInfo, the targeting's JSON as "location", a true flag for each requested key
 * and a dev flag in development. It sends the body to the geofences endpoint with the fallback key
 * as app_id. The response is decoded into a GeofenceServerModel, which may throw
 * GeofenceException.
 */
package in.ubee.api;

import in.ubee.api.ads.geofencing.GeofenceServerModel;
import in.ubee.api.communication.ServiceUrls;
import in.ubee.api.exception.GeofenceException;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.profile.AppInfo;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.JsonUtils;
import in.ubee.private_.JsonApiRequest;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geo request
 */
class GeofencesRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final AdTargeting targeting;
    final List<String> keys;

    GeofencesRequest(UbeeRequests ubeeRequests, ResponseListener listener,
                     AdTargeting targeting, List<String> keys) {
        super(listener);
        this.ubeeRequests = ubeeRequests;
        this.targeting = targeting;
        this.keys = keys;
    }

    public GeofenceServerModel parse(byte[] response)
            throws GeofenceException, UnsupportedEncodingException, JSONException {
        JSONObject decoded = JsonUtils.parseObject(response);
        return GeofenceServerModel.fromJson(decoded);
    }

    @Override
    public ApiRequest createRequest()
            throws AdUnauthorizedException, UnsupportedEncodingException, JSONException {
        DependencyChecker.checkAdsRegistered(ubeeRequests.context);

        JSONObject json = new JSONObject();
        json.put("mad_id", AppInfo.getMadId(ubeeRequests.context));
        json.put("location", targeting.parseToJSON());

        // Each key becomes a boolean field set to true, so an empty list adds nothing and a
        // duplicate key rewrites the same field. Because put replaces values, a key named "mad_id"
        // or "location" would overwrite that field.
        for (String key : keys) json.put(key, true);
        if (Config.isDevelopment(ubeeRequests.context)) json.put("dev", true);

        JsonApiRequest request = new JsonApiRequest(ubeeRequests.context,
                ServiceUrls.getGeofences());
        request.setBody(json);
        // Here app_id comes from ModelRegistry.getFallbackKey, not from the primary models'
        // getAppId.
        request.addParam("app_id", ModelRegistry.getFallbackKey(ubeeRequests.context));
        return request;
    }

    @Override
    public Object parseResponse(byte[] response)
            throws GeofenceException, UnsupportedEncodingException, JSONException {
        return parse(response);
    }
}
