package activity;

import android.content.Context;
import android.widget.ArrayAdapter;

final class SubjectSpinnerAdapter extends ArrayAdapter {
    private final RegisterActivity activity;

    SubjectSpinnerAdapter(RegisterActivity activity, Context context, int resource) {
        super(context, resource);
        this.activity = activity;
    }
}
