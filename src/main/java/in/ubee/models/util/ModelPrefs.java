package in.ubee.models.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.ubee.private_.DebugFlags;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RetryTask;

/**
 * This class is used to store and retrieve models from the SharedPreferences, and to initialize them
 * if the sdk was upgraded to a newer version.
 * 
 */
public final class ModelPrefs
{

	static final String TAG = LogHelper.tagFor(ModelPrefs.class);

	private static RetryTask initializer;

	/**
	 * The shared prefix is a fixed literal, so this is its character count.
	 */
	private static final int PREFIX_LENGTH = "com.inlocomedia.".length();

	private static final String PERSISTENT_MODEL_KEY = withPrefix("persistentModel");

	/**
	 * Adds the prefix for all ShaderedPreferences keys.
	 * 
	 * @param key
	 *            The key to be concatenated with the prefix.
	 * @return The same key with the prefix.
	 */
	public static String withPrefix(String key)
	{
		return prefixKey(key);
	}

	/**
	 * After the new sdk is upgraded, we must initialize its models to have the new fields. This
	 * method checks if the new sdk has been upgraded and clears the persistent model
	 * SharedPreferences if needed.
	 * 
	 * @param context
	 *            The context used to access the shared preferences.
	 * @param version
	 *            The newer sdk version.
	 */
	public static synchronized void initIfNewVersion(final Context context, final int version)
	{
		SharedPreferences prefs = getPrefs(context);
		// A missing "sdk_version" reads as 0, so any positive version clears the models file on
		// first run.
		int current_version = prefs.getInt("sdk_version", 0);
		if (version > current_version)
		{
			// Only one initializer is ever created per process, so a later call with an even
			// higher version schedules nothing more.
			if (initializer == null)
			{
				initializer = new RetryTask()
				{
					@Override
					protected void performTask()
					{
						if (!doJob())
						{
							throw new IllegalStateException("The models could not be cleared");
						}
					}

					@Override
					protected void onFailure(Throwable error)
					{
						if (DebugFlags.isWarningLogEnabled())
						{
							Log.w(TAG, "Models initialization has failed", error);
						}
					}

					public boolean doJob()
					{
						// The version is written only after the clear commits. A failed clear
						// leaves the old version in place and doJob returns false.
						boolean success = clearPrefs(context);
						if (success)
						{
							SharedPreferences prefs = getPrefs(context);
							if (prefs.edit().putInt("sdk_version", version).commit())
							{
								if (DebugFlags.isEnabled())
								{
									Log.d(TAG, "Models initialized.");
								}
							}
							else
							{
								success = false;
							}
						}
						return success;
					}

				};
				initializer.schedule(TAG);
			}
		}
	}

	/**
	 * Adds the shared prefix.
	 * 
	 * @param key
	 *            The String to get the prefix.
	 * @return The String key with the prefix.
	 */
	private static String prefixKey(String key)
	{
		return "com.inlocomedia." + key;
	}

	/**
	 * Clears the persistent model SharedPreferences file.
	 * 
	 * @param context
	 *            The context to access the shared preferences.
	 * @return {@code true} if it was successfully cleared and {@code false} otherwise.
	 */
	private static boolean clearPrefs(final Context context)
	{
		SharedPreferences prefs = getPrefs(context);
		// This removes every key in the file, "sdk_version" included, which is why doJob writes
		// the version back after clearing.
		return prefs.edit().clear().commit();
	}

	/**
	 * Returns the persistent model SharedPreferences file.
	 * 
	 * @param context
	 *            The context to access the shared preferences.
	 * @return The SharedPreferences file with all the models.
	 */
	private static SharedPreferences getPrefs(final Context context)
	{
		// All models share this one file, named with the shared prefix. MODE_PRIVATE keeps it private to
		// the app.
		return context.getSharedPreferences(PERSISTENT_MODEL_KEY, Context.MODE_PRIVATE);
	}

}
