package in.ubee.models.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AesCipher;
import in.ubee.private_.Base64Strings;
import in.ubee.private_.DebugFlags;
import in.ubee.private_.LogHelper;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the base for all models that uses the versioning system. A VersionedModel requires
 * a unique name for itself and a version number. If the sdk is downgraded of upgraded and this
 * model has changed fields name, or some fields was added or removed, one could override the
 * {@link #onUpgrade(int, String)} and/or {@link #onDowngrade(int, String)} method to manually
 * convert the saved JSON file with the previous fields version to the new one.
 */
public abstract class VersionedModel extends JsonableBase
{

	/**
	 * These values are persisted under KEY_ENCODING_TYPE, so renumbering them would decode stored
	 * models the wrong way.
	 */
	private static final int ENCODING_TYPE_NONE = 0;

	private static final int ENCODING_TYPE_CRYPTOGRAPHY = 1;

	private static final int ENCODING_TYPE_BASE_64 = 2;

	private static final long serialVersionUID = -6455676309149894145L;

	private static final String TAG = LogHelper.tagFor(VersionedModel.class);

	private static final String KEY_VERSION = "version";

	private static final String KEY_OBJECT = "object";

	private static final String KEY_ENCODING_ENABLED = "crypt";

	private static final String KEY_ENCODING_TYPE = "encoding_type";

	/**
	 * The version written with every save. restore compares it with the stored one to choose
	 * between plain restore, onUpgrade and onDowngrade.
	 */
	private int mVersion;

	private boolean mEncodingEnabled;

	/**
	 * Constructor.
	 * 
	 * @param version
	 *            The version number of the class.
	 */
	public VersionedModel(int version)
	{
		this(version, false);
	}

	/**
	 * 
	 * @param version
	 *            The version number of the class.
	 * @param encodingEnabled
	 *            If {@code true}, then each string that will be saved will be encoded, making it
	 *            harder for the user to access those fields.
	 */
	public VersionedModel(int version, boolean encodingEnabled)
	{
		mVersion = version;
		mEncodingEnabled = encodingEnabled;
	}

	/**
	 * Decodes the saved JSON according to the saved encoding type.
	 * 
	 * @param prefs
	 *            The SharedPreferences holding the encoding type.
	 * @param json
	 *            The encoded JSON.
	 * @return The decoded JSON.
	 */
	private static String decodeJson(SharedPreferences prefs, String json)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// With no stored encoding type, the data is decrypted as cryptography. An unknown type
		// returns the JSON unchanged.
		switch (prefs.getInt(KEY_ENCODING_TYPE, ENCODING_TYPE_CRYPTOGRAPHY))
		{
		case ENCODING_TYPE_NONE:
			break;
		case ENCODING_TYPE_CRYPTOGRAPHY:
			json = AesCipher.decrypt(json);
			break;
		case ENCODING_TYPE_BASE_64:
			json = Base64Strings.decode(json);
			break;
		}
		return json;
	}

	/**
	 * Gets the {@link SharedPreferences} with the versioned model.
	 * 
	 * @param context
	 *            The {@link Context} of the application to get the shared preferences.
	 * @return The model shared preferences.
	 */
	private SharedPreferences getPrefs(final Context context)
	{
		// Each model gets its own file named by its prefixed unique name. Two models returning the
		// same name would overwrite each other.
		return context.getSharedPreferences(ModelPrefs.withPrefix(getUniqueName()), Context.MODE_PRIVATE);
	}

	/**
	 * Restores the object from SharedPreferences.
	 * 
	 * @param prefs
	 *            The SharedPreferences to restore from.
	 * @param model
	 *            The object (which must be a VersionedModel) to restore.
	 * @param version
	 *            The desired version stored in SharedPreferences.
	 */
	private static void restore(final SharedPreferences prefs, final JsonableBase model,
			final int version) throws InvalidMappingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException
	{
		// KEY_ENCODING_TYPE is not required here because decodeJson supplies a default when it is
		// absent.
		if (prefs.contains(KEY_OBJECT) && prefs.contains(KEY_VERSION)
				&& prefs.contains(KEY_ENCODING_ENABLED))
		{
			int restoredVerion = prefs.getInt(KEY_VERSION, 0);
			if (version == restoredVerion)
			{
				String json = prefs.getString(KEY_OBJECT, null);
				// The boolean says whether the JSON was encoded at all. The stored type picks the
				// method.
				if (prefs.getBoolean(KEY_ENCODING_ENABLED, false))
				{
					json = decodeJson(prefs, json);
				}
				// Malformed JSON throws JSONException, which the public restore catches and
				// reports as a failed restore.
				model.parseFromJSON(new JSONObject(json));
			}
			else
			{
				throw new InvalidMappingException(
						"The saved model and the current model has different versions.");
			}
		}
		else
		{
			throw new InvalidMappingException(
					"The saved model must contain \"version\", \"cryptography_enabled\" and the json \"object\"");
		}
	}

	/**
	 * Saves a JsonableObject to SharedPreferences, including its version.
	 * 
	 * @param prefs
	 *            The SharedPreferences that will be used to persist the object.
	 * @param model
	 *            The object (which must be a VersionedModel) to persist.
	 * @param version
	 *            The version of the object.
	 * @param encoding
	 *            If {@code true}, the JSON is encoded before it is saved.
	 * @return {@code true} if the object was successfully saved in SharedPreferences and
	 *         {@code false} otherwise.
	 */
	private static boolean save(final SharedPreferences prefs, final JsonableBase model,
			final int version, final boolean encoding) throws InvalidMappingException
	{
		// parseToJSON may throw InvalidMappingException. It propagates before anything is written,
		// so the stored model stays as it was.
		String json = model.parseToJSON().toString();
		int encodingType = ENCODING_TYPE_NONE;
		if (encoding)
		{
			try
			{
				// Any encryption failure falls back to Base64. The type is recorded so decodeJson
				// reverses whichever method actually ran, while KEY_ENCODING_ENABLED stays true in
				// both cases.
				json = AesCipher.encrypt(json);
				encodingType = ENCODING_TYPE_CRYPTOGRAPHY;
			}
			catch (Exception e)
			{
				json = Base64Strings.encode(json);
				encodingType = ENCODING_TYPE_BASE_64;
			}
		}
		// All four keys go through one editor and one commit, so the object, its version and its
		// encoding are stored together.
		return prefs.edit().putString(KEY_OBJECT, json).putInt(KEY_VERSION, version)
				.putBoolean(KEY_ENCODING_ENABLED, encoding)
				.putInt(KEY_ENCODING_TYPE, encodingType).commit();
	}

	/**
	 * Clears the current model from SharedPreferences.
	 * 
	 * @param context
	 *            The context to access the shared preferences.
	 * @return {@code true} if the model was successfully cleared and {@code false} otherwise.
	 */
	protected synchronized boolean clear(final Context context)
	{
		SharedPreferences prefs = getPrefs(context);
		// Only this model's file is cleared; other models keep their data.
		return prefs.edit().clear().commit();
	}

	/**
	 * This method is called when the new version is greater than the saved version. One should
	 * override this class to convert the previous JSON model (saved in SharedPreferences) to the
	 * new model version.
	 * 
	 * @param oldVersion
	 *            The old version of the model.
	 * @param oldJson
	 *            The previous JSON model saved in SharedPreferences.
	 */
	protected abstract void onUpgrade(int oldVersion, String oldJson);

	/**
	 * This method is called when the new version is smaller than the saved version. One should
	 * override this class to convert the previous JSON model (saved in SharedPreferences) to the
	 * new model version.
	 * 
	 * @param oldVersion
	 *            The old version of the model.
	 * @param oldJson
	 *            The previous JSON model saved in SharedPreferences.
	 */
	protected abstract void onDowngrade(int oldVersion, String oldJson);

	/**
	 * Every versioned model must have a unique name. This unique name is used to distinguish who is
	 * who in SharedPreferences.
	 * 
	 * @return The unique name (the name of the SharedPreferences file with the current model).
	 */
	public abstract String getUniqueName();

	/**
	 * Restores the current model from SharedPreferences. In this method, we first look for
	 * "version" in the SharedPreferences for this model. If "version" is found, and "version" is
	 * the same as mVersion, the restore method is invoked. If "version" is found but "version" is
	 * smaller than mVersion, the onUpgrade method is invoked with "version". If "version" is found
	 * but "version" is larger than mVersion, the onDowngrade method is invoked with "version".
	 * 
	 * @param context
	 *            The {@link Context} to access the shared preferences.
	 * @return {@code true} if the current model was successfully loaded from SharedPreferences,
	 *         {@code false} otherwise.
	 * 
	 * @see {@link #restore(SharedPreferences, JsonableBase, int)}
	 * @see {@link #onUpgrade(int, String)}
	 * @see {@link #onDowngrade(int, String)}
	 */
	protected synchronized boolean restore(final Context context)
	{
		boolean restored = false;
		SharedPreferences prefs = getPrefs(context);
		// With no stored version nothing is read, no hook runs and false is returned, so the model
		// keeps its in-memory values.
		if (prefs.contains(KEY_VERSION))
		{
			try
			{
				int version = prefs.getInt(KEY_VERSION, 0);
				if (mVersion == version)
				{
					// The inner restore checks the version again. Here the versions always match.
					restore(prefs, this, mVersion);
				}
				else
				{
					// On a version mismatch the hook receives the decoded JSON and must fill this
					// object itself. The save that follows rewrites the file under mVersion and
					// the current encoding flag, so a given change triggers the hook only once.
					String json = prefs.getString(KEY_OBJECT, null);
					if (prefs.getBoolean(KEY_ENCODING_ENABLED, false))
					{
						json = decodeJson(prefs, json);
					}
					if (mVersion > version)
					{
						onUpgrade(version, json);
					}
					else
					{
						onDowngrade(version, json);
					}
					save(prefs, this, mVersion, mEncodingEnabled);
				}
				restored = true;

			}
			catch (Throwable t)
			{
				if (DebugFlags.isEnabled())
				{
					Log.w(TAG, t);
				}
			}
		}
		return restored;
	}

	/**
	 * Saves the current model to SharedPreferences.
	 * 
	 * @param context
	 *            The {@link Context} to access the shared preferences.
	 * @return {@code true} if the current model was successfully persisted to SharedPreferences and
	 *         {@code false} otherwise.
	 * 
	 * @see {@link #save(SharedPreferences, JsonableBase, int, boolean)}
	 */
	protected synchronized boolean save(final Context context)
	{
		boolean saved = false;
		try
		{
			SharedPreferences prefs = getPrefs(context);
			// Only InvalidMappingException is caught here; a false commit simply returns false.
			saved = save(prefs, this, mVersion, mEncodingEnabled);
		}
		catch (InvalidMappingException e)
		{
			if (DebugFlags.isEnabled())
			{
				Log.w(TAG, e);
			}
		}
		return saved;
	}
}
