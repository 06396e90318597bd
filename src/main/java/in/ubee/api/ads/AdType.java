package in.ubee.api.ads;

import android.content.Context;
import android.content.res.Configuration;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.DisplayMetricsProvider;
import in.ubee.private_.ScreenSize;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type of ad. Used by ad-server to know witch ad best fits criteria.
 */
public enum AdType {
    /**
     * Native full information list
     */
    NATIVE_LARGE("native_large_list", -1, -1),

    /**
     * Native only name & description list
     */
    NATIVE_SMALL("native_small_list", -1, -1),

    /**
     * Native daily offer
     */
    NATIVE_OFFER("native_offer_list", -1, -1),

    /**
     * Portrait bannerwidth=320dp,height=50dp
     */
    DISPLAY_BANNER_SMALL("display_small", 320, 50),

    /**
     * Landscape bannerwidth=480,height=32dp
     */
    DISPLAY_BANNER_SMALL_LANDSCAPE("display_small_landscape", 480, 32),

    /**
     * Full iab bannerwidth=468dp,height=60dp
     */
    DISPLAY_BANNER_FULL_IAB("display_full_iab", 468, 60),

    /**
     * Portrait large bannerwidth=320dp,height=100dp
     */
    DISPLAY_BANNER_LARGE("display_large", 320, 100),

    /**
     * Tablet banner width=728dp,height=90dp
     */
    DISPLAY_BANNER_TABLET("display_tablet", 728, 90),

    /**
     * Medium rectangle iab widht=300dp,height=250dp
     */
    DISPLAY_BANNER_MEDIUM_RECTANGLE("display_medium_rectangle_iab", 300, 250),

    /**
     * Single orientation fullscreen width=320dp,height=480dp
     */
    DISPLAY_FULLSCREEN("display_full_screen", 320, 480),

    /**
     * Single orientation landscape fullscreen width=480dp,height=320dp ( as Display_fullscreen)
     */
    DISPLAY_FULLSCREEN_LANDSCAPE("display_full_screen_landscape", 480, 320),

    /**
     * Fullscreen tablet portrait width=768dp,height=1024dp
     */
    DISPLAY_FULLSCREEN_TABLET("display_full_screen_tablet", 768, 1024),

    /**
     * Fullscreen tablet landscape width=1024dp,height=768dp
     */
    DISPLAY_FULLSCREEN_TABLET_LANDSCAPE("display_full_screen_landscape_tablet", 1024, 768),

    /**
     * Square tile used for grids or other ad boards
     */
    DISPLAY_TILE("display_tile", 240, 240),

    /**
     * Should be used when the ad container has limited size or its size can't be determined. Resolves
     * to the largest banner that fits the current screen, see {@link #getFunctionalAdType(Context)}.
     */
    SMART_BANNER("smart_banner", -1, -2),

    /**
     * Small notification ad
     */
    NOTIFICATION("notification_small", -1, -1);

    /**
     * A banner fits only if it is shorter than this fraction of the screen height. For a screen
     * size of 800 by 1280 the limit is round(0.15 * 1280) = 192. DISPLAY_BANNER_TABLET (728 by 90)
     * then fits.
     */
    private static final float SMART_BANNER_HEIGHT_THRESHOLD = 0.15f;

    /**
     * Compares width and height of an ad type to receive a perfect match.
     *
     * @param width  Expected width
     * @param height Expected height
     * @return true for a perfect match or false otherwise
     */
    private boolean equals(final int width, final int height) {
        // The native types and NOTIFICATION all share -1 by -1, so a size match cannot tell them
        // apart.
        return getWidthDp() == width && getHeightDp() == height;
    }

    /**
     * Compares this type to a value string
     *
     * @param valueString
     * @return true for a perfect match or false otherwise
     */
    private boolean equals(final String valueString) {
        // A null valueString never matches, so getByValue(null) returns null.
        return getValue().equals(valueString);
    }

    /**
     * Loads an ad type from JSON
     *
     * @param obj Object to load ad type from
     * @return {@link AdType} described by JSON or null if no corresponding ad type could be found
     */
    @SneakyThrows
    public static AdType fromJSON(final JSONObject obj) {
        try {
            // A missing "type" key throws InvalidMappingException. A present but unknown value
            // returns null instead.
            return getByValue(obj.getString("type"));
        } catch (final JSONException e) {
            final InvalidMappingException invalidMappingException = new InvalidMappingException(
                    "Invalid json mapping for advertisement type");
            invalidMappingException.setStackTrace(e.getStackTrace());
            throw invalidMappingException;
        }
    }

