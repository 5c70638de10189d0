package com.evernote.note.composer.richtext;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.IPageViewController;
import com.evernote.eninkcontrol.store.PenkitUtils;
import com.evernote.eninkcontrol.util.InkPageSignature;
import com.evernote.log.CriticalBreadcrumbLogger;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.CeResourceCache;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeInterface;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeUndoManager;
import com.evernote.note.composer.richtext.ce.CeWebChromeClient;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.note.composer.richtext.ce.CeWebViewClient;
import com.evernote.note.composer.richtext.ce.FakeScrollbar;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.SystemUtils;
import com.evernote.validation.DataLossException;
import com.obnevio.everconnection.R;
import com.obnevio.note.composer.richtext.ce.event.IContentChangedEventListener;
import com.obnevio.supernote.note.SuperNoteFragment;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rich text composer that hosts the editor in a CeWebView and talks to it through a JavaScript
 * bridge. It also handles the bridge's callbacks for attachments, links, resources and focus.
 */
public class RichTextComposerCe extends RichTextComposer<CeNoteFragment> implements CeInterface, CeCommandDialog.CeCommandDialogCallback, SoftKeyboardStateHelper.SoftKeyboardStateListener, IContentChangedEventListener, CeJavascriptBridge.TrackerDelegate
{
    public static final Logger LOGGER = Logger.getLogger(RichTextComposerCe.class);
    public String mAttachmentEditRef;

    @Nullable
    public CeJavascriptBridge mBridge;

    @Nullable
    public IEditorSwitchObservable mEditorSwitchObservable;
    public FakeScrollbar mFakeScrollbar;
    public CountDownLatch mFinalStatsCallLatch;
    public FindInNoteProvider.Listener mFindInNoteListener;
    //adapter between the generic findInNote interface and the rich text editor:
    public FindInNoteProvider mFindInNoteProvider;
    public ViewTreeObserver.OnGlobalFocusChangeListener mFocusChangeListener;
    public ViewGroup mNoteHeaderContainer;

    @Nullable
    public CeWebView mWebView;

