/*
 * Manages one AdMob banner or medium-rectangle view placed over a Corona activity, and turns SDK
 * listener callbacks into event maps for the EventDispatcher. load() requests an ad. show() needs
 * a finished load and places the view in the overlay by scaling content coordinates to device
 * pixels. hide() removes the view, at once or after a fade, and then reload() swaps in a fresh
 * AdView and loads again. The isLoaded and isLoading flags are shared by these methods and the
 * listener, and show() clears both, so each show needs a new load first.
 */
package plugin.admob.wasabi;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashMap;
import java.util.Map;

class BannerAd {
  private static final String TAG = "admob.wasabi.banner";
  private String unitId;
  AdSize size;
  private AdRequest adRequest;
  private boolean isLoaded = false;
  private boolean isLoading = false;
  private boolean isShown = false;
  /**
   * Set while a hide fade runs, so a second hide() during the fade is ignored.
   */
  private boolean isFadingOut = false;
  /**
   * Size of the app's virtual content area, used with the screen size to derive the scale factors
   * in show().
   */
  private int contentHeight;
  private int contentWidth;
  private AdView adView;
  private EventDispatcher dispatcher;

  BannerAd(String unitId, Activity activity, AdSize size, EventDispatcher dispatcher, int contentHeight, int contentWidth) {
    this.unitId = unitId;
    this.size = size;
    this.contentHeight = contentHeight;
    this.contentWidth = contentWidth;
    this.dispatcher = dispatcher;
    this.adView = new AdView(activity);
    this.adView.setAdSize(this.size);
    this.adView.setAdUnitId(this.unitId);

    // The listener must be attached to every new AdView; reload() repeats this for its
    // replacement.
    this.adView.setAdListener(getAdListener());
    this.adRequest = new AdRequest.Builder().build();
  }

  private String getStatus() {
    return this.isShown ? "shown" : "hidden";
  }

  /**
   * Every event carries phase, unitId and type "banner"; callers add extra keys such as status or
   * errorCode.
   */
  private Map<String, Object> createEvent(String phase) {
    Map<String, Object> event = new HashMap<>();
    event.put("phase", phase);
    event.put("unitId", this.unitId);
    event.put("type", "banner");
    return event;
  }

  private AdListener getAdListener() {
    return new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
        dispatcher.dispatch(createEvent("onAdClosed"));
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
        dispatcher.dispatch(createEvent("onAdOpened"));
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        // Marks the ad ready for show(); status tells the receiver whether the banner was on
        // screen when the load finished.
        isLoaded = true;
        isLoading = false;

        Map<String, Object> event = createEvent("onAdLoaded");
        event.put("status", getStatus());
        dispatcher.dispatch(event);
      }

      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // Back to the idle state, so a later load() or show() tries again.
        isLoading = false;

