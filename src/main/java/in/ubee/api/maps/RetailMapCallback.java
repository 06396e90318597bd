/*
 * Handles the floor-image response for MapLoadTask. On success, a RetailMapApplyTask goes to the
 * main thread, but only while the controller is active. On error, the failure is mapped to a
 * UbeeAPIException and reported. Both paths notify the task's monitor, waking MapLoadTask if it is
 * waiting.
 */
package in.ubee.api.maps;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.models.MapSvgObject;
import in.ubee.models.RetailMap;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

class RetailMapCallback implements ResponseListener {

    final MapLoadTask parent;
    final RetailMap map;

    RetailMapCallback(MapLoadTask task, RetailMap retailMap) {
        this.parent = task;
        this.map = retailMap;
    }

    public void onRetailMapLoaded(MapSvgObject map) {
        if (parent.controller.isActive()) {
            RetailMapApplyTask task = new RetailMapApplyTask(this, map);
            ThreadDispatcher.runOnMain(task);
        }
        synchronized (parent) {
            parent.notifyAll();
        }
    }

    @Override
    public void onError(RequestException error) {
        // The waiting task is released before the error report runs.
        synchronized (parent) {
            parent.notifyAll();
        }
        UbeeAPIException exception = ExceptionMapping.parseException(error);
        parent.controller.reportError(parent.listener, exception);
    }

    @Override
    public void onSuccess(Object body) {
        onRetailMapLoaded((MapSvgObject) body);
    }

}
