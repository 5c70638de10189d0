package com.evernote.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.EvernoteJavascriptInterface;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.ContentClassUiHandler;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    public static final Logger LOGGER = Logger.getLogger(NoteViewFragment.class.getSimpleName());
    public EvernoteWebView mWebView;
    public final Object mLock = new Object();
    public float mDensity;
    public FrameLayout mNoteHeaderContainer;

    public EditSkittle mEditSkittleSlideLayout;
    public ViewGroup mNoteLoadingInfo;
    public ViewGroup mNoteLoadingInnerLayout;
    public TextView mNoteLoadingText;
    public ImageView mNoteLoadingErrorIcon;
    public String mCurrentLoadingUri;
    public View mNoteLoadingReloadButton;
    public final ContentClassUiHandler contentClassUiHandler;

    public boolean mbIsSearch;
    public boolean mLoadError;
    public boolean mLongClicked;

    public String mLinkUri;
    public String mResourceUri;
    public Integer mResourcePosition;

    public volatile boolean mWebViewRenderingFinished;
    public volatile boolean mShowingInlinePremiumView;

    public PassphraseRequest mPassphraseRequest;

    //
    // Flags affecting buttons on the action bar
    //

    public boolean mbNoteContentLoaded;
    public boolean mNeedsReclipButton;
    public boolean mNeedsViewOriginal;

    public boolean mIsEditableContentClass;


    /* Last successfully loaded page state */

    public final WebPageLoadState mWebPageLoadState = new WebPageLoadState();

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    public class PassphraseRequest {
        public String mEncryptedContent;
        public int mIndex;
        public String mHint;
        public boolean mIsAES;
        public String mDecryptedContent;

        public PassphraseRequest(String encrypted, int index, String hint, boolean isAES) {
            mEncryptedContent = encrypted;
            mIndex = index;
            mHint = hint;
            mIsAES = isAES;
        }
    }

    public class UriWithFileName {
        public Uri uri;
        public String filename;
        public long fileLength;

        private UriWithFileName() {}
    }

    public class NoteWebViewClient extends EvernoteWebView.EvernoteWebViewClient {

        public boolean waitingForFirstLayout = true;

        @Override
        public void onLayoutEvent() {
            if (!isAttachedToActivity()) {
                return;
            }

            // Only the first layout after onPageStarted decides whether the loading panel stays
            // visible; onPageStarted sets the flag again.
            if (waitingForFirstLayout) {
                waitingForFirstLayout = false;
                if (mLoadError) {
                    mNoteLoadingInfo.setVisibility(View.VISIBLE);
                } else {
                    mNoteLoadingInfo.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (!isAttachedToActivity()) {
                return;
            }
            // Only the URL that was requested is handled; mCurrentLoadingUri is cleared further
            // down, so a repeat callback for the same URL also stops here.
            if (mCurrentLoadingUri == null || !mCurrentLoadingUri.equals(url)) {
                // Nothing is being loaded, or a different page has been requested in the meantime;
                // updating the UI now would show data from the page still displayed
                return;
            }

            synchronized (mLock) {
                if (!mbIsExited) {
                    mWebViewRenderingFinished = true;

                    if (mShowingInlinePremiumView) {
                        // webview has rendered; hide the premium view so the webview is on top
                        mShowingInlinePremiumView = false;
                        RenderAwareWebViewClient.LOGGER.info("layering webview on top of premium view");
                        mNoteLoadingInfo.setVisibility(View.GONE);
                    }

                    // show webview when rendering finished
                    ((View) mWebView.getParent()).setVisibility(View.VISIBLE);

                    RenderAwareWebViewClient.LOGGER.debug("onPageFinished()::url=" + url);

                    if (!TextUtils.isEmpty(mCurrentLoadingUri) && mCurrentLoadingUri.equals(url)) {
                        if (mLoadError) {
                            mNoteLoadingInfo.setVisibility(View.VISIBLE);
                        } else {
                            mbNoteContentLoaded = true;
                            mNoteLoadingInfo.setVisibility(View.GONE);

                            updateLastViewed(mLinkedNotebookGuid);
                            refreshToolbar();
                            if (mNeedsViewOriginal) {
                                addClipButton(R.string.view_original_article,
                                        "javascript:Clipper.viewOriginal();");
                            }
                            if (mNeedsReclipButton) {
                                addClipButton(R.string.clip_again,
                                        "javascript:Clipper.clipAgain();");
                            }
                        }
                        setProgressBarVisibility(false);
                        mCurrentLoadingUri = null;
                        if (mbIsSearch) {
                            highlightKeywords();
                        }

                        contentClassUiHandler.showContentClassStatus();
                    }
                }

                // The header background is cleared on every matching finish, whether or not the
                // fragment has exited.
                ViewUtil.setBackground(mNoteHeaderContainer, null);
            }
            super.onPageFinished(view, url);
            // Runs even after the fragment has exited, so the load state still records the
            // finished page.
            mWebPageLoadState.onPageFinished(url);
            onContentViewInstantiated();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!isAttachedToActivity()) {
                return;
            }

            super.onPageStarted(view, url, favicon);
            waitingForFirstLayout = true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (!isAttachedToActivity()) {
                return false;
            }

            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!isAttachedToActivity()) {
                return;
            }

            // This runs before the lock is taken, so the premium view is hidden even when the
            // fragment has exited.
            if (mShowingInlinePremiumView) {
                mShowingInlinePremiumView = false;
                mNoteLoadingInfo.setVisibility(View.GONE);
            }

            synchronized (mLock) {
                if (!mbIsExited) {
                    mWebViewRenderingFinished = true;

                    mLoadError = true;
                    RenderAwareWebViewClient.LOGGER.error("onReceivedError()::errorCode=" + errorCode +
                            " description=" + description +
                            " failingUrl=" + failingUrl);
                    // The error panel with reload button is shown only when the requested page
                    // itself failed; an error on any other URL still reveals the webview.
                    if (!TextUtils.isEmpty(mCurrentLoadingUri) && mCurrentLoadingUri.equals(failingUrl)) {
                        int errorMessage = R.string.note_load_simple_error_msg;
                        if (Utils.isNetworkUnreachable(mActivity)) {
                            errorMessage = R.string.network_is_unreachable;
                        }

                        mNoteLoadingInfo.setVisibility(View.VISIBLE);
                        mNoteLoadingInnerLayout.setVisibility(View.VISIBLE);
                        mNoteLoadingErrorIcon.setVisibility(View.VISIBLE);
                        setProgressBarVisibility(false);
                        mNoteLoadingText.setText(errorMessage);
                        mNoteLoadingReloadButton.setVisibility(View.VISIBLE);
                    } else {
                        // show webview even when there is an error
                        ((View) mWebView.getParent()).setVisibility(View.VISIBLE);
                    }
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // While detached, returning true stops the WebView from navigating on its own.
            if (!isAttachedToActivity()) {
                return true;
            }

            RenderAwareWebViewClient.LOGGER.debug("shouldOverrideUrlLoading()::url=" + url);

            // A long click swallows the navigation so the link is not opened.
            if (mLongClicked) {
                return true;
            }

            synchronized (mLock) {
                // After exit, false lets the WebView load the URL itself instead of routing it
                // through loadUrl().
                if (mbIsExited) {
                    return false;
                }
            }

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (loadUrl(url)) {
                return true;
            }

            return false;
        }
    }

    public class NoteWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {

            if (!isAttachedToActivity()) {
                return;
            }

            // Every progress update above 25 in an editable content class with no content class at
            // position 0 injects initCheckBoxBlocks again, so the script may run several times per
            // load.
            if (progress > 25) {
                synchronized (mLock) {
                    if (!mbIsExited) {
                        if (mIsEditableContentClass) {
                            if (TextUtils.isEmpty(mCurrentHelper.getContentClass(0))) {
                                mWebView.loadUrl("javascript:initCheckBoxBlocks();");
                            }
                        }
                    }
                }
            }

            super.onProgressChanged(view, progress);
        }
    }

    public class JSNoteDecryptor extends EvernoteJavascriptInterface {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void decryptContent(String encryptedContent, int index, String hint, String algorithm) {
            boolean isAES = "AES".equals(algorithm);
            LOGGER.info("decryptContent::index=" + index + "::isAES=" + isAES);
            // JavaScript passes a missing hint as the string "undefined"; it is turned back into
            // null.
            if (hint != null && hint.equals("undefined")) {
                hint = null;
            }
            synchronized (NoteViewFragment.this) {
                // Only one passphrase request is kept at a time; calls made while one is pending
                // are ignored.
                if (mPassphraseRequest != null) {
                    return;
                }
                mPassphraseRequest = new PassphraseRequest(encryptedContent, index, hint, isAES);
                showDecryptPasswordDialog();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getDecryptedContent(int index) {
            LOGGER.info("getDecryptedContent::index=" + index);
            // The request is single use: a mismatched index discards it and returns null, and a
            // match returns the decrypted content and clears it.
            if (mPassphraseRequest == null || mPassphraseRequest.mIndex != index) {
                mPassphraseRequest = null;
                return null;
            }
            String result = mPassphraseRequest.mDecryptedContent;
            mPassphraseRequest = null;
            return result;
        }
    }

    public class JSNotePaddingInterface extends EvernoteJavascriptInterface {

        @JavascriptInterface
        public void onScroll() {
        }

        @JavascriptInterface
        public int getBottomPadding() {
            // Converts pixels to density-independent units for the page, truncating, e.g. 150 px
            // at density 2.0 gives 75.
            return (int) (mEditSkittleSlideLayout.getHeight() / mDensity);
        }

        @JavascriptInterface
        public int getTopPadding() {
            return (int) (mNoteHeaderContainer.getHeight() / mDensity);
        }
    }

    public class JSCheckBoxBlockInterface extends EvernoteJavascriptInterface {

        public Map<Integer, Boolean> checkBoxes = new HashMap<Integer, Boolean>();
        public String noteGuid;

        @JavascriptInterface
        public void changeCheckBox(int index, boolean isChecked) {
            if (mIsEditableContentClass && mCurrentHelper != null && !mPermissions.mNoUpdateContent) {
                // A change is recorded only for an editable content class with a helper present
                // and content updates permitted; a repeated index overwrites the earlier state.
                checkBoxes.put(Integer.valueOf(index), isChecked);
            }
        }

        @JavascriptInterface
        public void initCheckBoxBlock(int maxCount) {
            LOGGER.info("initCheckBoxBlock()::maxCount=" + maxCount);
        }

        @JavascriptInterface
        public void reset() {
            noteGuid = null;
            checkBoxes.clear();
        }
    }

    public class JSMediaClickListener extends EvernoteJavascriptInterface {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onClick(String url, String targetUrl, String sResourcePos) {
            LOGGER.debug("onClick() resourceUri=" + url + " targetUri=" + targetUrl);
            mResourceUri = url;
            mResourcePosition = null;
            if (!TextUtils.isEmpty(sResourcePos)) {
                try {
                    // An unparseable position leaves mResourcePosition null.
                    mResourcePosition = Integer.parseInt(sResourcePos);
                } catch (NumberFormatException e) {
                }
            }
            // JavaScript passes a missing target as "undefined", treated like an empty target.
            if (TextUtils.isEmpty(targetUrl) || targetUrl.equals("undefined")) {
                mLinkUri = null;
            }
            else {
                mLinkUri = targetUrl;
            }


            // Order matters: a link to another note wins over a resource, and a resource wins over
            // a plain link. The last branch may call loadUrl with a null mLinkUri.
            if (!TextUtils.isEmpty(mLinkUri) && Utils.isEvernoteUri(Uri.parse(targetUrl))) {
                //results from another note within the notebook (via search)
                loadUrl(mLinkUri);
            } else if (!TextUtils.isEmpty(mResourceUri)){
                //media or attachment link
                handleClick(mResourceUri);
            } else {
                //a regular link
                loadUrl(mLinkUri);
            }
        }
    }


    /**
     * Call back for clipper
     */
    public class ClipperJSInterface extends EvernoteJavascriptInterface {

        @JavascriptInterface
        public void clipAgain() {
            // JavascriptInterface methods run on a WebView background thread, so UI work is posted
            // to the handler.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // confirm clip again dialog
                    betterShowDialog(314);

                }
            });
        }

        @SuppressWarnings("deprecation")
        @JavascriptInterface
        public void viewOriginal() {
            GATracker.trackEvent("web_clipper", "pending_clip", "view_original", 0L);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    String url = mCurrentHelper.getSourceLink(0);
                    String prefix = "http://";
                    if (!url.startsWith("http")) {
                        url = prefix + url;
                    }
                    handleFragmentAction(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(url)));
                }
            });
        }
    }

    public class JSSDKVersionInterface extends EvernoteJavascriptInterface {

        @JavascriptInterface
        public int getSdkVersion() {
            // Lets page scripts branch on the Android API level.
            return Build.VERSION.SDK_INT;
        }
    }

    public class WebPageLoadState {

        public byte[] mLastPageLoadedContentHash;
        public byte[] mNextLoadContentHash;
        public boolean DEBUG_WEB_STATE = false;

        private WebPageLoadState() {}

        /**
         * Only the finished-load hash is saved; a pending hash is not, so a load in progress is
         * not resumed from state.
         */
        public void onSaveInstanceState(Bundle out) {
            if (mLastPageLoadedContentHash != null) {
                out.putByteArray("NOTE_LOADED_CONTENT_HASH", mLastPageLoadedContentHash);
            }
        }

        public void restoreFromSavedInstance(Bundle savedInstanceState) {
            // Without the key this sets null, which makes the next isSameContentLoaded report
            // different content.
            mLastPageLoadedContentHash = savedInstanceState.getByteArray("NOTE_LOADED_CONTENT_HASH");
        }

        public boolean hasLastPageLoadedContentHash() {
            return mLastPageLoadedContentHash != null;
        }

        /**
         * True between isSameContentLoaded(true) finding different content and the next
         * onPageFinished or reset.
         */
        public boolean isLoading() {
            return mNextLoadContentHash != null;
        }

        /**
         * Returns true only when a hash from the last finished load exists and equals the current
         * note content hash. Otherwise the last hash is dropped; with startNewLoad the current
         * hash is kept as pending until onPageFinished, without it nothing stays pending.
         */
        public synchronized boolean isSameContentLoaded(boolean startNewLoad) {

            boolean sameContent = false;
            byte[] contentNextLoad = null;
            if (mLastPageLoadedContentHash != null && mWebView != null) {
                byte[] currentLoadedHash = getCurrentNoteContentHash();
                sameContent = Arrays.equals(mLastPageLoadedContentHash, currentLoadedHash);
                contentNextLoad = currentLoadedHash;
            }

            if (!sameContent) {
                mLastPageLoadedContentHash = null;
                if (startNewLoad) {
                    // The hash is computed at most once per call; it is reused from the comparison
                    // when that ran.
                    if (contentNextLoad == null) { // not calculated above
                        contentNextLoad = getCurrentNoteContentHash();
                    }
                    mNextLoadContentHash = contentNextLoad;
                } else {
                    mNextLoadContentHash = null;
                }
            }

            if (DEBUG_WEB_STATE) {
                LOGGER.debug("WebPageLoadState: isSameContentLoaded(" + startNewLoad + "): " + sameContent
                        + " mNextLoadContentHash = " + Arrays.toString(mNextLoadContentHash));
            }

            return sameContent;
        }

        public synchronized void reset() {
            if (DEBUG_WEB_STATE) {
                LOGGER.debug("WebPageLoadState: reset():");
            }
            mLastPageLoadedContentHash = null;
            mNextLoadContentHash = null;
        }

        public synchronized void onPageFinished(String url) {

            if (DEBUG_WEB_STATE) {
                LOGGER.debug("WebPageLoadState: onPageFinished(): mNextLoadContentHash = "
                        + Arrays.toString(mNextLoadContentHash));
            }

            // Promotes the pending hash to the loaded one, so isLoading() turns false. When no
            // load was started through isSameContentLoaded(true), the loaded hash becomes null and
            // the next check reports different content.
            mLastPageLoadedContentHash = mNextLoadContentHash;
            mNextLoadContentHash = null;

            // The server USN check is rescheduled only after a load whose content hash is known.
            if (mLastPageLoadedContentHash != null) {
                rescheduleServerUsnCheck(100L);
            }
        }
    }

    public static class Extra extends SingleNoteFragment.Extra {
        public static final String EXTRA_IS_BUSINESS_NB = "IS_BUSINESS_NB";

        public static final String EXTRA_LINKED_NB = "LINKED_NB";

        public static final String EXTRA_NB_RESTRICTIONS = "LINKED_NB_RESTRICTIONS";

        /**
         * {@link String} note guid extra
         */
        public static final String EXTRA_NOTE_GUID = "GUID";

        /**
         * {@link String} name extra
         */
        public static final String EXTRA_NAME = "NAME";

        public static final String EXTRA_SEARCH_KEY = "EXTRA_KEY";

        public static final String EXTRA_SHORTCUT = "EXTRA_SHORTCUT";
        public static final String EXTRA_SHORTCUT_INVALID = "EXTRA_SHORTCUT_INVALID";

        public static final String EXTRA_NOTE_RESTRICTIONS = "NOTE_RESTRICTIONS";

        public static final String EXTRA_NOTE_STOREURL = "NOTE_STOREURL";

    }

}
