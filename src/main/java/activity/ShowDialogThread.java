package activity;

import android.util.Log;

import utils.GcmHelper;

/** Registers with GCM off the main thread and sends the registration id to the quiz server. */
final class ShowDialogThread extends Thread {
    private final AtividadePrincipal activity;

    ShowDialogThread(AtividadePrincipal activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (GcmHelper.getRegistrationId(activity) == null && GcmHelper.register(activity) == null) {
            return;
        }
        // the server keeps the id under the user's id, which register_user2 hands back on a first launch
        try {
            for (int i = 0; i < 30 && !activity.isRegistered(); i++) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            return;
        }
        if (activity.isRegistered()) {
            activity.registerGcmServer();
        } else {
            Log.i(AtividadePrincipal.TAG, "register_gcm waits for the user's registration, sent on a later launch");
        }
    }
}
