/*
 * Finds retails near a coordinate for an offer ad. createRequest checks ads registration, rejects
 * ads that are not offers, and builds the request from the ad's nearest-retails url, the latitude,
 * the longitude and the result limit. parse reads the "retails" array into Retail objects.
 * getConfig sets up the callback runner with the primary models.
 */
package in.ubee.api;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Ad;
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
import in.ubee.private_.RequestInfo;
import in.ubee.private_.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class NearestRetailsByOfferRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final Ad ad;
    final double latitude;
    final double longitude;
    final int limit;

    NearestRetailsByOfferRequest(UbeeRequests ubeeRequests, ResponseListener listener,
                                 Ad ad, double lat, double lon, int limit) {
        super(listener);
        this.ubeeRequests = ubeeRequests;
        this.ad = ad;
        this.latitude = lat;
        this.longitude = lon;
        this.limit = limit;
    }

    @Override
    public ApiRequest createRequest() throws AdvertisementRequestException, AdUnauthorizedException {
        DependencyChecker.checkAdsRegistered(ubeeRequests.context);

        // The type check follows the registration check, so an unregistered context is reported
        // before a wrong ad type, and a non-offer ad never reaches getNearestRetailsUrl.
        if (!ad.isOffer()) {
            throw new AdvertisementRequestException("Invalid AdType to find retails by offer");
        }
        RequestInfo requestInfo = ServiceUrls.getRetailsNearby(ad.getNearestRetailsUrl(), latitude, longitude, limit);
        return new JsonApiRequest(ubeeRequests.context, requestInfo);
    }

    public List<Retail> parse(byte[] response) throws InvalidMappingException, UnsupportedEncodingException, JSONException {
        JSONObject decoded = JsonUtils.parseObject(response);
        // A missing "retails" key makes getJSONArray throw JSONException.
        return Retail.parseListFromJSONArray(decoded.getJSONArray("retails"));
    }

    @Override
    public CallbackConfig getConfig() {
        // The callback configuration is built on each call from the context and the primary
        // models.
        return AsyncTaskRunner.create(ubeeRequests.context, ModelRegistry.getPrimaryModels(ubeeRequests.context));
    }

    @Override
    public Object parseResponse(byte[] response) throws InvalidMappingException, UnsupportedEncodingException, JSONException {
        return parse(response);
    }
}
