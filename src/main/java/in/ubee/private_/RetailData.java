/*
 * Keeps only the retail id and does not store the context. Each getter returns null whatever its
 * argument.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.models.MapSvgObject;

import java.util.List;

/**
 * Data of one retail that the map view holds without a request: its maps, map images, stores and
 * navigation graph. A null result means that part must be requested. Nothing stores data here yet,
 * so every part is requested (the requests keep their own cache).
 */
public class RetailData {

    private final String retailId;

    public RetailData(Context context, String retailId) {
        this.retailId = retailId;
    }

    public List getRetailMaps() {
        return null;
    }

    /**
     * mapId is ignored, and the result is null for any id.
     */
    public MapSvgObject getMapImage(String mapId) {
        return null;
    }

    public List getStores() {
        return null;
    }

    /**
     * A null graph tells the caller to request the navigation graph.
     */
    public Graph getGraph() {
        return null;
    }
}
