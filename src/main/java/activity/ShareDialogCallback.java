package activity;

final class ShareDialogCallback implements android.content.DialogInterface.OnDismissListener {
    private final AtividadePrincipal activity;

    ShareDialogCallback(AtividadePrincipal activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {}
}
