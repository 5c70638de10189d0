/*
 * Maps one magic image's files onto a tree of the form dir/<image
 * mode>/<rotation>/IMG_<timestamp><extension>, and remembers files it has found in a map keyed by
 * mode text plus rotation. Lookups go through getFileIfExists, which checks the map first and
 * lists the rotation folder only on a miss. The delete methods drop the matching map entries as
 * well as the folders, so later lookups go back to disk. A static check tells whether a Uri lies
 * under the "magic" folder of the app's cache or files directory.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.ImageType;
import com.evernote.android.multishotcamera.ExifData;
import com.evernote.android.multishotcamera.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MagicImageFileHelper {

    /**
     * Shared by every instance and formatted in the device's default time zone; milliseconds are
     * part of the pattern, so images created in different milliseconds get different base names.
     */
    private static final SimpleDateFormat NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS", Locale.US);

    private final String mFileName;
    private final File mDir;

    /**
     * Holds only successful lookups, so a file that is still missing is looked for on disk again
     * on every call.
     */
    private final Map<String, File> mCachedFiles;

    /**
     * @param dir       the magic image directory
     * @param timestamp the creation date in millis since the epoch
     */
    public MagicImageFileHelper(File dir, long timestamp) {
        mDir = dir;
        mFileName = "IMG_" + NAME_FORMAT.format(new Date(timestamp));
        mCachedFiles = new HashMap<>();
    }

    /**
     * Takes whichever entry listFiles reports first, so it relies on each rotation folder holding
     * a single file; returns null when the folder is missing or empty.
     */
    private File getImageFileInDir(File dir) {
        File[] existingFile = dir.listFiles();
        return existingFile == null || existingFile.length == 0 ? null : existingFile[0];
    }

    private File getImageModeDir(ImageMode imageMode) {
        return new File(mDir, imageMode.toString());
    }

    /**
     * Mode text followed by rotation, e.g. mode text M with rotation 90 gives "M90"; the delete
     * methods rebuild the same key from folder names because rotation folders are named with
     * String.valueOf(rotation).
     */
    private String getKey(ImageMode imageMode, int rotation) {
        return imageMode.toString() + rotation;
    }

    private File getRotationDir(ImageMode imageMode, int rotation) {
        return new File(getImageModeDir(imageMode), String.valueOf(rotation));
    }

    /**
     * @param context Context
     * @param uri     possible magic image Uri
     * @return {@code true} if the URI points to a magic image
     */
    public static boolean isMagicUri(Context context, @Nullable Uri uri) {
        // Returns false on a null Uri instead of failing, so callers can pass an optional Uri
        // directly.
        if (uri == null) {
            return false;
        }

        String uriString = uri.toString();
        if (uriString == null) {
            return false;
        }

        // Both the cache-dir and files-dir "magic" roots are accepted, matching the two folders
        // the image container loads from.
        Uri cacheDirUri = Uri.fromFile(new File(context.getCacheDir(), "magic"));
        Uri filesDirUri = Uri.fromFile(new File(context.getFilesDir(), "magic"));

        return uriString.startsWith(cacheDirUri.toString()) || uriString.startsWith(filesDirUri.toString());
    }

    public static void writeExifData(MagicImage magicImage, File resultImagePath, ImageType imageType, ImageMode imageMode) {
        // Exif is copied only into non-raw JPEG results, because the raw capture is the source of
        // the data.
        if (imageMode == ImageMode.RAW || imageType != ImageType.JPEG) {
            Logger.d("Could not write exif data, imageMode %s, image type %s", imageMode, imageType);
            return;
        }

        File rawFile = magicImage.getFileHelper().getFileIfExists(ImageMode.RAW, 0);
        if (rawFile == null) {
            Logger.d("Could not write exif data, raw file was null");
            return;
        }

        ExifData exifData = new ExifData(rawFile);
        // A non-empty result from writeExif counts as success; the outcome is only logged.
        boolean success = !exifData.writeExif(resultImagePath.getAbsolutePath(), imageMode).isEmpty();
        Logger.d("Wrote exif data %s", success);
    }

    public File createFileIfNecessary(ImageMode imageMode, int rotation, String extension) {
        File file = getFileIfExists(imageMode, rotation);
        // If no file exists yet, only a path is built from the creation timestamp; neither the
        // file nor its folders are created here.
        return file != null ? file : new File(getRotationDir(imageMode, rotation), mFileName + extension);
    }

    public void deleteAllFiles() {
        try {
            FileUtils.delete(mDir);
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /**
     * Cache keys are removed using the names of the rotation folders before the mode folder is
     * deleted, because the listing is no longer available afterwards.
     */
    public void deleteFiles(ImageMode imageMode) {
        File[] rotationDirs = getImageModeDir(imageMode).listFiles();
        if (rotationDirs != null) {
            for (File rotationDir : rotationDirs) {
                mCachedFiles.remove(imageMode.toString() + rotationDir.getName());
            }
        }
        try {
            FileUtils.delete(getImageModeDir(imageMode));
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /**
     * Keeps only the folder named after wantedRotation, e.g. with 90 the folders "0" and "180" and
     * their cache entries are removed while "90" stays.
     */
    public void deleteOtherRotations(ImageMode imageMode, int wantedRotation) {
        File[] existingFiles = getImageModeDir(imageMode).listFiles();
        if (existingFiles != null && existingFiles.length > 0) {
            String wantedName = String.valueOf(wantedRotation);
            for (File file : existingFiles) {
                if (!file.getName().equals(wantedName)) {
                    mCachedFiles.remove(imageMode.toString() + file.getName());
                    try {
                        FileUtils.delete(file);
                    } catch (IOException e) {
                        Logger.e(e);
                    }
                }
            }
        }
    }

    /**
     * @param magicImage the image
     * @return image file for the rotation, or {@code null} if not available
     */
    public File getFileIfExists(MagicImage magicImage) {
        return getFileIfExists(magicImage.getImageMode(), magicImage.getRotation());
    }

    /**
     * On a cache miss the rotation folder is scanned, and a found file is stored so later calls
     * skip the disk listing.
     */
    public File getFileIfExists(ImageMode imageMode, int rotation) {
        String key = getKey(imageMode, rotation);
        File file = mCachedFiles.get(key);
        if (file == null) {
            file = getImageFileInDir(getRotationDir(imageMode, rotation));
            if (file != null) {
                mCachedFiles.put(key, file);
            }
        }
        return file;
    }
}
