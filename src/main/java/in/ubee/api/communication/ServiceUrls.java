/*
 * Builds the HTTP endpoint descriptors for the maps, ads and location services once, in a static
 * initializer keyed on Config.buildType, and hands them out through static getters. Retail getters
 * copy a template with new RequestInfo, fill its %s slots through formatUrl and call buildUrl, so
 * the shared templates keep their placeholders. The other getters return or build the shared
 * instances, and the config getters create fresh requests for fixed remote files.
 */
package in.ubee.api.communication;

import in.ubee.api.Config;
import in.ubee.private_.RequestInfo;

public final class ServiceUrls {

	/**
	 * Base addresses are set only by the static block below. Every RequestInfo constant is formed
	 * by concatenating one of them, so they must be assigned first.
	 */
	private static String adsBaseUrl;
	private static String mapsBaseUrl;
	private static String locationBaseUrl;
	
	/**
	 * The token endpoints are public, unlike the other templates, which are reachable only through
	 * the getters.
	 */
	public static final RequestInfo mapsOauthTokenUrl, adsOauthTokenUrl;
	private static final RequestInfo retailsUrl, retailImageUrl, retailThumbUrl,
			retailNavigationDataUrl, retailNavigationGraphUrl,
			crowdFingerprintsUrl, retailMapsUrl,
			retailMapSvgUrl, retailAreasUrl,
			adForUrl, feedUrl, categoriesUrl, geofencesUrl, locationLocateUrl, userDataUrl;

	static {
		// Any build type not named in a case falls to default, so all three bases are set whatever
		// the value.
		switch (Config.buildType) {
		case STAGING:
			adsBaseUrl = "https://ads.service.example/api/v3";
			mapsBaseUrl = "https://maps.service.example/api/v1";
			locationBaseUrl = "https://location.service.example/v2";
			break;
		case PRODUCTION:
			adsBaseUrl = "https://ads.service.example/api/v3";
			mapsBaseUrl = "https://maps.service.example/api/v1";
			locationBaseUrl = "https://location.service.example/v2";
			break;
		case RELEASE_CANDIDATE:
			adsBaseUrl = "https://ads.service.example/api/v3";
			mapsBaseUrl = "https://maps.service.example/api/v1";
			locationBaseUrl = "https://location.service.example/v2";
			break;
		default:
			adsBaseUrl = "https://ads.service.example/api/v3";
			mapsBaseUrl = "https://maps.service.example/api/v1";
			locationBaseUrl = "https://location.service.example/v2";
		}

		// Each template records its method through RequestInfo.post or RequestInfo.get; the %s
		// markers stay unfilled until a getter formats a copy.
		mapsOauthTokenUrl = RequestInfo.post(mapsBaseUrl + "/oauth/token");

		retailsUrl = RequestInfo.get(mapsBaseUrl + "/retails");
		retailImageUrl = RequestInfo.get(mapsBaseUrl + "/retails/%s/image");
		retailThumbUrl = RequestInfo.get(mapsBaseUrl + "/retails/%s/image/thumb");
		retailNavigationDataUrl = RequestInfo.get(mapsBaseUrl + "/retails/%s/navigation_data");
		retailNavigationGraphUrl = RequestInfo.get(mapsBaseUrl + "/retails/%s/navigation_graph");

		crowdFingerprintsUrl = RequestInfo.post(mapsBaseUrl + "/crowd/fingerprints");

		retailMapsUrl = RequestInfo.get(mapsBaseUrl + "/retails/%s/retail_maps");
		retailMapSvgUrl = RequestInfo.get(mapsBaseUrl + "/retails/%s/retail_maps/%s/image/svg");
		retailAreasUrl = RequestInfo.get(mapsBaseUrl + "/retails/%s/areas");

		adsOauthTokenUrl = RequestInfo.post(adsBaseUrl + "/oauth/token");
		adForUrl = RequestInfo.post(adsBaseUrl + "/ad_for");
		feedUrl = RequestInfo.post(adsBaseUrl + "/feed");

		categoriesUrl = RequestInfo.get(adsBaseUrl + "/categories");

		geofencesUrl = RequestInfo.get(adsBaseUrl + "/geofences");

		// Only this endpoint uses the location base; userData goes to the ads base.
		locationLocateUrl = RequestInfo.post(locationBaseUrl + "/location/locate");
		userDataUrl = RequestInfo.post(adsBaseUrl + "/user_data");

	}

