package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonMapper;
import in.ubee.models.util.Jsonable;
import in.ubee.private_.Validator;
import in.ubee.private_.LocaleConverter;
import in.ubee.private_.LogHelper;
import in.ubee.private_.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertisement request that should contain details about user(context) for best ad-serving results
 */
public final class AdRequest implements Jsonable {

    /**
     * AdRequest has no serializable fields beyond these. mRequestAgent is left out of equals and
     * hashCode, so two requests that differ only in request agent compare equal.
     */
    private static final String TAG = LogHelper.tagFor(AdRequest.class);

    private static final long serialVersionUID = 6305817313828502790L;

    private List mCategories;

    private Set mKeywords;

    private Locale mLocale;

    private String mQuery;

    private String mRequestAgent;

    private UserProfile mUserProfile;

    /**
     * Removes the saved default request.
     *
     * @deprecated Do <b><i>NOT</i></b> use it, instead create a new AdRequest for each Ad request.
     */
    @Deprecated
    @SuppressLint("CommitPrefEdits")
    public static void clearDefaultRequest(final Context context) {
        // The editor is finished inside StringUtils.applyEditor, which lint cannot see. That is
        // why CommitPrefEdits is suppressed.
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove("ad_request");
        StringUtils.applyEditor(editor);
    }

    /**
     * Return a new instance that was loaded from previous saved default request, or an empty request
     * if there was not
     *
     * @param context Context to get preferences to load ad request
     * @return the loaded request
     * @deprecated Do <b><i>NOT</i></b> use it, instead create a new AdRequest for each Ad request.
     */
    @Deprecated
    public static AdRequest defaultRequest(final Context context) {
        // Returns an empty request when nothing was saved. When the saved JSON fails to parse, it
        // keeps whatever fields were set before the failure.
        final AdRequest adRequest = new AdRequest();
        adRequest.loadDefaultRequest(context);
        return adRequest;
    }

    private static SharedPreferences getPrefs(final Context context) {
        // The same file and the "ad_request" key are shared by save, load and clear. Renaming
        // either orphans already saved requests.
        return context.getSharedPreferences("in.ubee.api.ad_request", Context.MODE_PRIVATE);
    }

