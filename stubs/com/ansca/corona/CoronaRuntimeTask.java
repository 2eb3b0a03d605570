// Stand-in for the Corona engine's plug-in API (the host that loads this plug-in).
package com.ansca.corona;

public interface CoronaRuntimeTask {
  void executeUsing(CoronaRuntime runtime);
}
