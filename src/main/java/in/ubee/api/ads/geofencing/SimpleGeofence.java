/*
 * Describes one geofence, built from a server JSON object, from database column values or from a
 * Parcel, and turned into a location services Geofence. The JSON form turns a relative ttl into an
 * absolute expiration time. The other forms carry that time unchanged, and toGeofence turns it
 * back into a remaining duration.
 */
package in.ubee.api.ads.geofencing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

// Wrapper class over a {@link Geofence}, to make (de)serialization more straightforward.
public class SimpleGeofence implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SimpleGeofence createFromParcel(final Parcel source) {
            return new SimpleGeofence(source);
        }

        public SimpleGeofence[] newArray(final int size) {
            return new SimpleGeofence[size];
        }
    };

    /**
     * Five minutes, 300000 ms, passed to the Geofence builder as notification responsiveness.
     */
    private static final int NOTIFICATION_RESPONSIVENESS_MS = (int) TimeUnit.MINUTES.toMillis(5);
    public final String category;
    public final long expirationDate;
    public final String id;
    public final long inPollRate;
    public final double latitude;
    public final double longitude;
    public final long outPollRate;
    public final double radius;
    public final int transitionTypes;
    public final int type;

    public SimpleGeofence(final int type, final int transitionTypes, final JSONObject object) throws JSONException {
        this.type = type;
        this.transitionTypes = transitionTypes;
        // A missing id gets a random UUID string, so such a geofence gets a new id each time the
        // JSON is parsed.
        id = object.optString("id", generateId());
        // type 1 is a micro geofence
        category = (type == 1) ? object.getString("category") : null;
        latitude = object.getDouble("lat");
        longitude = object.getDouble("lng");
        radius = object.getDouble("radius");
        // The ttl is relative: a ttl of 3600000 parsed at time T stores T plus 3600000, one hour
        // later.
        expirationDate = System.currentTimeMillis() + object.getLong("ttl");
        // Poll rates are optional and default to 0 when absent.
        inPollRate = object.optLong("in_poll_rate");
        outPollRate = object.optLong("out_poll_rate");
    }

    /**
     * Takes values as stored, including an expirationDate that is already absolute; the database
     * readers use this form.
     */
    SimpleGeofence(final int type, final String category, final String id, final double latitude, final double longitude, final double radius, final long expirationDate,
                   final long inPollRate, final long outPollRate, final int transitionTypes) {
        this.type = type;
        this.category = category;
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDate = expirationDate;
        this.inPollRate = inPollRate;
        this.outPollRate = outPollRate;
        this.transitionTypes = transitionTypes;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the values.
     */
    SimpleGeofence(final Parcel in) {
        type = in.readInt();
        category = in.readString();
        id = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readDouble();
        expirationDate = in.readLong();
        inPollRate = in.readLong();
        outPollRate = in.readLong();
        transitionTypes = in.readInt();
    }

    static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Creates a Location Services Geofence object from a SimpleGeofence.
     *
     * @return A Geofence object
     */
    public Geofence toGeofence() {
        // The remaining duration is computed at call time; once the expiration has passed it is
        // zero, as a negative duration would mean never expiring. The radius is narrowed to float.
        return new Geofence.Builder().setRequestId(id).setTransitionTypes(transitionTypes).setCircularRegion(latitude, longitude, (float) radius)
                .setExpirationDuration(Math.max(0, expirationDate - System.currentTimeMillis())).setNotificationResponsiveness(NOTIFICATION_RESPONSIVENESS_MS).build();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Any type other than 1 prints as macro; radius, category, expiry and poll rates are left
        // out.
        return "SimpleGeofence: {" + "type=" + ((type == 1) ? "micro" : "macro") + ", id='" + id + '\'' + ", latitude=" + latitude + ", longitude=" + longitude + ", transitionTypes=" + GeofenceUtils.describeTransitions(transitionTypes) + '}';
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(type);
        dest.writeString(category);
        dest.writeString(id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(radius);
        dest.writeLong(expirationDate);
        dest.writeLong(inPollRate);
        dest.writeLong(outPollRate);
        dest.writeInt(transitionTypes);
    }
}
