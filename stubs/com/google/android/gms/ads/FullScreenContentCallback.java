// Stand-in for the Google Mobile Ads SDK (not served by a registry here): a full-screen ad's events.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenContentCallback {
  public static final int ERROR_CODE_INTERNAL_ERROR = 0;
  public static final int ERROR_CODE_AD_REUSED = 1;
  public static final int ERROR_CODE_NOT_READY = 2;
  /** AdError code of a show on an activity that is not in the foreground. */
  public static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

  public void onAdFailedToShowFullScreenContent(AdError adError) {}

  public void onAdShowedFullScreenContent() {}

  public void onAdDismissedFullScreenContent() {}

  public void onAdImpression() {}

  public void onAdClicked() {}

  /**
   * Stand-in only: shows the ad on activity as a user who watches it to the end, earns the reward
   * if there is one, and closes it later.
   */
  public void play(Activity activity, Runnable reward) {
    if (activity.isFinishing() || activity.isDestroyed()) {
      onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_APP_NOT_FOREGROUND));
      return;
    }
    onAdShowedFullScreenContent();
    onAdImpression();
    reward.run();
    new Handler(Looper.getMainLooper()).post(this::onAdDismissedFullScreenContent);
  }
}
