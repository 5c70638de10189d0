package com.evernote.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.ImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicTag;
import com.evernote.android.pagecam.PageCamPostIt;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.location.Address;
import com.evernote.note.Reminder;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.IntentUtil;
import com.evernote.util.MemoryStatus;
import com.evernote.util.ResourceAppDataUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.everconnection.R;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This is the base fragment for composing a note. It merges camera results, share intents and
 * note-info edits into the note's tags, notebook, reminder, location and attachments.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");
    public Context mContext = Evernote.getEvernoteApplicationContext();
    public TextComposer mEditTextContent;
    public ArrayList<String> mTagListOriginal = null;
    public ArrayList<String> mTagList = null;
    public String mNotebookGuid = null;
    public String mSourceUrl = null, mSourceApplication;
    public NotebookRestrictions mNotebookRestrictions = null;
    /**
     * Position and address are never null. EMPTY means no location.
     */
    @NonNull
    public com.evernote.location.Position mPosition = com.evernote.location.Position.EMPTY;
    @NonNull
    public Address mAddress = Address.EMPTY;
    public boolean mIsLocationSet;

    /**
     * mPostItMappedNotebook is -1 while no post-it sticker has chosen the notebook. It is a field,
     * so the sticker chosen in one camera response is still compared against in later responses,
     * even though notebookGuidForMagic starts at null each time.
     */
    public int mPostItMappedNotebook = -1, mPostItCount = 0;
    public Map<Integer, PostItSettingsActivity.PostItInfo> mPostitInfoMap;

    public boolean mIsCameraRunning;
    public boolean mNewNote;

    /**
     * This method handles the multishot camera result: it attaches images and any PDF, and applies
     * the smart-tag and post-it sticker settings to tags, notebook and reminder.
     */
    public final void handleMultishotResponse(AppAccount account, Intent data, int resultCode, boolean launchInProgress) {
        ArrayList<MagicImageResult> imageResults;
        boolean notebookLinked = false, op = false;

        mIsCameraRunning = false; //no longer busy

        Tutorial runningTutorial = TutorialManager.INSTANCE.getCurrentTutorial();
        final Tutorial.StepRef stepRef = runningTutorial != null ? runningTutorial.getCurrentStep() : null;
        // A cancelled or empty result aborts a tutorial that is waiting on the camera. The toast
        // appears only when this response ends a launch the user started.
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null || data.getExtras().isEmpty()) {
            if (stepRef == Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT && runningTutorial != null) {
                runningTutorial.abort();
            }

            if (launchInProgress) {
                ToastUtils.showToast(R.string.no_pic_captured, Toast.LENGTH_SHORT);
            }
            return;
        }

        if (Global.features().isDevBuild()) {
            MemoryStatus.dumpMemoryInfo();
        }

        final MagicResultIntent magicResultIntent = MagicResultIntent.wrap(data);
        // Choosing the album from the camera hands off to AlbumActivity under request code 122. It
        // returns before the toolbar refresh and before any result is processed.
        if (magicResultIntent != null && magicResultIntent.isOpenAlbum()) {
            Intent albumIntent = new Intent(mActivity, AlbumActivity.class);
            startActivityForResult(albumIntent, 122);
            GATracker.trackEvent("note", "click_gallery", "taking_photo");
            return;
        }

        refreshToolbar();

        // Special casing for Business Cards: discard the note and exit.
        if (magicResultIntent.isBusinessCard()) {
            LOGGER.debug("Returning from business card scanning. Finishing activity.");
            discardUnsavedNoteAndExit();
            return;
        }

        boolean attachedPdfFromCamera = false;
        final boolean hasPdf = !TextUtils.isEmpty(magicResultIntent.getPdfFilePath());
        // With neither a PDF path nor the image-results extra, this returns with no toast and
        // without touching the tutorial.
        if (!hasPdf && !data.hasExtra("MAGIC_IMAGE_RESULTS")) {
            return;
        }

        imageResults = magicResultIntent.getImageResults();
        if (imageResults == null) {
            imageResults = new ArrayList<MagicImageResult>();
        }

        // The extra can be present but empty. That counts as nothing captured, and a waiting
        // tutorial is aborted.
        if (!hasPdf && imageResults.isEmpty()) {
            ToastUtils.showToast(R.string.no_pic_captured, Toast.LENGTH_SHORT);
            if (stepRef == Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT && runningTutorial != null) {
                runningTutorial.abort();
            }
            return;
        }

        ArrayList<String> magicTagList = new ArrayList<String>(); // temp list to store smart tags
        String notebookGuidForMagic = null;


        int imagesAdded = 0;
        String displayName;
        Uri imageUri;

        SmartNotebookSettingsActivity.Settings tagInfoSettings = SmartNotebookSettingsActivity.Settings.getSync(((EvernoteFragmentActivity) mActivity).getAccount());

        mPostitInfoMap = PostItSettingsActivity.getPostitInfoMap(((EvernoteFragmentActivity) mActivity).getAccount());

        // mTagList must not be null here, because the loop below checks it for every tag.
        if (mTagList == null) {
            mTagList = new ArrayList<String>();
        }
        long fileSize;
        boolean isPost;

        for (ImageResult imageResult : imageResults) {
            String imageFilePath = imageResult.getImagePath();
            File imageFile = new File(imageFilePath);
            if (!imageFile.exists()) {
                LOGGER.error("NewNoteFragment:multishotcamera file does not exist:" + imageFilePath);
                continue;
            }

            imageUri = Uri.fromFile(imageFile);
            displayName = imageUri.getLastPathSegment();

            // Check that note size allow adding of an image
            fileSize = FileUtils.canAttachFileSize(mContext, getAccount().info(), imageUri, getNoteSize(), isSpaceMember());
            // canAttachFileSize returns a code or a size. 0 skips just this image. -1 shows the
            // size-exceeded UI and stops the batch. -2 stops silently. A positive value is the
            // size, which must still pass canAttachImage; otherwise a dialog is shown and the
            // batch stops. Images after a stop are never attached.
            if (fileSize == 0) {
                LOGGER.error("NewNoteFragment:multishotcamera file size == 0 , ignoring");
                continue;
            } else if (fileSize == -1) {
                showNoteSizeExceededUI(imageUri);
                break;
            } else if (fileSize == -2) {
                break;
            } else if (canAttachImage(fileSize)) {
                List<MagicTag> tagInfoFromAddViaCameraImages = imageResult.getTags() != null ? imageResult.getTags() : Collections.<MagicTag>emptyList();
                LOGGER.debug("smart tags list size returned:" + tagInfoFromAddViaCameraImages.size() +
                        "" + " mTagInfoSettings = " + (tagInfoSettings == null ? "null" : tagInfoSettings.size()));
                if (tagInfoFromAddViaCameraImages.size() > 0 && tagInfoSettings != null) {
                    for (MagicTag tag : tagInfoFromAddViaCameraImages) {
                        LOGGER.debug("smart tags sticker id  = " + tag.getSmartTagValue());
                        SmartNotebookSettingsActivity.SmartTagInfo info = tagInfoSettings.get(tag.getSmartTagValue());
                        if (info != null) {

                            // if tag/notebook set for this item
                            String tagName = info.getTagName();
                            // A tag is skipped if it is already in this batch or on the note, so
                            // the merged list has no duplicates.
                            if (tagName != null && !magicTagList.contains(tagName) && !mTagList.contains(tagName)) {
                                // if the tag list doesn't already have the tag then add it
                                LOGGER.debug("smart tags adding tag  = " + tagName);
                                magicTagList.add(tagName);
                            }

                            // for a new note, the first associated notebook found is taken
                            if (mNewNote) {

                                // For a new note, the first smart tag with settings decides the
                                // notebook. Later hits in the same batch are ignored.
                                if (notebookGuidForMagic == null) {
                                    // this is just a first hit and we aren't tracking any choices so set
                                    notebookGuidForMagic = info.getNotebookGuid();
                                    notebookLinked = info.getNotebookLinked();
                                }
                            }
                        }
                    }
                }


                // PostIt handling - this is just some metadata attached to the attachant perse
                isPost = false;
                if (imageResult.getPostItData() != null) {
                    LOGGER.debug("post it imageResult :" + imageResult.getPostItData() + " path = " + imageFilePath);
                    if (mPostitInfoMap != null) {

                        // only can apply postit activity settings if we have a valid handle
                        for (int postTest : PostItSettingsActivity.POST_IT_IDS) {

                            // go through the possible post it stickers
                            if (imageResult.getPostItData().getValue() == postTest) {

                                LOGGER.debug("post it bit imageResult = " + postTest + " color = " + PageCamPostIt.fromInt(postTest).toString());
                                PostItSettingsActivity.PostItInfo info = mPostitInfoMap.get(postTest);
                                if (info != null) {

                                    // if tag/notebook set for this item
                                    String tagName = info.getTagName();
                                    if (info.getTagOn() && tagName != null &&
                                            !magicTagList.contains(tagName) && !mTagList.contains(tagName)) {
                                        // if the tag list doesn't already have the tag then add it
                                        LOGGER.debug("postit tags adding tag  = " + tagName);
                                        magicTagList.add(tagName);
                                    }

                                    // Handle the case where we have multiple postit stickers in the batch,
                                    // for a new note only.
                                    if (mNewNote && info.getNotebookOn()) {
                                        LOGGER.debug("postit new note and notebook on");
                                        // The first post-it notebook is taken only when neither a
                                        // smart tag nor an earlier post-it has picked one. Once a
                                        // sticker is mapped, a later sticker replaces it only if
                                        // compareStickers ranks the current one lower. A smart-tag
                                        // notebook found first is therefore never overridden by a
                                        // post-it in this batch.
                                        if (mPostItMappedNotebook == -1 && notebookGuidForMagic == null) {
                                            // this is just a first simple hit and we aren't tracking any choices so just take it
                                            LOGGER.debug("postit nb assigned: " + info.getNotebookName());
                                            notebookGuidForMagic = info.getNotebookGuid();
                                            notebookLinked = info.getNotebookLinked();
                                            mPostItMappedNotebook = info.getStickerId();
                                        } else if (mPostItMappedNotebook != -1) {
                                            // if there is a compare then the candidate that sorts higher is the notebook guid we take to use
                                            if (PostItSettingsActivity.compareStickers(mPostItMappedNotebook, info.getStickerId()) < 0) {
                                                LOGGER.debug("postit nb re-assigned: " + info.getNotebookName());
                                                notebookGuidForMagic = info.getNotebookGuid();
                                                notebookLinked = info.getNotebookLinked();
                                                mPostItMappedNotebook = info.getStickerId();
                                            } else {
                                                LOGGER.debug("postit nb NOT re-assigned: "
                                                        + "current sticker =" + mPostItMappedNotebook +
                                                        " other sticker =" + info.getStickerId());
                                            }
                                        }
                                    } else {
                                        LOGGER.debug("postit new note  = " + mNewNote + " notebook on = " + info.getNotebookOn());
                                    }

                                    // now we set the reminder to today if the post it is on and we don't have a reminder already set
                                    if (info.getReminderOn()) {
                                        if (mNewNote) {
                                            if (mReminder.taskOrder == null) {

                                                // if new note and we have the reminder then one possible action is to set the reminder date to
                                                // today. we don't set the reminder if it is already set
                                                LOGGER.debug("postit: reminder imageResult on new note");
                                                mReminder.taskOrder = new Date();
                                                refreshReminderInfo();
                                            } else {
                                                LOGGER.debug("postit: reminder already imageResult on new note");
                                            }
                                        } else {
                                            if (mReminder.taskOrder == null && mReminder.completionDate == null) {
                                                LOGGER.debug("postit: reminder imageResult on old note");
                                                mReminder.taskOrder = new Date();
                                            } else if (mReminder.taskOrder != null && mReminder.completionDate != null) {
                                                // a completed reminder is replaced by a new one from today
                                                LOGGER.debug("postit: reminder re-imageResult on old note");
                                                mReminder = new Reminder(new Date());
                                            } else {
                                                LOGGER.debug("postit: reminder cannot be imageResult on old note");
                                            }
                                        }
                                    }
                                } else {
                                    LOGGER.debug("post it info is null map size = " + mPostitInfoMap.size());
                                    for (PostItSettingsActivity.PostItInfo postItInfo : mPostitInfoMap.values()) {
                                        LOGGER.debug("   post it item =" + postItInfo.toString());
                                    }
                                }
                                // A matching sticker marks the image as a post-it even when no
                                // settings entry exists for it, so it is still attached as a
                                // post-it.
                                isPost = true;
                            }
                        }
                    } else {
                        LOGGER.debug("post it map is null");
                    }
                }
                // up date the total note size with what will be added
                addNoteAttachmentSize("image/jpeg", fileSize);

                if (isPost) {
                    if (mNewNote) {
                        mSourceApplication = "postit";
                    }
                    try {
                        // Post-it images use attachment type 9 and carry their sticker color in
                        // the app-data bundle. A failure here is reported with a toast and the
                        // loop goes on.
                        Attachment attachment = new Attachment(mContext, imageUri, 9, displayName, "image/png", fileSize, null, null);
                        Bundle bundle = new Bundle();
                        attachment.mAppData = bundle;
                        String postItColor = ResourceAppDataUtil.getPostItColorString(imageResult.getPostItData().getValue());
                        bundle.putString("postit", postItColor);
                        addAttachment(attachment, new String[]{""}, ResourceAppDataUtil.POST_IT_ENML_PARENT_ATTR);
                        mPostItCount++;
                    } catch (IOException e) {
                        LOGGER.error("Failed to create post it attachment", e);
                        ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
                    }
                } else {
                    addAttachment(imageUri, 1, displayName, "image/jpeg", fileSize);
                }
                imagesAdded++;
            } else {
                betterShowDialog(3416);
                break;
            }
        }

        // Tags from stickers come first, followed by the note's existing tags. mTagList is
        // replaced only if the header accepts the new list.
        if (!magicTagList.isEmpty()) {
            // If we found tags in this response, let's add the note's tags after them
            if (mTagList != null) {
                magicTagList.addAll(mTagList);
            }

            mNoteHeaderView.setIsEditing(true);
            if (mNoteHeaderView.onTagsChanged(magicTagList, null)) {
                mTagList = magicTagList;
                op = true;
            }

        }

        // set the notebook info we found in magic sticker
        if (notebookGuidForMagic != null) {

            // we set the new notebook guid and linked state from the imageResults
            setNotebookGuid(notebookGuidForMagic);
            mIsLinked = notebookLinked;
            mNotebookRestrictions = null;
            LOGGER.debug("calling setNotebookName notebook guid = " + mNotebookGuid + " isLinked = " + mIsLinked);

            setNotebookName(mNotebookGuid);
            op = true;
        }

        // Add the pdf if it exists.
        if (hasPdf) {
            attachedPdfFromCamera = attachPdfFromCamera(magicResultIntent.getPdfFilePath());
            op |= attachedPdfFromCamera;
        }

        // op covers tag, notebook and PDF changes only.
        if (op) {
            // Mark the note as changed
            setNoteChanged();
        }

        if (imagesAdded == 0 && !attachedPdfFromCamera) {
            LOGGER.error("NewNoteFragment:multishotcamera no picture added");
            ToastUtils.showToast(R.string.no_pic_captured, Toast.LENGTH_SHORT);
        }

        if (imagesAdded > 0) {
            GATracker.trackEvent("internal_android", "NewNoteFragment",
                    "NumMultiShotImagesAdded", imagesAdded);
        }

        if (attachedPdfFromCamera) {
            GATracker.trackEvent("internal_android", "NewNoteFragment",
                    "MultiShotPdfAttached");
        }

        // A silent save runs only when an image or PDF was actually attached. Tag or notebook
        // changes alone do not trigger it.
        if (imagesAdded > 0 || attachedPdfFromCamera) {
            trySilentSave();
        }
        // The tutorial step is completed whenever content got this far, even if every image file
        // was missing and nothing was attached.
        if (stepRef == Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT && runningTutorial != null) {
            if (imagesAdded > 0) {
                GATracker.trackEvent("tour", "Milestone", "snapshotTaken", imagesAdded);
            }
            runningTutorial.getCurrentStepImpl().markComplete();
        }
    }

    public final void handleNoteContentHeaders(final Intent mNetIntent) {
        Bundle b = mNetIntent.getExtras();
        if (b == null || b.isEmpty()) {
            return;
        }

        mTagList = mNetIntent.getStringArrayListExtra("TAG_NAME_LIST");
        if (mTagList == null) {
            mTagList = new ArrayList<String>();
        } else if (!mTagList.isEmpty()) {
            // The original tags are kept only when the intent carried a non-empty list. Otherwise
            // mTagListOriginal stays null.
            mTagListOriginal = new ArrayList<String>(mTagList);
            mNoteHeaderView.onTagsChanged(mTagList, null);
        }

        mSourceUrl = mNetIntent.getStringExtra("SOURCE_URL");
        if (TextUtils.isEmpty(mSourceUrl)) {
            // Falls back to the intent's data URI when no SOURCE_URL extra is given.
            mSourceUrl = mNetIntent.getDataString();
        }
        LOGGER.info("Handle send intent mSourceUrl=" + mSourceUrl);

        // Let's see if this send intent contains a note title
        String noteTitle = b.getString(Intent.EXTRA_TITLE);
        // EXTRA_TITLE takes precedence, and EXTRA_SUBJECT is used only if the title is empty.
        if (TextUtils.isEmpty(noteTitle)) {
            noteTitle = b.getString(Intent.EXTRA_SUBJECT);
        }

        // if the title is empty, don't change it here
        if (!TextUtils.isEmpty(noteTitle)) {
            mEditTextTitle.setText(noteTitle);
            setNoteChanged();
        }

        // Let's check to see if there is any urls or text attached
        CharSequence noteContent = b.getCharSequence(Intent.EXTRA_TEXT);
        boolean contentChanged = false;
        if (noteContent != null && noteContent.length() > 0) {
            // The whole text must match WEB_URL to be inserted as a link. Text that only contains
            // a URL is converted to ENML as plain content.
            if (android.util.Patterns.WEB_URL.matcher(noteContent).matches()) {
                if (GoogleDrive.isDriveLink(noteContent.toString())) {
                    GATracker.trackDataWarehouseEvent("google_integration", "add_doc", "share");
                }
                mEditTextContent.insertLink(noteContent.toString());
                contentChanged = true;
            } else {
                mEditTextContent.setSimpleText(RichTextComposer.convertToCompleteENML(noteContent));
                contentChanged = true;
            }

            // The 128-character limit keeps longer shared text from being treated as a URL.
            if (TextUtils.isEmpty(mSourceUrl) && noteContent.length() <= 128) {
				/*
				 * Fallback: if there is no source URL and the content is short enough to be a URL, try to turn
				 * the content into one.
				 */
                try {
                    // URI.create accepts relative references, so short plain text without illegal
                    // characters also becomes the source URL. For example, "hello" parses, while
                    // "hello world" throws because of the space and leaves mSourceUrl unchanged.
                    URI uri = URI.create(noteContent.toString());
                    mSourceUrl = uri.toString();
                } catch (Exception e) {
                    // not a valid URI, leave mSourceUrl as it is
                }
            }
        }

        if (contentChanged) {
            setNoteChanged();
        }
    }

    public void handleNoteInfoResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        boolean op = false;

        if (data.getBooleanExtra("NB_CHANGED", false)) {
            op = changeNotebook(resultCode, data);
        }

        if (data.getBooleanExtra("TAGS_CHANGED", false)) {
            // The tag list is taken as returned, which may be null if the extra is absent.
            mTagList = data.getStringArrayListExtra("TAGS");
            if (mNoteHeaderView.onTagsChanged(mTagList, null)) {
                op = true;
            }
        }

        if (data.getBooleanExtra("LOCATION_CHANGED", false)) {
            // Location counts as set whenever the editor reports a change. The note is marked
            // changed only if the position or address actually differs.
            mIsLocationSet = true;
            final com.evernote.location.Position position = mPosition;
            final Address address = mAddress;

            // The EMPTY defaults keep mPosition and mAddress non-null when the extras are missing.
            mPosition = IntentUtil.getParcelable(data, "POSITION", com.evernote.location.Position.EMPTY);
            mAddress = IntentUtil.getParcelable(data, "ADDRESS", Address.EMPTY);

            if (!mPosition.equals(position) || !mAddress.equals(address)) {
                op = true;
            }
        }

        if (op) {
            setNoteChanged();
        }
    }

    public void handleNoteLockTimeout() {
        try {
            // if the composer does not handle the back key, exit
            if (mEditTextContent == null || !mEditTextContent.handleBackKeyPress()) {
                handleExitActivity();
            }
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }
    }

    public void handleNullNotebookName() {
        // The error is posted to mHandler, so this may be called from a thread other than the
        // handler's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showError(R.string.notebook_not_synced_error);
            }
        });
    }
}
