/*
 * Requests the ad categories and the retail list. When the retails arrive, it asks for each one's
 * maps, stores, image and thumbnail. Each request gets its own Answer, which counts itself as
 * pending when it is made. The first retail's stores Answer is kept for MapsExample, so this part
 * has to run before it.
 */
package example;

import in.ubee.api.Ubee;
import in.ubee.models.Retail;

import java.util.List;
import java.util.Locale;

/**
 * The SDK's core calls: ad categories, the retails with their maps, stores and pictures.
 */
final class CoreExample {

    /** The first retail's stores, which the maps part taps and routes between. */
    static SdkExampleActivity.Answer stores;

    private CoreExample() {
    }

    static void run(final SdkExampleActivity app) {
        Ubee.requestAdsCategories(app, new Locale("pt", "BR"), app.new Answer("requestAdsCategories"));
        Ubee.requestRetails(app, app.new Answer("requestRetails") {
            @Override
            public void onRequestFinished(List retails) {
                for (Object retail : retails) {
                    String id = ((Retail) retail).getId();
                    Ubee.requestMaps(app, id, app.new Answer("requestMaps " + id));
                    SdkExampleActivity.Answer answer = app.new Answer("requestStores " + id);
                    // Only the first retail's Answer is kept; later retails leave the static field
                    // as it is, and nothing resets it.
                    stores = stores == null ? answer : stores;
                    Ubee.requestStores(app, id, Locale.ENGLISH, answer);
                    Ubee.requestRetailImage(app, id, app.new Answer("requestRetailImage " + id));
                    Ubee.requestRetailImageThumbNail(app, id, app.new Answer("requestRetailImageThumbNail " + id));
                }
                // The super call prints this answer and lowers the pending count. It runs after
                // the loop, whose Answers have already raised the count, so the part keeps waiting
                // for every inner request.
                super.onRequestFinished(retails);
            }
        });
    }
}
