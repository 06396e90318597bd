/*
 * Ties the shared token base to the Maps service by supplying its token endpoint from ServiceUrls
 * and a fixed storage name, and it declares no migration between stored versions. The context
 * constructor reloads a token saved earlier, and the other one builds a token from a given name
 * and credential.
 */
package in.ubee.api.models;

import android.content.Context;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.private_.AuthToken;

/**
 * A Maps specific {@link AuthToken AuthToken}, stored under the name
 * "MapsAuthenticationToken".
 */
public class MapsAuthToken extends AuthToken {

	/**
	 * Creates a new instance with a given context and restores its state.
	 * <p>
	 * {@link #restore(Context)}
	 * 
	 * @param context
	 *            The Android context.
	 */
	public MapsAuthToken(Context context) {
		// restore is called after the superclass constructor, so saved state is loaded into an
		// already initialized base.
		super(0);
		restore(context);
	}

	/**
	 * Creates a new instance with a given context, name and credential token.
	 * 
	 * @param context
	 *            The Android context.
	 * @param name
	 *            Name of this token.
	 * @param token
	 *            The credential token.
	 */
	public MapsAuthToken(Context context, String name, String token) {
		// Passes the same 0 to the base that the restoring constructor passes.
		super(context, 0, name, token);
	}

	@Override
	public String getTokenUrl() {
		// The URL is read from ServiceUrls on every call and is not cached here.
		return ServiceUrls.mapsOauthTokenUrl.getUrl();
	}

	@Override
	public String getUniqueName() {
		// Fixed name for this token type; the class doc gives it as the name the token is stored
		// under.
		return "MapsAuthenticationToken";
	}

	/**
	 * No migration between stored versions is performed in either direction.
	 */
	@Override
	protected void onDowngrade(int oldVersion, String name) {
		// Nothing to do here.
	}

	@Override
	protected void onUpgrade(int oldVersion, String name) {
		// Nothing to do here.
	}

}
