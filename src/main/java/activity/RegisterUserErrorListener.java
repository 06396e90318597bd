package activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class RegisterUserErrorListener implements Response.ErrorListener {
	private final AtividadePrincipal activity;

	RegisterUserErrorListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e(AtividadePrincipal.TAG, "register_user2 failed, retried on the next launch: " + error);
	}
}
