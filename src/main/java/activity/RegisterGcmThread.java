package activity;

import utils.GcmHelper;

/** Registers with GCM off the main thread and sends the registration id to the quiz server. */
final class RegisterGcmThread extends Thread {
	private final AtividadePrincipal activity;

	RegisterGcmThread(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (GcmHelper.getRegistrationId(activity) == null && GcmHelper.register(activity) == null) {
			return;
		}
		// the server keeps the id under the user's id; on a first launch the user's registration sends it
		if (activity.isRegistered()) {
			activity.registerGcmServer();
		}
	}
}
