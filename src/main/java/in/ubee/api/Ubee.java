package in.ubee.api;

import android.content.Context;
import android.location.Address;

import in.ubee.api.ads.notification.NotificationAdRequest;
import in.ubee.api.communication.Request;
import in.ubee.api.communication.listeners.CategoriesRequestListener;
import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.models.Ad;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;
import in.ubee.private_.RetailDataUploader;
import in.ubee.private_.ThreadDispatcher;

import java.util.Locale;

/**
 * Main access point for the Ubee API.
 * <p/>
 * It contains all available APIs used to request lists and opening options and
 * use them.
 */
public final class Ubee {

  private static final String TAG = LogHelper.tagFor(Ubee.class);

  public static boolean initialized;

  private Ubee() {
    // Keeps class from instantiation.
  }



  /**
   * 初始化API。
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param options
   *               as defined in {@link UbeeOptions}.
   */
  public static void init(Context context, UbeeOptions options) {

    try {
      // The application context is passed on so the SDK never holds an Activity. Any Throwable is
      // absorbed here, so init itself never throws a failure from SdkInitializer.
      SdkInitializer.init(context.getApplicationContext(), options);
    } catch (Throwable e) {
      // The module is disabled before the exception is mapped, so it stays off even if the mapping
      // call throws. The mapped result is not used here.
      Module.SDK.disable();
      ExceptionMapping.parseException(e);
    }
  }



  /**
   * 允许获得当前上下文中存储的广告标志的值
   *
   * @param context
   * @return from context
   */
  public static boolean isNotificationAdEnabled(Context context) {
    // Returns false on any failure, including when init has not been called. Callers cannot tell
    // "disabled" from "not initialized".
    try {
      return ubee(context).isNotificationAdEnabled(context);
    } catch (Throwable t) {
      ExceptionMapping.parseException(t);
    }
    return false;
  }



  /**
   * 注册在所需的事件的发生的情况下,允许得到通知服务的监听器 .
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param listener
   */
  public static void registerLocationCallback(Context context, OnLocationListener listener) {

    // Unlike most methods here, failures are only logged as a warning. They are never mapped or
    // reported to the listener.
    try {
      ubee(context).registerLocationCallback(context, listener);
    } catch (Throwable t) {
      SdkLogger.warn(RequestException.getFormattedMessage(t));
    }

  }



  /** 请求当前与 API 注册的广告商品种类
   *
   * @param listener
   * @param context
   * @param locale
   */
  public static void requestAdsCategories(Context context, Locale locale, final CategoriesRequestListener listener) {

    // Only RequestException is caught here; any other throwable reaches the caller. The caught
    // failure is still reported through the listener, like a normal result.
    try {
      ubee(context).requestAdCategories(context, locale, new CategoriesListenerAdapter(listener));
    } catch (final RequestException error) {
      // Posted rather than called directly, so the listener never runs inside this call. Both
      // success and failure arrive on the main thread.
      ThreadDispatcher.runOnMain(new CategoriesRequestFailed(listener, error));
    }

  }



  /**
   * 始终请求的新位置。 如果已注册监听程序，将得到最新的新位置。
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param listener
   */
  public static void requestLocation(Context context, OnLocationListener listener) {
    try {
      // Failures, including a missing init, go through ExceptionMapping. They do not go to the
      // listener.
      ubee(context).startApiLocationUpdates(context, listener);
    } catch (Throwable t) {
      ExceptionMapping.parseException(t);
    }
  }



  /**
   * 请求在地图上的位置。
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param listener
   */
  public static void requestLocationOnMaps(Context context, OnLocationListener listener) {
    try {
      ubee(context).requestLocationOnMaps(context, listener);
    } catch (Throwable t) {
      ExceptionMapping.parseException(t);
    }
  }



  /**
   * 请求零售地图图像。
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param mapRetailId
   * @param floorId
   * @param listener
   * @return {@link Request}
   */
  public static Request requestMapImage(Context context, String mapRetailId, String floorId,
      RetailMapImageRequestListener listener) {
    // Defaults useCache to true.
    return requestMapImage(context, mapRetailId, floorId, true, listener);
  }



  /**
   * 请求零售地图图像。
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param mapRetailId
   * @param listener
   * @return {@link Request}
   */
  public static Request requestMapImage(Context context, String mapRetailId, String floorId, boolean useCache,
      final RetailMapImageRequestListener listener) {

    // Stays null when the request could not be started. Callers must null-check the returned
    // Request, because the error goes only to the listener.
    Request request = null;
    try {
      request = ubee(context).requestRetailMapImage(mapRetailId, floorId, useCache, new RetailMapImageListenerAdapter(listener));
    } catch (final RequestException error) {
      ThreadDispatcher.runOnMain(new RetailMapImageRequestFailed(listener, error));
    }
    return request;
  }