    /**
     * Gets ad type by its attribute value
     *
     * @param value Attribute value to get ad type from
     * @return {@link AdType} or null if no atribute value could be found
     */
    public static AdType getByAttr(int value) {
        // Codes group as 1xx native, 2xx display banners, 3xx fullscreen and 0 smart banner.
        // NOTIFICATION has no code and maps to null with all other values. The order within a
        // group differs from declaration order.
        switch (value) {
            // native ads
            case 100:
                return NATIVE_SMALL;
            case 101:
                return NATIVE_LARGE;
            case 102:
                return NATIVE_OFFER;

            // display ads
            case 200:
                return DISPLAY_BANNER_SMALL;
            case 201:
                return DISPLAY_BANNER_SMALL_LANDSCAPE;
            case 202:
                return DISPLAY_BANNER_LARGE;
            case 203:
                return DISPLAY_BANNER_FULL_IAB;
            case 204:
                return DISPLAY_BANNER_MEDIUM_RECTANGLE;
            case 205:
                return DISPLAY_BANNER_TABLET;
            case 206:
                return DISPLAY_TILE;
            case 300:
                return DISPLAY_FULLSCREEN;
            case 301:
                return DISPLAY_FULLSCREEN_LANDSCAPE;
            case 302:
                return DISPLAY_FULLSCREEN_TABLET;
            case 303:
                return DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
            // smart banner
            case 0:
                return SMART_BANNER;

            default:
                return null;
        }
    }

    /**
     * Loads a type suitable to {@code width} and {@code height} dips
     *
     * @param width  Target width
     * @param height Target height
     * @return {@link AdType} perfect match or null if and only if no types could be found
     */
    public static AdType getBySize(int width, int height) {
        // Returns the first match in declaration order, so getBySize(-1, -1) gives NATIVE_LARGE.
        for (final AdType adType : values()) {
            if (adType.equals(width, height)) {
                return adType;
            }
        }

        return null;
    }

    /**
     * Gets an ad type by it's value
     *
     * @param valueString Value of a {@link AdType}
     * @return the matching {@link AdType} or null if none matches
     */
    public static AdType getByValue(final String valueString) {
        for (final AdType adType : values()) {
            if (adType.equals(valueString)) {
                return adType;
            }
        }
        return null;
    }

