package activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class RegisterQuestionErrorListener implements Response.ErrorListener {
	private final RegisterActivity activity;

	RegisterQuestionErrorListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e(RegisterActivity.TAG, "register_question failed: " + error);
		Crouton.makeText(activity, "Pergunta não enviada, tente de novo!", Style.ALERT).show();
	}
}
