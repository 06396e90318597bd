package activity;

import android.util.Log;

final class RegisterGcmErrorListener implements com.android.volley.Response.ErrorListener {
	private final AtividadePrincipal activity;

	RegisterGcmErrorListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		Log.e(AtividadePrincipal.TAG, "register_gcm failed, sent again on the next launch: " + error);
	}
}
