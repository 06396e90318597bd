package ranking;

import android.content.Context;
import android.support.v7.widget.bv;
import android.support.v7.widget.cu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.a.c_2;
import com.d.a.ak;

import guilhermecosta.br.quizconcursopmmg2015.R;

import java.util.ArrayList;

import utils.User;

public class RankingAdapter extends bv {
	
	private Context context;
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
		if (((User) users.get(position)).getPhotoUrl().equals("")) {
			ak.a(context)
					.a("https://graph.facebook.com/"
							+ ((User) users.get(position)).getFacebookId()
							+ "/picture?width=" + 50)
					.a(new d.a.a.a.a_2()).a(holder.photo);
		} else {
			String newUrl = ((User) users.get(position)).getPhotoUrl()
					.substring(
							0,
							((User) users.get(position)).getPhotoUrl()
									.length() - 3)
					+ 50;

			ak.a(context).a(newUrl).a(new d.a.a.a.a_2()).a(holder.photo);
		}

		holder.nameView.setText(((User) users.get(position)).getName());
		holder.scoreView.setText(((User) users.get(position)).getScore() + "");
		holder.positionView.setText((position + 1) + "º");

		try {
			c_2.a(com.b.a.a.b_2.ZoomIn).a(800L).a(holder.itemView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addUser(User item, int position) {
		users.add(item);
		notifyItemInserted(position);
	}

	@Override
	public int getItemCount() {
		return users.size();
	}

	@Override
	public void onBindViewHolder(cu viewHolder, int position) {
		bindUser((RankingViewHolder)viewHolder, position);
	}

	@Override
	public cu onCreateViewHolder(ViewGroup viewGroup,
			int position) {
		
		return createUserViewHolder(viewGroup, position);
	}

}
