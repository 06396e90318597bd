package in.ubee.private_;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import in.ubee.api.Config;
import in.ubee.api.location.RetailLocationClient;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationData;
import in.ubee.api.profile.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Manages the crowdsourcing session and collects all information.
 * 
 * This will log each wifi access point to a specific wifi file, as well as each segment to a
 * segment file.
 */
public class CrowdSourcingManager implements StepDetectedListener, Thread.UncaughtExceptionHandler
{

	private static final String LOG_TAG = LogHelper.tagFor(CrowdSourcingManager.class);

	private Context context;

	private String profileId;

	private String appId;

	private CrowdsourcingConfig config;

	private LogFileManager segmentLog;

	private LogFileManager wifiLog;

	private String retailId;

	private float latitude;

	private float longitude;

	private LocationSegment currentSegment;

	private Map wifiByBssid;

	private double lastSensorTime;

	private long lastRetailTime;

	private long lastSendTime;

	private LogUploadThread sendThread;

	private boolean hasLocation;

	private boolean running;

	private boolean stopped;

	private IndoorLocationManager callback;

	public CrowdSourcingManager(Context context, IndoorLocationManager callback)
	{
		init(context, callback);
	}

	private void init(Context context, IndoorLocationManager callback)
	{
		this.context = context;
		this.profileId = AppInfo.getProfileId(context);
		this.config = LocationConfig.getCrowdsourcingConfig(context);
		this.appId = RetailLocationClient.getInstance(context).getAppId();
		this.callback = callback;

		File logDir = AppDirectories.Crowdsourcing.getSegmentDir(context);
		segmentLog = new LogFileManager(logDir);
		segmentLog.setMaxSize(config.getSegmentLogMaxSize());

		File wifiDir = AppDirectories.Crowdsourcing.getWifiDir(context);
		wifiLog = new LogFileManager(wifiDir);
		wifiLog.setMaxSize(config.getWifiLogMaxSize());

		retailId = null;
		// A null-id segment only collects points. flushSegments copies them into segments tagged
		// with retailId.
		currentSegment = new LocationSegment(null);
		lastSensorTime = 0;
		lastRetailTime = 0;
		lastSendTime = 0;
		sendThread = null;
		wifiByBssid = new TreeMap();
		hasLocation = false;

		// The constructor can already start an upload if the send conditions hold.
		sendLogsIfDue();

		running = true;
	}

	private void startSession(String newRetailId)
	{
		this.startSession(newRetailId, Float.NaN, Float.NaN);
	}

	private void startSession(String newRetailId, float latitude, float longitude)
	{
		// Order matters: wifi and segments are flushed under the old retailId before the files
		// close and retailId changes. Otherwise old data would be logged under the new retail.
		flushWifi();
		wifiByBssid.clear();
		flushSegments();
		segmentLog.close();
		wifiLog.close();
		sendLogsIfDue();
		retailId = newRetailId;
		this.latitude = latitude;
		this.longitude = longitude;
		currentSegment = new LocationSegment(null);
		if (newRetailId != null)
		{
			// A null session keeps the old lastRetailTime.
			lastRetailTime = SystemClock.elapsedRealtime();
		}
	}

	private boolean isSameRetail(String otherRetailId)
	{
		// The reference check also covers both ids being null.
		return (retailId == otherRetailId || (retailId != null && otherRetailId != null && retailId
				.equals(otherRetailId)));
	}

	private void flushWifi()
	{
		if (!(retailId == null || wifiByBssid.isEmpty()))
		{
			if (Config.geofenceDebug)
			{
				Log.i(LOG_TAG, "Logging new wifi info from: " + wifiByBssid.size()
						+ " access points");
			}
			wifiLog.saveAccessPoints(retailId, wifiByBssid.values());
		}
	}

