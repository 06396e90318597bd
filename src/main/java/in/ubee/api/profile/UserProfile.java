/*
 * Stores gender and age as a versioned model under the name "UserProfile" and merges them into the
 * JSON of an ad request. getSavedProfile restores the stored copy. equals and hashCode compare
 * only these two fields.
 */
package in.ubee.api.profile;

import android.content.Context;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonField;
import in.ubee.models.util.VersionedModel;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's demographics that an ad request may carry for targeting.
 */
public class UserProfile extends VersionedModel {
    private static final long serialVersionUID = 1L;

    @JsonField(key = "gender")
    private String gender;

    @JsonField(key = "age")
    private Integer age;

    public UserProfile() {
        // Version 0, and the upgrade and downgrade hooks below are empty, so stored profiles are
        // never migrated.
        super(0);
    }

    /**
     * The profile stored on this device, or null when there is none.
     */
    public static UserProfile getSavedProfile(Context context) {
        UserProfile profile = new UserProfile();
        // A new instance is returned only when restore reports success.
        return profile.restore(context) ? profile : null;
    }

    public boolean isValid() {
        // A profile counts as valid when at least one of its two fields is set.
        return gender != null || age != null;
    }

    /**
     * Adds this profile's fields to an ad request body.
     */
    public void parseToJSON(JSONObject into) throws InvalidMappingException {
        // Builds this profile's own JSON first and then copies each key into the request body,
        // overwriting any key of the same name already there.
        JSONObject own = parseToJSON();
        try {
            for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, own.get(key));
            }
        } catch (JSONException e) {
            throw new InvalidMappingException("UserProfile json mapping has failed", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserProfile)) {
            return false;
        }
        UserProfile other = (UserProfile) o;
        // Compares both fields in a null-safe way, and the instanceof check lets a subclass
        // instance compare equal as well.
        return (gender == null ? other.gender == null : gender.equals(other.gender))
                && (age == null ? other.age == null : age.equals(other.age));
    }

    @Override
    public int hashCode() {
        // Consistent with equals. For example, no gender and age 30 gives 31 * 0 + 30 = 30.
        return 31 * (gender == null ? 0 : gender.hashCode()) + (age == null ? 0 : age.hashCode());
    }

    @Override
    public String getUniqueName() {
        return "UserProfile";
    }

    @Override
    protected void onUpgrade(int oldVersion, String oldJson) {
    }

    @Override
    protected void onDowngrade(int oldVersion, String oldJson) {
    }
}
