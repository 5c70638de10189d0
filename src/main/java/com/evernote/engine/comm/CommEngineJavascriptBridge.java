/*
 * Receives calls from the page's script and dispatches them to native code. handleJavascriptEvent
 * base64-decodes a message, wraps the bytes in a Thrift binary protocol over in-memory streams,
 * and lets a MainAppV2.Processor invoke the matching method. That method runs on a lazily created
 * CommEngineClientHandler, which is reused for every later message.
 */
package com.evernote.engine.comm;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.communicationengine.clientv2.MainAppV2;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TIOStreamTransport;
import com.evernote.ui.helper.EvernoteJavascriptInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CommEngineJavascriptBridge extends EvernoteJavascriptInterface {
  public static final Logger LOGGER = Logger.getLogger(CommEngineJavascriptBridge.class);
  public static final boolean DEBUG = !Evernote.isPublicBuild();
  public CommEngine mCommEngine;
  public MainAppV2.Iface mMainAppIface;

  public CommEngineJavascriptBridge(CommEngine commEngine) {
    super();
    mCommEngine = commEngine;
  }

  @Nullable
  public CommEngineClientHandler getCommEngineClientHandler() {
    // Returns null when no handler could be created because mCommEngine was null.
    return (CommEngineClientHandler) getMainAppIface();
  }

  @Nullable
  public MainAppV2.Iface getMainAppIface() {
    // The handler is created once and kept, so its showing-placement set carries over from one
    // message to the next. If mCommEngine is null, nothing is cached and the next call tries
    // again.
    if (mMainAppIface == null) {
      if (DEBUG) {
        LOGGER.debug("getMainAppIface - initializing new CommEngineClientHandler");
      }

      if (mCommEngine != null) {
        mMainAppIface = new CommEngineClientHandler(mCommEngine);
      } else {
        LOGGER.warn("getMainAppIface - mCommEngine is null!");
      }
    }
    return mMainAppIface;
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void handleJavascriptEvent(String message) {
    try {
      byte[] messageBytes = Base64.decode(message, android.util.Base64.DEFAULT);
      ByteArrayInputStream bis = new ByteArrayInputStream(messageBytes);
      ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
      TIOStreamTransport transport = new TIOStreamTransport(bis, bos);
      TBinaryProtocol protocol = new TBinaryProtocol(transport);
      MainAppV2.Processor processor = new MainAppV2.Processor(getMainAppIface());
      // Reads one call from the decoded bytes and invokes the handler method on the JavaScript
      // bridge thread, which is why the handler's methods run off the main thread.
      processor.process(protocol, protocol);
    } catch (Exception e) {
      // Bad base64, malformed Thrift data and handler exceptions are all logged with the raw
      // message and swallowed; the script gets no error back.
      LOGGER.error("handleJavascriptEvent - exception thrown processing message = " + message, e);
    }
  }
}
