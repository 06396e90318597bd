package in.ubee.private_;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import in.ubee.api.ModelRegistry;
import in.ubee.api.UbeeOptions;
import in.ubee.api.profile.AppInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import org.json.JSONObject;

/**
 * Stores analytics rows with their event rows. Every method opens the database, works, then
 * releases it, and reports errors through reportError instead of throwing.
 */
@SuppressWarnings("rawtypes")
class AnalyticsDatabase extends TimedDatabaseHelper {

	private static final String TAG = LogHelper.tagFor(AnalyticsDatabase.class);
	@SuppressLint("SimpleDateFormat")
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	static {
		// UTC matches the literal 'Z' in the pattern.
		DATE_FORMAT.setTimeZone(new SimpleTimeZone(0, "UTC"));
	}

	AnalyticsDatabase(Context context, Thread.UncaughtExceptionHandler handler) {
		// Raising the schema version runs onUpgrade, which drops all stored rows.
		super(context, "inlocomedia_oehkxth.db", null,
				5, handler);
	}

	/**
	 * Each event row adds fields prefixed with its key and an underscore. Key "click" with
	 * duration 300 gives "click_duration": 300. Rows with a null key are skipped.
	 */
	private void appendEventFields(SQLiteDatabase db, long id,
			JSONObject jsonObject) {
		try {
			Cursor cursor = db.query("event", null, "analytics_id=?",
					new String[] { String.valueOf(id) }, null, null, null);

			// extract cursor indexes
			int eventKeyIdx = cursor.getColumnIndex("key");
			int eventTriggeredIdx = cursor.getColumnIndex("triggered");
			int eventDurationIdx = cursor.getColumnIndex("duration");
			int eventAdErrorIdx = cursor.getColumnIndex("ad_error");
			int eventErrorMessageIdx = cursor.getColumnIndex("error_message");

			// iterate on rows
			while (cursor.moveToNext()) {
				if (!cursor.isNull(eventKeyIdx)) {
					String key = cursor.getString(eventKeyIdx) + "_";

					// "fired" is only written when triggered is exactly 1.
					if (!cursor.isNull(eventTriggeredIdx)
							&& cursor.getInt(eventTriggeredIdx) == 1)
						jsonObject.put(key + "fired", true);
					if (!cursor.isNull(eventDurationIdx))
						jsonObject
								.put(key + "duration",
										cursor.getLong(eventDurationIdx));
					if (!cursor.isNull(eventAdErrorIdx))
						jsonObject.put(key + "ad_error",
								cursor.getString(eventAdErrorIdx));
					if (!cursor.isNull(eventErrorMessageIdx))
						jsonObject.put(key + "error_msg",
								cursor.getString(eventErrorMessageIdx));
				}
			}
			cursor.close();

		} catch (Throwable e) {
			reportError(e);
		}
	}

	/**
	 * Save a new analytics row into the database. A new itme will be created if
	 * {@code id} = -1, otherwise, the row with the given id will be updated.
	 * Returns the row id of the saved row.
	 **/
	private synchronized long writeAnalyticsRow(long id, ContentValues cv) {

		// -1 is returned when the database is unavailable, the insert fails, or the update matches
		// no row.
		long rowId = -1;

		try {
			SQLiteDatabase db = openDatabase();
			if (db != null) {
				if (id == -1) {
					// insert new row
					rowId = db.insert("analytics", null, cv);
				} else {
					// update existing row
					int numRows = db.update("analytics", cv, "_id=?",
							new String[] { String.valueOf(id) });

					// check affect numRows
					rowId = (numRows == 0) ? -1 : id;
				}
				releaseDatabase();
			}
		} catch (Throwable e) {
			reportError(e);
		}

		return rowId;
	}

	/**
	 * Save an analytics object into the database. A new entry will be created
	 * if id is -1. Otherwise, the existing entry with the given id will be
	 * updated.
	 * 
	 * @return The row id of the inserted/updated row.
	 */
	synchronized long saveAnalytics(long id, ContentValues cv) {
		return writeAnalyticsRow(id, cv);
	}

	/**
	 * Insert a new Analytics row into the database.
	 */
	synchronized long insertAnalytics(Context context) {
		ContentValues cv = new ContentValues();
		// Milliseconds since the epoch. trimOldEntries sorts by this value and loadBatches formats
		// it as "sdt".
		cv.put("timestamp", System.currentTimeMillis());
		if (UbeeOptions.getInstance(context).isDevelopmentEnvironment()) {
			// In other environments dev stays NULL. loadBatches emits "dev" only for non-NULL
			// values.
			cv.put("dev", 1);
		}
		return writeAnalyticsRow(-1, cv);
	}

