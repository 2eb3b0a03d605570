// Stand-in for JNLua, Corona's Lua binding (not served by a registry here).
package com.naef.jnlua;

public interface JavaFunction {
  /** Called with the arguments at index 1 on; returns how many results it left on top. */
  int invoke(LuaState L);
}
