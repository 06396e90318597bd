package activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import guilhermecosta.br.quizconcursopmmg2015.R;

final class WhatsAppShareClickListener implements android.view.View.OnClickListener {
	private final AtividadePrincipal activity;

	WhatsAppShareClickListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(android.view.View v) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				activity.getString(R.string.invite_text) + " " + activity.getString(R.string.store_link));
		sendIntent.setPackage("com.whatsapp");
		try {
			activity.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "O WhatsApp não está instalado.", Toast.LENGTH_SHORT).show();
		}
	}
}
