/*
 * Abstract FrameLayout that renders one ad and reports its lifecycle to subclasses through
 * onAdReadyToBeShown, onAdErrorReceived and onAdClick. loadFrom picks the path by model type. An
 * HtmlAd is shown in an AdWebView child created on first use and is reported ready when its page
 * loads. A NativeAd fills child views found by fixed ids and is reported ready at once. Styles
 * read from XML are applied to native children as they are added, and clicks on clickable children
 * are mapped to per-field keys that choose the click target.
 */
package in.ubee.api.ads.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.Module;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad;
import in.ubee.api.models.BaseAd;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.models.NativeAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.api.ui.views.AdWebViewListener;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.DisplayMetricsProvider;
import in.ubee.private_.ImageLoader;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.LogHelper;
import in.ubee.private_.Validator;

public abstract class AdContentView extends FrameLayout {

    static final String TAG = LogHelper.tagFor(AdContentView.class);
    /**
     * The bound ad. It is set when a native ad is filled or an HTML page finishes loading, and
     * click handling reads it.
     */
    BaseAd mAd;
    /**
     * Sizes the web view and selects smart-banner handling; it comes from XML or setType.
     */
    AdType mAdType;
    /**
     * -1 means the attribute was absent; the style fields below use -1 the same way for a missing
     * resource id.
     */
    private int mTypeAttr = -1;
    private int mTitleTextStyle = -1;
    private int mDescriptionTextStyle = -1;
    private int mHighlightTextStyle = -1;
    private int mButtonTextStyle = -1;
    private int mOfferTextStyle = -1;
    private int mExpirationTextStyle = -1;
    private Drawable mBackgroundButton = null;
    private AdWebView mAdWebView;
    /**
     * Follows the attach and detach callbacks; the page-loaded handler checks it before
     * invalidating.
     */
    private boolean mAttached;
    /**
     * Controls whether loadNativeView attaches the click listener to clickable children; set to
     * true at the end of initialization.
     */
    private boolean mChildClickEnabled;
    /**
     * Shared by every clickable native child; the clicked view's id picks the click key.
     */
    private OnClickListener mOnClickListener;

    public AdContentView(Context context) {
        super(context);
        initialization(context, null);
    }

