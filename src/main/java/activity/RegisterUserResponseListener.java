package activity;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import utils.GcmHelper;
import utils.UserDao;

final class RegisterUserResponseListener implements Response.Listener<String> {
	private final AtividadePrincipal activity;

	RegisterUserResponseListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		Log.i(AtividadePrincipal.TAG, "register_user2: " + response);
		try {
			String id = new JSONObject(response).getString("id");
			activity.currentUser.setId(id);
			new UserDao(activity).saveUser(activity.currentUser);
			activity.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
					.putBoolean("isregistered", true).putString("id", id).commit();
			if (GcmHelper.getRegistrationId(activity) != null) {
				activity.registerGcmServer();
			}
		} catch (JSONException e) {
			Log.e(AtividadePrincipal.TAG, "register_user2: " + e);
		}
	}
}
