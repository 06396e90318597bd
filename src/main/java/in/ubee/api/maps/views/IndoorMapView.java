package in.ubee.api.maps.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import in.ubee.android.R;
import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.maps.IndoorMapController;
import in.ubee.api.maps.MapViewLoadListener;
import in.ubee.api.models.Location;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.private_.Graph;
import in.ubee.private_.LogHelper;
import in.ubee.private_.Validator;
import in.ubee.resources.ui.views.InteractiveView;
import in.ubee.resources.ui.views.MapImageView;

import java.util.List;

/**
 * The IndoorMapView class is a drawable object to be used in the SDK API, while it is responsible for
 * rendering map, store points and inside real-time informations. You can enable or disable some
 * features, such as route, user position and user interaction.
 */
public class IndoorMapView extends InteractiveView{

    /** Class TAG. */
    static final String TAG = LogHelper.tagFor(IndoorMapView.class);
    
	/** DataChange error message*/
    private static final String MAIN_THREAD_VALIDATION_TAG = "IndoorMapView data change error";

    /** Minimum time between each user location update (in milliseconds) */
    private static final long PERIOD_FOR_60_FPS = 16;

    /** Manager for loading and configuring a IndoorMapView. */
    private IndoorMapController mManager;

    /** Options for configuring the IndoorMapView behavior. */
    private Options mOptions;

    /** ImageView to display a MapImage. */
    private MapImageView mMapImageView;

    /** ImageView to display the user current position. */
    private UserPositionView mUserPositionView;

    /** ImageView to display a route graph. */
    private RouteView mRouteView;

    /** ImageView to display the close route button. */
    private ButtonPanelView mCloseRouteView;

    /** View shown when a store is selected. */
    private StoreLabelView mBalloonView;

    /** Current Internal state of the map. */
    private MapState mState;

    /** RetailMap currently loaded. */
    private RetailMap mRetailMap;

    /** Gravity of the close route button. */
    private int mCloseRouteGravity;

    /** X offset of the close route button. */
    private int mCloseRouteXOffset;

    /** Y offset of the close route button. */
    private int mCloseRouteYOffset;

    /** Custom balloon layout resource id. */
    private int mBalloonLayoutResId;

    /** Custom close route layout resource id. */
    private int mCloseRouteLayoutResId;

    /** Indicate if the map follows the user position. */
    private boolean mIsTrackUserEnabled;

    /** Last Store clicked. */
    private Store mClickedStore;

    /** Time of the last accepted user location update. */
    private long mLastValidUserLocationReceivedTimestamp;

    /** Res id of the string error received when there is not a graph applied to the map. */
    private int mRouteNotAvailableErrorStringId;

    /** Res id of the string error when the user is tracing a route between two different floors. */
    private int mDifferentFloorsErrorStringId;

    /** OnStoreClickListener usually applied by the user. */
    private OnStoreClickListener mListener;

    /**
     * Enum that shows the internal state of the map.
     */
    enum MapState {
        /**
         * Transitions: EMPTY to LOADED on the first load. LOADED to NAVIGATING when a route is
         * traced. NAVIGATING and GOAL_IS_REACHED swap by distance to the goal. The close button
         * returns to LOADED.
         */
        EMPTY, LOADED, NAVIGATING, GOAL_IS_REACHED
    }

    public IndoorMapView(Context context) {
        super(context);
        init(context);
    }

    public IndoorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndoorMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Removes the balloon from the view.
     */
    private void dismissBalloon() {
        // Remove and destroy current balloon if existent.
        removeView(mBalloonView);
        // Clearing the selected store lets the same store be selected again. It also stops
        // loadRetailMap from re-attaching a balloon.
        mBalloonView = null;
        mClickedStore = null;
	}

    /**
     * Removes the highlight on the current selected store.
     */
    private void dismissHighlightStore() {
        mMapImageView.deselectStore();
	}

