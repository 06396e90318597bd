package activity;

final class FacebookShareClickListener implements android.view.View.OnClickListener {
    private final AtividadePrincipal activity;

    FacebookShareClickListener(AtividadePrincipal activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {}
}
