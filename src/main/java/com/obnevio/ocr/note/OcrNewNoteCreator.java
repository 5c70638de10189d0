/*
 * Builds and saves a new note from OCR output. init stores the target notebook and the co-space
 * IDs. With images, it turns each OcrImage into an Attachment resource plus a matching MIME/hash
 * entry; with no images, it keeps plain text. saveNote runs runWorkOfSaveNote on an IO thread.
 * That method creates a DraftNewNote whose save callbacks read ENML from getENMLForAppendedContent
 * and resources from draftResources, records a co-space link when a co-space ID is set, and saves.
 * The resulting GUID comes back on the main thread, where the note is opened or a failure toast is
 * shown.
 */
package com.obnevio.ocr.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.Note;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.enml.ENMLInfo;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.google.common.collect.Lists;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.cospace.module.CoSpaceNote;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 新建笔记的工具类
 */
public class OcrNewNoteCreator {


    public static final Logger LOGGER = Logger.getLogger(OcrNewNoteCreator.class);
    /**
     * ocrImages, draftResources and resourceMimeEntries are filled together by init in the same
     * order, and getENMLForAppendedContent pairs them by index; all three stay null until init
     * sees a non-empty image list.
     */
    public List<OcrImage> ocrImages = null;
    public List<DraftResource> draftResources = null;
    public List<ENMLInfo.ResourceMimeEntry> resourceMimeEntries = null;
    /**
     * Becomes the note body only when init received no images.
     */
    public String text;
    public String notebookGuid;
    /**
     * When non-empty, runWorkOfSaveNote also inserts a CoSpaceNote; it is passed to the draft in
     * any case.
     */
    public String coSpaceId;
    public String coSpaceNotebookId;

    /**
     * Text-only note: no images and no co-space IDs are passed, so init stores text as the body.
     */
    public OcrNewNoteCreator(@NonNull String notebookGuid,
                             @Nullable String text) {
        this(notebookGuid, null,
                text, null, null);
    }

    /**
     * An empty notebook falls back to the account's default notebook. callback receives the GUID
     * onSaveFinish reports, or null when it reports an error.
     */
    public final DraftNewNote createDraftNewNote(Context context, @Nullable String notebook,
                                            AppAccount appAccount,
                                            OcrNoteCallback callback) throws Exception {

        String notebookGuid = TextUtil.isEmpty(notebook) ? appAccount.info().getDefaultNotebook()
                : notebook;

        // The draft's callbacks read this creator's fields when saving, so they see whatever init
        // last stored.
        DraftNewNote draft = new DraftNewNote(context, null, notebookGuid, false, true, new DraftSaveInterfaceBaseClass() {

            private String noteGuid;

            @Override
            public boolean onSaveStart() {
                LOGGER.debug(("onSaveStart "));
                return false;
            }

            @Override
            public void onSaveFinish(@Nullable String error, @Nullable String noteGuid, boolean errorWasThrown) {
                LOGGER.debug(("onSaveFinish error=" + error + ",noteGuid=" + noteGuid + ",done=" + errorWasThrown));
                // On an error no GUID is passed on, and saveNote treats an empty GUID as failure.
                callback.onSaveSuccess(TextUtils.isEmpty(error) ? noteGuid : null);
            }

            @Override
            public void getMetaInfo(@NonNull MetaInfo metaInfo) {
                LOGGER.debug("getMetaInfo metaInfo=" + metaInfo);
                // @NonNull is not enforced at runtime, so a null metaInfo is still checked here.
                if (metaInfo == null) {
                    return;
                }
                // Every note gets the same default title resource, whatever the OCR text says.
                String noteTitle = context.getString(R.string.ocr_note_title_default);
                metaInfo.setTitle(noteTitle);
                // getSourceENMLUri uses this GUID to locate the draft folder; it stays null until
                // getMetaInfo has run.
                noteGuid = metaInfo.getGuid();

            }

            @Override
            public Draft.ConflictResolution onConflictDetection(@Nullable Note serverNote) {
                LOGGER.debug("onConflictDetection " + serverNote);
                return Draft.ConflictResolution.NO_RESPONSE;
            }

            @Override
            public String getSimpleRichTextContent() throws IOException {
                // The ENML is rebuilt from the current fields on each call.
                String result = getENMLForAppendedContent();
                LOGGER.debug("getSimpleRichTextContent ");
                return result;
            }

            @Override
            public List<DraftResource> getResources() {
                LOGGER.debug("getResources ");
                // Returns the shared list itself, which is null for a text-only note.
                return draftResources;
            }

            @Override
            public Uri getSourceENMLUri() throws IOException {
                // Writes the same ENML that getSimpleRichTextContent returns to content.enml in
                // this note's draft folder, and returns a file URI to it; the file is written
                // again on each call.
                String enml = getENMLForAppendedContent();
                File file = new File(appAccount.getFileHelper().getNoteDraftFolder(noteGuid, false, true) + "/content.enml");
                //写入本地文件
                FileUtils.saveToFile(file.getAbsolutePath(), enml);
                Uri uri = Uri.fromFile(file);
                LOGGER.debug("getSourceENMLUri uri=" + uri);
                return uri;
            }

            @Override
            public List<String> getTags() {
                LOGGER.debug("getTags ");
                // No tags are attached to the new note.
                return null;
            }
        }, appAccount, coSpaceId);

        return draft;
    }

