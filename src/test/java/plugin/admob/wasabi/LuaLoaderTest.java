/*
 * Drives the plug-in through CoronaHost as Lua would, recording in events each event the listener
 * receives. It checks the phases, the isLoaded answers and where the banner view lands in the
 * overlay. Each call idles the main looper, so load answers, dispatched events and posted
 * dismissals are done by the time it returns.
 */
package plugin.admob.wasabi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A 360x720 screen, not 16:9; the content is 320x480, so it fits at 1.125 and leaves 180px unused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class LuaLoaderTest {
  private final List<Map<String, Object>> events = new ArrayList<>();
  /**
   * JUnit makes a new instance per test, so each test gets a new activity, plug-in and listener.
   */
  private final CoronaHost corona = new CoronaHost(events::add);
  private final FrameLayout overlay = corona.activity.getOverlayView();

  /** The phases of the events so far, which are then forgotten. */
  private List<String> phases() {
    List<String> phases = new ArrayList<>();
    for (Map<String, Object> event : events) {
      phases.add((String) event.get("phase"));
    }
    // Clearing makes each check see only the events since the previous one.
    events.clear();
    return phases;
  }

  private Map<String, Object> lastEvent() {
    return events.get(events.size() - 1);
  }

  private FrameLayout.LayoutParams bannerLayout() {
    // Exactly one overlay child means the view read is the shown banner.
    assertEquals(1, overlay.getChildCount());
    return (FrameLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams();
  }

  @Test
  public void bannerLoadsShowsAtTheBottomAndHides() {
    corona.call("load", "banner", "b", "BANNER", 480, 320);
    assertEquals("hidden", lastEvent().get("status"));
    assertEquals("admob.wasabi", lastEvent().get("name"));
    assertEquals(asList("onAdLoaded"), phases());
    assertTrue(corona.call("isLoaded", "banner", "b"));

    corona.call("show", "banner", "b", 480, 0, 0, 0);
    assertEquals(asList("onAdShown", "onAdImpression"), phases());
    assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, bannerLayout().gravity);
    // The content, 480 high at 1.125, fills 540 of 720 px; the banner at y 480, the content's
    // bottom, sits above half of the 180 px left over, which is 90.
    assertEquals(90, bannerLayout().bottomMargin);
    // A shown banner no longer counts as loaded; hiding it loads again, as the next phases and
    // isLoaded show.
    assertFalse(corona.call("isLoaded", "banner", "b"));

    corona.call("hide", "b", 0);
    assertEquals(asList("onAdHidden", "onAdLoaded"), phases());
    assertEquals(0, overlay.getChildCount());
    assertTrue(corona.call("isLoaded", "banner", "b"));
  }

  @Test
  public void mediumRectangleIsCentredWithItsMarginsAndFadesOut() {
    corona.call("load", "banner", "m", "MEDIUM_RECTANGLE", 480, 320);
    corona.call("show", "banner", "m", 100, 20, 0, 0);
    assertEquals(Gravity.CENTER, bannerLayout().gravity);
    assertEquals(150, bannerLayout().topMargin);
    // 22 is x 20 at the 1.125 scale, 22.5, with its fraction dropped.
    assertEquals(22, bannerLayout().leftMargin);
    events.clear();

    // idling runs the frames of the fade to its end
    corona.call("hide", "m", 500);
    assertEquals(asList("onAdHidden", "onAdLoaded"), phases());
    assertEquals(0, overlay.getChildCount());
  }

  @Test
  public void bannerMistakesAreIgnoredOrReported() {
    // Show and hide of a unit id never loaded give no event, and isLoaded is false.
    corona.call("show", "banner", "never", 480, 0, 0, 0);
    corona.call("hide", "never", 0);
    assertFalse(corona.call("isLoaded", "banner", "never"));
    corona.call("load", "banner", "b", "BANNER", 480, 320);
    // Hiding a banner that is loaded but not shown gives no event either.
    corona.call("hide", "b", 0);
    assertEquals(asList("onAdLoaded"), phases());
    assertTrue(corona.call("isLoaded", "banner", "b"));

    // a banner whose load failed is not loaded: a show reports that, shows nothing and loads again
    corona.call("load", "banner", "", "BANNER", 480, 320);
    // Lua numbers arrive as Doubles, so the code is 1.0, the invalid-request code for an empty
    // unit id.
    assertEquals(1.0, lastEvent().get("errorCode"));
    corona.call("show", "banner", "", 480, 0, 0, 0);
    assertEquals(asList("onAdFailedToLoad", "onAdFailedToShow", "onAdFailedToLoad"), phases());
    assertEquals(0, overlay.getChildCount());
  }

  @Test
  public void interstitialShowsAndLoadsAgain() {
    corona.call("load", "interstitial", "i");
    assertEquals(asList("onAdLoaded"), phases());
    assertTrue(corona.call("isLoaded", "interstitial", "i"));

    corona.call("show", "interstitial", "i");
    // The dismissal is posted and runs while the call idles, so one show yields all four phases,
    // the last from loading again.
    assertEquals(asList("onAdShown", "onAdImpression", "onAdHidden", "onAdLoaded"), phases());
    assertTrue(corona.call("isLoaded", "interstitial", "i"));
  }

  @Test
  public void interstitialWithAnEmptyUnitIdFailsToLoad() {
    corona.call("load", "interstitial", "");
    assertEquals(1.0, lastEvent().get("errorCode"));
    assertEquals(asList("onAdFailedToLoad"), phases());
    assertFalse(corona.call("isLoaded", "interstitial", ""));
  }

  @Test
  public void rewardedVideoRewardsAndLoadsAgain() {
    assertFalse(corona.call("isLoaded", "rewardedVideo", "r"));
    corona.call("load", "rewardedVideo", "r");
    assertTrue(corona.call("isLoaded", "rewardedVideo", "r"));
    corona.call("show", "rewardedVideo", "r");
    // onRewarded falls between the shown and hidden phases of a single show.
    assertEquals(asList("onAdLoaded", "onAdShown", "onRewarded", "onAdHidden", "onAdLoaded"), phases());
  }

  @Test
  public void rewardedVideoFailsToShowOnAFinishingActivity() {
    corona.call("load", "rewardedVideo", "r");
    // A finishing activity makes the show fail with code 3; the failed ad is not loaded afterward,
    // and no reload follows.
    corona.activity.finish();
    corona.call("show", "rewardedVideo", "r");
    assertEquals(3.0, lastEvent().get("errorCode"));
    assertEquals("ERROR_CODE_APP_NOT_FOREGROUND", lastEvent().get("errorString"));
    assertEquals(asList("onAdLoaded", "onAdFailedToShow"), phases());
    assertFalse(corona.call("isLoaded", "rewardedVideo", "r"));
  }

  @Test
  public void bannerReportsClicksUntilTheAppExits() {
    corona.call("load", "banner", "b", "BANNER", 480, 320);
    corona.call("show", "banner", "b", 480, 0, 0, 0);
    View adView = overlay.getChildAt(0);
    events.clear();
    adView.performClick();
    // Events reach the listener through tasks on the main looper, so idling is needed after a
    // click made outside call.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(asList("onAdClicked", "onAdOpened", "onAdClosed"), phases());

    // Destroying the activity reports exit, which destroys the banners, so the view's later clicks
    // report nothing.
    corona.controller.pause().stop().destroy();
    adView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(asList(), phases());
  }
}
