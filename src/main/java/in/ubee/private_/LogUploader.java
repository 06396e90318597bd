/*
 * Each upload call reads up to 500 stored entries and sends them in one put-records call to the
 * stream picked by the type constant. It deletes those entries only after the send returns without
 * throwing. An empty store still reports success and never contacts the service. Any failure, a
 * missing configuration included, reaches the listener's onError and leaves the entries stored for
 * the next call. The listener may be null.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.profile.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the stored analytics, error reports and flat error log to their Kinesis streams (at most
 * 500 records a call), and deletes what was sent. Runs on the caller's (background) thread; the
 * listener hears the outcome.
 */
final class LogUploader {
    /**
     * Batch size per call, the same as the PutRecords limit of 500 records a request.
     */
    private static final int MAX_RECORDS = 500;
    /**
     * Stream selectors for send. Any value other than ANALYTICS or ERRORS picks the syslog stream.
     */
    private static final int ANALYTICS = 0;
    private static final int ERRORS = 1;
    private static final int SYSLOG = 2;

    private LogUploader() {
    }

    static void uploadAnalytics(Context context, AnalyticsDatabase store, ResponseListener listener) {
        try {
            IdValueList batches = store.loadBatches(context, MAX_RECORDS);
            if (send(context, ANALYTICS, batches)) {
                // If the send or the delete throws, the batch stays stored and is sent again on a
                // later call.
                store.deleteEntries(batches.getIds());
            }
            // Success is reported even when there was nothing to send.
            succeed(listener);
        } catch (Throwable t) {
            fail(listener, t);
        }
    }

    static void uploadErrors(Context context, ErrorLogComposer store, ResponseListener listener) {
        upload(context, ERRORS, store, listener);
    }

    static void uploadPapertrail(Context context, SyslogComposer store, ResponseListener listener) {
        upload(context, SYSLOG, store, listener);
    }

    private static void upload(Context context, int stream, EventDatabase store, ResponseListener listener) {
        try {
            // Error and syslog stores share EventDatabase, so this one path serves both streams.
            IdValueList errors = store.fetchErrors(context, MAX_RECORDS);
            if (send(context, stream, errors)) {
                store.deleteEntries(errors.getIds());
            }
            succeed(listener);
        } catch (Throwable t) {
            fail(listener, t);
        }
    }

    /**
     * False when there is nothing to send; throws when the stream cannot take the records.
     */
    private static boolean send(Context context, int streamType, IdValueList entries) throws RequestException {
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        KinesisConfig config = config(context);
        String stream = streamType == ANALYTICS ? config.getAnalyticsStream()
                : streamType == ERRORS ? config.getErrorsStream() : config.getSyslogStream();
        // This check comes after config() has already tried a refresh. A config that is still not
        // ready, or a missing stream name, fails the whole batch.
        if (!config.isReady() || Validator.isEmpty(stream)) {
            throw new RequestException("Report streams are not configured");
        }
        List<String> records = new ArrayList<String>();
        // Each value is sent in its string form, so a null value becomes the text "null".
        for (Object value : entries.getValues()) {
            records.add(String.valueOf(value));
        }
        KinesisPutRecords.putRecords(context, stream, AppInfo.getProfileId(context), records, config.getRegion(),
                config.getAccessKey(), config.getSecretKey());
        return true;
    }

    /**
     * The report settings, read from the service's configuration the first time they are needed.
     */
    private static KinesisConfig config(Context context) throws RequestException {
        KinesisConfig config = KinesisConfig.getInstance(context);
        // Locking the shared instance lets only one thread refresh it. Other threads wait, then
        // see it ready and skip the refresh.
        synchronized (config) {
            if (!config.isReady()) {
                config.refresh(context);
            }
        }
        return config;
    }

    private static void succeed(ResponseListener listener) {
        if (listener != null) {
            listener.onSuccess(null);
        }
    }

    private static void fail(ResponseListener listener, Throwable t) {
        if (listener != null) {
            // Throwables that are not RequestExceptions are wrapped with their formatted message,
            // so the listener always receives a RequestException.
            listener.onError(t instanceof RequestException ? (RequestException) t : new RequestException(RequestException.getFormattedMessage(t), t));
        }
    }
}