    /**
     * 拼接enml的content
     */
    @NonNull
    public final String getENMLForAppendedContent() {
        //根据resource创建
        StringBuilder appendedContent = new StringBuilder();
        // Image branch. For two images with texts "A" and null, the output is: header, blank div,
        // en-media 1, div "A", blank div, en-media 2, closing tag. No trailing blank div follows,
        // because the last image has no text.
        if (resourceMimeEntries != null && resourceMimeEntries.size() > 0) {
            appendedContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            for (int i = 0; i < resourceMimeEntries.size(); i++) {
                ENMLInfo.ResourceMimeEntry resourceMimeEntry = resourceMimeEntries.get(i);
                // Indexes ocrImages by the entry position; init fills both lists from the same
                // input, so their sizes match.
                OcrImage ocrImage = ocrImages.get(i);
                String text = null;
                if (ocrImage != null) {
                    text = ocrImage.getText();
                }
                appendedContent.append("<div><br/></div>");

                // The en-media element points at the resource by its MIME type and hex-encoded
                // hash, which matches the Attachment that init added to draftResources.
                appendedContent.append("<").append("en-media")
                        .append(" type=\"")
                        .append(resourceMimeEntry.mimeType)
                        .append("\" hash=\"")
                        .append(EDAMResourceAdapter.bytesToHex(resourceMimeEntry.hash))
                        .append("\"/>");
                if (!TextUtil.isEmpty(text)) {
                    appendedContent.append("<div>");
                    // The recognised text is converted to HTML before it is embedded in the ENML.
                    appendedContent.append(ENMLInfo.textToHTML(text, true));
                    appendedContent.append("</div>");
                    // The trailing blank line is added only when the final image has text, so the
                    // note ends with an empty line after that text.
                    if (i == resourceMimeEntries.size() - 1) {
                        appendedContent.append("<div><br/></div>");
                    }
                }

            }

            appendedContent.append("</en-note>");
        } else if (!TextUtil.isEmpty(text)) {
            appendedContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            appendedContent.append("<div>");
            appendedContent.append(ENMLInfo.textToHTML(text, true));
            appendedContent.append("</div>");

            appendedContent.append("</en-note>");
        }
        // With neither images nor text, the result is an empty string, not an empty en-note
        // document.
        return appendedContent.toString();
    }




