/*
 * Holds the inputs for one ad request and turns them into the JSON request body. buildJson
 * combines fixed SDK fields, app and device data, screen size for some ad types, optional location
 * targeting, feed token and limit, and the AdRequest's profile, categories, keywords and query.
 * The loader sets targeting just before sending, and hasLimit decides between the feed and
 * single-ad endpoints.
 */
package in.ubee.api.ads.core;

import android.content.Context;

import in.ubee.api.Config;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.profile.AppInfo;
import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.ActivityTypeProvider;
import in.ubee.private_.DisplayMetricsProvider;
import in.ubee.private_.LocaleConverter;
import in.ubee.private_.ScreenSize;
import in.ubee.private_.TimeUtils;
import in.ubee.private_.UserAgent;
import in.ubee.private_.Validator;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParams {

	private AdTargeting targeting;
	private final AdType adType;
	private Integer limit;
	private int timeout;
	private TimeUnit timeUnit;
	private String feedToken;
	private AdRequest adRequest;
	private String cpId;

	public AdRequestParams(final AdType adType, final AdRequest request, final int timeout) {
		// Times out in seconds with no feed token, limit or cpId, so hasLimit is false and a
		// single ad is requested.
		this(adType, request, timeout, TimeUnit.SECONDS, null, null, null);
	}

	public AdRequestParams(final AdType adType, final AdRequest request, final int timeout, final String feedToken, final Integer limit) {
		this(adType, request, timeout, TimeUnit.SECONDS, feedToken, limit, null);
	}

	/* default */ AdRequestParams(final AdType adType, final AdRequest request, final int timeout, final TimeUnit timeUnit, final String feedToken, final Integer limit, final String cpId) {
		this.adType = adType;
		this.timeout = timeout;
		this.timeUnit = timeUnit;
		this.feedToken = feedToken;
		this.limit = limit;
		// A null request becomes an empty AdRequest, and no other code assigns this field, so
		// adRequest is never null afterwards.
		this.adRequest = (request != null) ? request : new AdRequest();
		this.cpId = cpId;
	}

	/**
	 * The int timeout is widened to long; its unit comes from getTimeUnit.
	 */
	public long getTimeout() {
		return this.timeout;
	}

	public JSONObject buildJson(final Context context) throws InvalidMappingException {
		try {
			JSONObject json = new JSONObject();

			json.put("hour", TimeUtils.getHourOfDay());
			json.put("ua", UserAgent.getUserAgent(context));
			json.put("sdk_version", "1.9");
			json.put("sdk_code", 10900);
			json.put("app_package_name", context.getPackageName());
			AppInfo.appendTo(context, json);
			// Sends the functional type derived from the context, which may differ from the stored
			// adType.
			json.put("type", adType.getFunctionalAdType(context).getValue());
			if (cpId != null) {
				json.put("cp_id", cpId);
			}

			// Screen dimensions are sent only for full-screen and notification types.
			if (adType.isFullScreen() || adType.isNotification()) {
				ScreenSize screenSize = DisplayMetricsProvider.getScreenSize(context);
				json.put("unit_width", screenSize.getWidth());
				json.put("unit_height", screenSize.getHeight());
			}

			if (Config.isDevelopment(context)) {
				json.put("dev", true);
			}

			if (targeting != null) {
				targeting.appendTo(json);
			}

			final int activityType = ActivityTypeProvider.getActivityType(context);
			// A negative activity type means there is none, so the field is left out.
			if (activityType >= 0) {
				json.put("activity_type", activityType);
			}

			if (feedToken != null) {
				json.put("feed_token", feedToken);
			}

			if (limit != null) {
				json.put("limit", limit);
			}

			if (adRequest != null) {
				boolean shouldTranslate = false;

				if (adRequest.getRequestAgent() != null) {
					json.put("req_agent", adRequest.getRequestAgent());
				}

				UserProfile profile = adRequest.getUserProfile();
				// A valid profile on the request wins. Otherwise the saved profile is used if
				// valid; if neither is valid, no profile fields are sent.
				if ((profile != null) && profile.isValid()) {
					profile.parseToJSON(json);
				} else {
					final UserProfile savedProfile = UserProfile.getSavedProfile(context);
					if ((savedProfile != null) && savedProfile.isValid()) {
						savedProfile.parseToJSON(json);
					}
				}

				if (!Validator.isEmpty(adRequest.getCategories())) {
					JSONArray categoryArray = new JSONArray();
					// Categories are sent as their ids, not as names.
					for (Category category : adRequest.getCategories()) {
						categoryArray.put(category.getId());
					}

					json.put("categories", categoryArray);
					shouldTranslate = true;
				}

				if (!Validator.isEmpty(adRequest.getKeywords())) {
					JSONArray array = new JSONArray();
					for (String keyword : adRequest.getKeywords()) {
						array.put(keyword);
					}

					json.put("keywords", array);
					shouldTranslate = true;
				}

				if (!Validator.isEmpty(adRequest.getQuery())) {
					json.put("query", adRequest.getQuery());
					shouldTranslate = true;
				}

				// The locale is sent only if categories, keywords or query were added. For
				// example, keywords with a locale set add "locale", while a locale with none of
				// the three is dropped.
				if (shouldTranslate && adRequest.getLocale() != null) {
					json.put("locale", LocaleConverter.convert(adRequest.getLocale()));
				}

			}
			return json;
		} catch (JSONException e) {
			// JSON errors reach callers only as InvalidMappingException, with the original as its
			// cause.
			throw new InvalidMappingException("AdRequestParam json parser has failed", e);
		}
	}

	public void setTargeting(final AdTargeting targeting) {
		this.targeting = targeting;
	}

	public boolean hasLimit() {
		return limit != null;
	}

	public AdType getAdType() {
		return adType;
	}

	/**
	 * Get request agent of AdRequest, if any is defined
	 * 
	 * @return Request Agent
	 */
	public String getRequestAgent() {
		return adRequest != null ? adRequest.getRequestAgent() : null;
	}

	public TimeUnit getTimeUnit() {
		return timeUnit;
	}

}
