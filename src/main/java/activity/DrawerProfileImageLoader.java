package activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.squareup.picasso.Picasso;

import guilhermecosta.br.quizconcursopmmg2015.R;

/** Loads the drawer header's profile photo. */
final class DrawerProfileImageLoader implements DrawerImageLoader.IDrawerImageLoader {
	private final AtividadePrincipal activity;

	DrawerProfileImageLoader(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public void set(ImageView imageView, Uri uri, Drawable placeholder) {
		Picasso.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
	}

	@Override
	public void cancel(ImageView imageView) {
		Picasso.with(imageView.getContext()).cancelRequest(imageView);
	}

	@Override
	public Drawable placeholder(Context ctx) {
		return ctx.getResources().getDrawable(R.drawable.about_user);
	}
}
