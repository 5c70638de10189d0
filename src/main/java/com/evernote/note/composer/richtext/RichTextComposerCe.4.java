package com.evernote.note.composer.richtext;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.type.ResourceDownloadState;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;
import com.evernote.eninkcontrol.util.InkPageSignature;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.CeResourceCache;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeInterface;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeUndoManager;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.note.composer.undo.IUndoManager;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.JSONBuilder;
import com.evernote.util.ResourceAppDataUtil;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.google.gson.annotations.SerializedName;
import com.obnevio.everconnection.R;
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter;
import com.obnevio.note.composer.richtext.ce.event.IContentChangedEventListener;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.utils.DarkModeUtils;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichTextComposerCe extends RichTextComposer<CeNoteFragment> implements CeInterface,
        CeCommandDialog.CeCommandDialogCallback, SoftKeyboardStateHelper.SoftKeyboardStateListener, IContentChangedEventListener, CeJavascriptBridge.TrackerDelegate {

    public int mParagraphsCount;

    public int mWordCount;
    public final CeUndoManager mUndoManagerCe;
    public int mCharsWithSpacesCount;
    public int mCharsWithoutSpacesCount;
    public int mLinesCount;
    public String mAttachmentEditRef;
    @Nullable
    public CeWebView mWebView;
    @Nullable
    public CeJavascriptBridge mBridge;
    public final CeEventRouter mCeEventRouter;





    @Keep
    public static class ContentFromCe {
        @SerializedName("value")
        public String enml;

        @SerializedName("success")
        public boolean success;

        @SerializedName("yDoc")
        public String yDoc;

        @Override
        public String toString() {
            return "ContentFromCe{" +
                    "success=" + success +
                    ", enml='" + enml + '\'' +
                    ", yDoc='" + yDoc + '\'' +
                    '}';
        }
    }

    public static final Logger LOGGER = Logger.getLogger(RichTextComposerCe.class);

    public CeResourceCache mResources = new CeResourceCache();
    public String mSampleTitle = null;
    public boolean mIsEmpty = true;
    public String mSelection = null;
    public boolean mInError = false;

    public List<Attachment> mUnderEditInk = new ArrayList<>();
    public long currentTime = 0L;






    /**
     * Asks the editor for ENML and replaces an empty body with a minimal note holding one empty
     * line, so callers never get an empty document; returns null only if the inner call does.
     */
    @WorkerThread
    public ContentFromCe getEnmlFromCE(boolean resetChangesState) {
        ContentFromCe ceStuff = getEnmlFromCE(JSONBuilder
                .start()
                .put("type", "enml")
                .put("resetChangesState", resetChangesState));

        // A null result is passed through unchanged; only a present but empty value is replaced.
        if (ceStuff != null && TextUtil.isEmpty(ceStuff.enml)) {
            ceStuff.enml = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><div><br /></div></en-note>";
        }
        return ceStuff;
    }


    public String getFormattedNoteStats() {
        return mActivity.getString(
                R.string.show_formatted_note_stats,
                mActivity.getString(R.string.words), mWordCount,
                mActivity.getString(R.string.char_w_spaces), mCharsWithSpacesCount,
                mActivity.getString(R.string.char_wo_spaces), mCharsWithoutSpacesCount,
                mActivity.getString(R.string.lines), mLinesCount,
                mActivity.getString(R.string.paragraphs), mParagraphsCount);
    }


    /**
     * Synchronized so overlapping ink results cannot interleave their command lists.
     * mUnderEditRVGInkBlockOffset of -1 means no ink block is being edited. Every early exit
     * reports onInkSave(false).
     */
    @Override
    public synchronized void getInkResultAndSave(final @Nullable List<ENInkExchangeResource> inkResults, final IPageViewControllerOwner.ReasonToClose reasonToClose) {
        LOGGER.debug("getInkResultAndSave()::mUnderEditRVGInkBlockOffset=" + mUnderEditRVGInkBlockOffset + "::reason=" + reasonToClose);

        if (mUnderEditRVGInkBlockOffset == -1) {
            onInkSave(false);
            return;
        }

        if (!isBridgeAvailable()) {
            onInkSave(false);
            return;
        }

        final List<ENInkExchangeResource> finalInkResults = inkResults == null ? Collections.<ENInkExchangeResource>emptyList() : inkResults;

        // Ink is saved when there is no close reason or the editor closes through save or focus loss;
        // any other close reason discards the ink edit
        if (reasonToClose == null
                || reasonToClose == IPageViewControllerOwner.ReasonToClose.ReasonSave
                || reasonToClose == IPageViewControllerOwner.ReasonToClose.ReasonFocusLost) {
            //--- 1) pair each ink resource with its hash and an Attachment (created if not cached yet)
            List<Pair<String, Attachment>> hashAndAttach = new LinkedList<Pair<String, Attachment>>();
            final Collection<Attachment> inkAttachments = new LinkedList<Attachment>();

            for (ENInkExchangeResource inkResource : finalInkResults) {
                // When the ink resource has no file hash, the hash is taken from a newly built
                // attachment. A cached attachment found with a null hash keeps the null.
                String hash = inkResource.mFileHash == null ? null : EDAMResourceAdapter.bytesToHex(inkResource.mFileHash);
                Attachment att = mResources.getAttachmentByHashAndRef(hash, inkResource.mName);

                if (att == null) {
                    att = inkExchangeResToAttachmentCe(inkResource);
                    if (hash == null) {
                        hash = EDAMResourceAdapter.bytesToHex(att.mResourceHash);
                    }
                }

                hashAndAttach.add(new Pair<>(hash, att));
                inkAttachments.add(att);
            }

            // Final order sent to the editor: anchored inserts (most recent anchor first, because
            // of addFirst), then unanchored inserts, then deletes, then updates.
            final LinkedList<JSONObject> commands = new LinkedList<JSONObject>(); //Use a LinkedList because we will be appending things at the start
            final LinkedList<JSONObject> updates = new LinkedList<JSONObject>(); //Updates are appended after the inserts and deletes
            String insertAfterRef = null;

            // We first process all the inserts and updates and then do deletes

            //--- 2) for each Attachment process it as insert or update
            for (Pair<String, Attachment> inkPair : hashAndAttach) {
                final String hash = inkPair.first;
                final Attachment attachment = inkPair.second;
                final String attRef = attachment instanceof AttachmentCe ? ((AttachmentCe) attachment).mCeReference : null;
                // A match on both hash and reference means the ink page is unchanged. It only
                // becomes the anchor for later inserts.
                Attachment matchingAttachment = mResources.getAttachmentByHashAndRef(hash, attRef);

                if (matchingAttachment == null) {
                    final Attachment workingAtt = inkPair.second;

                    // build this JSON object for the editor
                    final JSONBuilder attachmentJson = getAttachmentAsJson(workingAtt, hash, mFragment.isLinked());

                    // Look for an existing block by reference, then by ink page signature
                    if (workingAtt instanceof AttachmentCe) {
                        AttachmentCe attCe = (AttachmentCe) workingAtt;
                        // No exact match: try the same reference first, then the same ink page
                        // signature, so edited content of an existing page becomes an update
                        // instead of a second block.
                        matchingAttachment = mResources.getAttachmentByRef(attCe.mCeReference);
                    }
                    if (matchingAttachment == null) {
                        matchingAttachment = findAttachmentByInkPageName(workingAtt.mInkSignature, mResources.getAllAttachments());
                    }

                    // An existing block is updated in place and becomes the anchor for following inserts
                    if (matchingAttachment instanceof AttachmentCe) {
                        AttachmentCe matchingAttCe = (AttachmentCe) matchingAttachment;
                        // Inserts that follow in the list are placed after this block, keeping
                        // page order.
                        insertAfterRef = matchingAttCe.mCeReference;

                        attachmentJson.put("action", "update");
                        attachmentJson.put("reference", matchingAttCe.mCeReference);

                        updates.add(attachmentJson.build());
                    } else {
                        attachmentJson.put("action", "insert");

                        // Inserts anchored to an existing block go to the front of the list
                        if (insertAfterRef != null) {
                            attachmentJson.put("afterRef", insertAfterRef);
                            commands.addFirst(attachmentJson.build());
                        } else {
                            commands.add(attachmentJson.build());
                        }
                    }
                } else if (matchingAttachment instanceof AttachmentCe) {
                    AttachmentCe attachmentCe = (AttachmentCe) matchingAttachment;
                    insertAfterRef = attachmentCe.mCeReference;
                }
            }

            //--- 3) for each ink in mUnderEditInk not in new ink, add delete action
            for (final Attachment inkAtt : mUnderEditInk) {
                // Only signed ink is considered. With Java precedence this reads: signature
                // present AND ((CE attachment whose reference is gone from the new ink) OR
                // signature gone from the new ink).
                if ((inkAtt.mInkSignature != null)
                        && ((inkAtt instanceof AttachmentCe) && (findAttachmentByCeRef(((AttachmentCe) inkAtt).mCeReference, inkAttachments) == null) || findAttachmentByInkPageName(inkAtt.mInkSignature, inkAttachments) == null)) {
                    JSONBuilder deleteAttachmentJson = getAttachmentAsJson(inkAtt, inkAtt.hashString(), mFragment.isLinked());
                    deleteAttachmentJson.put("action", "delete");
                    commands.add(deleteAttachmentJson.build());
                }
            }

            // Updates go last so they run after every insert and delete.
            commands.addAll(updates);
            final JSONArray jsonArray = new JSONArray(commands);
            // The command is sent from the handler's thread. The change flag and the successful
            // save report are set only after the editor acknowledges it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // A close reason means the ink editor is closing, so it is removed before the
                    // editor applies the new resources.
                    if (reasonToClose != null) {
                        removeInk();
                    }

                    mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESOURCES)
                            .data(jsonArray), true, new com.evernote.util.function.Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            setChanged(true);
                            RichTextComposerCe.this.onInkSave(true);
                        }
                    });
                }
            });

        } else {
            // Discard path: the edit target is cleared, the ink view is removed on the handler's
            // thread, and the save is reported as failed.
            mUnderEditRVGInkBlockOffset = -1;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeInk();
                }
            });
            onInkSave(false);
            return;
        }


        // With a null reason the ink editor stays open, and the offset is kept for the next save.
        if (reasonToClose != null) {
            mUnderEditRVGInkBlockOffset = -1;
        }
    }

    @Override
    public List<DraftResource> getInlineResources() {

        if (!isBridgeAvailable()) {
            return null;
        }

        try {
            String processedResult = mBridge.queryCommandValueSynchronous(CeJavascriptCommand.CeCommand.RESOURCES, 5000L);
            if (processedResult == null) {
                throw new Exception("Resources came back null, probably timeout");
            }
            return processResourcesResult(processedResult);
        } catch (Exception e) {
            LOGGER.warn("Can't get inlineResources now", e);
            return new ArrayList<DraftResource>(mResources.getAllAttachments());
        }
    }


    public String getNoteGuid() {
        return mFragment.getNoteGuid();
    }

    /**
     * Returns paramRef if it still points at the given hash, otherwise the reference of the first
     * CE attachment with that hash, or null.
     */
    public String getRepairedAttachmentEditRef(@Nullable String paramRef, @NonNull String hash) {
        String returnRef = null;
        if (paramRef == null) {
            return null;
        }
        String attachHash = mResources.getHash(paramRef);
        if (hash.equals(attachHash)) {
            returnRef = paramRef;
        } else {
            List<Attachment> attachments = mResources.getAttachmentByHash(hash);
            // Only the first attachment with that hash is considered. If it is not a CE
            // attachment, the result is null.
            if (attachments != null && attachments.size() > 0) {
                attachments = mResources.getAttachmentByHash(hash);
                if (attachments.get(0) instanceof AttachmentCe) {
                    AttachmentCe attachment = (AttachmentCe) attachments.get(0);
                    returnRef = attachment.mCeReference;
                }
            }
        }
        return returnRef;
    }

    @Override
    public String getSampleTitle() {
        // The synchronous bridge query blocks, so it runs only off the main thread. On the main
        // thread updateStats() is called, and the last cached title is returned.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            try {
                if (!isBridgeAvailable()) {
                    return mSampleTitle;
                }

                String statsValue = mBridge.queryCommandValueSynchronous(CeJavascriptCommand.CeCommand.STATS,
                        new JSONObject().put("stats", new JSONArray().put("firstLine")));
                if (null != statsValue) {
                    JSONObject ceStuff = new JSONObject(statsValue);

                    LOGGER.debug("Got stats from CE: " + sensitivePrintStats(ceStuff));

                    mSampleTitle = ceStuff.optString("firstLine");
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            } catch (IllegalStateException | InterruptedException e) {
                LOGGER.error("getSampleTitle() failed", e);
            }
        } else {
            updateStats();
        }
        return mSampleTitle;
    }

    public void getSnapShotFromCE(@Nullable final com.evernote.util.function.Consumer<String> snapShotConsumer) {
        mBridge.queryCommandValue(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_VERSION), false, new com.evernote.util.function.Consumer<String>() {
            @Override
            public void accept(String result) {
                if (snapShotConsumer != null) {
                    snapShotConsumer.accept(result);
                }
            }
        });
    }

    @Override
    public int getToDoCount() {
        return mLastToDoCount;
    }

    @Override
    public IUndoManager getUndoManager() {
        return mUndoManagerCe;
    }

    /**
     * Returns the hex hash used as the resource key, or "" when the bridge is unavailable. The
     * editor applies the command asynchronously after this returns.
     */
    public final String handleAttachment(Attachment attachment, String action, String ref, String afterRef) {
        LOGGER.debug("handleAttachment() " + action + " ref=" + ref);
        if (!isBridgeAvailable()) {
            LOGGER.error("handleAttachment() returned null because bridge is not available");
            return "";
        }
        String newHash = EDAMResourceAdapter.bytesToHex(attachment.mResourceHash);
        JSONBuilder attachmentJson = getAttachmentAsJson(attachment, newHash, mFragment.isLinked());
        attachmentJson.put("action", action);

        // Super notes mark the new resource as already loaded and still uploading.
        if (mFragment instanceof SuperNoteFragment) {
            attachmentJson.put("state", ResourceDownloadState.loaded.toString());
            attachmentJson.put("metaexist", true);
            attachmentJson.put("uploadstate", "uploading");
        }

        if (ref != null) {
            attachmentJson.put("reference", ref);
        } else {
            // Without a target reference or a current selection, focus moves to the bottom, so the
            // insert lands at the end of the note.
            if (mSelection == null) {
                LOGGER.debug("handleAttachment(): RTE_FOCUS " + SystemUtils.getCurrentStackTraceAsString(5));
                requestRTEFocus(JSONBuilder.build("pos", "bottom"));
            }
        }

        // afterRef is sent only when the cache still knows that reference, so the editor never
        // gets an anchor it cannot find.
        if (afterRef != null && mResources.getAttachmentByRef(afterRef) != null) {
            attachmentJson.put("afterRef", afterRef);
            LOGGER.debug("replaceAttachment():: added afterRef " + afterRef);
        }

        // The progress dialog stays up until the editor acknowledges the command.
        mFragment.showProgressDialog();

        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESOURCES).data(
                        new JSONArray().put(attachmentJson.build())),
                false,
                new com.evernote.util.function.Consumer<Integer>() {

                    @Override
                    public void accept(Integer result) {
                        LOGGER.debug("Attachment added as a resource to CE");
                        mFragment.hideProgressDialog();
                        // setChanged runs on its own thread so it does not run on the
                        // acknowledgement callback's thread.
                        new Thread() {
                            public void run() {
                                setChanged(true);
                            }

                        }.start();
                    }
                }

        );
        return newHash;
    }

    public void handleRenderError() {
        LOGGER.error("handleRenderError()");
        // The view is detached from its parent before it is destroyed and the field is cleared.
        if (mWebView != null) {
            ViewUtil.removeFromParent(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        mActivity.betterShowDialog(3439);
    }

    @Override
    public boolean hasAnyToDo() {
        return mLastToDoCount > 0;
    }

    public boolean hasHardwareKeyboard() {
        return mWebView != null && mWebView.hasHardwareKeyboard();
    }

    public boolean hasZoomed() {
        return mWebView != null && mWebView.hasZoomed();
    }

    /**
     * Returns a copy in the same order, keyed by hex resource hash. For super notes each entry is
     * replaced by an AttachmentCe with its download state. Null entries are skipped.
     */
    public final LinkedHashMap<String, Attachment> initLoadedState(Map<String, Attachment> attachments) {
        LinkedHashMap<String, Attachment> newResources = new LinkedHashMap<String, Attachment>(attachments);

        if (mFragment instanceof SuperNoteFragment && attachments != null) {
            try {
                AttachmentCe attachmentCe;
                for (String key : attachments.keySet()) {
                    Attachment attachment = attachments.get(key);
                    if (null == attachment) {
                        continue;
                    }
                    // 1. convert to AttachmentCe
                    attachmentCe = new AttachmentCe(getContext(),
                            attachment.getUri(),
                            attachment.mType,
                            attachment.mFileName,
                            attachment.mMime,
                            attachment.mLength,
                            attachment.mMetaInfo,
                            EDAMUtil.hexToBytes(key));
                    newResources.put(key, attachmentCe);
                    // 2. update attachmentStatus
                    String resGuid = (String) attachmentCe.getUri().getPathSegments().get(3);
                    attachmentCe.mDownloadState = getResourceDownloadState(resGuid, attachment.mIsLinked, key);
                }
            } catch (Exception e) {

                LOGGER.debug("content: E = " + e.toString());
                e.printStackTrace();
            }
        }


        return newResources;
    }

    @NonNull
    public final AttachmentCe inkExchangeResToAttachmentCe(ENInkExchangeResource inkResource) {
        AttachmentCe att = null;
        try {
            att = new AttachmentCe(mContext, inkResource.mUri, 11, null,
                    inkResource.mMimeType,
                    -1L, null, inkResource.mFileHash);
            // The ink resource name becomes the CE reference, which the save logic later matches
            // on.
            att.mCeReference = inkResource.mName;
            att.mInkSignature = InkPageSignature.extractInkPageSignature(mContext,
                    att.getUri(), att.mMime);
            att.mAppData = ResourceAppDataUtil.handwritingAppData();
        } catch (IOException e) {
            LOGGER.error("Failed to create Attachment", e);
            ToastUtils.showToast(R.string.unknown_error, 1);
        }
        return att;
    }

    @Override
    public Completable insertAttachmentInternal(final Attachment attachment, String[] actions, String[] refs) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Test preference that delays each attachment by 3 s.
                if (Pref.Test.CE_DELAY_ATTACH.getValue()) {
                    SystemClock.sleep(3000);
                }
                if (null != attachment) {
                    GATracker.trackEvent("note", "note_editor_action", "attachment", 0L);
                    // Inserted after the attachment currently being edited, if any. The cache is
                    // keyed by the hash handleAttachment returns.
                    final String attachmentHash = handleAttachment(attachment, "insert", null, mAttachmentEditRef);
                    mResources.put(attachment, attachmentHash);
                }
            }
        });
    }

    @Override
    public void insertLinkInternal(String targetUrl) {
        if (!isBridgeAvailable()) {
            return;
        }
        CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CREATE_LINK);
        builder.data(targetUrl);
        mBridge.execCommand(builder);
    }

    @Override
    public Completable insertTextInternal(final String text) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (Pref.Test.CE_DELAY_ATTACH.getValue()) {
                    SystemClock.sleep(3000);
                }
                CeJavascriptCommand.CeCommand command = CeJavascriptCommand.CeCommand.RTE_INSERT_TEXT;
                // An attached super note fragment pastes instead of inserting plain text.
                if (mFragment != null && mFragment.isAttachedToActivity()) {
                    if (mFragment instanceof SuperNoteFragment) {
                        command = CeJavascriptCommand.CeCommand.PASTE;
                    }
                }
                CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(command);
                // Text that parses as a JSON object is sent as structured data; anything else is
                // sent as the raw string.
                try {
                    builder.data(new JSONObject(text));
                } catch (Exception e) {
                    builder.data(text);
                }
                mBridge.execCommand(builder);
            }
        });
    }


    public final boolean isBaiduNetdiscUri(@Nullable final Uri uri) {
        if (uri == null) {
            return false;
        }
        final String uriStr = uri.toString();
        if (TextUtils.isEmpty(uriStr)) {
            return false;
        }
        // Prefix match on the server URL followed by the netdisc path. Null or empty URIs never
        // match.
        return uriStr.startsWith(getServerUrl() + getBaiduNetdiscPath());
    }

    public boolean isBridgeAvailable() {
        // Once mInError is set, the bridge counts as unavailable even if it exists.
        return !(mBridge == null || mInError);
    }

    public final boolean isBusinessNote() {
        return mFragment.isBusinessNote();
    }


    public boolean isCreateTemplateEnabled() {
        Log.d("isCreateTEmplateEnabled", "isCreateTemplateEnabled() mIsEmpty is:" + mIsEmpty +
                " mCreateTemplateEnabled is:" + mCeEventRouter.getEventContext().getCreateTemplateEnabled()
                + " isNewNote is:" + mFragment.isNewNote() + " isUno is:" + isUno());
        // True only for a non-empty, already saved note, when the editor has enabled template
        // creation and isUno() holds.
        return !mIsEmpty && mCeEventRouter.getEventContext().getCreateTemplateEnabled() && !mFragment.isNewNote() && isUno();
    }

    public final Boolean isDarkMode() {
        return DarkModeUtils.INSTANCE.isDarkMode();
    }

    /**
     * True when called within 500 ms of the previous call. The timestamp is refreshed on every
     * call, so three quick taps give two double clicks.
     */
    public final boolean isDoubleClick() {
        if (currentTime + 500 > System.currentTimeMillis()) {
            currentTime = System.currentTimeMillis();
            return true;
        }
        currentTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public boolean isEmpty() {
        // An open ink editor always counts as content. Otherwise the note is empty only with no
        // text and no cached resources.
        return !mIsInkEditorOpen && mIsEmpty && mResources.isEmpty();
    }

    public boolean isHistoryNote() {
        return mFragment != null && mFragment.isHistoryNote();
    }


}