    /**
     * This controls whether the keyboard shows up after the WebView regains focus.
     * The initial value is true.
     */
    public boolean mShowKeyboardOnResume = true;
    public CeResourceCache mResources = new CeResourceCache();
    public String mSelection = null;
    public String mLastSelection = null;
    public boolean mInError = false;
    public final CeUndoManager mUndoManagerCe;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void onFinishInflate() {

        try {
            // This test preference throws on purpose, which drives the same error path as a
            // WebView that fails to initialise.
            if (Pref.Test.MOCK_WEBVIEW_UPDATE.getValue()) {
                throw new Exception("Mock Webview Update");
            }
            ViewStub stub = findViewById(R.id.common_editor);
            mWebView = (CeWebView) stub.inflate();

            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo packageInfo = WebView.getCurrentWebViewPackage();
                if (packageInfo != null) {
                    LOGGER.debug("WebView version: " + packageInfo.versionName);
                }

                setRenderPriority();
            }

            mWebView.setBackgroundColor(mWebView.getResources().getColor(com.evernote.android.ce.R.color.ce_background));

            // Exposed to page script as "androidUtils". Only methods annotated with
            // @JavascriptInterface can be called from JavaScript.
            mWebView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                @SuppressWarnings("unused")
                public String convertEvernoteLinkToPublicLink(String url) {
                    return NoteLinkHelper.convertEvernoteNoteLinkToPublicUrl(mActivity.getAccount(), url);
                }
            }, "androidUtils");

            // draw the scrollbar on top of the WebView content
            mWebView.setVerticalScrollbarOverlay(true);

            mFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    // focus moving from the editor to the title must not scroll the editor
                    LOGGER.debug("onGlobalFocusChanged(): keyboard " + oldFocus + " -> " + newFocus);
                    // This applies only when focus moves from the editor to the title view. Scroll
                    // events are muted first, so that removing the cursor does not scroll the
                    // editor.
                    if (oldFocus == mWebView && newFocus != null && newFocus.getId() == com.radaee.R.id.title) {
                        LOGGER.debug("onGlobalFocusChanged(): temporarily ignoring webview scroll events");
                        mWebView.ignoreScrollEventsTemporarily();
                        mWebView.removeCursorAndFocus();
                        setSelection(null);
                    }
                }
            };

            mWebView.getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusChangeListener);

            if (!isInEditMode()) {
                if (Global.features().isUserInternalBuild()) {
                    // allow debugging on-device WebViews using "chrome://inspect" in local Chrome
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                WebSettings settings = mWebView.getSettings();

                settings.setJavaScriptEnabled(true);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
                // 8 * 1024 * 1024 = 8 MiB of application cache.
                settings.setAppCacheMaxSize(8 * 1024 * 1024);
                settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
                settings.setAppCacheEnabled(true);

                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

                settings.setAllowFileAccess(true);
            }

            mWebView.setWebChromeClient(new CeWebChromeClient());
            mWebView.setWebViewClient(new CeWebViewClient(this) {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    if (RichTextComposerCe.this.mEditorSwitchObservable != null) {
                        // Message 102 is sent 300 ms after load, and only when an editor-switch
                        // observer is registered.
                        RichTextComposerCe.this.mHandler.sendMessageDelayed(RichTextComposerCe.this.mHandler.obtainMessage(102), 300);
                    }
                }
            });
            mWebView.setCopyPasteEventCallback(isSupernote(), new CeWebView.CopyPasteCallback() {
                @Override
                public void onCopy() {
                    if (mFragment instanceof SuperNoteFragment) {
                        ((SuperNoteFragment) mFragment).proceedCopyEvent();
                    }
                }

                @Override
                public void onCut() {
                    if (mFragment instanceof SuperNoteFragment) {
                        ((SuperNoteFragment) mFragment).proceedCutEvent();
                    }
                }
            });

            mWebView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mFragment.updateEditSkittleAppearance();
                }
            });

            // keep the note header and the fake scrollbar in step with the editor's scroll position
            mWebView.setOnScrollChangedListener(new StretchScrollView.ScrollChangedListener() {
                @Override
                public void onScrollChanged(int newX, int newY, int oldX, int oldY) {

                    // Scroll events that arrive before the note is loaded do not move the header
                    // or the scrollbar.
                    if (!isNoteLoaded()) {
                        return;
                    }

                    if (mNoteHeaderContainer != null) {
                        // A negative offset makes the header scroll up with the content. For
                        // example, newY = 120 moves the header 120 px up.
                        mNoteHeaderContainer.setTranslationY(-newY);
                    }

                    if (mFakeScrollbar != null) {
                        mFakeScrollbar.setOffset(newY);
                    }

                    mFragment.onScrollChanged(newX, newY, oldX, oldY);
                }
            });

            mWebView.setOnScaleChangedListener(new CeWebView.ScaleChangedListener() {
                @Override
                public void onScaleChanged(float ratio) {
                    updateEditorOffset();
                }
            });

            mWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                private Runnable requestLayoutRunnable;

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (mFakeScrollbar != null) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFakeScrollbar.getLayoutParams();
                        // The fake scrollbar is kept as tall as the WebView. requestLayout is
                        // posted rather than called, because this runs during a layout pass. One
                        // runnable is created and reused for every change.
                        layoutParams.height = bottom - top;

                        if (requestLayoutRunnable == null) {
                            requestLayoutRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    mFakeScrollbar.requestLayout();
                                }
                            };
                        }

                        mHandler.post(requestLayoutRunnable);
                    }
                }
            });

            // The bridge must exist before setBridge is called, since setBridge receives mBridge.
            setupJSBridge();
            mWebView.setUndoManager(mUndoManagerCe);
            mWebView.setBridge(mBridge, isUno());

            mWebView.loadData("", "text/html", null);
            mFindInNoteProvider = new WebViewFindProvider(mWebView);
            if (mFindInNoteListener != null){
                mFindInNoteProvider.setFindListener(mFindInNoteListener);
            }
            if (!isInEditMode()) {
                loadEmptyUrl();
            }

            super.onFinishInflate();

        } catch (Exception e) {
            // Any failure above leaves the composer in the error state and shows the
            // WebView-unavailable message instead of the editor.
            LOGGER.error("Error initializing web view", e);
            mInError = true;
            mFragment.showError(R.string.webview_not_available);
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, boolean showKeyboard) {
        if (gainFocus) {
            LOGGER.debug("onFocusChanged(): startEditing");
            mFragment.startEditing();
        }

        // The soft keyboard is not shown while the ink editor is open, even when asked for.
        if (showKeyboard && !mIsInkEditorOpen) {
            LOGGER.debug("onFocusChanged(): show keyboard!");
            KeyboardUtil.showKeyboard(mActivity, mActivity.getCurrentFocus());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The ink page controller gets the first chance at key events. Keys it does not consume
        // fall through to the default handling.
        if (mIsInkEditorOpen) {
            if (mENInkControlFragment != null) {
                IPageViewController iPageViewController = mENInkControlFragment.getPageViewController();
                if (iPageViewController != null) {
                    if(iPageViewController.onKeyDown(keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLinkInsertResult(JSONObject result) {
        mFragment.hideProgressDialog();
        try {
            // getString throws when "error" is absent. The catch below treats that case as
            // success, so the failure toast appears only when the key is present.
            String error = result.getString("error");
            if (error != null) {
                Toast.makeText(mActivity, R.string.creating_doc_failure, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // success
        }
    }

    @Override
    public void onLoadNewNote() {
        super.onLoadNewNote();
        if (isBridgeAvailable()) {
            // The bridge is reset and the selection cleared before the empty page loads, so
            // nothing from the previous note carries over.
            mBridge.reset();
        }
        setSelection(null);
        loadEmptyUrl();
    }

    @Override
    public void onOpenAttachment(JSONObject attachment) throws JSONException {
        String action = attachment.optString("action");
        String eventType = attachment.optString("eventType");
        clearFocusFromWebView();
        // The reference is stored before the lookup, so it stays set even when no matching
        // attachment is found. getString throws if "reference" is missing.
        mAttachmentEditRef = attachment.getString("reference");
        Attachment attachmentObj = getAttachment(attachment);
        if (attachmentObj == null) {
            LOGGER.debug("onOpenAttachment attachment is null");
            return;
        }

        try {
            InkPageSignature inkPageSignatureFromAttachment = attachmentObj.mInkSignature;
            // The ink signature is worked out from the attachment's href and mime only once, then
            // cached on the attachment. If extraction throws, the signature stays null and the
            // attachment is opened for viewing.
            if (inkPageSignatureFromAttachment == null) {
                String attachmentUrl = attachment.optString("href");
                String attachmentMime = attachment.optString("mime");
                inkPageSignatureFromAttachment = InkPageSignature.extractInkPageSignature(mContext, Uri.parse(attachmentUrl), attachmentMime);
                attachmentObj.mInkSignature = inkPageSignatureFromAttachment;

                if (inkPageSignatureFromAttachment == null) {
                    LOGGER.debug("onOpenAttachment income mInkSignature == null");
                } else {
                    LOGGER.debug("onOpenAttachment income mInkSignature :" + attachmentObj.mInkSignature);
                }
            } else {
                LOGGER.debug("onOpenAttachment mInkSignature : " + attachmentObj.mInkSignature);
            }
        } catch (Exception e) {
            LOGGER.error("onOpenAttachment error: " + e.getMessage());
        }
        LOGGER.debug("onOpenAttachment " + attachmentObj);
        // A context action or a press always goes to the long-click handler, whether or not the
        // attachment has ink.
        if ("android-context".equals(action) || "press".equals(eventType)) {
            mRTEWatcher.onResourceViewGroupLongClick(attachmentObj);
        } else if (attachmentObj.mInkSignature == null) {
            toViewAttachment(attachmentObj, false);
        }
        else if (attachmentObj.mInkSignature.isHuaweiSignature || isPenKitContentClass()) {
            if (PenkitUtils.isPenKitAvailable()) {
                resetPenKitEnable(true);
                toStartEditInk(attachmentObj);
            } else {
                toViewAttachment(attachmentObj, false);
            }
        } else {
            resetPenKitEnable(false);
            toStartEditInk(attachmentObj);
        }
    }

    public final void onOpenEvernoteLink(final Uri evernoteUri) {
        // save an edited note before opening the link
        if (mFragment.isExistsOnServer() && mFragment.verifyDirtyStateImmediate()) {
            mFragment.saveAndSync(false, new Runnable() {
                @Override
                public void run() {
                    mFragment.doOpenEvernoteLink(evernoteUri);
                    if (isSupernote()) {
                        mFragment.startEditing();
                    }
                }
            });
        } else {
            mFragment.doOpenEvernoteLink(evernoteUri);
        }
    }

    @Override
    public void onOpenLink(JSONObject data) throws JSONException {
        final Uri uri = Uri.parse(data.getString("href"));
        LOGGER.warn("onOpenLink(): " + data);
        onOpenLink(uri.normalizeScheme());
    }

    @Override
    public void onPause() {
        super.onPause();

        final boolean hasFocus = webViewHasFocus() && mFragment.isInEditMode() && (mFragment.mActivity.isSoftKeyboardVisible() || hasHardwareKeyboard()) && mFragment.isUserEditing();
        LOGGER.debug("onPause(): " + webViewHasFocus() + " && " + mFragment.isInEditMode() + " && (" + mFragment.mActivity.isSoftKeyboardVisible() + " || " + hasHardwareKeyboard() + ") && " + mFragment.isUserEditing() + " resulting with mShowKeyboardOnResume:" + mShowKeyboardOnResume + "->" + (mShowKeyboardOnResume && isNoteLoaded() || hasFocus));

        // The keyboard flag stays true only if it was already true and a note is loaded, or if the
        // editor has focus right now while editing with a keyboard up. For example, a flag of true
        // with no note loaded becomes false unless hasFocus is true.
        mShowKeyboardOnResume = mShowKeyboardOnResume && isNoteLoaded() || hasFocus;

        // A new latch is made on each pause and is counted down only inside the stats callback.
        // When the bridge is unavailable it stays at one.
        mFinalStatsCallLatch = new CountDownLatch(1);
        if (isBridgeAvailable()) {
            mBridge.queryCommandValue(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.STATS), false, new com.evernote.util.function.Consumer<String>() {
                @Override
                public void accept(String value) {
                    processStats(value);
                    if (isUno()) {
                        // keep the selection reported by the last stats call
                        mLastSelection = mSelection;
                    }
                    LOGGER.debug("******* onPause(): processed stats! " + mSelection);
                    mFinalStatsCallLatch.countDown();
                }
            });
        }
    }

    @Override
    public void onResourcesChanged(JSONObject resources) {
        boolean changed = false;
        if (resources != null) {
            try {
                String hash;
                String ref;
                // removed attachments
                if (resources.has("removed")) {
                    JSONArray removed = resources.optJSONArray("removed");
                    if (removed != null) {
                        for (int i = 0; i < removed.length(); ++i) {
                            JSONObject res = removed.optJSONObject(i);
                            if (res != null) {
                                ref = res.optString("reference");
                                if (ref == null) {
                                    LOGGER.warn("***TODO*** onResourcesChanged(): while removing, ref is NULL");
                                }
                                // The attachment being edited is forgotten once the editor reports
                                // it removed, so later results are not applied to a reference that
                                // no longer exists.
                                if (mAttachmentEditRef != null && ref != null && TextUtils.equals(mAttachmentEditRef, ref)) {
                                    LOGGER.debug("onResourcesChanged unsetting mAttachmentEditRef from " + mAttachmentEditRef + " to null since it was removed");
                                    mAttachmentEditRef = null;
                                }
                                hash = res.has("hash") ? res.optString("hash") : null;
                                // A removed entry is dropped from the cache only when it carries
                                // both a hash and a reference. The breadcrumb below is recorded
                                // for every non-null entry either way.
                                if (mResources != null && hash != null && ref != null) {
                                    LOGGER.debug("onResourcesChanged(): removed " + hash + "/" + ref);
                                    mResources.remove(hash, ref);
                                    changed = true;
                                }
                                // sending a breadcrumb about the deleted resource
                                CriticalBreadcrumbLogger.recordResourceDelete(res);

                            }
                        }
                    }
                }
                // added attachments
                if (resources.has("added")) {
                    JSONArray added = resources.optJSONArray("added");
                    if (added != null) {
                        for (int i = 0; i < added.length(); ++i) {
                            JSONObject res = added.optJSONObject(i);
                            if (res != null) {
                                hash = res.has("hash") ? res.optString("hash") : null;
                                ref = res.optString("reference");
                                // Entries without a hash, and hash/reference pairs already in the
                                // cache, are skipped, so a repeated "added" report does not
                                // replace the cached attachment.
                                if (hash != null && mResources != null && mResources.getAttachmentByHashAndRef(hash, ref) == null) {
                                    try {
                                        AttachmentCe resource = AttachmentCe.getAttachmentFromJson(mContext, mFragment.getNoteGuid(), res, hash, mResources);
                                        // checking that the resource added to the resource cache has a non null URI
                                        if(resource.getUri()==null || "null".equals(resource.getUri().toString())){
                                            CriticalBreadcrumbLogger.recordPotentialDataLoss(res);
                                            SystemUtils.reportException(new DataLossException("Potential data loss issue, resource returned from CE has null URI"));
                                        }else{
                                            LOGGER.debug("onResourcesChanged(): added " + hash + " " + resource);
                                            mResources.put(resource, hash);
                                            changed = true;
                                        }
                                    } catch (Exception ex) {
                                        LOGGER.error("onResourcesChanged(): Can't parse returned resource", ex);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("onResourcesChanged()", ex);
            }
        } else {
            // A null payload means no diff is available, so all resources are refreshed instead.
            refreshResources(false, null);
        }
        // Edits reported before the note has finished loading do not mark the note as changed.
        if (changed && isNoteLoaded()) {
            setChanged(true);
        }
    }

}
