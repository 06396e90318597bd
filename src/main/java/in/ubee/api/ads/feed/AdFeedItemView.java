/*
 * A view that shows one feed ad and routes AdContentView's click, error and ready events to an
 * AdFeedItemListener. Outside the layout editor it initializes the SDK and registers itself as its
 * own click listener. An app's click listener is only stored and then called from onAdClick. Ad
 * clicks start AdActivity unless the listener's onAdClicked returns true.
 */
package in.ubee.api.ads.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdClickTarget;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.models.Ad;
import in.ubee.api.models.BaseAd;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.LogHelper;

public class AdFeedItemView extends AdContentView implements View.OnClickListener {

	private static final String TAG = LogHelper.tagFor(AdFeedItemView.class);

	private View.OnClickListener mClickListener;

	private AdFeedItemListener mListener;

	public AdFeedItemView(Context context) {
		super(context);
		init(context);
	}

	public AdFeedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdFeedItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
    public AdFeedItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		// Skipped in the layout editor so previews do not initialize the SDK.
		if (!isInEditMode()) {
			Ubee.init(context, UbeeOptions.getInstance(context));
			// Calls super because the override below only stores the listener and does not
			// register it with the view.
			super.setOnClickListener(this);
			setChildClickEnabled(false);
		}
	}

    @Override
    public void loadFrom(Ad ad) {
        super.loadFrom(ad);
    }

    @Override
    public void loadFrom(BaseAd ad) {
        super.loadFrom(ad);
    }

	@Override
	protected void onAdClick(BaseAd ad, AdClickTarget type) {
		// The app click listener is always called first. The ad activity starts unless the
		// AdFeedItemListener returns true; with no listener, hasCallback stays false and the
		// activity starts.
		boolean hasCallback = false;
		SdkLogger.info(TAG+ " was clicked");
		if (mClickListener != null) {
			mClickListener.onClick(this);
		}

		if (mListener != null) {
			hasCallback = mListener.onAdClicked(this);
		}

		if (!hasCallback) {
			AdActivity.startActivityToManageAdClick(getContext(), ad, type);
		}
	}

	@Override
	protected final void onAdErrorReceived(AdError error) {
		SdkLogger.warn(TAG+ " error: ("+error+")");
		if (mListener != null) {
			mListener.onAdError(this, error);
		}
	}

	@Override
	protected final void onAdReadyToBeShown(BaseAd ad) {
		if (mListener != null) {
			mListener.onAdViewReady(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Every view click becomes an ad click through performAdClick, not a direct call to
		// mClickListener.
		performAdClick();
	}

	public final void setAdListener(final AdFeedItemListener listener) {
		this.mListener = listener;
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

}
