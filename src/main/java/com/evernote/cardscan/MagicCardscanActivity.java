/*
 * Runs the business card scan screen. It takes the card photo path from the launching intent,
 * scans the card and searches social profiles in a background task, shows the image and an
 * editable contact form, and saves the result as a note. onCreate checks the image and notebook,
 * then starts ScanCardTask either directly or after the contacts permission explanation and
 * request; the task's result comes back in onImageScanned, which merges it into mContactNoteData
 * and adds the edit, LinkedIn and saving-as fragments. The edit fragment holds the form, so
 * writeValuesToConactsNoteData is called before mContactNoteData is read, reloaded or saved.
 * LinkedIn invitations run through LinkedInInviteTask and report through onLinkedInInvitation, and
 * mLoadingData drives the sliding progress bar while either task runs. exit and close end the
 * screen with a result that can ask the caller to keep the camera open or to switch image mode.
 */
package com.evernote.cardscan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.multishotcamera.magic.MagicBusinessCardIntent;
import com.evernote.android.multishotcamera.magic.MagicBusinessCardResultIntent;
import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.multishotcamera.magic.fragment.GallerySavingAsFragment;
import com.evernote.android.multishotcamera.magic.fragment.ImageModePickerFragment;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.cardscan.linkedin.LinkedInErrorException;
import com.evernote.cardscan.linkedin.LinkedInProfileInfo;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.downloadmanager.DownloadManagerImpl;
import com.evernote.client.downloadmanager.IDownloadNotification;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.BusinessCardsPreferenceFragment;
import com.evernote.ui.EnDialogFragment;
import com.evernote.ui.actionbar.SmoothProgressBar;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ExifUtil;
import com.evernote.util.FileUtils;
import com.google.android.material.snackbar.Snackbar;
import com.obnevio.everconnection.R;

import ext.android.content.ContextExtensionsKt;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.vrallev.android.task.Task;
import net.vrallev.android.task.TaskExecutor;
import net.vrallev.android.task.TaskResult;

public class MagicCardscanActivity extends BetterFragmentActivity implements ImageModePickerFragment.Callback {

    /**
     * Keys for the instance state Bundle. onSaveInstanceState writes them and onCreate reads them
     * back when the activity is restored.
     */
    public static final String SI_LOADING_DATA = "SI_LOADING_DATA";
    public static final String SI_IMAGE_URI = "SI_IMAGE_URI";
    public static final String SI_PROFILE_PICTURE_URI = "SI_PROFILE_PICTURE_URI";
    public static final String SI_NOTE_GUID = "SI_NOTE_GUID";
    public static final String SI_COOPERATION_SPACE_GUID = "SI_COOPERATION_SPACE_GUID";
    public static final String SI_CONTACT_NOTE_DATA = "SI_CONTACT_NOTE_DATA";
    public static final String SI_NOTEBOOK_META_DATA = "SI_NOTEBOOK_META_DATA";

    /**
     * Saved on its own key so the LinkedIn fragment flag survives a recreated activity.
     */
    public static final String SI_HAS_SHOWN_LINKED_IN_FRAGMENT = "SI_HAS_SHOWN_LINKED_IN_FRAGMENT";

    public static final Logger LOGGER = Logger.getLogger("MagicCardscanActivity");

    /**
     * Immutable bundle holding the outcome of one ScanCardTask run, which is passed to
     * onImageScanned. mError is the card scan error and mSocialSearchError the profile search
     * error. The early returns in the task show that the data, either error and both URIs may each
     * be null.
     */
    public static final class ScanCardTaskResult {

        public final ContactNoteData mData;
        /**
         * The card image after any local rotation, so it can differ from the URI the task was
         * given.
         */
        public final Uri mImageUri;
        public final CardscanManagerError mError;
        public final CardscanManagerError mSocialSearchError;
        /**
         * Local copy of the first profile picture that could be fetched, or null.
         */
        public final Uri mProfilePictureUri;

        public ScanCardTaskResult(ContactNoteData data, Uri imageUri, CardscanManagerError error,
                CardscanManagerError socialSearchError, Uri profilePictureUri) {
            mData = data;
            mImageUri = imageUri;
            mError = error;
            mSocialSearchError = socialSearchError;
            mProfilePictureUri = profilePictureUri;
        }
    }

    /**
     * Outcome of LinkedInInviteTask, which onLinkedInInvitation turns into a snackbar message.
     */
    public enum LinkedInInvitationResult {
        INVITE_SENT,
        INVITE_FAILED,
        CANNOT_CONNECT
    }

    /**
     * Background task that looks up a LinkedIn profile by its public URL, checks that a connection
     * is possible and sends an invitation with the given subject and message.
     */
    public static class LinkedInInviteTask extends Task<LinkedInInvitationResult> {
        public final SocialSearchManager mSearchManager;
        public final String mProfileUrl;
        public final String mInvitationSubject;
        public final String mInvitationMessage;

        public LinkedInInviteTask(CardScanManager cardScanManager, String profileUrl,
                String invitationSubject, String invitationMessage) {
            mProfileUrl = profileUrl;
            mInvitationSubject = invitationSubject;
            mInvitationMessage = invitationMessage;
            // Only the social search manager is kept from the card scan manager, and every step
            // below goes through it.
            mSearchManager = cardScanManager.getSocialSearchManager();
        }

        /**
         * Returns the profile for mProfileUrl, or null after logging when the search result
         * carries an error. execute treats null as a failed invite.
         */
        public final LinkedInProfileInfo downloadLinkedInProfile() {
            SocialSearchManager.SearchResult linkResult = mSearchManager.fetchLinkedInProfileByPublicURL(mProfileUrl);
            if (linkResult.getError() != null) {
                LOGGER.error("LinkedIn error: " + linkResult.getError().message);
                return null;
            }
            return linkResult.getProfileInfo();
        }

