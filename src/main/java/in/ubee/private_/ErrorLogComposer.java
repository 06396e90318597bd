/*
 * Turns each row of the error database into a JSON string, adding the app's package, the device
 * model and the OS level from the running process.
 */
package in.ubee.private_;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error report store: each stored error read back as a JSON record (date, tag, error, stack
 * trace, app, SDK and device).
 */
class ErrorLogComposer extends EventDatabase {

    ErrorLogComposer(Context context, Thread.UncaughtExceptionHandler notifier) {
        super(context, "ubee_errors.db", notifier);
    }

    @Override
    protected String readRecord(Context context, Cursor results) {
        try {
            JSONObject json = new JSONObject();
            json.put("date", results.getLong(results.getColumnIndex("date")));
            json.put("tag", results.getString(results.getColumnIndex("tag")));
            json.put("error", results.getString(results.getColumnIndex("error")));
            json.put("stacktrace", results.getString(results.getColumnIndex("stacktrace")));
            // The dev column holds 1 for true; any other value reads as false.
            json.put("dev", results.getInt(results.getColumnIndex("dev")) == 1);
            // These three come from the current device and app, not from the stored row.
            json.put("package", context.getPackageName());
            json.put("device_model", android.os.Build.MODEL);
            json.put("os_version", android.os.Build.VERSION.SDK_INT);
            return json.toString();
        } catch (JSONException e) {
            // A row that cannot be written as JSON yields null instead of a string.
            return null;
        }
    }
}
