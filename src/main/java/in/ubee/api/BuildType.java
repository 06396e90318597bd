package in.ubee.api;

/**
 * Enum that represents the possible build types
 */
public enum BuildType {

    /**
     * Config switches on these. PRODUCTION and RELEASE_CANDIDATE count as release builds.
     */
    DEVELOP,

    STAGING,

    STAGING_EXTERNAL,

    PRODUCTION,

    RELEASE_CANDIDATE
}
