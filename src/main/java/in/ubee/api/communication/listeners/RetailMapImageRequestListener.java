/*
 * Callback for a retail map image request: it receives a MapSvgObject on success or a
 * UbeeAPIException on failure.
 */
package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.MapSvgObject;

public interface RetailMapImageRequestListener {

    public void onRequestFinished(MapSvgObject mapSvgObject);

    public void onRequestFailed(UbeeAPIException error);
}
