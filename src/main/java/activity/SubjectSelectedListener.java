package activity;

import android.view.View;
import android.widget.AdapterView;

final class SubjectSelectedListener implements AdapterView.OnItemSelectedListener {
	private final RegisterActivity activity;

	SubjectSelectedListener(RegisterActivity activity) {
		this.activity = activity;
	}

	// The hint item's position gives subjects' last entry, ""
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedSubject = activity.subjects[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		activity.selectedSubject = "";
	}
}
