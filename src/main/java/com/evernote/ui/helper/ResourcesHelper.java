/*
 * Reads resource data for one account through its query and file helpers. A flag picks whether
 * resource rows come from the linked (business) resources table or the personal one. Single-column
 * queries return the first row's value, or null if there is none. getResourceHashesInEnml gives
 * the hex hashes that a note's ENML refers to, and getResources turns such a hash list back into
 * DraftResource objects for that note. Each cursor or reader opened here is closed in a finally
 * block, including on early return.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.Converter;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.enml.ENMLInfo;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.data.SQLUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper methods to retrieve resources related data
 */
public class ResourcesHelper {

    /**
     * Returns the guid of the note that owns the resource with the given guid. The guid is
     * appended to the content URI of the table that isBusinessNote picks. Gives null when no row
     * matches or the query returns no cursor.
     */
    public static String getNoteGuid(AppAccount account, String guid, boolean isBusinessNote) {
        Cursor c = null;
        try {
            if (isBusinessNote) {
                Uri uri = Uri.parse(EvernoteContract.LinkedResources.CONTENT_URI + "/" +
                        guid);
                c = account.getQueryHelper().query(uri,
                        new String[] {
                                "note_guid"
                        },
                        null,
                        null,
                        null);
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            } else {
                Uri uri = Uri.parse(EvernoteContract.Resources.CONTENT_URI + "/" + guid);
                c = account.getQueryHelper().query(uri,
                        new String[] {
                                "note_guid"
                        },
                        null,
                        null,
                        null);
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Reads the filename column of the first row the URI selects, or returns null when there is
     * none. The URI must point at a resource row that has this column.
     */
    public static String getResourceFileName(@NonNull final AppAccount account, final @NonNull Uri uri) {
        final Cursor c = account.getQueryHelper().query(uri,
                new String[] {
                        "filename"
                },
                null,
                null,
                null);
        try {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Get resource hash in hex from resource uri
     * @param account account
     * @param resourceUri resource uri to retrieve  hex
     * @return resource hash as hex string or null if resource is not found
     */
    @Nullable
    public static String getResourceHashHex(@Nullable AppAccount account, @NonNull Uri resourceUri) {
        if (account == null) {
            return null;
        }
        // The user id is removed from the URI before the lookup runs through the account's own
        // query helper.
        Uri uri = EvernoteContract.stripUserIdFromUri(resourceUri);
        Cursor cursor = account.getQueryHelper()
                .query(uri, new String[] { "hash" },
                        null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The hash is stored as a blob and returned as hex via EDAMUtil, so it can be
                // compared with the hex strings from the ENML methods.
                byte[] resourceHash = cursor.getBlob(0);
                return EDAMUtil.bytesToHex(resourceHash);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Get a set of resources hash in hex from ENML
     * @param account account
     * @param noteGuid note guid
     * @param isBusiness business note ( linked account )
     * @return set of resource hashes as hex strings
     */
    @NonNull
    public static Set<String> getResourceHashesInEnml(@NonNull AppAccount account,
                                                          @NonNull String noteGuid,
                                                          boolean isBusiness) throws IOException {
        Set<String> inNoteResHashes = new HashSet<String>();

        Reader reader = null;
        try {
            // An IOException from reading propagates, but the reader is still closed. Duplicate
            // references in the ENML collapse into one entry in the returned set.
            reader = new InputStreamReader(account.getFileHelper().readNoteEnml(noteGuid, isBusiness));

            ENMLInfo enmlInfo = new ENMLInfo();
            List<String> res = enmlInfo.listResources(reader);
            inNoteResHashes.addAll(res);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return inNoteResHashes;
    }

    /**
     * get list of Drafts resource
     * @param resHashes - list of resource hashes in hex
     */
    @NonNull
    public static List<DraftResource> getResources(@NonNull final AppAccount account,
                                                   @NonNull final String noteGuid,
                                                   final boolean isBusiness,
                                                   @Nullable List<String> resHashes,
                                                   final Converter<DraftResource> converter) {
        // Null or empty input returns an empty immutable list without running a query.
        if (resHashes == null || resHashes.isEmpty()) {
            return Collections.emptyList();
        }

        final Uri contentUri = (isBusiness ? EvernoteContract.LinkedResources.CONTENT_URI : EvernoteContract.Resources.CONTENT_URI);
        // The stored hash blob is converted with hex() and lowered before comparison, so the
        // hashes passed in must be lower-case hex to match. The clause is completed by a
        // placeholder string sized to the hash count.
        final String selection = String.format("%s = ? and lower(hex(%s)) %s",
                "note_guid",
                "hash", SQLUtil.paramStringForList(resHashes.size())
        );
        // the note guid is bound first, followed by the hashes
        List<String> selectionArgs = new ArrayList<>(resHashes.size() + 1);
        // Order matters here: the first placeholder takes the note guid, then one placeholder per
        // hash in list order.
        selectionArgs.add(String.valueOf(noteGuid));
        selectionArgs.addAll(resHashes);

        // The given converter turns each matching row into a DraftResource.
        return ((ENQueryBuilder.QH) ENQueryBuilder
                .qh(contentUri)
                .selection(selection))
                .selectionArgs(selectionArgs)
                .fetch(account)
                .toList(converter);
    }

    /**
     * is resource ink note
     * @param resourceUri Uri of the resource
     * @return true if resource with resourceID have ink note signature.
     */
    public static boolean isInkResource(@NonNull final AppAccount account, final @NonNull Uri resourceUri) {
        // True only when the first row has a non-empty ink_signature. A missing row, a null cursor
        // or an empty signature all give false.
        Cursor c = account.getQueryHelper().query(resourceUri,
                new String[] {
                        "ink_signature"
                },
                null,
                null,
                null);
        try {
            if (c != null && c.moveToFirst()) {
                return !TextUtils.isEmpty(c.getString(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }
}
