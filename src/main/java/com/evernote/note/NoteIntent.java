/*
 * Wraps an incoming Android intent and reads note-related values from its extras, treating a null
 * intent as one that carries nothing. The constructor first rewrites note-link data URIs into
 * extras, writing into the wrapped intent itself. After that, every getter finds the GUID and
 * linked-notebook values under the same extra keys as in an ordinary intent. The getters search
 * lists of alternative keys in order and decide whether the intent edits an existing note, creates
 * one, or carries incoming changes.
 */
package com.evernote.note;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.location.Position;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NoteIntent {

    public static final Logger LOGGER = Logger.getLogger(NoteIntent.class);


    /**
     * Shared instance for a missing intent; for it, each getter returns null, 0, false or
     * Position.EMPTY.
     */
    public static final NoteIntent NULL_INTENT = new NoteIntent(null);

    /**
     * Searched in this order by getFirstNonEmptyString, so the first key holding a non-empty value
     * wins.
     */
    public static final List<String> NOTE_GUID_EXTRAS = Arrays.asList(
            "GUID", "guid", "note_guid", "NOTE_GUID", "KEY");

    public static final List<String> NOTEBOOK_GUID_EXTRAS = Arrays.asList(
            "notebook_guid", "LINKED_NB", "LINKED_NOTEBOOK_GUID", "NOTEBOOK_GUID");

    /**
     * Any of these extras marks the intent as carrying changes. The list includes every notebook
     * GUID key, so a notebook GUID alone counts as an incoming change.
     */
    public static final List<String> INCOMING_MODIFICATION_EXTRAS =
            new ArrayList<String>() {{
                addAll(NOTEBOOK_GUID_EXTRAS);
                addAll(Arrays.asList(
                        Intent.EXTRA_STREAM,
                        Intent.EXTRA_TITLE,
                        "TAG_NAME_LIST",
                        "SOURCE_URL",
                        "LATITUDE",
                        "LONGITUDE"
                ));
            }};

    @Nullable
    public final Intent intent;


    public NoteIntent(@Nullable Intent intent) {
        this.intent = intent;

        if (intent != null) {
            Uri intentData = intent.getData();
            if (intentData != null) {
                // For a linking URI, the fourth path segment is taken as the note GUID. A URI with
                // fewer than four segments throws, and the outer catch then flags
                // EXTRA_SHORTCUT_INVALID and leaves the data in place.
                if (NoteLinkHelper.isEvernoteNoteLinkingUri(intentData)) {
                    // Dealing with a note link:
                    List<String> pathSegments = intentData.getPathSegments();
                    try {
                        intent.putExtra("GUID", pathSegments.get(3));
                        // Only URIs with at least six segments name a linked notebook; with
                        // exactly six, index 5 is read.
                        if (pathSegments.size() > 5) {
                            try {
                                // The last path segment names the linked notebook
                                String nbusername = pathSegments.get(pathSegments.size() - 1);
                                if (!TextUtils.isEmpty(nbusername)) {
                                    intent.putExtra("LINKED_NB", nbusername);
                                }
                            } catch (Exception e) {
                                // Failed to parse linked notebook.
                                LOGGER.error("Can't parse linked notebook", e);
                            }
                        }
                        intent.putExtra("EXTRA_SHORTCUT", true);
                        // The data is cleared only after a successful parse, once its values
                        // already live in extras.
                        intent.setData(null);
                    } catch (Exception e) {
                        // Failed to parse note link.
                        LOGGER.error("Can't parse note link", e);
                        // Flag the shortcut as invalid.
                        intent.putExtra("EXTRA_SHORTCUT_INVALID", true);
                    }
                } else if (NoteLinkHelper.isNoteLink(intentData)) {
                    // A null GUID leaves the extras unchanged.
                    String guid = NoteLinkHelper.getGuidFromNoteLink(intentData);
                    if (guid != null) {
                        intent.putExtra("GUID", guid);
                    }
                }
            }
        }
    }

    public static NoteIntent of(Intent intent) {
        return intent == null
                ? NULL_INTENT
                : new NoteIntent(intent);
    }

    /**
     * Returns the value of the first key that is neither null nor empty, or null when there is
     * none. For example, with GUID empty and guid set, the guid value is returned.
     */
    public final String getFirstNonEmptyString(Collection<String> keys) {
        if (intent == null) {
            return null;
        }

        for (String key : keys) {
            String value = intent.getStringExtra(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }

        return null;
    }


    /**
     * Returns the incoming text if this intent represents an incoming text change.
     */
    @Nullable
    public CharSequence getIncomingText() {
        if (intent != null && "com.obnevio.everconnection.action.UPDATE_NOTE".equals(intent.getAction())) {
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            // Returns empty text rather than null when the action matches, so callers can tell an
            // update without text from an intent that is not an update.
            return text == null ? "" : text;
        } else {
            return null;
        }
    }

    public String getNoteGuid() {
        return getFirstNonEmptyString(NOTE_GUID_EXTRAS);
    }

    /**
     * A non-empty note GUID under any lookup key yields 4. Only when there is none is the
     * NOTE_TYPE extra read, defaulting to 0.
     */
    public int getNoteType() {
        if (intent == null) {
            return 0;
        }
        // Editing an existing note?
        if (!TextUtils.isEmpty(getNoteGuid())) {
            return 4;
        } else {
            // Creating a new note?
            return intent.getIntExtra("NOTE_TYPE", 0);
        }
    }

    public String getNotebookGuid() {
        return getFirstNonEmptyString(NOTEBOOK_GUID_EXTRAS);
    }

    @NonNull
    public Position getPosition() {
        // Only the presence of LATITUDE is checked; a missing LONGITUDE reads as 0.0.
        if (intent != null && intent.hasExtra("LATITUDE")) {
            return new Position(
                    intent.getDoubleExtra("LATITUDE", 0.0),
                    intent.getDoubleExtra("LONGITUDE", 0.0));
        }
        return Position.EMPTY;
    }

    public String getSourceUrl() {
        if (intent == null) {
            return null;
        }

        return intent.getStringExtra("SOURCE_URL");
    }

    public ArrayList<String> getTags() {
        if (intent == null) {
            return null;
        }

        return intent.getStringArrayListExtra("TAG_NAME_LIST");
    }

    public String getTitle() {
        if (intent == null) {
            return null;
        }

        return intent.getStringExtra(Intent.EXTRA_TITLE);
    }

    public boolean hasIncomingChanges() {
        if (intent == null) {
            return false;
        }

        // Check for incoming text change.
        if ("com.obnevio.everconnection.action.UPDATE_NOTE".equals(intent.getAction())) {
            return true;
        }
        // If no such keys, ahem, you ain't no update.
        for (String key : INCOMING_MODIFICATION_EXTRAS) {
            if (intent.hasExtra(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the incoming intent refers to a note in a linked notebook or not.
     * The actual info about the linked notebook will have to come from elsewhere.
     */
    public boolean isLinkedNotebook() {
        // LINKED_NB counts when merely present, even if empty, while LINKED_NOTEBOOK_GUID must be
        // non-empty. The other notebook GUID keys are not consulted.
        return intent != null
                && (intent.hasExtra("LINKED_NB")
                || !TextUtil.isEmpty(intent.getStringExtra("LINKED_NOTEBOOK_GUID")));
    }
}
