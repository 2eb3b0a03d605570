// Stand-in for the Corona engine's plug-in API (the host that loads this plug-in): listener
// references and events on a Lua state.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {
  public static final int REFNIL = -1;

  private CoronaLua() {}

  /** A function, or a table with a function under eventName. */
  public static boolean isListener(LuaState L, int index, String eventName) {
    if (L.isFunction(index)) {
      return true;
    }
    if (!L.isTable(index)) {
      return false;
    }
    L.getField(index, eventName);
    boolean isListener = L.isFunction(-1);
    L.pop(1);
    return isListener;
  }

  public static int newRef(LuaState L, int index) {
    L.pushValue(index);
    return L.ref(LuaState.REGISTRYINDEX);
  }

  public static void deleteRef(LuaState L, int ref) {
    L.unref(LuaState.REGISTRYINDEX, ref);
  }

  public static void newEvent(LuaState L, String eventName) {
    L.newTable();
    L.pushString(eventName);
    L.setField(-2, "name");
  }

  /** Pops the event on top and calls the listener with it: listener(event), or listener[name](listener, event). */
  public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
    L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
    if (!L.isTable(-1)) {
      L.insert(-2);
      L.call(1, nresults);
      return;
    }
    L.getField(-2, "name");
    L.getField(-2, L.toString(-1));
    L.remove(-2);
    L.insert(-3);
    L.insert(-2);
    L.call(2, nresults);
  }
}