    public AdContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization(context, attrs);
    }

    public AdContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialization(context, attrs);
    }

    @SuppressLint("NewApi")
    public AdContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialization(context, attrs);
    }

    private void initialization(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ubAdContentView);
            mTypeAttr = styledAttrs.getInt(R.styleable.ubAdContentView_ubAdType, -1);
            mTitleTextStyle = styledAttrs.getResourceId(R.styleable.ubAdContentView_ubTitleTextStyle, -1);
            mDescriptionTextStyle = styledAttrs.getResourceId(R.styleable.ubAdContentView_ubDescriptionTextStyle, -1);
            mHighlightTextStyle = styledAttrs.getResourceId(R.styleable.ubAdContentView_ubHighlightTextStyle, -1);
            mButtonTextStyle = styledAttrs.getResourceId(R.styleable.ubAdContentView_ubButtonTextStyle, -1);
            mBackgroundButton = styledAttrs.getDrawable(R.styleable.ubAdContentView_ubBackgroundButton);
            mOfferTextStyle = styledAttrs.getResourceId(R.styleable.ubAdContentView_ubOfferTextStyle, -1);
            mExpirationTextStyle = styledAttrs.getResourceId(R.styleable.ubAdContentView_ubExpirationTextStyle, -1);
            // In the layout editor the type is left unset, so AdType.getByAttr is skipped there.
            if (!isInEditMode()) {
                setType(AdType.getByAttr(mTypeAttr));
            }
            styledAttrs.recycle();
        }

        // Only the attribute values 100, 101 and 102 install this listener. Children inflated from
        // XML are added after the constructor runs, so each of them passes through it and gets its
        // styles.
        if (isNative()) {
            setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    loadStyles(child);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });
        }

        mOnClickListener = new OnClickListener() {

            // AdClickTarget.fromAd falls back to the ad's first click entry when this key has
            // none.
            void notifyClick(final String curlKey) {
                onAdClick(mAd, AdClickTarget.fromAd(mAd, curlKey));
            }

            public void onClick(View v) {
                // Views with any other id are ignored, so they report no click.
                if (v.getId() == R.id.ub_title) {
                    notifyClick("title");
                } else if (v.getId() == R.id.ub_description) {
                    notifyClick("ad_text");
                } else if (v.getId() == R.id.ub_highlight) {
                    notifyClick("highlight_text");
                } else if (v.getId() == R.id.ub_button) {
                    notifyClick("button_text");
                } else if (v.getId() == R.id.ub_offer) {
                    notifyClick("offer_text");
                } else if (v.getId() == R.id.ub_expiration) {
                    notifyClick("exp");
                } else if (v.getId() == R.id.ub_image) {
                    notifyClick("iurl");
                } else if (v.getId() == R.id.ub_icon) {
                    notifyClick("icon_url");
                }
            }
        };

        setChildClickEnabled(true);
    }

    private boolean isNative() {
        return mTypeAttr == 100 || mTypeAttr == 101 || mTypeAttr == 102;
    }

    private void loadDisplayAd(final HtmlAd ad) {
        // The web view is built and added only once, and later loads reuse it. Its size and
        // margins therefore reflect the ad type that was set at first creation.
        if (mAdWebView == null) {
            mAdWebView = new AdWebView(getContext());

            mAdWebView.setAdWebViewClient(new AdWebViewListener() {

                private boolean textureApplied;

                @Override
                public void onAdPageLoaded(AdWebView webView) {
                    // The bound ad is taken from the web view only at this point, so mAd keeps its
                    // earlier value until the page has loaded.
                    mAd = webView.getAd();
                    webView.trackLoadingDuration();
                    onAdReadyToBeShown(mAd);
                    // Added texture to the back of the ad
                    if (mAdType == AdType.SMART_BANNER && textureApplied == false) {
                        setBackgroundResource(R.drawable.ub_smart_banner_texture);
                        textureApplied = true;
                    }

                    // The view might need laying out
                    if (isAttachedToTheWindow()) invalidate();
                }

                @Override
                public void onAdLoadError(AdWebView webView, AdError error, String cause, String url) {
                    // The failure is recorded on the web view first and then reported to the
                    // subclass; mAd is left unchanged.
                    webView.trackLoadError(error, cause);
                    onAdErrorReceived(error);
                }

                @Override
                public void onAdClicked(AdWebView webView, String curlUrl) {
                    // Any exception here, including a missing ad, is uploaded rather than thrown,
                    // and the click is not delivered.
                    try {
                        // In case the reference to the bound ad was lost
                        DependencyChecker.checkNotNull(webView.getAd(), "AdView ad");
                        // Notify the click with its target
                        onAdClick(webView.getAd(), AdClickTarget.fromClick(mAd, curlUrl));
                    } catch (Throwable e) {
                        // Report the error if the ad was lost
                        CriticalErrorManager.notifyErrorUpload(TAG, e, Module.ADS, true);
                    }
                }
            });

            // The dimensions can be different in case of smart banner, because of the adjust to fill
            LayoutParams layoutParams;
            // A smart banner takes the size of its functional ad type and is centered with equal
            // side margins. Example: a 1080 px screen and a 960 px wide ad give 60 px on each
            // side. An ad as wide as the screen or wider gets no margin.
            if (mAdType ==  AdType.SMART_BANNER) {
                AdType adType = mAdType.getFunctionalAdType(getContext());
                layoutParams = new FrameLayout.LayoutParams(adType.getWidthPx(getContext()), adType.getHeightPx(getContext()), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                int screenWidth = (int) DisplayMetricsProvider.getInstance(getContext()).getScreenWidth();
                int sideMargin = screenWidth - adType.getWidthPx(getContext());
                if (sideMargin > 0) {
                    sideMargin /= 2;
                    layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
                }

            } else {
                // Other types use their own pixel size, centered in this view.
                layoutParams = new FrameLayout.LayoutParams(mAdType.getWidthPx(getContext()), mAdType.getHeightPx(getContext()), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }

            addView(mAdWebView, layoutParams);
        }
        // Runs on every call, so a later HTML ad replaces the page in the same web view.
        mAdWebView.loadAd(ad);
    }

    /**
     * Views are looked up by id in this view's tree. An absent id is skipped, so a layout may
     * supply only some of the fields.
     */
    private void loadNativeView(final NativeAd nativeAd) {

        TextView title = (TextView) findViewById(R.id.ub_title);
        TextView description = (TextView) findViewById(R.id.ub_description);
        TextView highlight = (TextView) findViewById(R.id.ub_highlight);
        TextView button = (TextView) findViewById(R.id.ub_button);
        TextView offer = (TextView) findViewById(R.id.ub_offer);
        TextView expiration = (TextView) findViewById(R.id.ub_expiration);
        ImageView image = (ImageView) findViewById(R.id.ub_image);
        ImageView icon = (ImageView) findViewById(R.id.ub_icon);

        setTextInTextView(title, nativeAd.getTitle());
        setTextInTextView(description, nativeAd.getDescription());
        setTextInTextView(highlight, nativeAd.getHighlight());
        setTextInTextView(expiration, nativeAd.getExpirationText());
        setTextInTextView(offer, nativeAd.getOffer());

        if (button != null) {
            final String text = nativeAd.getButtonText();
            button.setText(text);
            // Empty button text hides the button. Unlike the other text fields, it is set as plain
            // text and not parsed as HTML.
            button.setVisibility(Validator.isEmpty(text) ? View.GONE : View.VISIBLE);

            // The listener is attached only when the layout made the button clickable and child
            // clicks are enabled.
            if (button.isClickable() && mChildClickEnabled) {
                button.setOnClickListener(mOnClickListener);
            }
        }

        if (image != null) {
            final String imageUrl = nativeAd.getImageUrl();

            // A missing image URL hides the view and logs a warning instead of failing the load.
            if (TextUtils.isEmpty(imageUrl)) {
                image.setVisibility(View.GONE);
                SdkLogger.warn("Missing advertisement content for ad with id ub_image");
            } else {
                ImageLoader.load(image, nativeAd.getImageUrl());

                if (image.isClickable() && mChildClickEnabled) {
                    image.setOnClickListener(mOnClickListener);
                }

                image.setVisibility(View.VISIBLE);
            }
        }

        if (icon != null) {
            final String iconUrl = nativeAd.getIconUrl();

            // The icon follows the same rules as the image: an empty URL hides it with a warning.
            if (TextUtils.isEmpty(iconUrl)) {
                icon.setVisibility(View.GONE);
                SdkLogger.warn("Missing advertisement content for ad with id ub_icon");
            } else {
                ImageLoader.load(icon, nativeAd.getIconUrl());

                if (icon.isClickable() && mChildClickEnabled) {
                    icon.setOnClickListener(mOnClickListener);
                }

                // Shown again in case an earlier ad without an icon hid it.
                icon.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("NewApi")
    final void loadStyles(View view) {
        // -1 skips any style not given in XML. Views are searched under the given view, which is
        // the newly added child when called from the hierarchy listener.
        if (mTitleTextStyle != -1) {
            TextView title = (TextView) view.findViewById(R.id.ub_title);
            if (title != null)
                title.setTextAppearance(getContext(), mTitleTextStyle);
        }

        if (mDescriptionTextStyle != -1) {
            TextView description = (TextView) view.findViewById(R.id.ub_description);
            if (description != null)
                description.setTextAppearance(getContext(), mDescriptionTextStyle);
        }

        if (mHighlightTextStyle != -1) {
            TextView highlight = (TextView) view.findViewById(R.id.ub_highlight);
            if (highlight != null)
                highlight.setTextAppearance(getContext(), mHighlightTextStyle);
        }

        if (mExpirationTextStyle != -1) {
            TextView expiration = (TextView) view.findViewById(R.id.ub_expiration);
            if (expiration != null)
                expiration.setTextAppearance(getContext(), mExpirationTextStyle);
        }

        if (mOfferTextStyle != -1) {
            TextView offer = (TextView) view.findViewById(R.id.ub_offer);
            if (offer != null)
                offer.setTextAppearance(getContext(), mOfferTextStyle);
        }

        // The button is looked up even with no text style, because a background drawable may still
        // apply.
        TextView button = (TextView) view.findViewById(R.id.ub_button);

        if (button != null) {
            if (mButtonTextStyle != -1)
                button.setTextAppearance(getContext(), mButtonTextStyle);

            if (mBackgroundButton != null) {
                // setBackground exists only from API 16, so older versions use the earlier setter.
                if (Build.VERSION.SDK_INT < 16) {
                    button.setBackgroundDrawable(mBackgroundButton);
                } else {
                    button.setBackground(mBackgroundButton);
                }
            }
        }
    }

    /**
     * Text is parsed as HTML; null or empty text hides the view. A view clickable in the layout
     * gets the click listener while child clicks are enabled, as the button does.
     */
    private void setTextInTextView(final TextView view, final String text) {
        if (view != null) {
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(Html.fromHtml(text));
                view.setVisibility(View.VISIBLE);
                if (view.isClickable() && mChildClickEnabled) {
                    view.setOnClickListener(mOnClickListener);
                }
            }
        }
    }

    /**
     * Get the Ad
     *
     * @return The model object with the ad information
     */
    protected BaseAd getAd() {
        return mAd;
    }

    /**
     * Get the type of the ad
     *
     * @return The type of the ad
     */
    public final AdType getType() {
        return mAdType;
    }

    public boolean isAttachedToTheWindow() {
        return mAttached;
    }

    /**
     * Load the ad from the given response
     *
     * @param ad The response holding the ad
     */
    protected void loadFrom(final Ad ad) {
        // Only a failure to unwrap the response, such as a null response, reaches REQUEST_INVALID
        // here. Errors while loading the model are caught by the inner loadFrom.
        try {
            mAd = ad.getData();
            loadFrom(mAd);
        } catch (Throwable e) {
            SdkLogger.warnWithException("AdView unsupported content received at loadFrom method", e);
            onAdErrorReceived(AdError.REQUEST_INVALID);
        }
    }

    /**
     * Load the given ad model
     *
     * @param ad The ad model
     */
    public void loadFrom(final BaseAd ad) {
        try {
            // An HTML ad is reported ready later, from the web view's page-loaded callback, which
            // also binds mAd.
            if (ad instanceof HtmlAd) {
                loadDisplayAd((HtmlAd) ad);
            }

            // Native ads are filled synchronously, so mAd is bound and readiness is reported
            // before this returns. A model of neither kind produces no callback at all.
            if (ad instanceof NativeAd) {
                loadNativeView((NativeAd) ad);
                mAd = ad;
                onAdReadyToBeShown(ad);
            }
        } catch (Throwable e) {
            // Any failure is uploaded and then surfaced to the subclass as INTERNAL_ERROR.
            CriticalErrorManager.notifyErrorUpload(TAG, e, Module.ADS, true);
            onAdErrorReceived(AdError.INTERNAL_ERROR);
        }
    }

    /**
     * This method is called when the ad is clicked.
     *
     * @param ad          Ad model
     * @param clickTarget Target of the click
     */
    protected abstract void onAdClick(final BaseAd ad, final AdClickTarget clickTarget);

    /**
     * This method is called when the ad failed to load
     *
     * @param error Error details
     */
    protected abstract void onAdErrorReceived(AdError error);

    /**
     * This method is called when the ad is ready to be displayed
     *
     * @param ad Ad model
     */
    protected abstract void onAdReadyToBeShown(final BaseAd ad);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    protected void performAdClick() {
        // With no bound ad the click is ignored; otherwise it targets the ad's first click key.
        if (mAd != null) {
            onAdClick(mAd, AdClickTarget.fromAd(mAd, mAd.getFirstCurlKey()));
        }
    }

    protected void setChildClickEnabled(boolean enable) {
        // Affects only children filled after this call; listeners already attached stay in place.
        mChildClickEnabled = enable;
    }

    /**
     * Set the type of this content view
     *
     * @param adType The ad type to change to
     */
    public final void setType(final AdType adType) {
        // The type is only stored. An existing web view keeps its size, although the smart-banner
        // check on each page load reads the new value.
        mAdType = adType;
    }
}