  /**
   * 请求零售商的所有地图
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param retailId
   * @param listener
   * @return {@link Request}
   */
  public static Request requestMaps(Context context, String retailId, final RetailMapsRequestListener listener) {
    Request request = null;
    try {
      request = ubee(context)
          .requestRetailMaps(retailId, new RetailMapsListenerAdapter(listener));
    } catch (final RequestException error) {
      ThreadDispatcher.runOnMain(new RetailMapsRequestFailed(listener, error));
    }
    return request;
  }



  /**
   * 允许找到最接近指定位置的零售商店。
   *
   * @param context
   * @param ad
   *               The {@link Ad} object with a specific offer's ID
   *               reference to find the nearest retail from.
   * @param latitude
   * @param limit
   * @param longitude
   */
  public static void requestNearestRetailsByOffer(Context context, Ad ad, double latitude, double longitude,
      int limit, final RetailsRequestListener listener) {
    try {
      // The arguments are passed in declared order: latitude, longitude, limit. Keep this
      // order if the signature changes.
      ubee(context).requestNearestRetailByOffer(ad, latitude, longitude, limit,
          new RetailsListenerAdapter(listener));
    } catch (final RequestException error) {
      ThreadDispatcher.runOnMain(new RetailsRequestFailed(listener, error));
    }
  }



  /**
   * 请求零售图像。
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param retailID
   * @param listener
   * @return {@link Request}
   */
  public static Request requestRetailImage(Context context, String retailID, final ImageRequestListener listener) {
    // Defaults useCache to true.
    return requestRetailImage(context, retailID, true, listener);
  }



  /**
   * 请求零售图像。
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param retailID
   * @param useCache
   * @param listener
   * @return {@link Request}
   */
  public static Request requestRetailImage(Context context, String retailID, boolean useCache,
      final ImageRequestListener listener) {
    Request request = null;
    try {
      request = ubee(context).requestRetailImage(retailID, useCache, new RetailImageListenerAdapter(listener));
    } catch (final RequestException error) {
      ThreadDispatcher.runOnMain(new RetailImageRequestFailed(listener, error));
    }
    return request;
  }



  /**
   * 请求零售低分辨率图像
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param retailID
   * @param listener
   * @return {@link Request}
   */
  public static Request requestRetailImageThumbNail(Context context, String retailID,
      final ImageRequestListener listener) {
    // The method name differs in case ("ThumbNail") from the overload it delegates to, so both
    // names are public. It defaults useCache to true.
    return requestRetailImageThumbnail(context, retailID, true, listener);
  }



  /**
   * 请求零售低分辨率图像
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param retailID
   * @param useCache
   * @param listener
   * @return {@link Request}
   */
  public static Request requestRetailImageThumbnail(Context context, String retailID, boolean useCache,
      final ImageRequestListener listener) {
    Request request = null;
    try {
      // The thumbnail goes through requestRetailImageById, not requestRetailImage.
      request = ubee(context).requestRetailImageById(retailID, useCache,
          new RetailImageListenerAdapter(listener));
    } catch (final RequestException error) {
      ThreadDispatcher.runOnMain(new RetailImageRequestFailed(listener, error));
    }
    return request;

  }



  /**
   * 请求零售商列表
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param listener
   */
  public static void requestRetails(Context context, final RetailsRequestListener listener) {

    try {
      ubee(context).requestRetails(new RetailsListenerAdapter(listener));
    } catch (final RequestException error) {
      ThreadDispatcher.runOnMain(new RetailsRequestFailed(listener, error));
    }

  }



  /**
   * 请求零售商的商店列表。
   *
   * @param context
   *               A valid {@link Context} instance to initialize the
   *               application with, so the application will receive the
   *               callbacks.
   * @param retailId
   * @param locale
   * @param listener
   * @return {@link Request}
   */
  public static Request requestStores(Context context, String retailId, Locale locale,
      final StoresRequestListener listener) {
    Request request = null;
    try {
      // The listener is wrapped so stores and errors are re-posted to the main thread.
      request = ubee(context).requestStores(retailId, locale,
          new StoresListenerAdapter(listener));
    } catch (final RequestException error) {
      ThreadDispatcher.runOnMain(new StoresRequestFailed(listener, error));
    }
    return request;
  }



  /**
   * 设置的布尔值应该获得广告的通知
   *
   * @param context
   * @param enable
   */
  public static void setNotificationAdEnabled(Context context, boolean enable) {
    try {
      ubee(context).setNotificationAdsEnabled(context, enable);
    } catch (Throwable t) {
      ExceptionMapping.parseException(t);
    }
  }



  /**
   * 设置通知广告请求的参数
   *
   * @param context
   * @param params
   */
  public static void setNotificationAdRequest(Context context, NotificationAdRequest params) {
    try {
      ubee(context).setNotificationAdParams(context, params);
    } catch (Throwable t) {
      ExceptionMapping.parseException(t);
    }
  }



