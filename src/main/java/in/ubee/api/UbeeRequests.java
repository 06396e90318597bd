/*
 * A single process-wide instance of this class fronts the SDK's server requests and its location
 * and notification services. getInstance builds it lazily from the application context. It applies
 * the given options, or the defaults, to logging, then creates the map location provider, location
 * updater and smart tracking listener. Most request methods wrap a request object in
 * AsyncTaskRunner, usually with the shared static error-handler registry, and return a Request
 * handle built from the resulting task; requestConfigurableModel instead reads a filled Result and
 * returns or throws. Location methods check the thread, the context and registration through
 * Validator and DependencyChecker before delegating to the services made at construction.
 */
package in.ubee.api;

import android.content.Context;
import android.util.Log;

import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.api.ads.notification.NotificationAdRequest;
import in.ubee.api.communication.Request;
import in.ubee.api.communication.ServiceUrls;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationUpdater;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.location.SmartTrackingListener;
import in.ubee.api.maps.MapLocationProvider;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.RetailModel;
import in.ubee.api.profile.UserData;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.AsyncTaskRunner;
import in.ubee.private_.AuthToken;
import in.ubee.private_.BaseHttpTask;
import in.ubee.private_.ConfigurableModel;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.ErrorHandlerRegistry;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.Result;
import in.ubee.private_.Validator;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class UbeeRequests {
    /**
     * Created once by getInstance under the class lock and never reset in this class, so every
     * later getInstance call returns this same object.
     */
    private static UbeeRequests instance;

    /**
     * Holds whatever getInstance passed, which is always the application context, so the singleton
     * never keeps an Activity alive; image requests use it to look up their token.
     */
    final Context context;

    /**
     * Assigned once by initServices during construction; the map location methods below call it
     * without a null check and rely on that assignment.
     */
    private MapLocationProvider mapsManager;
    private LocationUpdater locationUpdater;
    private SmartTrackingListener smartTrackingListener;

    private UbeeRequests(final Context context, final UbeeOptions options) {
        this.context = context;

        // A null options argument falls back to the default UbeeOptions built from the stored
        // context.
        final UbeeOptions optionsToUse = (options != null ? options : UbeeOptions.getInstance(this.context)/*default one*/);

        // The log flag from the chosen options goes to Config before any service is built, so
        // logging from the services' constructors already follows it.
        Config.setEnabled(optionsToUse.isLogEnabled());

        // initServices receives the options too, but the services are built from the context
        // alone.
        initServices(context.getApplicationContext(), optionsToUse);
    }

    /**
     * Request bitmap from external resource.
     * 
     * @param url
     *            Image url.
     * @return
     */
    public Request requestBitmap(final String url, final String cacheKey, final ResponseListener callback) {
        // The caller picks the cache key. No token is sent, and the cache is used.
        return requestBitmap(url, callback, cacheKey, null, true);
    }

    /**
     * Request bitmap from external resource.
     * 
     * @param url
     *            Image url.
     * @return
     */
    public Request requestBitmap(final String url, final ResponseListener callback) {
        // The URL doubles as the cache key, so two calls with the same URL share one cached
        // bitmap.
        return requestBitmap(url, callback, url, null, true);
    }

    /**
     * A null authentication fetches the image without a token. The URL is the cache key unless the
     * caller gives its own; useCache false fetches it again even when cached.
     */
    private Request requestBitmap(final String url, final ResponseListener callback, final String cacheKey, final AuthToken authentication, final boolean useCache) {
        if (Config.logEnabled) {
            Log.d(tag, "Requesting bitmap at " + url);
        }
        
        // Downloads go through executeDownload with no error handlers, unlike the HTML and retail
        // requests, which pass the shared registry; the request object gets this instance so it
        // can reach the stored context.
        final BaseHttpTask task = AsyncTaskRunner.executeDownload(new RetailImageRequest(this, url, authentication, cacheKey, useCache, callback), null);

        // The returned Request is the caller's only handle on the running task, for example to
        // cancel it.
        return Request.get(task);
    }

    /**
     * Request html text from external resource.
     * 
     * @param url
     *            Html url.
     * @return
     */
    public Request requestHtml(final String url, final ResponseListener callback) {
        if (Config.logEnabled) {
            Log.i(tag, "Requesting html at url " + url);
        }
        
        // HTML fetches use the shared registry, so retail, map and advertisement errors are
        // handled by the handlers registered in the static block.
        final BaseHttpTask task = AsyncTaskRunner.execute(new HtmlRequest(this, url, callback), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see ConfigurableModelRequest
     */
    public JSONObject requestConfigurableModel(final ConfigurableModel model) throws RequestException {
        // The model must be non-null. Its name is read here only when logging, but the request
        // below uses it regardless.
        if (Config.logEnabled) {
            Log.i(tag, "Requesting ConfigurableModel named " + model.getUniqueName());
        }

        // Empty holder that the request fills with either a value or an error; this method reads
        // it instead of using a listener.
        final Result result = new Result();

        // The Result is read right after this call, so the request has to have finished by the
        // time execute returns with the false flag; an unfinished request would leave the holder
        // empty.
        AsyncTaskRunner.execute(new ConfigurableModelRequest(this, model, result), errorHandlers, false);

        // An error takes precedence over any value and surfaces as the declared RequestException.
        if (result.hasError()) {
            throw result.getError();
        }

        // The stored value is cast to JSONObject, so a value of any other type ends in a
        // ClassCastException here.
        return (JSONObject) result.getValue();
    }

    /**
     * @see StoreModelRequest
     */
    public Request requestStoreModel(final RetailModel model, ResponseListener callback) {
        // Store model requests log nothing and run without the shared error handlers.
        final BaseHttpTask task = AsyncTaskRunner.execute(new StoreModelRequest(this, callback, model), null);

        return Request.get(task);
    }

    /**
     * @see RetailsRequest
     */
    public Request requestRetails(final ResponseListener callback) {
        // Retail requests log only under the location debug flag, not the general log flag.
        if (Config.locationDebug) {
            Log.i(tag, "Requesting retails");
        }

        // The same callback is given to both listener parameters of RetailsRequest.
        final BaseHttpTask task = AsyncTaskRunner.execute(new RetailsRequest(this, callback, callback), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see RetailMapsRequest
     */
    public Request requestRetailMaps(final String retailId, final ResponseListener callback) {
        if (Config.locationDebug) {
            Log.i(tag, "Requesting retail maps");
        }

        // The retail id goes to the request unchecked; an empty id is only caught where the
        // request itself checks it.
        final BaseHttpTask task = AsyncTaskRunner.execute(new RetailMapsRequest(this, callback, retailId), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see RetailMapSvgRequest
     */
    public Request requestRetailMapImage(final String retailId, final String mapId, final boolean useCache, final ResponseListener callback) {
        if (Config.locationDebug) {
            Log.i(tag, "Requesting retail map's image");
        }

        // useCache is passed through, so false fetches the map image again even if a cached copy
        // exists.
        final BaseHttpTask task = AsyncTaskRunner.execute(new RetailMapSvgRequest(this, retailId, mapId, useCache, callback), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see RetailAreasRequest
     */
    public Request requestStores(final String retailId, final Locale locale, final ResponseListener callback) {
        if (Config.locationDebug) {
            Log.i(tag, "Requesting stores");
        }

        // The locale travels with the request alongside the retail id.
        final BaseHttpTask task = AsyncTaskRunner.execute(new RetailAreasRequest(this, retailId, locale, callback), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see RetailNavigationGraphRequest
     */
    public Request requestRouteGraph(final String retailId, final ResponseListener callback) {
        if (Config.locationDebug) {
            Log.i(tag, "Requesting route graph");
        }

        final BaseHttpTask task = AsyncTaskRunner.execute(new RetailNavigationGraphRequest(this, retailId, callback), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see AdsFeedRequest
     */
    public Request requestAdsFeed(final AdRequestParams requestParams, final ResponseListener callback) {
        // Ad requests log under the ads debug flag.
        if (Config.adsDebug) {
            Log.i(tag, "Requesting ads feed.");
        }
        
        final BaseHttpTask task = AsyncTaskRunner.execute(new AdsFeedRequest(this, callback, requestParams), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see AdRequest
     */
    public Request requestAd(final AdRequestParams requestParams, final ResponseListener callback) {
        if (Config.adsDebug) {
            Log.i(tag, "Requesting ad");
        }
        
        final BaseHttpTask task = AsyncTaskRunner.execute(new AdRequest(this, callback, requestParams), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see RegisterRequest
     */
    public Request requestRetailDetails(String url, ResponseListener callback) {
        // Builds a RegisterRequest for the given URL; unlike its neighbours it writes no log line.
        final BaseHttpTask task = AsyncTaskRunner.execute(new RegisterRequest(this, callback, url), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see RegisterToApplicationRequest
     */
    public Request registerToApplication(final String url, final long duration, final ResponseListener callback) {
        if (Config.adsDebug) {
            Log.i(tag, "Registering back to application");
        }
        
        // The duration is handed to the request unchanged, along with the URL.
        final BaseHttpTask task = AsyncTaskRunner.execute(new RegisterToApplicationRequest(this, callback, url, duration), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see CategoriesRequest
     */
    public Request requestAdCategories(final Context context, final Locale locale, final ResponseListener responseListener) {
        if (Config.adsDebug) {
            Log.i(tag, "Requesting advertisements categories");
        }
        
        // This context argument goes to CategoriesRequest in addition to the stored application
        // context held by this instance.
        final BaseHttpTask task = AsyncTaskRunner.execute(new CategoriesRequest(this, context, locale, responseListener), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see GeofencesRequest
     */
    public Request requestGeofences(final AdTargeting targeting, final List<String> interests, final ResponseListener responseListener) {
        if (Config.adsDebug) {
            Log.i(tag, "Requesting geofences\u2026");
        }

        // The targeting and the interests list are passed as they are.
        final BaseHttpTask task = AsyncTaskRunner.execute(new GeofencesRequest(this, responseListener, targeting, interests), errorHandlers);

        return Request.get(task);
    }

    /**
     * @see NearestRetailsByOfferRequest
     */
    public Request requestNearestRetailByOffer(final Ad ad, final double latitude, final double longitude, final int limit, final ResponseListener responseListener) {
        if (Config.adsDebug) {
            Log.i(tag, "Requesting nearest retail by offer");
        }
        
        // Coordinates and limit are forwarded as given; this method does not check their ranges.
        final BaseHttpTask task = AsyncTaskRunner.execute(new NearestRetailsByOfferRequest(this, responseListener, ad, latitude, longitude, limit), errorHandlers);

        return Request.get(task);
    }

    /**
     * Uploads {@link UserData}.
     * 
     * @see UploadUserDataRequest
     * @see UserData
     */
    public void uploadUserData(final UserData userData, final ResponseListener responseListener) {
        if (Config.adsDebug) {
            Log.i(tag, "Uploading User Data");
        }
        
        // The task handle is discarded and the method returns void, so an upload cannot be
        // cancelled through this API.
        AsyncTaskRunner.execute(new UploadUserDataRequest(this, responseListener, userData), errorHandlers);
    }

    /**
     * Retrieve a retail image.
     * 
     * @param retailId
     *            The UUID for the retail whose image is requested.
     * @return Object containing information related to the new request. It gives access to the cancel method.
     */
    public Request requestRetailImage(final String retailId, final boolean useCache, final ResponseListener callback) {
        if (Config.locationDebug) {
            Log.i(tag, "Requesting retail image");
        }

        // The retail image URL comes from ServiceUrls and is also used as its cache key below.
        final String url = ServiceUrls.getRetailImage(retailId).getUrl();

        // Unlike the public bitmap methods, this passes a token obtained from ModelRegistry for
        // the stored context, so the image is fetched with authentication.
        return requestBitmap(url, callback, url, ModelRegistry.getSecondaryModels(context), useCache);
    }

    public Request requestRetailImageById(final String retailId, final boolean useCache, final ResponseListener callback) {
        // Only this variant rejects an empty retail id before building the URL; requestRetailImage
        // does not check it.
        Validator.checkNotEmpty(retailId, "Retail Id");

        // Uses the thumbnail URL rather than the full retail image URL.
        final String url = ServiceUrls.getRetailThumb(retailId).getUrl();

        return requestBitmap(url, callback, url, ModelRegistry.getSecondaryModels(context), useCache);
    }

    /**
     * Enable location on maps
     */
    public void requestLocationOnMaps(final Context context, final OnLocationListener callback) throws AdUnauthorizedException {
        if (Config.logEnabled) {
            Log.i(tag, "Request location on maps called");
        }
        
        // The UI-thread check, context check and maps registration all run before mapsManager is
        // touched, in that order.
        Validator.checkUiThread("Request Location");
        Validator.checkNotNull(context, "Context");

        DependencyChecker.checkMapsRegistered(context);

        // Same listener registration as registerLocationCallback but with the extra true flag.
        mapsManager.startUpdates(context, callback, true);

        // The location request broadcast is sent only after the listener is attached, so a fast
        // reply has somewhere to go.
        LocationIntents.sendRequest(context, false);
    }

    public void registerLocationCallback(final Context context, final OnLocationListener callback) throws AdUnauthorizedException {
        if (Config.logEnabled) {
            Log.i(tag, "Register Location callback called");
        }

        Validator.checkUiThread("Request Location");
        Validator.checkNotNull(context, "Context");

        // Here only app registration is checked, whereas the maps variants check maps
        // registration.
        DependencyChecker.checkAppRegistered(context);

        mapsManager.startUpdates(context, callback);
    }

    public void unregisterLocationCallback(final Context context, final OnLocationListener callback) throws AdUnauthorizedException {
        if (Config.logEnabled) {
            Log.i(tag, "Unregister Location callback called");
        }

        Validator.checkUiThread("Request Location");
        Validator.checkNotNull(context, "Context");

        DependencyChecker.checkMapsRegistered(context);

        // Detaches the callback from the same provider that requestLocationOnMaps and
        // registerLocationCallback attach to.
        mapsManager.removeListener(callback);
    }

    /**
     * Enable/disable App (Ad) notifications
     * 
     * @see DependencyChecker#checkAdsRegistered(Context)
     * @see NotificationAdManager#setEnabled(Context, boolean)
     */
    public void setNotificationAdsEnabled(final Context context, final boolean enabled) throws AdUnauthorizedException {
        // If the ADS module is off or the ad receiver check fails, the call does nothing and
        // raises nothing. checkAdsRegistered runs only when both pass, and it can throw the
        // declared AdUnauthorizedException.
        if (Module.ADS.isEnabled() && DependencyChecker.checkAdReceiver(context)) {
            DependencyChecker.checkAdsRegistered(context);
            NotificationAdManager.setEnabled(context, enabled);
        }
    }

    /**
     * Retrieve current state of Notification Ads module.
     * 
     * @param context
     *            Context instance
     */
    public boolean isNotificationAdEnabled(final Context context) {
        // Reads the stored state directly, with no module or registration check.
        return NotificationAdManager.isEnabled(context);
    }

    /**
     * Apply Notification Ads module settings. Vibration is turned off when the vibrate permission check fails.
     * 
     * @param context
     *            Context instance
     * @param params
     *            Notification Ads parameters.
     * 
     * @see NotificationAdRequest
     */
    public void setNotificationAdParams(final Context context, final NotificationAdRequest params) {
        if (Config.adsDebug) {
            Log.i(tag, "Setting NotificationAdRequest params");
        }
        
        // Any Throwable from the permission check or from applying the settings is handed to
        // ExceptionMapping instead of escaping as-is.
        try {
            // params must be non-null. If vibration is requested without the vibrate permission,
            // the caller's params object is changed in place before it is applied.
            if (params.isVibrationEnabled() && !DependencyChecker.checkVibratePermission(context)) {
                params.setVibrationEnabled(false);
            }

            NotificationAdManager.applySettings(context, params);

        } catch (final Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Registers a listener for receiving Location updates from the internal location updater
     * 
     * @throws AdUnauthorizedException
     */
    public void startApiLocationUpdates(final Context context, final OnLocationListener listener) throws AdUnauthorizedException {
        if (Config.logEnabled) {
            Log.i(tag, "API Request Location called");
        }

        Validator.checkUiThread("Request Location");
        Validator.checkNotNull(context, "Context");

        DependencyChecker.checkAppRegistered(context);

        // Listeners go to the internal LocationUpdater, not the map provider used by the other
        // location methods.
        locationUpdater.addListener(context, listener, true);
    }

    /**
     * Log tag shared by this class; it is package-visible.
     */
    static final String tag = LogHelper.tagFor(UbeeRequests.class);
    /**
     * One registry for all requests; it is filled once in the static block at class load, before
     * any request can run.
     */
    private static final ErrorHandlerRegistry errorHandlers = new ErrorHandlerRegistry();

    /**
     * Called only from the constructor, with the application context, so the three services exist
     * before any public method can reach them.
     */
    private void initServices(final Context context, UbeeOptions currentOptions) {
        mapsManager = new MapLocationProvider(context);
        locationUpdater = new LocationUpdater(context);
        smartTrackingListener = new SmartTrackingListener(context);
    }

    static {
        // Registers the retail, retail map and advertisement handlers that every request passing
        // errorHandlers relies on.
        errorHandlers.register(RetailException.ERROR_HANDLER);
        errorHandlers.register(RetailMapException.ERROR_HANDLER);
        errorHandlers.register(AdvertisementException.ERROR_HANDLER);
    }

    public static UbeeRequests getInstance(final Context context) {
        // Null options mean defaults, but only if this call is the one that creates the instance.
        return getInstance(context, (UbeeOptions) null);
    }

    /**
     * Synchronized so concurrent first calls create one instance. Once it exists, the options
     * argument is ignored, so later callers cannot change logging or services.
     */
    public static synchronized UbeeRequests getInstance(final Context context, UbeeOptions options) {
        if (instance == null) {
            // The context must be non-null; only its application context is kept.
            instance = new UbeeRequests(context.getApplicationContext(), options);
        }

        return instance;
    }
}
