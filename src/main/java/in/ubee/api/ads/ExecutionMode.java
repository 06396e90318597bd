package in.ubee.api.ads;

// modes of activity execution
enum ExecutionMode {
    /**
     * Stored as Serializable in intents and saved state, so renaming a constant breaks restoring
     * an earlier saved mode.
     */
    MANAGE_AD_CLICK, SHOW_AD_CONTENT_IN_WEB_VIEW, SHOW_INTERSTITIAL_AD_BANNER, SHOW_NOTIFICATION_AD_BANNER;
}