    public static AdType getFullscreenType(Context context, int orientation) {
        AdType type;
        // Any orientation other than portrait, including undefined, gets a landscape type. The
        // tablet type is chosen only when its pixel size fits the display in both dimensions.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            type = isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET) ?
                    DISPLAY_FULLSCREEN_TABLET : DISPLAY_FULLSCREEN;
        } else {
            type = isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET_LANDSCAPE) ?
                    DISPLAY_FULLSCREEN_TABLET_LANDSCAPE : DISPLAY_FULLSCREEN_LANDSCAPE;
        }
        return type;
    }

    private static boolean isBannerFitToScreen(final ScreenSize size, final AdType type) {
        if (type.getWidthDp() <= size.getWidth()) {
            // Width may equal the screen width, but height must be strictly below the threshold.
            return (type.getHeightDp() < Math.round(SMART_BANNER_HEIGHT_THRESHOLD * size.getHeight()));
        }

        return false;
    }

    // auxialiary methods: to help during adtype detection
    private static boolean isFullScreenAdFitToDisplay(Context context, AdType fullscreenType) {
        final ScreenSize size = DisplayMetricsProvider.getDisplaySize(context);
        // Compares pixel sizes against getDisplaySize, unlike the banner check, which compares dp
        // values against getScreenSize.
        if ((fullscreenType.getWidthPx(context) <= size.getWidth()) && (fullscreenType.getHeightPx(context) <= size.getHeight())) {
            return true;
        }

        return false;
    }

    private int height;

    private String value;

    private int width;

    AdType(final String val, final int width, final int height) {
        this.value = val;
        this.width = width;
        this.height = height;
    }

    /**
     * Gets the ad type which fits perfectly to actual device configuration
     *
     * @return the resolved banner type for {@link #SMART_BANNER}, this type otherwise
     */
    public AdType getFunctionalAdType(Context context) {
        // Candidates are tried from largest to smallest and the first fit wins.
        // DISPLAY_BANNER_SMALL is returned without checking that it fits.
        if (this == SMART_BANNER) {
            final ScreenSize size = DisplayMetricsProvider.getScreenSize(context);

            if (isBannerFitToScreen(size, DISPLAY_BANNER_TABLET)) {
                return DISPLAY_BANNER_TABLET;
            } else if (isBannerFitToScreen(size, DISPLAY_BANNER_FULL_IAB)) {
                return DISPLAY_BANNER_FULL_IAB;
            } else if (isBannerFitToScreen(size, DISPLAY_BANNER_SMALL_LANDSCAPE)) {
                return DISPLAY_BANNER_SMALL_LANDSCAPE;
            } else {
                // default smart banner used on all devices
                return DISPLAY_BANNER_SMALL;
            }
        }

        return this;
    }

    /**
     * Gets ad height
     *
     * @return The height of the ad in dp
     */
    public int getHeightDp() {
        return this.height;
    }

    /**
     * Gets ad height
     *
     * @return The height of the ad in px
     */
    public int getHeightPx(Context context) {
        // The result is truncated toward zero. For example, 50 dp at density 1.33 gives 66, and at
        // density 1.5 gives 75. The -1 and -2 sizes yield negative pixels.
        return (int) (this.height * DisplayMetricsProvider.getDensity(context));
    }

    /**
     * Gets the value of this ad type as a string
     *
     * @return the value of this ad type
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Gets ad banner width
     *
     * @return The width of the ad in dp
     */
    public int getWidthDp() {
        return this.width;
    }

    /**
     * Gets ad banner width
     *
     * @return The width of the ad in px
     */
    public int getWidthPx(Context context) {
        return (int) (this.width * DisplayMetricsProvider.getDensity(context));
    }

    /**
     * SMART_BANNER counts as display even before it is resolved. The native types and NOTIFICATION
     * do not.
     */
    public boolean isDisplay() {
        switch (this) {
            case DISPLAY_TILE:
            case DISPLAY_BANNER_FULL_IAB:
            case DISPLAY_BANNER_SMALL:
            case DISPLAY_BANNER_SMALL_LANDSCAPE:
            case DISPLAY_BANNER_LARGE:
            case DISPLAY_BANNER_MEDIUM_RECTANGLE:
            case DISPLAY_BANNER_TABLET:
            case DISPLAY_FULLSCREEN:
            case DISPLAY_FULLSCREEN_LANDSCAPE:
            case DISPLAY_FULLSCREEN_TABLET:
            case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
            case SMART_BANNER:
                return true;
            default:
                return false;
        }
    }

    public boolean isFullScreen() {
        switch (this) {
            case DISPLAY_FULLSCREEN:
            case DISPLAY_FULLSCREEN_LANDSCAPE:
            case DISPLAY_FULLSCREEN_TABLET:
            case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
                return true;
            default:
                return false;
        }
    }

    public boolean isNative() {
        switch (this) {
            case NATIVE_OFFER:
            case NATIVE_LARGE:
            case NATIVE_SMALL:
                return true;
            default:
                return false;
        }
    }

    public boolean isNotification() {
        switch (this) {
            case NOTIFICATION:
                return true;
            default:
                return false;
        }
    }

    @SneakyThrows
    public JSONObject parseToJSON(final JSONObject obj) {
        JSONObject using = obj;
        // With a null argument a new object is built. Otherwise the given object is modified and
        // returned.
        if (using == null) {
            using = new JSONObject();
        }
        try {
            using.put("type", getValue());
        } catch (final JSONException e) {
            final InvalidMappingException invalidMappingException = new InvalidMappingException(
                    "Invalid json mapping for advertisement type");
            invalidMappingException.setStackTrace(e.getStackTrace());
            throw invalidMappingException;
        }

        return using;
    }

    @Override
    public String toString() {
        // Produces, for example, "display_small_320x50" or "native_large_list_-1x-1". This is not
        // the server value; use getValue for that.
        return this.value + "_" + getWidthDp() + "x" + getHeightDp();
    }
}
