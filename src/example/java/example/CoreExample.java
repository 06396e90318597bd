package example;

import android.graphics.Bitmap;

import in.ubee.api.Ubee;
import in.ubee.api.communication.listeners.CategoriesRequestListener;
import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;

import java.util.List;
import java.util.Locale;

/**
 * The SDK's core calls: ad categories, the retails with their maps, stores and pictures.
 */
public final class CoreExample {

    private CoreExample() {
    }

    public static void run(final SdkExampleActivity app) {
        app.asked();
        Ubee.requestAdsCategories(app, new Locale("pt", "BR"), new CategoriesRequestListener() {
            public void onRequestFinished(List categories) {
                StringBuilder names = new StringBuilder();
                for (Object category : categories) {
                    names.append(names.length() > 0 ? ", " : "").append(((Category) category).getName());
                }
                app.answered("requestAdsCategories: " + names);
            }

            public void onRequestFailed(UbeeAPIException error) {
                app.answered("requestAdsCategories failed: " + error.getMessage());
            }
        });

        app.asked();
        Ubee.requestRetails(app, new RetailsRequestListener() {
            public void onRequestFinished(List retails) {
                for (Object each : retails) {
                    Retail retail = (Retail) each;
                    app.print("requestRetails: " + retail.getId() + " " + retail.getName() + ", " + retail.getCompletedAddress()
                            + ", " + retail.getAreasAmmount() + " stores");
                    details(app, retail.getId());
                }
                app.answered("requestRetails: " + retails.size() + " retails");
            }

            public void onRequestFailed(UbeeAPIException error) {
                app.answered("requestRetails failed: " + error.getMessage());
            }
        });
    }

    /** One retail's maps, stores and pictures. */
    static void details(final SdkExampleActivity app, final String retailId) {
        app.asked();
        Ubee.requestMaps(app, retailId, new RetailMapsRequestListener() {
            public void onRequestFinished(List maps) {
                StringBuilder floors = new StringBuilder();
                for (Object map : maps) {
                    floors.append(floors.length() > 0 ? ", " : "").append(((RetailMap) map).getName())
                            .append(" (floor ").append(((RetailMap) map).getFloor()).append(")");
                }
                app.answered("requestMaps " + retailId + ": " + floors);
            }

            public void onRequestFailed(UbeeAPIException error) {
                app.answered("requestMaps " + retailId + " failed: " + error.getMessage());
            }
        });

        app.asked();
        Ubee.requestStores(app, retailId, Locale.ENGLISH, new StoresRequestListener() {
            public void onRequestFinished(List stores) {
                StringBuilder names = new StringBuilder();
                for (Object each : stores) {
                    Store store = (Store) each;
                    names.append(names.length() > 0 ? ", " : "").append(store.getName()).append(" ").append(store.getCategories());
                }
                app.answered("requestStores " + retailId + ": " + names);
            }

            public void onRequestFailed(UbeeAPIException error) {
                app.answered("requestStores " + retailId + " failed: " + error.getMessage());
            }
        });

        app.asked();
        Ubee.requestRetailImage(app, retailId, new Picture(app, "requestRetailImage " + retailId));
        app.asked();
        Ubee.requestRetailImageThumbNail(app, retailId, new Picture(app, "requestRetailImageThumbNail " + retailId));
    }

    static final class Picture implements ImageRequestListener {
        private final SdkExampleActivity app;
        private final String call;

        Picture(SdkExampleActivity app, String call) {
            this.app = app;
            this.call = call;
        }

        public void onRequestFinished(Bitmap image) {
            app.answered(call + ": " + image.getWidth() + "x" + image.getHeight() + " bitmap");
        }

        public void onRequestFailed(UbeeAPIException error) {
            app.answered(call + " failed: " + error.getMessage());
        }
    }
}
