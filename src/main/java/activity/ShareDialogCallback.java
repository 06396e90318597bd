package activity;

import guilhermecosta.br.quizconcursopmmg2015.R;

final class ShareDialogCallback implements android.content.DialogInterface.OnDismissListener {
	private final AtividadePrincipal activity;

	ShareDialogCallback(AtividadePrincipal activity) {
		this.activity = activity;
	}

	// showFragment(6) titled the toolbar "Share Dialog" while the dialog shows
	@Override
	public void onDismiss(android.content.DialogInterface dialog) {
		activity.getSupportActionBar().setTitle(R.string.app_name);
	}
}
