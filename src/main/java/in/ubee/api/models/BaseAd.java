package in.ubee.api.models;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.Jsonable;
import in.ubee.models.util.JsonMapper;

import java.io.Serializable;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for abstracting the advertisement parts of this project and should
 * serve as the base class for all ad types.
 */
public abstract class BaseAd implements Jsonable, Serializable {

	/**
	 * Identification number from the ad
	 */
	private String id;

	/**
	 * Type from the ad
	 */
	private AdType type;

	/**
	 * Map containing the click URLs
	 */
	private HashMap curls;

	/**
	 * Map containing the dl URLs
	 */
	private HashMap dlurls;

	/**
	 * The URL for the ad viewed event
	 */
	private String viewUrl;

	/**
	 * The URL for the ad click event
	 */
	private String ccUrl;

	/**
	 * The base URL of the ad
	 */
	private String baseUrl;

	/**
	 * The expiration time of this ad
	 */
	private long expiration;

	/**
	 * The timeout of this ad
	 */
	private long timeout;

	/**
	 * Empty constructor
	 */
	public BaseAd() {
		// empty constructor is needed for deserialization
	}

	/**
	 * Constructs a baseAd for the specified type, parsing the specified
	 * response.
	 * 
	 * @param jsonResponse
	 *            the object to parse
	 * @param adType
	 *            the type of the advertisement
	 */
	protected BaseAd(JSONObject jsonResponse, AdType adType) {
		// Parsing runs first, so the explicit adType replaces any type read from the JSON. The
		// one-argument constructor keeps the parsed type instead. parseFromJSON is overridable and
		// runs before subclass field initializers, so those initializers would overwrite values it
		// parsed.
		parseFromJSON(jsonResponse);
		type = adType;
	}

	/**
	 * Constructs a base ad from the provided JSON object
	 * 
	 * @param jsonResponse
	 */
	protected BaseAd(JSONObject jsonResponse) {
		parseFromJSON(jsonResponse);
	}

	/**
	 * Returns the first key of the map, returns null if the map does not exist
	 * 
	 * @param hashtable
	 *            the URLs map
	 * @return the first key, or null if it does not exists
	 */
	private String firstCurlKey(HashMap hashtable) {
		// HashMap order is unspecified, so "first" means an arbitrary key. A non-null but empty
		// map throws NoSuchElementException.
		return hashtable != null ? (String) hashtable.keySet().iterator().next() : null;
	}

	private String lookup(HashMap hashtable, String key) {
		return hashtable != null ? (String) hashtable.get(key) : null;
	}

	/**
	 * Returns the value of the first key of the map, returns null if the map
	 * does not exist
	 * 
	 * @param hashtable
	 *            the URLs map
	 * @return the first url, or null if it does not exists
	 */
	private String firstValue(HashMap hashtable) {
		// Same arbitrary ordering and same NoSuchElementException on an empty map as firstCurlKey.
		return hashtable != null ? (String) hashtable.get(hashtable.keySet().iterator().next()) : null;
	}

	/**
	 * Gets the AdType for this ad
	 * 
	 * @return the ad type
	 */
	public AdType getType() {
		return type;
	}

	/**
	 * Gets the click url for a specified key for this advertisment, returns
	 * null if there is no url for the key
	 * 
	 * @param key
	 *            the key
	 * @return
	 */
	public String getCurl(String key) {
		return lookup(curls, key);
	}

	/**
	 * Gets the timeout for this ad
	 * 
	 * @return
	 */
	public long getTimeout() {
		return timeout;
	}

	/**
	 * Sets the type for this ad
	 * 
	 * @param adType
	 *            the advertisement type
	 */
	public void setType(AdType adType) {
		this.type = adType;
	}

	/**
	 * Gets the base URL of this ad
	 * 
	 * @return
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Gets the dl URL for a key. Returns null if the key does not exists
	 * 
	 * @param key
	 *            the key
	 * @return
	 */
	public String getDlUrl(String key) {
		return lookup(dlurls, key);
	}

	/**
	 * Gets the URL for the ad click event
	 * 
	 * @return
	 */
	public String getCcUrl() {
		return ccUrl;
	}

	/**
	 * Gets the URL for the ad viewed event
	 * 
	 * @return
	 */
	public String getViewUrl() {
		return viewUrl;
	}

	/**
	 * Returns the ad identifier code
	 * 
	 * @return the identifier value
	 */

