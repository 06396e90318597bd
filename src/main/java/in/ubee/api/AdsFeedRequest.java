/*
 * Builds the HTTP request for the ads feed. createRequest checks ads registration for the context,
 * builds the JSON body from the ad parameters and logs it when ads debugging is on. It then
 * targets the feed endpoint with the primary models' app id as app_id. The listener is handed to
 * the JsonRequest superclass.
 */
package in.ubee.api;

import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.JsonRequest;
import in.ubee.private_.JsonApiRequest;
import in.ubee.private_.JsonUtils;
import in.ubee.private_.ResponseListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * AdsFeed request
 */
class AdsFeedRequest extends JsonRequest {
	final UbeeRequests ubeeRequests;
	final AdRequestParams params;

	AdsFeedRequest(UbeeRequests ubeeRequests, ResponseListener listener, AdRequestParams params) {
		super(listener);
		this.ubeeRequests = ubeeRequests;
		this.params = params;
	}

	@Override
	public ApiRequest createRequest() throws InvalidMappingException,
			AdUnauthorizedException, UnsupportedEncodingException {
		// Runs before the body is built, so a failed registration check ends createRequest before
		// any parameter work.
		DependencyChecker.checkAdsRegistered(ubeeRequests.context);
		JSONObject json = params.buildJson(ubeeRequests.context);

        if (Config.adsDebug) {
            JsonUtils.logJson(UbeeRequests.tag, json);
        }

        JsonApiRequest request = new JsonApiRequest(ubeeRequests.context,
				ServiceUrls.getFeed());
		request.setBody(json);
        request.addParam("app_id", ModelRegistry.getPrimaryModels(ubeeRequests.context).getAppId());
		return request;
	}
}