	private void flushSegments()
	{
		// Without a retail or a location, the collected points are discarded.
		if (retailId == null || !hasLocation)
		{
			currentSegment = new LocationSegment(null);
			return;
		}
		LocationSegment segment = new LocationSegment(retailId, latitude, longitude);
		List points = currentSegment.getPoints();
		double previousEnd = 0.0D;
		int i = 0;
		while (i < points.size())
		{
			SegmentPoint point = (SegmentPoint) points.get(i);
			// Whether a scan-only point is soon followed by steps
			boolean more = false;
			// A scan-only point counts as "more" when the next step point starts within
			// getMaxStepGap of the last step's end.
			if (point.isScanOnly())
			{
				int j = i + 1;
				SegmentPoint next;
				while (true)
				{
					next = null;
					if (j >= points.size())
					{
						break;
					}
					else
					{
						if (!((SegmentPoint) points.get(j)).isScanOnly())
						{
							next = (SegmentPoint) points.get(j);
							break;
						}
					}
					j++;
				}
				// Step points are assumed to hold at least one step.
				more = !(next == null || ((Step) next.getSteps().get(0)).getStartTime()
						- previousEnd > config.getMaxStepGap());
			}
			else
			{
				previousEnd = ((Step) point.getSteps().get(point.getSteps().size() - 1))
						.getEndTime();
			}
			// A short step point is added. A long step point, or a scan-only point not followed
			// soon by steps, ends the segment, which is written only if it reaches
			// getMinSegmentPoints. A scan-only point with "more" set is dropped.
			if (!point.isScanOnly()
					&& point.getSummary().getDuration() < config.getMaxPointDuration())
			{
				segment.addPoint(point);
			}
			else if (!more)
			{
				segment.addPoint(point.getEnd());
				if (segment.getPoints().size() >= config.getMinSegmentPoints())
				{
					segmentLog.writeSegment(segment);
				}
				segment = new LocationSegment(retailId, latitude, longitude);
			}
			i++;
		}
		if (segment.getPoints().size() >= config.getMinSegmentPoints())
		{
			segmentLog.writeSegment(segment);
		}
	}

	private void sendLogsIfDue()
	{
		if (Config.testMode)
		{
			Log.d(LOG_TAG,
					"Trying to send log data of files:\n" + segmentLog.getDump()
							+ "\nAnd perhaps:\n" + wifiLog.getDump());
		}
		// lastSendTime starts at 0, so the first send is possible once getSendInterval has passed
		// since boot.
		if (SystemClock.elapsedRealtime() - lastSendTime < config.getSendInterval())
		{
			return;
		}
		// Only one upload thread runs at a time.
		if (!(sendThread == null || !sendThread.isAlive()))
		{
			return;
		}
		if (!NetworkUtils.isConnected(context))
		{
			return;
		}
		// Empty files are deleted before the age and size checks.
		segmentLog.cleanup();
		long oldestTimestamp = segmentLog.oldestTimestamp();
		// With no closed files, oldestTimestamp is Long.MAX_VALUE. The difference is then hugely
		// negative, so nothing is sent. Wall-clock time is used because file modification times
		// are wall-clock.
		if (System.currentTimeMillis() - oldestTimestamp < config.getMinLogAge())
		{
			return;
		}
		// On mobile data, sending happens only while closed segment logs total less than
		// getMaxMobileUploadSize.
		if (!NetworkUtils.isWifiConnected(context)
				&& segmentLog.totalClosedSize() >= config.getMaxMobileUploadSize())
		{
			return;
		}
		sendLogs();
	}

