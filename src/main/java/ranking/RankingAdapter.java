/*
 * Feeds a RecyclerView with ranking rows for a list of User objects that the caller owns. Holders
 * are inflated from item_user. Binding loads a circular photo and fills in the name, the score and
 * a one-based place number.
 */
package ranking;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Picasso;

import guilhermecosta.br.quizconcursopmmg2015.R;

import java.util.ArrayList;

import utils.User;

public class RankingAdapter extends RecyclerView.Adapter {
	
	private Context context;
	/**
	 * Raw list that holds User elements and is cast on every read. addUser changes it in place.
	 */
	private ArrayList users;
	private LayoutInflater inflater;

	public RankingAdapter(Context context, ArrayList users) {
		super();
		this.context = context;
		this.users = users;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	public RankingViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
	    // Inflating our custom layout.
	    View userLayout = inflater.inflate(
	            R.layout.item_user,
	            parent,
	            false);
	 
	    // Returning our result.
	    return new RankingViewHolder(this, userLayout);
	}

	public void bindUser(RankingViewHolder holder, final int position) {
		// An empty photo URL falls back to the user's Facebook picture at width 50.
		if (((User) users.get(position)).getPhotoUrl().equals("")) {
			Picasso.with(context)
					.load("https://graph.facebook.com/"
							+ ((User) users.get(position)).getFacebookId()
							+ "/picture?width=" + 50)
					.transform(new jp.wasabeef.picasso.transformations.CropCircleTransformation()).into(holder.photo);
		} else {
			// Drops the last three characters and appends 50, so a URL ending in "150" ends in
			// "50". The URL needs at least three characters.
			String newUrl = ((User) users.get(position)).getPhotoUrl()
					.substring(
							0,
							((User) users.get(position)).getPhotoUrl()
									.length() - 3)
					+ 50;

			Picasso.with(context).load(newUrl).transform(new jp.wasabeef.picasso.transformations.CropCircleTransformation()).into(holder.photo);
		}

		holder.nameView.setText(((User) users.get(position)).getName());
		holder.scoreView.setText(((User) users.get(position)).getScore() + "");
		// The position is zero-based, so row 0 shows "1º".
		holder.positionView.setText((position + 1) + "º");

		try {
			// The zoom animation runs on every bind, so recycled rows animate again as they scroll
			// in. Failures are only printed.
			YoYo.with(Techniques.ZoomIn).duration(800L).playOn(holder.itemView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * position must be between 0 and the list size, and the inserted row is animated in.
	 */
	public void addUser(User item, int position) {
		users.add(position, item);
		notifyItemInserted(position);
	}

	@Override
	public int getItemCount() {
		return users.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindUser((RankingViewHolder)viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		
		return createUserViewHolder(viewGroup, viewType);
	}

}
