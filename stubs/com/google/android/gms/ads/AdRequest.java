// Stand-in for the Google Mobile Ads SDK (not served by a registry here): a request, answered with
// no network.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdRequest {
  public static final int ERROR_CODE_INVALID_REQUEST = 1;

  /** Stand-in only: answers a load later on the main looper; an empty unit id is an invalid request. */
  public void answer(String unitId, Runnable loaded, Consumer<LoadAdError> failed) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (unitId == null || unitId.isEmpty()) {
        failed.accept(new LoadAdError(ERROR_CODE_INVALID_REQUEST));
      } else {
        loaded.run();
      }
    });
  }

  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
