// Stand-in for the Corona engine's plug-in API (the host that loads this plug-in): a Lua runtime.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
  private final LuaState luaState;

  CoronaRuntime(LuaState luaState) {
    this.luaState = luaState;
  }

  public LuaState getLuaState() {
    return luaState;
  }
}
