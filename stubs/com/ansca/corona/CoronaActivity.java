// Stand-in for the Corona engine's activity (the host that loads this plug-in): a Lua runtime, and
// an overlay view laid over the app; its runtime listeners hear of the activity's lifecycle.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.naef.jnlua.LuaState;

public class CoronaActivity extends Activity {
  private final CoronaRuntime runtime = new CoronaRuntime(new LuaState());
  private FrameLayout overlayView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overlayView = new FrameLayout(this);
    setContentView(overlayView);
    CoronaEnvironment.started(this);
  }

  public FrameLayout getOverlayView() {
    return overlayView;
  }

  public CoronaRuntime getRuntime() {
    return runtime;
  }

  @Override
  protected void onPause() {
    super.onPause();
    CoronaEnvironment.tellListeners(listener -> listener.onSuspended(runtime));
  }

  @Override
  protected void onResume() {
    super.onResume();
    CoronaEnvironment.tellListeners(listener -> listener.onResumed(runtime));
  }

  @Override
  protected void onDestroy() {
    CoronaEnvironment.tellListeners(listener -> listener.onExiting(runtime));
    super.onDestroy();
  }
}
