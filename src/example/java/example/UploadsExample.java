/*
 * The SDK example's uploads, as they happen on the phone of an app using the SDK: a retail's fingerprint for one scan,
 * the crowd-sourcing log of a walk through the mall (the location service writes it as the phone walks and sends it
 * to S3 on a later visit), the user data and the ad analytics. Each step is printed, then the copy the stand-in
 * server stored under target/uploads/. The phone is LocationExample's: its Wi-Fi, its sensors and its location
 * service.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;

import in.ubee.api.Ubee;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.models.Location;
import in.ubee.api.profile.UserDataManager;
import in.ubee.private_.AnalyticsTracker;
import in.ubee.private_.CrowdsourcingProtos;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UploadsExample {

    /** Where the stand-in server keeps what it is sent. */
    static final File STORED = new File("target/uploads");

    private final Activity activity;
    private final Consumer<String> say;
    private final LocationExample phone;
    /** What the location service's crowd-sourcing writes, before it is sent. */
    private final File logs;

    private UploadsExample(Activity activity, Consumer<String> say) {
        this.activity = activity;
        this.say = say;
        this.phone = new LocationExample(activity, say);
        this.logs = new File(activity.getFilesDir(), "ubee/crowdsourcing");
    }

    /** After the location part (the phone is set up): the uploads, each answer and stored copy printed. */
    public static void run(SdkExampleActivity app) {
        app.showLog();
        UploadsExample example = new UploadsExample(app, app::print);
        try {
            example.retailData();
            example.crowdSourcing();
            example.userData();
            example.analytics();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // the log's end on the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ScrollView log = (ScrollView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        log.scrollTo(0, log.getChildAt(0).getHeight());
    }

    /** The app sends the Wi-Fi the phone hears in a retail the service does not know yet. */
    private void retailData() throws Exception {
        phone.hear("00:1a:2b:00:02:01", -52, "00:1a:2b:00:02:02", -67);
        Address address = new Address(new Locale("pt", "BR"));
        address.setThoroughfare("Rua da Bahia, 1148");
        address.setLocality("Belo Horizonte");
        address.setCountryCode("BR");
        final Object[] outcome = new Object[1];
        Ubee.uploadRetailData(activity, "2", address, new RetailDataUploadListener() {
            @Override
            public void onRequestFinished() {
                outcome[0] = "onRequestFinished";
            }

            @Override
            public void onRequestFailed(UbeeAPIException e) {
                outcome[0] = "onRequestFailed " + e.getMessage();
            }
        });
        phone.await(() -> outcome[0] != null);
        say.accept("Ubee.uploadRetailData(\"2\", Rua da Bahia) -> " + outcome[0]);

        File stored = newest(new File(STORED, "fingerprints"), "2-");
        JSONObject retail = new JSONObject(read(stored));
        JSONArray scans = retail.getJSONArray("scans");
        StringBuilder heard = new StringBuilder();
        for (int i = 0; i < scans.length(); i++) {
            heard.append(i > 0 ? ", " : "").append(scans.getJSONObject(i).getString("bssid")).append(' ')
                    .append(scans.getJSONObject(i).getInt("level")).append(" dBm");
        }
        say.accept("  stored " + name(stored) + ": retail " + retail.getString("retail_id") + ", " + heard + ", "
                + retail.getJSONObject("address").getString("street") + ", " + retail.getJSONObject("address").getString("city"));
    }

    /**
     * A walk through Shopping Example: the location service logs the phone's scans and steps as a segment, writes it
     * once the phone has left the mall and sends the file to S3 when the phone is back there later.
     */
    private void crowdSourcing() throws Exception {
        scan("00:1a:2b:00:00:01", -45, "00:1a:2b:00:00:02", -75, "00:1a:2b:00:00:04", -70);
        locate("in Shopping Example", "1");
        // Wi-Fi scans every 3 s as the phone walks east
        for (int second = 3; second <= 24; second += 3) {
            phone.walk(0, 3);
            scan("00:1a:2b:00:00:01", -45 - second, "00:1a:2b:00:00:02", -75 + second, "00:1a:2b:00:00:04", -70);
        }
        say.accept("crowd-sourcing: walked 24 s east; log files " + files());

        // out in the street, no access point the service knows; once the retail has timed out, the segment is written
        scan("00:99:00:00:00:01", -60);
        locate("out in the street", null);
        later(6);
        scan("00:99:00:00:00:01", -64);
        locate("6 min later", null);
        phone.await(() -> !list(new File(logs, "segments")).isEmpty());
        say.accept("crowd-sourcing: log files " + files());

        List<File> written = list(logs);
        later(60);
        for (File file : written) {
            // Robolectric moved the device's clock on an hour; the files' dates go back as much
            file.setLastModified(file.lastModified() - TimeUnit.HOURS.toMillis(1));
        }
        scan("00:1a:2b:00:00:01", -50, "00:1a:2b:00:00:04", -62);
        locate("an hour later, back in Shopping Example", "1");
        phone.await(() -> list(logs).isEmpty());
        say.accept("crowd-sourcing: log files " + files());
        for (File file : written) {
            File stored = find(new File(STORED, "s3"), file.getName(), file.getParentFile().getParentFile().getName());
            CrowdsourcingProtos.Batch batch;
            try (FileInputStream in = new FileInputStream(stored)) {
                batch = CrowdsourcingProtos.Batch.parseFrom(in);
            }
            StringBuilder logged = new StringBuilder();
            for (CrowdsourcingProtos.Segment segment : batch.getSegmentsList()) {
                int steps = 0;
                for (CrowdsourcingProtos.Point point : segment.getPointsList()) {
                    steps += point.getStepsCount();
                }
                logged.append("a segment in retail ").append(segment.getRetailId()).append(" of ").append(segment.getPointsCount())
                        .append(" points, ").append(steps).append(" steps; ");
            }
            if (batch.getAccessPointsCount() > 0) {
                logged.append(batch.getAccessPointsCount()).append(" access points; ");
            }
            say.accept("  stored " + name(stored) + ": " + logged.substring(0, logged.length() - 2));
        }
    }

    /** A day after the upload of Ubee.init, the next one. */
    private void userData() throws Exception {
        SharedPreferences day = activity.getSharedPreferences("in.ubee.UserDataManager", 0);
        day.edit().putLong("last_upload", day.getLong("last_upload", 0) - TimeUnit.DAYS.toMillis(1)).commit();
        final Object[] outcome = new Object[1];
        UserDataManager.startUpload(activity, listener(outcome));
        phone.await(() -> outcome[0] != null);
        say.accept("UserDataManager.startUpload, a day after init's -> " + outcome[0]);
        File stored = new File(STORED, "user_data/example-ads-app.json");
        say.accept("  stored " + name(stored) + ": " + read(stored));
    }

    /** The analytics of the ads shown, sent by the tracker's upload task (20 to 30 s after it starts). */
    private void analytics() throws Exception {
        File stored = new File(STORED, "kinesis/analytics.log");
        long before = stored.length();
        final Object[] outcome = new Object[1];
        AnalyticsTracker.start(activity, listener(outcome));
        long end = System.currentTimeMillis() + 40000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        say.accept("AnalyticsTracker.start -> " + outcome[0]);
        byte[] added = new byte[(int) (stored.length() - before)];
        if (added.length > 0) {
            try (RandomAccessFile file = new RandomAccessFile(stored, "r")) {
                file.seek(before);
                file.readFully(added);
            }
        }
        String[] records = added.length == 0 ? new String[0] : new String(added, StandardCharsets.UTF_8).split("\n");
        say.accept("  stored " + name(stored) + ": " + records.length + " new records");
        for (int i = 0; i < records.length; i++) {
            // the ad's part of the record, after the device's and the app's
            JSONObject record = new JSONObject(records[i]);
            StringBuilder ad = new StringBuilder();
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (ad.length() > 0 || key.startsWith("ad_")) {
                    ad.append(ad.length() > 0 ? ", " : "").append(key).append('=').append(record.get(key));
                }
            }
            say.accept("    " + ad);
        }
    }

    /** The phone's Wi-Fi scans and hears the given access points (Android tells every app listening). */
    private void scan(Object... accessPoints) {
        phone.hear(accessPoints);
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * The app asks for the phone's position on the map, which the location service looks up afresh, until it is in
     * the given retail (or in none, for null).
     */
    private void locate(String where, final String retailId) throws InterruptedException {
        final Object[] answer = new Object[1];
        Ubee.requestLocationOnMaps(activity, new OnLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (Objects.equals(retailId, location.getRetailId())) {
                    answer[0] = location;
                }
            }

            @Override
            public void onError(LocationError error) {
                if (retailId == null) {
                    answer[0] = error;
                }
            }
        });
        phone.await(() -> answer[0] != null);
        say.accept("crowd-sourcing: " + where + ": Ubee.requestLocationOnMaps -> " + LocationExample.describe(answer[0]));
    }

    /** Lets minutes pass on the device, one a turn. */
    private void later(int minutes) throws InterruptedException {
        for (int i = 0; i < minutes; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            Thread.sleep(20);
        }
    }

    private static ResponseListener listener(final Object[] outcome) {
        return new ResponseListener() {
            @Override
            public void onSuccess(Object data) {
                outcome[0] = "onSuccess";
            }

            @Override
            public void onError(RequestException e) {
                outcome[0] = "onError " + e.getMessage();
            }
        };
    }

    /** The crowd-sourcing log files on the phone, with their sizes. */
    private String files() {
        StringBuilder text = new StringBuilder();
        for (File file : list(logs)) {
            text.append(text.length() > 0 ? ", " : "").append(file.getPath().substring(logs.getPath().length() + 1))
                    .append(" (").append(file.length()).append(" bytes)");
        }
        return text.length() == 0 ? "none" : text.toString();
    }

    private static List<File> list(File dir) {
        List<File> files = new ArrayList<File>();
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                files.addAll(list(child));
            } else {
                files.add(child);
            }
        }
        return files;
    }

    /** The newest stored file with the given name under a folder of the given name. */
    private static File find(File dir, String name, String folder) {
        File found = null;
        for (File file : list(dir)) {
            if (file.getName().equals(name) && file.getParentFile().getName().equals(folder)
                    && (found == null || file.lastModified() > found.lastModified())) {
                found = file;
            }
        }
        return found;
    }

    private static File newest(File dir, String prefix) {
        File found = null;
        for (File file : list(dir)) {
            if (file.getName().startsWith(prefix) && (found == null || file.lastModified() > found.lastModified())) {
                found = file;
            }
        }
        return found;
    }

    private static String name(File stored) {
        return stored.getPath().substring(STORED.getPath().length() + 1);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
