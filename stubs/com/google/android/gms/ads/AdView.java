// Stand-in for the Google Mobile Ads SDK (not served by a registry here): a banner view that loads
// with no network, records an impression once on screen and takes clicks.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  private String adUnitId;
  private AdListener adListener = new AdListener() {};

  public AdView(Context context) {
    super(context);
  }

  public void setAdSize(AdSize adSize) {}

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    request.answer(adUnitId, () -> adListener.onAdLoaded(), error -> adListener.onAdFailedToLoad(error));
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    adListener.onAdImpression();
  }

  @Override
  public boolean performClick() {
    adListener.onAdClicked();
    adListener.onAdOpened();
    adListener.onAdClosed();
    return super.performClick();
  }

  public void pause() {}

  public void resume() {}

  /** A destroyed view reports nothing more. */
  public void destroy() {
    adListener = new AdListener() {};
  }
}
