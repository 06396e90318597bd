package in.ubee.private_;

import android.content.Context;
import android.location.Address;

import in.ubee.api.ModelRegistry;
import in.ubee.api.UbeeRequests;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.models.PostalAddress;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.api.models.RetailModel;

public final class RetailDataUploader {

    /**
     * Requests upload of retail environment data.
     * <p/>
     * After a successful (or unsuccessful) operation, the result
     * will be available via the result listener supplied.
     *
     * @param context  A context used for the scan and the request.
     * @param retailId The retail store's identifier.
     * @param address  The retail store's location.
     * @param listener A listener for retrieving the result.
     */
    public static void uploadRetailData(final Context context,
                                        final String retailId,
                                        final Address address,
                                        final RetailDataUploadListener listener) {
        // Each call uses its own ScanManager.
        final ScanManager scanManager = new ScanManager(context);
        scanManager.startWith(new ScanDataListener() {
            @Override
            public void onLocationData(final LocationData data,
                                       final LocationSnapshot snapshot) {
                scanManager.shutdown();

                // The model is built from the delivered scan data, and the model ID is read from
                // the primary models at this moment.
                final RetailModel retailModel = new RetailModel(
                        data,
                        new PostalAddress(address),
                        retailId,
                        ModelRegistry.getPrimaryModels(context).getModelId());

                UbeeRequests.getInstance(context).requestStoreModel(
                        retailModel,
                        new ResponseListener<Void>() {
                            public void onError(final RequestException e) {
                                // The listener is optional; with null the upload runs without
                                // reporting.
                                if (listener != null) {
                                    listener.onRequestFailed(
                                            ExceptionMapping.parseException(e));
                                }
                            }

                            public void onSuccess(final Void response) {
                                if (listener != null) {
                                    listener.onRequestFinished();
                                }
                            }
                        });

            }

            // A stopped scan does not notify the listener.
            @Override
            public void onStop() {
            }

            // The first scan's data ends the scans.
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Exceptions thrown during the scan reach the listener as failures, mapped the
                // same way as request errors.
                if (listener != null) {
                    listener.onRequestFailed(ExceptionMapping.parseException(ex));
                }
            }
        });
    }

    // Disables initialization
    private RetailDataUploader() {
    }

}