        Map<String, Object> event = createEvent("onAdFailedToLoad");
        event.put("errorCode", loadAdError.getCode());
        dispatcher.dispatch(event);
      }

      @Override
      public void onAdClicked() {
        super.onAdClicked();
        dispatcher.dispatch(createEvent("onAdClicked"));
      }

      @Override
      public void onAdImpression() {
        super.onAdImpression();
        dispatcher.dispatch(createEvent("onAdImpression"));
      }
    };
  }

  void load() {
    // The flags are never both true, so this skips whenever a load is running or a loaded ad is
    // waiting; only the idle state starts a request.
    if ((this.isLoading && !this.isLoaded) || (!this.isLoading && this.isLoaded)) {
      Log.d(TAG, String.format("ロード中またはロード済みなのでロードは行いません。 unitId: %s", unitId));
      return;
    }

    this.isLoading = true;
    this.isLoaded = false;
    AdRequest adRequest = new AdRequest.Builder().build();
    this.adView.loadAd(adRequest);
  }

  /**
   * The old AdView is destroyed and replaced, and both flags are cleared first so the load() guard
   * lets the new request through.
   */
  private void reload(CoronaActivity activity) {
    this.adView.destroy();
    this.isLoaded = false;
    this.isLoading = false;
    this.adView = new AdView(activity);
    this.adView.setAdSize(this.size);
    this.adView.setAdUnitId(this.unitId);

    this.adView.setAdListener(getAdListener());

    load();
  }

  private static int convertDpToPx(Context context, int dp){
    float density = context.getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5, which truncates to 28
    // px.
    return (int) ((dp * density) + 0.5);
  }

  void show(CoronaActivity activity, int contentPositionY, int contentPositionX, int fadeDuration, int paddingLeftInDP) {

    if (this.isShown) {
      Log.d(TAG, String.format("表示済みです: %s", this.unitId));
      return;
    }

    // Without a ready ad, this reports onAdFailedToShow, whose map has no type key, and starts a
    // load so a later call can succeed.
    if (!this.isLoaded) {
      Map<String, Object> event = new HashMap<>();
      event.put("phase", "onAdFailedToShow");
      event.put("unitId", this.unitId);
      dispatcher.dispatch(event);
      load();
      return;
    }

    // Clearing both flags uses up this load, so the next ad must be fetched through hide() and
    // reload().
    this.isShown = true;
    this.isLoading = false;
    this.isLoaded = false;
    dispatcher.dispatch(createEvent("onAdShown"));

    DisplayMetrics metrics = new DisplayMetrics();
    Display display = activity.getWindowManager().getDefaultDisplay();
    display.getMetrics(metrics);
    int deviceHeight = metrics.heightPixels;
    int deviceWidth = metrics.widthPixels;

    float scaleVertical = (float) deviceHeight / this.contentHeight;
    float scaleHorizontal = (float) deviceWidth / this.contentWidth;

    // The smaller scale fits the whole content on screen: with a 1080x2340 screen and 320x480
    // content, vertical is 4.875 and horizontal is 3.375, so the ratio is 3.375.
    float virtualToDeviceRatio = (scaleVertical < scaleHorizontal)? scaleVertical: scaleHorizontal;
    // Uses integer division: for 1080x1920, 1920/16 is 120 and 1080/120 is 9, so true; for
    // 1080x2340, 2340/16 is 146 and 1080/146 is 7, so false.
    boolean is16by9 = deviceWidth / (deviceHeight / 16) == 9;

    Log.d(TAG, String.format("device height: %d, device width: %d, virtualToDeviceRatio %f", deviceHeight, deviceWidth, virtualToDeviceRatio));

    FrameLayout.LayoutParams adLayout = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);

    // A medium rectangle is centred and then shifted by the content position, scaled separately on
    // each axis.
    if (this.size == AdSize.MEDIUM_RECTANGLE) {
      adLayout.gravity = Gravity.CENTER;
      adLayout.topMargin = (int) (contentPositionY * scaleVertical);
      adLayout.leftMargin = (int) (contentPositionX * scaleHorizontal);
      Log.d(TAG, String.format("topMargin: %d, leftMargin: %d, logicalTop: %d, contentHeight: %d, deviceHeight: %d"
        , adLayout.topMargin, adLayout.leftMargin, contentPositionY, this.contentHeight, deviceHeight));
    }
    else if (this.size == AdSize.BANNER || this.size == AdSize.SMART_BANNER) {
      // Any non-zero vertical position docks the banner at the bottom and zero docks it at the
      // top; horizontally it is centred and shifted by the dp padding.
      int positionV = contentPositionY != 0? Gravity.BOTTOM: Gravity.TOP;
      int positionH = Gravity.CENTER_HORIZONTAL;
      adLayout.gravity = positionV | positionH;
      adLayout.leftMargin = convertDpToPx(activity, paddingLeftInDP);

      if (positionV != Gravity.BOTTOM || is16by9 || contentPositionY == 2) {
        Log.d(TAG, "アスペクト比 16:9 の端末なので位置の微調整をしません");
      }
      else {
        // Raises the banner to the bottom edge of the fitted content: for 1080x2340 with a content
        // height of 480 at ratio 3.375, (2340 - 1620) * 0.5 gives 360 px.
        adLayout.bottomMargin = (int) ((deviceHeight - this.contentHeight * virtualToDeviceRatio) * 0.5);
        Log.d(TAG, String.format("bottom margin: %d", adLayout.bottomMargin));
      }
    }

    // If adding the view throws, the method returns without the fade and isShown stays true; a
    // zero fadeDuration also skips the animation.
    try {
      activity.getOverlayView().addView(this.adView, adLayout);
      if (fadeDuration == 0) {
        return;
      }
    }
    catch (Exception e) {
      return;
    }

    AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
    showAnimation.setDuration(fadeDuration);
    this.adView.startAnimation(showAnimation);
  }

  void hide(CoronaActivity activity, int duration) {
    if (!this.isShown) {
      Log.d(TAG, String.format("表示していないのに削除しようとしました: %s", this.unitId));
      return;
    }

    if (this.isFadingOut) {
      Log.d(TAG, String.format("非表示アニメーション中です: %s", this.unitId));
      return;
    }

    // A zero duration removes the view at once; if removal throws, the method returns before
    // reload(), so the old AdView stays in use.
    if (duration == 0) {
      this.isShown = false;
      this.isFadingOut = false;
      dispatcher.dispatch(createEvent("onAdHidden"));
      try {
        activity.getOverlayView().removeView(this.adView);
      } catch (Exception e) {
        return;
      }
      this.reload(activity);
      return;
    }

    AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
    hideAnimation.setDuration(duration);
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Setting the flag when the fade starts makes any hide() call during the fade return
        // early.
        isFadingOut = true;
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // At the end of the fade, the same steps as the immediate path run: clear the state,
        // report onAdHidden, remove the view and load a replacement.
        isShown = false;
        isFadingOut = false;
        dispatcher.dispatch(createEvent("onAdHidden"));
        activity.getOverlayView().removeView(adView);
        reload(activity);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    this.adView.startAnimation(hideAnimation);
  }

  boolean isLoaded() {
    // Logs both flags for tracing; only isLoaded is returned.
    Log.d(TAG, String.format("Banner loging state. isLoaded: %s, isLoading: %s", String.valueOf(this.isLoaded), String.valueOf(this.isLoading)));
    return this.isLoaded;
  }

  /**
   * These act on the current AdView, which reload() replaces after each hide.
   */
  void pause() {
    this.adView.pause();
  }

  void resume() {
    this.adView.resume();
  }

  void destroy() {
    this.adView.destroy();
  }
}
