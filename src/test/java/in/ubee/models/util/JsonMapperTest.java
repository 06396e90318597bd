/*
 * Checks the JSON mapping of the models in both directions and their stored form. A store's JSON
 * array is parsed into Store objects with nested Category lists and written back to JSON with the
 * same keys. A MapsAuthToken built with credentials stores them in the shared preferences named by
 * ModelPrefs, and one built from the context alone reads them back from there.
 */
package in.ubee.models.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import in.ubee.api.models.MapsAuthToken;
import in.ubee.models.Category;
import in.ubee.models.Store;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The JSON mapping the SDK's models rest on: nested model lists and stored, encoded models.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {

    @Test
    public void storesKeepTheirCategoriesBothWays() throws Exception {
        JSONArray json = new JSONArray("[{\"id\":\"101\",\"name\":\"Livraria\",\"retail_map_id\":\"10\",\"text_rect_x\":80.5,"
                + "\"categories\":[{\"id\":\"books\",\"name\":\"Livros\"},{\"id\":\"other\",\"name\":\"Outros\"}]}]");
        List stores = Store.parseListFromJSONArray(json);
        Store store = (Store) stores.get(0);
        // 80.5 is exact as a float, so the comparison uses no tolerance.
        assertEquals(80.5f, store.getTextRectX(), 0f);
        assertEquals("other", ((Category) store.getCategories().get(1)).getId());

        // Writing the parsed list back keeps the nested category objects and the retail_map_id
        // key.
        JSONObject back = Store.parseListToJSONArray(stores).getJSONObject(0);
        assertEquals("Livros", back.getJSONArray("categories").getJSONObject(0).getString("name"));
        assertEquals("10", back.getString("retail_map_id"));
    }

    @Test
    public void credentialsAreStoredEncodedAndRestored() {
        Context context = RuntimeEnvironment.getApplication();
        // The constructor with credentials is called only for the side effect of storing them.
        new MapsAuthToken(context, "maps-app", "maps-secret");

        MapsAuthToken restored = new MapsAuthToken(context);
        assertEquals("maps-app", restored.getAppId());
        assertEquals("maps-secret", restored.getAppSecret());
        // The stored model sits under the key "object" in preferences whose name ModelPrefs builds
        // from "MapsAuthenticationToken", and the secret does not appear there in plain text.
        String stored = context.getSharedPreferences(ModelPrefs.withPrefix("MapsAuthenticationToken"), 0).getString("object", "");
        assertFalse(stored.contains("maps-secret"));
    }
}
