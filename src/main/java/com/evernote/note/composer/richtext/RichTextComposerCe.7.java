package com.evernote.note.composer.richtext;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import androidx.annotation.Nullable;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.log.CriticalBreadcrumbLogger;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.CeResourceCache;
import com.evernote.note.composer.RichLink;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeInterface;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeUndoManager;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.Global;
import com.evernote.util.JSONBuilder;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.SystemUtils;
import com.evernote.validation.DataLossException;
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher;
import com.obnevio.note.composer.richtext.ce.CommonEditorStyle;
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter;
import com.obnevio.note.composer.richtext.ce.event.IContentChangedEventListener;
import com.obnevio.supernote.note.SuperNoteFragment;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichTextComposerCe extends RichTextComposer<CeNoteFragment> implements CeInterface, CeCommandDialog.CeCommandDialogCallback, SoftKeyboardStateHelper.SoftKeyboardStateListener, IContentChangedEventListener, CeJavascriptBridge.TrackerDelegate {
    public static final Logger LOGGER = Logger.getLogger(RichTextComposerCe.class);
    public final CeUndoManager mUndoManagerCe;
    public CountDownLatch mFinalStatsCallLatch;
    public String mLastSelection = null;
    public String mAttachmentEditRef;
    public CeResourceCache mResources = new CeResourceCache();
    public CeResourceCache mRestoredResources = new CeResourceCache();
    public String mSelection = null;
    public boolean mShowKeyboardOnResume = true;
    /**
     * While this count is above zero, onStyleChange ignores the selection the editor reports.
     */
    public AtomicInteger mNumUnresolvedFocus = new AtomicInteger();
    public final CeCommandDispatcher mCommandDispatcher;
    @Nullable
    public CeJavascriptBridge mBridge;
    @Nullable
    public CeWebView mWebView;
    public boolean mHasShownKeyboard = false;
    public final CommonEditorStyle mCommonEditorStyle = new CommonEditorStyle();
    public Runnable mOnSoftKeyboardStateChangedRunnable;
    public FindInNoteProvider mFindInNoteProvider;
    public final CeEventRouter mCeEventRouter;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LOGGER.debug("****** onRestoreInstanceState()");

        mAttachmentEditRef = savedInstanceState.getString("SI_ATTACHMENT_EDITING");
        ArrayList<Attachment> restoredResources = savedInstanceState.getParcelableArrayList("SI_ATTACHMENTS");
        // Cleared first so attachments from an earlier restore do not linger. A missing list
        // leaves the cache empty.
        mRestoredResources.clear();
        if (restoredResources != null) {
            for (Attachment attachment : restoredResources) {
                mRestoredResources.put(attachment);
            }
        }

        setSelection(savedInstanceState.getString("SI_SELECTION", null));
        mLastSelection = savedInstanceState.getString("SI_LAST_SELECTION", null);

        // The selection is set before super restores its own state, and the keyboard flag is read
        // after it.
        super.onRestoreInstanceState(savedInstanceState);

        mShowKeyboardOnResume = savedInstanceState.getBoolean("SI_SHOW_KEYBOARD_ON_RESUME");

        LOGGER.debug("****** onRestoreInstanceState() restored selection"+mSelection + " / showKeyboard:"+ mShowKeyboardOnResume);
    }


    @Override
    public void onResume() {
        super.onResume();

        LOGGER.debug("onResume(): mShowKeyboardOnResume:" + mShowKeyboardOnResume + " onContentLoaded:" + isNoteLoaded());

        WebSettings settings = mWebView != null ? mWebView.getSettings() : null;
        if (settings != null) {
            // setTextZoom takes a percentage, so the preference is shifted by 50. A value of 50
            // gives the default 100%, and 70 gives 120%.
            settings.setTextZoom(Pref.OVERRIDE_NOTE_BODY_SIZE.getValue().intValue() + 50);
        }

        // History notes never get editor focus restored.
        if (isHistoryNote()) {
            return;
        }

        if (isNoteLoaded()) {
            restoreEditorFocusIfNecessary();
        }
    }

    @Override
    public void onSaveFailed() {
        if (isBridgeAvailable()) {
            mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CHANGES));
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LOGGER.debug("****** onSaveInstanceState()");

        savedInstanceState.putParcelableArrayList("SI_ATTACHMENTS", new ArrayList<>(mResources.getAllAttachments()));
        savedInstanceState.putString("SI_ATTACHMENT_EDITING", mAttachmentEditRef);
        savedInstanceState.putBoolean("in_ink", mIsInkEditorOpen);
        savedInstanceState.putBoolean("SI_SHOW_KEYBOARD_ON_RESUME", mShowKeyboardOnResume);

        try {
            // Waits at most one second for a pending stats call to report the current selection. A
            // null latch, a timeout or an interruption is only logged, so the state below is still
            // saved.
            if (mFinalStatsCallLatch != null && mFinalStatsCallLatch.await(1, TimeUnit.SECONDS)) {
                LOGGER.debug("****** onSaveInstanceState(): retrieved new selection!");
            } else {
                LOGGER.warn("****** onSaveInstanceState(): failed to wait for new selection");
            }
        } catch (Exception e) {
            LOGGER.error("****** onSaveInstanceState(): failed to wait for new selection", e);
        }

        // When the keyboard should reappear on resume, a null selection falls back to the last one
        // so the cursor can be put back. Otherwise null is saved as is.
        if (mShowKeyboardOnResume) {
            savedInstanceState.putString("SI_SELECTION", mSelection == null ? mLastSelection : mSelection);
        } else {
            savedInstanceState.putString("SI_SELECTION", mSelection);
        }
        savedInstanceState.putString("SI_LAST_SELECTION", mLastSelection);

        LOGGER.debug("****** onSaveInstanceState(): mShowKeyboardOnResume:" + mShowKeyboardOnResume + " selection " + mSelection + "/" + mLastSelection);

        // super runs last, after the wait for the latest selection.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onShowOptions(final JSONObject eventData) throws JSONException {
        if (!isBridgeAvailable()) {
            return;
        }

        Attachment attachment = getAttachment(eventData);
        if (attachment != null) {
            // Recorded so a later edit from the long-click UI applies to this attachment.
            mAttachmentEditRef = eventData.getString("reference");
            mRTEWatcher.onResourceViewGroupLongClick(attachment);
        } else {
            // getString throws when "href" is absent, and the exception reaches the caller. An
            // empty href only logs a warning.
            final String href = eventData.getString("href");
            String title = eventData.has("title") ? eventData.getString("title") : null;
            if (!TextUtils.isEmpty(href)) {
                RichLink richLink = new RichLink(href, title);
                Iterator<String> iter = eventData.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // A malformed ceOptions entry is logged and skipped. Options parsed before the
                    // error are kept, and the other keys are still collected.
                    if (key.equals("ceOptions")) {
                        try {
                            JSONArray options = eventData.getJSONObject(key).getJSONArray("optionsArray");
                            for (int i = 0; i < options.length(); i++) {
                                JSONObject option = options.getJSONObject(i);
                                richLink.options.add(new RichLink.Option(option.getString("id"), option.getString("text")));
                            }
                        } catch (JSONException e) {
                            LOGGER.warn("Error getting ceOptions", e);
                        }
                    } else if (!key.equals("href") && !key.equals("title")) {
                        // Every other key is copied as a string property. href and title are
                        // excluded because the constructor already took them.
                        richLink.properties.put(key, eventData.get(key).toString());
                    }
                }
                mRTEWatcher.onShowOptions(richLink, new OptionSelectedCallback() {
                    @Override
                    public void onOptionSelected(String option) {
                        // The original event is sent back together with the chosen option id.
                        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.OPTION_SELECTED)
                                        .data(JSONBuilder.start().put("showEvent", eventData).put("selectedOptionId", option)),
                                true, null);
                    }
                });
            } else {
                LOGGER.warn("onMoreOptions called for unknown object");
            }
        }
    }

    @Override
    public void onSoftKeyboardStateChanged(final boolean open) {
        if (!isWebViewAvailable()) {
            return;
        }

        // Only the last keyboard change within the delay acts. Any earlier pending runnable is
        // cancelled before a new one is posted.
        if (mOnSoftKeyboardStateChangedRunnable != null) {
            mHandler.removeCallbacks(mOnSoftKeyboardStateChangedRunnable);
        }

        mOnSoftKeyboardStateChangedRunnable = new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("***** onSoftKeyboardStateChanged(): open:" + open);
                if (!open) {
                    // When the fragment is not in the foreground, focus and selection are left
                    // alone so they survive the switch.
                    if (mFragment.isFragmentInForeground()) {
                        if (hasHardwareKeyboard()) {
                            LOGGER.debug("Soft keyboard hidden, probably explicitly, but hardware keyboard is connected, not removing focus from CE");

                            mToolbarManager.setEnabled(true);
                        } else if (KeyboardUtil.isKeyboardRecentlyShown()) {
                            LOGGER.debug("Soft keyboard hidden, but probably due to some funkiness in Android, lets attempt to restore it");

                            requestRTEFocusOnLastKnownSelection();

                            mToolbarManager.setEnabled(true);
                        } else {
                            LOGGER.debug("***** onSoftKeyboardStateChanged(): Soft keyboard hidden, probably explicitly, removing focus from CE");
                            mWebView.removeCursorAndFocus();

                            mToolbarManager.setEnabled(false);

                            // Clearing the selection lets the next keyboard open restore
                            // mLastSelection through the branch below.
                            setSelection(null);
                        }
                    } else {
                        LOGGER.debug("***** onSoftKeyboardStateChanged(): Activity not running, probably starting another, don't clear the focus");
                    }
                } else {
                    mHasShownKeyboard = true;
                    // An open that follows a recent hide does not restore the selection.
                    if (!KeyboardUtil.isKeyboardRecentlyHidden()) {
                        if (mSelection == null && mWebView.hasFocus() && !mFragment.isFindingInNote()) {
                            LOGGER.debug("***** onSoftKeyboardStateChanged(): Restoring last selection: "+mLastSelection);

                            mToolbarManager.setEnabled(true);


                            requestRTEFocusOnLastKnownSelection();
                        }
                    }
                }
            }
        };

        // Debounce rapid keyboard state changes before reacting
        mHandler.postDelayed(mOnSoftKeyboardStateChangedRunnable, 500);

        // The action bar refresh is not debounced. Any queued refresh is dropped and one is posted
        // only while attached to an activity.
        mHandler.removeCallbacks(mRefreshAB);
        if (mFragment.isAttachedToActivity()) {
            mHandler.post(mRefreshAB);
        }
    }

    @Override
    public void onStyleChange(JSONObject event) throws JSONException {
        if (event.has("selection")) {
            String selection = event.getString("selection");
            // Before the note has loaded, an existing selection, such as one restored from saved
            // state, wins over what the editor reports.
            if (!isNoteLoaded() && mSelection != null) {
                LOGGER.debug("onStyleChange(): note is not loaded yet and we have an existing selection:" + mSelection + ", ignoring returned selection:" + selection);
            } else {
                if (mNumUnresolvedFocus.get() == 0) {
                    setSelection(selection);
                } else {
                    LOGGER.debug("onStyleChange(): Non-zero unresolved focuses, ignoring returned selection: " + selection);
                }
            }
        }

        mCommonEditorStyle.update(event);

        // "state", "value" and "enabled" must be present. getJSONObject throws on a missing key,
        // while "selection" is optional.
        JSONObject state = event.getJSONObject("state");

        mToolbarManager.mBtnBold.setActivated(CeJavascriptCommand.CeCommand.BOLD.isOn(state));
        mToolbarManager.mBtnItalics.setActivated(CeJavascriptCommand.CeCommand.ITALIC.isOn(state));
        mToolbarManager.mBtnUnderline.setActivated(CeJavascriptCommand.CeCommand.UNDERLINE.isOn(state));
        mToolbarManager.mBtnStrikeThrough.setActivated(CeJavascriptCommand.CeCommand.STRIKETHROUGH.isOn(state));
        mToolbarManager.mBtnHighlight.setActivated(CeJavascriptCommand.CeCommand.HIGHLIGHT.isOn(state));
        mToolbarManager.mBtnSuperscript.setActivated(CeJavascriptCommand.CeCommand.SUPERSCRIPT.isOn(state));
        mToolbarManager.mBtnSubscript.setActivated(CeJavascriptCommand.CeCommand.SUBSCRIPT.isOn(state));

        // Indent buttons are reset before the list checks. The value is either "ul" or "ol", so at
        // most one list button is activated.
        mToolbarManager.setIndentButtonsState(false);
        String insertUnorderedList = event.getJSONObject("value").optString("insertunorderedlist");
        if ("ul".equals(insertUnorderedList)) {
            mToolbarManager.activateBullet();
        } else {
            mToolbarManager.mBtnBullet.setActivated(false);
        }
        if ("ol".equals(insertUnorderedList)) {
            mToolbarManager.activateNumBullet();
        } else {
            mToolbarManager.mBtnNumBullet.setActivated(false);
        }


        JSONObject enabled = event.getJSONObject("enabled");
        // For Uno, the undo and redo enabled state mirrors the editor. Otherwise both stay enabled
        // and the editor state goes into availability instead.
        if (isUno()) {
            mUndoManagerCe.setUndoEnabled(CeJavascriptCommand.CeCommand.UNDO.isOn(enabled));
            mUndoManagerCe.setRedoEnabled(CeJavascriptCommand.CeCommand.REDO.isOn(enabled));
        } else {
            mUndoManagerCe.setUndoEnabled(true);
            mUndoManagerCe.setRedoEnabled(true);

            mUndoManagerCe.setUndoAvailable(CeJavascriptCommand.CeCommand.UNDO.isOn(enabled));
            mUndoManagerCe.setRedoAvailable(CeJavascriptCommand.CeCommand.REDO.isOn(enabled));
        }

        mToolbarManager.mBtnCheckbox.setEnabled(CeJavascriptCommand.CeCommand.INSERT_TODO.isOn(enabled));

        mToolbarManager.mBtnIndentLeft.setEnabled(CeJavascriptCommand.CeCommand.OUTDENT.isOn(enabled));
        mToolbarManager.mBtnIndentRight.setEnabled(CeJavascriptCommand.CeCommand.INDENT.isOn(enabled));
        mToolbarManager.mBtnBullet.setEnabled(CeJavascriptCommand.CeCommand.INSERT_UNORDERED_LIST.isOn(enabled));
        mToolbarManager.mBtnNumBullet.setEnabled(CeJavascriptCommand.CeCommand.INSERT_ORDERED_LIST.isOn(enabled));

        mFragment.refreshToolbar();
    }

   @Override
   public void onTrack(String eventCategory, String eventAction, String eventLabel) {
    // Super notes attach their own custom dimensions to tracked events.
    if (mFragment instanceof SuperNoteFragment) {
        GATracker.trackEventWithCustomDimensions(eventCategory, eventAction, eventLabel, ((SuperNoteFragment) mFragment).getGaTrackerNoteMap());
    } else {
        GATracker.trackEvent(eventCategory, eventAction, eventLabel);
    }
   }

    @Override
    public void onWebViewLoaded() {
        updateEditorOffset();
    }

    @Override
    public void onWebViewResized() {
        if (mFindInNoteProvider instanceof CeFindProvider) {
            ((CeFindProvider) mFindInNoteProvider).restoreFindHighlights();
        }
    }

    @Override
    public Completable pasteText(final String text) {
        // The paste runs only when the Completable is subscribed, on whatever scheduler the caller
        // chooses.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                mCommandDispatcher.paste(text);
            }
        });
    }

    public ArrayList<DraftResource> processResourcesResult(String json) {
        LOGGER.debug("Got resources from CE: " + json);

        // A null or "undefined" result returns an empty list before mResources is replaced, so the
        // existing cache stays as it was. Any parsed array replaces the cache, even when it is
        // empty.
        if (json == null || "undefined".equalsIgnoreCase(json)) {
            return new ArrayList<>();
        }

        final ArrayList<DraftResource> draftList = new ArrayList<>();
        CeResourceCache updatedResourceCache = new CeResourceCache();

        try {
            JSONArray jarray = new JSONArray(json);
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jo = jarray.getJSONObject(i);
                String jsonUrl = jo.optString("url");
                // optString gives "" for a missing url, which goes on to be built below. Only the
                // literal "undefined" skips the entry.
                if (jsonUrl != null && !jsonUrl.equals("undefined")) {
                    // getString throws when "hash" is missing. The outer catch then stops parsing
                    // the remaining entries, but the cache is still replaced with the entries
                    // gathered so far.
                    final String jsonHash = jo.getString("hash");
                    try {
                        // Resources without a URL get one built from the note and resource hash
                        if (TextUtils.isEmpty(jsonUrl)) {
                            jsonUrl = EvernoteContract.ResourceDataUris.data(Global.accountManager().getAccount().getUserId(), mFragment.isLinked(), mFragment.getNoteGuid(), jsonHash).toString();
                            jo.put("url", jsonUrl);
                        }
                    } catch (Exception ex) {
                        LOGGER.debug("Compose resource got an exception: " + ex);
                    }
                    if (TextUtils.isEmpty(jsonUrl)) {
                        continue;
                    }

                    try {
                        final AttachmentCe attachment = AttachmentCe.getAttachmentFromJson(mContext, mFragment.getNoteGuid(), jo, jsonHash, mResources);

                        // A URI that prints as "null" counts as no URI. Such a resource is
                        // reported as potential data loss and kept out of both the draft list and
                        // the new cache.
                        if (attachment.getUri() != null && !"null".equals(attachment.getUri().toString())) {
                            draftList.add(attachment);
                            updatedResourceCache.put(attachment, jsonHash);
                        } else {
                            CriticalBreadcrumbLogger.recordPotentialDataLoss(jo);
                            SystemUtils.reportException(new DataLossException("Potential data loss issue, resource returned from CE has null URI"));
                        }

                    } catch (Exception ex) {
                        LOGGER.error("Can't parse returned resource", ex);
                    }
                }
            }
        } catch (JSONException ex) {
            LOGGER.error("Can't parse returned resources", ex);
        }
        // The cache is replaced as a whole, so resources the editor did not return this time drop
        // out. The event context is pointed at the same new instance.
        mResources = updatedResourceCache;
        mCeEventRouter.getEventContext().setResourceCache(mResources);
        LOGGER.debug("Matched resources: " + draftList);
        return draftList;
    }

    public String processSelection(String selection) {
        // The editor reports a missing selection as the string "null", which is mapped to Java
        // null.
        return (selection == null || selection.equals("null")) ? null : selection;
    }

    public void processStats(String result) {
        processStats(result, false);
    }

    public final void refreshCreateTemplateEnabled() {

        // Only Uno queries this. The toolbar is refreshed only when the reported value differs
        // from the stored one.
        if (!isUno()) {
            return;
        }

        mBridge.queryCommandEnabled(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CREATE_TEMPLATE), true, new com.evernote.util.function.Consumer<Boolean>() {
            @Override
            public void accept(Boolean query) {
                boolean changed = (mCeEventRouter.getEventContext().getCreateTemplateEnabled() != query.booleanValue());
                mCeEventRouter.getEventContext().setCreateTemplateEnabled(query);

                if (changed) {
                    mFragment.refreshToolbar();
                }
            }
        });
    }

}