	public static RequestInfo getRetails() {
		return new RequestInfo(retailsUrl).buildUrl();
	}

	public static RequestInfo getRetailImage(String retailId) {
		// Copies the template so formatUrl writes the id into the copy, leaving retailImageUrl
		// with its %s for the next call.
		return new RequestInfo(retailImageUrl).formatUrl(retailId).buildUrl();
	}

	/**
	 * Builds the nearby-retails request by filling the {lat}, {lng} and {limit}
	 * placeholders of the given url.
	 */
	public static RequestInfo getRetailsNearby(String url, double latitude, double longitude, int limit) {
		// replace swaps every occurrence, and String.valueOf gives Java's double text. For
		// example, -23.5, -46.6 and 10 turn ?lat={lat}&lng={lng}&limit={limit} into
		// ?lat=-23.5&lng=-46.6&limit=10, while very small magnitudes print in E notation such as
		// 1.0E-5. A null url throws NullPointerException here.
		url = url.replace("{lat}", String.valueOf(latitude));
		url = url.replace("{lng}", String.valueOf(longitude));
		url = url.replace("{limit}", String.valueOf(limit));
		return new RequestInfo(0, url).buildUrl();
	}

	public static RequestInfo getRetailMapSvg(String retailId, String mapId) {
		// The two values go in template order: retailId for the retail segment, then mapId for the
		// retail map segment.
		return new RequestInfo(retailMapSvgUrl).formatUrl(retailId, mapId).buildUrl();
	}

	public static RequestInfo getCrowdFingerprints() {
		return new RequestInfo(crowdFingerprintsUrl).buildUrl();
	}

	public static RequestInfo getRetailThumb(String retailId) {
		return new RequestInfo(retailThumbUrl).formatUrl(retailId).buildUrl();
	}

	public static RequestInfo getAdFor() {
		// Returns the shared static instance itself, with no copy and no buildUrl call, unlike the
		// retail getters.
		return adForUrl;
	}

	public static RequestInfo getRetailNavigationData(String retailId) {
		return new RequestInfo(retailNavigationDataUrl).formatUrl(retailId).buildUrl();
	}

	public static RequestInfo getFeed() {
		return feedUrl;
	}

	public static RequestInfo getRetailNavigationGraph(String retailId) {
		return new RequestInfo(retailNavigationGraphUrl).formatUrl(retailId).buildUrl();
	}

	public static RequestInfo getCategories() {
		return categoriesUrl;
	}

	public static RequestInfo getRetailMaps(String retailId) {
		return new RequestInfo(retailMapsUrl).formatUrl(retailId).buildUrl();
	}

	public static RequestInfo getGeofences() {
		return geofencesUrl;
	}

	public static RequestInfo getRetailAreas(String retailId) {
		return new RequestInfo(retailAreasUrl).formatUrl(retailId).buildUrl();
	}

	public static RequestInfo getLocationLocate() {
		// buildUrl is called straight on the shared instance rather than on a copy.
		return ServiceUrls.locationLocateUrl.buildUrl();
	}

	public static RequestInfo getUserData() {
		return userDataUrl.buildUrl();
	}

	public static RequestInfo getCrowdsourcingConfig() {
		// Config files come from fixed absolute addresses, independent of the build-type bases
		// chosen above.
		return new RequestInfo(0, "https://s3.amazonaws.com/mobile-api/Android/v1.9/Config/crowdsourcing.conf");
	}

	public static RequestInfo getServiceConfig() {
		return new RequestInfo(0, "https://s3.amazonaws.com/mobile-api/Android/v1.9/Config/service.conf");
	}

	public static RequestInfo getLocationConfig() {
		return new RequestInfo(0, "https://s3.amazonaws.com/mobile-api/Android/v1.9/Config/location.conf");
	}

	public static RequestInfo getScanConfig() {
		return new RequestInfo(0, "https://s3.amazonaws.com/mobile-api/Android/v1.9/Config/scan.conf");
	}

	public static RequestInfo getUserDataConfig() {
		return new RequestInfo(0, "https://s3.amazonaws.com/mobile-api/Android/v1.9/Config/user_data.conf");
	}

}
