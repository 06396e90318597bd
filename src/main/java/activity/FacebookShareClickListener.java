package activity;

import android.net.Uri;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import guilhermecosta.br.quizconcursopmmg2015.R;

/** Shares the invitation through Facebook's ShareDialog; its result comes back through onActivityResult. */
final class FacebookShareClickListener implements android.view.View.OnClickListener, FacebookCallback<Sharer.Result> {
	private final AtividadePrincipal activity;

	FacebookShareClickListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(android.view.View v) {
		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(activity.facebookCallbackManager, this);
		shareDialog.show(new ShareLinkContent.Builder()
				.setContentTitle(activity.getString(R.string.app_name))
				.setContentDescription(activity.getString(R.string.invite_text))
				.setContentUrl(Uri.parse(activity.getString(R.string.store_link))).build());
	}

	@Override
	public void onSuccess(Sharer.Result result) {
		Log.i(AtividadePrincipal.TAG, "Facebook share: post " + result.getPostId());
	}

	@Override
	public void onCancel() {
		Log.i(AtividadePrincipal.TAG, "Facebook share cancelled");
	}

	@Override
	public void onError(FacebookException error) {
		Log.e(AtividadePrincipal.TAG, "Facebook share: " + error);
	}
}
