/*
 * Snapshots one note and its related rows from the account's SQLite database into four in-memory
 * collections, writes that snapshot to a JSON file, and can rebuild a snapshot from such a file.
 * The database constructor picks either the plain tables or their linked_ counterparts from the
 * isLinked flag. It then reads the note row, its tag guids, its attribute map rows and its
 * resources, and runs a nested query for each resource's app data. persist writes the four
 * collections under fixed top-level keys, and the file constructor reads back those same keys, so
 * both must agree on key names and value shapes. The collections are public and mutable, so
 * callers share and can change them directly.
 */
package com.evernote.android.edam.note.merge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one note as a column map, a tag guid list, attribute map rows and resource rows, filled
 * either from the database or from a JSON file written by persist.
 */
public class MergeNote {

    public static final Logger LOGGER = Logger.getLogger("MergeNote");
    /**
     * Top-level JSON keys shared by persist and the file constructor; renaming one makes files
     * already written unreadable by the file constructor.
     */
    public static final String NOTE_KEY = "note";
    public static final String TAGS_KEY = "tags";
    public static final String ATTRIBS_KEY = "note_attrib_data";
    public static final String RESOURCES_KEY = "resources";

    public static final String N1_JSON_FILE_NAME = "n1.json";
    /**
     * Key inside each resource object whose value is the JSON array of that resource's app data
     * entries.
     */
    public static final String RESOURCE_APP_DATA = "res_app_data";

    /**
     * A LinkedHashMap keeps the order in which columns were put, so the note object is built in
     * that order; values are Strings, boxed numbers or null as read from the cursor.
     */
    public HashMap<String, Object> mNote = new LinkedHashMap<>();
    /**
     * Tag guids of the note; empty or null guids are skipped while reading.
     */
    public ArrayList<String> mTags = new ArrayList<>();
    /**
     * One JSONObject per attribute map row with key, value and map_type, plus linked_notebook_guid
     * for linked notes.
     */
    public ArrayList<JSONObject> mAttribsData = new ArrayList<>();
    /**
     * One JSONObject per resource row, each with a nested array under RESOURCE_APP_DATA.
     */
    public ArrayList<JSONObject> mResources = new ArrayList<>();