        /**
         * The steps run in order and stop at the first failure. No profile gives INVITE_FAILED, a
         * refused connection check gives CANNOT_CONNECT, and only a true return from
         * sendInvitationByFormattedID gives INVITE_SENT. A false return or a
         * LinkedInErrorException both fall through to INVITE_FAILED.
         */
        @Override
        public LinkedInInvitationResult execute() {
            LinkedInProfileInfo profileInfo = downloadLinkedInProfile();
            if (profileInfo == null) {
                return LinkedInInvitationResult.INVITE_FAILED;
            }

            // The check uses the profile's email and the public URL, and its result decides
            // whether an invitation is attempted at all.
            if (!mSearchManager.checkLinkedInConnectionStatus(
                    profileInfo.email, mProfileUrl)) {
                return LinkedInInvitationResult.CANNOT_CONNECT;
            }

            try {
                String formattedId = LinkedInProfileInfo.getFormattedID(profileInfo);
                if (mSearchManager.sendInvitationByFormattedID(formattedId, mInvitationSubject,
                        mInvitationMessage)) {
                    return LinkedInInvitationResult.INVITE_SENT;
                }
            } catch (LinkedInErrorException e) {
                LOGGER.error("Failed to send LinkedIn connect request", e);
            }

            return LinkedInInvitationResult.INVITE_FAILED;
        }
    }

    /**
     * Background task that either scans the card image and then runs a social search, or runs only
     * a social search for one email. It is an inner class and uses the activity's application
     * context to rotate the image and to read content URIs.
     */
    public final class ScanCardTask extends Task<ScanCardTaskResult> {

        public final CardScanManager mCardScanManager;
        public final boolean mOnlySocialSearch;
        public final String mEmail;
        public final Uri mImageUri;
        /**
         * Set by downloadProfileImage, possibly from inside the download callback. Because the
         * field is volatile, that write is seen by the task thread.
         */
        public volatile Uri mProfilePictureUri;

        /**
         * Full scan of the image followed by a social search. Used for the initial scan and for
         * its retry.
         */
        public ScanCardTask(@NonNull CardScanManager cardScanManager, Uri imageUri) {
            this(cardScanManager, null, imageUri, false);
        }

        /**
         * Social search only, for a single email. The image URI is passed through so the result
         * still refers to the current card image.
         */
        public ScanCardTask(@NonNull CardScanManager cardScanManager, String email, Uri imageUri) {
            this(cardScanManager, email, imageUri, true);
        }

        public ScanCardTask(@NonNull CardScanManager cardScanManager, String email, Uri imageUri,
                boolean onlySocialSearch) {
            mCardScanManager = cardScanManager;
            mEmail = email;
            mImageUri = imageUri;
            mOnlySocialSearch = onlySocialSearch;
        }

        /**
         * Checks input first: a social search needs a non-empty email and a full scan needs an
         * image URI, otherwise an almost empty result is returned at once. For a social search the
         * email is wrapped in a one-field ContactNoteData. A null manager result or null data is
         * replaced by an empty ContactNoteData, so the steps below always have a data object.
         * Example: a social search with mImageUri null skips rotation and hashing, and the
         * result's image URI is null.
         */
        @Override
        public ScanCardTaskResult execute() {
            if (mOnlySocialSearch && TextUtils.isEmpty(mEmail)) {
                LOGGER.error("Trying to do a social search, but the email is empty");
                // Returns with no data and no errors; only the image URI is passed back.
                return new ScanCardTaskResult(null, mImageUri, null, null, null);
            }

            if (!mOnlySocialSearch && mImageUri == null) {
                LOGGER.error("Trying to scan a card, but the image uri is null");
                return new ScanCardTaskResult(null, null, null, null, null);
            }

            CardScanManager.ScanAndSearchResult scanAndSearchResult;
            if (mOnlySocialSearch) {
                ContactNoteDataField emailField = new ContactNoteDataField(
                        ContactNoteDataField.ContactNoteDataFieldType.EMAIL, null, null, mEmail);
                ContactNoteData searchCard = new ContactNoteData(Collections.singletonList(emailField));
                scanAndSearchResult = mCardScanManager.socialSearch(searchCard);
            } else {
                scanAndSearchResult = mCardScanManager.scanBusinessCardAndSocialSearch(mImageUri);
            }

            CardscanManagerError scanError = null;
            CardscanManagerError socialSearchError = null;
            ContactNoteData data = null;
            if (scanAndSearchResult == null) {
                LOGGER.error("scanAndSearchResult is null");
            } else {
                data = scanAndSearchResult.getData();
                scanError = scanAndSearchResult.getScanError();
                socialSearchError = scanAndSearchResult.getSocialSearchError();
            }

            // Replaced by data built from a null field collection so the loop below and the caller
            // still have an object to work with.
            if (data == null) {
                LOGGER.error("Result data is null");
                data = new ContactNoteData((Collection<ContactNoteDataField>) null);
            }

            // use the orientation of the first entry "with" orientation
            ContactNoteDataCardScanField cardScanField = null;
            // Picks the first card scan field with a non-zero orientation. Fields with orientation
            // 0 are skipped, and if every orientation is 0 no rotation happens. Example:
            // orientations 0, 90, 180 in that order give 90.
            for (ContactNoteDataField field : data.getFields()) {
                if (field instanceof ContactNoteDataCardScanField
                        && ((ContactNoteDataCardScanField) field).getOrientation() != 0) {
                    cardScanField = (ContactNoteDataCardScanField) field;
                    break;
                }
            }

            // Starts as the given URI and is replaced by whatever rotateImageCw returns when a
            // field with an orientation was found. isImageRotated later compares the two paths.
            Uri imageUri = mImageUri;
            if (mImageUri != null) {
                if (cardScanField != null) {
                    // rotate image locally
                    imageUri = ExifUtil.rotateImageCw(getApplicationContext(), mImageUri,
                            cardScanField.getOrientation());
                }

                // create hash for image
                byte[] bytes = FileUtils.getFileMD5(new File(imageUri.getPath())).blockingGet();
                // The MD5 is computed with blockingGet, which blocks this background thread until
                // the digest is ready. It is computed over the image that may have been rotated
                // and is stored on the data as a hex string. A null digest skips this step.
                if (bytes != null) {
                    data.addCardImageResourceHash(EDAMUtil.bytesToHex(bytes));
                }
            }

            // use the first valid profile image
            downloadProfileImage(data.getProfileImageUrls());

            // mProfilePictureUri is whatever downloadProfileImage left there, or null.
            return new ScanCardTaskResult(data, imageUri, scanError, socialSearchError, mProfilePictureUri);
        }

