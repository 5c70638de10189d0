/*
 * Queries the external image content URI for the columns in IMAGES, sorted by DATE_ADDED
 * descending and optionally limited to one bucket id. Each row becomes an AlbumFile through
 * readImage and must pass accept. It is then added both to the all folder and to the folder of its
 * bucket name. getAllImage returns the all folder first, followed by the bucket folders in order
 * of first appearance.
 */
package com.obnevio.album.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device's images from the media store, newest first, and groups them by bucket. The
 * first folder always holds every image. A null filter argument filters nothing.
 */
public class MediaReader {

    public static final String MIME_TYPE_GIF = "image/gif";

    /**
     * readImage reads these columns by index 0 to 5, so reordering this array changes what each
     * field receives.
     */
    public static final String[] IMAGES = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE
    };

    public final Context mContext;
    /** Largest size in bytes an image may have. */
    public final Long mMaxSize;
    /** Mime types to keep. */
    public final String[] mMimeTypes;
    /** Only images of this bucket id. */
    public final String mBucketId;
    public final boolean mFilterVisibility;
    public final boolean mIgnoreGif;

    public MediaReader(Context context, Long maxSize, String[] mimeTypes, String bucketId,
                       boolean filterVisibility, boolean ignoreGif) {
        mContext = context;
        mMaxSize = maxSize;
        mMimeTypes = mimeTypes;
        mBucketId = bucketId;
        mFilterVisibility = filterVisibility;
        mIgnoreGif = ignoreGif;
    }

    public ArrayList<AlbumFolder> getAllImage() {
        AlbumFolder allFolder = new AlbumFolder();
        // The all folder is the only folder created checked; its name comes from a string
        // resource.
        allFolder.setName(mContext.getString(com.obnevio.everconnection.R.string.all));
        allFolder.setChecked(true);
        // LinkedHashMap keeps buckets in insertion order; because rows arrive newest first, the
        // bucket holding the newest image comes first.
        Map<String, AlbumFolder> bucketFolders = new LinkedHashMap<>();

        StringBuilder selection = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        if (mBucketId != null) {
            selection.append(MediaStore.Images.Media.BUCKET_ID).append(" = ?");
            args.add(mBucketId);
        }
        // With no bucket id the selection is null and the argument array is empty, so every image
        // row is returned.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES,
                selection.length() == 0 ? null : selection.toString(), args.toArray(new String[0]),
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields just the empty all folder; the finally block closes the cursor even
        // if reading a row throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AlbumFile file = readImage(cursor);
                    if (!accept(file)) {
                        continue;
                    }
                    allFolder.addAlbumFile(file);
                    // Images with a null bucket name share one folder named with the empty string.
                    String bucketName = file.mBucketName == null ? "" : file.mBucketName;
                    AlbumFolder folder = bucketFolders.get(bucketName);
                    if (folder == null) {
                        folder = new AlbumFolder();
                        folder.setName(bucketName);
                        bucketFolders.put(bucketName, folder);
                    }
                    folder.addAlbumFile(file);
                }
            } finally {
                cursor.close();
            }
        }
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        folders.add(allFolder);
        folders.addAll(bucketFolders.values());
        return folders;
    }

    public final AlbumFile readImage(Cursor cursor) {
        AlbumFile file = new AlbumFile();
        long id = cursor.getLong(0);
        file.mPath = cursor.getString(1);
        file.mBucketName = cursor.getString(2);
        file.mMimeType = cursor.getString(3);
        file.mAddDate = cursor.getLong(4);
        file.mSize = cursor.getLong(5);
        // The content URI is built from the row id, giving each file a URI string alongside its
        // path.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        file.mUriString = uri.toString();
        return file;
    }

    public final boolean accept(AlbumFile file) {
        // The checks run in this order, so when GIFs are ignored a GIF is refused even if
        // mMimeTypes lists it.
        if (mIgnoreGif && MIME_TYPE_GIF.equalsIgnoreCase(file.mMimeType)) {
            return false;
        }
        // The limit is inclusive: a file of exactly mMaxSize bytes passes.
        if (mMaxSize != null && file.mSize > mMaxSize) {
            return false;
        }
        // A non-null list acts as a case-insensitive whitelist. For example, a list holding only
        // image/png refuses an image/jpeg file, and a file with a null mime type fails every
        // match.
        if (mMimeTypes != null) {
            for (String mimeType : mMimeTypes) {
                if (mimeType.equalsIgnoreCase(file.mMimeType)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
