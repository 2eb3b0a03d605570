// Stand-in for the Google Mobile Ads SDK (not served by a registry here): a rewarded ad that loads
// with no network and, when shown, is watched to the end and closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
  private FullScreenContentCallback callback = new FullScreenContentCallback() {};

  public static void load(Context context, String unitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
    request.answer(unitId, () -> loadCallback.onAdLoaded(new RewardedAd()), loadCallback::onAdFailedToLoad);
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
    callback.play(activity, () -> rewardListener.onUserEarnedReward(new RewardItem() {}));
  }
}
