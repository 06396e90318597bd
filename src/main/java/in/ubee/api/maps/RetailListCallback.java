/*
 * Handles the floor-list response for RetailLoadTask. It sorts the maps by floor and stores them
 * on the controller, with lookups by floor and by id. For a non-empty list on an active controller
 * with a listener, it posts the result to the main handler and starts ExtrasLoadThread. Success
 * and error both end by notifying the task's monitor, which releases RetailLoadTask from its wait.
 */
package in.ubee.api.maps;

import android.util.SparseArray;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.models.RetailMap;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class RetailListCallback implements ResponseListener {

    final RetailLoadTask parent;

    RetailListCallback(RetailLoadTask retailLoadTask) {
        this.parent = retailLoadTask;
    }

    @Override
    public void onError(RequestException error) {
        UbeeAPIException exception = ExceptionMapping
                .parseException(error);
        parent.controller.reportError(parent.listener, exception);
        // Wakes the waiting RetailLoadTask after the error is reported.
        synchronized (parent) {
            parent.notifyAll();
        }
    }

    @Override
    public void onSuccess(Object body) {

        onRetailMapsLoaded((List) body);
    }

    public void onRetailMapsLoaded(List retailMaps) {
        // Sorts the response list in place. Sorting first also keeps floor keys ascending for
        // SparseArray.append below.
        Collections.sort(retailMaps, RetailMap.getComparatorByFloor());
        parent.controller.floors = retailMaps;
        parent.controller.retail = this.parent.retail;

        // For an empty list, floors and retail are still set, but the lookups are left unchanged
        // and no notifier or extras thread starts.
        if (parent.controller.floors.size() > 0) {
            parent.controller.mapsByFloor = new SparseArray(retailMaps.size());
            parent.controller.mapsById = new HashMap(retailMaps.size());
            Iterator iterator = retailMaps.iterator();
            while (iterator.hasNext()) {
                RetailMap retailMap = (RetailMap) iterator.next();
                // Two maps on the same floor leave only the later one in mapsByFloor.
                parent.controller.mapsByFloor.append(retailMap.getFloor(), retailMap);
                parent.controller.mapsById.put(retailMap.getId(), retailMap);
            }
            if (parent.controller.isActive() && this.parent.listener != null) {
                RetailLoadNotifier retailLoadNotifier = new RetailLoadNotifier(this, retailMaps);
                parent.controller.mainHandler.post(retailLoadNotifier);
                parent.controller.loaderThread = new ExtrasLoadThread(parent.controller, this.parent.retail,
                        this.parent.listener);
                parent.controller.loaderThread.start();
            }
        }

        // Notifies even when nothing was posted, so the task never waits past this callback.
        synchronized (parent) {
            parent.notifyAll();
        }
    }

}
