/*
 * Two integer constants for the crowd-sourcing levels of a retail map, with the full level above
 * the plain one.
 */
package in.ubee.api.models;

/**
 * Crowd-sourcing levels of a retail map.
 */
public interface CsLevels {
    Integer CS_LEVEL = 1;
    Integer FULL_CS_LEVEL = 2;
}
