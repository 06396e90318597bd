/*
 * Callbacks for indoor map loading: a retail's floor list, one floor's image, and load errors.
 */
package in.ubee.api.maps;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;

import java.util.List;

public interface MapViewLoadListener {

    void onRetailLoadFinished(Retail retail, List maps);

    void onRetailMapLoadFinished(RetailMap map);

    void onLoadError(UbeeAPIException error);

}
