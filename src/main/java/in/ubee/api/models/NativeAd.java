/*
 * Holds the creative fields of a native ad on top of BaseAd and maps them to and from the server's
 * JSON keys. parseFromJSON and parseToJSON each run the base mapping first and then handle their
 * own keys under the same names, so a round trip keeps every field set here. toAd depends on that
 * round trip to copy this ad into a public Ad. parseList reads the whole "ads" array of a response
 * as NativeAd instances.
 */
package in.ubee.api.models;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a native advertisement: texts and images that the app's own views show.
 * Its keys are the ones of {@link Ad}, which are also the keys of its click URLs.
 */
public class NativeAd extends BaseAd {

	private String title;
	private String description;
	private String highlight;
	private String offer;
	private String buttonText;
	private String expirationText;
	private String imageUrl;
	private String iconUrl;
	private String nearestRetailsUrl;
	private String socialUrl;
	private String contentUrl;
	private String deepLinkUrl;

	/**
	 * Empty constructor needed for deserialization
	 */
	public NativeAd() {
	}

	public NativeAd(JSONObject jsonObject) {
		super(jsonObject);
	}

	public NativeAd(JSONObject jsonObject, AdType adType) {
		super(jsonObject, adType);
	}

	/**
	 * Parses the ads under the key "ads"
	 */
	public static List parseList(JSONObject json) throws InvalidMappingException {
		// Reads each element of the "ads" array as a NativeAd into a new ArrayList, and the list
		// comes back untyped, so callers must cast its elements.
		return (List) JsonMapper.readCollection(json, NativeAd.class, "ads", new ArrayList());
	}

	/**
	 * @return the public {@link Ad} form of this ad, holding this ad as its data
	 */
	public Ad toAd() throws InvalidMappingException {
		Ad ad = new Ad();
		// Copies the base and native fields by writing this ad to JSON and reading that JSON back
		// into the Ad.
		ad.parseFromJSON(parseToJSON());
		// The expiration is set directly once the JSON copy is done.
		ad.setExpirationTimestamp(getExpiration());
		// The Ad keeps a reference to this same instance, so later reads of its data see this
		// object and not a copy.
		ad.setData(this);
		return ad;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getHighlight() {
		return highlight;
	}

	public String getOffer() {
		return offer;
	}

	public String getButtonText() {
		return buttonText;
	}

	public String getExpirationText() {
		return expirationText;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	@SneakyThrows
	public void parseFromJSON(JSONObject json) {
		super.parseFromJSON(json);
		try {
			// A key missing from the JSON leaves its field unchanged, so a second parse overrides
			// only the keys it carries and a field never received stays null.
			title = json.has("title") ? json.getString("title") : title;
			description = json.has("ad_text") ? json.getString("ad_text") : description;
			highlight = json.has("highlight_text") ? json.getString("highlight_text") : highlight;
			offer = json.has("offer_text") ? json.getString("offer_text") : offer;
			buttonText = json.has("button_text") ? json.getString("button_text") : buttonText;
			expirationText = json.has("expiration_text") ? json.getString("expiration_text") : expirationText;
			imageUrl = json.has("iurl") ? json.getString("iurl") : imageUrl;
			iconUrl = json.has("icon_url") ? json.getString("icon_url") : iconUrl;
			nearestRetailsUrl = json.has("nrurl") ? json.getString("nrurl") : nearestRetailsUrl;
			socialUrl = json.has("social_url") ? json.getString("social_url") : socialUrl;
			contentUrl = json.has("content_url") ? json.getString("content_url") : contentUrl;
			deepLinkUrl = json.has("deeplink_url") ? json.getString("deeplink_url") : deepLinkUrl;
		} catch (JSONException e) {
			// The checked exception escapes through @SneakyThrows, because the overridden
			// signature declares none.
			throw new InvalidMappingException("Invalid JSONMapping for Advertisement", e);
		}
	}

	@Override
	public JSONObject parseToJSON() {
		JSONObject json = super.parseToJSON();
		try {
			// putOpt skips null values, so unset fields are left out of the JSON and are not
			// written as null.
			json.putOpt("title", title);
			json.putOpt("ad_text", description);
			json.putOpt("highlight_text", highlight);
			json.putOpt("offer_text", offer);
			json.putOpt("button_text", buttonText);
			json.putOpt("expiration_text", expirationText);
			json.putOpt("iurl", imageUrl);
			json.putOpt("icon_url", iconUrl);
			json.putOpt("nrurl", nearestRetailsUrl);
			json.putOpt("social_url", socialUrl);
			json.putOpt("content_url", contentUrl);
			json.putOpt("deeplink_url", deepLinkUrl);
		} catch (JSONException e) {
			// A mapping failure is only logged, and only when Config.adsDebug is on, and the JSON
			// built up to that point is still returned.
			if (Config.adsDebug)
				Log.w("Advertisement", "Advertisement JSONMapping has failed", e);
		}
		return json;
	}
}