    /**
     * Init the view, instantiating and attaching the default sub view.
     */
    private void init(Context context) {
        // Avoid issues during the edit time.
        if(isInEditMode()) {
            return;
        }

        setBalloonLayoutResId(R.layout.ub_balloon);
        setCloseRouteLayout(R.layout.ub_close_route);

        setDifferentFloorsErrorStringId(R.string.ub_error_different_floors);
        setRouteNotAvailableErrorStringId(R.string.ub_error_graph_not_found);

        mOptions = Options.defaultOptions();
        mState = MapState.EMPTY;
        mManager = new IndoorMapController(this);

        // Start children views.
        mMapImageView = new MapImageView(context);
        // Default gravity until setCloseRouteGravity is called.
        mCloseRouteGravity = Gravity.FILL_VERTICAL;

        addView(mMapImageView);

        // setLayerType exists only from API 11, hence the version check and the lint suppression.
        setSoftwareAccelerated();
    }

    /**
     * Close route button listener, that clears the current route.
     */
    final void onCloseRouteButtonClick() {
        mRouteView.clearRoute();
        mCloseRouteView.setVisibility(GONE);
        dismissHighlightStore();
        // Returning to LOADED stops setUserLocation from re-tracing the route.
        mState = MapState.LOADED;
    }

    /**
     * Expands the close route view and marks the goal as reached.
     */
    private void onGoalIsReached() {
        // The panel is expanded only on the transition into GOAL_IS_REACHED, not on every repeated
        // arrival.
        if(mState != MapState.GOAL_IS_REACHED) {
            if(mCloseRouteView != null) {
                mCloseRouteView.setExpanded(true);
            }

            mState = MapState.GOAL_IS_REACHED;
        }
    }

    /**
     * Balloon listener, that shows the route in selected store.
     */
    final void onTraceRouteClick(Store store) {
        // Either view is missing while its option is off.
        Location userLocation = mUserPositionView != null ? mUserPositionView.getUserPosition() : null;

        if(mRouteView != null && mRouteView.hasGraph() && userLocation != null) {
            // Is in same floor
            if(userLocation.getFloor() == mRetailMap.getFloor()) {

                // Close the balloon.
                dismissBalloon();

                // Trace the route from the user to the store.
                int minimunDistanceFromGoal = traceRouteFromUser(store);

                // Show and warn if the user is on the goal.
                if(minimunDistanceFromGoal == 1) {
                    onGoalIsReached();
                } else {
                    // if the goal wasn't reached yet.
                    showHighlightStore(store);
                    showCloseRouteView();

                    // Focus on the route, turning on the user tracking.
                    centralize(mRouteView, true);
                    // Tracking is enabled after centring on the route, so the next accepted
                    // location update recentres on the user.
                    mIsTrackUserEnabled = true;
                    mState = MapState.NAVIGATING;
                }

            } else {
                RetailMap userFloorMap = mManager.findMapByFloor(userLocation.getFloor());

                // Show error message of different floors only if it's enabled.
                if(userFloorMap != null && mDifferentFloorsErrorStringId != 0) {
                    String message = getContext().getString(mDifferentFloorsErrorStringId);
                    mBalloonView.showMessage(String.format(message, userFloorMap.getName(), mRetailMap.getName()));
                }
            }
        } else if(mRouteNotAvailableErrorStringId != 0){
            String message = getContext().getString(mRouteNotAvailableErrorStringId);
            mBalloonView.showMessageFor(message, 3000L);
        }
    }

