package in.ubee.api;

import android.content.Context;

import in.ubee.private_.DebugFlags;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.RetryTask;
import in.ubee.private_.TraceFlags;

/**
 * Configuration for the SDK, set up according to the build type.
 */
public class Config {

    /**
     * Build type
     */
    public static final BuildType buildType = BuildType.PRODUCTION;

    private static Config instance = new Config();
    private static boolean enabled = true;

    /**
     * Set once by the static block from buildType. setEnabled does not touch sdkEnabled.
     */
    public static boolean sdkEnabled;
    public static boolean adsDebug;
    public static boolean locationDebug;
    public static boolean geofenceDebug;
    public static boolean testMode;
    public static boolean analyticsEnabled;
    public static boolean logEnabled;
    public static boolean verbose;

    private Config(){}

    static {

        // buildType is a constant, so only one branch ever runs, when the class is first loaded.
        switch (buildType) {

            case PRODUCTION: {

                sdkEnabled = true;
                testMode = false;
                analyticsEnabled = true;
                adsDebug = false;
                locationDebug = false;
                geofenceDebug = false;
                logEnabled = false;
                verbose = false;

                // Flags of other classes are set here, so they take effect only once Config has
                // been loaded.
                DebugFlags.setLogEnabled(false);
                DebugFlags.setDebugEnabled(false);
                DebugFlags.setVerboseEnabled(false);
                TraceFlags.setEnabled(false);

                break;
            }

            case RELEASE_CANDIDATE: {

                sdkEnabled = true;
                testMode = false;
                analyticsEnabled = true;
                adsDebug = true;
                locationDebug = true;
                geofenceDebug = true;
                logEnabled = true;
                verbose = true;

                DebugFlags.setLogEnabled(true);
                DebugFlags.setDebugEnabled(true);
                DebugFlags.setVerboseEnabled(true);
                TraceFlags.setEnabled(true);

                break;
            }

            // Covers DEVELOP, STAGING and STAGING_EXTERNAL. Only these builds change the RetryTask
            // delays.
            default: {

                sdkEnabled = true;
                testMode = false;
                analyticsEnabled = true;
                adsDebug = true;
                locationDebug = true;
                geofenceDebug = true;
                logEnabled = true;
                verbose = true;

                RetryTask.baseDelay = 2;
                RetryTask.jitter = 2;

                DebugFlags.setLogEnabled(true);
                DebugFlags.setDebugEnabled(true);
                DebugFlags.setVerboseEnabled(true);
                TraceFlags.setEnabled(true);

                break;
            }
        }
    }

    /**
     * Sets whether the SDK is enabled. It is enabled by default.
     *
     * @param enabled - true if enabled, false if disabled
     */
    public static void setEnabled(boolean enabled) {
        // Separate from sdkEnabled and from Module.SDK. Changing it affects only isEnabled().
        Config.enabled = enabled;
    }

    /**
     * This method signals if this is a
     * release build type (PRODUCTION or
     * RELEASE_CANDIDATE) or a debug build
     */
    public static boolean isReleaseBuild() {
        // With buildType PRODUCTION this returns true.
        return instance.isReleaseBuildType();
    }

    /**
     * Check whenever or not the development environment is set
     *
     * @param context - Context
     * @return True, if the flag is on development for the given context, else false
     */

    public static boolean isDevelopment(Context context) {
        // Reads the stored options, creating the UbeeOptions singleton if needed.
        return UbeeOptions.getInstance(context).isDevelopmentEnvironment();
    }

    /**
     * Verifies is the whole SDK is enabled and signaled for execution
     *
     * @return true for success
     * @see #setEnabled(boolean)
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /*
     * Determines if the build type
     * is PRODUCTION or RELEASE_CANDIDATE
     */
    public boolean isReleaseBuildType() {
        return buildType == BuildType.PRODUCTION ||
                buildType == BuildType.RELEASE_CANDIDATE;
    }

    /**
     * Returns a {@code true} if the primary model is ready to be used.
     *
     * @param context
     * @return {@code true} if model is ready, otherwise {@code false}
     */
    public static boolean isModelReady(Context context) {
        // May create the primary model as a side effect.
        return DependencyChecker.isRegistered(ModelRegistry.getPrimaryModels(context));
    }
}
