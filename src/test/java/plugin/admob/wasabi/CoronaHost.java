package plugin.admob.wasabi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Plays Corona's part for the tests and the example: builds the activity, requires the plug-in as
 * Corona does, calls init with a listener that hands on each event's fields, and calls the Lua
 * functions, idling the main looper after each as Corona's loop would.
 */
class CoronaHost {
  private static final String[] EVENT_KEYS = {"name", "phase", "type", "unitId", "status", "errorCode", "errorString"};
  final ActivityController<CoronaActivity> controller = Robolectric.buildActivity(CoronaActivity.class).setup();
  final CoronaActivity activity = controller.get();
  private final LuaState L = activity.getRuntime().getLuaState();

  CoronaHost(Consumer<Map<String, Object>> listener) {
    L.pushString("plugin.admob.wasabi");
    new LuaLoader().invoke(L);
    call("init", (JavaFunction) L -> {
      Map<String, Object> event = new LinkedHashMap<>();
      for (String key : EVENT_KEYS) {
        L.getField(1, key);
        Object value = L.toJavaObject(-1, Object.class);
        if (value != null) {
          event.put(key, value);
        }
        L.pop(1);
      }
      listener.accept(event);
      return 0;
    });
  }

  /** Calls the plug-in's function with the arguments and gives its first result as a boolean. */
  boolean call(String function, Object... args) {
    L.getField(-1, function);
    for (Object arg : args) {
      if (arg instanceof String) {
        L.pushString((String) arg);
      } else if (arg instanceof Number) {
        L.pushNumber(((Number) arg).doubleValue());
      } else {
        L.pushJavaFunction((JavaFunction) arg);
      }
    }
    L.call(args.length, 1);
    boolean result = L.toBoolean(-1);
    L.pop(1);
    shadowOf(Looper.getMainLooper()).idle();
    return result;
  }
}
