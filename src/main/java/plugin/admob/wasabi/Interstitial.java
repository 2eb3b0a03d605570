/*
 * Loads and shows one AdMob full-screen interstitial for an activity, and reports each lifecycle
 * step to the EventDispatcher as a map tagged with the unit id and type "interstitial". The
 * isLoaded and isLoading flags encode three states (before-load, loading, loaded), which gate
 * load() so only one request runs at a time. A successful load stores the ad and attaches the
 * full-screen callback. show() displays the ad and resets to before-load, and dismissal starts the
 * next load, so the unit is preloaded again after each view.
 */
package plugin.admob.wasabi;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

class Interstitial  {
  private static final String TAG = "admob.interstitial";
  private EventDispatcher dispatcher;
  private AdRequest adRequest;
  private InterstitialAd mInterstitialAd;
  /**
   * Outside the constructor and initializer, these flags are changed only through the setAs
   * methods, which always set both together.
   */
  private Boolean isLoaded;
  private Boolean isLoading = false;
  private String unitId;
  private Activity activity;

  Interstitial(String unitId, Activity activity, EventDispatcher dispatcher) {
    this.isLoaded = false;
    this.unitId = unitId;
    this.activity = activity;
    this.dispatcher = dispatcher;
  }

  boolean isLoaded() {
    return this.isLoaded;
  }

  /**
   * True only while a request is in flight; setAsLoading keeps isLoaded false, so this matches the
   * loading state.
   */
  private boolean isLoading() {
    return this.isLoading && !this.isLoaded;
  }

  private boolean isBeforeLoad() {
    return !this.isLoaded && !this.isLoading;
  }

  void load() {
    Log.d(TAG, String.format("load() が呼ばれました。 isLoaded: %s, isLoading: %s", String.valueOf(this.isLoaded), String.valueOf(this.isLoading)));
    // A second load() while loading or while an ad is ready does nothing; only the before-load
    // state sends a request.
    if (isLoading() || isLoaded()) {
      Log.d(TAG, String.format("ロード中またはロード済みなのでロードは行いません。 unitId: %s", unitId));
    } else {
      this.setAsLoading();

      AdRequest adRequest = new AdRequest.Builder().build();

      InterstitialAd.load(activity,unitId, adRequest, new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
          // The mInterstitialAd reference will be null until
          // an ad is loaded.
          mInterstitialAd = interstitialAd;

          // The state becomes loaded before the event is dispatched, so isLoaded() already returns
          // true when onAdLoaded goes out.
          setAsLoaded();

          dispatcher.dispatch(createEvent("onAdLoaded"));

          mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            // Nothing reloads here. show() has already reset the state, so the next show() starts
            // a load.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              // Called when fullscreen content failed to show.
              super.onAdFailedToShowFullScreenContent(adError);
              Map<String, Object> event = createEvent("onAdFailedToShow");
              event.put("errorCode", adError.getCode());
              dispatcher.dispatch(event);
            }

            @Override
            public void onAdShowedFullScreenContent() {
              // Called when ad is shown.
              super.onAdShowedFullScreenContent();
              dispatcher.dispatch(createEvent("onAdShown"));
            }

            @Override
            public void onAdDismissedFullScreenContent() {
              dispatcher.dispatch(createEvent("onAdHidden"));
              Log.d(TAG, "インタースティシャル動画が閉じられました。再ロードします");
              // Resetting to before-load lets the load() guard pass, so the next ad is requested
              // as soon as this one closes.
              setAsBeforeLoad();
              load();
            }

            @Override
            public void onAdImpression() {
              // Called when an impression is recorded for an ad.
              super.onAdImpression();
              dispatcher.dispatch(createEvent("onAdImpression"));
            }

            @Override
            public void onAdClicked() {
              // Called when ad is clicked.
              super.onAdClicked();
              dispatcher.dispatch(createEvent("onAdClicked"));
            }
          });

        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          // Handle the error
          mInterstitialAd = null;

          // Returns to before-load so a later load() or show() retries; no retry is scheduled
          // here.
          setAsBeforeLoad();

          Map<String, Object> event = createEvent("onAdFailedToLoad");
          event.put("errorCode", loadAdError.getCode());
          dispatcher.dispatch(event);
        }
      });
    }
  }

  void show() {
    if (isLoaded()) {
      // The state is reset after the call so this ad object is not offered to a second show().
      this.mInterstitialAd.show(this.activity);
      this.setAsBeforeLoad();
    } else {
      // Unlike the banner, a show() without a ready ad dispatches no event; it only starts a load.
      this.setAsBeforeLoad();
      load();
    }
  }

  private Map<String, Object> createEvent(String phase) {
    Map<String, Object> event = new HashMap<>();
    event.put("phase", phase);
    event.put("unitId", this.unitId);
    event.put("type", "interstitial");
    return event;
  }

  private void setAsLoaded() {
    Log.d(TAG, "ロード済みに遷移します");
    this.isLoaded = true;
    this.isLoading = false;
  }

  private void setAsLoading() {
    Log.d(TAG, "ロード中に遷移します");
    this.isLoaded  = false;
    this.isLoading = true;
  }

  private void setAsBeforeLoad() {
    Log.d(TAG, "ロード前に遷移します");
    this.isLoaded  = false;
    this.isLoading = false;
  }
}
