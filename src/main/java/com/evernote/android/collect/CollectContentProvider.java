/*
 * Serves collected images to other apps as read-only streams through content URIs of the form
 * image/<id>/<mode>/<rotation>. Argument parses those URIs. openFile, query and getType each look
 * up the media-processor item with the matching id. openFile streams the item's image, rotated as
 * the URI asks, through a pipe that a pool thread fills. query returns only the display name, and
 * getType sniffs the MIME type from the file's bytes. attachInfo must run before fromData or
 * fromImage, since it sets the static contentUri and registers the URI pattern that every lookup
 * matches against.
 */
package com.evernote.android.collect;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.collect.image.CollectImage;
import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.media.processor.MediaProcessor;
import com.evernote.android.media.processor.MediaProcessorItem;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.multishotcamera.util.MathUtil;

import ext.android.graphics.BitmapKt;
import ext.java.io.FileKt;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.io.FilesKt;

/**
 * Provider used for sharing collected images through a pipe.
 */
public class CollectContentProvider extends ContentProvider {

    /**
     * The only match code registered with URI_MATCHER, so Argument.fromUri accepts just this one
     * URI shape.
     */
    public static final int CODE_IMAGE = 1;
    /**
     * Shared across all calls; its value only tags the log lines of one openFile call so they can
     * be matched up with the lines its pipe writer logs later.
     */
    public static final AtomicInteger CALL_ID_CREATOR = new AtomicInteger(0);
    public static final String MIME_IMAGE = "image/*";
    /**
     * Static and filled in attachInfo; before that it matches nothing, so every URI is rejected.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Runs the pipe writers from openPipeHelperExtension; the cached pool creates threads on
     * demand and reuses idle ones.
     */
    public static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool(new ThreadFactory() {

        public final AtomicInteger mThreadNumber = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "CollectContentProviderPool-" + mThreadNumber.incrementAndGet());
            // A new Thread inherits daemon status and priority from the thread that creates it, so
            // both are reset to keep pool threads uniform whichever thread triggered their
            // creation.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    });
    /**
     * Stays null until attachInfo runs, and the fromData builders dereference it.
     */
    public static Uri contentUri;
    /**
     * Fallback returned by getMediaProcessor when no CollectManager can be obtained.
     */
    @SuppressLint("StaticFieldLeak")
    @VisibleForTesting
    public static MediaProcessor mediaProcessor;

    /**
     * Same as the three-argument form with rotation 0.
     */
    public static Uri fromData(int imageId, CollectImageMode imageMode) {
        return fromData(imageId, imageMode, 0);
    }

    public static Uri fromImage(CollectImage collectImage) {
        return fromData(collectImage.getId(), collectImage.getImageMode(), collectImage.getImageRotation());
    }

    public static Uri fromData(int imageId, CollectImageMode imageMode, int rotation) {
        return contentUri.buildUpon()
                .appendPath(String.valueOf(imageId))
                .appendPath(imageMode.toString())
                .appendPath(String.valueOf(MathUtil.INSTANCE.normalizeAngleDegree(rotation)))
                .build();
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Attaching fails outright with a SecurityException when the manifest marks the provider
        // as exported.
        if (info.exported) {
            throw new SecurityException("Provider must not be exported");
        }
        contentUri = Uri.parse("content://" + info.authority + "/image");
        // "#" matches digits and "*" matches any text, so path segments 1 and 3 are always numeric
        // when fromUri parses them.
        URI_MATCHER.addURI(info.authority, "image/#/*/#", CODE_IMAGE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // Numbers this call so that its log lines and those of its background writer can be
        // correlated.
        final int callId = CALL_ID_CREATOR.incrementAndGet();
        Logger.d("openFile call %d %s", callId, uri);
        final Argument argument = Argument.fromUri(uri);
        // openFile reports an unknown URI as FileNotFoundException, the exception its signature
        // declares.
        if (argument == null) {
            throw new FileNotFoundException("wrong uri " + uri);
        }

        MediaProcessor mediaProcessor = getMediaProcessor();
        // Flattens the item list and takes the first item whose id matches. blockingFirst(null)
        // blocks the calling thread until the list arrives and yields null when no item matches.
        MediaProcessorItem item = mediaProcessor
                .getItems()
                .flatMapObservable(new Function<List<MediaProcessorItem>, ObservableSource<MediaProcessorItem>>() {
                    @Override
                    public ObservableSource<MediaProcessorItem> apply(List<MediaProcessorItem> mediaProcessorItems) throws Exception {
                        return Observable.fromIterable(mediaProcessorItems);
                    }
                })
                .filter(new Predicate<MediaProcessorItem>() {
                    @Override
                    public boolean test(MediaProcessorItem mediaProcessorItem) throws Exception {
                        return mediaProcessorItem.getId() == argument.mId;
                    }
                })
                .blockingFirst(null);
        if(item == null) {
            throw new FileNotFoundException("Item not found");
        }

        // Returns the pipe's read end at once, while the anonymous writer below runs later on a
        // pool thread and fills it.
        return openPipeHelperExtension(uri, item, new PipeDataWriterExtension<MediaProcessorItem>() {
            @Override
            public void writeDataToPipe(@NonNull ParcelFileDescriptor output, @NonNull Uri uri, MediaProcessorItem item) {
                Logger.d("openPipeHelper call %d uri %s, final id %d ", callId, uri, item.getId());
                FileOutputStream fos = null;
                try {
                    File imageFile = mediaProcessor.getImageFile(item, argument.mImageMode.getProcessorItemType());
                    // Returns either the original file or a cached or newly written rotated copy,
                    // so the stream carries the requested orientation.
                    imageFile = rotateImage(argument.mId, imageFile, argument.mImageRotation);
                    // The whole image is read into memory before any byte is written to the pipe.
                    byte[] data = IoUtil.readStream(new FileInputStream(imageFile));
                    fos = new FileOutputStream(output.getFileDescriptor());
                    if (data != null) {
                        Logger.d("openPipeHelper call %d got data, length %d", callId, data.length);
                        fos.write(data);
                    } else {
                        Logger.d("openPipeHelper call %d data is null", callId);
                    }
                    Logger.d("openPipeHelper call %d finished %s", callId, uri);
                } catch (Exception e) {
                    Logger.e(e);
                } finally {
                    IoUtil.close(fos);
                }
            }
        });
    }

    /**
     * Returns a file holding the image turned by rotation degrees. It creates the rotated file
     * once next to the original and reuses it afterwards, and it returns the original when no turn
     * is needed or writing fails.
     */
    public File rotateImage(int imageId, File file, int rotation) {
        // Multiples of 360, including 0 and -360, leave the image unchanged, so the original file
        // is returned without decoding.
        if (rotation % 360 == 0) {
            Logger.d("redundant rotation=" + rotation + " for image" + file);
            return file;
        }
        String fileName = FilesKt.getNameWithoutExtension(file);
        String fileExtension = FilesKt.getExtension(file);
        // For example, photo.jpg with rotation 90 becomes photo_90.jpg in the same directory.
        String rotatedFileName = fileName + "_" + rotation + "." + fileExtension;
        File rotatedFile = new File(file.getParent(), rotatedFileName);
        Logger.d("rotatedFile=" + file);
        // An earlier call already wrote this rotation, so the existing file is reused without
        // decoding again.
        if (rotatedFile.exists()) {
            Logger.d("already rotated file before ignore");
            return rotatedFile;
        }
        Logger.d("first time rotating file");
        Bitmap bitmap = null;
        Logger.d("rotateImage()::file=" + rotatedFile + ", rotation=" + rotation);
        // A bitmap already cached for the image is preferred; the file is decoded only when the
        // image or its cached bitmap is not found.
        CollectImage collectImage = getCollectManager().getImageContainer().getImageById(imageId);
        if (collectImage != null) {
            bitmap = getCollectManager().getBitmapCache().getBitmapInCache(collectImage);
        }
        if (bitmap == null) {
            Logger.d("Didn't find cached bitmap for image " + collectImage);
            Logger.d("Decoding a new Bitmap from file " + file.getAbsolutePath());
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            Logger.d("Found cached bitmap for image " + collectImage);
        }
        bitmap = BitmapKt.rotate(bitmap, rotation);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(rotatedFile);
            // Re-encodes in the format chosen from the original file at quality 100.
            out.write(BitmapKt.compressToByteArray(bitmap, FileKt.getBitmapCompressFormat(file), 100));
        } catch (IOException e) {
            Logger.e(e);
            // If writing fails, the unrotated original is served instead of a partial rotated
            // file.
            rotatedFile = file;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // NOOP
            }
        }
        return rotatedFile;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.d("query %s", uri);
        final Argument argument = Argument.fromUri(uri);
        if (argument == null) {
            throw new IllegalArgumentException("wrong uri " + uri);
        }

        // Only a projection of exactly one column, DISPLAY_NAME, is accepted; a null, empty or
        // wider projection throws.
        if (projection == null || projection.length != 1 ||
                !projection[0].equals(MediaStore.MediaColumns.DISPLAY_NAME)) {
            throw new IllegalArgumentException("Only query allowed: MediaStore.MediaColumns.DISPLAY_NAME");
        }

        MediaProcessor mediaProcessor = getMediaProcessor();
        MediaProcessorItem item = mediaProcessor
                .getItems()
                .flatMapObservable(new Function<List<MediaProcessorItem>, ObservableSource<MediaProcessorItem>>() {
                    @Override
                    public ObservableSource<MediaProcessorItem> apply(List<MediaProcessorItem> mediaProcessorItems) throws Exception {
                        return Observable.fromIterable(mediaProcessorItems);
                    }
                })
                .filter(new Predicate<MediaProcessorItem>() {
                    @Override
                    public boolean test(MediaProcessorItem mediaProcessorItem) throws Exception {
                        return mediaProcessorItem.getId() == argument.mId;
                    }
                })
                .blockingFirst(null);
        if (item == null) {
            throw new IllegalArgumentException("Item not found");
        }
        File imageFile = mediaProcessor.getImageFile(item, argument.mImageMode.getProcessorItemType());
        // The name is taken from the rotated file, so a query can also create the rotated copy on
        // disk.
        String name = rotateImage(argument.mId, imageFile, argument.mImageRotation).getName();
        if (TextUtils.isEmpty(name)) {
            // Fallback such as 42_<mode>_90 when the file name is empty.
            name = argument.mId + "_" + argument.mImageMode + "_" + argument.mImageRotation;
        }
        // A one-column, one-row cursor holding just the display name.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, 1);
        cursor.addRow(new Object[]{name});
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        Logger.d("getType %s", uri);
        final Argument argument = Argument.fromUri(uri);
        // An unmatched URI gets the generic image type rather than an exception.
        if (argument == null) {
            return MIME_IMAGE;
        }

        MediaProcessor mediaProcessor = getMediaProcessor();
        MediaProcessorItem item = mediaProcessor
                .getItems()
                .flatMapObservable(new Function<List<MediaProcessorItem>, ObservableSource<MediaProcessorItem>>() {
                    @Override
                    public ObservableSource<MediaProcessorItem> apply(List<MediaProcessorItem> mediaProcessorItems) throws Exception {
                        return Observable.fromIterable(mediaProcessorItems);
                    }
                })
                .filter(new Predicate<MediaProcessorItem>() {
                    @Override
                    public boolean test(MediaProcessorItem mediaProcessorItem) throws Exception {
                        return mediaProcessorItem.getId() == argument.mId;
                    }
                })
                .blockingFirst(null);
        if(item == null) {
            // Unlike openFile, a missing item is reported as IllegalArgumentException here.
            throw new IllegalArgumentException("Item not found");
        }
        // The type is detected from the unrotated file.
        File imageFile = mediaProcessor.getImageFile(item, argument.mImageMode.getProcessorItemType());
        try {
            // The MIME type comes from the compressed bytes themselves, not from the file
            // extension.
            byte data[] = IoUtil.readStream(new FileInputStream(imageFile));
            String mimeType = BitmapHelper.fromCompressed(data)
                    .getImageWrapper()
                    .getImageType().getMimeType();
            Logger.d("getType found %s for %s", mimeType, uri);
            return mimeType;
        } catch (IOException e) {
            Logger.e(e);
            // A read failure falls back to the generic image type.
            return MIME_IMAGE;
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // The provider is read-only: deletes, inserts and updates all throw.
        throw new UnsupportedOperationException("No deletes");
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No inserts");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No updates");
    }

