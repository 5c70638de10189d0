/*
 * Adapts a WebView's built-in find-in-page to the FindInNoteProvider interface, passing search,
 * navigation and match clearing straight to the WebView and relaying its match-count callbacks to
 * the listener.
 */
package com.evernote.note.composer.richtext;

import android.webkit.WebView;

/**
 * FindInNoteProvider that uses WebView.findAllAsync().
 */
public class WebViewFindProvider implements FindInNoteProvider {

  public WebView mWebView;
  public FindInNoteProvider.Listener mListener;

  public WebViewFindProvider(WebView webView) {
    mWebView = webView;
  }

  @Override
  public void find(String searchText) {
    // The search runs asynchronously; results arrive only through the listener installed by
    // setFindListener.
    mWebView.findAllAsync(searchText);
  }

  @Override
  public void findNext(boolean forwards) {
    mWebView.findNext(forwards);
  }

  @Override
  public void clearMatches() {
    mWebView.clearMatches();
  }

  @Override
  public void setFindListener(final Listener listener) {
    // The wrapper reads mListener at callback time, so a later change to that field redirects
    // results, and null disables them. A null listener also detaches the WebView callback.
    mListener = listener;
    if (listener == null) {
      mWebView.setFindListener(null);
    } else {
      mWebView.setFindListener(new WebView.FindListener() {
        @Override
        public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
          if (mListener != null) {
            mListener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
          }
        }
      });
    }
  }
}