  /**
   * 获取 UbeeRequests 单例
   *
   * @param context
   * @return {@link UbeeRequests}
   * @throws {@link UbeeAPIException} if ubee has not been initialized properly
   */
  private static UbeeRequests ubee(Context context) throws UbeeAPIException {
    // getInstance returning null is the only check for a missing init. Every public method goes
    // through this helper.
    UbeeRequests ubee = UbeeRequests.getInstance(context);
    if (ubee == null) {
      throw new UbeeAPIException(
          "The API was not initialized. You must call the init method first");
    }

    return ubee;
  }



  /**
   * 将监听器注销从以前注册location events
   *
   * @param context
   *
   * @see #registerLocationCallback(Context, OnLocationListener)
   */
  public static void unregisterLocationCallback(Context context, OnLocationListener listener) {
    try {
      // Mirrors registerLocationCallback: failures are logged, never thrown or mapped.
      ubee(context).unregisterLocationCallback(context, listener);
    } catch (Throwable t) {
      SdkLogger.warn(RequestException.getFormattedMessage(t));
    }
  }



  /**
   * 上传用户提供的零售数据。
   *
   * @param retailId
   * @param userAddress
   * @param listener
   */
  public static void uploadRetailData(Context context, String retailId, Address userAddress,
      RetailDataUploadListener listener) {
    try {
      // Called only to fail fast when init has not run; the result is discarded. The upload itself
      // goes directly through RetailDataUploader.
      ubee(context);
      RetailDataUploader.uploadRetailData(context, retailId, userAddress, listener);
    } catch (Throwable t) {
      ExceptionMapping.parseException(t);
    }

  }

  /**
   * Reports a RequestException thrown while starting requestMaps. The mapping runs only when this
   * executes on the main thread.
   */
  private static final class RetailMapsRequestFailed implements Runnable {

    final RetailMapsRequestListener listener;
    final RequestException error;

    RetailMapsRequestFailed(RetailMapsRequestListener listener, RequestException error) {
      super();
      this.listener = listener;
      this.error = error;
    }

    @Override
    public void run() {
      listener.onRequestFailed(ExceptionMapping.parseException(error));
    }
  }

  /**
   * Reports a RequestException thrown while starting requestMapImage. The mapping runs only when
   * this executes on the main thread.
   */
  private static final class RetailMapImageRequestFailed implements Runnable {

    final RetailMapImageRequestListener listener;
    final RequestException error;

    RetailMapImageRequestFailed(RetailMapImageRequestListener listener, RequestException error) {
      super();
      this.listener = listener;
      this.error = error;
    }

    @Override
    public void run() {
      listener.onRequestFailed(ExceptionMapping.parseException(error));
    }
  }

  /**
   * Reports a RequestException thrown while starting requestStores. The mapping runs only when this
   * executes on the main thread.
   */
  private static final class StoresRequestFailed implements Runnable {

    final StoresRequestListener listener;
    final RequestException error;

    StoresRequestFailed(StoresRequestListener listener, RequestException error) {
      super();
      this.listener = listener;
      this.error = error;
    }

    @Override
    public void run() {
      listener.onRequestFailed(ExceptionMapping.parseException(error));
    }
  }

  /**
   * Reports a RequestException thrown while starting requestAdsCategories. The mapping runs only
   * when this executes on the main thread.
   */
  private static final class CategoriesRequestFailed implements Runnable {

    final CategoriesRequestListener listener;
    final RequestException error;

    CategoriesRequestFailed(CategoriesRequestListener listener, RequestException error) {
      super();
      this.listener = listener;
      this.error = error;
    }

    @Override
    public void run() {
      listener.onRequestFailed(ExceptionMapping.parseException(error));
    }
  }

  /**
   * Reports a RequestException thrown while starting requestRetails or requestNearestRetailsByOffer.
   * The mapping runs only when this executes on the main thread.
   */
  private static final class RetailsRequestFailed implements Runnable {

    final RetailsRequestListener listener;
    final RequestException error;

    RetailsRequestFailed(RetailsRequestListener listener, RequestException error) {
      super();
      this.listener = listener;
      this.error = error;
    }

    @Override
    public void run() {
      listener.onRequestFailed(ExceptionMapping.parseException(error));
    }
  }

  /**
   * Reports a RequestException thrown while starting requestRetailImage or requestRetailImageThumbnail.
   * The mapping runs only when this executes on the main thread.
   */
  private static final class RetailImageRequestFailed implements Runnable {

    final ImageRequestListener listener;
    final RequestException error;

    RetailImageRequestFailed(ImageRequestListener listener, RequestException error) {
      super();
      this.listener = listener;
      this.error = error;
    }

    @Override
    public void run() {
      listener.onRequestFailed(ExceptionMapping.parseException(error));
    }
  }

}
