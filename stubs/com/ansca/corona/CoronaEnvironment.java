// Stand-in for the Corona engine's plug-in API (the host that loads this plug-in): the running
// activity and the listeners of its runtime.
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class CoronaEnvironment {
  private static CoronaActivity coronaActivity;
  private static final List<CoronaRuntimeListener> listeners = new ArrayList<>();

  private CoronaEnvironment() {}

  public static CoronaActivity getCoronaActivity() {
    return coronaActivity;
  }

  public static void addRuntimeListener(CoronaRuntimeListener listener) {
    listeners.add(listener);
  }

  static void started(CoronaActivity activity) {
    coronaActivity = activity;
    listeners.clear();
  }

  static void tellListeners(Consumer<CoronaRuntimeListener> message) {
    for (CoronaRuntimeListener listener : new ArrayList<>(listeners)) {
      message.accept(listener);
    }
  }
}
