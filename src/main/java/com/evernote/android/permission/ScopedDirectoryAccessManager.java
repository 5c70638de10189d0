package com.evernote.android.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.evernote.android.arch.log.compat.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Manager to request access to scoped directories.
 */
public class ScopedDirectoryAccessManager {

    public static final int REQUEST_CODE = 9402;
    public static final boolean SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    /**
     * Values are contiguous from 1 to 10, which isDirectory relies on, and -1 means none. The
     * numbers are also part of the preference keys, so renumbering orphans stored entries.
     */
    public static final int DIRECTORY_ALARMS = 1;
    public static final int DIRECTORY_DCIM = 2;
    public static final int DIRECTORY_DOCUMENTS = 3;
    public static final int DIRECTORY_DOWNLOADS = 4;
    public static final int DIRECTORY_MOVIES = 5;
    public static final int DIRECTORY_MUSIC = 6;
    public static final int DIRECTORY_NOTIFICATIONS = 7;
    public static final int DIRECTORY_PICTURES = 8;
    public static final int DIRECTORY_PODCASTS = 9;
    public static final int DIRECTORY_RINGTONES = 10;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DIRECTORY_ALARMS, DIRECTORY_DCIM, DIRECTORY_DOCUMENTS, DIRECTORY_DOWNLOADS, DIRECTORY_MOVIES,
            DIRECTORY_MUSIC, DIRECTORY_NOTIFICATIONS, DIRECTORY_PICTURES, DIRECTORY_PODCASTS, DIRECTORY_RINGTONES})
    public @interface Directory {}

    public static final int[] DIRECTORIES = { DIRECTORY_ALARMS, DIRECTORY_DCIM, DIRECTORY_DOCUMENTS,
            DIRECTORY_DOWNLOADS, DIRECTORY_MOVIES, DIRECTORY_MUSIC, DIRECTORY_NOTIFICATIONS, DIRECTORY_PICTURES,
            DIRECTORY_PODCASTS, DIRECTORY_RINGTONES };

    public final PermissionManager mPermissionManager;
    public final Context mContext;
    public final SharedPreferences mPreferences;

    public int mPendingDirectory;

    public ScopedDirectoryAccessManager(PermissionManager manager, Context context, SharedPreferences preferences) {
        mPermissionManager = manager;
        mContext = context;
        mPreferences = preferences;
    }

    /**
     * @return {@code true} if the app is granted access to the given directory.
     */
    public boolean hasAccess(@Directory int directory) {
        // Below N access falls back to the STORAGE permission. On N and later a granted STORAGE
        // permission also counts, through getGrantedDirectory.
        if (SUPPORTED) {
            return getGrantedDirectory(directory) != null;
        } else {
            return mPermissionManager.hasPermission(Permission.STORAGE);
        }
    }

    /**
     * Check whether access to the directory was asked for before. This method returns {@code true},
     * even if the access is currently granted.
     *
     * @param directory The directory to check
     * @return {@code true} if access to the directory was asked for before
     */
    public boolean hasAskedForDirectoryAccess(@Directory int directory) {
        return mPreferences.getBoolean(createAskedKey(directory), false);
    }

    /**
     * @return {@code true} if APIs to access a scoped directory are in the Android SDK and {@code false} if not.
     */
    public boolean isSupported() {
        return SUPPORTED;
    }

    /**
     * Ask for access to a specified scoped directory. This call does nothing if the scoped directory
     * feature is not supported or if the access is already granted.
     *
     * @param activity The activity used to request access.
     * @param directory The directory to which the access will be granted
     * @return {@code true} if the request is processing in the background and {@code false} if the feature
     *         is not supported or access is already granted.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean askForAccess(@NonNull Activity activity, @Directory int directory) {
        if (!SUPPORTED) {
            Logger.i("Old Android version %d, scoped directory not supported", Build.VERSION.SDK_INT);
            return false;
        }

        if (hasAccess(directory)) {
            Logger.i("Access for %s already granted", dirToString(directory));
            return false;
        }

        // The asked flag is set before launching and is not cleared on grant here.
        mPreferences.edit().putBoolean(createAskedKey(directory), true).apply();
        mPendingDirectory = directory;
        activity.startActivityForResult(getStorageManager().getPrimaryStorageVolume()
                .createAccessIntent(getPath(directory)), REQUEST_CODE);

        return true;
    }

    /**
     * Call this directly in {@link Activity#onActivityResult(int, int, Intent)}. This will do nothing
     * if the scoped directory feature is not supported.
     *
     * @return {@code true} if the integer is the request code for this feature and {@code false} if not.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && data != null && SUPPORTED) {
            @Directory int directory;
            Uri uri = data.getData();
            // A directory recognized from the returned URI wins over the pending one.
            // mPendingDirectory is consumed here and reset to -1, so it holds at most one request
            // at a time.
            directory = mPendingDirectory;
            mPendingDirectory = -1;
            if (uri != null) {
                int tmp = directoryFromUriString(uri.toString());
                if (isDirectory(tmp)) {
                    directory = tmp;
                }
            }

            // dirToString throws outside 1..10, so it is only called after isDirectory.
            String dirString = isDirectory(directory) ? dirToString(directory) : null;
            if (resultCode != Activity.RESULT_OK) {
                Logger.w("Permission for directory %s not granted", dirString);
            } else if (uri != null) {
                // Taking the persistable grant keeps access across restarts; getGrantedDirectory
                // finds it later in getPersistedUriPermissions.
                mContext.getContentResolver().takePersistableUriPermission(
                        uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                mPreferences.edit().putString(createUriKey(directory), uri.toString()).apply();
            } else {
                Logger.w("Permission for directory %s not granted, uri is null", dirString);
            }

            return true;
        }

        return false;
    }

    /**
     * @return The file of the requested directory, or {@code null} if access to the requested directory
     *         is not granted. The user has to grant access, see {@link #askForAccess(Activity, int)}.
     */
    @Nullable
    public DocumentFile getGrantedDirectory(@Directory int directory) {
        if (mPermissionManager.hasPermission(Permission.STORAGE)) {
            return DocumentFile.fromFile(Environment.getExternalStoragePublicDirectory(getPath(directory)));

        } else if (!SUPPORTED) {
            return null;

        } else {
            List<UriPermission> uriList =
                    mContext.getContentResolver().getPersistedUriPermissions();

            if (uriList != null && !uriList.isEmpty()) {
                String existingUri = mPreferences.getString(createUriKey(directory), null);
                if (TextUtils.isEmpty(existingUri)) {
                    // check whether we find a match
                    for (UriPermission permission : uriList) {
                        String uri = permission.getUri().toString();
                        if (directory == directoryFromUriString(uri)) {
                            mPreferences.edit().putString(createUriKey(directory), uri).apply();
                            return DocumentFile.fromTreeUri(mContext, permission.getUri());
                        }
                    }

                    return null;

                } else {
                    // A stored URI only counts while it is still among the persisted grants,
                    // because the grant may have been revoked. If it is not found, no rescan
                    // happens and null is returned.
                    Uri uri = Uri.parse(existingUri);
                    for (UriPermission permission : uriList) {
                        if (uri.equals(permission.getUri())) {
                            return DocumentFile.fromTreeUri(mContext, uri);
                        }
                    }
                }
            }

            return null;
        }
    }

    @Directory
    public final int directoryFromUriString(@NonNull String uri) {
        // Matches by the suffix of the folder name, e.g. a URI string ending in the Pictures
        // folder name gives DIRECTORY_PICTURES. The first match in DIRECTORIES order wins, and -1
        // means no match.
        for (@Directory int directory : DIRECTORIES) {
            if (uri.endsWith(Environment.getExternalStoragePublicDirectory(
                    getPath(directory)).getName())) {
                return directory;
            }
        }

        return -1;
    }

    public final StorageManager getStorageManager() {
        return (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
    }

    public static boolean isDirectory(@Directory int directory) {
        return directory >= DIRECTORY_ALARMS && directory <= DIRECTORY_RINGTONES;
    }

    public static String dirToString(@Directory int directory) {
        switch (directory) {
            case DIRECTORY_ALARMS:
                return "DIRECTORY_ALARMS";

            case DIRECTORY_DCIM:
                return "DIRECTORY_DCIM";

            case DIRECTORY_DOCUMENTS:
                return "DIRECTORY_DOCUMENTS";

            case DIRECTORY_DOWNLOADS:
                return "DIRECTORY_DOWNLOADS";

            case DIRECTORY_MOVIES:
                return "DIRECTORY_MOVIES";

            case DIRECTORY_MUSIC:
                return "DIRECTORY_MUSIC";

            case DIRECTORY_NOTIFICATIONS:
                return "DIRECTORY_NOTIFICATIONS";

            case DIRECTORY_PICTURES:
                return "DIRECTORY_PICTURES";

            case DIRECTORY_PODCASTS:
                return "DIRECTORY_PODCASTS";

            case DIRECTORY_RINGTONES:
                return "DIRECTORY_RINGTONES";

            default:
                throw new IllegalStateException("not implemented");
        }
    }

    public static String getPath(@Directory int directory) {
        switch (directory) {
            case DIRECTORY_ALARMS:
                return Environment.DIRECTORY_ALARMS;

            case DIRECTORY_DCIM:
                return Environment.DIRECTORY_DCIM;

            case DIRECTORY_DOCUMENTS:
                return Environment.DIRECTORY_DOCUMENTS;

            case DIRECTORY_DOWNLOADS:
                return Environment.DIRECTORY_DOWNLOADS;

            case DIRECTORY_MOVIES:
                return Environment.DIRECTORY_MOVIES;

            case DIRECTORY_MUSIC:
                return Environment.DIRECTORY_MUSIC;

            case DIRECTORY_NOTIFICATIONS:
                return Environment.DIRECTORY_NOTIFICATIONS;

            case DIRECTORY_PICTURES:
                return Environment.DIRECTORY_PICTURES;

            case DIRECTORY_PODCASTS:
                return Environment.DIRECTORY_PODCASTS;

            case DIRECTORY_RINGTONES:
                return Environment.DIRECTORY_RINGTONES;

            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * Example: DIRECTORY_DCIM gives "directory_access_uri_2". These preferences are shared with
     * PermissionManager, and the prefixes keep the keys apart.
     */
    public static String createUriKey(@Directory int directory) {
        return "directory_access_uri_" + directory;
    }

    public static String createAskedKey(@Directory int directory) {
        return "directory_access_asked_" + directory;
    }
}
