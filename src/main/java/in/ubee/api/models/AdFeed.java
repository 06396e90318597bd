package in.ubee.api.models;

import in.ubee.api.ads.AdType;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdRegistry;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a feed of ads
 */
public class AdFeed {

	/**
	 * List of ads contained in this feed
	 */

	private List ads;

	/**
	 * The feed token
	 */
	private String token;

	/**
	 * The ad type from the feed
	 */
	private AdType adType;

	/**
	 * Creates a list of ads with the specified ads
	 * 
	 * @param ads
	 */
	public AdFeed(List ads, AdType type) {
		// The list is kept by reference. merge and clear change the caller's list, so it must
		// support addAll and clear.
		this.ads = ads;
		this.adType = type;
		// The token stays null until setToken, merge or parseFromJSON assigns it.
		token = null;

	}

	/**
	 * Creates a feed containing one or more ads. The instance data is parsed
	 * 
	 * @param jsonObject
	 *            a JSONObject representation of this feed
	 * @throws InvalidMappingException
	 */
	public AdFeed(JSONObject jsonObject, AdType type) throws InvalidMappingException {
		parseFromJSON(jsonObject, type);
	}

	/**
	 * Gets a specified ad from the list
	 * 
	 * @param i
	 *            the index of the ad in the list
	 * @return the ad
	 */
	public BaseAd getAd(int i) {
		// Throws IndexOutOfBoundsException for an index outside 0..size()-1. Throws
		// ClassCastException if the element is not a BaseAd.
		return (BaseAd) ads.get(i);
	}

	/**
	 * Gets the list of ads for the feed
	 * 
	 * @return the list
	 */
	public List getAds() {
		return ads;
	}

	/**
	 * Merges the ads of the other AdFeed into this one and takes its token.
	 * This method does not remove duplicates.
	 * 
	 * 
	 * @param otherList
	 */
	public void merge(AdFeed otherList) {

		// merge list of ads
		if (ads == null) {
			// Takes the other feed's list by reference, so later merges into this feed also grow
			// the other feed's list.
			this.ads = otherList.getAds();
		} else {
			// Duplicates are kept; the same ad can appear twice after merging.
			ads.addAll(otherList.getAds());
		}

		// the new token is the other's list token
		this.setToken(otherList.getToken());
	}

	/**
	 * Sets the new token for the feed.
	 * 
	 * @param token
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Parses a JSONObject containing a collection of ads and a feed_token to
	 * create a feed object
	 * 
	 * @param jsonObject
	 * @param type
	 * @throws InvalidMappingException
	 */
	public void parseFromJSON(JSONObject jsonObject, AdType type) throws InvalidMappingException {
		try {
			this.adType = type;
			if (jsonObject.has("feed_token")) {
				this.token = jsonObject.getString("feed_token");
			}

			// A null type throws NullPointerException here. Display is checked before native, so a
			// type that reports both is parsed as HtmlAd.
			if (adType.isDisplay()) {
				this.ads = HtmlAd.parseList(jsonObject);
			} else if (adType.isNative()) {
				this.ads = NativeAd.parseList(jsonObject);
			} else {
				// Thrown before any ad is registered. ads keeps whatever it held before the call.
				throw new InvalidMappingException("AdType (" + type.getValue() + ") not supported for AdFeed");
			}

			// register the ads in the platform
			BaseAd ad;
			for (int i = 0; i < ads.size(); i++) {
				ad = (BaseAd) ads.get(i);
				// The feed's type overrides any type each ad parsed from its own JSON.
				ad.setType(type); // set the ad type

				if (type.isDisplay()) {
					// Ads are registered one by one. If a registration throws, the ads registered
					// before it stay registered, and the error is rethrown as
					// InvalidMappingException.
					AdRegistry.register((HtmlAd) ad);
				} else if (type.isNative()) {
					AdRegistry.register((NativeAd) ad);
				}
			}
		} catch (AdvertisementException e) {
			throw new InvalidMappingException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new InvalidMappingException(e.getMessage(), e);
		}

	}

	/**
	 * Gets the adtype of the ads in this feed
	 * 
	 * @return the ad type
	 */
	public AdType getAdType() {
		return this.adType;
	}

	/**
	 * Clears the list of ads
	 */
	public void clear() {
		// Throws NullPointerException if no list was ever assigned.
		this.ads.clear();
	}

	/**
	 * Gets the number of ads in the feed
	 * 
	 * @return the list size
	 */
	public int size() {
		return ads.size();
	}

	/**
	 * Gets the token of the feed
	 * 
	 * @return the token
	 */
	public String getToken() {
		return this.token;
	}

}
