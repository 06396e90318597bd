package in.ubee.api.maps.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
class ButtonPanelView extends FrameLayout {
	private final View firstButton;

	/** Buttons for extended panel layouts */
	private final View secondButton;

	private final View thirdButton;

	/** Messages for extended panel layouts */
	private final View messageView;

	/**
	 * x and y become left and top margins, so the panel is shifted from its gravity position.
	 */
	ButtonPanelView(Context context, int layoutId, int gravity, int x, int y) {
		super(context);

		View view = LayoutInflater.from(getContext()).inflate(layoutId, null);

		/* Get reference to inflated views */
		firstButton = view.findViewById(android.R.id.button1);
		secondButton = view.findViewById(android.R.id.button2);
		thirdButton = view.findViewById(android.R.id.button3);
		messageView = view.findViewById(android.R.id.message);

		/* Create layout params to compensate view offset */
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
		params.setMargins(x, y, 0, 0);
		addView(view, params);
		
		// Measured with UNSPECIFIED specs so the size is known before layout.
		measure(0, 0);
	}

	/**
	 * Sets a common item click listener for all the buttons in the panel.
	 */
	public void setButtonListener(OnClickListener listener) {
		// The layout must contain button1, button2 and button3. A missing view makes these calls
		// throw.
		firstButton.setOnClickListener(listener);
		secondButton.setOnClickListener(listener);
		thirdButton.setOnClickListener(listener);
	}

	/**
	 * Expands or collapses the panel.
	 */
	public void setExpanded(boolean expanded) {
		// The third button is never shown or hidden here, so it keeps whatever visibility the
		// layout gives it.
		if (expanded) {
			firstButton.setVisibility(View.GONE);
			secondButton.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.VISIBLE);
		} else {
			firstButton.setVisibility(View.VISIBLE);
			secondButton.setVisibility(View.GONE);
			messageView.setVisibility(View.GONE);
		}
	}
}
