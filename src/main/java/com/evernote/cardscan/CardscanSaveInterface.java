/*
 * Turns one scanned business card into a new note draft. The constructor fixes the card image file
 * and its MIME type, the title, the tags and an optional profile picture. If the contact data has
 * no profile image hash yet, the constructor computes one from the picture file and stores it
 * there. getMetaInfo, getResources and getSourceENMLUri then supply the title and content class,
 * the image resources and the ENML body, the body being built from that same contact data. Most
 * lifecycle hooks do nothing, and isContentChanged always reports true.
 */
package com.evernote.cardscan;

import android.content.Context;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.Note;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for a Draft to be created from a Cardscan.
 */
public class CardscanSaveInterface extends DraftSaveInterfaceBaseClass {
    public final AppAccount mAccount;

    public final List<String> mTags;

    public final ContactNoteData mCardscanResult;

    public final File mBizCard;

    public final Uri mBizCardUri;

    public final String mBizCardMime;

    public final Uri mProfilePicture;

    public File mProfileFile = null;

    public final Context mContext;

    public final String mNoteTitle;

    public static final String MIME_PNG = "image/png";

    public static final String MIME_JPG = "image/jpeg";


    public CardscanSaveInterface(AppAccount account, ContactNoteData result, File bizCard, Uri profilePicture,
                                 String title, List<String> tags) {
        super();

        mAccount = account;
        mCardscanResult = result;
        mBizCard = bizCard;
        // Built once here and reused as the card resource's Uri in getResources.
        mBizCardUri = Uri.fromFile(mBizCard);

        // the file type is taken from the extension
        String filetype = getExtension(bizCard);
        // Only a "png" extension gives image/png. Because getExtension lowercases, "card.PNG" also
        // maps to PNG, while "card.jpeg", "card.webp" or a null result all fall to image/jpeg.
        if ("png".equals(filetype)) {
            mBizCardMime = MIME_PNG;
        } else {
            mBizCardMime = MIME_JPG;
        }
        mContext = Evernote.getEvernoteApplicationContext();
        mNoteTitle = title;
        mTags = tags;
        mProfilePicture = profilePicture;

        // The profile Uri's path is used directly as a local file path, so getResources can read
        // its length and hash later.
        if (mProfilePicture != null) {
            // convert uri to file
            mProfileFile = new File(mProfilePicture.getPath());

            // stash hash of profile picture if it hasn't already been set
            if (mCardscanResult.getProfileImageResourceHash() == null) {
                // blockingGet holds the constructor until the MD5 is read from disk. The digest is
                // stored as hex text, and an existing hash is left unchanged.
                final byte[] md5 = FileUtils.getFileMD5(mProfileFile).blockingGet();
                mCardscanResult.setProfileImageResourceHash(EDAMUtil.bytesToHex(md5));
            }
        }
    }

    /**
     * Method to take a File and return the file extension
     * @param f : file to process
     * @return the extension of the file otherwise null
     */
    public final String getExtension(File f) {
        // Takes the text after the last dot of the absolute path, lowercased; e.g. "/x/card.PNG"
        // gives "png", and a path with no dot at all gives null.
        String fp = f.getAbsolutePath();
        String ext = null;

        int pos = fp.lastIndexOf('.');
        if (fp.contains(".")) {
            ext = fp.substring(pos + 1).toLowerCase();
        }

        return ext;
    }

    @Override
    public boolean isContentChanged() {
        // Always true, and setContentChanged ignores its argument, so this never changes.
        return true;
    }

    @Override
    public void setContentChanged(boolean contentChanged) {
        // do nothing
    }

    @Override
    public void getMetaInfo(MetaInfo metaInfo) {
        // Marks the note's content class as BIZ_CARD next to the title given to the constructor.
        metaInfo.setTitle(mNoteTitle)
                .setContentClass(ContentClass.BIZ_CARD)
                .setTitleQuality(3);
    }

    @Override
    public List<DraftResource> getResources() {
        final List<DraftResource> resources = new ArrayList<>();

        // The card is hashed again on every call, blocking until done, and its size is the file's
        // current length.
        final byte[] cardMd5 = FileUtils.getFileMD5(mBizCard).blockingGet();
        final DraftResource cardResource = new DraftResource(mBizCardUri,
                cardMd5,
                mBizCardMime,
                mBizCard.length());
        resources.add(cardResource);

        if (mProfilePicture != null) {
            // The profile picture is always declared image/jpeg, whatever its file actually holds.
            final DraftResource profileResource = new DraftResource(Uri.fromFile(mProfileFile),
                    FileUtils.getFileMD5(mProfileFile).blockingGet(),
                    MIME_JPG,
                    mProfileFile.length());
            resources.add(profileResource);
        }

        return resources;
    }

    @Override
    public Uri getSourceENMLUri() throws IOException {
        // A manager and a field helper are created on each call, and the ENML Uri comes from the
        // current contact data.
        CardScanManager c =
            CardscanManagerHelper.create(mContext, mAccount);
        CardscanFieldHelper helper =
                new CardscanFieldHelper(mContext, mCardscanResult);

        return helper.getUriForENML(c, mCardscanResult);
    }

    @Override
    public String getSimpleRichTextContent() throws IOException {
        // no rich text content
        return null;
    }

    @Override
    public List<String> getTags() {
        return mTags;
    }

    @Override
    public void onMetaInfoChanged(MetaInfo metaInfo) {
        // nothing to do here
    }

    @Override
    public boolean onSaveStart() {
        return true;
    }

    @Override
    public void onSaveFinish(String s, String s1, boolean b) {
        // nothing to do here
    }

    @Override
    public void releaseNotelock() {
        // not necessary
    }

    @Override
    public Draft.ConflictResolution onConflictDetection(Note note) {
        // Never resolves a conflict itself.
        return Draft.ConflictResolution.NO_RESPONSE;
    }
}
