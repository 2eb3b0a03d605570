// Stand-in for the Corona engine's plug-in API (the host that loads this plug-in).
package com.ansca.corona;

public interface CoronaRuntimeListener {
  void onLoaded(CoronaRuntime runtime);

  void onStarted(CoronaRuntime runtime);

  void onSuspended(CoronaRuntime runtime);

  void onResumed(CoronaRuntime runtime);

  void onExiting(CoronaRuntime runtime);
}
