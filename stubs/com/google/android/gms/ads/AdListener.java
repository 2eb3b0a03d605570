// Stand-in for the Google Mobile Ads SDK (not served by a registry here): a banner's ad events.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdClosed() {}

  public void onAdOpened() {}

  public void onAdLoaded() {}

  public void onAdFailedToLoad(LoadAdError error) {}

  public void onAdClicked() {}

  public void onAdImpression() {}
}
