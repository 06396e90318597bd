package in.ubee.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import in.ubee.api.exception.InvalidFloorException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.maps.views.IndoorMapView;
import in.ubee.api.models.Location;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RetailData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class deals with a {@link IndoorMapView}, managing it and ensuring that its asynchronous calls occur in
 * the expected order. <br>
 * <br>
 * Once instantiated, you just need to call {@link #setRetail(Retail, MapViewLoadListener)} to start using the
 * {@link IndoorMapView}.
 */
public final class IndoorMapController {

    private static final String TAG = LogHelper.tagFor(IndoorMapController.class);

    final Handler mainHandler;

    final IndoorMapView mapView;

    /**
     * Serial executor
     */
    private final ThreadPoolExecutor executor;

    private final LinkedBlockingQueue taskQueue;

    /**
     * Callback to notify the use of the result of asynchronous calls
     */
    private MapViewLoadListener listener;

    /**
     * The index of the current floor
     */
    private Integer floorIndex;

    /**
     * The current's retail {@link RetailMap}
     */
    RetailMap currentMap;

    /**
     * Flag to indicate that the controller has been destroyed and it isn't usable anymore
     */
    private boolean destroyed;

    HashMap mapsById;

    /**
     * The current retail.
     */
    Retail retail;

    /**
     * The current retail's floors
     */
    List floors;

    SparseArray mapsByFloor;

    RetailData retailData;

    Thread loaderThread;

    public IndoorMapController(IndoorMapView mapView) {
        this.mapView = mapView;
        taskQueue = new LinkedBlockingQueue();
        // Single worker with an unbounded queue, so tasks run one at a time in submission order.
        // The queue is kept in a field so clearTasks() can drop tasks that have not started yet.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, taskQueue);
        // Bound to the main looper so listener callbacks always run on the UI thread, whichever
        // thread reports the error.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Performs a linear search in a list of maps to find the index of one of the maps in the list
     *
     * @param list The list with the maps
     * @param map  The map to look for
     * @return The index of the map in the list or null if not found
     */
    private Integer indexOfMap(List/*<RetailMap>*/ list, RetailMap map) {
        int i = 0;
        // The counter advances together with the iterator, so the returned value is the list
        // position. Maps are matched by id, not identity, and every listed map needs a non-null
        // id.
        for (Iterator<RetailMap> iterator = list.iterator(); iterator.hasNext(); i++) {
            if (iterator.next().getId().equals(map.getId())) {
                return i;
            }
        }
        return null;
    }

    void reportError(final MapViewLoadListener listener, UbeeAPIException exception) {
        SdkLogger.warn("IndoorMapView error: " + exception.getFormattedMessage());
        // The error is always logged, but it is only delivered when a listener exists and the
        // controller was not destroyed.
        if (listener != null && isActive()) {
            mainHandler.post(new ErrorNotifier(this, listener, exception));
        }
    }

    private boolean isValidFloor(Integer floorIndex) {
        // Valid range is 0 to floors.size() - 1, so an empty floor list accepts no index. Callers
        // must make sure floors is loaded first.
        return floorIndex != null && floorIndex >= 0 && floorIndex < floors.size();
    }

    private boolean checkFloor(Integer floorIndex, String floorLabel) {
        if (!isValidFloor(floorIndex)) {
            InvalidFloorException e = new InvalidFloorException("The retail does not have " + floorLabel);
            reportError(listener, e);
            return false;
        }
        return true;
    }

    /**
     * Two cases are reported separately: no retail was ever set, or setRetail is still loading and
     * floors is not filled yet. Returns true only when both are present.
     */
    boolean checkRetailLoaded(String operation) {
        if (retail == null) {
            final UbeeAPIException exception = new UbeeAPIException("You need to load a retail before using this operation (" + operation + ")");
            reportError(listener, exception);
        } else if (floors == null) {
            final UbeeAPIException exception = new UbeeAPIException("Retail not loaded. Wait the setRetail to finish before using this operation (" + operation + ")");
            reportError(listener, exception);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Removes only queued tasks. A task already running on the executor thread keeps going.
     */
    private void clearTasks() {
        taskQueue.clear();
    }


    /**
     * Get the currently loaded retail's map for a specific floor.
     *
     * @param floor Floor of the desired retail's map
     * @return Retail map for the given floor or null if no loaded map or no map for floor
     */
    public RetailMap getMapByFloor(int floor) {
        return (RetailMap) mapsByFloor.get(floor);
    }

    /**
     * Get the currently loaded retail's map for a specific id.
     *
     * @param id Id of the desired retail's map
     * @return Retail map with the given id or null if not loaded
     */
    public RetailMap getMapById(String id) {
        return (RetailMap) mapsById.get(id);
    }

    /**
     * Move the IndoorMapView for the next floor of the retail.
     */
    public void nextFloor() {
        if (checkRetailLoaded("NextFloor")) {
            // A null index means no floor was shown yet. Starting from -1 makes the first call
            // load index 0.
            if (floorIndex == null) {
                floorIndex = -1;
            }
            if (checkFloor(floorIndex + 1, "a next floor")) {
                floorIndex++;
                // Pending loads are dropped so only the latest navigation is applied. The index is
                // updated before the load runs.
                clearTasks();
                executor.submit(new MapLoadTask(this, floorIndex, listener, retail));
            }
        }
    }

    /**
     * Sets the listener that receives the results of the operations started afterwards.
     *
     * @param listener New listener
     */
    public void setListener(MapViewLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the retail of the {@link IndoorMapView} being controlled. Failing to do so will result
     * in errors being reported to the listener when trying to call methods like {@link #nextFloor()}. <br>
     * <br>
     * The retail is loaded in an asynchronous task, so other calls only work once it has finished.
     */
    public void setRetail(Retail retail, MapViewLoadListener listener) {
        this.listener = listener;
        this.retail = retail;
        // Loads queued for the previous retail are discarded before the new retail load is queued.
        clearTasks();
        retailData = new RetailData(mapView.getContext(), retail.getId());
        // Reset so the next nextFloor() or previousFloor() call starts from index 0, and so the
        // previous retail's floors fail checkRetailLoaded until this retail's floors are loaded.
        floorIndex = null;
        floors = null;
        executor.submit(new RetailLoadTask(this, retail, this.listener));
    }

    /**
     * Move the IndoorMapView back to another specific map.
     *
     * @param retailMap Map to use
     */
    public void setRetailMap(RetailMap retailMap) {
        if (checkRetailLoaded("SetRetailMap")) {
            Integer index = indexOfMap(floors, retailMap);
            // The index is null when the map's id is not among the loaded floors, which makes
            // checkFloor report an error.
            if (checkFloor(index, " a map with floor " + retailMap.getFloor())) {
                floorIndex = index;
                clearTasks();
                executor.submit(new MapLoadTask(this, index, listener, retail));
            }
        }
    }

    /**
     * Check if the {@link IndoorMapView} currently being controlled is able to display data for the given
     * {@link Location}.
     *
     * @return Whether or not the {@link IndoorMapView} can be used to visualize data related to the given
     * {@link Location}
     */
    public boolean containsLocation(Location location) {
        // A null location counts as displayable whenever any retail is set.
        return retail != null && (location == null || retail.getId().equals(location.getRetailId()));
    }

    /**
     * @return The first loaded map whose floor number matches, or null if none does
     */
    public RetailMap findMapByFloor(int floor) {
        // Matches by floor number rather than list position, and returns the first match. None
        // matches while a retail's floors are loading.
        if (floors == null) {
            return null;
        }
        for (Iterator iterator = floors.iterator(); iterator.hasNext(); ) {
            RetailMap map = (RetailMap) iterator.next();
            if (map.getFloor() == floor) {
                return map;
            }
        }
        return null;
    }

    /**
     * Move the IndoorMapView for the previous floor of the retail.
     */
    public void previousFloor() {
        if (checkRetailLoaded("PreviousFloor")) {
            if (floorIndex == null) {
                // Starting from 1 makes the first call load index 0.
                floorIndex = 1;
            }
            if (checkFloor(floorIndex - 1, "a previous floor")) {
                floorIndex--;
                clearTasks();
                executor.submit(new MapLoadTask(this, floorIndex, listener, retail));
            }
        }
    }

    /**
     * @return Whether or not there is at least one next floor available
     */
    public boolean hasNextFloor() {
        // False until a floor of the current retail has been chosen and a map shown, even if
        // floors are loaded.
        return currentMap != null && floorIndex != null && isValidFloor(floorIndex + 1);
    }

    /**
     * @return Whether or not there is at least one previous floor available
     */
    public boolean hasPreviousFloor() {
        return currentMap != null && floorIndex != null && isValidFloor(floorIndex - 1);
    }

    /**
     * Confirms if a retail has been loaded to this controller.
     */
    public boolean isRetailSet() {
        return retail != null;
    }

    public void destroy() {
        // Set first so errors raised while tearing down are no longer posted to the listener.
        destroyed = true;
        // Interrupts the running task and stops accepting new ones.
        executor.shutdownNow();
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }
        clearTasks();
        retail = null;
        currentMap = null;
        floors = null;
        listener = null;
        floorIndex = null;
    }

    public boolean isActive() {
        return !destroyed && mapView != null;
    }
}
