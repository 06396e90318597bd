package in.ubee.api;

/**
 * Enum that keeps track of the enabled/disabled
 * status of the different modules
 */
public enum Module
{
    SDK,
    ADS,
    LOCATION,
    ADS_ANALYTICS,
    ERROR_UPLOAD,
    CONFIGURABLE_MODELS,
    GEOFENCING,
    USER_DATA,
    INDEPENDENT_MODULES;

    /**
     * Held per constant and shared process-wide. Nothing here re-enables a module once it is
     * disabled.
     */
    private boolean enabled = true;
    
    /**
     * Get it this module is enabled
     *
     * @return true, if this module is enabled,
     * while the SDK module is also enabled. otherwise returns
     * false
     */
    public boolean isEnabled()
    {
        // Disabling SDK makes every module report disabled, including SDK itself.
        return enabled && SDK.enabled;
    }

    /**
     * Attempts to disable this module
     *
     * @return true for the first try to disable this
     * module while the SDK module is enabled. This method
     * returns false otherwise.
     */

    public boolean tryDisable()
    {
        // Returns false when already disabled or when SDK is disabled, leaving the flag as it is.
        if(enabled && SDK.enabled)
        {
            enabled = false;
            return true;
        }
        else return false;
    }

    /**
     * Skips the test for module dependency
     * disabling this module.
     *
     * <i>Use with care</i>
     */

    public void disable()
    {
        enabled = false;
    }
}
