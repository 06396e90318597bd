/*
 * The four states that an ad impression's registration can be in.
 */
package in.ubee.private_;

/**
 * Where the impression of an ad stands (saved into a Bundle, so Serializable as every enum).
 */
public enum AdVisualizationState {
    UNREGISTERED, REGISTERING, REGISTERED, FAILURE
}
