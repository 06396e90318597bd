package activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

final class RegisterUserRequest extends StringRequest {
	private final AtividadePrincipal activity;

	RegisterUserRequest(AtividadePrincipal activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.activity = activity;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put("name", activity.currentUser.getName());
		params.put("email", activity.currentUser.getEmail());
		params.put("facebook_id", activity.currentUser.getFacebookId());
		params.put("photo_url", activity.getProfileImageUrl());
		return params;
	}
}