        /**
         * Tries the URLs in order and stops at the first one that yields a picture. Every attempt
         * writes to the same new JPEG file, named with the current time in milliseconds. Content
         * URIs are copied through the content resolver and count only when at least one byte was
         * copied; other URLs are downloaded and count only when the callback reports status 20. If
         * nothing succeeded, the file is deleted. Example: with two URLs where the first download
         * times out after 30 seconds, the second URL is tried into the same file.
         */
        public final void downloadProfileImage(List<String> profileImageUrls) {
            if (profileImageUrls == null || profileImageUrls.isEmpty()) {
                return;
            }

            // Without a file there is nowhere to write, so no URL is tried.
            Uri file = Utils.createNewFile(
                    "profilePic" + System.currentTimeMillis() + ".jpg", "image/jpeg", false);
            if (file == null) {
                return;
            }

            for (String url : profileImageUrls) {
                Uri uri = Uri.parse(url);
                try {
                    // A URL without a scheme makes getScheme return null. The resulting exception,
                    // like any other failure here, is caught below and the next URL is tried.
                    if (uri.getScheme().startsWith("content")) {
                        // use contacts' file
                        if (mProfilePictureUri == null) {
                            // copyFile returns the number of bytes written, and a result of zero
                            // leaves mProfilePictureUri unset.
                            long bytes = FileUtils.copyFile(getApplicationContext().getContentResolver()
                                    .openInputStream(uri),
                                    new File(file.getPath()));
                            if (bytes > 0) {
                                mProfilePictureUri = file;
                            }
                        }
                    } else {
                        // download from url
                        DownloadManagerImpl downloader = new DownloadManagerImpl(
                                null, 1, MagicCardscanActivity.class.getName());

                        // The callback counts the latch down on every event, successful or not,
                        // which releases the wait below.
                        final CountDownLatch downloadSignal = new CountDownLatch(1);

                        downloader.startAsyncDownloadExternalUrl(uri, file.getPath(), new
                                IDownloadNotification() {
                                    @Override
                                    public void notifyEvent(Uri uri, int status, Object stateObject,
                                            long updateID, Object[] extraParms) {
                                        // Only status 20 marks the file as the profile picture.
                                        // Any other status only ends the wait.
                                        if (status == 20) {
                                            mProfilePictureUri = file;
                                        }
                                        downloadSignal.countDown();
                                    }
                                }, null, null);
                        // wait up to 30 seconds
                        downloadSignal.await(30, TimeUnit.SECONDS);
                    }
                } catch (Exception e) {
                    LOGGER.error("Could not download profile image", e);
                }

                // Stops at the first picture found, so a later URL cannot overwrite the file.
                if (mProfilePictureUri != null) {
                    break;
                }
            }

            // delete the file if download failed
            if (mProfilePictureUri == null) {
                FileUtils.deleteFile(file.getPath());
            }
        }
    }

    /**
     * The contact being edited. It stays null until the first scan result arrives, which is how
     * onImageScanned recognizes a first scan.
     */
    public ContactNoteData mContactNoteData;
    /**
     * Target notebook for the saved note, taken from the intent or from the default business card
     * notebook; see loadNotebookMetadata.
     */
    public NotebookMetaData mNotebookData;
    public MagicCardscanImageFragment mImageFragment;
    public MagicCardscanEditFragment mEditFragment;
    /**
     * Wraps the launching intent, which supplies the image result, the note and space GUIDs, the
     * notebook metadata and the tags.
     */
    public MagicBusinessCardIntent mBusinessCardIntent;
    /**
     * Current card image. It starts as the captured file and may be replaced by a rotated copy
     * from a scan.
     */
    public Uri mCardImageUri;
    /**
     * Local profile picture from the last scan that found one. It is kept when a later scan finds
     * none.
     */
    public Uri mProfilePictureUri;

    public View mLayoutRoot;
    public ActivityVisibilityHelper mVisibilityHelper;
    public SmoothProgressBar mProgressBar;
    /**
     * True while a scan or invite task is running. It is changed only through setLoadingData, so
     * the progress bar and the image fragment follow it.
     */
    public boolean mLoadingData;
    /**
     * Passed to DraftNewNote when saving. It is read from the intent on a fresh start and from
     * saved state otherwise.
     */
    public String noteGuid;
    public String cooperationSpaceGuid;
    public SavingAsFragmentMargin mSavingAsFragment;
    public final PermissionManager mPermissionManager = PermissionManager.instance();
    // make sure we show this dialog max once
    public boolean mHasShownLinkedInFragment;

    /**
     * Allows the LinkedIn fragment only when all six conditions hold: the social search failed,
     * the failure was ERROR_CODE_LINKEDIN_DISABLED, the fragment was not shown before, no fragment
     * with its tag is attached, the fragment class allows showing, and LinkedIn is not enabled for
     * the account.
     */
    public final boolean canShowLinkedInFragment(ScanCardTaskResult cardTaskResult) {
        return cardTaskResult.mSocialSearchError != null
                && cardTaskResult.mSocialSearchError.getErrorCode() == CardscanManagerError.CardscanManagerErrorCodeType.ERROR_CODE_LINKEDIN_DISABLED
                && !mHasShownLinkedInFragment
                && getSupportFragmentManager().findFragmentByTag("MagicCardscanLinkedInFragment") == null
                && MagicCardscanLinkedInFragment.canShow()
                && !CardscanManagerHelper.create(MagicCardscanActivity.this, getAccount()).isLinkedInEnabled();
    }

