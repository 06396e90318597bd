package activity;

import android.util.Log;

import com.android.volley.Response;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class RegisterQuestionResponseListener implements Response.Listener<String> {
	private final RegisterActivity activity;

	RegisterQuestionResponseListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		Log.i(RegisterActivity.TAG, "register_question: " + response);
		Crouton.makeText(activity, "Pergunta adicionada!", Style.CONFIRM).show();
	}
}
