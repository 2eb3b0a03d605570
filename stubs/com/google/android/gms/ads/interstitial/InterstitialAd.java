// Stand-in for the Google Mobile Ads SDK (not served by a registry here): an interstitial that loads
// with no network and, when shown, is watched and closed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
  private FullScreenContentCallback callback = new FullScreenContentCallback() {};

  public static void load(Context context, String unitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
    request.answer(unitId, () -> loadCallback.onAdLoaded(new InterstitialAd()), loadCallback::onAdFailedToLoad);
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity) {
    callback.play(activity, () -> {});
  }
}
