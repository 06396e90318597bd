package activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class SubjectSpinnerAdapter extends ArrayAdapter {
	private final RegisterActivity activity;

	SubjectSpinnerAdapter(RegisterActivity activity, Context context, int resource) {
		super(context, resource);
		this.activity = activity;
	}

	// The last item is the hint: it is shown while selected, but is not offered as a choice
	@Override
	public int getCount() {
		return super.getCount() - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (position == getCount()) {
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setText("");
			text.setHint((CharSequence) getItem(position));
		}
		return view;
	}
}
