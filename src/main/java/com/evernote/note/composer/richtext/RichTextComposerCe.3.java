package com.evernote.note.composer.richtext;
import android.net.Uri;
import android.text.TextUtils;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.Editor;
import com.evernote.android.ce.binding.CeApp;
import com.evernote.android.ce.javascript.initializers.CEInitHelper;
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup;
import com.evernote.android.ce.template.TemplateFeature;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.database.type.Resource;
import com.evernote.eninkcontrol.util.InkPageSignature;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.CeResourceCache;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.MetaInfoHelper;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeInterface;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SharedTemplateData;
import com.evernote.util.FeatureUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.JSONBuilder;
import com.evernote.util.LogUtil;
import com.evernote.util.Objects;
import com.evernote.util.ResourceAppDataUtil;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.ViewUtil;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.mindmap.MindmapHelper;
import com.obnevio.mindmap.MindmapMode;
import com.obnevio.note.composer.richtext.ce.CommonEditorSetupFactory;
import com.obnevio.note.composer.richtext.ce.event.IContentChangedEventListener;

import ext.java.util.LocaleKt;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements note editor based on Evernote Common Editor editor
 * It is running on WebView leveraging JS capabilities.
 */

public class RichTextComposerCe extends RichTextComposer<CeNoteFragment>
        implements CeInterface, CeCommandDialog.CeCommandDialogCallback, SoftKeyboardStateHelper.SoftKeyboardStateListener,
        IContentChangedEventListener, CeJavascriptBridge.TrackerDelegate {

    public static final Logger LOGGER = Logger.getLogger(RichTextComposerCe.class);

    /**
     * Joined into the ${trackValueChanges} marker of the init script, so the editor reports value
     * changes for these commands.
     */
    public static final CeJavascriptCommand.CeCommand TRACK_VALUE[] = {
            CeJavascriptCommand.CeCommand.FONT_NAME,
            CeJavascriptCommand.CeCommand.FONT_SIZE
    };

    @Inject
    public TemplateFeature mTemplateFeature;

    /**
     * Set this flag to avoid unneeded updates and lags during operations
     * which involve rebuilding of editor html
     */

    public boolean mBlockMarginUpdates = false;

    /**
     * Html editor support class
     */

    @Nullable
    public CeWebView mWebView;

    /**
     * Java script communication java-script interface
     */

    @Nullable
    public CeJavascriptBridge mBridge;

    /**
     * Interface for requesting information and executing editor commands
     */

    public Editor mEditor;

    /**
     * All the resources of the currently edited note.
     */

    public CeResourceCache mResources = new CeResourceCache();

    public FindInNoteProvider mFindInNoteProvider;

    // lazy loading
    public MetaInfo mNoteMetaInfo;

    public int mCharsWithSpacesCount;

    /**
     * Hands the consumer the attachment for the hash and reference. On a cache miss with a
     * non-empty hash, the inline resources are reloaded first and the lookup runs again, so the
     * consumer is called later and may still get null. A null consumer makes this a no-op. An
     * empty hash never triggers the reload.
     */
    public void getAttachmentByHashAndRefDoubleCheck(@NonNull String hex, @NonNull String ref,
                                                     final com.evernote.util.function.Consumer<Attachment> consumer) {
        if (consumer == null)
            return;
        final Attachment attachment = getAttachmentByHashAndRef(hex, ref);
        if (!TextUtils.isEmpty(hex) && attachment == null) {
            getInlineResources(new com.evernote.util.function.Consumer<List<DraftResource>>() {
                @Override
                public void accept(List<DraftResource> draftResources) {
                    consumer.accept(getAttachmentByHashAndRef(hex, ref));
                }
            });
        } else {
            consumer.accept(attachment);
        }
    }

    public Attachment getAttachmentByHashAndRef(@NonNull String hex, @NonNull String ref) {

        Attachment attachment = mResources.getAttachmentByHashAndRef(hex, ref);
        if (!TextUtils.isEmpty(hex) && attachment == null) {
            LOGGER.warn("RichTextComposerCe::getAttachmentByHashAndRef() attachment not found: " + hex + "/" + ref);
        }
        return attachment;
    }

    @Keep
    public static class ContentFromCe {

        @SerializedName("success")
        public boolean success;

        @SerializedName("value")
        public String enml;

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

    @WorkerThread
    @Override
    public ContentFromCe getENML() {
        return getEnmlFromCE(false);
    }

    public Editor getEditor() {
        return mEditor;
    }

    public void findNext(boolean forward) {
        mFindInNoteProvider.findNext(forward);
    }

    public void findClear() {
        mFindInNoteProvider.clearMatches();
    }

    public void fitZoom() {
        if(!isWebViewAvailable()){
            return;
        }
        // Margin updates stay suppressed until the zoom callback runs. The offset is then
        // recomputed once. If the callback never fires, the flag stays set.
        mBlockMarginUpdates = true;
        mWebView.fitZoom(new Runnable() {
            @Override
            public void run() {
                mBlockMarginUpdates = false;
                updateEditorOffset();
            }
        });
    }

    @Nullable
    public Attachment getAttachment(@NonNull JSONObject jsonObject) throws JSONException {
        // A hash without a "reference" key makes getString throw JSONException instead of
        // returning null.
        if (!jsonObject.has("hash"))
            return null;

        String hex = jsonObject.getString("hash");
        String ref = jsonObject.getString("reference");
        Attachment attachment = mResources.getAttachmentByHashAndRef(hex, ref);
        if (!TextUtils.isEmpty(hex) && attachment == null) {
            LOGGER.warn("onOpenAttachment attachment not found: " + hex + "/" + ref);
        }

        return attachment;
    }

    /**
     * Returns how many resources with the given mime come before the one whose editor reference
     * matches. The matching resource itself is not counted. For example, with [png A, pdf B, png
     * C], asking for C with mime png gives 1. Returns -1 when nothing matches or there is no
     * cache.
     */
    public int getAttachmentIndex(@Nullable String ref, @NonNull String mime) {

        if (mResources != null) {
            int index = 0;
            for (Resource resource : mResources) {
                if (resource instanceof AttachmentCe) {
                    if (TextUtils.equals(((AttachmentCe) resource).mCeReference, ref))
                        return index;
                }
                if (TextUtils.equals(resource.mMime, mime)) {
                    index++;
                }
            }
        }
        return -1;
    }

    public long getCurrentAttachmentSize() {
        // Without a resource cache the size is reported as 0.
        if (mResources != null) {
            return mResources.getCurrentAttachmentSize();
        }
        return 0;
    }

    public long getCurrentImageAttachmentSize() {
        if (mResources != null) {
            return mResources.getCurrentImageAttachmentSize();
        }
        return 0;
    }

    /**
     * Throws if "url" or "mime" is missing, or if the second construction attempt fails as well.
     */
    @NonNull
    public final AttachmentCe getAttachmentFromJSON(@NonNull JSONObject attachmentData, @NonNull String hash) throws Exception {
        // If the attachment can't be created, the note guid in the URI may be outdated:
        // it is replaced with the current one before the attachment is created again.

        Uri uri = Uri.parse(attachmentData.getString("url"));
        AttachmentCe attachmentHolder;
        try {
            attachmentHolder = new AttachmentCe(
                    mContext,
                    uri, attachmentData.optInt("attachment_type",
                    0),
                    attachmentData.optString("filename", null),
                    attachmentData.getString("mime"),
                    -1,
                    attachmentData.optString("filesize", ""),
                    EDAMUtil.hexToBytes(hash)
            );
        } catch (Exception e) {
            LOGGER.error("getAttachmentfromJSON: failed to initialize exception", e);
            String cosUri = uri.toString();
            if (com.evernote.ui.helper.Utils.isEvernoteUri(uri)) {
                Uri stripUserIdFromUri = EvernoteContract.stripUserIdFromUri(uri);
                // After the user id is stripped, the code takes path segment 1 as the note guid.
                // Every occurrence of that string in the URI is replaced, not only that segment.
                String current = stripUserIdFromUri.getPathSegments().get(1);
                String other = mFragment.getNoteGuid();
                if (other != null && !other.equals(current)) {
                    LOGGER.e("getAttachmentFromJSON: Updating note guid " + current + " -> " + other);
                    cosUri = cosUri.replace(current, other);
                    uri = Uri.parse(cosUri);
                }
            }

            attachmentHolder = new AttachmentCe(
                    mContext,
                    uri, attachmentData.optInt("attachment_type",
                    0),
                    attachmentData.optString("filename", null),
                    attachmentData.getString("mime"),
                    -1,
                    attachmentData.optString("filesize", ""),
                    EDAMUtil.hexToBytes(hash)
            );
        }

        // optString yields "" when "reference" is absent, so mCeReference is never null here.
        attachmentHolder.mCeReference = attachmentData.optString("reference");

        attachmentHolder.mInkSignature = InkPageSignature.extractInkPageSignature(mContext, attachmentHolder.getUri(), attachmentHolder.mMime);
        if (attachmentHolder.mInkSignature != null) {
            attachmentHolder.mAppData = ResourceAppDataUtil.handwritingAppData();
            // Type 11 is the same value findAttachmentByInkPageName matches on, so attachments
            // carrying an ink signature are found there.
            attachmentHolder.mType = 11;
        }
        // The guid is taken from the first cached attachment with the same hash. If there is none,
        // a URI ending in ".../<guid>/inkpng" gives the segment before "inkpng". The end > 1 check
        // keeps a bare "inkpng" path from reading index -1.
        List<Attachment> attachments = mResources.getAttachmentByHash(hash);
        if (attachments != null && !attachments.isEmpty())
            attachmentHolder.mGuid = attachments.get(0).mGuid;
        if (attachmentHolder.mGuid == null) {
            // Ink page thumbnails carry the resource guid right before the "inkpng" segment
            List<String> path = uri.getPathSegments();
            int end = path.size();
            if (end > 1 && path.get(end - 1).equals("inkpng")) {
                attachmentHolder.mGuid = path.get(end - 2);
            }
        }
        return attachmentHolder;
    }

    /**
     * Entries are keyed by hex hash, so attachments that share a hash collapse into one entry and
     * the last one iterated wins.
     */
    public final Map<String, JSONObject> getAttachmentMap(Map<String, Attachment> attMap, boolean forEditing) {
        Map<String, JSONObject> map = new HashMap<>();
        if (attMap != null) {
            for (Attachment attachment : attMap.values()) {
                final String hash = EDAMResourceAdapter.bytesToHex(attachment.mResourceHash);
                map.put(hash, getAttachmentAsJson(attachment, hash, forEditing)
                        .build());
            }
        }
        return map;
    }

    public JSONObject getAttachmentsAsJson(Map<String, Attachment> attMap, boolean forEditing) {
        LOGGER.debug("getAttachmentsAsJson(): " + attMap);
        JSONBuilder payload = JSONBuilder.start();
        if (attMap != null) {
            for (Attachment attachment : attMap.values()) {
                final String hash = EDAMResourceAdapter.bytesToHex(attachment.mResourceHash);
                payload.put(hash, getAttachmentAsJson(attachment, hash, forEditing));
            }
        }
        return payload.build();
    }

    /**
     * JsonObject.add replaces an existing key, so duplicate hashes keep the last attachment.
     */
    public JsonObject getAttachmentsAsGsonJson(Map<String, Attachment> attMap, boolean forEditing) {
        LOGGER.debug("getAttachmentsAsGsonJson(): " + attMap);
        JsonObject payload = new JsonObject();
        if (attMap != null) {
            for (Attachment attachment : attMap.values()) {
                final String hash = EDAMResourceAdapter.bytesToHex(attachment.mResourceHash);
                payload.add(hash, attachment.toCommonEditorGsonJson(hash, forEditing, mFragment.canBeEdited(),
                        isSupernote())
                );
            }
        }
        return payload;
    }

    @NonNull
    public JSONBuilder getAttachmentAsJson(Attachment attachment, String hash, boolean forEditing) {
        return attachment.toCommonEditorJson(hash, forEditing, mFragment.canBeEdited(), isSupernote());
    }

    /**
     * Matches only type-11 attachments by the "name" field of their ink signature JSON. A JSON
     * parse error stops the whole search and returns null.
     */
    public final Attachment findAttachmentByInkPageName(@Nullable InkPageSignature candidate, @NonNull Collection<Attachment> resources) {
        if (candidate == null) {
            return null;
        }

        try {
            final String targetName = candidate.toJSON().optString("name");
            for (Attachment attachment : resources) {
                if (attachment.getType() == 11) {
                    InkPageSignature signature = attachment.mInkSignature;
                    if (signature != null && Objects.equals(targetName, signature.toJSON().optString("name"))) {
                        return attachment;
                    }
                }
            }
        } catch (JSONException e) {
            LOGGER.debug("Can't parse inkPageName", e);
        }

        return null;
    }

    /**
     * Returns "" for an invalid account and null on any other failure. Non-Uno editors get the
     * classic template with only the placeholder filled. Uno editors get a script built from
     * CommonEditorSetup. The ${...} markers are plain text substitutions, so each value must
     * already be valid script text.
     */
    @WorkerThread
    @Override
    public String getCeInit(boolean ceRestart, boolean isActive, boolean shouldBeActive) {
        LOGGER.debug("getCeInit");

        try {
            AppAccount account = ViewUtil.getAccountInView(this);

            if (!account.isValid()) {
                return "";
            }

            String init = FileUtils.readFromAssets(mContext, isUno() ? "ce_local/init.js" : "ce_local/init_classic.js").toString();
            init = init.replace("${mutationObserver}", String.valueOf(Pref.USE_COMMON_EDITOR_MUTATION_OBSERVER.getValue()));
            init = init.replace("${phoneNumber}", String.valueOf(Pref.CE_PHONE_NUMBER_ENABLED.getValue()));
            init = init.replace("${ceDebug}", String.valueOf(Pref.Test.CE_DEBUG.getValue()));
            init = init.replace("${trackStateChanges}", CeJavascriptCommand.CeCommand.toCommandList(TRACK_STATE));
            init = init.replace("${trackValueChanges}", CeJavascriptCommand.CeCommand.toCommandList(TRACK_VALUE));
            init = init.replace("${trackEnabledChanges}", CeJavascriptCommand.CeCommand.toCommandList(TRACK_ENABLED));
            // The locale is wrapped in quotes so that it lands in the script as a string literal.
            // The booleans are inserted bare.
            init = init.replace("${locale}", "'" + LocaleKt.simplifiedEvernoteLocale(Locale.getDefault()) + "'");
            init = init.replace("${richlinkEnabled}", String.valueOf(Global.features().isFeatureAvailable(FeatureUtil.FeatureList.RICH_LINKS, account)));
            boolean isOutlineMindMode = false;
            if (isMindmap()) {
                isOutlineMindMode = MindmapHelper.INSTANCE.getMindmapMode(mContext, account, mFragment.getNoteGuid()) == MindmapMode.OUTLINE;
                init = init.replace("${outlineModeEnabled}", isOutlineMindMode ? "true" : "false");
            } else {
                init = init.replace("${outlineModeEnabled}", "false");
            }

            if (isUno()) {
                String plushHeader = mTemplateFeature.isEnabled() ? mTemplateFeature.getUrl() : "";
                String guid = mFragment.getNoteGuid();
                String notebookGuid = mFragment.getNotebookGuid();
                boolean isNewNote = mFragment.isNewNote();
                String attachmentShardId = null;
                SharedTemplateData sharedTemplateData = mFragment.getSharedTemplateData();
                // Shard id precedence: the shared-template shard, then the linked notebook's
                // shard, then the space's shard, then the attachments table, and finally the
                // account's own shard. An empty shared-template shard id falls through to the next
                // source.
                if (sharedTemplateData.isSharedTemplate() && !sharedTemplateData.getShardId().isEmpty()) {
                    attachmentShardId = sharedTemplateData.getShardId();
                } else if (mFragment.isLinked()) {
                    //if it's a linked note, try the linked notebook's shard id
                    NotebookUtil.LinkedNotebookInfo linkedNotebookInfo = account.notebooks().getNotebookInfo(notebookGuid);

                    if (linkedNotebookInfo == null) {
                        // Second lookup with the extra flag, used only when the first one found
                        // nothing.
                        linkedNotebookInfo = account.notebooks().getNotebookInfo(notebookGuid, true);
                    }

                    if (linkedNotebookInfo != null) {
                        attachmentShardId = linkedNotebookInfo.mShardId;
                        // For linked notes, the editor receives the original notebook guid, not
                        // the local one.
                        notebookGuid = linkedNotebookInfo.mOriginalGuid;
                    }
                } else if (mFragment.isSpaceNote()) {
                    // blockingFirst blocks the calling thread, which is acceptable only because
                    // this method runs off the main thread.
                    attachmentShardId = new CoSpaceHelper().getShardIdByNoteId(guid).blockingFirst();
                }

                if (attachmentShardId == null) {
                    // Fall back to the shard from the attachments table
                    attachmentShardId = account.messages().getAttachmentShardId(guid);
                }

                if (attachmentShardId == null) {
                    attachmentShardId = account.info().getShardId();
                }

                // Load the note meta info once, when the service level is known
                try {
                    // Meta info is loaded at most once per composer, and only when a service level
                    // is known. A failure is swallowed and leaves the field null, so a later init
                    // tries again.
                    if (mNoteMetaInfo == null && mFragment != null) {
                        Integer serviceLevel = account.notes().getNoteServiceLevelByGuid(mFragment.getNoteGuid(),
                                mFragment.isLinked());
                        if (serviceLevel != null) {
                            mNoteMetaInfo = MetaInfoHelper.getMetaInfo(account, mFragment.getNoteGuid(), mFragment.isLinked());
                            mNoteMetaInfo.setHighestServiceLevel(serviceLevel);
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }

                // Load the enml
                String enml = "";
                String localYDoc = "";
                String remoteYDoc = "";
                boolean isEnml = mFragment.isRteNote();

                // Stored ENML is read for existing notes and on editor restarts. A new mindmap
                // starts from the mindmap template, and any other new note starts empty. Read
                // failures are logged and leave empty strings, so init still proceeds.
                if (!mFragment.isNewNote() || ceRestart) {
                    try {
                        enml = FileUtils.readFromReader(new InputStreamReader(account.getFileHelper().readNoteEnml(guid,
                                mFragment.isLinked()))).toString();
                    } catch (Exception e) {
                        LOGGER.error("#####! getCeInit enml e = " + e.getMessage());
                    }

                    // Even when the fragment does not report an RTE note, a RTE_SUPER_NOTE content
                    // class switches to the ENML path. The yDoc files are read only in that case.
                    if (!isEnml) {
                        try {
                            final String contentClass = account.notes().getContentClass(guid, mFragment.isLinked());
                            isEnml = TextUtils.equals(contentClass, ContentClass.RTE_SUPER_NOTE.value());
                        } catch (Exception e) {
                            LOGGER.error("#####! getCeInit content class e = " + e.getMessage());
                        }
                    }

                    // Load the yDoc data
                    if (isEnml) {
                        try {
                            // The third argument picks the local copy here (true) and the remote
                            // copy below (false).
                            localYDoc = FileUtils.readFromReader(new InputStreamReader(account.getFileHelper().readNoteYDoc(guid,
                                    mFragment.isLinked(), true))).toString();
                        } catch (Exception e) {
                            LOGGER.error("#####! getCeInit localYDoc e = " + e.getMessage());
                        }
                        try {
                            remoteYDoc = FileUtils.readFromReader(new InputStreamReader(account.getFileHelper().readNoteYDoc(guid,
                                    mFragment.isLinked(), false))).toString();
                        } catch (Exception e) {
                            LOGGER.error("#####! getCeInit remoteYDoc e = " + e.getMessage());
                        }
                    }
                } else if (isMindmap() && mFragment.isNewNote()) {
                    try {
                        enml = MindmapHelper.INSTANCE.getInitEnml();
                    } catch (Exception e) {
                        LOGGER.error("#####! getCeInit mindMap e = " + e.getMessage());
                    }
                }

                // Editor mode and history snapshot
                String mode = "voice";
                String snapShot = "";
                if (mFragment.isHistoryNote()) {
                    mode = "history";
                    snapShot = mFragment.getSnapShot();
                }

                LOGGER.debug("###### isRteNote = " + isEnml + ",,,,mode = " + mode + ",,,,active = " + (isActive || shouldBeActive) + ",,,,snapShot = " + snapShot);
                JsonObject attachmentsJson = new JsonObject();
                // Attachment JSON is built only when the editor is or will be active, or when the
                // note is ENML. Otherwise the editor receives an empty object.
                if (isActive || shouldBeActive || isEnml) {
                    attachmentsJson = getAttachmentsAsGsonJson(initLoadedState(buildAttachmentMap(buildResourceList(
                            account,
                            enml,
                            guid,
                            mFragment.isLinked())
                    )), mFragment.isLinked());
                }

                CommonEditorSetup setup = CommonEditorSetupFactory.INSTANCE.create(
                        isSupernote(),
                        isEnml,
                        shouldBeActive,
                        Pref.Test.CE_DEBUG.getValue(),
                        account,
                        guid,
                        notebookGuid,
                        isNewNote,
                        attachmentShardId,
                        mNoteMetaInfo,
                        mTemplateFeature.isEnabled(),
                        plushHeader,
                        isMindmap(),
                        isDarkMode(),
                        enml,
                        localYDoc,
                        remoteYDoc,
                        isSupernote() ? CeApp.PESO : CeApp.CE,
                        false,
                        ceRestart,
                        attachmentsJson,
                        mode,
                        snapShot,
                        isOutlineMindMode);

                return CEInitHelper.INSTANCE.getCEInitScript(setup);
            } else {
                return init.replace("${placeholder}", JSONObject.quote(mTextHint));
            }
        } catch (Exception e) {
            LOGGER.error("Can't read init.js", e);
            return null;
        }
    }

    /**
     * Synchronized so that concurrent saves do not interleave their writes. The XML declaration is
     * always written, even when the editor returns nothing, so an empty result produces a document
     * holding only the declaration, not an exception.
     */
    @WorkerThread
    @Override
    public synchronized void getCompleteENML(
            @NonNull final BufferedWriter enml,
            @Nullable final BufferedWriter yDoc
    ) throws IOException {
        final ContentFromCe content = getEnmlFromCE(true);
        LogUtil.sensitiveDebug(LOGGER, "Got content from CE", "Got content from CE: " + content);
        // This guard only wraps the diagnostics for empty content, so a logging failure cannot
        // abort the write below.
        try {
            if (content == null || content.enml == null || content.enml.trim().isEmpty()) {
                LOGGER.debug("empty content");
                BreadcrumbLogger.logEvent("RichTextCompserCe - getCompleteEnml : got empty content");
            }
        } catch (Throwable t) {
            // ignore
        }

        enml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(content == null || content.enml == null ? "" : content.enml);
        if (yDoc != null) {
            yDoc.append(content == null || content.yDoc == null ? "" : content.yDoc);
        }
    }

    public CeJavascriptBridge getBridge() {
        return mBridge;
    }

    public int getCharsWithSpacesCount() {
        return mCharsWithSpacesCount;
    }
}
