/*
 * A deprecated subclass of AdView that adds no behaviour; each of its three constructors passes
 * its arguments unchanged to the matching AdView constructor.
 */
package in.ubee.android.view;

import android.content.Context;
import android.util.AttributeSet;

import in.ubee.api.ads.AdView;

/**
 * @deprecated use {@link AdView} instead.
 */
@Deprecated
public final class AdvertisementView extends AdView {
  public AdvertisementView(Context context) {
    super(context);
  }

  public AdvertisementView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdvertisementView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

}
