package in.ubee.api.models;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonMapper;
import in.ubee.private_.Validator;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a display advertisement containing HTML content and
 * is used for view rendering
 */
public class HtmlAd extends BaseAd {

	/**
	 * String containing a complete HTML creative markup
	 */
	private String html;

	/**
	 * Variable set to true if the output contains JavaScript
	 */
	private boolean usesJs;

	/**
	 * String containing the creative markup
	 */
	private String markup;

	/**
	 * Empty constructor needed for deserialization or fake objects
	 */
	public HtmlAd() {
	}

	/**
	 * Parses a new display advertisement from the JSON message
	 * 
	 * @param jsonObject
	 *            the message
	 * @param adType
	 *            the advertisement adtype
	 */
	public HtmlAd(JSONObject jsonObject, AdType adType) {
		// The superclass constructor calls this class's parseFromJSON override, so html, markup
		// and usesJs are parsed as well.
		super(jsonObject, adType);
	}

	/**
	 * Parses a set of ad referencies from the specified json object with the
	 * key "ads"
	 * 
	 * @param json
	 * @return the list
	 */
	public static List parseList(JSONObject json) throws InvalidMappingException {
		return (List) JsonMapper.readCollection(json, HtmlAd.class, "ads", new ArrayList());
	}

	/**
	 * Gets the markup if it is not empty, otherwise the static HTML content
	 * 
	 * @return the content
	 */
	public String getContent() {
		// Non-empty markup takes precedence; html is returned only when markup is empty by
		// Validator.isEmpty.
		return !Validator.isEmpty(markup) ? this.markup : this.html;
	}

	/**
	 * Checks if the output uses JavaScript for the display
	 * 
	 * @return true if uses javascript
	 */
	public boolean isUsesJs() {
		return this.usesJs;
	}

	/**
	 * Gets the static HTML content of this ad
	 * 
	 * @return
	 */
	public String getHtml() {
		return html;
	}

	/**
	 * Gets the markup content of this ad
	 * 
	 * @return
	 */
	public String getMarkup() {
		return markup;
	}

	@Override
	@SneakyThrows
	public void parseFromJSON(JSONObject jsonValues) {
		// Base fields are parsed first, and a failure there stops parsing before html, markup and
		// uses_js are read.
		super.parseFromJSON(jsonValues);

		try {

			if (jsonValues.has("html")) {
				html = jsonValues.getString("html");
			}
			if (jsonValues.has("markup")) {
				markup = jsonValues.getString("markup");
			}
			if (jsonValues.has("uses_js")) {
				usesJs = jsonValues.getBoolean("uses_js");
			}
		} catch (JSONException e) {
			// Only the stack trace is copied. The JSONException is not attached as the cause, so
			// its message is not carried over.
			InvalidMappingException ex = new InvalidMappingException("Invalid JSONMapping for Advertisement");
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}

	}

	@Override
	public JSONObject parseToJSON() {
		JSONObject jsonObject = super.parseToJSON();

		try {
			// Empty html or markup is not written, so after a round trip those fields read back as
			// null.
			if (!Validator.isEmpty(this.html)) {
				jsonObject.put("html", this.html);
			}
			if (!Validator.isEmpty(this.markup)) {
				jsonObject.put("markup", this.markup);
			}
			// false is omitted, which matches the default of false when uses_js is absent on
			// reading.
			if (this.usesJs == true) {
				jsonObject.put("uses_js", true);
			}

		} catch (JSONException e) {
			if (Config.adsDebug) {
				InvalidMappingException ex = new InvalidMappingException("Invalid JSONMapping for Advertisement");
				ex.setStackTrace(e.getStackTrace());
				Log.w("Advertisement", "Advertisement JSONMapping has failed", e);
			}
		}

		return jsonObject;
	}
}