	/**
	 * Load the IDs and JSON payloads of the stored analyticts.
	 * 
	 * @param max
	 *            The maximum number of batches to load.
	 * @return The list with the batches. Returns null if an error occurs.
	 */
	synchronized IdValueList loadBatches(Context context, int max) {

		// Returns null when the database is unavailable or any error occurs, and an empty list
		// when there are no rows. A max of 0 or less means no row limit.
		IdValueList list = null;

		try {
			SQLiteDatabase db = openDatabase();
			if (db == null) {
				return null;
			}

			// SELECT * FROM analytics
			Cursor cursor = db.query("analytics", null, null, null, null, null,
					null, max > 0 ? String.valueOf(max) : null);

			// prepare list
			list = new IdValueList();

			// extract cursor indexes (constant for all rows)
			int idIdx = cursor.getColumnIndex("_id");
			int timeIdx = cursor.getColumnIndex("timestamp");
			int adIdIdx = cursor.getColumnIndex("ad_id");
			int adTypeIdx = cursor.getColumnIndex("ad_type");
			int requestAgentIdx = cursor.getColumnIndex("request_agent");
			int conTypeIdx = cursor.getColumnIndex("connection_type");
			int mobileConTypeIdx = cursor
					.getColumnIndex("mobile_connection_type");
			int devIdx = cursor.getColumnIndex("dev");

			// extract static & common variables
			String appPackageName = context.getPackageName();
			// These values are the same for every row, so they are read once per call.
			String appId = ModelRegistry.getPrimaryModels(context).getAppId();
			String madId = AppInfo.getMadId(context);
			String deviceModel = AppInfo.deviceModel;
			String deviceManufacturer = AppInfo.deviceManufacturer;
			int osVersion = AppInfo.osVersion;
			String os = "android";

			// iterate on rows
			while (cursor.moveToNext()) {
				// build json object
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", "sdk_analytics");
				jsonObject.put("@version", 5);

				// extract data per-row basis
				long timestamp = cursor.getLong(timeIdx);
				// "sdt" is the time the row was stored, not when it is loaded.
				jsonObject.put("sdt", DATE_FORMAT.format(new Date(timestamp)));

				jsonObject.put("device_model", deviceModel);
				jsonObject.put("device_manufacturer", deviceManufacturer);
				jsonObject.put("sdk_version_code", 10900);

				// static values
				jsonObject.put("os", os);
				jsonObject.put("os_version", osVersion);
				jsonObject.put("app_package_name", appPackageName);
				jsonObject.put("app_id", appId);
				jsonObject.put("mad_id", madId);

				// optional values
				if (!cursor.isNull(adIdIdx))
					jsonObject.put("ad_id", cursor.getString(adIdIdx));
				if (!cursor.isNull(adTypeIdx))
					jsonObject.put("ad_type", cursor.getString(adTypeIdx));
				if (!cursor.isNull(requestAgentIdx))
					jsonObject.put("req_agent",
							cursor.getString(requestAgentIdx));
				if (!cursor.isNull(conTypeIdx))
					jsonObject.put("con", cursor.getInt(conTypeIdx));
				if (!cursor.isNull(mobileConTypeIdx))
					jsonObject.put("mob_con_type",
							cursor.getInt(mobileConTypeIdx));
				// Any non-NULL dev value is sent as true.
				if (!cursor.isNull(devIdx))
					jsonObject.put("dev", true);

				// append event data into json object
				appendEventFields(db, cursor.getLong(idIdx), jsonObject);

				// append to list
				list.add(cursor.getLong(idIdx), jsonObject.toString());
			}

			cursor.close();
			releaseDatabase();

		} catch (Throwable e) {
			reportError(e);
			// Any partially built list is discarded, so callers get either every row or null.
			list = null;
		}

		return list;
	}

