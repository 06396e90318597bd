/*
 * Exercises the SDK's public request calls under Robolectric the way an app makes them. Each
 * request test initialises through the LocationTestRule, fires one request with a Heard listener,
 * and waits until that listener holds a value or an error. Heard's await also asserts that the
 * callback ran on the main looper, so every request test checks the delivery thread as well. The
 * remaining tests reach past the public calls into the cache, the headers, the location
 * configuration and the model registry to check their rules directly.
 */
package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.api.communication.listeners.CategoriesRequestListener;
import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.location.LocationTestRule;
import in.ubee.api.models.Ad;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.private_.CacheManager;
import in.ubee.private_.HttpHeaders;
import in.ubee.private_.LocationConfig;
import in.ubee.private_.Md5Hasher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's public calls as an app makes them, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class UbeeTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test method. The rule supplies
     * the app context as device.app, the init most tests start with, and the polling await that
     * Heard relies on.
     */
    @Rule
    public LocationTestRule device = new LocationTestRule();

    /** What a listener heard, and whether on the main thread. */
    static class Heard implements CategoriesRequestListener, RetailsRequestListener, RetailMapsRequestListener,
            StoresRequestListener, ImageRequestListener {
        /**
         * Each callback sets value or error, and the other is left null. Because await stops as
         * soon as either is non-null, a Heard reused for a second request would return at once
         * with the first answer.
         */
        Object value;
        UbeeAPIException error;
        boolean onMain;

        private void hear(Object value, UbeeAPIException error) {
            // Looper.myLooper() is null on a thread without a looper, so a delivery from a
            // background thread makes this false rather than throwing.
            this.onMain = Looper.myLooper() == Looper.getMainLooper();
            this.value = value;
            this.error = error;
        }

        /**
         * The categories, retails, maps and stores listeners all share this raw-List callback, so
         * one Heard serves them all and each test casts the value to the type it asked for.
         */
        public void onRequestFinished(List list) {
            hear(list, null);
        }

        public void onRequestFinished(Bitmap image) {
            hear(image, null);
        }

        public void onRequestFailed(UbeeAPIException error) {
            hear(null, error);
        }

        Heard await(LocationTestRule device) throws InterruptedException {
            // Returns this so a test can read value or error on the same line.
            device.await(() -> value != null || error != null);
            assertTrue(onMain);
            return this;
        }
    }

    @Test
    public void initKeepsTheSdkOnWithCredentials() {
        device.init();
        // Init with the rule's credentials must leave the whole SDK enabled. Compare the next
        // test, where an empty secret turns it off.
        assertTrue(Module.SDK.isEnabled());
    }

    @Test
    public void initTurnsTheSdkOffForAnAdsKeyWithoutSecret() {
        UbeeOptions options = UbeeOptions.newInstance(device.app);
        // An ads key with an empty secret must disable Module.SDK itself, not only the ads part.
        options.setAdsKey("ads-app", "");
        Ubee.init(device.app, options);
        assertFalse(Module.SDK.isEnabled());
    }

    @Test
    public void appCredentialsGoInAStandardBasicHeader() {
        // The expected value is the standard HTTP Basic form: the scheme, a space, then Base64 of
        // the id and secret joined by a colon.
        assertEquals("Basic YXBwOnNlY3JldA==", HttpHeaders.basicAuthHeaders("app", "secret").get("Authorization"));
    }

    @Test
    public void adCategoriesComeInTheLocaleSortedWithOtherLast() throws Exception {
        device.init();
        Heard heard = new Heard();
        // pt-BR selects the Portuguese names. The accented Ótica sorts by its base letter. Outros
        // would fall between Ótica and Vestuário alphabetically, so its place at the end shows
        // that the catch-all category is moved last.
        Ubee.requestAdsCategories(device.app, new Locale("pt", "BR"), heard);
        List<String> names = new ArrayList<String>();
        for (Object category : (List) heard.await(device).value) {
            names.add(((Category) category).getName());
        }
        assertEquals(java.util.Arrays.asList("Alimentação", "Livros e papelaria", "Ótica", "Vestuário", "Outros"), names);
    }

    @Test
    public void retailsTheirMapsStoresAndImages() throws Exception {
        device.init();
        Heard retails = new Heard();
        Ubee.requestRetails(device.app, retails);
        List list = (List) retails.await(device).value;
        assertEquals(2, list.size());
        Retail shopping = (Retail) list.get(0);
        assertEquals("Shopping Example", shopping.getName());
        assertEquals(4, shopping.getAreasAmmount());

        Heard maps = new Heard();
        Ubee.requestMaps(device.app, shopping.getId(), maps);
        List floors = (List) maps.await(device).value;
        assertEquals(2, floors.size());
        // The second map being floor 1 checks the maps' order as well as their parsing.
        assertEquals(1, ((RetailMap) floors.get(1)).getFloor());

        Heard stores = new Heard();
        // Locale.ENGLISH makes the store's category names come in English, unlike the pt-BR
        // request above.
        Ubee.requestStores(device.app, shopping.getId(), Locale.ENGLISH, stores);
        Store bookshop = (Store) ((List) stores.await(device).value).get(0);
        assertEquals("Central Bookshop", bookshop.getName());
        assertEquals("Books and stationery", ((Category) bookshop.getCategories().get(0)).getName());

        Heard image = new Heard();
        Ubee.requestRetailImage(device.app, shopping.getId(), image);
        // The full image and the thumbnail differ in width, 64 against 16, which is what lets the
        // stale-cache check below tell them apart.
        assertEquals(64, ((Bitmap) image.await(device).value).getWidth());
        Heard thumbnail = new Heard();
        Ubee.requestRetailImageThumbNail(device.app, "2", thumbnail);
        assertEquals(16, ((Bitmap) thumbnail.await(device).value).getWidth());

        // a stale cached picture: without the cache the service's own is fetched again
        CacheManager cache = CacheManager.getInstance(device.app);
        // Overwrites the full image's cache entry with the thumbnail's bytes, both keyed by their
        // service URL. The thumbnail request above must run first so its entry exists.
        cache.put(ServiceUrls.getRetailImage(shopping.getId()).getUrl(), cache.get(ServiceUrls.getRetailThumb("2").getUrl()));
        Heard fresh = new Heard();
        // Getting width 64 rather than the planted 16 shows the picture was fetched again instead
        // of read from the cache.
        Ubee.requestRetailImage(device.app, shopping.getId(), false, fresh);
        assertEquals(64, ((Bitmap) fresh.await(device).value).getWidth());
    }

    @Test
    public void cachedAnswersKeepTheirDaysNotTheCacheSizeInMilliseconds() throws Exception {
        device.init();
        CacheManager cache = CacheManager.getInstance(device.app);
        cache.put("entry", new byte[] {1});
        // four hours old: within the cache's three days, past 10 MB read as 2.9 hours
        File root = ReflectionHelpers.getField(ReflectionHelpers.getField(cache, "cache"), "root");
        // Four hours is 14,400,000 ms. That is inside three days, but past 10,485,760 ms, which is
        // what a 10 MB size would be if it were read as a lifetime.
        new File(root, Md5Hasher.md5("entry")).setLastModified(System.currentTimeMillis() - 4 * 3600000L);
        assertNotNull(cache.get("entry"));
    }

    @Test
    public void nearestRetailsOfAnOffer() throws Exception {
        device.init();
        Ad offer = new Ad();
        // The offer's nearby-retails URL is a template with lat, lng and limit placeholders for
        // the call below to fill.
        offer.parseFromJSON(new JSONObject().put("id", "offer-1").put("type", "native_offer_list")
                .put("nrurl", "https://ads.service.example/api/v3/retails/nearby?lat={lat}&lng={lng}&limit={limit}"));
        Heard heard = new Heard();
        // a point beside the second retail, at most one answer
        Ubee.requestNearestRetailsByOffer(device.app, offer, -19.9226, -43.9387, 1, heard);
        List retails = (List) heard.await(device).value;
        assertEquals(1, retails.size());
        // Id 2 rather than the first retail in the list shows the answer is ordered by distance
        // and cut to the limit of 1.
        assertEquals("2", ((Retail) retails.get(0)).getId());
    }

    @Test
    public void remoteConfigurationIsReadFromItsFile() throws Exception {
        device.init();
        LocationConfig config = LocationConfig.getInstance(device.app);
        // refresh is called first so the value checked is the one read from the configuration
        // file.
        config.refresh(device.app);
        assertEquals(20000, config.getScanInterval());
    }

    @Test
    public void serverAndRegistrationErrorsReachTheListenerMapped() throws Exception {
        device.init();
        Heard unknownRetail = new Heard();
        // Retail 9 is unknown to the service. Its error arrives through the listener's failure
        // callback, and the value stays null.
        Ubee.requestMaps(device.app, "9", unknownRetail);
        assertNull(unknownRetail.await(device).value);
        assertTrue(unknownRetail.error.getMessage().startsWith("Invalid retail id"));

        // Passing nulls re-registers the secondary models without credentials, so the next request
        // fails with an authorization message.
        ModelRegistry.initSecondaryModels(device.app, null, null);
        Heard unregistered = new Heard();
        Ubee.requestRetails(device.app, unregistered);
        assertTrue(unregistered.await(device).error.getMessage().startsWith("You do not have authorization"));
    }
}
