/*
 * Callback for a stores request: the result list on success, a UbeeAPIException on failure.
 */
package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;

import java.util.List;

public interface StoresRequestListener {

    public void onRequestFinished(List stores);

    public void onRequestFailed(UbeeAPIException error);
}