	/**
	 * Keeps only the newest 1000 rows by timestamp. With 1250 rows, the 250 oldest analytics rows
	 * and their events are removed.
	 */
	synchronized void trimOldEntries() {
		try {

			SQLiteDatabase db = openDatabase();
			if (db != null) {
				// trim by number
				long numRows = DatabaseUtils.queryNumEntries(db, "analytics");
				if (numRows > 1000) {
					// number of oldest rows that should be deleted
					long deleteFrom = numRows - 1000;
					String subquery = "SELECT _id FROM analytics ORDER BY timestamp ASC LIMIT "
							+ deleteFrom;
					// build delete SQL sentence
					String sqlSentence = "DELETE FROM %s WHERE %s IN ("
							+ subquery + ");";
					// Events go first because both deletes share the subquery on analytics.
					// Deleting analytics first would make the subquery select other rows and leave
					// these events behind.
					db.execSQL(String.format(sqlSentence, "event",
							"analytics_id"));
					db.execSQL(String.format(sqlSentence, "analytics", "_id"));
				}
				releaseDatabase();
			}
		} catch (Throwable e) {
			reportError(e);
		}
	}

	/**
	 * Delete the given entries from the database.
	 * 
	 * @param ids
	 *            A list containing the ids of the entries to delete.
	 */
	synchronized void deleteEntries(List ids) {
		// The ids are joined into a single IN list, and matching rows are removed from both
		// tables.
		try {

			SQLiteDatabase db = openDatabase();
			if (db != null) {
				// execute delete SQL sentence
				String idList = TextUtils.join(", ", ids);
				String deleteAnalytics = String
						.format("DELETE FROM %s WHERE %s IN (%s);",
								"analytics", "_id", idList);
				String deleteEvents = String.format(
						"DELETE FROM %s WHERE %s IN (%s);", "event",
						"analytics_id", idList);
				db.execSQL(deleteAnalytics);
				db.execSQL(deleteEvents);

				releaseDatabase();
			}
		} catch (Throwable e) {
			reportError(e);
		}
	}

	/**
	 * Updates the event with this analyticsId and key, or inserts it. Returns true when a row was
	 * changed or added.
	 */
	synchronized boolean upsertEvent(final long analyticsId, final String key,
			final ContentValues cv) {

		boolean status = false;

		try {
			SQLiteDatabase db = openDatabase();
			if (db != null) {

				Cursor cursor = db.query("event", new String[] { "_id" },
						"analytics_id=? AND key=?", new String[] {
								String.valueOf(analyticsId), key }, null, null,
						null);

				// Only the first matching event row is updated.
				if (cursor.moveToNext()) {
					// update
					status = (db
							.update("event", cv, "_id=?",
									new String[] { String.valueOf(cursor
											.getLong(0)) }) > 0);
				} else {
					// insert
					cv.put("analytics_id", analyticsId);
					cv.put("key", key);
					status = (db.insert("event", null, cv) > -1);
				}

				cursor.close();
				releaseDatabase();
			}
		} catch (Throwable e) {
			reportError(e);
		}

		return status;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {

			// execute create analytics table statement
			StringBuffer sqlStatement = new StringBuffer();
			sqlStatement.append("CREATE TABLE analytics(");
			sqlStatement.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sqlStatement.append("timestamp INTEGER, ");
			sqlStatement.append("ad_id TEXT, ");
			sqlStatement.append("ad_type TEXT, ");
			sqlStatement.append("request_agent TEXT, ");
			sqlStatement.append("connection_type INTEGER, ");
			sqlStatement.append("mobile_connection_type INTEGER, ");
			sqlStatement.append("dev INTEGER); ");
			db.execSQL(sqlStatement.toString());

			// execute create event table statement
			sqlStatement = new StringBuffer();
			sqlStatement.append("CREATE TABLE event(");
			sqlStatement.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			// analytics_id is TEXT, and every query binds it as a string.
			sqlStatement.append("analytics_id TEXT NOT NULL, ");
			sqlStatement.append("key TEXT NOT NULL, ");
			sqlStatement.append("triggered INTEGER, ");
			sqlStatement.append("duration TEXT, ");
			sqlStatement.append("ad_error TEXT, ");
			sqlStatement.append("error_message TEXT); ");

			db.execSQL(sqlStatement.toString());

		} catch (Throwable e) {
			reportError(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		try {

			// execute drop if exists statement
			StringBuffer sqlStatement = new StringBuffer();
			// Upgrading keeps no data: both tables are dropped and rebuilt whatever the old and
			// new versions are.
			sqlStatement.append("DROP TABLE IF EXISTS analytics");
			db.execSQL(sqlStatement.toString());
			sqlStatement = new StringBuffer();
			sqlStatement.append("DROP TABLE IF EXISTS event");
			db.execSQL(sqlStatement.toString());

			onCreate(db);

		} catch (Throwable e) {
			reportError(e);
		}
	}
}
