/*
 * Runnable for the main handler that reports the sorted floor list, with the owning task's retail,
 * to that task's listener.
 */
package in.ubee.api.maps;

import java.util.List;

class RetailLoadNotifier implements Runnable {

    final RetailListCallback parent;
    final List maps;

    RetailLoadNotifier(RetailListCallback callback, List maps) {
        this.parent = callback;
        this.maps = maps;
    }

    @Override
    public void run() {
        parent.parent.listener.onRetailLoadFinished(this.parent.parent.retail, this.maps);
    }

}
