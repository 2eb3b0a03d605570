/*
 * Gives Lua init, load, show, hide and isLoaded, and keeps banner, interstitial and rewarded-video
 * ad objects per unit id. init keeps the listener as a registry reference and builds the
 * EventDispatcher. Each ad object takes the dispatcher current when it is made, so init must
 * precede the first load or show of a unit id for that unit's events to reach Lua. Arguments are
 * read on the calling thread and the ad work is posted to the UI thread.
 */
package plugin.admob.wasabi;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.google.android.gms.ads.AdSize;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

/**
 * The start that Corona calls on require "plugin.admob.wasabi". Keeps one ad object per unit id
 * and type, made by the first load (or show) of the unit id. Corona calls the Lua functions on its
 * own thread, so every call of an ad object runs on the UI thread.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
  /**
   * Registry reference to the listener; REFNIL until init accepts one, and again after the runtime
   * exits.
   */
  private int listenerRef = CoronaLua.REFNIL;
  /**
   * Null until init accepts a listener; ad objects made before that keep the null they were given.
   */
  private EventDispatcher dispatcher;
  /**
   * Keyed by unit id, one map per type; the maps are only touched on the UI thread, inside posted
   * tasks or isLoaded's FutureTask.
   */
  private Map<String, BannerAd> banners = new HashMap<>();
  private Map<String, Interstitial> interstitials = new HashMap<>();
  private Map<String, RewardedVideo> rewardedVideos = new HashMap<>();

  public LuaLoader() {
    CoronaEnvironment.addRuntimeListener(this);
  }

  @Override
  public int invoke(LuaState L) {
    NamedJavaFunction[] functions = {
      named("init", this::init),
      named("load", this::load),
      named("show", this::show),
      named("hide", this::hide),
      named("isLoaded", this::isLoaded),
    };
    // Argument 1 is the module name from require; the function table that register leaves on the
    // stack is the one result.
    L.register(L.toString(1), functions);
    return 1;
  }

  private static NamedJavaFunction named(String name, JavaFunction function) {
    return new NamedJavaFunction() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public int invoke(LuaState L) {
        return function.invoke(L);
      }
    };
  }

  /**
   * The action runs later on the UI thread, so callers read every Lua argument first: the stack
   * holds them only during the Lua call.
   */
  private static void runOnUiThread(Consumer<CoronaActivity> action) {
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    activity.runOnUiThread(() -> action.accept(activity));
  }

  /**
   * The first call for a unit id creates the object with the current activity and dispatcher;
   * later calls return it unchanged.
   */
  private Interstitial interstitial(String unitId, CoronaActivity activity) {
    return interstitials.computeIfAbsent(unitId, id -> new Interstitial(id, activity, dispatcher));
  }

  private RewardedVideo rewardedVideo(String unitId, CoronaActivity activity) {
    return rewardedVideos.computeIfAbsent(unitId, id -> new RewardedVideo(id, activity, dispatcher));
  }

  /**
   * Matches exact names only; anything else, such as "BANNER" or a lower-case name, gives BANNER.
   */
  private static AdSize adSize(String name) {
    switch (name) {
      case "SMART_BANNER":
        return AdSize.SMART_BANNER;
      case "MEDIUM_RECTANGLE":
        return AdSize.MEDIUM_RECTANGLE;
      default:
        return AdSize.BANNER;
    }
  }

  /** init(listener) */
  private int init(LuaState L) {
    // A function, or a table with a function under "admob.wasabi"; anything else changes nothing
    // and raises no error.
    if (CoronaLua.isListener(L, 1, EventDispatcher.EVENT_NAME)) {
      this.listenerRef = CoronaLua.newRef(L, 1);
      this.dispatcher = new EventDispatcher(L, this.listenerRef);
    }
    return 0;
  }

  /** load(type, unitId), load("banner", unitId, size, contentHeight, contentWidth) */
  private int load(LuaState L) {
    String type = L.checkString(1);
    String unitId = L.checkString(2);
    if (type.equals("banner")) {
      AdSize size = adSize(L.checkString(3));
      int contentHeight = L.checkInteger(4);
      int contentWidth = L.checkInteger(5);
      // Size and content dimensions count only when the banner is first made; a later load of the
      // same unit id reuses the earlier ones.
      runOnUiThread(activity -> banners.computeIfAbsent(unitId,
        id -> new BannerAd(id, activity, size, dispatcher, contentHeight, contentWidth)).load());
    } else if (type.equals("interstitial")) {
      runOnUiThread(activity -> interstitial(unitId, activity).load());
    } else if (type.equals("rewardedVideo")) {
      runOnUiThread(activity -> rewardedVideo(unitId, activity).load());
    }
    return 0;
  }

  /** show(type, unitId), show("banner", unitId, y, x, fadeDuration, paddingLeft) */
  private int show(LuaState L) {
    String type = L.checkString(1);
    String unitId = L.checkString(2);
    if (type.equals("banner")) {
      int y = L.optInteger(3, 0);
      int x = L.optInteger(4, 0);
      int fadeDuration = L.optInteger(5, 0);
      int paddingLeft = L.optInteger(6, 0);
      runOnUiThread(activity -> {
        // A banner never loaded is skipped without an event, whereas show itself creates an
        // interstitial or rewarded video.
        if (banners.containsKey(unitId)) {
          banners.get(unitId).show(activity, y, x, fadeDuration, paddingLeft);
        }
      });
    } else if (type.equals("interstitial")) {
      runOnUiThread(activity -> interstitial(unitId, activity).show());
    } else if (type.equals("rewardedVideo")) {
      runOnUiThread(activity -> rewardedVideo(unitId, activity).show());
    }
    return 0;
  }

  /** hide(unitId, duration) */
  private int hide(LuaState L) {
    String unitId = L.checkString(1);
    int duration = L.optInteger(2, 0);
    runOnUiThread(activity -> {
      if (banners.containsKey(unitId)) {
        banners.get(unitId).hide(activity, duration);
      }
    });
    return 0;
  }

  /** isLoaded(type, unitId) */
  private int isLoaded(LuaState L) {
    String type = L.checkString(1);
    String unitId = L.checkString(2);
    // Runs on the UI thread with the maps; any type but "banner" or "interstitial" is answered
    // from the rewarded videos.
    FutureTask<Boolean> isLoaded = new FutureTask<>(() -> {
      if (type.equals("banner")) {
        return banners.containsKey(unitId) && banners.get(unitId).isLoaded();
      } else if (type.equals("interstitial")) {
        return interstitials.containsKey(unitId) && interstitials.get(unitId).isLoaded();
      }
      return rewardedVideos.containsKey(unitId) && rewardedVideos.get(unitId).isLoaded();
    });
    CoronaEnvironment.getCoronaActivity().runOnUiThread(isLoaded);
    try {
      // get blocks the Lua thread until the UI thread has run the task; its checked exceptions
      // come back wrapped.
      L.pushBoolean(isLoaded.get());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return 1;
  }

  @Override
  public void onLoaded(CoronaRuntime runtime) {
  }

  @Override
  public void onStarted(CoronaRuntime runtime) {
  }

  @Override
  public void onSuspended(CoronaRuntime runtime) {
    runOnUiThread(activity -> banners.values().forEach(BannerAd::pause));
  }

  @Override
  public void onResumed(CoronaRuntime runtime) {
    runOnUiThread(activity -> banners.values().forEach(BannerAd::resume));
  }

  @Override
  public void onExiting(CoronaRuntime runtime) {
    // The banners are destroyed later on the UI thread, while the listener reference is dropped at
    // once on the calling thread.
    runOnUiThread(activity -> banners.values().forEach(BannerAd::destroy));
    CoronaLua.deleteRef(runtime.getLuaState(), this.listenerRef);
    this.listenerRef = CoronaLua.REFNIL;
  }
}
