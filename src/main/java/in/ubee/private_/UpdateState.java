package in.ubee.private_;

/**
 * Update modes for a request. ApiRequest starts with DISABLED and treats DEFAULT and FORCE_UPDATE
 * as enabled.
 */
public enum UpdateState {

    DISABLED, DEFAULT, FORCE_UPDATE

}
