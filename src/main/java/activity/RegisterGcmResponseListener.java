package activity;

import android.util.Log;

final class RegisterGcmResponseListener implements com.android.volley.Response.Listener<String> {
	private final AtividadePrincipal activity;

	RegisterGcmResponseListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		Log.i(AtividadePrincipal.TAG, "register_gcm: " + response);
	}
}
