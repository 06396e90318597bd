package activity;

final class WhatsAppShareClickListener implements android.view.View.OnClickListener {
    private final AtividadePrincipal activity;

    WhatsAppShareClickListener(AtividadePrincipal activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {}
}
