package activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/** Posts the question being added, as its JSON, taken when the request is made (the form is cleared next). */
final class RegisterQuestionRequest extends StringRequest {
	private final String json;

	RegisterQuestionRequest(RegisterActivity activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.json = activity.question.toJson();
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		return json.getBytes(StandardCharsets.UTF_8);
	}
}
