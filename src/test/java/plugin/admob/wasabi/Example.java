package plugin.admob.wasabi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start as Corona makes it: requires the plug-in, prints every event its listener gets, and
 * loads and shows each kind of ad. Run it with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void showsEachKindOfAd() {
    CoronaHost corona = new CoronaHost(System.out::println);
    corona.call("load", "banner", "banner-unit", "BANNER", 480, 320);
    corona.call("show", "banner", "banner-unit", 480, 0, 0, 0);
    corona.call("hide", "banner-unit", 0);
    corona.call("load", "interstitial", "interstitial-unit");
    corona.call("show", "interstitial", "interstitial-unit");
    corona.call("load", "rewardedVideo", "rewarded-unit");
    corona.call("show", "rewardedVideo", "rewarded-unit");
  }
}
