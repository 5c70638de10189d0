/*
 * Resolves and creates the app's storage directories: an external root with a .nomedia marker, the
 * internal files directory, and a selectable data root. Per-user, temp, trash and unsaved-note
 * folders are built beneath these by joining strings. The external and internal roots are cached
 * in fields after their first lookup. The data root stays null until setEvernoteDataPath runs, and
 * until then getEvernoteDataPath and isEvernoteDataPathInternal throw FileNotFoundException. Most
 * path getters call mkdirs and ignore its result, so callers get the path whether or not the
 * directory was created.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.ProactiveCacheCleaner;
import com.evernote.client.StorageMigrationJob;
import com.evernote.util.ossupport.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppFileSupport implements FileSupport {

  public static final Logger LOGGER = Logger.getLogger(AppFileSupport.class);

  /**
   * Data root chosen by setEvernoteDataPath: the internal files directory or the external root.
   */
  public String mEvernoteDataPath;
  /**
   * True when the data root is the internal files directory; only meaningful once
   * mEvernoteDataPath is set.
   */
  public boolean mEvernoteDataPathInternal;
  /**
   * Filled by the first successful getEvernoteExternalPath(Context); later calls return it without
   * checking storage again.
   */
  public String mEvernoteExternalPath;
  /**
   * Filled by the first getEvernoteInternalPath(Context) and returned as-is afterwards.
   */
  public String mEvernoteInternalPath;

  @Inject
  public AppFileSupport() {
  }

  /**
   * Creates a .nomedia file in the external storage directory. This prevents files in the directory
   * from being indexed by media scanners.
   *
   * @param context Any Context
   */
  @Override
  public void createNoMediaFile(Context context) {
    // Uses the fallback location when the primary one is unavailable; if both are null,
    // createNoMediaFileAtDir returns without doing anything.
    File evernote = StorageHelper.getInstance().getExternalStorageFile(context);
    if (evernote == null) {
      evernote = StorageHelper.getInstance().getFallbackExternalStoragePath(context);
    }

    createNoMediaFileAtDir(evernote);
  }

  @Override
  public void createNoMediaFileAtDir(@Nullable File evernote) {
    if (evernote == null) {
      return;
    }

    // Any failure, such as createNewFile throwing IOException when the directory does not exist,
    // is only logged at verbose level, so callers never see an error.
    try {
      final String path = evernote.getPath();
      final File noMediaFile = new File(path, ".nomedia");
      if (!noMediaFile.exists()) {
        noMediaFile.createNewFile();
      }
    } catch (Throwable t) {
      Logger.v(t);
      // world won't end
    }
  }

  /**
   * deletes the user's data directory and all files in it.
   */
  @Override
  public boolean deleteUserDirectory(int userId) throws FileNotFoundException {
    LOGGER.warn("deleteUserDirectory - DELETING THE USER DIRECTORY FOR " + userId + " " + SystemUtils.getCurrentStackTraceAsString(8, true));
    // Passes create=false so that resolving the path never makes the directory that is about to be
    // deleted; FileNotFoundException from the data-path lookup propagates.
    FileUtils.deleteDirectory(getUserPath(userId, false));
    LOGGER.warn("deleteUserDirectory - DONE!");
    return false;
  }

  /**
   * @return fully-qualified path of the current data location
   * @throws FileNotFoundException if the data path has not been set
   */
  @Override
  @NonNull
  public String getEvernoteDataPath() throws FileNotFoundException {
    if (null == mEvernoteDataPath) {
      throw new FileNotFoundException();
    }

    return mEvernoteDataPath;
  }

  /**
   * @throws FileNotFoundException if there's no external media available
   */
  @Override
  public String getEvernoteExternalPath() throws FileNotFoundException {
    return getEvernoteExternalPath(Evernote.getEvernoteApplicationContext());
  }

  @Override
  public String getEvernoteInternalPath() {
    return getEvernoteInternalPath(Evernote.getEvernoteApplicationContext());
  }

  @Override
  public String getExternalTempPath(int userId) throws FileNotFoundException {
    // Example: userId 7 gives <external>/Temp/users/7, while any userId of 0 or below shares
    // <external>/Temp.
    String path = getEvernoteExternalPath() + (userId > 0 ? "/Temp/users/" + userId : "/Temp");

    File directory = new File(path);
    if (!directory.isDirectory()) {
      LOGGER.info("Making Evernote directory " + directory);
      directory.mkdirs();
    }

    return path;
  }

  @Override
  public String getExternalTrashPath(boolean create) throws FileNotFoundException {
    // Built from Global.file() rather than this instance; with create=false only the path string
    // is returned.
    String path = Global.file().getEvernoteExternalPath() + "/.trash";
    if (create) {
      File trash = new File(path);
      if (!trash.isDirectory()) {
        LOGGER.info("Making trash directory " + trash);
        trash.mkdirs();
      }
    }

    return path;
  }

  @Override
  public String getInternalTrashPath(boolean create) throws FileNotFoundException {
    // Same layout as the external trash, but rooted at the internal path, which never throws for
    // lack of media.
    String path = Global.file().getEvernoteInternalPath() + "/.trash";
    if (create) {
      File trash = new File(path);
      if (!trash.isDirectory()) {
        LOGGER.info("Making trash directory " + trash);
        trash.mkdirs();
      }
    }

    return path;
  }

  @Override
  public String getTempPath() throws FileNotFoundException {
    return getTempPath(0);
  }

  @Override
  public String getTempSharePath(int userId, boolean create) throws FileNotFoundException {
    String path;
    if (userId > 0) {
      // getExternalTempPath creates the Temp folder itself, so even with create=false the parent
      // may be made and only the Shared leaf follows the flag. Ids of 0 or below map to 0, e.g. -3
      // gives <external>/Temp/Shared.
      path = getExternalTempPath(userId) + "/Shared";
    } else {
      path = getExternalTempPath(0) + "/Shared";
    }

    File directory = new File(path);
    boolean dirExists = directory.isDirectory();
    if (!dirExists) {
      if (create) {
        LOGGER.info("Making evernote directory " + directory);
        directory.mkdirs();
      }
    }

    return path;
  }

  @Override
  public String getUnsavedNoteFolder(String guid, boolean create) throws FileNotFoundException {
    StringBuilder sb = new StringBuilder();
    sb.append(getUnsavedNotesPath());
    sb.append("/");
    // Groups folders by the first three characters of the guid, e.g. abcdef goes under
    // unsaved_notes/abc/abcdef. A guid shorter than three characters throws
    // StringIndexOutOfBoundsException, and a null guid throws NullPointerException.
    sb.append(guid.substring(0, 3));
    sb.append("/");
    sb.append(guid);
    if (create) {
      File folder = new File(sb.toString());
      if (!folder.isDirectory()) {
        folder.mkdirs();
      }
    }

    return sb.toString();
  }

  @Override
  public String getUnsavedNotesPath() throws FileNotFoundException {
    // Throws before any directory work if the data root is unset; otherwise the folder is created
    // whenever it is missing.
    String evernotePath = getEvernoteDataPath() + "/unsaved_notes";

    File noteDir = new File(evernotePath);
    if (!noteDir.isDirectory()) {
      LOGGER.info("Making unsaved_notes direcory " + noteDir);
      noteDir.mkdirs();
    }

    return evernotePath;
  }

  @Override
  @NonNull
  public String getUserPath(int userId, boolean create) throws FileNotFoundException {
    // Example: userId 12 gives <data>/user-12. The id is not checked, so -5 produces
    // <data>/user--5.
    String userDataPath = Global.file().getEvernoteDataPath() + "/user-" + String.valueOf(userId);
    if (create) {
      File userDir = new File(userDataPath);
      if (!userDir.isDirectory()) {
        LOGGER.info("getUserPath= " + userDir);
        userDir.mkdirs();
      }
    }

    return userDataPath;
  }

  @Override
  public synchronized boolean isEvernoteDataPathInternal() throws FileNotFoundException {
    // Tests the path rather than the flag because the flag defaults to false, which would look the
    // same as an explicit external choice.
    if (null == mEvernoteDataPath) {
      throw new FileNotFoundException();
    }

    return mEvernoteDataPathInternal;
  }

  @Override
  public synchronized void setEvernoteDataPath(boolean internal, AppAccount account)
          throws FileNotFoundException {
    setEvernoteDataPath(Evernote.getEvernoteApplicationContext(), internal, account == null ? null : account.info());
  }

  @Override
  public String getEvernoteExternalPath(Context context) throws FileNotFoundException {
    if (null != mEvernoteExternalPath) {
      return mEvernoteExternalPath;
    }

    File evernote = StorageHelper.getInstance().getExternalStorageFile(context);
    if (evernote == null) {
      evernote = StorageHelper.getInstance().getFallbackExternalStoragePath(context);
    }

    // Throws only when neither the primary nor the fallback location exists; nothing is cached
    // then, so the next call tries again.
    if (evernote == null) {
      throw new FileNotFoundException();
    }

    // Create the external directory if it doesn't exist yet
    if (!evernote.exists()) {
      evernote.mkdirs();
    }

    // The .nomedia marker is attempted only on the first successful lookup, because later calls
    // return the cached path above.
    createNoMediaFileAtDir(evernote);
    mEvernoteExternalPath = evernote.getPath();
    return mEvernoteExternalPath;
  }

  @Override
  public String getEvernoteInternalPath(Context context) {
    if (null != mEvernoteInternalPath) {
      return mEvernoteInternalPath;
    }

    // Unlike the external root this never throws; the value is the private files directory of the
    // given context.
    mEvernoteInternalPath = context.getFilesDir().getPath();
    return mEvernoteInternalPath;
  }

  @Override
  public String getTempPath(int userId) throws FileNotFoundException {
    // User folders above 0 live under the data root and others under the external root, e.g.
    // userId 3 gives <data>/user-3/Temp, and mkdirs below also creates user-3 if missing.
    String path = userId > 0 ? (getUserPath(userId, false) + "/Temp") : (getEvernoteExternalPath() + "/Temp");

    File directory = new File(path);
    if (!directory.isDirectory()) {
      LOGGER.info("Making evernote directory " + directory);
      directory.mkdirs();
    }

    return path;
  }

  public synchronized void setEvernoteDataPath(Context context, boolean internal, AppAccountInfo account)
          throws FileNotFoundException {
    // The flag is assigned before the path is resolved, so if getEvernoteExternalPath throws, the
    // flag holds the new choice while mEvernoteDataPath keeps its previous value.
    mEvernoteDataPathInternal = internal;
    if (internal) {
      mEvernoteDataPath = context.getFilesDir().getPath();
    } else {
      mEvernoteDataPath = getEvernoteExternalPath();
    }

    LOGGER.debug("setEvernoteDataPath = " + mEvernoteDataPath + SystemUtils.getCurrentStackTraceAsString(8, true));

    // Reached only after the new path is stored; an exception above skips both the migration setup
    // and the cache reset.
    StorageMigrationJob.setupMigrateService(account);

    ProactiveCacheCleaner.reset();
  }
}
