package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LogFileManager
{

	private static final String LOG_TAG = LogHelper.tagFor(LogFileManager.class);

	/**
	 * Logs are laid out as rootDir/<retailerId>/csLog<N>.proto.
	 */
	private final File rootDir;

	private File currentFile;

	private FileOutputStream currentStream;

	private long maxSize;

	public LogFileManager(File rootDir)
	{
		this(rootDir, Integer.MAX_VALUE);
	}

	public LogFileManager(File rootDir, long maxSize)
	{
		this.rootDir = rootDir;
		currentFile = null;
		currentStream = null;
		this.maxSize = maxSize;
	}

	private void appendFileListing(File dir, StringBuilder list)
	{
		if (dir.exists())
		{
			list.append(dir.getAbsolutePath());
			if (!dir.isDirectory())
			{
				list.append(" (").append(dir.length()).append(" bytes)");
			}
			list.append('\n');
		}
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			int i = 0;
			while (i < files.length)
			{
				appendFileListing(files[i], list);
				i++;
			}
		}
	}

	private boolean isCurrentFile(File file)
	{
		// File.compareTo compares abstract paths. The open file is left out of listing, sizing and
		// deletion so it is never read or removed while it is being written.
		return (currentFile != null && file != null && file.compareTo(currentFile) == 0);
	}

	private void deleteEmptyFiles(File dir)
	{
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			int i = 0;
			while (i < files.length)
			{
				if (files[i].isDirectory())
				{
					deleteEmptyFiles(files[i]);
				}
				else if (!(isCurrentFile(files[i]) || (files[i].length() != 0)))
				{
					boolean deleted = files[i].delete();
					if (Config.geofenceDebug)
					{
						if (deleted)
						{
							Log.d(LOG_TAG, "Deleting empty file: " + files[i].getName());
						}
						else
						{
							Log.w(LOG_TAG, "Could not delete empty file: " + files[i].getName());
						}
					}
				}
				i++;
			}
		}
	}

	/**
	 * Empty files and the open file are ignored. With no other files the result stays
	 * Long.MAX_VALUE.
	 */
	private long oldestTimestamp(File dir)
	{
		long timestamp = Long.MAX_VALUE;
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			int i = 0;
			while (i < files.length)
			{
				if (files[i].isDirectory())
				{
					timestamp = Math.min(timestamp, oldestTimestamp(files[i]));
				}
				else
				{
					if (!(isCurrentFile(files[i]) || (files[i].length() <= 0)))
					{
						timestamp = Math.min(timestamp, files[i].lastModified());
					}
				}
				i++;
			}
		}
		return timestamp;
	}

	/**
	 * Sums the lengths of closed, non-empty files in the whole tree.
	 */
	private long closedFilesSize(File dir)
	{
		long totalSize = 0;
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			totalSize = 0;
			int i = 0;
			while (i < files.length)
			{
				if (files[i].isDirectory())
				{
					totalSize += closedFilesSize(files[i]);
				}
				else
				{
					if (!(isCurrentFile(files[i]) || (files[i].length() <= 0)))
					{
						totalSize += files[i].length();
					}
				}
				i++;
			}
		}
		return totalSize;
	}

	/**
	 * Closes the current log file.
	 */
	public synchronized void close()
	{
		if (currentStream != null)
		{
			try
			{
				currentStream.flush();
				currentStream.close();
			}
			catch (IOException ex)
			{
				if (Config.geofenceDebug)
				{
					Log.e(LOG_TAG, "Could not close log file", ex);
				}
			}
		}
		currentFile = null;
		currentStream = null;
	}

	/**
	 * Sets the maximum total size of the logs.
	 */
	public void setMaxSize(long maxSize)
	{
		this.maxSize = maxSize;
	}

	/**
	 * Writes a segment to the current log file, opening one for the segment's retailer if needed.
	 */
	public synchronized void writeSegment(LocationSegment segment)
	{
		if (currentStream == null || !currentFile.getParentFile().getName().equals(segment.getId()))
		{
			openLogFile(segment.getId());
		}
		if (currentStream != null)
		{
			if (Config.geofenceDebug)
			{
				Log.d(LOG_TAG, "Logging Crowsourcing segments for the retail (" + segment.getId()
						+ " )");
			}
			LogBatch batch = new LogBatch();
			batch.addSegment(segment);
			try
			{
				// Each batch is appended as a separate message. Protobuf parses concatenated
				// messages as one, with repeated fields appended, so parseFrom on the whole file
				// later yields every batch.
				batch.toProto().writeTo(currentStream);
				currentStream.flush();
			}
			catch (IOException ex)
			{
				if (Config.geofenceDebug)
				{
					Log.w(LOG_TAG, "Could not write log", ex);
				}
			}
		}
	}

	public synchronized void openLogFile(String retailerId)
	{
		// Closing first flushes the previous file and stops it counting as the current one.
		close();

		if (retailerId == null)
		{
			if (Config.geofenceDebug)
			{
				Log.e(LOG_TAG, "Retaild ID null, can not create directory");
			}
			return;
		}

		File retailDir = new File(rootDir, retailerId);
		// The directory is created before the space checks, so it can remain empty when they fail.
		retailDir.mkdirs();

		// Requires 100 * 1024 * 1024 = 104,857,600 bytes free on the volume holding rootDir.
		if (rootDir.getFreeSpace() < 100 * (1024 * 1024))
		{
			if (Config.geofenceDebug)
			{
				Log.d(LOG_TAG, "Not enough free space");
			}
			return;
		}

		// The limit covers closed files only; the file opened next can grow past maxSize.
		if (totalClosedSize() >= maxSize)
		{
			if (Config.geofenceDebug)
			{
				Log.d(LOG_TAG, "Max space already in used");
			}
			return;
		}

		// Opens the first csLog file name not yet taken
		int i = 1;
		while (true)
		{
			try
			{
				// Probes csLog1, csLog2, … and opens the first missing name, so existing files are
				// never overwritten. Numbers freed by deletion are reused.
				currentFile = new File(retailDir, "csLog" + (i++) + ".proto");
				if (!currentFile.exists())
				{
					if (Config.geofenceDebug)
					{
						Log.d(LOG_TAG, "Creating new log file: " + currentFile.getAbsolutePath());
					}
					currentStream = new FileOutputStream(currentFile);
					return;
				}
			}
			catch (IOException ex)
			{
				currentFile = null;
				currentStream = null;
				if (Config.geofenceDebug)
				{
					Log.e(LOG_TAG, "Could not create log file", ex);
				}
				return;
			}
		}
	}

	/**
	 * Saves any access points that are not yet logged into the logs, opening a log file if
	 * needed.
	 */
	public synchronized void saveAccessPoints(String currentRetailerId,
			Iterable accessPointRecords)
	{
		// Deduplication looks only at closed files of this retailer. Records written to the open
		// file this session can be written again.
		Set logged = getLoggedAccessPoints(currentRetailerId);
		LogBatch batch = new LogBatch();
		Iterator it = accessPointRecords.iterator();
		while (it.hasNext())
		{
			AppUsageRecord record = (AppUsageRecord) it.next();
			if (!logged.contains(record.getId()))
			{
				batch.addAccessPoint(record);
			}
		}
		if (!batch.getAccessPoints().isEmpty())
		{
			if (currentStream == null
					|| !currentFile.getParentFile().getName().equals(currentRetailerId))
			{
				openLogFile(currentRetailerId);
			}
			if (currentStream != null)
			{
				if (Config.geofenceDebug)
				{
					Log.d(LOG_TAG, "Saving wifi access point info: "
							+ batch.getAccessPoints().size());
				}
				try
				{
					batch.toProto().writeTo(currentStream);
					currentStream.flush();
				}
				catch (IOException ex)
				{
					if (Config.geofenceDebug)
					{
						Log.w(LOG_TAG, "Could not write new wifi info log", ex);
					}
				}
			}
		}
	}

	/**
	 * Gets all unique access point records that have been logged.
	 */
	public synchronized Set getLoggedAccessPoints(
			String targetRetailId)
	{
		Set all = new TreeSet();
		List files = listFiles(targetRetailId);
		Iterator it = files.iterator();
		while (it.hasNext())
		{
			File file = (File) it.next();
			try (FileInputStream in = new FileInputStream(file))
			{
				LogBatch batch = LogBatch.fromProto(CrowdsourcingProtos.Batch.parseFrom(in));
				Iterator iterator = batch.getAccessPoints().iterator();
				while (iterator.hasNext())
				{
					AppUsageRecord point = (AppUsageRecord) iterator.next();
					all.add(point.getId());
				}
			}
			catch (IOException ex)
			{
				if (Config.geofenceDebug)
				{
					Log.e(LOG_TAG, "Could not open log file to get wifi info", ex);
				}
			}
		}
		return all;
	}

	public void cleanup()
	{
		deleteEmptyFiles(rootDir);
	}

	public List listIds()
	{
		List results = new ArrayList();
		// Lists only retailer directories that hold at least one closed file.
		if (rootDir.isDirectory())
		{
			File[] directories = rootDir.listFiles();
			int i = 0;
			while (i < directories.length)
			{
				if (directories[i].isDirectory())
				{
					boolean hasFiles = false;
					File[] files = directories[i].listFiles();
					int j = 0;
					while (j < files.length)
					{
						if (!(isCurrentFile(files[j]) || files[j].isDirectory()))
						{
							hasFiles = true;
						}
						j++;
					}
					if (hasFiles)
					{
						results.add(directories[i].getName());
					}
				}
				i++;
			}
		}
		return results;
	}

	public List listFiles(String byRetailId)
	{
		List files = new ArrayList();
		File retailDir = new File(rootDir, byRetailId);
		if (retailDir.isDirectory())
		{
			File[] allFiles = retailDir.listFiles();
			int i = 0;
			while (i < allFiles.length)
			{
				if (!(isCurrentFile(allFiles[i]) || allFiles[i].isDirectory()))
				{
					files.add(allFiles[i]);
				}
				i++;
			}
		}
		return files;
	}

	/**
	 * Returns the oldest modification time of the non-empty log files, or Long.MAX_VALUE if there
	 * are none.
	 */
	public long oldestTimestamp()
	{
		return oldestTimestamp(rootDir);
	}

	/**
	 * Total size of all log files, leaving out the one currently open.
	 */
	public long totalClosedSize()
	{
		return closedFilesSize(rootDir);
	}

	/**
	 * Lists all files with their sizes, one per line.
	 */
	public String getDump()
	{
		StringBuilder builder = new StringBuilder();
		appendFileListing(rootDir, builder);
		if (builder.length() > 0)
		{
			// Drops the trailing newline left by the last entry.
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}
}