    @NonNull
    @VisibleForTesting
    public CollectManager getCollectManager() throws NullPointerException {
        // Without a context it falls back to the existing singleton, and any failure there
        // surfaces as a bare NullPointerException.
        Context context = getContext();
        if (context == null) {
            try {
                return CollectManager.instance();
            } catch (Exception e) {
                throw new NullPointerException();
            }
        }
        return CollectManager.create(context);
    }

    public final MediaProcessor getMediaProcessor() {
        try {
            // Any exception, including that NullPointerException, makes this return the static
            // mediaProcessor field.
            return getCollectManager().getMediaProcessor();
        } catch (Exception e) {
            // for tests
            return mediaProcessor;
        }
    }

    /**
     * @see ContentProvider#openPipeHelper(Uri, String, Bundle, Object, ContentProvider.PipeDataWriter)
     * Helper function for making a ContentProvider that streams data to a
     * client pipe from a background thread or shared thread pool.
     *
     * @param uri The URI being opened.
     * @param args Your own custom arguments.
     * @param func Interface implementing the function that will actually
     * stream the data.
     * @return Returns a new ParcelFileDescriptor holding the read
     * side of the pipe.  The caller owns this ParcelFileDescriptor
     * and is responsible for closing it when done.
     *
     */
    @NonNull
    public static <T> ParcelFileDescriptor openPipeHelperExtension(@NonNull final Uri uri, @Nullable final T args, @NonNull final PipeDataWriterExtension<T> func)
            throws FileNotFoundException {
        try {
            // fds[0] is the read end handed to the client; fds[1] is the write end used by the
            // worker.
            final ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();

            EXECUTOR_SERVICE.execute(new Runnable() {
                @Override
                public void run() {
                    // The writer runs to completion before the write end is closed, whether or not
                    // it succeeded.
                    func.writeDataToPipe(fds[1], uri, args);
                    try {
                        // Closing the write end is what lets the reader see end of stream; if it
                        // stays open the reader waits.
                        fds[1].close();
                    } catch (IOException e) {
                        Logger.e(e);
                    }
                }
            });

            return fds[0];
        } catch (IOException e) {
            // Pipe creation failure is mapped to the only checked exception openFile declares.
            throw new FileNotFoundException("failure making pipe");
        }
    }