    /**
     * Method used to load this object with values from preferences
     *
     * @param context The context used to get preferences
     * @deprecated Do <b><i>NOT</i></b> use it, instead create a new AdRequest for each Ad request.
     */
    @Deprecated
    private void loadDefaultRequest(Context context) {
        final SharedPreferences prefs = getPrefs(context);

        // When the key is absent no field is touched. The "" default below is therefore never
        // parsed.
        if (prefs.contains("ad_request")) {
            try {
                // parseFromJSON throws the mapping exception undeclared; this lets it be caught here
                if (false) {
                    throw (InvalidMappingException) null;
                }
                final String requestString = prefs.getString("ad_request", "");
                final JSONObject request = new JSONObject(requestString);
                // Fields are parsed in a fixed order, so a failure part way through leaves the
                // earlier fields set on this object.
                parseFromJSON(request);
            } catch (final InvalidMappingException | JSONException e) {
                // Parse failures are swallowed and logged only when Config.adsDebug is on.
                if (Config.adsDebug) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    /**
     * Adds a new category to your ad request
     *
     * @param category Category to be added to request
     * @return this request with the new category added
     */
    public AdRequest addCategory(final Category category) {
        // The list may be the caller's own list given to setCategories, since it is stored without
        // a copy. Adding here writes into that list.
        if (mCategories == null) {
            mCategories = new ArrayList<>();
        }
        mCategories.add(category);
        return this;
    }

    /**
     * Adds a new keyword to your ad request
     *
     * @param keyword Keyword to be added to request
     * @return this request with the new keyword added
     */
    public AdRequest addKeyword(String keyword) {
        // Null and empty keywords are ignored, and duplicates collapse in the set. As with
        // categories, a set given to setKeywords is written into directly.
        if (!TextUtils.isEmpty(keyword)) {

            if (mKeywords == null) {
                mKeywords = new HashSet<>();
            }

            mKeywords.add(keyword);
        }

        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof AdRequest)) {
            return false;
        }

        final AdRequest other = (AdRequest) obj;

        // Null and non-null differ here, so a null list and an empty list compare unequal,
        // although parseToJSON writes neither.
        if (mCategories == null) {
            if (other.mCategories != null) {
                return false;
            }
        } else if (!mCategories.equals(other.mCategories)) {
            return false;
        }


        if (mKeywords == null) {
            if (other.mKeywords != null) {
                return false;
            }
        } else if (!mKeywords.equals(other.mKeywords)) {
            return false;
        }

        if (mQuery == null) {
            if (other.mQuery != null) {
                return false;
            }
        } else if (!mQuery.equals(other.mQuery)) {
            return false;
        }

        if (mLocale == null) {
            if (other.mLocale != null) {
                return false;
            }
        } else if (!mLocale.equals(other.mLocale)) {
            return false;
        }

        if (mUserProfile == null) {
            if (other.mUserProfile != null) {
                return false;
            }
        } else if (!mUserProfile.equals(other.mUserProfile)) {
            return false;
        }

        return true;
    }

    /**
     * @return null if no categories where added
     */
    public List<Category> getCategories() {
        return mCategories;
    }

    /**
     * @return User keywords. Null if there was not added any
     */
    public Set<String> getKeywords() {
        return mKeywords;
    }

    /**
     * @return The locale to be sent in the ad request
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * @return Query string of the ad request
     */
    public String getQuery() {
        return mQuery;
    }

    /**
     * @return null if default
     */
    public String getRequestAgent() {
        return mRequestAgent;
    }

    /**
     * @return null if no user profile will be sent
     */
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    @Override
    public int hashCode() {
        // Must hash the same fields as equals. With every field null the result is 31^5 =
        // 28629151.
        final int prime = 31;
        int result = 1;
        result = prime * result + (mCategories == null ? 0 : mCategories.hashCode());
        result = prime * result + (mKeywords == null ? 0 : mKeywords.hashCode());
        result = prime * result + (mQuery == null ? 0 : mQuery.hashCode());
        result = prime * result + (mLocale == null ? 0 : mLocale.hashCode());
        result = prime * result + (mUserProfile == null ? 0 : mUserProfile.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @param propertiesObject {@inheritDoc}
     * @throws InvalidMappingException
     */
    @Override
    @SneakyThrows
    public void parseFromJSON(JSONObject propertiesObject) {
        // Keys that are absent leave the current field values in place. Keys that are present
        // replace the field entirely, without merging.
        try {
            if (propertiesObject.has("user_profile")) {
                mUserProfile = new UserProfile();
                mUserProfile.parseFromJSON(propertiesObject.getJSONObject("user_profile"));
            }

            if (propertiesObject.has("keywords")) {
                mKeywords = new HashSet<>();
                JsonMapper.readStrings(propertiesObject.getJSONArray("keywords"), mKeywords);
            }

            if (propertiesObject.has("query")) {
                mQuery = propertiesObject.getString("query");
            }

            if (propertiesObject.has("req_agent")) {
                mRequestAgent = propertiesObject.getString("req_agent");
            }

            if (propertiesObject.has("categories")) {
                mCategories = new ArrayList<>();
                mCategories = Category.parseListFromJSONArray(propertiesObject.getJSONArray("categories"));
            }

            if (propertiesObject.has("locale")) {
                try {
                    this.mLocale = LocaleConverter.parseLocale(propertiesObject.getString("locale"));
                } catch (final JSONException e) {
                    throw new InvalidMappingException("Invalid locale parsing");
                }
            }
        } catch (final JSONException e) {
            final InvalidMappingException invalidMappingException = new InvalidMappingException(
                    "Invalid JSONMapping for AdRequest");
            // The JSONException's stack trace is copied, but the exception is not attached as a
            // cause.
            invalidMappingException.setStackTrace(e.getStackTrace());
            throw invalidMappingException;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject parseToJSON() {
        // Never returns null. On a mapping failure it returns the keys put before the error.
        JSONObject obj = new JSONObject();

        try {
            if (mUserProfile != null) {
                obj.put("user_profile", mUserProfile.parseToJSON());
            }

            // Empty collections and empty strings are omitted. A save and load round trip
            // therefore turns them into null.
            if (!Validator.isEmpty(mKeywords)) {
                obj.put("keywords", JsonMapper.toJsonStringArray(mKeywords));
            }

            if (!Validator.isEmpty(mQuery)) {
                obj.put("query", mQuery);
            }

            if (!Validator.isEmpty(mRequestAgent)) {
                obj.put("req_agent", mRequestAgent);
            }

            if (!Validator.isEmpty(mCategories)) {
                obj.put("categories", Category.parseListToJSONArray(mCategories));
            }

            if (mLocale != null) {
                // Locale is only sent along with categories, keywords or a query
                if (!Validator.isEmpty(mCategories) || !Validator.isEmpty(mKeywords) || !Validator.isEmpty(mQuery)) {
                    obj.put("locale", LocaleConverter.formatLocale(mLocale));
                }
            }
        } catch (InvalidMappingException | JSONException e) {
            // Mapping failures are swallowed and logged only when Config.adsDebug is on.
            if (Config.adsDebug) {
                Log.w("Advertisement", "AdRequest JSONMapping has failed", new InvalidMappingException(
                        "Invalid JSONMapping for AdRequest", e));
            }
        }

        return obj;
    }

    /**
     * Saves this request as the default request. Do <b><i>NOT</i></b> use it, instead create a new
     * AdRequest for each Ad request.
     *
     * @param context Context to get preferences on {@link Context#MODE_PRIVATE} mode
     */
    @Deprecated
    public void saveAsDefaultRequest(Context context) {
        // Only what parseToJSON writes is stored. A locale set without categories, keywords or a
        // query is not restored by defaultRequest.
        final JSONObject json = parseToJSON();

        final SharedPreferences prefs = getPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ad_request", json.toString());
        StringUtils.applyEditor(editor);
    }

    /**
     * @param categories List of categories for the ad request
     * @return this, to facilitate method chaining
     */
    public AdRequest setCategories(List<Category> categories) {
        // Stored by reference, and null clears the categories. getCategories returns this same
        // list.
        mCategories = categories;
        return this;
    }

    /**
     * @param keywords Set of keywords related to content that will be shown
     * @return this, to facilitate method chaining
     */
    public AdRequest setKeywords(Set<String> keywords) {
        mKeywords = keywords;
        return this;
    }

    /**
     * @param locale Locale to be sent in the ad request
     * @return this, to facilitate method chaining
     */
    public AdRequest setLocale(Locale locale) {
        mLocale = locale;
        return this;
    }

    /**
     * @param query Query form user's search
     * @return this, to facilitate method chaining
     */
    public AdRequest setQuery(String query) {
        mQuery = query;
        return this;
    }

    /**
     * @param code Custom code to be used as request agent
     * @return this, to facilitate method chaining
     */
    public AdRequest setRequestAgent(String code) {
        mRequestAgent = code;
        return this;
    }

    /**
     * Updates user profile of the ad request.
     *
     * @param profile Your user profile
     * @return this, to facilitate method chaining
     */
    public AdRequest setUserProfile(UserProfile profile) {
        mUserProfile = profile;
        return this;
    }

    @Override
    public String toString() {
        // Builds the JSON form on every call, so it follows the same omission rules as
        // parseToJSON.
        return parseToJSON().toString();
    }
}
