/*
 * Lifecycle adapter that forwards ON_CREATE and ON_DESTROY events to the matching methods of a
 * CeJsBridgeAdapter and ignores every other event.
 */
package com.evernote.android.ce.javascript.bridge;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class CeJsBridgeAdapter_LifecycleAdapter implements GeneratedAdapter {
  public final CeJsBridgeAdapter mReceiver;

  public CeJsBridgeAdapter_LifecycleAdapter(CeJsBridgeAdapter receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // Calls flagged onAny return at once, so only the pass for a specific event reaches the
    // receiver.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_CREATE) {
      // With a MethodCallsLogger, the call happens only if approveCall allows it; with no logger,
      // it always happens.
      if (!hasLogger || logger.approveCall("onCreate$library_release", 1)) {
        mReceiver.onCreate$library_release();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onDestroy$library_release", 1)) {
        mReceiver.onDestroy$library_release();
      }
      return;
    }
  }
}