    /**
     * Throws a RuntimeException when no note row matches guid in the chosen table; any other
     * failure from a query or JSON put propagates, and the current cursor is closed in finally.
     */
    public MergeNote(final AppAccount account, final String guid, final boolean isLinked) throws Exception {
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        Cursor cursor = null;

        JSONObject json = null;
        String linkedNotebookGuidKey = null;
        String creatorIdkey = null;
        String lastEditorId = null;

        // These column names stay null for non-linked notes and are only used inside isLinked
        // branches, so no null column name reaches the cursor.
        if (isLinked) {
            linkedNotebookGuidKey = "linked_notebook_guid";
            creatorIdkey = "creator_id";
            lastEditorId = "last_editor_id";
        }

        try {
            if (!isLinked) {
                cursor = db.query("notes", null, "guid=?", new String[]{guid}, null, null, null);
            } else {
                cursor = db.query("linked_notes", null, "guid=?", new String[]{guid}, null, null, null);
            }

            // A null cursor or an empty result both mean the note does not exist; only the first
            // matching row is read after this.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new RuntimeException("note guid not found:" + guid + " isLinked =" + isLinked);
            }

            mNote.put("guid", cursor.getString(cursor.getColumnIndex("guid")));
            mNote.put("notebook_guid", cursor.getString(cursor.getColumnIndex("notebook_guid")));
            mNote.put("title", cursor.getString(cursor.getColumnIndex("title")));
            mNote.put("titleQuality", cursor.getInt(cursor.getColumnIndex("titleQuality")));
            mNote.put("content_length", cursor.getLong(cursor.getColumnIndex("content_length")));
            // The content hash is a BLOB; converting it to a hex string lets it be stored as JSON
            // text.
            byte[] hash = cursor.getBlob(cursor.getColumnIndex("content_hash"));
            String hashHex = EDAMUtil.bytesToHex(hash);
            mNote.put("content_hash", hashHex);
            mNote.put("created", cursor.getLong(cursor.getColumnIndex("created")));
            mNote.put("updated", cursor.getLong(cursor.getColumnIndex("updated")));
            mNote.put("deleted", cursor.getLong(cursor.getColumnIndex("deleted")));
            mNote.put("is_active", cursor.getInt(cursor.getColumnIndex("is_active")));
            mNote.put("usn", cursor.getInt(cursor.getColumnIndex("usn")));
            mNote.put("cached", cursor.getInt(cursor.getColumnIndex("cached")));
            mNote.put("dirty", cursor.getInt(cursor.getColumnIndex("dirty")));
            mNote.put("city", cursor.getString(cursor.getColumnIndex("city")));
            mNote.put("state", cursor.getString(cursor.getColumnIndex("state")));
            mNote.put("country", cursor.getString(cursor.getColumnIndex("country")));
            mNote.put("subject_date", cursor.getLong(cursor.getColumnIndex("subject_date")));
            mNote.put("latitude", cursor.getDouble(cursor.getColumnIndex("latitude")));
            mNote.put("longitude", cursor.getDouble(cursor.getColumnIndex("longitude")));
            mNote.put("altitude", cursor.getDouble(cursor.getColumnIndex("altitude")));
            mNote.put("author", cursor.getString(cursor.getColumnIndex("author")));
            mNote.put("source", cursor.getString(cursor.getColumnIndex("source")));
            mNote.put("source_url", cursor.getString(cursor.getColumnIndex("source_url")));
            mNote.put("source_app", cursor.getString(cursor.getColumnIndex("source_app")));
            mNote.put("note_share_date", cursor.getLong(cursor.getColumnIndex("note_share_date")));
            mNote.put("note_share_key", cursor.getString(cursor.getColumnIndex("note_share_key")));
            mNote.put("task_date", cursor.getLong(cursor.getColumnIndex("task_date")));
            mNote.put("task_due_date", cursor.getLong(cursor.getColumnIndex("task_due_date")));
            mNote.put("task_complete_date", cursor.getLong(cursor.getColumnIndex("task_complete_date")));
            mNote.put("place_name", cursor.getString(cursor.getColumnIndex("place_name")));
            mNote.put("content_class", cursor.getString(cursor.getColumnIndex("content_class")));

            // Linked note tables carry three extra columns that are copied only for linked notes.
            if (isLinked) {
                mNote.put(linkedNotebookGuidKey, cursor.getString(cursor.getColumnIndex(linkedNotebookGuidKey)));
                mNote.put(creatorIdkey, cursor.getInt(cursor.getColumnIndex(creatorIdkey)));
                mNote.put(lastEditorId, cursor.getInt(cursor.getColumnIndex(lastEditorId)));
            }

            mNote.put("state_mask", cursor.getInt(cursor.getColumnIndex("state_mask")));
            mNote.put("conflict_guid", cursor.getString(cursor.getColumnIndex("conflict_guid")));

            // Closed before the variable is reused, because the finally block can only close the
            // cursor currently held in it.
            cursor.close();

//   queryTagGuids
            if (!isLinked) {
                cursor = db.query("note_tag", new String[]{"tag_guid"}, "note_guid=?", new String
                        []{guid}, null, null, null);
            } else {
                cursor = db.query("linked_note_tag", new String[]{"tag_guid"}, "note_guid=?",
                        new String[]{guid}, null, null, null);
            }

            // Collects every non-empty tag_guid for the note; a note with no tags leaves mTags
            // empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String tag = cursor.getString(0);
                    if (!TextUtils.isEmpty(tag)) {
                        mTags.add(tag);
                    }
                } while (cursor.moveToNext());
            }

            // Setting the variable to null after closing keeps the finally block from closing the
            // same cursor a second time.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

