/*
 * Shows a store's name in an inflated label with an action button and a message line that
 * showMessageFor can hide after a delay. Its MapGeometry values anchor the label at the store's
 * text X and the vertical middle of its text rectangle, shifted by half its measured width and its
 * full height so it sits centered above that point. The layout needs views with ids button1, text1
 * and text2, the last two being TextViews.
 */
package in.ubee.api.maps.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.ubee.models.Store;
import in.ubee.private_.MapGeometry;
import in.ubee.private_.MapInteraction;

@SuppressLint("ViewConstructor")
class StoreLabelView extends FrameLayout implements MapGeometry, MapInteraction {
	private Store store;
	TextView messageView;
	private TextView nameView;
	private View actionButton;
	private final Runnable hideMessage = new Runnable() {
		@Override
		public void run() {
			messageView.setVisibility(View.GONE);
		}
	};

	public StoreLabelView(Context context, Store store, int layout) {
		super(context);

		inflateLayout(layout);
		setStore(store);
	}

	private void inflateLayout(int layoutId) {
		View view = LayoutInflater.from(getContext()).inflate(layoutId, null);

		/* Get reference to inflated views */
		actionButton = view.findViewById(android.R.id.button1);
		nameView = (TextView) view.findViewById(android.R.id.text1);
		messageView = (TextView) view.findViewById(android.R.id.text2);

		messageView.setVisibility(View.GONE);

		// Fixed width of 250 dp: at density 2 this is 500 px.
		int width = (int) (250 * getContext().getResources().getDisplayMetrics().density);
		
		addView(view, new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		
		// Measuring with unspecified specs sets the measured size the getters report before any
		// layout pass.
		measure(0, 0);
	}

	private void setStore(Store store) {
		this.store = store;
		nameView.setText(store.getName());
	}

	public void setActionListener(View.OnClickListener listener) {
		actionButton.setOnClickListener(listener);
	}

	public void showMessage(String message) {
		// A newer message cancels the hide an earlier showMessageFor left pending.
		removeCallbacks(hideMessage);
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Duration is in milliseconds, as postDelayed takes it.
	 */
	public void showMessageFor(String message, long duration) {
		showMessage(message);

		postDelayed(hideMessage, duration);
	}

	@Override
	public boolean isTouchable() {
		return false;
	}

	@Override
	public boolean isZoomable() {
		return false;
	}

	@Override
	public boolean isRotatable() {
		return false;
	}

	@Override
	public float getRealHeight() {
		return getMeasuredHeight();
	}

	@Override
	public float getRealWidth() {
		return getMeasuredWidth();
	}

	@Override
	public float getRealX() {
		return store.getTextRectX();
	}

	@Override
	public float getRealY() {
		return store.getTextRectY();
	}

	@Override
	public float getXOffset() {
		return getMeasuredWidth() / 2f;
	}

	@Override
	public float getXOnMap() {
		return store.getTextRectX();
	}

	@Override
	public float getYOffset() {
		return getMeasuredHeight();
	}

	@Override
	public float getYOnMap() {
		// For a text rectangle at y 100 with height 40 the anchor is at y 80.
		return store.getTextRectY() - store.getTextRectHeight() / 2f;
	}
}
