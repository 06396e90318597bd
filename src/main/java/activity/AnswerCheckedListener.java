package activity;

import android.widget.RadioGroup;

import guilhermecosta.br.quizconcursopmmg2015.R;

final class AnswerCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final RegisterActivity activity;

	AnswerCheckedListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbA:
			activity.correctAnswer = "A";
			break;
		case R.id.rbB:
			activity.correctAnswer = "B";
			break;
		case R.id.rbC:
			activity.correctAnswer = "C";
			break;
		case R.id.rbD:
			activity.correctAnswer = "D";
			break;
		default: // -1: clearCheck()
			activity.correctAnswer = "";
			break;
		}
	}
}
