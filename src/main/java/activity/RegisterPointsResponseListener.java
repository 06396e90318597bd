package activity;

import android.util.Log;

final class RegisterPointsResponseListener implements com.android.volley.Response.Listener<String> {
	private final AtividadePrincipal activity;

	RegisterPointsResponseListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		Log.i(AtividadePrincipal.TAG, "register_points: " + response);
	}
}