    /** Force the software layer type on API 11 and above. */
    @SuppressLint("NewApi")
    private void setSoftwareAccelerated() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Create and show a balloon on the selected store.
     */
    private void showBalloonOnStore(final Store store) {
        // Only show a balloon if there is a resource id.
        if(mBalloonLayoutResId != 0) {
            // Only one balloon exists at a time, so the previous one is removed first.
            dismissBalloon();

            // Create the balloon and attach it to the specific store.
            mBalloonView = new StoreLabelView(getContext(), store, mBalloonLayoutResId);
            mBalloonView.setActionListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTraceRouteClick(store);
                }
            });
            addView(mBalloonView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            centralize(mBalloonView, true);
            mClickedStore = store;
        }
    }

    /**
     * Create and show the close route view (outside the balloon display).
     */
    private void showCloseRouteView() {
        // Only show the close route view if there is a resource id.
        if(mCloseRouteLayoutResId != 0) {

            // The panel is created once and reused. Gravity and offsets are read only here, so
            // setCloseRouteGravity after the first route does not move the panel.
            if(mCloseRouteView == null) {
                mCloseRouteView = new ButtonPanelView(getContext(), mCloseRouteLayoutResId,
                        mCloseRouteGravity, mCloseRouteXOffset, mCloseRouteYOffset);
                mCloseRouteView.setButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCloseRouteButtonClick();
                    }
                });

                addView(mCloseRouteView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, mCloseRouteGravity));
            }

            // The panel starts collapsed on each new route. The expanded form marks a reached
            // goal.
            mCloseRouteView.setExpanded(false);
            mCloseRouteView.setVisibility(VISIBLE);
        }
    }

    /**
     * Highlight the store at a specific point.
     */
    private void showHighlightStore(Store store) {
        mMapImageView.onTap(store.getPoint());
	}

    private void unattachChildren() {
        // Clear the center view.
        setCenterView(null);

        // Each removal checks the parent, so calling this on already detached children does
        // nothing. The close route panel is intentionally kept.
        if(mMapImageView != null && mMapImageView.getParent() != null) {
            removeView(mMapImageView);
        }

        if(mUserPositionView != null && mUserPositionView.getParent() != null) {
            removeView(mUserPositionView);
        }

        if(mRouteView != null && mRouteView.getParent() != null) {
            removeView(mRouteView);
        }

        if(mBalloonView != null && mBalloonView.getParent() != null) {
            removeView(mBalloonView);
        }
    }

    /**
     * Detach the child views and release the internal resources.
     */
    public void clear() {
        // The controller is destroyed before the children are detached. Map data is released only
        // when a drawable is present.
        mManager.destroy();
        unattachChildren();

        // Release the map data of the image view.
        if(mMapImageView != null && mMapImageView.getMapDrawable() != null) {
            mMapImageView.releaseMapDataSource();
        }
    }

    public void focusOnUserPosition() {
        centralize(mUserPositionView, false);
    }

    /** @return Options for configuring the IndoorMapView. */
    public Options getOptions() {
        return mOptions;
    }

    /**
     * verify if it has a RetailMap on the next floor of the current RetailMap is being shown.
     * @return TRUE if it has, FALSE otherwise.
     */
    public boolean hasNextFloor() {
        return mManager.hasNextFloor();
    }

    /**
     * verify if it has a RetailMap on the previous floor of the current RetailMap is being shown.
     * @return TRUE if it has, FALSE otherwise.
     */
    public boolean hasPreviousFloor() {
        return mManager.hasPreviousFloor();
    }

    public boolean hasRetailMapLoaded() {
        return mRetailMap != null;
    }

    /** @return If a retail is set and loaded. */
    public boolean isRetailLoaded() {
        return mManager.isRetailSet();
    }
    
    /**
     * @return Indicate if the map follows the user position.
     */
    public boolean isTrackUserEnabled() {
        return mIsTrackUserEnabled;
    }

    /**
     * Load a RetailMap and it's SVG models to the view.
     *
     * @param retailMap RetailMap to load.
     * @param svgObject SVG object of the map.
     * @throws RetailMapImageInvalidException if the RetailMap or the SVG object is null
     */
    public void loadRetailMap(RetailMap retailMap, MapSvgObject svgObject) throws RetailMapImageInvalidException {
        // The view stays hidden while its children are rebuilt. When the arguments are null, the
        // exception is thrown with the view still invisible and its children detached.
        setVisibility(INVISIBLE);

        // The first load moves EMPTY to LOADED. Later loads keep NAVIGATING or GOAL_IS_REACHED
        // across floor changes. The new state is applied only after the map data is accepted.
        MapState newState = mState;

        if(mState == MapState.EMPTY) {
            newState = MapState.LOADED;
        }

        // Detach all previous stuff...
        unattachChildren();

        // Release the map data of the image view.
        if(mMapImageView != null && mMapImageView.getMapDrawable() != null) {
            mMapImageView.releaseMapDataSource();
        }

        if(retailMap != null && svgObject != null) {
            mMapImageView.setMapData(retailMap, svgObject);
            // Draw order follows add order. The map image goes first, so the route, balloon and
            // user position are drawn above it.
            addView(mMapImageView);

            // Re-attach Graph View
            if(mOptions.routeEnabled) {
                // Create the route view if it doesn't exist yet.
                if(mRouteView == null) {
                    mRouteView = new RouteView(getContext());
                }

                mRouteView.setMap(retailMap, svgObject);

                addView(mRouteView);

                if(mCloseRouteView != null) {
                    // The close route panel is not removed by unattachChildren, so it is moved
                    // back above the freshly added route view.
                    bringChildToFront(mCloseRouteView);
                }
            }

            // Re-attach Balloon view if enabled and clicked store is inside this map.
            if(mOptions.userInteractionEnabled && mClickedStore != null
                    && mClickedStore.getRetailMapId().equals(retailMap.getId())) {
                addView(mBalloonView);
            }

            // Re-attach UserPositionView if enabled and current user is in this floor.
            if(mOptions.userPositionEnabled) {
                if(mUserPositionView == null) {
                    mUserPositionView = new UserPositionView(getContext());
                }

                Location userLocation = mUserPositionView.getUserPosition();
                if(userLocation != null && userLocation.getFloor() == retailMap.getFloor()) {
                    addView(mUserPositionView);
                }
            }

            setCenterView(mMapImageView);

            centralize(mMapImageView, false);

            setVisibility(VISIBLE);

            // Default value of user tracking.
            mIsTrackUserEnabled = false;
            mState = newState;

            // Assigned last, so hasRetailMapLoaded only reports a map whose load completed.
            mRetailMap = retailMap;

            invalidate();
        } else {
            throw new RetailMapImageInvalidException("The RetailMap either does not possess a bitmap or it is recycled");
        }
    }

    @Override
    public void onLongPress(PointF point) {
    }

    @Override
    public void onPointClick(PointF point) {
        if(mOptions.isUserInteractionEnabled()) {
            // Taps are ignored while no map has been loaded.
            switch (mState) {
                case LOADED:
                case NAVIGATING:
                case GOAL_IS_REACHED:
                    Store store = mMapImageView.findStoreAt(point);
                    if(store != null) {
                        onStoreSelected(store);
                    } else {
                        // A tap outside any store closes the balloon and clears the selection.
                        dismissBalloon();
                    }
                break;
            }
        }
    }

    @Override
    public void onScroll(float distanceX, float distanceY) {
        // Any user scroll stops following the user.
        mIsTrackUserEnabled = false;
    }

    public void onStoreSelected(Store store) {
        // Tapping the already selected store neither rebuilds the balloon nor notifies the
        // listener again. The store must be non-null.
        if (!store.equals(mClickedStore)) {

            // Stores belonging to another map are ignored and the listener is not notified.
            if(mRetailMap != null && mRetailMap.getId().equals(store.getRetailMapId())) {
                // Notify the callback.
                if (mListener != null) {
                    mListener.onStoreClick(store);
                }

                showBalloonOnStore(store);
            }
        }
    }

    public void setBalloonLayoutResId(int balloonLayoutResId) {
        this.mBalloonLayoutResId = balloonLayoutResId;
    }

    /**
     * Configure the close route visual gravity.
     *
     * @param gravity Value of the visual gravity. (Example: Gravity.BOTTOM)
     * @param xOffset Horizontal offset.
     * @param yOffset Vertical offset.
     */
    public void setCloseRouteGravity(int gravity, int xOffset, int yOffset) {
        this.mCloseRouteGravity = gravity;
        this.mCloseRouteXOffset = xOffset;
        this.mCloseRouteYOffset = yOffset;
    }

    public void setCloseRouteLayout(int closeRouteLayoutResId) {
        this.mCloseRouteLayoutResId = closeRouteLayoutResId;
    }

    /**
     * Set the error string shown when a route is requested while the user is on another floor.
     *
     * @param differentFloorsErrorStringId Res id of a string shown, when a route can't be traced.
     */
    public void setDifferentFloorsErrorStringId(int differentFloorsErrorStringId) {
        mDifferentFloorsErrorStringId = differentFloorsErrorStringId;
    }

    /**
     * Set which graph should be shown.
     *
     * @param graph Graph to be shown.
     */
    public void setGraph(Graph graph) {
        // The graph may arrive before the first map has created the route view.
        if(mRouteView == null) {
            mRouteView = new RouteView(getContext());
        }
        mRouteView.setGraph(graph);
    }

    /**
     * Change the color of the hall paths on the map.
     */
    public void setHallColor(int color) {
        mMapImageView.setHallColor(color);
    }

    /**
     * Configure the drawing colors to highlight a store and the arrow.
     *
     * @param color Int representation of the RGB color.
     */
    public void setHighlightColor(int color) {
        mMapImageView.setHighlightColor(color);
    }

    public void setNextFloor() {
        Validator.checkUiThread(MAIN_THREAD_VALIDATION_TAG);
        mManager.nextFloor();
    }

    /**
     * Apply a listener to the view, notifying the current state of the loading process.
     *
     * @param listener MapViewLoadListener
     */
    public void setOnMapViewLoadListener(MapViewLoadListener listener) {
        mManager.setListener(listener);
    }

    /**
     * Apply a listener to the view, notifying when a user has clicked over a store in the map.
     *
     * @param listener OnStoreClickListener
     */
    public void setOnStoreClickListener(OnStoreClickListener listener){
        mListener = listener;
    }

    /**
     * Change the behavior of some interactive features in the view.
     * Currently, it can be applied only if you didn't load a map yet.
     */
    public void setOptions(Options options) {
        // Options are read during each load. mState never returns to EMPTY once it has left it, so
        // options are fixed after the first load.
        if(mState != MapState.EMPTY) {
            throw new UnsupportedOperationException("You can not change the map options after loading it");
        }

        this.mOptions = options;
    }

    public void setPreviousFloor() {
        Validator.checkUiThread(MAIN_THREAD_VALIDATION_TAG);
        mManager.previousFloor();
    }

    /**
     * Set the retail whose maps should be loaded, without a load listener.
     *
     * @param retail Retail to the loaded.
     */
    public void setRetail(Retail retail) {
        setRetail(retail, null);
    }

    /**
     * Perform the same action of {@link #setRetail(Retail)}, notifying the given listener
     * during the loading process.
     *
     * @param retail Retail to be loaded.
     * @param listener MapViewLoadListener notified of the loading state.
     */
    public void setRetail(Retail retail, MapViewLoadListener listener) {
        // Must be called on the UI thread.
        Validator.checkUiThread(MAIN_THREAD_VALIDATION_TAG);
        mManager.setRetail(retail, listener);
    }

    /**
     * Perform the same action of {@link #setRetail(Retail, MapViewLoadListener)}, using a retail
     * that only has the given id.
     *
     * @param retailId Retail id to get the base values of a retail.
     * @param listener MapViewLoadListener notified of the loading state.
     */
    public void setRetailById(String retailId, MapViewLoadListener listener) {
        // The id is validated before the thread check, and both checks run before anything is
        // created.
        Validator.checkNotEmpty(retailId, "retail id");
        Validator.checkUiThread(MAIN_THREAD_VALIDATION_TAG);
        // The controller receives a Retail that carries only the id.
        Retail retail = new Retail();
        retail.setId(retailId);

        mManager.setRetail(retail, listener);
    }

    /**
     * Set the RetailMap to be loaded and displayed.
     *
     * @param retailMap RetailMap to be loaded and displayed.
     */
    public void setRetailMap(RetailMap retailMap) {
        mManager.setRetailMap(retailMap);
    }

    /**
     * Change the color of the route paths on the map.
     */
    public void setRouteColor(int color) {
        // The color may be set before the first map has created the route view.
        if(mRouteView == null) {
            mRouteView = new RouteView(getContext());
        }
        mRouteView.setRouteColor(color);
    }

    public void setRouteNotAvailableErrorStringId(int routeErrorStringId) {
        mRouteNotAvailableErrorStringId = routeErrorStringId;
    }

    /**
     * Configure the drawing colors to light up a store contour.
     *
     * @param color Int representation of the RGB color.
     */
    public void setStoreColor(int color) {
        mMapImageView.setStoresColor(color);
    }

    /**
     * Add stores that appear on the map, attaching a name and a dot to the zoom image.
     *
     * @param stores List of stores to be drawn on the map.
     */
    public void setStores(List stores) {
        mMapImageView.setStores(stores);
    }

    /**
     * Configure the drawing colors of the store label text.
     *
     * @param color Int representation of the RGB color.
     */
    public void setTextColor(int color) {
        mMapImageView.setTextColor(color);
    }

    /**
     * Configure the user tracking.
     * @param enabled True to make the map follow the user position.
     */
    public void setTrackUserEnabled(boolean enabled) {
        mIsTrackUserEnabled = enabled;

        // Enabling recentres immediately. Disabling only clears the flag.
        if(enabled) {
            focusOnUserPosition();
        }
    }

    /**
     * Change the current user location point in the map.
     *
     * @param location Location that the MapView should represent.
     */
    public void setUserLocation(Location location) {
        // Locations the controller does not contain are ignored completely and do not advance the
        // throttle timestamp.
        if(mManager.containsLocation(location)) {
            long currentTimeStamp = SystemClock.elapsedRealtime();
            // Accept an update only if more than 16 ms have passed since the last accepted one.
            // With the last accepted at 1000 ms, an update at 1016 ms is dropped and one at 1017
            // ms is accepted. The timestamp starts at 0, so the first update after boot passes.
            // elapsedRealtime is monotonic, so wall-clock changes do not affect the throttle.
            if((currentTimeStamp > (mLastValidUserLocationReceivedTimestamp + PERIOD_FOR_60_FPS))) {

                mLastValidUserLocationReceivedTimestamp = currentTimeStamp;

                if (mOptions.userPositionEnabled) {
                    if (mUserPositionView == null) {
                        mUserPositionView = new UserPositionView(getContext());
                    }

                    boolean isInSameFloor = location != null && mRetailMap != null &&
                            location.getFloor() == mRetailMap.getFloor();

                    // Attach or detach only when the parent state disagrees with the floor. Adding
                    // a view that already has a parent throws IllegalStateException in Android.
                    if (mUserPositionView.getParent() == null) {
                        if (isInSameFloor) {
                            addView(mUserPositionView);
                        }
                    } else {
                        // If the UserPositionView it no longer in the same map, detach it.
                        if (!isInSameFloor) {
                            removeView(mUserPositionView);
                        }
                    }

                    // The position is stored even while the view is detached, because
                    // loadRetailMap reads it to decide whether to re-attach on the new floor.
                    mUserPositionView.setUserPosition(location);
                }

                // Force the trace of route if it's NAVIGATING
                if (mOptions.routeEnabled && location != null &&
                        (mState == MapState.NAVIGATING || mState == MapState.GOAL_IS_REACHED)) {

                    RetailMap userLocationMap = mManager.getMapByFloor(location.getFloor());

                    // The route is recomputed on every accepted update while navigating or at the
                    // goal, so it follows the user even after the goal was once reached.
                    int minimunDistanceFromGoal = mRouteView.routeTo(location.getPoint(), userLocationMap);

                    // The goal is reached within a distance of 5, otherwise keep navigating.
                    if (minimunDistanceFromGoal > 0 && minimunDistanceFromGoal <= 5) {
                        onGoalIsReached();
                    } else if (minimunDistanceFromGoal > 5) {
                        if (mCloseRouteView != null) {
                            mCloseRouteView.setExpanded(false);
                        }
                        mState = MapState.NAVIGATING;
                    }
                }

                // Follow the user position.
                if (mIsTrackUserEnabled) {
                    centralize(mUserPositionView, false);
                }

                // Force the redraw of canvas before the next location callback.
                invalidate();
            }
        }
    }

    /** Set the resource id of the graphics that will be identifying the current user position. */
    public void setUserResources(int userIconResId, int directionArrowResId, int shadowColor) {
        // The resources may be set before the first map or location has created the view.
        if(mUserPositionView == null) {
            mUserPositionView = new UserPositionView(getContext());
        }
        mUserPositionView.setUserNavigationPin(userIconResId);
        mUserPositionView.setUserNavigationArrowPin(directionArrowResId);
        mUserPositionView.setUserShadowColor(shadowColor);
    }
    
	/** Trace routes between two points */
    public int traceRoute(PointF startingPoint, RetailMap startingMap, PointF endingPoint, RetailMap endingMap) {
        // Returns -1 when the route view was never created: routing is disabled or no map or graph
        // has been loaded yet, and no route color was set.
        if (mRouteView == null) {
            return -1;
        } else {
            return mRouteView.routeBetween(startingPoint, startingMap, endingPoint, endingMap);
        }
    }

    /** Trace routes from the current user position to a store. */
    public int traceRouteFromUser(Store endingStore) {
        // Also -1 while the user's position is not known.
        if (mRouteView == null || mUserPositionView == null || mUserPositionView.getUserPosition() == null) {
            return -1;
        } else {
            PointF start = mUserPositionView.getUserPosition().getPoint();
            // The start map comes from the user's floor and the end map from the store's map id.
            // They may differ.
            RetailMap startingMap = mManager.getMapByFloor(mUserPositionView.getUserPosition().getFloor());
            PointF end = endingStore.getPoint();
            RetailMap endingMap = mManager.getMapById(endingStore.getRetailMapId());

            return mRouteView.routeBetween(start, startingMap, end, endingMap);
        }
    }

    /**
     * Listener notified when a store in the map is clicked.
     */
    public interface OnStoreClickListener {

        /** Supports the click on the store area */
        void onStoreClick(Store selectedStore);

    }

    /**
     * Class to configure the behavior of each part of the IndoorMapView interface.
     */
    public static class Options {

        /**
         * Package-private so IndoorMapView reads these directly. Zoom and translation are only
         * exposed through getters.
         */
        boolean userInteractionEnabled;

        private boolean zoomEnabled;

        private boolean translationEnabled;

        boolean routeEnabled;

        boolean userPositionEnabled;

        public boolean isRouteEnabled() {
            return routeEnabled;
        }

        public boolean isTranslationEnabled() {
            return translationEnabled;
        }

        public boolean isUserInteractionEnabled() {
            return userInteractionEnabled;
        }

        public boolean isZoomEnabled() {
            return zoomEnabled;
        }

        /**
         * Default configuration:
         * <pre>
         * {@code userInteractionEnabled = true; // Default: true}
         * {@code zoomEnabled = true; // Default: true}
         * {@code translationEnabled = true; // Default: true}
         * {@code routeEnabled = true; // Default: true}
         * {@code userPositionEnabled = true; // Default: true}
         * </pre>
         */
        public static Options defaultOptions() {
            // Every feature is enabled by default.
            Options options = new Options();
            options.userInteractionEnabled = true;
            options.zoomEnabled = true;
            options.translationEnabled = true;
            options.routeEnabled = true;
            options.userPositionEnabled = true;
            return options;
        }

        public void setRouteEnabled(boolean routeEnabled) {
            this.routeEnabled = routeEnabled;
        }

        public void setTranslationEnabled(boolean translationEnabled) {
            this.translationEnabled = translationEnabled;
        }

        /**
         * Interactive map turn on/off the user interaction between the user and map view.
         */
        public void setUserInteractionEnabled(boolean userInteractionEnabled) {
            this.userInteractionEnabled = userInteractionEnabled;
        }

        public void setZoomEnabled(boolean zoomEnabled) {
            this.zoomEnabled = zoomEnabled;
        }

    }
    
}
