/*
 * Tells an external app about note changes through Android intent broadcasts, as the base for
 * content-class helpers. The three append methods build one Bundle per changed note and queue it
 * in mBundleMap under its intent action. sendNotesModifiedBroadcast later drains that map in
 * ordered broadcasts of at most BUNDLE_SIZE_LIMIT bundles and then drops it, so appends must come
 * before the send. hideBroadcastFromThirdParty gates the append and save-error paths, and in
 * save-done broadcasts it only blanks the content class; because onlyAllowPersonal returns true,
 * it suppresses notes the account reports as non-personal. Save results go out at once through
 * SaveNoteDoneBuilder, and failures are also recorded as analytics events.
 */
package com.evernote.publicinterface.thirdpartyapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.Note;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.util.Global;

import ext.android.content.ContextKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class IntentSyncAppHelper extends ContentClassAppHelper {
    public static final Logger LOGGER = Logger.getLogger(IntentSyncAppHelper.class.getSimpleName());
    /**
     * Key of the ID inside the JSON part of app data, read by getClientSideEvernoteId.
     */
    public static final String EVERNOTE_ID_KEY = "e";
    /**
     * Splits the length prefix from the JSON in app data, and also joins update type and error
     * code in the analytics label.
     */
    public static final String APP_DATA_DELIM = ":";
    /**
     * Maximum number of bundles carried by one "bundle_list" intent.
     */
    public static final int BUNDLE_SIZE_LIMIT = 25;

    /**
     * Extra under which getLaunchIntent stores the ID parsed from app data.
     */
    public static final String EXTRA_EVERNOTE_ID = "evernote_id";

    /**
     * Pending bundles keyed by intent action, in append order; created lazily by
     * appendNoteToBundle and reset to null after each send.
     */
    public HashMap<String, ArrayList<Bundle>> mBundleMap;

    /**
     * Given the appData string in the format of [length of JSONObject]:[JSONObject containing
     * the Evernote ID], return the Evernote ID
     *
     * @param appData   String with the data, should be in the form [length of JSONObject]:[JSONObject containing
     *                  the Evernote ID]
     * @return           Evernote ID or null if cannot be found from appData
     */
    public static String getClientSideEvernoteId(String appData) {
        if (TextUtils.isEmpty(appData)) {
            return null;
        }

        // Only the first colon counts, so colons inside the JSON do not disturb the split.
        int index = appData.indexOf(APP_DATA_DELIM);
        if (index == -1) {
            return null;
        }

        String jsonLengthStr = appData.substring(0, index);
        // A non-numeric prefix leaves -1, which fails the positive check below and yields null.
        int jsonLength = -1;
        try {
            jsonLength = Integer.parseInt(jsonLengthStr);
        } catch (NumberFormatException e) {
        }

        // Example: for appData 11:{"e":"abc"} the colon is at 2, so substring(3, 14) takes the
        // 11-character JSON and "abc" is returned; text past the stated length is ignored.
        if (jsonLength > 0) {
            // A length running past the end, malformed JSON or a missing "e" key all throw, and
            // every such case falls through to null.
            try {
                String jsonStr = appData.substring(index + 1, jsonLength + index + 1);
                JSONObject jsonObject = new JSONObject(jsonStr);
                return jsonObject.getString(EVERNOTE_ID_KEY);
            } catch (Exception e) {
            }
        }

        return null;
    }

    @Override
    public void appendNoteAdded(String lnbGuid, Note note, boolean isEditable) {
        // Additions use update type 1 (new note) and share the NOTE_UPDATED action with edits, so
        // both are queued in the same list.
        appendNoteToBundle(null, lnbGuid, note, 1, isEditable,
                "com.obnevio.everconnection.action.NOTE_UPDATED");
    }

    @Override
    public void appendNoteUpdated(String oldGuid, String lnbGuid, Note note, int updateType, boolean isEditable) {
        appendNoteToBundle(oldGuid, lnbGuid, note, updateType, isEditable, "com.obnevio.everconnection.action.NOTE_UPDATED");
    }

    @Override
    public void appendNoteUploaded(String oldGuid, String lnbGuid, Note note, int updateType, boolean isEditable) {
        // Uploads use their own action and so are batched and sent separately from updates.
        appendNoteToBundle(oldGuid, lnbGuid, note, updateType, isEditable, "com.obnevio.everconnection.action.NOTE_UPLOADED");
    }

    /**
     * Builds one bundle describing the note change and appends it to the list for intentAction;
     * nothing is sent until sendNotesModifiedBroadcast.
     */
    public void appendNoteToBundle(String oldGuid, String lnbGuid, Note note, int updateType,
                            boolean isEditable, String intentAction) {

        AppAccount account = Global.accountManager().getAccount();

        // If this is a third party integration that only allows personal notes
        // then make sure that the current account owns this note and that it is not a LN
        if (hideBroadcastFromThirdParty(account, note.getGuid())) {
            return;
        }

        LOGGER.debug("appendNoteAdded()" + "lnbGuid=" + lnbGuid + "::note guid=" + note.getGuid());

        Evernote.getEvernoteApplicationContext();

        Bundle bundleExtra = new Bundle();
        bundleExtra.putString("guid", note.getGuid());
        bundleExtra.putString("title", note.getTitle());
        bundleExtra.putInt("usn", note.getUpdateSequenceNum());
        bundleExtra.putInt("note_type", updateType);

        // Timestamps are added only when set on the note, so receivers must allow for missing
        // keys.
        if (note.isSetUpdated()) {
            bundleExtra.putLong("updated_ms", note.getUpdated());
        }
        if (note.isSetCreated()) {
            bundleExtra.putLong("created_ms", note.getCreated());
        }
        if (note.isSetDeleted()) {
            bundleExtra.putLong("deleted_ms", note.getDeleted());
        }

        // 3 = note delete
        if (updateType != 3) {
            bundleExtra.putString("old_guid", oldGuid);
            bundleExtra.putString("title", note.getTitle());
            bundleExtra.putString("linked_notebook_guid", lnbGuid);
            // The binary content hash is sent as a hex string.
            bundleExtra.putString("hash", EDAMResourceAdapter.bytesToHex(note.getContentHash()));
            bundleExtra.putBoolean("is_editable", isEditable);

            NoteUtil noteUtilNote = account.notes();
            // The second argument is true when the note lives in a linked notebook.
            Map<String, String> appValues = noteUtilNote.getAppData(note.getGuid(), lnbGuid != null);
            if (appValues != null) {
                // Only the app data value for the note's own content class is sent; a missing
                // entry gives null.
                bundleExtra.putString("NOTEAPPDATA_VALUE", appValues.get(note.getAttributes().getContentClass()));
            }

            ArrayList<Uri> resourceUris = account.notes().getResourceHashUris(note.getGuid(), lnbGuid != null);

            bundleExtra.putParcelableArrayList(Intent.EXTRA_STREAM, resourceUris);
        }

        // Lazy creation lets appends start again after a send reset the map.
        if (mBundleMap == null) {
            mBundleMap = new HashMap<String, ArrayList<Bundle>>();
        }

        if (mBundleMap.get(intentAction) == null) {
            mBundleMap.put(intentAction, new ArrayList<Bundle>());
        }

        mBundleMap.get(intentAction).add(bundleExtra);
    }

    /**
     * Checks whether a broadcast about the given note must be hidden from third party apps
     * that only allow integration with personal notes
     *
     * @return true to hide the broadcast from third party users of non-personal notes, false, otherwise
     */
    public final boolean hideBroadcastFromThirdParty(AppAccount account, String noteGuid) {

        // If this is a third party integration that only allows personal notes
        // then make sure that the current account owns this note and that it is not a LN
        if (account != null && onlyAllowPersonal()) {
            // If the personal-note check throws, the error is logged and the broadcast is not
            // hidden.
            try {
                if (!account.notes().isPersonalNote(noteGuid)) {
                    return true;
                }
            } catch (Exception e) {
                LOGGER.error("exception while checking if personal note", e);
            }
        }

        // A null account also returns false, so nothing is hidden without an account.
        return false;
    }

    @Override
    public boolean mustSendCustomBroadcast() {
        return true;
    }

    @Override
    public boolean onlyAllowPersonal() {

        // All Intents based ContentClassApp's will only allow integration with personal notes
        return true;
    }

    @Override
    public Intent getLaunchIntent(Context context, ArrayList<Uri> resourceUris, Uri noteUri, String appData) {
        // Starts from the superclass intent and adds the attachments and the parsed ID when
        // present.
        Intent intent = super.getLaunchIntent(context, resourceUris, noteUri, appData);

        if (resourceUris != null) {
            intent.putExtra(Intent.EXTRA_STREAM, resourceUris);
        }

        if (!TextUtils.isEmpty(appData)) {
            String evernoteId = getClientSideEvernoteId(appData);
            // The ID extra is added only when app data parses to a non-empty ID.
            if (!TextUtils.isEmpty(evernoteId)) {
                intent.putExtra(EXTRA_EVERNOTE_ID, evernoteId);
            }
        }

        return intent;
    }

    @Override
    public void sendNotesModifiedBroadcast() {
        if (mBundleMap == null || mBundleMap.isEmpty()) {
            return;
        }

        // Each action gets its own run of broadcasts, since receivers tell update and upload
        // batches apart by action.
        Set<String> intentActions = mBundleMap.keySet();

        for (String intentAction : intentActions) {
            ArrayList<Bundle> bundleList = mBundleMap.get(intentAction);
            if (bundleList.isEmpty()) {
                continue;
            }


            // Reused chunk that is filled, sent and cleared in turn.
            ArrayList<Bundle> partialBundleList = new ArrayList<Bundle>(BUNDLE_SIZE_LIMIT);
            for (int i = 0; i < bundleList.size(); i++) {
                if (partialBundleList.size() < BUNDLE_SIZE_LIMIT) {
                    partialBundleList.add(bundleList.get(i));
                }

                // Sends when the chunk is full or the last bundle is reached; for 60 bundles this
                // sends 25, 25, then 10.
                if (partialBundleList.size() == BUNDLE_SIZE_LIMIT || i == bundleList.size() - 1) {
                    LOGGER.debug("sendNotesModifiedBroadcast()::mBundleList.size()=" + bundleList.size());

                    // send the intent
                    Context context = Evernote.getEvernoteApplicationContext();
                    Intent intent = new Intent(intentAction);

                    intent.putParcelableArrayListExtra("bundle_list", partialBundleList);
                    // Stores this helper's content class in the intent through saveIn, alongside
                    // the bundle list.
                    getContentClass().saveIn(intent);
                    ContextKt.sendOrderedEvernoteBroadcast(context, intent);

                    // reset the partial list
                    partialBundleList.clear();
                }
            }
        }

        // Drops every pending bundle so the next batch starts empty.
        mBundleMap = null;
    }

    @Override
    public void broadcastNoteSaved(MetaInfo metaInfo, int updateType) {
        Context context = Evernote.getEvernoteApplicationContext();
        String guid = metaInfo.getGuid();
        AppAccount account = Global.accountManager().getAccount();

        // The save-done broadcast always goes out; a hidden note only has its content class
        // replaced by null, while the app data value is still included.
        Intent intent = new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                .guid(guid)
                .isTagsChanged(true)
                .noteType(updateType)
                .contentClass(true, hideBroadcastFromThirdParty(account, guid) ? null : metaInfo.getContentClass())
                .appDataValue(metaInfo.getAppDataMapValue(metaInfo.getContentClass().value()))
                .updatedMs(metaInfo.getUpdated()).build();

        // Unlike the batched path this broadcast is not ordered.
        ContextKt.sendEvernoteBroadcast(context, intent);
    }

    @Override
    public void broadcastNoteSaveError(String noteGuid, ContentClass contentClass, String appData, int updateType, int errorCode) {
        Context context = Evernote.getEvernoteApplicationContext();
        AppAccount account = Global.accountManager().getAccount();

        // Unlike broadcastNoteSaved, a hidden note gets no error broadcast and no analytics event.
        if (hideBroadcastFromThirdParty(account, noteGuid)) {
            return;
        }

        final Intent intent = new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                .guid(noteGuid)
                .noteType(updateType)
                .contentClass(true, contentClass)
                .appDataValue(appData)
                .errorCode(errorCode).build();

        ContextKt.sendEvernoteBroadcast(context, intent);

        String broadcastErrorCodeType = broadcastErrorCodeToString(errorCode);
        String noteUpdateType = noteUpdateTypeToString(updateType);
        // Example: update type 2 with error 5 gives the label
        // NOTE_TYPE_NOTE_EDIT:ERROR_NOTE_SIZE_TOO_BIG, logged under action SNote for every
        // subclass.
        String label = noteUpdateType + APP_DATA_DELIM + broadcastErrorCodeType;
        GATracker.trackEvent("internal_android_exception", "SNote", label, 1L);
    }

    /**
     * Turns update type codes 1 to 4 into names for analytics labels; any other value becomes
     * NOTE_TYPE_UNKNOWN.
     */
    public static String noteUpdateTypeToString(int updateType) {
        switch (updateType) {
            case 1:
                return "NOTE_TYPE_NEW_NOTE";
            case 2:
                return "NOTE_TYPE_NOTE_EDIT";
            case 3:
                return "NOTE_TYPE_NOTE_DELETE";
            case 4:
                return "NOTE_TYPE_NOTE_MOVE";
            default:
                return "NOTE_TYPE_UNKNOWN";
        }
    }

    /**
     * Turns error codes into names for analytics labels; 4 has no case and, like any unlisted
     * code, maps to ERROR_UNKNOWN.
     */
    public static String broadcastErrorCodeToString(int errorCode) {
        switch (errorCode) {
            case 0:
                return "NO_ERROR";
            case 1:
                return "ERROR_NO_ACCOUNT";
            case 2:
                return "ERROR_INVALID_REQUEST";
            case 3:
                return "ERROR_SD_CARD_NOT_MOUNTED";
            case 5:
                return "ERROR_NOTE_SIZE_TOO_BIG";
            case 6:
                return "ERROR_SD_CARD_FULL";
            case 7:
                return "ERROR_GUID_NOT_FOUND";
            case 8:
                return "ERROR_NOTEBOOK_NOT_WRITEABLE";
            default:
                return "ERROR_UNKNOWN";
        }
    }
}
