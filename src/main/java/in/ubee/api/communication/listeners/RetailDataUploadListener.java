/*
 * An upload reports success with no payload, or failure with the SDK exception.
 */
package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;

/**
 * Callback for a retail data upload.
 */
public interface RetailDataUploadListener {

	public void onRequestFinished();

	public void onRequestFailed(UbeeAPIException error);
}
