/*
 * Collects at most one PositioningSource for each source type, so a location result records which
 * sources took part and the state each was in.
 */
package in.ubee.api.models;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * The sources that took part in one location result, by type.
 */
public class LocationSnapshot implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * EnumMap gives each SourceType one slot and iterates in the order the enum declares.
     */
    private final EnumMap<PositioningSource.SourceType, PositioningSource> sources =
            new EnumMap<PositioningSource.SourceType, PositioningSource>(PositioningSource.SourceType.class);

    public void addSource(PositioningSource source) {
        // A second source of the same type replaces the first, and a source with a null type makes
        // EnumMap throw NullPointerException.
        sources.put(source.getType(), source);
    }

    /**
     * The source of that type, or null when it took no part.
     */
    public PositioningSource getSource(PositioningSource.SourceType type) {
        return sources.get(type);
    }
}
