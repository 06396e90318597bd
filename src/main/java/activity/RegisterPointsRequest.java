package activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

final class RegisterPointsRequest extends StringRequest {
    private final AtividadePrincipal activity;

    RegisterPointsRequest(AtividadePrincipal activity, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }
}