	private void sendLogs()
	{
		if (Config.geofenceDebug)
		{
			Log.i(LOG_TAG, "Crowdsourcing is sending logs");
		}
		List fileLists = new ArrayList();
		List ids = segmentLog.listIds();
		Iterator it = ids.iterator();
		while (it.hasNext())
		{
			String id = (String) it.next();
			List files = segmentLog.listFiles(id);
			// Ids come only from the segment log, so wifi files for a retailer without segment
			// files are not sent.
			files.addAll(wifiLog.listFiles(id));
			Pair item = new Pair(id, files);
			fileLists.add(item);
		}
		if (fileLists.size() != 0)
		{
			sendThread = new LogUploadThread(this, profileId, appId, fileLists);
			sendThread.setUncaughtExceptionHandler(this);
			sendThread.start();
		}
		// Set even when nothing was queued, so the next attempt waits a full interval.
		lastSendTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Tell CrowdSourcingManager to start if it is not already running.
	 */
	public synchronized void start()
	{
		if (Config.geofenceDebug)
		{
			Log.i(LOG_TAG, "Starting CrowdSourcing...");
		}
		running = true;
		stopped = false;
		wifiByBssid.clear();
		currentSegment = new LocationSegment(null);
	}

	/**
	 * Handles a new LocationData.
	 */
	public synchronized void onLocationData(LocationData newLocationData)
	{
		if (stopped || !newLocationData.hasScanResults())
		{
			return;
		}
		// A retail not confirmed within getRetailTimeout ends the session.
		if (retailId != null
				&& SystemClock.elapsedRealtime() - lastRetailTime > config.getRetailTimeout())
		{
			startSession(null);
		}
		if (Config.geofenceDebug)
		{
			Log.i(LOG_TAG, "CrowdSourcing has received LocationData");
		}
		Iterator results = newLocationData.getScanResults().iterator();
		while (results.hasNext())
		{
			WifiScanResult result = (WifiScanResult) results.next();
			AppUsageRecord record = new AppUsageRecord(result,
					newLocationData.getIndoorTimestamp());
			// Keyed by record id, so a later scan of the same id replaces the earlier record.
			wifiByBssid.put(record.getId(), record);
		}
		WifiScanBatch batch = WifiScanBatch.fromList(newLocationData.getScanResults(),
				newLocationData.getIndoorTimestamp());
		currentSegment.addPoint(batch);
	}

	/**
	 * Handles a new location result. This will end a session if the new retail is different.
	 */
	public synchronized void onLocationResult(AdTargeting location, boolean hasLocation)
	{
		if (stopped)
		{
			return;
		}
		// A null retail within the timeout counts as a brief loss: the session is kept and
		// lastRetailTime is not refreshed.
		if (location.getRetailId() == null && retailId != null
				&& SystemClock.elapsedRealtime() - lastRetailTime < config.getRetailTimeout())
		{
			if (Config.geofenceDebug)
			{
				Log.i(LOG_TAG,
						"CrowdSourcing has received retail id null, but had a valid one "
								+ (SystemClock.elapsedRealtime() - lastRetailTime)
								/ TimeUnit.SECONDS.toMillis(1) + " seconds ago");
			}
		}
		else
		{
			if (!isSameRetail(location.getRetailId()))
			{
				if (Config.geofenceDebug)
				{
					Log.i(LOG_TAG, "CrowdSourcing has received LocationResult");
				}
				if (location.getLatitude() == null || location.getLongitude() == null)
				{
					startSession(location.getRetailId());
				}
				else
				{
					startSession(location.getRetailId(), (float) location.getLatitude().doubleValue(),
							(float) location.getLongitude().doubleValue());
				}
				// hasLocation changes only when a new session starts.
				this.hasLocation = hasLocation;
			}
			else if (location.getRetailId() != null)
			{
				lastRetailTime = SystemClock.elapsedRealtime();
			}
		}
	}

	/**
	 * Handles a new step from the sensors.
	 */
	@Override
	public synchronized void onStepDetected(Step step)
	{
		if (stopped || !step.isValid())
		{
			return;
		}
		// lastSensorTime starts at 0, so the first step usually flushes and resets the segment.
		if (step.getStartTime() - lastSensorTime > config.getMaxStepGap())
		{
			flushSegments();
			currentSegment = new LocationSegment(null);
		}
		if (retailId != null
				&& SystemClock.elapsedRealtime() - lastRetailTime > config.getRetailTimeout())
		{
			startSession(null);
		}
		currentSegment.addToLastPoint(step);
		lastSensorTime = step.getEndTime();
	}

	/**
	 * Call this when it is time to stop. This might not stop right away if logs are still being
	 * sent, but it will set running() to false when appropriate.
	 */
	public synchronized void stop()
	{
		if (Config.geofenceDebug)
		{
			Log.i(LOG_TAG, "Stopping CrowdSourcing...");
		}
		stopped = true;
		flushWifi();
		flushSegments();
		segmentLog.close();
		wifiLog.close();
		// While an upload is running, running stays true; resume finishes the stop later.
		if (sendThread == null || !sendThread.isAlive())
		{
			running = false;
			callback.stopIfIdle();
		}
	}

	public CrowdsourcingConfig getConfig()
	{
		return config;
	}

	/**
	 * Tell whether CrowdSourcingManager is running.
	 */
	public boolean isRunning()
	{
		return running;
	}

	/**
	 * Finishes stopping if a stop was requested.
	 */
	public synchronized void resume()
	{
		if (stopped)
		{
			running = false;
			callback.stopIfIdle();
		}
	}

	/**
	 * Forwards exceptions of the upload thread to the callback.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Runs on the upload thread and is not synchronized with this manager.
		callback.uncaughtException(thread, ex);
	}
}
