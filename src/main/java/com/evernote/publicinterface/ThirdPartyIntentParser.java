/*
 * Turns an Android Intent sent by another app into a ParsedNoteData and checks whether that data
 * can be saved for the current account. Callers are expected to run validateBeforeParsing, then
 * parseIntent, then validateTransaction; the last one dereferences the account, so it needs the
 * non-null account that the first check looks for. parseIntent reads plain extras first and, only
 * when an account exists, resolves notebook, content, reminders and attachments. parseContent and
 * accumulateNoteSize add to noteSize, which validateTransaction compares with the account limit
 * and free storage, reporting the outcome as an integer code where 0 means every check passed.
 */
package com.evernote.publicinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionFileUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ThirdPartyIntentParser {

    public static final Logger LOGGER = Logger.getLogger(ThirdPartyIntentParser.class);
    /**
     * Accepts 1 to 255 characters: the first and last may be neither control characters nor any
     * Unicode separator (spaces included), and up to 253 middle characters may contain spaces but
     * no control characters or line or paragraph separators. "A b" matches; " A" and a
     * 256-character string do not.
     */
    public static final Pattern NOTE_TITLE_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
    public AppAccount mAccount;
    public Context mContext;

    public ThirdPartyIntentParser(Context context) {
        mContext = context;
        // Captured once at construction; setAccount replaces it, and a null account makes
        // parseIntent stop early.
        mAccount = Global.accountManager().getAccount();
    }

    /**
     * Returns 1 when there is no account, otherwise 0.
     */
    public int validateBeforeParsing() {
        int errorCode = 0;
        if (null == mAccount) {
            errorCode = 1;
        }
        return errorCode;
    }

    public ParsedNoteData parseIntent(Intent intent) {
        ParsedNoteData noteData = new ParsedNoteData();
        noteData.action = intent.getAction();

        noteData.noteGuid = intent.getStringExtra("note_guid");
        // The raw extra goes through getUpdatedGuid before it is stored, so the stored guid may
        // differ from the one sent.
        noteData.noteGuid = EvernoteService.getUpdatedGuid(mAccount, noteData.noteGuid, 0);
        noteData.contentClass = intent.getStringExtra("CONTENT_CLASS");
        noteData.noteAppDataKey = intent.getStringExtra("NOTEAPPDATA_KEY");
        noteData.noteAppDataValue = intent.getStringExtra("NOTEAPPDATA_VALUE");
        noteData.sourceEnmlUri = intent.getParcelableExtra("EXTRA_ENML");
        noteData.sourceApp = intent.getStringExtra("SOURCE_APP");
        noteData.author = intent.getStringExtra("AUTHOR");
        // hasExtra separates a missing coordinate (null) from a real 0.0, which getMetaInfo relies
        // on when deciding whether to set a position.
        noteData.latitude = intent.hasExtra("LATITUDE") ? intent.getDoubleExtra("LATITUDE", 0.0) : null;
        noteData.longitude = intent.hasExtra("LONGITUDE") ? intent.getDoubleExtra("LONGITUDE", 0.0) : null;
        noteData.tags = intent.getStringArrayListExtra("TAG_NAME_LIST");

        // Without an account, notebook, title, content, reminders and resources stay unfilled and
        // noteSize is not increased.
        if (null == mAccount) {
            return noteData;
        }

        // Order matters: the notebook guid depends on isLinked, and the notebook name depends on
        // both.
        noteData.isLinked = parseIsLinked(intent);
        noteData.notebookGuid = parseNotebookGuidHelper(intent, noteData.isLinked);
        noteData.sourceUrl = parseSourceUrl(intent);
        // Only the raw title extra is used here; parseTitle's fallbacks and pattern check are not
        // applied.
        noteData.title = intent.getStringExtra(Intent.EXTRA_TITLE);
        noteData.notebookName = parseNotebookNameHelper(noteData.isLinked, noteData.notebookGuid);
        noteData.content = parseContent(intent, noteData);
        noteData.reminderDate = parseReminderDate(intent);
        noteData.reminderDueDate = parseReminderDueDate(intent);
        noteData.reminderCompleteDate = parseReminderCompleteDate(intent);
        noteData.resources = parseResources(intent, noteData);

        return noteData;
    }

    /**
     * Either spelling of the linked-notebook key counts, upper case checked first; an empty value
     * counts as absent.
     */
    public boolean parseIsLinked(Intent intent) {
        String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
        if (TextUtils.isEmpty(linkedNotebookGuid)) {
            String linkedNotebookGuidLower = intent.getStringExtra("linked_notebook_guid");
            return !TextUtils.isEmpty(linkedNotebookGuidLower);
        } else {
            return true;
        }
    }

    public String parseNotebookGuidHelper(Intent intent, boolean isLinked) {
        String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
        if (TextUtils.isEmpty(linkedNotebookGuid)) {
            linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
        }

        String notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");

        // Precedence: the linked guid, then an explicit NOTEBOOK_GUID, then the account's default
        // business or personal notebook when logged in, otherwise null.
        if (isLinked) {
            return linkedNotebookGuid;
        } else if (!TextUtils.isEmpty(notebookGuid)) {
            return notebookGuid;
        } else if (mAccount.isLoggedIn()) {
            return mAccount.isBusinessContext()
                    ? mAccount.info().getDefaultBusinessNotebook()
                    : mAccount.info().getDefaultPersonalNotebook();
        }
        return null;
    }

    public String parseNotebookNameHelper(boolean isLinked, String notebookGuid) {
        if (null == notebookGuid) {
            return null;
        } else {
            return mAccount.notebooks().getNotebookName(notebookGuid, isLinked);
        }
    }


    public String parseSourceUrl(Intent intent) {
        String sourceUrl;
        sourceUrl = intent.getStringExtra("SOURCE_URL");
        // Falls back to the intent's data URI, then to short shared text.
        if (TextUtils.isEmpty(sourceUrl)) {
            sourceUrl = intent.getDataString();
        }

        if (TextUtils.isEmpty(sourceUrl)) {
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            // Text longer than 256 characters is never tried. URI.create throws on invalid syntax
            // such as spaces, which leaves sourceUrl empty; text with valid syntax is kept even
            // when it has no scheme.
            if (!TextUtils.isEmpty(text) && text.length() <= 256) {
                try {
                    sourceUrl = URI.create(text.toString()).toString();
                } catch (Exception ex) {
                    //swallow
                }
            }
        }
        return sourceUrl;
    }

    /**
     * The title comes from EXTRA_TITLE, else EXTRA_SUBJECT, else the first 80 characters of
     * EXTRA_TEXT; whitespace characters become spaces only when shared text is present. Returns
     * null when the result is empty or fails NOTE_TITLE_PATTERN, for example a title longer than
     * 255 characters.
     */
    public String parseTitle(Intent intent) {
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        }
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }

        CharSequence fullText = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (fullText != null && fullText.length() > 0) {
            if (TextUtils.isEmpty(title)) {
                title = fullText.toString().substring(0, Math.min(fullText.length(), 80));
            }
            if (!TextUtils.isEmpty(title)) {
                title = title.trim().replaceAll("\\s", " ");
            }
        }

        return (TextUtils.isEmpty(title) || !NOTE_TITLE_PATTERN.matcher(title).matches() ? null : title);
    }

    public String parseContent(Intent intent, ParsedNoteData noteData) {
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // Missing text still produces an ENML document from an empty string, so content is never
        // null here.
        if (text == null) {
            text = "";
        }
        String content = RichTextComposer.convertToCompleteENML(text);
        // The ENML length, not the raw text length, is what counts towards noteSize.
        noteData.noteSize += content.length();
        return content;
    }

    /**
     * A missing extra and a value of 0 both yield null; any other value is read as epoch
     * milliseconds, and the same holds for the two methods below.
     */
    public Date parseReminderDate(Intent intent) {
        long value = intent.getLongExtra("REMINDER_ORDER", 0);
        return value != 0 ? new Date(value) : null;
    }

    public Date parseReminderDueDate(Intent intent) {
        long value = intent.getLongExtra("REMINDER_TIME", 0);
        return value != 0 ? new Date(value) : null;
    }

    public Date parseReminderCompleteDate(Intent intent) {
        long value = intent.getLongExtra("REMINDER_COMPLETE", 0);
        return value != 0 ? new Date(value) : null;
    }

    public List<DraftResource> parseResources(Intent intent, ParsedNoteData noteData) {
        // Stays null when there is no EXTRA_STREAM extra, and becomes an empty list when the key
        // exists but holds no usable URI; validateTransaction treats only null as having no
        // resources.
        List<DraftResource> draftResources = null;
        Bundle extras = intent.getExtras();
        if (null != extras && extras.containsKey(Intent.EXTRA_STREAM)) {
            draftResources = new ArrayList<>();
            LOGGER.info("Looking for attachments, which may generate warnings in the log; they can be safely ignored");

            // Single attachment case, otherwise, go for multiple attachment case
            Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
            // When EXTRA_STREAM holds a list, Bundle.getParcelable cannot cast it, logs a warning
            // and returns null, which is why the list is read only when nothing was added here.
            if (uri != null) {
                // The explanation is shown, but the attachment is still added without waiting for
                // its result.
                if (PermissionFileUtil.isStoragePermissionRequired(mContext, uri, 1)) {
                    PermissionExplanationActivity.askAndExplain(mContext,
                            Permission.STORAGE,
                            PermissionExplanationActivity.Explanation.STORAGE_ATTACHMENT);
                }
                accumulateNoteSize(uri, noteData);
                draftResources.add(new DraftResource(uri, null, null));
            }

            // Multiple attachment case
            if (draftResources.size() == 0) {
                ArrayList<Uri> uriList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                if (uriList != null) {
                    for (Uri uriLoop : uriList) {
                        if (uriLoop != null) {
                            accumulateNoteSize(uriLoop, noteData);
                            draftResources.add(new DraftResource(uriLoop, null, null));
                        }
                    }
                }
            }
        }

        return draftResources;
    }

    /**
     * Returns 4 for null data or a failed permission lookup, 8 when a linked notebook forbids
     * content updates, 5 when the size exceeds the account maximum, 6 when external storage is too
     * small, otherwise 0; checks run in that order and the first failure wins.
     */
    public int validateTransaction(ParsedNoteData noteData, DraftEditNote previousNote) {
        if (null == noteData) {
            return 4;
        }

        long noteSizeMax = mAccount.info().getNoteSizeMax();

        if (noteData.isLinked) {
            try {
                Permissions permissions;
                // A new note is checked against the notebook's restrictions, an existing note
                // against its own permissions.
                if (previousNote == null) {
                    // blockingGet waits on the calling thread until the restrictions arrive.
                    NotebookRestrictions notebookRestrictions = PermissionsHelper.getNotebookRestrictions(mAccount, noteData.notebookGuid).blockingGet();
                    permissions = PermissionsHelper.getPermissions(null, notebookRestrictions, noteData.isLinked);
                } else {
                    permissions = PermissionsHelper.getPermissions(mAccount, noteData.noteGuid);
                }
                if (permissions != null && permissions.mNoUpdateContent) {
                    return 8;
                }
            } catch (Exception e) {
                return 4;
            }
        }

        if (noteData.noteSize > noteSizeMax) {
            return 5;
        }

        // Applies only to a text-only update of an existing note: the old content length is
        // swapped for the new size. For example, a draft total of 10,000 with old content of 2,000
        // and a new noteSize of 3,000 gives 11,000, which is compared against the maximum.
        if (previousNote != null && noteData.resources == null && noteData.content != null) {
            try {
                long totalResourceSize = previousNote.getTotalResourceSizeInDraft();
                MetaInfo metaInfo = previousNote.getMetaInfo();
                long resourceSize = totalResourceSize - metaInfo.getContentLength() + noteData.noteSize;
                if (resourceSize > noteSizeMax) {
                    return 5;
                }
            } catch (Exception e) {
                // A failure here is only logged, and validation continues with the storage check.
                LOGGER.error("Error while validating updated note size!", e);
            }
        }

        // Fails when free external storage is no more than noteSize, for example 5,000 bytes free
        // for a 5,000-byte note.
        if ((double) MemoryStatus.getAvailableExternalMemorySize() - noteData.noteSize <= 0) {
            return 6;
        }
        return 0;
    }

    public void setAccount(AppAccount account) {
        mAccount = account;
    }

    /**
     * Adds the file size plus a fixed 4,096 bytes, so a 10,000-byte file raises noteSize by
     * 14,096.
     */
    public void accumulateNoteSize(Uri uri, ParsedNoteData noteData) {
        // Per-resource overhead added on top of the file size
        long overhead = 1024 * 4;
        noteData.noteSize += FileUtils.retrieveFileSize(mContext, uri) + overhead;
    }
}
