package in.ubee.private_;

/**
 * ACTIVE listeners decide the provider type. PASSIVE ones only receive broadcasts.
 */
public enum ListenerMode {
    PASSIVE, ACTIVE;
}