//  queryNoteAttribMapData
            if (!isLinked) {
                cursor = db.query("note_attribs_map_data", null, "guid=?", new String[]{guid}, null, null, null);
            } else {
                cursor = db.query("linked_note_attribs_map_data", null, "guid=?", new String[]{guid}, null, null,
                        null);
            }

            // Each attribute map row becomes one JSONObject; no rows leaves mAttribsData empty.
            if (cursor != null && cursor.moveToFirst()) {
                String numNoteAttrLinkedNotebookGuid = null;
                if (isLinked) {
                    numNoteAttrLinkedNotebookGuid = "linked_notebook_guid";
                }

                do {
                    json = new JSONObject();
                    json.put("key", cursor.getString(cursor.getColumnIndex("key")));
                    json.put("value", cursor.getString(cursor.getColumnIndex("value")));
                    json.put("map_type", cursor.getString(cursor.getColumnIndex("map_type")));

                    if (isLinked) {
                        json.put(numNoteAttrLinkedNotebookGuid, cursor.getString(cursor.getColumnIndex(numNoteAttrLinkedNotebookGuid)));
                    }
                    mAttribsData.add(json);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

//  queryResources
            if (!isLinked) {
                cursor = db.query("resources", null, "note_guid=?", new String[]{guid}, null, null, null);
            } else {
                cursor = db.query("linked_resources", null, "note_guid=?", new String[]{guid}, null, null, null);
            }

            // Each resource row becomes one JSONObject, and its app data is queried while this
            // outer cursor is still open.
            if (cursor != null && cursor.moveToFirst()) {
                String key = null;
                if (isLinked) {
                    key = "linked_notebook_guid";
                }

                do {
                    json = new JSONObject();
                    String resGuid = cursor.getString(cursor.getColumnIndex("guid"));
                    json.put("guid", resGuid);
                    json.put("resource_file", cursor.getString(cursor.getColumnIndex("resource_file")));
                    json.put("mime", cursor.getString(cursor.getColumnIndex("mime")));
                    // Width and height are read with getString, so they are stored as JSON strings
                    // rather than numbers.
                    json.put("width", cursor.getString(cursor.getColumnIndex("width")));
                    json.put("height", cursor.getString(cursor.getColumnIndex("height")));
                    json.put("usn", cursor.getInt(cursor.getColumnIndex("usn")));
//                    resource hash as hex
                    byte[] hashs = cursor.getBlob(cursor.getColumnIndex("hash"));
                    // Same hex conversion as the note's content hash, so the binary resource hash
                    // fits in JSON.
                    String hashHexs = EDAMUtil.bytesToHex(hashs);
                    json.put("hash", hashHexs);
                    json.put("cached", cursor.getInt(cursor.getColumnIndex("cached")));
                    json.put("length", cursor.getInt(cursor.getColumnIndex("length")));
                    json.put("dirty", cursor.getInt(cursor.getColumnIndex("dirty")));
                    json.put("has_recognition", cursor.getInt(cursor.getColumnIndex("has_recognition")));
                    json.put("source_url", cursor.getString(cursor.getColumnIndex("source_url")));
                    json.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
                    json.put("latitude", cursor.getDouble(cursor.getColumnIndex("latitude")));
                    json.put("longitude", cursor.getDouble(cursor.getColumnIndex("longitude")));
                    json.put("altitude", cursor.getDouble(cursor.getColumnIndex("altitude")));
                    json.put("camera_make", cursor.getString(cursor.getColumnIndex("camera_make")));
                    json.put("camera_model", cursor.getString(cursor.getColumnIndex("camera_model")));
                    json.put("filename", cursor.getString(cursor.getColumnIndex("filename")));
                    json.put("attachment", cursor.getInt(cursor.getColumnIndex("attachment")));
                    if (isLinked) {
                        json.put(key, cursor.getString(cursor.getColumnIndex(key)));
                    }
                    json.put("reco_cached", cursor.getInt(cursor.getColumnIndex("reco_cached")));
                    json.put("ink_signature", cursor.getString(cursor.getColumnIndex("ink_signature")));

//                    queryResourceAppData
                    JSONArray appDataArr = new JSONArray();

                    Cursor nextCursor = null;
                    // A separate try/finally closes the inner cursor even if a put throws, while
                    // the outer resource cursor stays open for the rest of the loop.
                    try {
                        if (!isLinked) {
                            // App data rows are matched by the resource guid read above, not by
                            // the note guid.
                            nextCursor = db.query("resource_app_data", null, "guid=?", new String[]{resGuid}, null,
                                    null, null);
                        } else {
                            nextCursor = db.query("linked_resource_app_data", null, "guid=?", new String[]{resGuid},
                                    null, null, null);
                        }

                        if (nextCursor != null && nextCursor.moveToFirst()) {
                            String newKey = null;
                            if (isLinked) {
                                newKey = "linked_notebook_guid";
                            }

                            do {
                                JSONObject appData = new JSONObject();
                                appData.put("key", nextCursor.getString(nextCursor.getColumnIndex("key")));
                                appData.put("value", nextCursor.getString(nextCursor.getColumnIndex("value")));
                                if (isLinked) {
                                    appData.put(newKey, nextCursor.getString(nextCursor.getColumnIndex(newKey)));
                                }

                                appDataArr.put(appData);
                            } while (nextCursor.moveToNext());
                        }
                    } finally {
                        if (nextCursor != null) {
                            nextCursor.close();
                            nextCursor = null;
                        }
                    }

                    json.put(RESOURCE_APP_DATA, appDataArr);
                    mResources.add(json);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

        } catch (Throwable e) {
            // Rethrows the failure unchanged; the matching finally still closes whichever cursor
            // is held.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    // write json to note format
    public void persist(File folder) {
        File file = folder;
//        sync file
        FileOutputStream fos = null;
        try {
            // A JSONObject is an unordered collection of name/value pairs. Its
            // external form is a string wrapped in curly braces with colons between the
            // names and values, and commas between the values and names.
            JSONObject json = new JSONObject();
            Set<Map.Entry<String, Object>> values = mNote.entrySet();
            JSONObject subJson = new JSONObject();

            for (Map.Entry<String, Object> entry : values) {
                // JSONObject.put with a null value removes the mapping, so NULL columns such as an
                // empty city are absent from the written note object.
                subJson.put(entry.getKey(), entry.getValue());
            }

            json.put(NOTE_KEY, subJson);

            // Tags, attribute rows and resources are each copied into a fresh JSONArray in list
            // order, and the variable is reused for each key.
            JSONArray jsonArr = new JSONArray();
            int size = mTags.size();
            for (int i = 0; i < size; i++) {
                jsonArr.put(mTags.get(i));
            }
            json.put(TAGS_KEY, jsonArr);

            jsonArr = new JSONArray();
            size = mAttribsData.size();
            for (int i = 0; i < size; i++) {
                jsonArr.put(mAttribsData.get(i));
            }
            json.put(ATTRIBS_KEY, jsonArr);
            jsonArr = new JSONArray();
            size = mResources.size();
            for (int i = 0; i < size; i++) {
                jsonArr.put(mResources.get(i));
            }
            json.put(RESOURCES_KEY, jsonArr);

            // Opening a FileOutputStream on an existing path truncates it, so the file holds only
            // this snapshot.
            fos = new FileOutputStream(file.getAbsolutePath());
            // Encoded with the default charset, which matches the new String(bytes) decoding in
            // the file constructor.
            fos.write(json.toString().getBytes());
            // Forces the written bytes to the storage device before close, so the file is complete
            // on disk when persist returns normally.
            fos.getFD().sync();
            // Closed here on success and again in finally; the second close on an already closed
            // stream does nothing.
            fos.close();
        } catch (Throwable e) {
            LOGGER.error(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (final Throwable e) {
                LOGGER.error(e);
            }
        }
    }

    /**
     * Rebuilds the collections from a file written by persist; a missing top-level key makes
     * json.get throw, and an unexpected value type makes a cast throw, both propagated to the
     * caller.
     */
    public MergeNote(File file) throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file.getAbsolutePath());
            // The buffer is sized by available() and filled by a single read before the stream is
            // closed.
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            fis.close();

            // A JSONObject is an unordered collection of name/value pairs. Its
            // external form is a string wrapped in curly braces with colons between the
            // names and values, and commas between the values and names.
            JSONObject json = new JSONObject(new String(bytes));

            // The note object's keys are copied into mNote in iterator order; columns dropped as
            // null on write are simply absent here.
            JSONObject subJson = (JSONObject) json.get(NOTE_KEY);
            Iterator<String> keys = subJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Numbers come back as whatever type the JSON parser chooses, so a value may not
                // have the same boxed type it had when read from the database.
                mNote.put(key, subJson.get(key));
            }

            JSONArray jsonArr = (JSONArray) json.get(TAGS_KEY);
            int size = jsonArr.length();
            for (int i = 0; i < size; i++) {
                // Tags were written as strings, so each element is cast back to String.
                mTags.add((String) jsonArr.get(i));
            }

            jsonArr = (JSONArray) json.get(ATTRIBS_KEY);
            size = jsonArr.length();
            for (int i = 0; i < size; i++) {
                // Attribute and resource entries stay as the parsed JSONObjects, and each resource
                // keeps its nested RESOURCE_APP_DATA array.
                mAttribsData.add((JSONObject) jsonArr.get(i));
            }

            jsonArr = (JSONArray) json.get(RESOURCES_KEY);
            size = jsonArr.length();
            for (int i = 0; i < size; i++) {
                mResources.add((JSONObject) jsonArr.get(i));
            }
        } catch (Throwable e) {
            // Rethrows unchanged; the finally block still closes the input stream if the read or
            // parse failed before the early close.
            throw e;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (final Throwable e) {
                LOGGER.error(e);
            }
        }
    }
}
