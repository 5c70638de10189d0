/*
 * Adapts a ParsedNoteData record to the draft-saving base class: getMetaInfo copies its optional
 * fields into a MetaInfo, and the other getters return its ENML source, tags, rich-text content
 * and resources as they stand. Subclasses supply the save lifecycle callbacks for start, conflict,
 * metadata change and finish. The record is set once in the constructor and read by every getter,
 * so it must be non-null before any of them is called.
 */
package com.evernote.publicinterface;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.type.Note;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;

import java.util.List;

public abstract class QuickSaveInterface extends DraftSaveInterfaceBaseClass {
    public static final Logger LOGGER = Logger.getLogger(QuickSaveInterface.class);
    /**
     * Resolved when the instance is created, from the application context rather than from any
     * caller's context.
     */
    public Context mContext = Evernote.getEvernoteApplicationContext();
    public ParsedNoteData mNoteData;

    public QuickSaveInterface(ParsedNoteData noteData) {
        mNoteData = noteData;
    }

    @Override
    public void getMetaInfo(MetaInfo metaInfo) {
        if (mNoteData.sourceApp != null) {
            metaInfo.setSourceApplication(mNoteData.sourceApp);
        }
        if (mNoteData.author != null) {
            metaInfo.setAuthor(mNoteData.author);
        }
        if (mNoteData.sourceUrl != null) {
            metaInfo.setSourceUrl(mNoteData.sourceUrl);
        }

        if (mNoteData.title != null) {
            metaInfo.setTitle(mNoteData.title);
        }

        // Set on every call, unlike the fields above, which are copied only when non-null.
        metaInfo.setContentClass(ContentClass.of(mNoteData.contentClass));

        // A position needs both coordinates; if either is missing, neither a position nor an
        // address is set.
        if (mNoteData.longitude != null && mNoteData.latitude != null) {
            metaInfo.setPosition(new Position(mNoteData.latitude.doubleValue(), mNoteData.longitude.doubleValue()))
                    .setAddress(Address.EMPTY);
        }

        // One reminder is built when at least one of the three dates is present; the missing ones
        // are passed as null.
        if (mNoteData.reminderDate != null || mNoteData.reminderDueDate != null || mNoteData.reminderCompleteDate != null) {
            metaInfo.setReminder(new Reminder(
                    mNoteData.reminderDate,
                    mNoteData.reminderDueDate,
                    mNoteData.reminderCompleteDate));
        }

        if (mNoteData.noteAppDataKey != null && mNoteData.noteAppDataValue != null) {
            if (!TextUtils.isEmpty(mNoteData.noteAppDataValue) && !TextUtils.isEmpty(mNoteData.noteAppDataKey)) {
                // The content class wins as the app-data map key, and the supplied key is used
                // only when the content class is empty. For example, class "a.b" with key "k" and
                // value "v" stores "a.b" mapped to "v".
                String contentClass = metaInfo.getContentClass().isEmpty() ? mNoteData.noteAppDataKey : metaInfo.getContentClass().value();
                metaInfo.putAppDataMapValue(contentClass, mNoteData.noteAppDataValue);
            }
        }
    }

    @Override
    public Uri getSourceENMLUri() {
        return mNoteData.sourceEnmlUri;
    }

    @Override
    public List<String> getTags() {
        return mNoteData.tags;
    }

    @Override
    public String getSimpleRichTextContent() {
        return mNoteData.content;
    }

    @Override
    public List<DraftResource> getResources() {
        return mNoteData.resources;
    }

    @Override
    public abstract boolean onSaveStart();

    @Override
    public abstract Draft.ConflictResolution onConflictDetection(Note note);

    @Override
    public abstract void onMetaInfoChanged(MetaInfo metaInfo);

    @Override
    public abstract void onSaveFinish(String noteGuid, String noteTitle, boolean isUpdate);
}
