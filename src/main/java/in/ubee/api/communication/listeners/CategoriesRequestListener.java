/*
 * Callback for a categories request: it receives the resulting list on success or a
 * UbeeAPIException on failure.
 */
package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;

import java.util.List;

public interface CategoriesRequestListener {

    public void onRequestFinished(List adCategories);

    public void onRequestFailed(UbeeAPIException error);
}
