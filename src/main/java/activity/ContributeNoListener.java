package activity;

final class ContributeNoListener implements android.content.DialogInterface.OnClickListener {
	private final AtividadePrincipal activity;

	ContributeNoListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
