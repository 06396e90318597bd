package activity;

import android.view.View;

import com.android.volley.Request;

import utils.CustomApplication;
import utils.Question;

final class AddQuestionClickListener implements View.OnClickListener {
	private final RegisterActivity activity;

	AddQuestionClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.validateForm()) {
			return;
		}
		activity.question = new Question(activity.getSavedUserId(),
				activity.editTextQuestion.getText().toString(), activity.alternativeA.getText().toString(),
				activity.alternativeB.getText().toString(), activity.alternativeC.getText().toString(),
				activity.alternativeD.getText().toString(), activity.correctAnswer, activity.selectedSubject);

		RegisterQuestionRequest registerQuestionRequest = new RegisterQuestionRequest(activity,
				Request.Method.POST, "https://www.quizserver.example/smpmmg/register_question.php",
				new RegisterQuestionResponseListener(activity), new RegisterQuestionErrorListener(activity));
		CustomApplication.getInstance().addToRequestQueue(registerQuestionRequest, "tag");

		if (activity.interstitialAd.isLoaded()) {
			activity.interstitialAd.show();
		}
		activity.loadInterstitialAd();
		activity.clearForm();
	}
}
