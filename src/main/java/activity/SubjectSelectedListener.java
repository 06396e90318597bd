package activity;

final class SubjectSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
    private final RegisterActivity activity;

    SubjectSelectedListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(android.widget.AdapterView<?> p, android.view.View v, int position, long id) {} public void onNothingSelected(android.widget.AdapterView<?> p) {}
}