    /**
     * @see ContentProvider.PipeDataWriter
     */
    public interface PipeDataWriterExtension<T> {
        /**
         * @see ContentProvider.PipeDataWriter
         */
        void writeDataToPipe(@NonNull ParcelFileDescriptor output, @NonNull Uri uri, @Nullable T args);
    }

    /**
     * Holds the id, mode and rotation parsed from an image URI.
     */
    public static final class Argument {

        public final int mId;
        public final CollectImageMode mImageMode;
        public final int mImageRotation;

        public Argument(int id, CollectImageMode imageMode, int imageRotation) {
            mId = id;
            mImageMode = imageMode;
            mImageRotation = imageRotation;
        }

        public static Argument fromUri(Uri uri) {
            // A URI that does not match the image pattern yields null, and each caller decides how
            // to reject it.
            if (URI_MATCHER.match(uri) != CODE_IMAGE) {
                return null;
            }
            List<String> pathSegments = uri.getPathSegments();
            // Segment 0 is "image", so segments 1 to 3 hold the id, mode and rotation. An unknown
            // mode name makes valueOf throw IllegalArgumentException.
            return new Argument(
                    Integer.parseInt(pathSegments.get(1)),
                    CollectImageMode.valueOf(pathSegments.get(2)),
                    Integer.valueOf(pathSegments.get(3)));
        }
    }
}
