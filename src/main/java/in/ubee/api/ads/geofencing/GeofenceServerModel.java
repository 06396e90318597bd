/*
 * Parses a server geofence reply into an optional list of micro geofences, an optional macro
 * geofence and a required sleep duration. getGeofences then flattens both kinds into a single
 * list.
 */
package in.ubee.api.ads.geofencing;

import in.ubee.api.Module;
import in.ubee.api.exception.GeofenceException;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;
import in.ubee.private_.Validator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeofenceServerModel {

    private static final String TAG = LogHelper.tagFor(GeofenceServerModel.class);
    public List<SimpleGeofence> microGeofences;
    public SimpleGeofence macroGeofence;
    public long sleepDuration;

    private GeofenceServerModel(final List<SimpleGeofence> microGeofences, final SimpleGeofence macroGeofence, final long sleepDuration) {
        this.microGeofences = microGeofences;
        this.macroGeofence = macroGeofence;
        this.sleepDuration = sleepDuration;
    }

    /**
     * Any failure, such as a missing sleep key or a micro entry without a category, is reported to
     * CriticalErrorManager and rethrown as a GeofenceException with the cause attached, so a
     * partly valid reply yields no model.
     */
    public static GeofenceServerModel fromJson(final JSONObject json) throws GeofenceException {
        try {
            List<SimpleGeofence> microGeofences = null;

            if (json.has("micro")) {
                final JSONArray microJson = json.getJSONArray("micro");

                if (microJson != null) {
                    // A present but empty micro array gives an empty list; a missing key leaves
                    // the field null.
                    microGeofences = new ArrayList<SimpleGeofence>();
                    for (int i = 0; i < microJson.length(); i++) {
                        JSONObject micro = microJson.getJSONObject(i);
                        // Micro entries get type 1 and transition mask 3; the macro entry below
                        // gets type 2 and mask 2.
                        microGeofences.add(new SimpleGeofence(1, 3, micro));
                    }
                }
            }

            SimpleGeofence macroGeofence = null;

            if (json.has("macro")) {
                JSONObject macroJson = json.getJSONObject("macro");
                macroGeofence = new SimpleGeofence(2, 2, macroJson);
            }

            // getLong throws when the key is missing, which sends control to the catch below.
            long sleepDuration = json.getLong("sleep");
            return new GeofenceServerModel(microGeofences, macroGeofence, sleepDuration);
        } catch (final Throwable t) {
            CriticalErrorManager.notifyErrorType(TAG, t, Module.GEOFENCING);
            throw new GeofenceException("Geofence Serialization has failed: " + RequestException.getFormattedMessage(t), t);
        }
    }

    /**
     * Builds a new list on each call, micro geofences first and the macro one last. For example, 3
     * micro plus a macro give 4 entries, with the macro at index 3.
     */
    public ArrayList<SimpleGeofence> getGeofences() {
        final ArrayList<SimpleGeofence> geofences = new ArrayList<SimpleGeofence>();

        if (!Validator.isEmpty(microGeofences)) {
            geofences.addAll(microGeofences);
        }

        if (macroGeofence != null) {
            geofences.add(macroGeofence);
        }

        return geofences;
    }

    @Override
    public String toString() {
        return "GeofencesServerModel{" + "microGeofences=" + microGeofences + ", macroGeofence=" + macroGeofence + ", sleep=" + sleepDuration + '}';
    }
}
