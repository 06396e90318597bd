/*
 * Models a notification ad on top of BaseAd. It reads and writes its own keys after the base ones
 * and chooses which content the tapped notification shows.
 */
package in.ubee.api.models;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.Validator;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a notification advertisement: the notification's title, text and icon,
 * and the content shown when it is tapped (markup, otherwise html or a URL).
 */
public class NotificationAdData extends BaseAd {

	private String title;
	private String text;
	private String iconUrl;
	private String html;
	private String markup;
	private boolean usesJs;

	/**
	 * Empty constructor needed for deserialization
	 */
	public NotificationAdData() {
	}

	public NotificationAdData(JSONObject jsonObject, AdType adType) {
		super(jsonObject, adType);
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getContent() {
		// Markup wins whenever it is non-empty, and otherwise html is returned even if it is null.
		// For example, markup "" with html "<p>x</p>" returns the html.
		return !Validator.isEmpty(markup) ? markup : html;
	}

	public boolean isUsesJs() {
		return usesJs;
	}

	@Override
	@SneakyThrows
	public void parseFromJSON(JSONObject json) {
		super.parseFromJSON(json);
		try {
			title = json.has("title") ? json.getString("title") : title;
			text = json.has("text") ? json.getString("text") : text;
			iconUrl = json.has("icon_url") ? json.getString("icon_url") : iconUrl;
			html = json.has("html") ? json.getString("html") : html;
			markup = json.has("markup") ? json.getString("markup") : markup;
			// An absent "uses_js" keeps the current flag, which is false on a new instance.
			usesJs = json.has("uses_js") ? json.getBoolean("uses_js") : usesJs;
		} catch (JSONException e) {
			// Escapes through @SneakyThrows, because the overridden signature declares no checked
			// exception.
			throw new InvalidMappingException("Invalid JSONMapping for Advertisement", e);
		}
	}

	@Override
	public JSONObject parseToJSON() {
		JSONObject json = super.parseToJSON();
		try {
			json.putOpt("title", title);
			json.putOpt("text", text);
			json.putOpt("icon_url", iconUrl);
			json.putOpt("html", html);
			json.putOpt("markup", markup);
			// Only a true flag is written, so false is left out, and parsing that JSON into a new
			// instance keeps the default false.
			if (usesJs) {
				json.put("uses_js", true);
			}
		} catch (JSONException e) {
			if (Config.adsDebug)
				Log.w("Advertisement", "Advertisement JSONMapping has failed", e);
		}
		return json;
	}
}
