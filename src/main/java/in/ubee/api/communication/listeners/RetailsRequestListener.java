/*
 * Callback for a retails request: the result list on success, a UbeeAPIException on failure.
 */
package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;

import java.util.List;

public interface RetailsRequestListener {

	public void onRequestFinished(List retails);

	public void onRequestFailed(UbeeAPIException error);
}
