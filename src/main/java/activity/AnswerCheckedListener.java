package activity;

final class AnswerCheckedListener implements android.widget.RadioGroup.OnCheckedChangeListener {
    private final RegisterActivity activity;

    AnswerCheckedListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {}
}
