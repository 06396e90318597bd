/*
 * Caches the photo, name, place and score views of one item_user row, so RankingAdapter can fill
 * them in without looking them up again on every bind.
 */
package ranking;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import guilhermecosta.br.quizconcursopmmg2015.R;

public class RankingViewHolder extends RecyclerView.ViewHolder {


		final RankingAdapter adapter;
		public ImageView photo;
		public TextView nameView;
		public TextView positionView;
		public TextView scoreView;

		/**
		 * Holds the views of one ranking row.
		 * 
		 * @param adapter The adapter to which this ViewHolder belongs.
		 */
		public RankingViewHolder(RankingAdapter adapter, View list_item) {
			super(list_item);
			this.adapter = adapter;
			// These ids come from the item_user layout that RankingAdapter inflates.
			this.photo = (ImageView) list_item.findViewById(R.id.iv_foto);
			this.nameView = (TextView) list_item.findViewById(R.id.tv_nome);
			this.positionView = (TextView) list_item.findViewById(R.id.tv_posicao);
			this.scoreView = (TextView) list_item.findViewById(R.id.tv_pontuacao);
		}
	}
