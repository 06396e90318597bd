package in.ubee.api.models;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.Jsonable;
import in.ubee.models.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which represents the abstraction of an advertisement. It holds the
 * basic data of an advertisement.
 */
public class Ad implements Jsonable {

	/**
	 * Serialization version identifier
	 */
	private static final long serialVersionUID = 2307511404874933176L;
	/**
	 * Identification number from the ad
	 */
	private String id;
	/**
	 * Type from the ad
	 */
	private AdType adType;
	/**
	 * Title from the ad
	 */
	private String title;
	/**
	 * Description from the ad
	 */
	private String description;
	/**
	 * Highlight from the ad
	 */
	private String highlight;
	/**
	 * URL of the icon use in the ad
	 */
	private String urlIcon;
	/**
	 * URL of the image use in the ad
	 */
	private String urlImage;
	/**
	 * URL of the nearest retails
	 */
	private String urlNearestRetails;
	/**
	 * Text displayed on the button
	 */
	private String buttonText;
	/**
	 * Offer text of the ad
	 */
	private String offerText;
	/**
	 * The expiration timestamp of the ad
	 */
	private long expirationTimestamp;
	/**
	 * Expiration text for display if it's necessary
	 */
	private String expirationText;
	/**
	 * Native ad object that represents this ad
	 */
	private NativeAd data;
	/**
	 * The social url of the ad
	 */
	private String socialUrl;
	/**
	 * The content url of the ad
	 */
	private String contentUrl;
	/**
	 * The deep link url of the ad
	 */
	private String deepLinkUrl;

	/**
	 * Parse from the JSONObject informed the collection representation of Ad
	 * 
	 * @param json
	 *            Represents the json object
	 * @return List (ArrayList) of ads
	 * @throws InvalidMappingException
	 *             Cannot parse object
	 */
	public static List parseListFromJSON(JSONObject json) throws InvalidMappingException {
		// Reads the entries stored under the "ads" key, using a new ArrayList as the target
		// collection on every call.
		return (List) JsonMapper.readCollection(json, Ad.class, "ads", new ArrayList());

	}

	/**
	 * Parse from the JSONArray informed the collection representation of Ad
	 * 
	 * @param jsonArray
	 *            Represents the json Array
	 * @return list (ArrayList) of ads
	 * @throws InvalidMappingException
	 *             Cannot parse object
	 */
	public static List parseListFromJSONArray(JSONArray jsonArray) throws InvalidMappingException {
		return (List) JsonMapper.readObjects(jsonArray, Ad.class, new ArrayList());
	}

	/**
	 * Parse the collection informed in a collection representation, represented
	 * by the JsonArray.
	 * 
	 * @param ads
	 *            Represents the Collection of Ads.
	 * @return JsonArray for ads.
	 * @throws InvalidMappingException
	 *             Cannot parse object
	 */
	public static JSONArray parseListToJSONArray(List ads) throws InvalidMappingException {
		return JsonMapper.toJsonArray(ads);
	}

	/**
	 * Equality uses only the id, matching hashCode. Two ads with the same id are equal even if
	 * every other field differs, and two ads with null ids are also equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Ad other = (Ad) obj;

		// A null id equals only another null id, so a set keeps at most one ad that has no id.
		return id == null ? other.id == null : id.equals(other.id);
	}

	/**
	 * Obtain the Advertisement AdType
	 * 
	 * @return String AdType
	 */
	public AdType getAdType() {
		return this.adType;
	}

	/**
	 * Obtain the Advertisement image button text
	 * 
	 * @return String image button text
	 */
	public String getButtonText() {
		return this.buttonText;
	}

	/**
	 * Returns the {@link String String} representation for the ad content
	 * 
	 * @return
	 */
	public String getContentUrl() {
		return contentUrl;
	}

	/**
	 * Returns the {@link NativeAd NativeAd} data of this ad
	 * 
	 * @return
	 */
	public NativeAd getData() {
		return data;
	}

	/**
	 * Obtain the Advertisement deepLink url
	 * 
	 * @return String deepLink url
	 */
	public String getDeepLinkUrl() {
		return deepLinkUrl;
	}

	/**
	 * Obtain the Advertisement description
	 * 
	 * @return String description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Obtain the expiration text for the ad
	 * 
	 * @return {@link String String} expiration text
	 */
	public String getExpirationText() {
		return expirationText;
	}

	/**
	 * Obtain the expiration timestamp
	 * 
	 * @return long expiration timestamp
	 */

	public long getExpirationTimestamp() {
		// Stays 0 unless set through the setter. parseFromJSON never reads this value and
		// parseToJSON never writes it, so it does not survive a JSON round trip.
		return this.expirationTimestamp;
	}

	/**
	 * Obtain the Advertisement highlight
	 * 
	 * @return String highLight
	 */

	public String getHighlight() {
		return this.highlight;
	}

