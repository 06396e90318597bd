package in.ubee.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.Module;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Central class for management of error logs and error uploads.
 *
 */
public final class CriticalErrorManager implements Thread.UncaughtExceptionHandler {

    /**
     * Tag for logging
     *
     */
    static final String TAG = LogHelper.tagFor(CriticalErrorManager.class);

    /**
     * Singleton instance
     *
     */
    static CriticalErrorManager instance;

    /**
     * An old, non-public list of files that should be removed
     *
     */
    @Deprecated
    protected static final String[] legacyFileNames = new String[]{"logger.log",
            "inlocomedia_theduitkxjemkbxe", "inlocomedia_qjxkwmbkxqwjqmbk"};

    /**
     * Internal RetryTask to perform periodic uploads
     *
     */
    private RetryTask task;

    /**
     * Flat error log store
     *
     */
    SyslogComposer flatStore;

    /**
     * Error store
     *
     */
    ErrorLogComposer errorStore;

    /**
     * Application context
     *
     */
    Context appContext;

    /**
     * Enable or disable upload of flat files
     *
     */
    private static boolean uploadEnabled = true;

    /**
     * Builds a new error manager
     *
     * @param appContext the context of the application
     */
    private CriticalErrorManager(Context appContext) {
        // The stores receive the context exactly as given. Only this manager keeps the application
        // context.
        flatStore = new SyslogComposer(appContext, this);
        errorStore = new ErrorLogComposer(appContext, this);
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Get the singleton instance of this class.
     *
     * @param applicationContext the current application
     * @return the instance of the error manager
     */
    protected static synchronized CriticalErrorManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new CriticalErrorManager(applicationContext);
        }
        return instance;
    }

    /**
     * Start the tracking of errors and automatic export of logs from local database to remote service.
     *
     * @param applicationContext Application context.
     * @param responseListener   The ResponseListener to be called when upload is complete.
     */
    public static synchronized void start(Context applicationContext, final ResponseListener responseListener) {
        try {
            final CriticalErrorManager errorManager = getInstance(applicationContext);
            if (errorManager.task != null) {
                // The running task is cancelled first, so that a repeated start leaves only one
                // periodic task.
                errorManager.task.cancel();
            }
            errorManager.task = new RetryTask() {

                @Override
                protected void performTask() {
                    try {
                        if (Module.ERROR_UPLOAD.isEnabled()) {
                            // Legacy files are removed before every upload run, and only while
                            // error upload is enabled.
                            errorManager.deleteLegacyFiles();
                            errorManager.uploadPending(responseListener);
                        }
                    } catch (Throwable t) {
                        if (Config.adsDebug) {
                            Log.e(CriticalErrorManager.TAG, "CriticalError at the CriticalErrorManager start task", t);
                        }
                    }
                }

                @Override
                protected void onFailure(Throwable throwable) {
                    if (Config.logEnabled) {
                        Log.w(TAG, "Critical error manager task has failed with error: " + RequestException.getFormattedMessage(throwable), throwable);
                    }
                }
            };
            errorManager.task.schedule(TAG);
        } catch (Throwable t) {
            if (Config.logEnabled) {
                Log.e(TAG, "Critical error manager start has failed with error: " + RequestException.getFormattedMessage(t), t);
            }
        }
    }

    /**
     * Upload all the pending logs to the server.
     *
     * @param listener the response listener
     */
    private void uploadPending(ResponseListener listener) {
        LogUploader.uploadErrors(appContext, errorStore, listener);
        // uploadEnabled gates only the flat-log upload. The error store is uploaded regardless.
        if (uploadEnabled) {
            LogUploader.uploadPapertrail(appContext, flatStore, listener);
        }
    }

    /**
     * Notify a new error to the error manager.
     *
     * @param errorTag a tag identifying the error, ideally a class or module name
     * @param t        the error thrown
     */
    public static void notifyError(String errorTag, Throwable t) {
        notifyError(errorTag, t, null);
    }

    /**
     * Notify a new type to the error manager.
     *
     * @param errorTag a tag identifying the error, ideally a class or module name
     * @param t        the error thrown
     * @param type     the module type
     */
    public static void notifyErrorType(String errorTag, Throwable t, Module type) {
        notifyErrorFull(errorTag, t, type, false, null);
    }

    /**
     * Notify a new type to the error manager.
     *
     * @param errorTag a tag identifying the error, ideally a class or module name
     * @param t        the error thrown
     * @param type     the module type
     * @param upload   true to upload, false otherwise
     */
    public static void notifyErrorUpload(String errorTag, Throwable t, Module type, boolean upload) {
        notifyErrorFull(errorTag, t, type, upload, null);
    }

    /**
     * Register an error that has been caught.
     *
     * @param errorTag a tag identifying the error, ideally a class or module name
     * @param t        the error thrown
     * @param type     the module type
     * @param upload   true to upload, false otherwise
     * @param callback encapsulates callback mechanism: must be called on success and failure
     */
    public static void notifyErrorFull(final String errorTag, final Throwable t, final Module type, final boolean upload, final ResponseListener callback) {
        // Logged at once on the caller's thread. It is logged a second time below only if
        // tryDisable succeeds.
        LogHelper.logCriticalError(errorTag, t);
        ThreadDispatcher.postBackground(new Runnable() {
            @Override
            public void run() {
                // The record is only stored when tryDisable returns true. Otherwise nothing is
                // stored and the callback is never called.
                if (type.tryDisable()) {
                    LogHelper.logCriticalError(errorTag, t);
                    try {
                        type.disable();
                        // If start has not run, this throws into the catch below, so the callback
                        // receives an error instead of a silent drop.
                        if (instance == null || instance.appContext == null) {
                            throw new NullPointerException(TAG + ".notifyError called before start method");
                        } else {
                            // Errors are stored only in release builds. In any other build the
                            // callback is failed and nothing is inserted.
                            if (Config.isReleaseBuild()) {
                                instance.insertErrorRecord(errorTag, t, upload, callback);
                            } else if (callback != null) {
                                callback.onError(new RequestException("Environment state may be Production."));
                            }
                        }
                    } catch (Throwable notifyError) {
                        if (Config.logEnabled) {
                            Log.e(TAG, "Notify error has failed", t);
                        }
                        if (callback != null) {
                            callback.onError(new RequestException("Notify error has failed", notifyError));
                        }
                    }
                }
            }
        });
    }

    /**
     * Register an error that has been caught.
     *
     * @param errorTag a tag identifying the error, ideally a class or module name
     * @param t        the error thrown
     * @param callback encapsulates callback mechanism: must be called on success and failure
     */
    public static void notifyError(final String errorTag, final Throwable t, final ResponseListener callback) {
        // The two-argument and callback forms always use Module.SDK and upload immediately after
        // insertion.
        notifyErrorFull(errorTag, t, Module.SDK, true, callback);
    }

    /**
     * Insert an error record on the internal error database.
     *
     * @param errorTag a tag identifying the error, ideally a class or module name
     * @param t        the error thrown
     * @param upload   true to upload, false otherwise
     * @param callback encapsulates callback mechanism: must be called on success and failure
     */
    private void insertErrorRecord(final String errorTag, final Throwable t, final boolean upload, final ResponseListener callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returning here when error upload is disabled means the callback is not
                    // invoked on this path.
                    if (!Module.ERROR_UPLOAD.isEnabled()) {
                        return;
                    }
                    long flatId = flatStore.insertError(appContext, errorTag, RequestException.getFormattedMessage(t), stackTraceOneLine(t));
                    long errorId = errorStore.insertError(appContext, errorTag, RequestException.getFormattedMessage(t), stackTraceToString(t));
                    // This counts as a failure only if both stores return -1. One successful
                    // insert is enough to go on and upload.
                    boolean insertionFails = flatId == -1 && errorId == -1;
                    if (insertionFails) {
                        if (callback != null) {
                            callback.onError(new RequestException());
                        }
                    } else {
                        // With upload requested, the callback is handed to the upload, which
                        // becomes responsible for completing it.
                        if (upload) {
                            uploadPending(callback);
                        } else if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                } catch (Throwable error) {
                    if (Config.logEnabled) {
                        Log.e(TAG, "Critical Error insertion has failed", error);
                    }
                    if (callback != null) {
                        callback.onError(new RequestException("Critical Error insertion has failed", error));
                    }
                }
            }
        });
    }

    /**
     * Get stacktrace of exception.
     *
     * @param throwable the thrown exception
     * @return the stacktrace as a String
     */
    static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace also writes the cause chain, so nested causes are kept.
        throwable.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    /**
     * Get stacktrace of exception as a single line.
     *
     * @param throwable the thrown exception
     * @return the stacktrace with line breaks replaced by spaces
     */
    static String stackTraceOneLine(Throwable throwable) {
        // The flat store gets the trace on one line with newlines replaced by spaces. A carriage
        // return, if present, is left in.
        return stackTraceToString(throwable).replace('\n', ' ');
    }

    /**
     * Delete legacy error files.
     *
     * @return true if delete succeeded
     */
    protected boolean deleteLegacyFiles() {
        File cacheDir = appContext.getCacheDir();
        boolean result = true;
        for (String fileName : legacyFileNames) {
            File file = new File(cacheDir, fileName);
            if (file.exists()) {
                // The &= keeps false once any delete fails. Files that do not exist do not count
                // as failures.
                result &= file.delete();
            }
        }
        return result;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // tryDisable runs first and regardless of logEnabled, because && only short-circuits after
        // it.
        if (Module.ERROR_UPLOAD.tryDisable() && Config.logEnabled) {
            LogHelper.logCriticalError(TAG, ex);
        }
    }
}
