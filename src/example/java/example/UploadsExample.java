/*
 * The SDK example's uploads: a retail's fingerprint for one scan, the crowd-sourcing log of a walk through the mall
 * (written once the phone has left, sent to S3 on a later visit), and what Ubee.init sends by itself: the day's user
 * data and, 20 to 30 s later, the ads' analytics. Then the files the stand-in stored in this run, with their sizes.
 */
package example;

import android.content.Intent;
import android.location.Address;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import in.ubee.api.Ubee;
import in.ubee.api.ads.AdsTestSupport;
import in.ubee.api.location.LocationError;
import in.ubee.api.models.Location;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class UploadsExample {

    /** Where the stand-in server keeps what it is sent. */
    static final File STORED = new File("target/uploads");

    private UploadsExample() {
    }

    /** After the other parts: the uploads, then what the stand-in stored since the example started. */
    static void run(SdkExample s, long started) throws Exception {
        SdkExampleActivity app = s.app;
        app.showLog();
        // the app sends the Wi-Fi the phone hears in a retail the service does not know yet
        s.device.hear(new Object[] {"00:1a:2b:00:02:01", -52}, new Object[] {"00:1a:2b:00:02:02", -67});
        Address address = new Address(new Locale("pt", "BR"));
        address.setThoroughfare("Rua da Bahia, 1148");
        address.setLocality("Belo Horizonte");
        address.setCountryCode("BR");
        // The retail id, address and Answer are sent together; the wait returns once its reply is
        // printed.
        Ubee.uploadRetailData(app, "2", address, app.new Answer("Ubee.uploadRetailData(\"2\", Rua da Bahia)"));
        s.device.await(() -> !app.isWaiting());

        // a walk through Shopping Example: the location service logs the phone's scans and steps as a segment, writes
        // it once the phone has left the mall and sends the file to S3 when the phone is back there later
        File logs = new File(app.getFilesDir(), "ubee/crowdsourcing");
        scan(s, "00:1a:2b:00:00:01", -45, "00:1a:2b:00:00:02", -75, "00:1a:2b:00:00:04", -70);
        // Each locate waits until a position in the named retail, or none, has answered.
        locate(s, "in Shopping Example", "1");
        // Wi-Fi scans every 3 s as the phone walks east
        LocationExample.walk(app, 24, second -> {
            if (second % 3 == 0) {
                scan(s, "00:1a:2b:00:00:01", -45 - second, "00:1a:2b:00:00:02", -75 + second, "00:1a:2b:00:00:04", -70);
            }
        });
        app.print("crowd-sourcing: walked 24 s east");

        // out in the street, no access point the service knows; once the retail has timed out, the segment is written
        scan(s, "00:99:00:00:00:01", -60);
        locate(s, "out in the street", null);
        // Six minutes of device time pass before the second scan and lookup outside.
        later(6);
        scan(s, "00:99:00:00:00:01", -64);
        locate(s, "6 min later", null);
        // The wait ends once a file shows up under segments; with no folder, list gives an empty
        // list and the wait goes on.
        s.device.await(() -> !list(new File(logs, "segments")).isEmpty());
        // A time of 0 lists every file, whatever its date.
        app.print("crowd-sourcing: log files " + sizes(logs, 0));

        later(60);
        for (File file : list(logs)) {
            // Robolectric moved the device's clock on an hour; the files' dates go back as much
            file.setLastModified(file.lastModified() - TimeUnit.HOURS.toMillis(1));
        }
        scan(s, "00:1a:2b:00:00:01", -50, "00:1a:2b:00:00:04", -62);
        locate(s, "an hour later, back in Shopping Example", "1");
        // Ends when the whole log folder has no files left.
        s.device.await(() -> list(logs).isEmpty());
        app.print("crowd-sourcing: log files " + sizes(logs, 0));

        File analytics = new File(STORED, "kinesis/analytics.log");
        // lastModified is 0 while the file does not exist, so the wait lasts until the file is
        // written during this run.
        s.device.await(() -> analytics.lastModified() >= started);
        app.print("stored by the stand-in in this run: " + sizes(STORED, started));
        s.shot("uploads", app);
    }

    /** The phone's Wi-Fi scans and hears the given access points (Android tells every app listening). */
    private static void scan(SdkExample s, Object... pairs) {
        // The arguments come in address and strength pairs; six arguments make three access
        // points, and an odd last argument is dropped.
        Object[][] accessPoints = new Object[pairs.length / 2][];
        for (int i = 0; i < accessPoints.length; i++) {
            accessPoints[i] = new Object[] {pairs[2 * i], pairs[2 * i + 1]};
        }
        s.device.hear(accessPoints);
        // The broadcast tells every listening app that new scan results are ready, so the service
        // reads the access points set just above.
        s.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * The app asks for the phone's position on the map, which the location service looks up afresh, until it is in
     * the given retail (or in none, for null).
     */
    private static void locate(SdkExample s, String where, final String retailId) throws InterruptedException {
        // A reply counts only when its retail id equals the wanted one (two nulls are equal), and
        // an error counts only when no retail is wanted. Any other reply is ignored, so the Answer
        // stays pending and the wait goes on.
        Ubee.requestLocationOnMaps(s.app, s.app.new Answer("crowd-sourcing: " + where + ": Ubee.requestLocationOnMaps") {
            @Override
            public void onLocationChanged(Location location) {
                if (Objects.equals(retailId, location.getRetailId())) {
                    super.onLocationChanged(location);
                }
            }

            @Override
            public void onError(LocationError error) {
                if (retailId == null) {
                    super.onError(error);
                }
            }
        });
        s.device.await(() -> !s.app.isWaiting());
    }

    /** Lets minutes pass on the device, one a turn. */
    private static void later(int minutes) throws InterruptedException {
        // For example, later(6) started at uptime U waits until uptime reaches U + 360000 ms.
        long end = SystemClock.uptimeMillis() + TimeUnit.MINUTES.toMillis(minutes);
        AdsTestSupport.await(Duration.ofMinutes(1), () -> SystemClock.uptimeMillis() >= end);
    }

    /** The files under the folder changed since the given time, with their sizes. */
    private static String sizes(File dir, long since) {
        StringBuilder text = new StringBuilder();
        for (File file : list(dir)) {
            if (file.lastModified() >= since) {
                // Paths are shown relative to the folder; for target/uploads, the file
                // target/uploads/kinesis/analytics.log shows as kinesis/analytics.log.
                text.append(text.length() > 0 ? ", " : "").append(file.getPath().substring(dir.getPath().length() + 1))
                        .append(" (").append(file.length()).append(" bytes)");
            }
        }
        // Returns "none" when no file is new enough.
        return text.length() == 0 ? "none" : text.toString();
    }

    /** The files under the folder, none if it is not there (yet). */
    private static List<File> list(File dir) {
        // The walk throws an IOException when the folder does not exist, which gives the empty
        // list. The try closes the stream in every case.
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            return paths.map(Path::toFile).filter(File::isFile).collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