	/**
	 * Obtain the Advertisement ID
	 * 
	 * @return String identifier
	 */

	public String getId() {
		return this.id;
	}

	/**
	 * Obtain the Advertisement ID
	 * 
	 * @return String identifier
	 */
	public String getIdentifier() {
		// Alias of getId; both read the same field.
		return this.id;
	}

	/**
	 * Obtain the Advertisement url Nearest retails
	 * 
	 * @return String url Nearest retails
	 */
	public String getNearestRetailsUrl() {
		return this.urlNearestRetails;
	}

	/**
	 * Obtain the Advertisement offer text
	 * 
	 * @return String offer text
	 */
	public String getOfferText() {
		return this.offerText;
	}

	/**
	 * Returns the {@link String String} representation for the ad social url
	 * 
	 * @return
	 */
	public String getSocialUrl() {
		return socialUrl;
	}

	/**
	 * Obtain the Advertisement title
	 * 
	 * @return String title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Obtain the Advertisement image icon
	 * 
	 * @return String url
	 */
	public String getUrlIcon() {
		return this.urlIcon;
	}

	/**
	 * Obtain the Advertisement image url
	 * 
	 * @return String url
	 */
	public String getUrlImage() {
		return this.urlImage;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id feeds the hash, so the hash stays consistent with equals. For a null id the
		// result is 31 * 1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Return if this advertisement is an native large type
	 * 
	 * @return {@link Boolean boolean}
	 */
	public boolean isLarge() {
		// Returns false when adType is null, as do isOffer and isSmall.
		return adType == AdType.NATIVE_LARGE;
	}

	/**
	 * Return if this advertisement is an {@link in.ubee.api.ads.AdType#NATIVE_OFFER
	 * OFFER}.
	 * 
	 * @return boolean
	 */
	public boolean isOffer() {
		return adType == AdType.NATIVE_OFFER;
	}

	/**
	 * Return if this advertisement is an native small type
	 * 
	 * @return {@link Boolean boolean}
	 */
	public boolean isSmall() {
		return adType == AdType.NATIVE_SMALL;
	}

	/**
	 * Parse the Advertisement informed in a JsonObject to the instance of the
	 * current class.
	 * 
	 * @param jsonInput
	 *            Represents json object to parse the advertisement.
	 * @throws InvalidMappingException
	 *             Cannot parse object
	 */
	@Override
	public void parseFromJSON(JSONObject jsonInput) throws InvalidMappingException {
		// Keys that are absent leave their field untouched. Parsing into an instance that already
		// holds data keeps the old values for any key the new JSON lacks.
		try {
			if (jsonInput.has("id")) {
				this.id = jsonInput.getString("id");
			}
			if (jsonInput.has("title")) {
				this.title = jsonInput.getString("title");
			}
			if (jsonInput.has("ad_text")) {
				this.description = jsonInput.getString("ad_text");
			}
			if (jsonInput.has("highlight_text")) {
				this.highlight = jsonInput.getString("highlight_text");
			}
			if (jsonInput.has("icon_url")) {
				this.urlIcon = jsonInput.getString("icon_url");
			}
			if (jsonInput.has("iurl")) {
				urlImage = jsonInput.getString("iurl");
			}
			if (jsonInput.has("nrurl")) {
				this.urlNearestRetails = jsonInput.getString("nrurl");
			}
			if (jsonInput.has("button_text")) {
				this.buttonText = jsonInput.getString("button_text");
			}
			if (jsonInput.has("offer_text")) {
				this.offerText = jsonInput.getString("offer_text");
			}
			if (jsonInput.has("expiration_text")) {
				this.expirationText = jsonInput.getString("expiration_text");
			}
			// getJSONObject throws if "nativeAd" is present but not an object. That exception is
			// wrapped as InvalidMappingException below.
			if (jsonInput.has("nativeAd")) {
				JSONObject obj = jsonInput.getJSONObject("nativeAd");
				this.data = new NativeAd(obj);
			}
			if (jsonInput.has("social_url")) {
				this.socialUrl = jsonInput.getString("social_url");
			}
			if (jsonInput.has("content_url")) {
				this.contentUrl = jsonInput.getString("content_url");
			}
			if (jsonInput.has("deeplink_url")) {
				this.deepLinkUrl = jsonInput.getString("deeplink_url");
			}
			if (jsonInput.has("type")) {
				// The type is read last, so a bad value in any earlier key aborts parsing before
				// adType is assigned.
				this.adType = AdType.getByValue(jsonInput.getString("type"));
			}
		} catch (JSONException e) {
			// Fields assigned before the failing key keep their new values. A failed parse can
			// therefore leave the instance partly updated.
			throw new InvalidMappingException("Invalid JSONMapping for Advertisement", e);
		}
	}

	/**
	 * Parse the current instance of the Advertisement to a JsonObject.
	 * 
	 * @return Ad Advertisement to JsonObject.
	 */

	@Override
	public JSONObject parseToJSON() {
		// Null fields are omitted, and each key here mirrors the key read in parseFromJSON.
		// Renaming a key on only one side breaks the round trip.
		JSONObject jsonObject = new JSONObject();
		try {
			if (this.id != null)
				jsonObject.put("id", this.id);
			if (this.title != null)
				jsonObject.put("title", this.title);
			if (this.description != null)
				jsonObject.put("ad_text", this.description);
			if (this.highlight != null)
				jsonObject.put("highlight_text", this.highlight);
			if (this.urlIcon != null)
				jsonObject.put("icon_url", this.urlIcon);
			if (this.urlImage != null)
				jsonObject.put("iurl", this.urlImage);
			if (this.urlNearestRetails != null)
				jsonObject.put("nrurl", this.urlNearestRetails);
			if (this.buttonText != null)
				jsonObject.put("button_text", buttonText);
			if (this.offerText != null)
				jsonObject.put("offer_text", offerText);
			if (this.expirationText != null)
				jsonObject.put("expiration_text", expirationText);
			if (this.data != null)
				jsonObject.put("nativeAd", data.parseToJSON());
			if (socialUrl != null)
				jsonObject.put("social_url", socialUrl);
			if (contentUrl != null)
				jsonObject.put("content_url", contentUrl);
			if (deepLinkUrl != null)
				jsonObject.put("deeplink_url", deepLinkUrl);
			if (adType != null)
				jsonObject.put("type", adType.getValue());
		} catch (JSONException e) {
			// The failure is logged only when Config.adsDebug is set. The object is returned
			// anyway, holding the keys put before the failure.
			if (Config.adsDebug)
				Log.w("Advertisement", "Advertisement JSONMapping has failed", new InvalidMappingException(
						"Invalid JSONMapping for Advertisement", e));
		}
		return jsonObject;

	}

	/**
	 * Sets the {@link AdType AdType} for this ad
	 * 
	 * @param adType
	 *            the ad type
	 */
	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	/**
	 * Set the Advertisement image button text
	 * 
	 * @param buttonText
	 *            String button text to be set
	 */
	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	/**
	 * Sets the {@link String String} representation for this ad content url
	 * 
	 * @param contentUrl
	 *            the string to be set
	 */
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	/**
	 * Sets the {@link NativeAd NativeAd} data to the ad
	 * 
	 * @param data
	 *            the data to be set
	 */
	public void setData(NativeAd data) {
		this.data = data;
	}

	/**
	 * Set the Advertisement deepLink url
	 * 
	 * @param deepLinkUrl
	 *            String deepLink to be set
	 */
	public void setDeepLinkUrl(String deepLinkUrl) {
		this.deepLinkUrl = deepLinkUrl;
	}

	/**
	 * Set the Advertisement description
	 * 
	 * @param description
	 *            String description to be set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the {@link String String} representation for the expiration text
	 * 
	 * @param expirationText
	 *            the expiration text to be set
	 */
	public void setExpirationText(String expirationText) {
		this.expirationText = expirationText;
	}

	/**
	 * Set the expiration timestamp
	 * 
	 * @param expirationTimestamp
	 *            the expiration timestamp to be set
	 */
	public void setExpirationTimestamp(long expirationTimestamp) {
		this.expirationTimestamp = expirationTimestamp;
	}

	/**
	 * Set the Advertisement highlight
	 * 
	 * @param highlight
	 *            String highlight to be set
	 */
	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	/**
	 * Set the Advertisement ID
	 * 
	 * @param id
	 *            String id to be set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Set the Advertisement ID
	 * 
	 * @param identifier
	 *            String id to be set
	 */
	public void setIdentifier(String identifier) {
		// Alias of setId; both write the same field.
		this.id = identifier;
	}

	/**
	 * Set the Advertisement URL Nearest Retails
	 * 
	 * @param urlNearestRetails
	 *            the Url Nearest Retails to be set
	 */
	public void setNearestRetailsUrl(String urlNearestRetails) {
		this.urlNearestRetails = urlNearestRetails;
	}

	/**
	 * Set the Advertisement offer text
	 * 
	 * @param offerText
	 *            String offer text to be set
	 */
	public void setOfferText(String offerText) {
		this.offerText = offerText;
	}

	/**
	 * Sets the {@link String String} representation for the ad social url
	 * 
	 * @param socialUrl
	 *            the string to be set
	 */
	public void setSocialUrl(String socialUrl) {
		this.socialUrl = socialUrl;
	}

	/**
	 * Set the Advertisement title
	 * 
	 * @param title
	 *            String title to be set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set the Advertisement image icon url
	 * 
	 * @param urlIcon
	 *            String image icon url to be set
	 */
	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}

	/**
	 * Set the Advertisement url image
	 * 
	 * @param urlImage
	 *            the url image to be set
	 */
	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}

}
