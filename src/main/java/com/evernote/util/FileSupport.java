package com.evernote.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.client.AppAccount;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * General helper functions.
 */
public interface FileSupport {

    /**
     * The folder constants that start with "/" can be appended straight onto a base path.
     * UNSAVED_NOTES_FOLDER_PERSONAL has no leading slash, so joining it needs a separator.
     */
    String UNSAVED_NOTES_FOLDER = "/unsaved_notes";
    String UNSAVED_NOTES_FOLDER_PERSONAL = "personal";

    /**
     * Ends in a hyphen so that a user id can follow. For example, "/user-" + 42 gives "/user-42".
     */
    String USER_FOLDER = "/user-";

    /**
     * The leading dot makes the trash folder hidden in ordinary Unix-style directory listings.
     */
    String TRASH_FOLDER = "/.trash";

    void createNoMediaFile(Context context);

    void createNoMediaFileAtDir(@Nullable File dir);

    /**
     * Get path to external Evernote data folder.
     *
     * @return path of the external Evernote folder.
     * @throws java.io.FileNotFoundException If no such file exist.
     */
    String getEvernoteExternalPath(Context context) throws FileNotFoundException;

    /**
     * @return returns EN's internal data path.
     */
    String getEvernoteInternalPath();


    /**
     * Gets internal files path
     * @param context - context to get internal files from
     * @return - internal file path
     */
    String getEvernoteInternalPath(Context context);

    /**
     * Get path to the Evernote data folder
     * @return path string
     * @throws FileNotFoundException
     */
    String getEvernoteDataPath() throws FileNotFoundException;

    /**
     * Throws like the path getters, so even asking which location is in use can fail when the data
     * path cannot be resolved.
     */
    boolean isEvernoteDataPathInternal() throws FileNotFoundException;

    /**
     * Changing the storage location can also fail with FileNotFoundException. Callers must handle
     * it rather than assume the switch happened.
     */
    void setEvernoteDataPath(boolean internal, AppAccount account) throws FileNotFoundException;

    /**
     * Get path to external Evernote data folder.
     *
     * @return path of the external Evernote folder.
     * @throws FileNotFoundException If no such file exist.
     */
    String getEvernoteExternalPath() throws FileNotFoundException;

    /**
     * Get a temporary directory.
     * @return path string
     */
    String getTempPath() throws FileNotFoundException;

    /**
     * Get temp dir for a user
     * @param userId - the user id
     * @return - path to temp directory
     * @throws FileNotFoundException
     */
    String getTempPath(int userId) throws FileNotFoundException;

    /**
     * Get a temporary directory on external storage.
     * @return path string
     */
    String getExternalTempPath(int userId) throws FileNotFoundException;

    /**
     * Gets the base of unsaved note path
     * @return path variable
     * @throws FileNotFoundException
     */
    String getUnsavedNotesPath() throws FileNotFoundException;

    /**
     * Gets the unsaved notes folder path based on business status
     * @param guid business ID
     * @param create create the folder if it doesn't exist
     * @return the folder path
     * @throws FileNotFoundException
     */
    String getUnsavedNoteFolder(String guid, boolean create) throws FileNotFoundException;

    /**
     *
     * @param userId    userid to be used
     * @param create    whether or not to create if it doesn't exist yet
     * @return              the path to the user folder
     */
    String getUserPath(int userId, boolean create) throws FileNotFoundException;


    /**
     * confirm that the internal trash path exists
     * @return    the trash path
     */
    String getInternalTrashPath(boolean create) throws FileNotFoundException;

    /**
     * confirm that the external trash path exists
     * @return    the trash path
     */
    String getExternalTrashPath(boolean create) throws FileNotFoundException;
    
    /**
     * Takes the same kind of int user id as getUserPath and getTempPath(int).
     */
    boolean deleteUserDirectory(int myUserID) throws FileNotFoundException;

    /**
     * Keyed by account id. The create flag works as in the other path getters.
     */
    String getTempSharePath(int accountId, boolean create) throws FileNotFoundException;
}