	public String getId() {
		return this.id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		BaseAd baseAd = (BaseAd) obj;
		// Every field is optional in the JSON, so each is compared null-safely. timeout is not part
		// of equality.
		return expiration == baseAd.expiration && (baseUrl != null ? baseUrl.equals(baseAd.baseUrl) : baseAd.baseUrl == null)
				&& (curls != null ? curls.equals(baseAd.curls) : baseAd.curls == null)
				&& !(dlurls != null ? !dlurls.equals(baseAd.dlurls) : baseAd.dlurls != null) && (id != null ? id.equals(baseAd.id) : baseAd.id == null)
				&& (ccUrl != null ? ccUrl.equals(baseAd.ccUrl) : baseAd.ccUrl == null)
				&& (viewUrl != null ? viewUrl.equals(baseAd.viewUrl) : baseAd.viewUrl == null) && type == baseAd.type;

	}

	/**
	 * Returns the first key in the click URLS
	 * 
	 * @return the first key
	 */
	public String getFirstCurlKey() {
		return firstCurlKey(curls);
	}

	/**
	 * Gets the first clickable url
	 * 
	 * @return the first url
	 */
	public String getFirstCurlUrl() {
		return firstValue(curls);
	}

	/**
	 * Gets the first dl url in the map
	 * 
	 * @return
	 */
	public String getFirstDlUrl() {
		return firstValue(dlurls);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, each of them possibly null; timeout is excluded.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (curls != null ? curls.hashCode() : 0);
		result = 31 * result + (dlurls != null ? dlurls.hashCode() : 0);
		result = 31 * result + (viewUrl != null ? viewUrl.hashCode() : 0);
		result = 31 * result + (ccUrl != null ? ccUrl.hashCode() : 0);
		result = 31 * result + (baseUrl != null ? baseUrl.hashCode() : 0);
		// Folds the 64-bit expiration into an int by XOR of its high and low halves, the same way
		// Long.hashCode does.
		result = 31 * result + (int) (expiration ^ (expiration >>> 32));
		return result;
	}

	/**
	 * Gets the expiration time for this ad
	 * 
	 * @return the expiration time for this ad
	 */
	public long getExpiration() {
		return expiration;
	}

	/**
	 * Sets the timeout for this ad
	 * 
	 * @param timeout
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	@SneakyThrows
	public void parseFromJSON(JSONObject jsonValues) {
		try {
			if (jsonValues.has("id")) {
				id = jsonValues.getString("id");
			}

			if (jsonValues.has("type")) {
				type = AdType.fromJSON(jsonValues);
			}

			if (jsonValues.has("curls")) {
				curls = JsonMapper.toHashMap(jsonValues.getJSONObject("curls"));
			}

			if (jsonValues.has("dlurls")) {
				dlurls = JsonMapper.toHashMap(jsonValues.getJSONObject("dlurls"));
			}

			if (jsonValues.has("viurl")) {
				viewUrl = jsonValues.getString("viurl");
			}

			if (jsonValues.has("ccurl")) {
				ccUrl = jsonValues.getString("ccurl");
			}

			if (jsonValues.has("baurl")) {
				baseUrl = jsonValues.getString("baurl");
			}

			if (jsonValues.has("exp")) {
				expiration = jsonValues.getLong("exp");
			}

		} catch (JSONException e) {
			// The JSONException is kept as the cause.
			InvalidMappingException ex = new InvalidMappingException("Invalid JSONMapping for Advertisement", e);
			throw ex;
		}
	}

	@Override
	public JSONObject parseToJSON() {

		JSONObject jsonObject = new JSONObject();

		try {

			if (this.id != null) {
				jsonObject.put("id", this.id);
			}

			if (this.type != null) {
				type.parseToJSON(jsonObject);
			}

			if (this.curls != null) {
				jsonObject.put("curls", JsonMapper.mapToJson(curls));
			}

			if (this.dlurls != null) {
				jsonObject.put("dlurls", JsonMapper.mapToJson(dlurls));
			}

			if (this.viewUrl != null) {
				jsonObject.put("viurl", this.viewUrl);
			}

			if (this.ccUrl != null) {
				jsonObject.put("ccurl", this.ccUrl);
			}

			if (this.baseUrl != null) {
				jsonObject.put("baurl", this.baseUrl);
			}

			// An expiration of 0 is omitted. Reading the JSON back leaves the field at its default
			// of 0, so the value still round-trips.
			if (this.expiration != 0) {
				jsonObject.put("exp", this.expiration);
			}

		} catch (JSONException e) {
			// JSON errors are logged only under Config.adsDebug. The partly filled object is
			// returned.
			if (Config.adsDebug)
				Log.w("Advertisement", "Advertisement JSONMapping has failed", e);
		}

		return jsonObject;
	}

	@Override
	public String toString() {

		return "Ad [Id:" + this.getId() + "], [Type:" + type + " ]";
	}

}
