package com.evernote.note.composer.richtext;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.ACCENTUATE;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.CREATE_TEMPLATE;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.FIND;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.PASTE;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.REDO;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.SIMPLE_TEXT;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.STRIKETHROUGH;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.UNDO;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.CreateTemplateCeEvent;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.type.ResourceDownloadState;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.CeResourceCache;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeInterface;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand;
import com.evernote.note.composer.richtext.ce.CeUndoManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.JSKeywordSearchInfo;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.JSONBuilder;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.http.EvernoteOkHttpClient;
import com.obnevio.everconnection.R;
import com.obnevio.foundation.okhttpExtension.ProgressListener;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter;
import com.obnevio.note.composer.richtext.ce.event.IContentChangedEventListener;
import com.obnevio.supernote.note.SuperNoteFragment;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichTextComposerCe extends RichTextComposer<CeNoteFragment>
        implements CeInterface, CeCommandDialog.CeCommandDialogCallback, SoftKeyboardStateHelper.SoftKeyboardStateListener, IContentChangedEventListener, CeJavascriptBridge.TrackerDelegate {

    public static final Logger LOGGER = Logger.getLogger(RichTextComposerCe.class);

    /**
     * Attachments currently known to the editor; search highlighting and attachment lookup match
     * against this cache by URI or hash.
     */
    public CeResourceCache mResources = new CeResourceCache();

    /**
     * Checked after mResources by findAttachment; a hit here is resolved by hash against
     * mResources.
     */
    public CeResourceCache mRestoredResources = new CeResourceCache();

    public final CeUndoManager mUndoManagerCe;

    /**
     * May be null; every command path checks isBridgeAvailable before using it.
     */
    @Nullable
    public CeJavascriptBridge mBridge;

    /**
     * Set after undo or redo in Uno mode.
     */
    public boolean mDontRefreshUndoOnNextContentChanged = false;

    public final CeEventRouter mCeEventRouter;

    @Inject
    public CeJavascriptEventParser mEventParser;

    /**
     * Must be assigned before find is called.
     */
    public FindInNoteProvider mFindInNoteProvider;

    @Override
    public View.OnClickListener createOnClickListener() {
        // onClick(View) notifies the toolbar manager and then dispatches by id. onClick(int) can
        // also be called directly to run a command without a View.
        return new IdOnlyOnClickListener() {
            @Override
            public void onClick(View v) {
                mToolbarManager.onFormatButtonClicked(v);
                onClick(v.getId());
            }

            @Override
            public void onClick(int id) {
                // Any failure while running a command is logged and reported instead of
                // propagating out of the click handler.
                try {
                    switch (id) {
                        case R.id.strikethrough:
                            trackAndExec(STRIKETHROUGH, "strikethrough");
                            break;
                        case R.id.horizontal_rule:
                            trackAndExec(CeCommand.INSERT_HORIZONTAL_RULE, "horizontal_rule");
                            break;
                        case com.radaee.R.id.checkbox:
                            trackAndExec(CeCommand.INSERT_TODO, "checkbox", "fd_markup_list");
                            // Inserting a to-do also refreshes the note stats.
                            updateStats();
                            break;
                        case R.id.bullet:
                            trackAndExec(CeCommand.INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list");
                            break;
                        case R.id.numbered_bullet:
                            trackAndExec(CeCommand.INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list");
                            break;
                        case R.id.indent_right:
                            trackAndExec(CeCommand.INDENT, "indent_right", "fd_sublists");
                            break;
                        case R.id.indent_left:
                            trackAndExec(CeCommand.OUTDENT, "indent_left", "fd_sublists");
                            break;
                        case R.id.paste_simple:
                            doPasteSimpleAction();
                            break;
                        case R.id.bold:
                            trackAndExec(CeCommand.BOLD, "bold");
                            break;
                        case com.radaee.R.id.italic:
                            trackAndExec(CeCommand.ITALIC, "italic");
                            break;
                        case R.id.underline:
                            trackAndExec(CeCommand.UNDERLINE, "underline");
                            break;
                        case R.id.superscript:
                            trackAndExec(CeCommand.SUPERSCRIPT, "superscript");
                            break;
                        case R.id.subscript:
                            trackAndExec(CeCommand.SUBSCRIPT, "subscript");
                            break;
                        case R.id.highlight:
                            trackAndExec(CeCommand.HIGHLIGHT, "highlighter");
                            break;
                        case R.id.simplify_formatting:
                            doSimplifyFormattingAction();
                        default:
                            break;
                    }
                } catch (Exception e) {
                    LOGGER.error("mBtnClickListener()::Error=", e);
                    SystemUtils.reportException(e);
                }
            }
        };
    }

    public void createSummary(String uri) {
        createSummary(uri, false, null);
    }

    public void createTemplate() {
        if (!isBridgeAvailable()) {
            return;
        }
        // The template request carries the note title and the business flag, encoded by the event
        // parser.
        mBridge.execCommand(
                new CeJavascriptCommand.Builder(CREATE_TEMPLATE)
                        .encodedJsonData(mEventParser.toMessage(new CreateTemplateCeEvent(getTitleForTemplates(), isBusinessNote())))
        );
    }

    @Override
    public void decryptContent(JSONObject data) throws JSONException {
        // Only "rev" is optional and defaults to an empty string; a missing id, cipherText, hint
        // or cipher throws JSONException to the caller.
        JSONObject encryptedRef = JSONBuilder.start()
                .put("id", data.getString("id"))
                .put("rev", data.optString("rev", ""))
                .build();
        mFragment.decryptText(encryptedRef, data.getString("cipherText"), data.getString("hint"), data.getString("cipher"));
    }

    @Override
    public void doInsertNewInk() {
        startInkEditorWithAttachment(null);
    }

    /**
     * Returns false when the editor bridge is unavailable, so the caller knows the text was not
     * inserted.
     */
    public boolean doPaste(String data) {
        if (!isBridgeAvailable()) {
            return false;
        }

        GATracker.trackEvent("text_drag", "drag_to_note_suc", "");

        // Mode "simple" makes the editor paste the value as simple text.
        JSONBuilder dataBuilder = JSONBuilder.start()
                .put("value", data)
                .putOpt("mode", "simple");

        mBridge.execCommand(
                new CeJavascriptCommand.Builder(PASTE)
                        .data(dataBuilder.build())
        );
        return true;
    }

    public void doPasteSimpleAction() {
        if (!isBridgeAvailable()) {
            return;
        }

        GATracker.trackEvent("note", "note_editor_action", "paste_simple", 0L);

        ClipboardManager clipboard = SystemService.clipboardManager(mContext);
        ClipData clip;
        ClipData.Item item;

        // An empty clipboard is a silent no-op.
        if (!clipboard.hasPrimaryClip()) {
            return;
        }

        // Only the first clip item's text is pasted.
        clip = clipboard.getPrimaryClip();
        item = clip.getItemAt(0);

        JSONBuilder dataBuilder = JSONBuilder.start()
                .put("value", item.getText())
                .putOpt("mode", "simple");

        mBridge.execCommand(
                new CeJavascriptCommand.Builder(PASTE)
                        .data(dataBuilder.build())
        );
    }

    @Override
    public boolean doRedoAction() {
        if (!isBridgeAvailable()) {
            return false;
        }
        trackAndExec(REDO, "redo");

        // After a redo, undo is always possible; redo availability is only known once the editor
        // answers the query below.
        mUndoManagerCe.setUndoAvailable(true);
        mBridge.queryCommandState(
                new CeJavascriptCommand.Builder(REDO),
                true,
                new com.evernote.util.function.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isActive) {
                        mUndoManagerCe.setRedoAvailable(isActive);
                        mFragment.refreshToolbar();

                        // Only in Uno mode is the flag set; by its name, it tells the next
                        // content-changed handling to leave undo state alone.
                        if (RichTextComposerCe.this.isUno()) {
                            mDontRefreshUndoOnNextContentChanged = true;
                        }
                    }
                }
        );

        return true;
    }

    /**
     * Highlights the note's search keywords in the editor and reports the editor's find result to
     * the callback.
     */
    public void doSearch(final String text, final com.evernote.util.function.Consumer<String> callback) {
        new AsyncTask<Void, Void, JSONBuilder>() {
            JSKeywordSearchInfo mKeywordSearchInfo;

            @Override
            protected JSONBuilder doInBackground(final Void... voids) {
                mKeywordSearchInfo = new JSKeywordSearchInfo(mFragment.getAccount(), mActivity.getContentResolver());
                mKeywordSearchInfo.init(mFragment.getNoteUri(), text);
                String searchText = mKeywordSearchInfo.getKeywordString();
                // Returning null makes onPostExecute report null to the callback without querying
                // the editor.
                if (TextUtils.isEmpty(searchText)) {
                    return null;
                }

                JSONBuilder data = JSONBuilder.start()
                        .put("value", searchText)
                        .put("highlight", "all");
                List<String> resourceMatches = mKeywordSearchInfo.getResourceHighlightableImages();
                if (!resourceMatches.isEmpty()) {
                    JSONArray resources = new JSONArray();
                    data.put("resourceMatches", resources);
                    for (String md5 : resourceMatches) {
                        JSONObject hlEntry = mKeywordSearchInfo.getHighlightedRegion(md5);
                        if (hlEntry == null) continue;

                        // Attachments are matched by hash; a hash with no cached attachment is
                        // skipped.
                        if (mResources == null || mResources.getAttachmentByHash(md5) == null)
                            continue;

                        // the cache may hold several attachments with the same hash
                        for (DraftResource res : mResources.getAttachmentByHash(md5)) {
                            try {
                                hlEntry.put(
                                        "reco",
                                        JSONBuilder.start()
                                                .put("items", hlEntry.remove("highlight"))
                                                .put("width", res.mWidth)
                                                .put("height", res.mHeight)
                                                .build()
                                );
                                resources.put(hlEntry);

                            } catch (JSONException e) {
                                LOGGER.error("Can't generate reco object", e);
                            } catch (Exception e) {
                                LOGGER.error("Other exception: ", e);
                            }
                        }
                    }
                }
                return data;
            }

            @Override
            protected void onPostExecute(@Nullable JSONBuilder data) {
                // The caller's callback always runs exactly once, with null when there were no
                // keywords or the bridge is gone.
                com.evernote.util.function.Consumer<String> callbackDecorator = callback;

                // This runs on the main thread after the background lookup, so the bridge is
                // checked again here.
                if (data != null && isBridgeAvailable()) {
                    // In Uno mode the callback is wrapped so the returned match boxes are drawn,
                    // with the selected index, before the caller sees the result. The caller still
                    // gets the result when parsing fails.
                    if (isUno()) {
                        callbackDecorator = new com.evernote.util.function.Consumer<String>() {
                            @Override
                            public void accept(String result) {
                                try {
                                    JSONObject overlays = new JSONObject(result);
                                    JSONBuilder data = JSONBuilder.start()
                                            .put("clearFirst", true)
                                            .put("boxes", overlays.getJSONArray("items"))
                                            .put("selectedBoxIndex", overlays.getInt("index"));
                                    mBridge.execCommand(
                                            new CeJavascriptCommand.Builder(ACCENTUATE)
                                                    .data(data)
                                    );
                                } catch (JSONException e) {
                                    LOGGER.error("Can't parse returned search results", e);
                                }
                                callback.accept(result);
                            }
                        };
                    }

                    mBridge.queryCommandValue(
                            new CeJavascriptCommand.Builder(FIND)
                                    .data(data),
                            true,
                            callbackDecorator
                    );
                } else {
                    callback.accept(null);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void doSimplifyFormattingAction() {
        if (!isBridgeAvailable()) {
            return;
        }

        mBridge.execCommand(
                new CeJavascriptCommand.Builder(SIMPLE_TEXT)
        );
    }

    @Override
    public boolean doUndoAction() {
        if (!isBridgeAvailable()) {
            return false;
        }
        trackAndExec(UNDO, "undo");

        // After an undo, redo is always possible; undo availability is only known once the editor
        // answers the query below.
        mUndoManagerCe.setRedoAvailable(true);
        mBridge.queryCommandState(
                new CeJavascriptCommand.Builder(UNDO),
                true,
                new com.evernote.util.function.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isActive) {
                        mUndoManagerCe.setUndoAvailable(isActive);
                        mFragment.refreshToolbar();

                        // Same Uno-only flag as in doRedoAction.
                        if (RichTextComposerCe.this.isUno()) {
                            mDontRefreshUndoOnNextContentChanged = true;
                        }
                    }
                }
        );

        return true;
    }

    /**
     * Only AttachmentCe attachments in a SuperNoteFragment get progress tracking; anything else
     * returns at once.
     */
    public final void downloadProgressListener(final Attachment attach) {
        if (!(attach instanceof AttachmentCe) || !(mFragment instanceof SuperNoteFragment)) {
            return;
        }
        try {
            // The attachment URI path must carry the note guid at segment 3 and the resource hash
            // at segment 5; a shorter path throws here, and the outer catch only logs it, so no
            // listener is registered.
            String noteGuid = attach.getUri().getPathSegments().get(3);
            String resourceHash = attach.getUri().getPathSegments().get(5);
            EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), mFragment.getAccount().info());
            BaseSession baseSession = session;
            // Session choice, in order: a linked notebook session for linked notes, else a
            // single-note-share session, else a public-note session, else the account's own
            // session.
            if (mFragment.isLinked()) {
                baseSession = session.getLinkedNotebookSessionWithNote(Evernote.getEvernoteApplicationContext(), noteGuid);
            } else {
                SingleNoteShareClient interfaceClient = mFragment
                        .getAccount().singleNoteShareClient();
                NoteLinkHelper.NoteLinkInfo noteLinkInfo = interfaceClient.getNoteLinkInfoIfSingleNoteShare(noteGuid);
                if (noteLinkInfo != null) {
                    baseSession =
                            session.getSingleSession(noteLinkInfo.noteStoreUrl, noteLinkInfo.guid);
                } else {
                    PublicNoteUrl publicNoteUrl = interfaceClient.getPublicNoteUrl(noteGuid);
                    if (publicNoteUrl != null) {
                        baseSession = session.getSingleSessionForPublicNote(publicNoteUrl);
                    }
                }
            }

            Cursor cursor;
            // The hash column is compared as lower-case hex, so the hash taken from the URI must
            // be lower-case hex to match.
            if (mFragment.isLinked()) {
                cursor = mFragment.getAccount().getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI,
                        new String[]{"cached", "guid", "dirty", "mime"},
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resourceHash},
                        null);
            } else {
                cursor = mFragment.getAccount().getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI,
                        new String[]{"cached", "guid", "dirty", "mime"},
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resourceHash},
                        null);
            }


            // When a matching resource row exists, the URL below is built from that row's guid
            // column rather than the note guid from the path.
            if (cursor != null && cursor.moveToFirst()) {
                noteGuid = cursor.getString(1);
            }

            final String url = baseSession.getNoteResourceURL(noteGuid);
            Logger.d("downloadResource()::" + url + ", " + EvernoteOkHttpClient.getHttpClient());
            subscribeProgressPublish(url, attach);
            EvernoteOkHttpClient.addProgressListener(Uri.parse(url), new ProgressListener() {
                @Override
                public void update(final long bytesRead, final long contentLength, final boolean done) {

                    // Fraction of the download done, e.g. 512 bytes read of 2048 gives 0.25.
                    float progress = 1f * bytesRead / contentLength;
                    LOGGER.debug("bytesRead = " + bytesRead + ",contentLength = " + contentLength + ",done = " + done + ",progress = " + progress);

                    // On completion the attachment is marked loaded and pushed back to the editor
                    // as an updated resource before the progress stream is closed for this URL.
                    if (done) {
                        ((AttachmentCe) attach).mDownloadState = ResourceDownloadState.loaded;
                        ArrayList data = new ArrayList<>();
                        data.add((AttachmentCe) attach);
                        mCeEventRouter.getEventContext().getDispatcher().updateExistingResource(
                                data, true, true, true);
                        completeProgressPublish(url);

                        Logger.d("downloadResource():: done " + url, ", " + EvernoteOkHttpClient.getHttpClient());

                    } else {
                        noNextProgressPublish(url, progress);
                    }
                }
            });

        } catch (Exception e) {
            LOGGER.error(e.toString());
        }
    }

    @Override
    public void editInk(Attachment attach) {
        if (!isInkAvailable()) {
            return;
        }
        // On a tablet in landscape within VoiceMainActivity, the edit is handed to the fragment as
        // an intent carrying a pad-landscape flag. Tracking, toolbar hiding and the ink editor
        // here are then skipped.
        if (mActivity instanceof VoiceMainActivity && MainActivityUtil.INSTANCE.isTableLandscape(mActivity)) {
            NewNoteFragment f =mFragment;
            if(f!=null) {
                Intent fragmentIntent = ((CeNoteFragment) mFragment).getCurrentIntent();
                fragmentIntent.putExtra("intent_param_pad_land_edit_click", true);
                mFragment.handleFragmentAction(fragmentIntent);
                return;
            }
        }

        GATracker.trackEvent("note", "note_editor_action", "edit_ink", 0L);

        mToolbarManager.hideRichTextToolbar();

        startInkEditorWithAttachment(attach);
    }

    public void find(String query) {
        mFindInNoteProvider.find(query);
    }

    @Override
    public Attachment findAttachment(Uri uri) {
        try {
            for (DraftResource resource : mResources) {
                if (uri.equals(resource.getUri())) {
                    return new Attachment(getContext(), resource, 0, resource.mFileName, resource.mMime, resource.mLength, null);
                }
            }
            // A restored resource is resolved by hash to the first attachment with that hash in
            // mResources, but keeps its own file name, mime and length.
            for (DraftResource resource : mRestoredResources) {
                if (uri.equals(resource.getUri())) {
                    String resHash = resource.hashString();
                    List<Attachment> atts = mResources.getAttachmentByHash(resHash);
                    if (atts != null) {
                        return new Attachment(getContext(), atts.get(0), 0, resource.mFileName, resource.mMime, resource.mLength, null);
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to create Attachment", e);
            ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
        }
        return null;
    }

    /**
     * Returns null for a null reference. Only AttachmentCe entries are compared, and the first
     * match wins.
     */
    public final Attachment findAttachmentByCeRef(@Nullable String ceRef, Collection<Attachment> attachments) {
        if (ceRef == null) {
            return null;
        }

        for (final Attachment att : attachments) {
            if (att instanceof AttachmentCe) {
                AttachmentCe attce = (AttachmentCe) att;
                if (TextUtils.equals(attce.mCeReference, ceRef)) {
                    return att;
                }
            }
        }

        return null;
    }

    /**
     * Lets toolbar actions be dispatched by view id alone.
     */
    public interface IdOnlyOnClickListener extends View.OnClickListener {

        void onClick(int id);
    }
}
