/*
 * Runs two uploads through the SDK on a Robolectric device and checks what they write under
 * target/uploads: a retail's fingerprint, built from the Wi-Fi scan the device hears when
 * uploadRetailData runs, and the user data sent by UserDataManager. Each test gives a listener a
 * one-element array to fill with its outcome, waits on the rule's await until that slot is set,
 * and then parses the written JSON file back. The fingerprint test finds its file through newest,
 * since more than one file for the same retail can sit in that folder.
 */
package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import in.ubee.api.Ubee;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.profile.UserDataManager;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * What the SDK uploads: a retail's fingerprint and the user data (the stand-in keeps them under
 * target/uploads).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploadsTest {

    @Rule
    public final LocationTestRule device = new LocationTestRule();

    /**
     * Returns the most recently modified file in target/uploads/<folder> whose name starts with
     * prefix, or null when there is none. A caller that gets null fails on its first use of the
     * result.
     */
    static File newest(String folder, String prefix) {
        File newest = null;
        File[] files = new File("target/uploads/" + folder).listFiles((d, name) -> name.startsWith(prefix));
        // listFiles returns null when the folder does not exist yet, so that case is treated as an
        // empty folder.
        for (File file : files == null ? new File[0] : files) {
            if (newest == null || file.lastModified() > newest.lastModified()) {
                newest = file;
            }
        }
        return newest;
    }

    @Test
    public void aRetailsFingerprintCarriesTheScanTakenThere() throws Exception {
        // The scan is set before init, so the fingerprint has these two access points to carry.
        device.hear(new Object[] {"00:1a:2b:00:00:02", -48}, new Object[] {"00:1a:2b:00:00:03", -66});
        device.init();
        // A single-element array, because the anonymous listener can write to it but cannot
        // reassign a local variable. It holds "finished" or the UbeeAPIException.
        final Object[] outcome = new Object[1];
        Address address = new Address(Locale.ENGLISH);
        address.setThoroughfare("Avenida do Contorno");
        address.setLocality("Belo Horizonte");
        address.setCountryCode("BR");
        // One second of slack, so a file stamped by a coarse file-system clock still counts as
        // written by this upload, while a file left by an earlier run fails the check on the
        // following lines.
        long before = System.currentTimeMillis() - 1000;
        Ubee.uploadRetailData(device.app, "2", address, new RetailDataUploadListener() {
            @Override
            public void onRequestFinished() {
                outcome[0] = "finished";
            }

            @Override
            public void onRequestFailed(UbeeAPIException e) {
                outcome[0] = e;
            }
        });
        device.await(() -> outcome[0] != null);

        // When the request fails, this comparison prints the exception itself, which shows why it
        // failed.
        assertEquals("finished", outcome[0]);
        File stored = newest("fingerprints", "2-");
        assertTrue(stored.lastModified() >= before);
        JSONObject retail = new JSONObject(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        // The first scan entry is the -48 access point heard above.
        assertEquals("00:1a:2b:00:00:02", retail.getJSONArray("scans").getJSONObject(0).getString("bssid"));
        // The address's locality is stored under the key "city".
        assertEquals("Belo Horizonte", retail.getJSONObject("address").getString("city"));
    }

    @Test
    public void theUserDataGoesToTheAdService() throws Exception {
        // The same one-slot outcome pattern as the fingerprint test, here holding "sent" or the
        // RequestException.
        device.init();
        final Object[] outcome = new Object[1];
        // init made the upload of the day; a day later the next one goes
        final android.content.SharedPreferences day = device.app.getSharedPreferences("in.ubee.UserDataManager", 0);
        // Waits until init's own user-data upload has recorded its time in last_upload, so that
        // this upload cannot run alongside it.
        device.await(() -> day.getLong("last_upload", 0) > 0);
        // Removing init's file means the file read below can only come from the upload started
        // here.
        new File("target/uploads/user_data/ads-app.json").delete();
        // Clearing the preferences removes last_upload, so startUpload does not treat today's
        // upload as done and skip it.
        day.edit().clear().commit();
        UserDataManager.startUpload(device.app, new ResponseListener() {
            @Override
            public void onSuccess(Object data) {
                outcome[0] = "sent";
            }

            @Override
            public void onError(RequestException e) {
                outcome[0] = e;
            }
        });
        device.await(() -> outcome[0] != null);

        assertEquals("sent", outcome[0]);
        JSONObject user = new JSONObject(new String(Files.readAllBytes(new File("target/uploads/user_data/ads-app.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("ads-app", user.getString("app_id"));
        assertEquals(0, user.getInt("platform"));
    }
}
