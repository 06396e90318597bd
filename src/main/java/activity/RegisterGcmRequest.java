package activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import utils.GcmHelper;

final class RegisterGcmRequest extends StringRequest {
	private final AtividadePrincipal activity;

	RegisterGcmRequest(AtividadePrincipal activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.activity = activity;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put("id", activity.getSavedUserId());
		params.put("gcm_id", GcmHelper.getRegistrationId(activity));
		return params;
	}
}
