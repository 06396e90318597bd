package activity;

final class ShowDialogThread extends Thread {
    private final AtividadePrincipal activity;

    ShowDialogThread(AtividadePrincipal activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
