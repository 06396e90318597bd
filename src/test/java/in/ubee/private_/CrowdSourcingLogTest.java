/*
 * Covers the crowd-sourcing log and the reports sent from it. LogFileManager writes location
 * segments and access-point records to per-retail protobuf files, LogBatch reads them back, and
 * CrowdSourcingManager fills them during a session. LogUploadThread sends the files and removes
 * them from the device, and CriticalErrorManager sends an error to two streams, whose output the
 * tests read under target/uploads.
 */
package in.ubee.private_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Pair;

import in.ubee.api.Module;
import in.ubee.api.location.LocationTestRule;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationData;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The crowd-sourcing log and the reports: a log file read back as written, a session's access
 * points logged, the logs sent to S3, and the error reports sent to their Kinesis streams.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CrowdSourcingLogTest {

    @Rule
    public final LocationTestRule device = new LocationTestRule();

    /**
     * Writes one segment for retail "1" at the given position with two Wi-Fi scans, at times 1000
     * and 2000, and attaches a step to the first scan. It also saves one access-point record,
     * closes the log so that everything is flushed, and returns the first file listed for that
     * retail.
     */
    static File writeLog(File dir) {
        LogFileManager log = new LogFileManager(dir);
        LocationSegment segment = new LocationSegment("1", -19.9f, -43.9f);
        segment.addPoint(new WifiScanBatch(1000, new AccessPoint[] {new AccessPoint("00:1a:2b:00:00:01", -45)}));
        // Added before the second scan, so the step belongs to the first point.
        segment.addToLastPoint(new Step(StepProto.Type.SIDE_POCKET, 1.5, 10.0, 0.6, 4.5, -2.6, 0.1, 0.3));
        segment.addPoint(new WifiScanBatch(2000, new AccessPoint[] {new AccessPoint("00:1a:2b:00:00:02", -60)}));
        log.writeSegment(segment);
        log.saveAccessPoints("1", Collections.singletonList(new AppUsageRecord(0x001a2b000001L, "Shopping", "[WPA2]", 2437, 1000)));
        log.close();
        return (File) log.listFiles("1").get(0);
    }

    @Test
    public void aLogFileReadsBackAsWritten() throws Exception {
        File file = writeLog(new File(device.app.getFilesDir(), "roundtrip"));
        // The file holds a single Batch message, which LogBatch rebuilds and turns back into
        // protos for the checks below.
        LogBatch batch = LogBatch.fromProto(CrowdsourcingProtos.Batch.parseFrom(new FileInputStream(file)));

        AppUsageRecord record = (AppUsageRecord) batch.getAccessPoints().get(0);
        // The record's key is the MAC 0x001a2b000001 in colon form, compared in upper case.
        assertEquals("00:1A:2B:00:00:01", record.getKey().toUpperCase());
        assertEquals("Shopping", record.getSsid());
        CrowdsourcingProtos.Segment segment = batch.toProto().getSegments(0);
        assertEquals("1", segment.getRetailId());
        assertEquals(2, segment.getPointsCount());
        StepProto.Step step = segment.getPoints(0).getSteps(0);
        assertEquals(10.0, step.getStart(), 0);
        // The step's first constructor argument comes back as the angle and its second as the
        // start.
        assertEquals(1.5, step.getAngle(), 0);
        // The second point's access point keeps its MAC as the 48-bit number 0x001a2b000002.
        assertEquals(0x001a2b000002L, segment.getPoints(1).getScans(0).getAccessPoint(0).getMac());
    }

    @Test
    public void eachRetailsRecordsGoToItsOwnLogAndTheLogsAreClosedAfterReading() throws Exception {
        File dir = new File(device.app.getFilesDir(), "retails");
        LogFileManager log = new LogFileManager(dir);
        // Two segments for retail "1" are written around the records for retail "2", to check that
        // they do not mix.
        log.writeSegment(new LocationSegment("1"));
        log.saveAccessPoints("2", Collections.singletonList(new AppUsageRecord(0x001a2b000001L, "Shopping", "[WPA2]", 2437, 1000)));
        log.writeSegment(new LocationSegment("1"));
        log.close();

        // Retail "1" has segments but no access points, and retail "2"'s file holds its one record
        // and no segments.
        assertTrue(log.getLoggedAccessPoints("1").isEmpty());
        assertEquals(1, log.getLoggedAccessPoints("2").size());
        File file = (File) log.listFiles("2").get(0);
        assertEquals(0, CrowdsourcingProtos.Batch.parseFrom(Files.readAllBytes(file.toPath())).getSegmentsCount());
        // On Linux each open descriptor of the process appears under /proc/self/fd. After reading,
        // none may still point into the log directory.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
        }
    }

    @Test
    public void aTruncatedMacReadsAsNone() {
        // Five octets are not a whole MAC address, so the parse gives 0.
        assertEquals(0, MacAddress.parseMacAddress("00:1a:2b:00:00"));
    }

    @Test
    public void aRestartedSessionLogsTheRetailsAccessPoints() throws Exception {
        // the indoor manager may go without a listener
        IndoorLocationManager indoor = new IndoorLocationManager(device.app, null);
        // The indoor manager is destroyed first, so only the crowd-sourcing manager's own start
        // and stop are involved.
        indoor.destroy();
        CrowdSourcingManager manager = new CrowdSourcingManager(device.app, indoor);
        // stop before start runs a restart on a manager that never ran.
        manager.stop();
        manager.start();
        // Tells the session that the device is at retail "1", so the scans that follow are logged
        // for that retail.
        manager.onLocationResult(new AdTargeting(new JSONObject("{\"retail_id\": \"1\"}")), true);
        device.hear(new Object[] {"00:1a:2b:00:00:01", -45});
        LocationData data = new LocationData();
        // The scan results the device now reports, stamped with time 1000.
        data.setScanResultsFromWifi(((WifiManager) device.app.getSystemService(Context.WIFI_SERVICE)).getScanResults(), 1000);
        manager.onLocationData(data);
        // Stopping closes the session's log, so its file can be listed.
        manager.stop();
        assertEquals(1, new LogFileManager(AppDirectories.Crowdsourcing.getWifiDir(device.app)).listFiles("1").size());
    }

    @Test
    public void theLogsGoToS3AndLeaveTheDevice() throws Exception {
        device.init();
        File file = writeLog(new File(device.app.getFilesDir(), "upload"));
        byte[] written = Files.readAllBytes(file.toPath());
        // Refreshes the crowd-sourcing config before the upload thread is built.
        LocationConfig.getCrowdsourcingConfig(device.app).refresh(device.app);
        CrowdSourcingManager manager = new CrowdSourcingManager(device.app, null);
        List files = new ArrayList();
        files.add(file);
        List lists = new ArrayList();
        lists.add(new Pair("1", files));

        // run is called directly instead of start, so the upload has finished on this thread
        // before the checks.
        new LogUploadThread(manager, "profile-7", "ads-app", lists).run();

        assertFalse(file.exists());
        // The uploaded copy's path is built from the app id, the profile, the retail id and the
        // local file's name, and its bytes equal those written.
        File stored = new File("target/uploads/s3/crowd/ads-app/profile-7/1/upload/" + file.getName());
        assertArrayEquals(written, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void anErrorReportGoesToItsStreams() throws Exception {
        device.init();
        final Object[] outcome = new Object[1];
        // A unique mark, so text left in the logs by earlier runs cannot satisfy the checks.
        String mark = "broken-" + System.nanoTime();
        CriticalErrorManager.notifyErrorFull("CrowdSourcingLogTest", new IllegalStateException(mark), Module.GEOFENCING, true,
                new ResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        outcome[0] = "sent";
                    }

                    @Override
                    public void onError(RequestException e) {
                        outcome[0] = e;
                    }
                });
        // The listener's outcome and the syslog file are waited for together, since one can arrive
        // before the other.
        device.await(() -> outcome[0] != null && new File("target/uploads/kinesis/syslog.log").exists());

        assertEquals("sent", outcome[0]);
        String errors = new String(Files.readAllBytes(new File("target/uploads/kinesis/errors.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(errors.contains(mark));
        // The syslog can exist before it holds this error, so its content is polled until the mark
        // appears.
        device.await(() -> read("target/uploads/kinesis/syslog.log").contains(mark));
    }

    /**
     * Returns the file's UTF-8 text, or an empty string when it cannot be read, so a wait on its
     * content keeps polling while the file is missing.
     */
    static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
