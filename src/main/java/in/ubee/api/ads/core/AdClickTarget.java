/*
 * Value object pairing the URL an ad click should open with an optional deeplink. It is built
 * either from a clicked URL, whose key query parameter selects one of the ad's click entries, or
 * from an ad and a click key. When the ad has no entry for the key, the ad's first entry is used.
 * Equality and hashing use both fields.
 */
package in.ubee.api.ads.core;

import in.ubee.api.models.BaseAd;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.UrlParams;

import java.io.Serializable;

/**
 * @hide
 */
public final class AdClickTarget implements Serializable {

    private final String url;
    private final String deeplink;

    public AdClickTarget(final String url, final String deeplink) {
        this.url = url;
        this.deeplink = deeplink;
    }

    /**
     * Only URLs containing the click marker yield a key. Any other URL becomes the target itself,
     * with no deeplink.
     */
    public static AdClickTarget fromClick(final BaseAd ad, final String clickUrl) {
        final String clickKey = extractClickKey(clickUrl);

        return (clickKey == null) ? new AdClickTarget(clickUrl, null) : fromAd(ad, clickKey);
    }

    private static String extractClickKey(final String url) {
        // Any failure while parsing is swallowed and treated the same as having no key.
        try {
            boolean isClickUrl = !DependencyChecker.isEmpty(url) && url.contains("ubee://inlocomedia.com/clicks");

            if (isClickUrl) {
                return UrlParams.parse(url).get("key");
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static AdClickTarget fromAd(final BaseAd ad, final String clickKey) {
        // When the ad has no click URL for this key, its first click URL and first deeplink are
        // used instead, so an unknown key still yields a target.
        return (ad.getCurl(clickKey) != null) ? new AdClickTarget(ad.getCurl(clickKey), ad.getDlUrl(clickKey)) : new AdClickTarget(ad.getFirstCurlUrl(), ad.getFirstDlUrl());
    }

    public String getUrl() {
        return url;
    }

    public String getDeeplink() {
        return deeplink;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = true;
        if (this != obj) {
            result = false;
            // Requires the exact same class; null or any other type is unequal. The fields are
            // compared null-safely.
            if (obj != null && (getClass() == obj.getClass())) {
                final AdClickTarget that = (AdClickTarget) obj;
                if (!(deeplink != null ? deeplink.equals(that.deeplink) : that.deeplink == null)) {
                    result = false;
                } else if (!(url != null ? url.equals(that.url) : that.url == null)) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null counting as 0.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (deeplink != null ? deeplink.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "{" +
                "url: " + url + ", " +
                "deeplink: " + deeplink + "" +
                '}';
    }
}