    /**
     * Exit activity
     *
     * @param save Whether to save the card scan
     */
    public void exit(boolean save, @Nullable ImageMode changeMode) {
        // A successful save shows the saved dialog. The activity stays open until one of its buttons calls
        // close.
        if (save) {
            // A failed save shows an error snackbar and leaves the screen open, so the user can
            // try again or back out.
            if (!saveCardScanInfo()) {
                Snackbar.make(mLayoutRoot, R.string.unknown_error, Snackbar.LENGTH_LONG).show();
            } else {
                mVisibilityHelper.showDialog(new NoteSavedDialog(), null);
            }
        } else {
            // Close without saving
            // Delete the rotated copy of the card image
            if (isImageRotated()) {
                // Deletes only the rotated copy. isImageRotated is false when both paths match, so
                // the original captured file from the intent is left alone.
                FileUtils.deleteFile(mCardImageUri.getPath());
            }

            // Closes with a cancelled result. When changeMode is non-null, it tells the caller
            // which image mode to switch to.
            close(false, changeMode, false);
        }
    }

    /**
     * Shortcut with no image mode change, used by back press and by a failed start.
     */
    public void exit(boolean save) {
        exit(save, null);
    }

    /**
     * Sets the result code and an intent that carries the image mode change and whether the camera
     * should stay open for another card, then finishes. Example: the saved dialog's another-card
     * button calls close(true, null, true), which gives RESULT_OK with keep-camera-open set.
     */
    public void close(boolean success, @Nullable ImageMode changeMode, boolean scanNewCard) {
        setResult(success ? RESULT_OK : RESULT_CANCELED, new MagicBusinessCardResultIntent.Builder()
                .setChangeImageMode(changeMode)
                .setKeepCameraOpen(scanNewCard)
                .build().createIntent());
        finish();
    }

    /**
     * Starts a full scan of mCardImageUri. It is called on a fresh start once the permission step
     * is done, and from the retry snackbar. The progress bar is shown right after the task is
     * queued.
     */
    public void startScanCardTask() {
        CardScanManager cardScanManager = CardscanManagerHelper.create(this, getAccount());
        TaskExecutor.getInstance().execute(new ScanCardTask(cardScanManager, mCardImageUri), this);
        setLoadingData(true);
    }

    /**
     * Writes the form into mContactNoteData, then searches with the first non-empty email.
     * checkExisting is false because that email is already in the data and would otherwise always
     * count as loaded.
     */
    public void reloadLinkedInDataFromField() {
        if (mEditFragment != null) {
            mEditFragment.writeValuesToConactsNoteData();
        }

        Collection<ContactNoteDataField> fields = mContactNoteData.getEmails();

        // With no email fields there is nothing to search for.
        if (fields == null || fields.isEmpty()) {
            return;
        }

        String email = null;
        for (ContactNoteDataField field : fields) {
            String value = field.getValue();
            if (!TextUtils.isEmpty(value)) {
                email = value;
                break;
            }
        }

        // email is still null here when every email field was empty; reloadLinkedInData then logs
        // and stops.
        reloadLinkedInData(email, false);
    }

    /**
     * Entry point for a newly chosen email. It skips the search when that email is already among
     * the contact's email fields.
     */
    public void reloadLinkedInData(String email) {
        reloadLinkedInData(email, true);
    }

    /**
     * Reload after the user selected a new email. It checks if the existing data with the
     * selected email already exists so that no duplicated requests are sent.
     */
    public final void reloadLinkedInData(String email, boolean checkExisting) {

        // An empty email cannot be searched, so nothing is started and the loading state stays as
        // it is.
        if (TextUtils.isEmpty(email)) {
            LOGGER.error("email is empty");
            return;
        }

        // check if already loaded
        boolean email_exists = false;
        // Uses an exact, case-sensitive match against the value of each email field.
        if (checkExisting) {
            for (ContactNoteDataField field : mContactNoteData.getEmails()) {
                if (email.equals(field.getValue())) {
                    email_exists = true;
                    break;
                }
            }
        }

        // The search result arrives in onImageScanned, like a full scan, and is merged into the
        // existing data.
        if (!email_exists) {
            CardScanManager cardScanManager = CardscanManagerHelper.create(this, getAccount());
            TaskExecutor.getInstance().execute(new ScanCardTask(
                    cardScanManager, email, mCardImageUri), this);
            setLoadingData(true);
        }
    }

    /**
     * Receives every ScanCardTask result, from a full scan or from an email search. It writes the
     * form into the data and merges the new data into mContactNoteData, or into the empty minimum
     * set on the first scan. It adopts a changed image or a new profile picture, shows at most one
     * error snackbar, then adds or refreshes the fragments. Scan server and unknown errors take
     * precedence, then LinkedIn errors, then the unscannable notice.
     */
    @TaskResult
    public void onImageScanned(ScanCardTaskResult scanCardTaskResult) {
        if (mEditFragment != null) {
            mEditFragment.writeValuesToConactsNoteData();
        }

        // first scan: we have no data so let's add the minimum one
        boolean firstScan = mContactNoteData == null;
        // True only when the task returned data whose field list exists and is empty. Example:
        // data with zero fields gives true, while null data or a null field list gives false.
        boolean showUnscannableError = scanCardTaskResult.mData != null
                && scanCardTaskResult.mData.getFields() != null
                && scanCardTaskResult.mData.getFields().isEmpty();
        // The first scan is merged with the empty minimum data, so the form starts from that field
        // set even when the scan found nothing.
        if (firstScan) {
            mContactNoteData = CardscanUtil.mergeAndSort(scanCardTaskResult.mData,
                    CardscanUtil.getEmptyMinimumData());
        } else {
            mContactNoteData = CardscanUtil.mergeAndSort(scanCardTaskResult.mData, mContactNoteData);
        }

        // A different URI comes from rotation in the task, so the image fragment reloads it. An
        // equal or null URI keeps the current bitmap.
        if (scanCardTaskResult.mImageUri != null && !scanCardTaskResult.mImageUri
                .equals(mCardImageUri)) {
            mCardImageUri = scanCardTaskResult.mImageUri;
            mImageFragment.loadBitmap(mCardImageUri);
        }

        // A scan without a picture keeps the one found earlier.
        if (scanCardTaskResult.mProfilePictureUri != null) {
            mProfilePictureUri = scanCardTaskResult.mProfilePictureUri;
        }

        //Check the errors and display as needed
        boolean errorOccurred = false;
        // Only errors that carry an exception are handled, and each of them is logged. Server and
        // unknown codes get an indefinite snackbar whose retry runs a full scan again.
        if (scanCardTaskResult.mError != null
                && scanCardTaskResult.mError.getException() != null) {
            if (scanCardTaskResult.mError
                    .getErrorCode() == CardscanManagerError.CardscanManagerErrorCodeType.ERROR_CODE_CARDAGAIN_SERVER_ERROR
                    || scanCardTaskResult.mError
                    .getErrorCode() == CardscanManagerError.CardscanManagerErrorCodeType.ERROR_CODE_UNKNOWN) {
                // If Scan resulted in a server or a network error display a retry option
                Snackbar.make(mLayoutRoot, R.string.landing_no_network_connection, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(ContextExtensionsKt.getThemeColor(this,
                                com.obnevio.album.R.attr.accentGreen))
                        .setAction(R.string.retry, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startScanCardTask();
                            }
                        }).show();
                errorOccurred = true;
            }
            LOGGER.error("error parsing business card data", scanCardTaskResult.mError.getException());
        }

