// Stand-in for JNLua, Corona's Lua binding (not served by a registry here).
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
  String getName();
}