    /**
     * Can be called again to reuse the creator. Any exception is caught and printed, so a failure
     * midway can leave the three lists partly filled.
     */
    public final void init(String notebookGuid, List<OcrImage> ocrImages, String text,
                      String coSpaceId, String coSpaceNotebookId) {
        try {
            this.coSpaceId = coSpaceId;
            this.coSpaceNotebookId = coSpaceNotebookId;
            this.notebookGuid = notebookGuid;
            if (ocrImages != null && ocrImages.size() > 0) {
                if (this.ocrImages == null) {
                    this.ocrImages = Lists.newArrayList();
                }
                // Clearing first makes a repeated init replace the old images instead of
                // appending; addAll copies the elements, so later changes to the caller's list do
                // not reach this creator.
                this.ocrImages.clear();
                this.ocrImages.addAll(ocrImages);
                if (draftResources == null) {
                    draftResources = Lists.newArrayList();
                }
                draftResources.clear();
                if (resourceMimeEntries == null) {
                    resourceMimeEntries = Lists.newArrayList();
                }
                resourceMimeEntries.clear();
                Context context = Evernote.getEvernoteApplicationContext();
                for (OcrImage image : ocrImages) {
                    // The MIME type comes from the image path, and the same path gives the file
                    // URI for the Attachment.
                    String contentType = MimeUtil.mimeTypeForUri(Uri.parse(image.getImagePath()), context);
                    //添加到resources中，并记录enml所需的资源信息
                    File file = new File(image.getImagePath());
                    // The attachment is both the draft resource and the source of the hash written
                    // into en-media.
                    Attachment attachment = new Attachment(context, Uri.fromFile(file), null);
                    draftResources.add(attachment);
                    ENMLInfo.ResourceMimeEntry entry = new ENMLInfo.ResourceMimeEntry(attachment.mResourceHash, contentType);
                    resourceMimeEntries.add(entry);
                }


            } else {
                // Text is stored only when there are no images, so an image note ignores text and
                // this.text keeps any earlier value.
                this.text = text;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Image note with a co-space target but no text.
     */
    public OcrNewNoteCreator(@NonNull String notebookGuid,
                             @Nullable List<OcrImage> ocrImages,
                             String coSpaceId,
                             String coSpaceNotebookId) {
        this(notebookGuid, ocrImages, null,
                coSpaceId, coSpaceNotebookId);
    }

    public OcrNewNoteCreator(@NonNull String notebookGuid,
                             @Nullable List<OcrImage> ocrImages,
                             @Nullable String text,
                             String coSpaceId,
                             String coSpaceNotebookId) {
        // Every constructor funnels into init.
        init(notebookGuid, ocrImages, text,
                coSpaceId, coSpaceNotebookId);
    }

    /**
     * The Single emits only when OcrNoteCallback fires from onSaveFinish. If it never fires,
     * neither consumer runs, so openNote and the toast are skipped.
     */
    public void saveNote(boolean openNote) {

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                // An exception thrown here is caught by Single.create and delivered to the error
                // consumer, which shows the failure toast.
                runWorkOfSaveNote(new OcrNoteCallback() {
                    @Override
                    public void onSaveSuccess(String noteGuid) {
                        emitter.onSuccess(noteGuid);
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String noteGuid) throws Exception {
                        // An error GUID arrives as null, which RxJava 2 rejects in onSuccess and
                        // routes to the error consumer; an empty GUID reaches this branch. Both
                        // cases show the same failure toast.
                        if (!TextUtil.isEmpty(noteGuid)) {
                            if (openNote) {
                                openNote(noteGuid);
                            }
                        } else {
                            // 失败回调信息
                            ToastUtils.showToast(R.string.ocr_toast_save_note_fail);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 失败回调信息
                        ToastUtils.showToast(R.string.ocr_toast_save_note_fail);
                    }
                });
    }

    public final void runWorkOfSaveNote(OcrNoteCallback ocrNoteCallback) throws Exception {
        Context context = Evernote.getEvernoteApplicationContext();
        AppAccount appAccount = Global.accountManager().getAccount();
        Draft draft = createDraftNewNote(context, notebookGuid, appAccount, ocrNoteCallback);
        // The co-space row is inserted before saving, using the GUID already in the draft's
        // metadata. The bare subscribe() starts the insert without waiting for it or handling its
        // result.
        if (!TextUtils.isEmpty(coSpaceId)) {
            CoSpaceNote coSpaceNote = new CoSpaceNote(
                    draft.getMetaInfo() != null ? draft.getMetaInfo().getGuid() : null
                    , coSpaceNotebookId
                    , coSpaceId
                    , false
                    , 0
                    , true);
            new CoSpaceNoteHelper().insert(coSpaceNote).subscribe();
        }
        // Saves the draft. The callback passed in is invoked from the draft's onSaveFinish.
        draft.saveAndExit();

    }

    public final void openNote(String noteGuid) {
        // Opening needs a foreground activity; if none is on screen, nothing happens.
        Activity activity = Global.visibility().getActivityOnScreen();
        if (activity != null) {
            Intent intent = Global.accountManager().getAccount().notes().getViewNoteIntent(noteGuid, true);
            // When the account gives no view intent, an explicit VIEW_NOTE intent is built for the
            // standalone note view activity, with the GUID as the note_guid extra.
            if (intent == null) {
                intent = new Intent("com.obnevio.everconnection.action.VIEW_NOTE");
                intent.setClass(activity, NavigationManager.NoteView.getAloneActivityClass());
                intent.putExtra("note_guid", noteGuid);
            }
            activity.startActivity(intent);
            // When the note is opened from the OCR result list, that list screen is finished
            // afterwards.
            if (activity instanceof OcrIdentifyListActivity) {
                activity.finish();
            }
        }
    }
}
