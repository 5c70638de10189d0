/*
 * A one-way Thrift transport that sends encoded messages from native code into a WebView page.
 * write appends bytes to a pending buffer. flush takes that buffer, resets it, base64-encodes the
 * bytes and loads them as a javascript: URL that calls handleFromNative on the page, always on the
 * main thread. read always returns 0 and open and close do nothing, so replies from the page must
 * come through another path.
 */
package com.evernote.engine.comm;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;

public class CommEngineJSTransport extends TTransport {
  public static final String PENDING_MESSAGE_START = "javascript:handleFromNative(\"";
  public static final String PENDING_MESSAGE_END = "\")";
  public static final Logger LOGGER = Logger.getLogger(CommEngineJSTransport.class);

  public Handler mMainLooperHandler = new Handler(Looper.getMainLooper());
  /**
   * reset replaces this buffer rather than clearing it; write and flush access it under this
   * object's lock.
   */
  public ByteArrayOutputStream mPendingMessage;
  public WebView mWebView;

  public CommEngineJSTransport(WebView webView){
    super();
    mWebView = webView;
    reset();
  }

  @Override
  public void close() {}

  @Override
  public void flush(){
    final byte[] message;
    // The snapshot and reset share write's lock, so bytes written during a flush go into the next
    // message rather than being lost or sent twice.
    synchronized (this) {
      message = mPendingMessage.toByteArray();
      reset();
    }
    // WebView.loadUrl must be called on the main thread, so calls from other threads post the work
    // there.
    if (!(Looper.getMainLooper() == Looper.myLooper())) {
      LOGGER.debug("flush - called on non-UI thread, dispatching call onto the UI thread");
      mMainLooperHandler.post(new Runnable() {
        @Override
        public void run() {
          flushMessage(message);
        }
      });
      return;
    }
    flushMessage(message);
  }

  private void flushMessage(byte[] message) {
    if (mWebView == null) {
      LOGGER.error("flush - mWebView is null; aborting!");
      return;
    }

    if (message.length == 0) {
      LOGGER.warn("flush - mPendingMessage is empty; aborting flush!");
      return;
    }

    String result;

    StringBuffer sb = new StringBuffer();
    sb.append(PENDING_MESSAGE_START);
    // NO_WRAP keeps the base64 text on one line, so it stays inside the quoted JavaScript string
    // argument.
    sb.append(Base64.encodeToString(message, Base64.NO_WRAP));
    sb.append(PENDING_MESSAGE_END);
    result = sb.toString();

    LOGGER.debug("flush - writing to js:" + result);
    long startTime = System.currentTimeMillis();
    mWebView.loadUrl(result);
    long endTime = System.currentTimeMillis();
    LOGGER.debug("flush - handleFromNative took ms: " + (endTime - startTime));
  }

  @Override
  public boolean isOpen(){
    return true;
  }

  @Override
  public void open() throws TTransportException {}

  @Override
  public int read(byte[] buffer, int offset, int length) throws TTransportException {
    return 0;
  }

  public final void reset(){
    mPendingMessage = new ByteArrayOutputStream();
  }

  @Override
  public synchronized void write(byte[] buffer, int offset, int length) throws TTransportException {
    mPendingMessage.write(buffer, offset, length);
  }
}