        // Set only for an invalid LinkedIn token. It forces the LinkedIn fragment below regardless
        // of canShowLinkedInFragment.
        boolean linkedInError = false;
        // show social search errors only if no other error was shown yet
        if (!errorOccurred && !firstScan && showUnscannableError &&
                scanCardTaskResult.mSocialSearchError != null &&
                scanCardTaskResult.mSocialSearchError.getErrorCode() != null) {
            // LinkedIn errors are reported only on later searches, when no scan error was shown
            // and the new data has an empty field list. Network errors get a retry that searches
            // again with the form's first email. Other codes show nothing here.
            String error;
            switch (scanCardTaskResult.mSocialSearchError.getErrorCode()) {
                case LINKED_IN_INVALID_TOKEN:
                    errorOccurred = true;
                    linkedInError = true;
                    error = getString(R.string.cardscan_bizcard_linked_in_auth_token_revoked);
                    break;
                case LINKED_IN_PAGE_NOT_FOUND:
                    errorOccurred = true;
                    error = getString(R.string.cardscan_bizcard_linked_in_user_not_found);
                    break;
                case LINKED_IN_LIMIT_REACHED:
                    errorOccurred = true;
                    error = getString(R.string.cardscan_bizcard_linked_in_limit_reached);
                    break;
                default:
                    error = null;
            }

            if (error != null) {
                Snackbar.make(mLayoutRoot, error, Snackbar.LENGTH_LONG).show();
            } else if (scanCardTaskResult.mSocialSearchError.getErrorCode()
                       == CardscanManagerError.CardscanManagerErrorCodeType.LINKED_IN_NETWORK) {
                Snackbar.make(mLayoutRoot, R.string.landing_no_network_connection, Snackbar.LENGTH_INDEFINITE)
                                .setActionTextColor(ContextExtensionsKt.getThemeColor(this,
                                        com.obnevio.album.R.attr.accentGreen))
                                .setAction(R.string.retry, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        reloadLinkedInDataFromField();
                                    }
                                }).show();
                errorOccurred = true;
            }
        }

        if (!errorOccurred) {
            // the card is unscannable if no field has a value
            boolean hasValues = false;
            // Any field with a non-empty value counts as a successful read, and null data counts
            // as having no values. If no error was shown and no field has a value, the unscannable
            // notice appears.
            if (scanCardTaskResult.mData != null) {
                for (ContactNoteDataField field : scanCardTaskResult.mData.getFields()) {
                    if (!TextUtils.isEmpty(field.getValue())) {
                        hasValues = true;
                        break;
                    }
                }
            }
            if (!hasValues) {
                Snackbar.make(mLayoutRoot, R.string.cardscan_bizcard_unscannable_header_small, Snackbar.LENGTH_LONG)
                        .show();
            }
        }

        // Loading ends before the fragments are added, whatever the outcome.
        setLoadingData(false);
        // Marking the fragment as shown makes later canShowLinkedInFragment checks fail. After
        // that, only an invalid-token error can add the fragment again.
        if (linkedInError || canShowLinkedInFragment(scanCardTaskResult)) {
            mHasShownLinkedInFragment = true;
            mVisibilityHelper.addFragment(R.id.edit_container, new MagicCardscanLinkedInFragment(),
                    FragmentTransaction.TRANSIT_FRAGMENT_FADE, "MagicCardscanLinkedInFragment");
        }

        // show edit fragments after data was loaded
        if (mEditFragment == null) {
            // The edit fragment is created for the first result only. Later results refresh it in
            // place through notifyDataChanged.
            mEditFragment = new MagicCardscanEditFragment();
            mVisibilityHelper.addFragment(R.id.edit_container, mEditFragment,
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN, "MagicCardscanEditFragment");
        } else {
            mEditFragment.notifyDataChanged();
        }

        // Added once, with the first result; on restore, onCreate finds it again by its tag.
        if (mSavingAsFragment == null) {
            mSavingAsFragment = SavingAsFragmentMargin.create(ImageMode.BUSINESS_CARD);
            mVisibilityHelper.addFragment(R.id.edit_container, mSavingAsFragment,
                    FragmentTransaction.TRANSIT_FRAGMENT_FADE, SavingAsFragmentMargin.TAG);
        }
    }

    /**
     * Writes the form into the data, then uses the value of the first LINKEDIN field as the
     * profile URL for LinkedInInviteTask. This needs the edit fragment to exist. Without a
     * LINKEDIN field it shows a generic error and starts nothing; otherwise the progress bar shows
     * until onLinkedInInvitation.
     */
    public void sendLinkedInInvitation() {
        mEditFragment.writeValuesToConactsNoteData();

        ContactNoteDataField linkedInUrlField = null;
        for (ContactNoteDataField field : mContactNoteData.getFields()) {
            if (field.getType() == ContactNoteDataField.ContactNoteDataFieldType.LINKEDIN) {
                linkedInUrlField = field;
                break;
            }
        }
        if (linkedInUrlField == null) {
            LOGGER.error("LinkedIn URL field not found");
            Snackbar.make(mLayoutRoot, R.string.unknown_error, Snackbar.LENGTH_SHORT).show();
            return;
        }
        setLoadingData(true);
        String subject = getString(R.string.cardscan_linkedin_invite_subject);
        String message = getString(R.string.cardscan_linkedin_invite_body);
        CardScanManager cardScanManager = CardscanManagerHelper
                .create(MagicCardscanActivity.this, getAccount());
        TaskExecutor.getInstance().execute(
                new LinkedInInviteTask(cardScanManager, linkedInUrlField.getValue(), subject, message), this);
    }

    /**
     * Hides the progress bar and maps each result to a message; a failed invite shows the
     * no-network text. The default branch throws, so any new enum value needs its own case here.
     */
    @TaskResult
    public void onLinkedInInvitation(LinkedInInvitationResult invitationResult) {
        setLoadingData(false);
        switch (invitationResult) {
            case INVITE_SENT:
                Snackbar.make(mLayoutRoot, R.string.linkedin_connect_sent, Snackbar.LENGTH_SHORT).show();
                break;
            case CANNOT_CONNECT:
                Snackbar.make(mLayoutRoot, R.string.linkedin_connect_not_allowed, Snackbar.LENGTH_LONG).show();
                break;
            case INVITE_FAILED:
                Snackbar.make(mLayoutRoot, R.string.landing_no_network_connection, Snackbar.LENGTH_LONG).show();
                break;
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * Sets mCardImageUri to a file URI for the captured image and returns true. It returns false,
     * leaving the field unset, when the intent has no image result, the path is empty or the file
     * does not exist. onCreate exits without saving on false.
     */
    public final boolean initUri() {
        MagicImageResult magicImageResult = mBusinessCardIntent.getImageResult();

        if (magicImageResult == null || TextUtils.isEmpty(magicImageResult.getImagePath())) {
            return false;
        }

        String imagePath = magicImageResult.getImagePath();
        File cardImageFile = new File(imagePath);

        if (!cardImageFile.exists()) {
            return false;
        }

        mCardImageUri = Uri.fromFile(cardImageFile);
        return true;
    }

    /**
     * True when mCardImageUri no longer points at the path from the intent, which happens after
     * onImageScanned adopts a rotated image. False when either value is missing.
     */
    public final boolean isImageRotated() {
        if (mCardImageUri == null) {
            return false;
        }

        MagicImageResult magicImageResult = mBusinessCardIntent.getImageResult();
        if (magicImageResult == null) {
            return false;
        }

        String imagePath = magicImageResult.getImagePath();
        return imagePath != null && !imagePath.equals(mCardImageUri.getPath());
    }

    /**
     * Synchronized, and a call with the current value returns early, so repeated calls do not
     * restart the animation. Example: on a fresh start onCreate sets the flag to true, so the
     * setLoadingData(true) in startScanCardTask changes nothing and onCreate's own
     * runProgressBarAnimation shows the bar.
     */
    public final synchronized void setLoadingData(boolean loading) {
        if (mLoadingData == loading) {
            return;
        }
        mLoadingData = loading;
        if (mImageFragment != null) {
            mImageFragment.setLoadingData(loading);
        }
        runProgressBarAnimation();
    }

    public void runProgressBarAnimation() {
        // Before layout the height is 0 and the hidden position cannot be computed, so a layout
        // listener calls this method again once the height is known.
        if (mProgressBar.getHeight() == 0) {
            // we don't know the height yet, wait until the progress bar has been laid out
            mProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A layout pass can still report 0, so the listener stays registered until it
                    // sees a positive height.
                    if (mProgressBar.getHeight() > 0) {
                        mProgressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        runProgressBarAnimation();
                    }
                }
            });
            // do not continue until we have the dimensions
            return;
        }

        // Cancelling first lets a new state take over from an animation still running toward the
        // old one.
        mProgressBar.animate().cancel();
        if (mLoadingData) {
            // While loading, the bar slides into view at translation 0; when idle, it slides up by
            // its own height. Example: a bar 8 px high ends at -8 when idle. Each move takes 150
            // ms and is skipped when the bar is already in place.
            if (mProgressBar.getTranslationY() != 0) {
                mProgressBar.animate().setDuration(150L).translationY(0f);
            }
        } else {
            // move the progress bar up out of sight
            if (mProgressBar.getTranslationY() != -mProgressBar.getHeight()) {
                mProgressBar.animate().setDuration(150L).translationY(-mProgressBar.getHeight());
            }
        }
    }

    public void onFieldSelected(@Nullable ContactNoteDataCardScanField field) {
        // Update zoom on image accordingly - no zoom for invalid or low-scoring fields
        if (field != null && field.getWeight() > 10) {
            // The field's position and size give the box to zoom to. A weight of exactly 10 still
            // resets the zoom.
            mImageFragment.zoomIntoPosition(field.getPosX(), field.getPosY(),
                    field.getWidth(), field.getHeight(), true);
        } else {
            mImageFragment.resetZoom(true);
        }
    }

    public Uri getCardImageUri() {
        return mCardImageUri;
    }

    public ContactNoteData getContactNoteData() {
        return mContactNoteData;
    }

    public boolean isLoadingData() {
        return mLoadingData;
    }

    public Uri getProfilePictureUri() {
        return mProfilePictureUri;
    }

    /**
     * Save the card scan as a new note
     *
     * @return false if saving failed
     */
    public boolean saveCardScanInfo() {
        // Writes the form into the data first, then builds a note titled after the contact's name,
        // with the card image, the profile picture and the intent's tags. It is saved through
        // DraftNewNote into the chosen notebook. Returns false on any exception and true once
        // saveAndExit returns.
        mEditFragment.writeValuesToConactsNoteData();

        File cardImageFile = new File(mCardImageUri.getPath());

        // Title the note with the person's name
        String title = null;
        // The loop does not stop at the first NAME field, so the last NAME field decides the
        // title. With no NAME field, the generic business card title is used.
        for (ContactNoteDataField field : mContactNoteData.getFields()) {
            if (field.getType() == ContactNoteDataField.ContactNoteDataFieldType.NAME) {
                title = getString(R.string.business_card, field.getValue());
            }
        }

        if (title == null) {
            title = getString(R.string.amsc_mode_business_card);
        }

        CardscanSaveInterface scanSaveInterface = new CardscanSaveInterface(
                getAccount(), mContactNoteData, cardImageFile, mProfilePictureUri, title,
                mBusinessCardIntent.getTags());

        DraftNewNote draftNewNote;

        // Failures are logged and return false, so exit does not show the saved dialog.
        try {
            // noteGuid and cooperationSpaceGuid come from the intent or from saved state; the
            // notebook GUID and the linked flag come from mNotebookData.
            draftNewNote = new DraftNewNote(this, noteGuid, mNotebookData.getNotebookGuid(), mNotebookData.isLinked(),
                    true, scanSaveInterface, getAccount(), cooperationSpaceGuid);

            draftNewNote.saveAndExit();
            return true;
        } catch (Exception e) {
            LOGGER.error("couldn't save cardscaninfo", e);
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        exit(false);
    }

    /**
     * Non-cancelable dialog shown after a successful save; its buttons decide how the activity
     * ends. Done and another-card both close with success, and the second keeps the camera open.
     * Add-to-contacts hands the contact data to CardscanUtil.saveToContacts and leaves the dialog
     * open.
     */
    public static final class NoteSavedDialog extends EnDialogFragment<BetterFragmentActivity> {
        private View.OnClickListener mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog's context is cast to this activity, so the dialog can only be shown
                // from MagicCardscanActivity.
                MagicCardscanActivity activity = (MagicCardscanActivity) getContext();
                switch (v.getId()) {
                    case R.id.cardscan_dialog_done:
                        activity.close(true, null, false);
                        break;

                    case R.id.cardscan_dialog_another:
                        activity.close(true, null, true);
                        break;

                    case R.id.cardscan_dialog_add_to_contacts:
                        CardscanUtil.saveToContacts(activity, activity.getContactNoteData());
                        break;
                }
            }
        };

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The fragment and the built dialog are both non-cancelable, so only the buttons end
            // it.
            setCancelable(false);

            final View view = LayoutInflater.from(getContext()).inflate(R.layout
                    .dialog_cardscan_saved, null);
            view.findViewById(R.id.cardscan_dialog_another).setOnClickListener(mClickListener);
            view.findViewById(R.id.cardscan_dialog_done).setOnClickListener(mClickListener);
            view.findViewById(R.id.cardscan_dialog_add_to_contacts).setOnClickListener(mClickListener);

            return new AlertDialog.Builder(getContext())
                    .setCancelable(isCancelable())
                    .setView(view)
                    .create();
        }
    }

    /**
     * On a fresh start it checks the image, reads the GUIDs and notebook metadata, and either
     * starts the scan or first explains the contacts permission. On restore it reads all state
     * back and reloads notebook metadata only if it is missing. Fragments are created on a fresh
     * start and found again on restore, and the progress bar is set to match mLoadingData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_cardscan);

        mLayoutRoot = findViewById(R.id.layout_root);

        mProgressBar = findViewById(R.id.smooth_progress_bar);
        mProgressBar.setSmoothProgressDrawableColor(ContextExtensionsKt.getThemeColor(this,
                com.obnevio.album.R.attr.iconsTertiary));
        mVisibilityHelper = ActivityVisibilityHelper.get(this);

        // A fresh start begins in the loading state; a restore takes the saved flag.
        mLoadingData = savedInstanceState == null || savedInstanceState.getBoolean(SI_LOADING_DATA, mLoadingData);

        mBusinessCardIntent = MagicBusinessCardIntent.wrap(getIntent());

        if (savedInstanceState == null) {
            // Without a usable image file the activity closes at once with a cancelled result.
            // exit(false) deletes no rotated file here because mCardImageUri is still null.
            if (!initUri()) {
                exit(false);
                return;
            }

            noteGuid = mBusinessCardIntent.getNoteGuid();
            cooperationSpaceGuid = mBusinessCardIntent.getCooperationSpaceGuid();
            loadNotebookMetadata();

            // The scan starts right away only if the contacts permission is already held.
            if (mPermissionManager.hasPermission(Permission.CONTACTS)) {
                startScanCardTask();
            } else {
                PermissionExplanationActivity.explainAsync(this, PermissionExplanationActivity.Explanation
                        .CONTACTS_CARD_SCAN);

                // we'll continue after this activity returns, onActivityResult will do it
            }
        } else {
            // Keys missing from the Bundle come back as null or false, which matches the values
            // skipped in onSaveInstanceState.
            mCardImageUri = savedInstanceState.getParcelable(SI_IMAGE_URI);
            mProfilePictureUri = savedInstanceState.getParcelable(SI_PROFILE_PICTURE_URI);
            mContactNoteData = savedInstanceState.getParcelable(SI_CONTACT_NOTE_DATA);
            mNotebookData = savedInstanceState.getParcelable(SI_NOTEBOOK_META_DATA);
            noteGuid = savedInstanceState.getString(SI_NOTE_GUID);
            cooperationSpaceGuid = savedInstanceState.getString(SI_COOPERATION_SPACE_GUID);
            mHasShownLinkedInFragment = savedInstanceState.getBoolean(SI_HAS_SHOWN_LINKED_IN_FRAGMENT, false);

            if (mNotebookData == null) {
                LOGGER.warn("notebook data is null after restoring the instance state");
                loadNotebookMetadata();
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mImageFragment = new MagicCardscanImageFragment();
            mVisibilityHelper.addFragment(R.id.image_container, mImageFragment);
        } else {
            // Fragments survive recreation in the FragmentManager, so they are found again by tag
            // or container rather than created. mSavingAsFragment and mEditFragment stay null if
            // no result had arrived before the restart.
            mSavingAsFragment = (SavingAsFragmentMargin) fm.findFragmentByTag(SavingAsFragmentMargin.TAG);
            mImageFragment = (MagicCardscanImageFragment) fm.findFragmentById(R.id.image_container);
            mEditFragment = (MagicCardscanEditFragment) fm.findFragmentByTag("MagicCardscanEditFragment");
        }

        runProgressBarAnimation();
    }

    /**
     * Uses the intent's notebook metadata, or the account's default business card notebook when
     * the intent has none. When the intent allows a notebook change and a default is set, the
     * default becomes the target and the intent's GUID is passed as the second argument. Linked
     * status is looked up for the default, and business status only when it is linked.
     */
    public final void loadNotebookMetadata() {
        mNotebookData = mBusinessCardIntent.getNotebookMetaData();

        LOGGER.debug("notebook data from biz card intent " + mNotebookData);

        if (mNotebookData == null) {
            mNotebookData = new NotebookMetaData(BusinessCardsPreferenceFragment.getDefaultBusinessCardNotebookGuid
                    (getAccount()), null, false, false, true);
        } else if (mNotebookData.isAllowNotebookChange()) {
            // use the default business card notebook if one is set
            String notebookGuid = BusinessCardsPreferenceFragment.getDefaultBusinessCardNotebookGuid(getAccount());
            if (notebookGuid != null) {
                boolean isLinked = getAccount().notebooks().linkedNotebookExists(notebookGuid);
                boolean isBusiness = isLinked ? getAccount().notebooks().isBusinessNotebook(notebookGuid) : false;

                mNotebookData = new NotebookMetaData(notebookGuid, mNotebookData.getNotebookGuid(), isLinked,
                        isBusiness, false);
            }
        }

        LOGGER.debug("final notebook data " + mNotebookData);
    }

    /**
     * The form is written into the data before saving, so typed values survive recreation. The
     * image URI, the profile picture and the contact data are written only when non-null; the
     * other values are always written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mEditFragment != null) {
            mEditFragment.writeValuesToConactsNoteData();
        }

        outState.putBoolean(SI_LOADING_DATA, mLoadingData);

        if (mCardImageUri != null) {
            outState.putParcelable(SI_IMAGE_URI, mCardImageUri);
        }

        if (mProfilePictureUri != null) {
            outState.putParcelable(SI_PROFILE_PICTURE_URI, mProfilePictureUri);
        }

        if (mContactNoteData != null) {
            outState.putParcelable(SI_CONTACT_NOTE_DATA, mContactNoteData);
        }

        outState.putParcelable(SI_NOTEBOOK_META_DATA, mNotebookData);
        outState.putString(SI_NOTE_GUID, noteGuid);
        outState.putString(SI_COOPERATION_SPACE_GUID, cooperationSpaceGuid);
        outState.putBoolean(SI_HAS_SHOWN_LINKED_IN_FRAGMENT, mHasShownLinkedInFragment);
    }

    /**
     * The image fragment is detached and the detach runs at once, so the superclass handles the
     * change without it. The fragment is then attached again, which rebuilds its view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FragmentManager fm = getSupportFragmentManager();

        // detach the image fragment during the config change and attach it again afterwards
        fm.beginTransaction().detach(mImageFragment).commitAllowingStateLoss();
        fm.executePendingTransactions();

        super.onConfigurationChanged(newConfig);

        fm.beginTransaction().attach(mImageFragment).commitAllowingStateLoss();
    }

    /**
     * Only request code 8290, from the permission explanation, is handled here; other codes go to
     * the superclass. OK on the explanation leads to the system permission request, and any other
     * result starts the scan without asking.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != 8290) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity
                .Explanation) data.getSerializableExtra("EXTRA_EXPLANATION");

        if (explanation == PermissionExplanationActivity.Explanation.CONTACTS_CARD_SCAN) {
            // if the OK button has been pressed, we can ask for the permission
            if (resultCode == RESULT_OK) {
                mPermissionManager.askForPermissionAsync(Permission.CONTACTS, this);
            } else {
                startScanCardTask();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // scan the card whether or not the contacts permission was granted
        switch (mPermissionManager.permissionGranted(Permission.CONTACTS, permissions, grantResults)) {
            // Outcomes other than granted or denied fall to the default case and start nothing.
            case GRANTED:
            case DENIED:
                startScanCardTask();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "MagicCardscanActivity";
    }

    /**
     * Switching image mode leaves without saving and passes the new mode back to the caller in the
     * result.
     */
    @Override
    public void onImageModeChanged(ImageMode imageMode) {
        exit(false, imageMode);
    }

    /**
     * Saving-as fragment for the business card mode with extra vertical margins: 48 dp below and
     * 16 dp above, converted to pixels for the current screen density.
     */
    public static class SavingAsFragmentMargin extends GallerySavingAsFragment {

        public static final String TAG = "SavingAsFragmentMargin";

        public static SavingAsFragmentMargin create(ImageMode imageMode) {
            SavingAsFragmentMargin savingAsFragment = new SavingAsFragmentMargin();
            savingAsFragment.setArguments(GallerySavingAsFragment.createArgs(imageMode));
            return savingAsFragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
                savedInstanceState) {
            final View view = super.onCreateView(inflater, container, savedInstanceState);

            // The view from the superclass must carry MarginLayoutParams, or this cast throws.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.bottomMargin = ViewUtil.dpToPixels(getContext(), 48);
            params.topMargin = ViewUtil.dpToPixels(getContext(), 16);

            return view;
        }
    }
}
