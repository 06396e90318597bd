package activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

final class RegisterPointsRequest extends StringRequest {
	private final AtividadePrincipal activity;

	RegisterPointsRequest(AtividadePrincipal activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.activity = activity;
	}

	// The user's totals after savePontuacao has added the new points
	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put("id", activity.currentUser.getId());
		params.put("score", String.valueOf(activity.currentUser.getScore()));
		params.put("informatica", String.valueOf(activity.currentUser.getInformatica()));
		params.put("historia", String.valueOf(activity.currentUser.getHistoria()));
		params.put("geografia", String.valueOf(activity.currentUser.getGeografia()));
		params.put("dh", String.valueOf(activity.currentUser.getDh()));
		params.put("matematica", String.valueOf(activity.currentUser.getMatematica()));
		return params;
	}
}
