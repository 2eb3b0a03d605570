package plugin.admob.wasabi;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import java.util.Map;

/**
 * Hands the ad objects' events to the Lua listener given to init, as a Lua event named
 * "admob.wasabi" with every key of the map, on Corona's Lua thread.
 */
class EventDispatcher {
  static final String EVENT_NAME = "admob.wasabi";
  private CoronaRuntimeTaskDispatcher taskDispatcher;
  private int listenerRef;

  EventDispatcher(LuaState L, int listenerRef) {
    this.taskDispatcher = new CoronaRuntimeTaskDispatcher(L);
    this.listenerRef = listenerRef;
  }

  void dispatch(final Map<String, Object> event) {
    this.taskDispatcher.send(new CoronaRuntimeTask() {
      @Override
      public void executeUsing(CoronaRuntime runtime) {
        LuaState L = runtime.getLuaState();
        CoronaLua.newEvent(L, EVENT_NAME);
        for (Map.Entry<String, Object> entry : event.entrySet()) {
          if (entry.getValue() instanceof Number) {
            L.pushNumber(((Number) entry.getValue()).doubleValue());
          } else {
            L.pushString(String.valueOf(entry.getValue()));
          }
          L.setField(-2, entry.getKey());
        }
        CoronaLua.dispatchEvent(L, listenerRef, 0);
      }
    });
  }
}
