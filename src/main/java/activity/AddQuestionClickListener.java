package activity;

final class AddQuestionClickListener implements android.view.View.OnClickListener {
    private final RegisterActivity activity;

    AddQuestionClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public void onClick(android.view.View v) {}
}
