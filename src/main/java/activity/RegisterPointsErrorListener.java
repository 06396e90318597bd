package activity;

import android.util.Log;

final class RegisterPointsErrorListener implements com.android.volley.Response.ErrorListener {
	private final AtividadePrincipal activity;

	RegisterPointsErrorListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		Log.e(AtividadePrincipal.TAG, "register_points failed, the points stay saved on this device: " + error);
	}
}
