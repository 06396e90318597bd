/*
 * Callback for a retail maps request: the result list on success, a UbeeAPIException on failure.
 */
package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;

import java.util.List;

public interface RetailMapsRequestListener {

    public void onRequestFinished(List retailMaps);

    public void onRequestFailed(UbeeAPIException error);
}
