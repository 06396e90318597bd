package activity;

final class ContributeYesListener implements android.content.DialogInterface.OnClickListener {
	private final AtividadePrincipal activity;

	ContributeYesListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	// "Adicionar Perguntas"
	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {
		activity.showFragment(5);
	}
}
