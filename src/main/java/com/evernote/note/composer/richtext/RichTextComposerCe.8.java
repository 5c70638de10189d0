package com.evernote.note.composer.richtext;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.client.tracker.GATracker;
import com.evernote.eninkcontrol.store.PenkitUtils;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.CeResourceCache;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeInterface;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.note.composer.richtext.ce.ClipboardHandler;
import com.evernote.note.composer.richtext.ce.MindJavascriptBridge;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.ICeNoteRichTextListener;
import com.evernote.util.Global;
import com.evernote.util.JSONBuilder;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.SystemUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher;
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter;
import com.obnevio.note.composer.richtext.ce.event.IContentChangedEventListener;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import org.json.JSONObject;

public class RichTextComposerCe extends RichTextComposer<CeNoteFragment> implements CeInterface,
        CeCommandDialog.CeCommandDialogCallback, SoftKeyboardStateHelper.SoftKeyboardStateListener, IContentChangedEventListener, CeJavascriptBridge.TrackerDelegate {

    public static final Logger LOGGER = Logger.getLogger(RichTextComposerCe.class);

    public ViewGroup mRootView;

    @Nullable
    public CeWebView mWebView;

    public boolean mShowKeyboardOnResume = true;

    /**
     * -1 until the header height has been measured.
     */
    public int mNoteHeaderContainerHeight = -1;

    /**
     * True while a zoom reset is in progress.
     */
    public boolean mBlockMarginUpdates = false;

    public CeResourceCache mResources = new CeResourceCache();

    public View.OnKeyListener mKeyListener;

    @Nullable
    public CeJavascriptBridge mBridge;

    @Inject
    public GooglePlayServicesResolver mPlayServicesResolver;

    public boolean mIsEmpty = true;

    public String mSelection = null;
    public String mLastSelection = null;

    public FindInNoteProvider mFindInNoteProvider;
    public FindInNoteProvider.Listener mFindInNoteListener;

    public final CeCommandDispatcher mCommandDispatcher;

    public final CeEventRouter mCeEventRouter;

    @Inject
    public CeJavascriptEventParser mEventParser;

    public MetaInfo mNoteMetaInfo;

    public String mAttachmentEditRef;

    public boolean mHasShownKeyboard = false;

    /**
     * In internal builds only the first load uses the forced ENML test value
     */
    public boolean mDebugFirstLoad = true;

    public enum ContentLoadingState {
        INIT,
        STARTED,
        SHOW_PROGRESS,
        SHOW_INTEMEDIATE_DIALOG,
        CONTINUE_AFTER_INTEMEDIATE_DIALOG,
        SHOW_ERROR_DIALOG,
        COMPLETED,
    }

    public void resetAttachmentEditRef() {
        mAttachmentEditRef = null;
    }

    public final void restoreEditorFocus() {
        // If a current selection exists, an empty params object is sent. Otherwise the last
        // remembered selection is sent. The values are captured now, before the posted runnable
        // runs.
        final JSONObject params = mSelection != null ? new JSONObject() : JSONBuilder.build("selection", mLastSelection);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the handler, so find-in-note may have started in the meantime.
                // Focus is left alone in that case.
                if (mFragment.isFindingInNote()) {
                    LOGGER.debug("restoreEditorFocusIfNecessary(): user is in the middle of searching in note, no need to restore focus");
                    return;
                }

                requestRTEFocus(params, false, null);
                webViewRequestFocus();
            }
        });
    }

    public void restoreEditorFocusIfNecessary() {
        if (mShowKeyboardOnResume) {
            LOGGER.debug("restoreEditorFocusIfNecessary(): CE had focus, show Keyboard");
            restoreEditorFocus();
        }
    }

    public void restoreInkEditorIfNeeded(View view, Bundle bundle) {
        if (bundle.getBoolean("in_ink", false)) {
            startInkEditorWithAttachment(view, null, true);
        }
    }

    public void removeInk() {
        try {
            mIsInkEditorOpen = false;
            if (mRootView != null) {
                mRootView.removeView(mInkControlHolder);
            }
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            transaction.remove(mENInkControlFragment);
            transaction.commitAllowingStateLoss();
            mToolbarManager.configureInkToolBar(false);
        } catch (Exception e) {
            LOGGER.error("Removing ink", e);
        }
    }

    public void requestRTCFocus() {
        if (!isWebViewAvailable()) {
            return;
        }

        mFragment.startEditing();

        mWebView.requestFocus();

        LOGGER.debug("requestRTCFocus(): RTE_FOCUS " + SystemUtils.getCurrentStackTraceAsString(5));
        requestRTEFocus(null, false, null);
    }

    @Override
    public void requestRTCFocusOnContentLoaded() {
        if (isWebViewAvailable()) {
            if (!isBridgeAvailable()) {
                return;
            }

            // COMPLETED is recorded only when both the web view and the bridge are available.
            switchContentLoadingState(ContentLoadingState.COMPLETED);

            LOGGER.debug("requestRTCFocusOnContentLoaded(): RTE_FOCUS Content loaded! selection:" + mSelection + " " + SystemUtils.getCurrentStackTraceAsString(5));

            mFragment.startEditing();

            mWebView.requestFocus();

            JSONObject selection = null;
            // In Uno the last selection takes priority and is consumed, so it is applied only
            // once. Otherwise the current selection is used, if any.
            if (isUno() && (mLastSelection != null)) {
                selection = JSONBuilder.build("selection", mLastSelection);
                mLastSelection = null;
            }
            if (selection == null && (mSelection != null)) {
                selection = JSONBuilder.build("selection", mSelection);
            }

            requestRTEFocus(selection, false, null);
        }
    }

    public void requestForcedRTCFocus() {
        requestForcedRTCFocus(false, null);
    }

    public void requestRTCFocusFromTitle() {
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return;
        }

        mWebView.requestFocus();
        if (!mHasShownKeyboard) {
            //To make sure the web view is "under" the user finger
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis();
            // Sends a synthetic tap at 8dp from the left, just below the note header, so the web
            // view sees a touch where the caret should land. With density 2 and a header height of
            // 100, the tap lands at (16, 200). The same event is reused for ACTION_UP and then
            // recycled, so it must not be touched afterwards.
            MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 8 * Utils.getDisplayDensity(), mNoteHeaderContainerHeight * Utils.getDisplayDensity(), 0);
            downEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            mWebView.dispatchTouchEvent(downEvent);
            downEvent.setAction(MotionEvent.ACTION_UP);
            mWebView.dispatchTouchEvent(downEvent);
            downEvent.recycle();
        }
        LOGGER.debug("requestRTCFocusFromTitle(): RTE_FOCUS " + SystemUtils.getCurrentStackTraceAsString(5));
        // The focus request waits 100 ms after the synthetic tap. "force" is true only while the
        // keyboard has not yet been shown.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject data = JSONBuilder.start()
                        .put("pos", "top").put("force", !mHasShownKeyboard)
                        .put("scroll", true).build();
                requestRTEFocus(data);
            }
        }, 100);
    }

    public void resetZoom() {
        if (!isWebViewAvailable()) {
            return;
        }
        // Margin updates are suppressed until the zoom reset finishes. The offset is then applied
        // once, in the completion callback.
        mBlockMarginUpdates = true;

        mWebView.resetZoom(new Runnable() {
            @Override
            public void run() {
                mBlockMarginUpdates = false;
                updateEditorOffset();
            }
        });
    }

    public final void resetPenKitEnable(boolean enabled) {
        PenkitUtils.setEnabledPenKit(enabled);
        // The event label is "huawei" when the pen kit is enabled and "obnevio" otherwise.
        GATracker.trackEvent("handwriting", "open_handwriting_note", enabled ? "huawei" : "obnevio", 0L);
    }

    @Override
    public boolean replaceAttachment(Attachment oldAttachment, Attachment newAttachment) {
        LOGGER.debug("replaceAttachment()::" + newAttachment.getUri());
        // The old resource hash is hex-encoded to match the keys used by mResources.
        final String hash = EDAMResourceAdapter.bytesToHex(oldAttachment.mResourceHash);
        final String editRef = getRepairedAttachmentEditRef(mAttachmentEditRef, hash);
        // Without a usable edit reference, nothing is sent to the editor and the cache is left
        // unchanged.
        if (editRef == null) {
            return false;
        }
        final String ref = handleAttachment(newAttachment, "update", editRef, null);
        // The new attachment is cached under the ref returned by the editor before the old
        // hash/ref entry is dropped.
        mResources.put(newAttachment, ref);
        mResources.remove(hash, editRef);

        return true;
    }

    @Override
    public void removeAttachment(Attachment attachment) {
        LOGGER.debug("removeAttachment()::" + attachment.getUri());
        // The value returned by handleAttachment is used as the cache key to remove. The edit
        // reference is cleared afterwards so a later call cannot reuse it.
        final String hash = handleAttachment(attachment, "delete", mAttachmentEditRef, null);
        mResources.remove(hash, mAttachmentEditRef);
        mAttachmentEditRef = null;
    }

    public void setShowKeyboardOnResume(boolean show) {
        mShowKeyboardOnResume = show;
    }

    public void requestRTEFocusOnLastKnownSelection() {
        JSONObject data = (mLastSelection != null)
                ? JSONBuilder.build("selection", mLastSelection)
                : JSONBuilder.build("restoreLastSelection", true);
        requestRTEFocus(data, false, null);
    }

    public void requestBlur() {
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return;
        }
        LOGGER.debug("requestBlur()");
        CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.BLUR);
        mBridge.execCommand(builder, false, new com.evernote.util.function.Consumer<Integer>() {
            @Override
            public void accept(Integer arg) {
                LOGGER.debug("requestBlur(): done!");
            }
        });
    }

    public void requestEditable(final boolean enabled) {
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return;
        }
        LOGGER.debug("requestEditable(" + enabled + ")");
        CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.EDITABLE).data(enabled);
        mBridge.execCommand(builder, false, new com.evernote.util.function.Consumer<Integer>() {
            @Override
            public void accept(Integer arg) {
                LOGGER.debug("requestEditable(" + enabled + "): done!");
            }
        });
    }

    @Override
    public void reset() {
        // The base state is reset first. The editor content is then emptied, which is skipped when
        // no bridge exists.
        super.reset();
        if (!isBridgeAvailable()) {
            return;
        }
        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CONTENT).data(JSONBuilder.build("content", "")));
    }

    @Override
    public void refreshSpansAndButtons(final IRichViewGroup selectedGroup, final boolean refreshRichLinks) {
        mToolbarManager.enableAllButtons();
    }

    public final void refreshResources(boolean useCache, final com.evernote.util.function.Consumer<String> callback) {
        if (!isBridgeAvailable()) {
            return;
        }

        CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESOURCES);
        mBridge.queryCommandValue(builder, useCache, new com.evernote.util.function.Consumer<String>() {
            @Override
            public void accept(String resources) {
                // The result is processed before the optional callback sees it.
                processResourcesResult(resources);
                if (callback != null) {
                    callback.accept(resources);
                }
            }
        });
    }

    @Override
    public void refreshRichLinks() {
        if (!isBridgeAvailable()) {
            return;
        }

        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.REFRESH_RICHLINKS));
    }

    public void scrollViewToTop() {
        if (mWebView != null) {
            mWebView.scrollTo(0, 0);
        }
    }

    @Override
    public void runCommand(CeJavascriptCommand.Builder payload) {
        if (!isBridgeAvailable()) {
            return;
        }
        mBridge.execCommand(payload);
    }

    public void restoreSelection() {

        if (mSelection != null) {
            if (isWebViewAvailable()) {
                mWebView.requestFocus();
            }
            requestRTEFocus(JSONBuilder.build("selection", mSelection), false, null);
        }
    }

    public void setSelection(String selection) {
        setSelection(selection, false);
    }

    public void requestRTEFocus(@Nullable final JSONObject params) {
        requestRTEFocus(params, true, null);
    }

    @Override
    public void scrollCursorInFocus() {
        // Scrolls to the cursor only when the web view already has focus and the fragment is in
        // edit mode.
        if (!isWebViewAvailable() || !isBridgeAvailable() || !mWebView.hasFocus()) {
            return;
        }

        if (mFragment.isInEditMode()) {
            LOGGER.debug("scrollCursorInFocus(): RTE_FOCUS " + SystemUtils.getCurrentStackTraceAsString(5));
            requestRTEFocus(JSONBuilder.start().put("scroll", true).build());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void setRenderPriority() {
        if(mWebView != null) {
            // Requires API 26. Passing false keeps the renderer at important priority even when
            // the view is not visible.
            mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        }
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        super.setOnKeyListener(l);

        // The listener is kept in mKeyListener as well as applied now, because mWebView may still
        // be null at this point.
        mKeyListener = l;
        if (mWebView != null) {
            mWebView.setOnKeyListener(l);
        }
    }

    public final void setupJSBridge() {
        if (mWebView == null) {
            return;
        }

        if (isMindmap()) {
            if(mBridge != null) {
                // The previous bridge is told to ignore web-view-loaded events before the mind map
                // bridge replaces it.
                mBridge.setIgnoreOnWebViewLoadedEvent(true);
            }
            mBridge = new MindJavascriptBridge(this, mEventParser, mHandler, mWebView, new ClipboardHandler(getContext(), mFragment), mActivity, ViewUtil.getAccountInView(this), mPlayServicesResolver);
        } else {
            mBridge = new CeJavascriptBridge(this, mEventParser, mHandler, mWebView, new ClipboardHandler(getContext(), mFragment), mActivity, ViewUtil.getAccountInView(this), mPlayServicesResolver, this);
        }

        // The event router and command dispatcher get the new bridge before it is exposed to
        // JavaScript. removeJSBridge uses the same "noteEditor" name.
        mCeEventRouter.getEventContext().setBridge(mBridge);
        mCommandDispatcher.setJavascriptBridge(mBridge);
        mWebView.addJavascriptInterface(mBridge, "noteEditor");
    }

    public final void removeJSBridge() {
        if (mWebView == null) {
            return;
        }
        mWebView.removeJavascriptInterface("noteEditor");
    }

    public void setiCeNoteRichTextListener(ICeNoteRichTextListener listener) {
        mCeEventRouter.getEventContext().setCeNoteRichTextListener(listener);
    }

    @Override
    public void setCEVersion(String version) {
        LOGGER.debug("CE Version is " + version);
    }

    public void setEditable(boolean editable) {
        this.setEditable(editable, null);
    }

    @Override
    public void setRichText(CharSequence htmlContent, @Nullable Map<String, Attachment> attachments, @Nullable MetaInfo meta, @Nullable RichTextComposer.SetRichTextCallback setRichTextCallback) {
        // Loading state restarts at INIT for every new content load.
        switchContentLoadingState(ContentLoadingState.INIT);
        // Meta info is kept only for Uno notes.
        if (isUno()) {
            mNoteMetaInfo = meta;
        }
        updateEditorOffset();
        JSONBuilder contentBuilder = JSONBuilder.start().put("type", "enml");
        Pref.TestStringPref testForceLoadEnml = Pref.Test.FORCE_LOAD_ENML;
        // Real content is loaded unless this is an internal build whose FORCE_LOAD_ENML value does
        // not start with "x". In that case only the first load uses the pref value, and later
        // loads use htmlContent.
        if (!Global.features().isUserInternalBuild() || testForceLoadEnml.startsWithIgnoreCase("x")) {
            contentBuilder.put("content", htmlContent.toString());
        } else {
            String content = mDebugFirstLoad ? testForceLoadEnml.getValue() : htmlContent.toString();
            mDebugFirstLoad = false;
            contentBuilder.put("content", content);
        }
        Map<String, Attachment> attachmentMap = initLoadedState(attachments);
        // Passed as the string "false", not a boolean.
        contentBuilder.put("scrollToTop", "false");

        // Resources are attached only when both attachments and the fragment are present. A null
        // attachments map loads content without resources.
        if (attachments != null && mFragment != null) {
            contentBuilder.put("resources", getAttachmentsAsJson(attachmentMap, mFragment.isLinked()));
        }
        loadContent(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CONTENT).data(contentBuilder), attachments, meta, setRichTextCallback);

    }

    @Override
    public void setSimpleText(CharSequence htmlContent) {
        mIsEmpty = false;
        Runnable showLoadingDialog = new Runnable() {
            @Override
            public void run() {
                mFragment.showProgressDialog(3394);
            }
        };
        // The progress dialog appears only if loading takes longer than 2000 ms. The completion
        // callback cancels it and hides any dialog already shown.
        mHandler.postDelayed(showLoadingDialog, 2000);

        if (!isBridgeAvailable()) {
            return;
        }
        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CONTENT)
                .data(JSONBuilder.start().put("type", "html").put("content", htmlContent.toString())),
                false, new com.evernote.util.function.Consumer<Integer>() {
                    @Override
                    public void accept(Integer arg) {
                        switchContentLoadingState(ContentLoadingState.COMPLETED);
                        mHandler.removeCallbacks(showLoadingDialog);
                        mFragment.hideProgressDialog();
                        LOGGER.debug("****** setSimpleText(): Content loaded!");
                    }
                });
        super.setSimpleText(htmlContent);
    }

    public Completable restoreVersion(JSONObject resource,
                                      @Nullable com.evernote.util.function.Consumer<Integer> callback) {
        // Deferred: nothing is sent until the Completable is subscribed, and mBridge is read at
        // that moment. The Completable finishes when execCommand returns. The caller's callback,
        // if any, is delivered separately.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CONTENT)
                                .data(resource),
                        false, new com.evernote.util.function.Consumer<Integer>() {
                            @Override
                            public void accept(Integer arg) {
                                if (callback != null) {
                                    callback.accept(arg);
                                }
                            }
                        });
            }
        });

    }

    public void setFindListener(FindInNoteProvider.Listener listener) {
        mFindInNoteListener = listener;
        if (mFindInNoteProvider != null) {
            mFindInNoteProvider.setFindListener(listener);
        }
    }

    // method to obfuscate, if not production builds
    public final String sensitivePrintStats(JSONObject eventArguments) {
        // Outside dev builds the "firstLine" value is logged only as its length, and other values
        // as they are. For {"firstLine":"Hello","n":2} this yields {"firstLine":5,"n":2,} with a
        // trailing comma, so the result is for logs, not for JSON parsing.
        if (Global.features().isDevBuild()) {
            return eventArguments.toString();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        Iterator<String> iterator = eventArguments.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            sb.append("\"").append(key).append("\":");
            try {
                if (key.equals("firstLine")) {
                    sb.append(eventArguments.get(key).toString().length());
                } else {
                    sb.append(eventArguments.get(key));
                }
            } catch (Exception e) {
                RichTextComposerCe.LOGGER.error("sensitivePrintStats(): ", e);
            }
            sb.append(",");
        }
        sb.append("}");
        return sb.toString();
    }

}
