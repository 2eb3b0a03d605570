// Stand-in for the Corona engine's plug-in API (the host that loads this plug-in): hands tasks to
// the runtime of a Lua state, later, as Corona does on its Lua thread (here the main looper).
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
  private final CoronaRuntime runtime;

  public CoronaRuntimeTaskDispatcher(LuaState luaState) {
    runtime = new CoronaRuntime(luaState);
  }

  public void send(CoronaRuntimeTask task) {
    new Handler(Looper.getMainLooper()).post(() -> task.executeUsing(runtime));
  }
}
