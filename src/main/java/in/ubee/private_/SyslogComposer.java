/*
 * Stores errors in its own database through EventDatabase and turns each stored row back into one
 * text line: UTC time, package and device model, tag, error and stack trace.
 */
package in.ubee.private_;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The flat error log: each stored error read back as one syslog-style line
 * "<time> <device> <tag>: <error> <stack trace>".
 */
class SyslogComposer extends EventDatabase {

    SyslogComposer(Context context, Thread.UncaughtExceptionHandler notifier) {
        super(context, "ubee_syslog.db", notifier);
    }

    @Override
    protected String readRecord(Context context, Cursor results) {
        // Built per record because SimpleDateFormat holds mutable state; Locale.US keeps the
        // digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // UTC makes the literal 'Z' in the pattern true; a date of 0 ms formats as
        // 1970-01-01T00:00:00.000Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String device = context.getPackageName() + "/" + android.os.Build.MODEL;
        return format.format(new Date(results.getLong(results.getColumnIndex("date")))) + " "
                + sanitizeTag(device) + " "
                + sanitizeTag(results.getString(results.getColumnIndex("tag"))) + ": "
                + results.getString(results.getColumnIndex("error")) + " "
                + results.getString(results.getColumnIndex("stacktrace"));
    }
}
