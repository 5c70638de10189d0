/*
 * Backs a ViewPager of zoomable images, one page per URI in mUris. instantiateItem creates each
 * page view and queues a LoadItemTask on a single background thread, where loadItem runs. loadItem
 * calls loadItemData, which queries the resource row and stores an ItemData per position, and then
 * loadPreview, which decodes a downsampled bitmap into the LRU cache. It then posts to the
 * fragment's handler to set the image on the main thread. mUris and mItemData are shared with the
 * loader thread under the adapter's monitor, and notifyDataSetChanged(List) replaces both and
 * clears the cache before the pages are rebuilt.
 */
package com.evernote.ui.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.publicinterface.EvernoteContract;
import com.obnevio.everconnection.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pages of the gallery: one zoomable image view per resource URI. A page's item data (read from
 * the resources table) and a low-resolution preview are loaded off the main thread by a
 * LoadItemTask; the view then shows the preview at once and the full image tile by tile.
 */
public class GalleryAdapter extends PagerAdapter {

    public static final Logger LOGGER = Logger.getLogger(GalleryAdapter.class);

    /** Longest side of a low-resolution preview, in pixels. */
    public static final int LOW_RES_MAX_SIDE = 1024;
    public static final int LOW_RES_CACHE_BYTES = 16 * 1024 * 1024;

    /**
     * loadItemData reads these columns by index (0 guid, 1 mime, 2 latitude, 3 longitude, 4
     * timestamp, 5 filename, 6 hash), so reordering them changes what it reads.
     */
    public static final String[] RESOURCE_PROJECTION = {
            "guid", "mime", "latitude", "longitude", "timestamp", "filename", "hash"};

    public final Context mContext;
    public final GalleryFragment mGalleryFragment;
    public final GalleryViewPager mViewPager;
    /** Low-resolution previews by page position. */
    public final GalleryLruCache mLowResolutionBitmapCache = new GalleryLruCache(LOW_RES_CACHE_BYTES);
    /**
     * One toast is built once so that show and cancel act on the same instance.
     */
    public final Toast mImageLoadingErrorToast;

    public final List<Uri> mUris = new ArrayList<>();
    /** Item data by page position, guarded by this adapter. */
    public final SparseArray<ItemData> mItemData = new SparseArray<>();
    /**
     * A single thread loads pages one at a time, in the order instantiateItem queues them. destroy
     * shuts it down, so no page may be instantiated afterwards.
     */
    public final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * volatile so a write from one thread is seen by others without locking; it is set only by
     * notifyDataSetChanged(List) and never cleared.
     */
    public volatile boolean mInitialized;

    public GalleryAdapter(Context context, GalleryFragment galleryFragment, GalleryViewPager viewPager) {
        mContext = context;
        mGalleryFragment = galleryFragment;
        mViewPager = viewPager;
        mImageLoadingErrorToast = Toast.makeText(context, R.string.image_cannot_be_loaded, Toast.LENGTH_LONG);
    }

    /**
     * Shows these resources from now on; item data and previews of the former list are dropped.
     */
    public void notifyDataSetChanged(List<Uri> uris) {
        // URIs and item data are swapped under one lock so the loader never pairs new URIs with
        // old data. A query already running for the old list checks its URI before storing.
        synchronized (this) {
            mUris.clear();
            mUris.addAll(uris);
            mItemData.clear();
        }
        // Previews are keyed by position too; without eviction, page 0 of the new list would show
        // the old page 0's preview.
        mLowResolutionBitmapCache.evictAll();
        mInitialized = true;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the pages; with reload the previews are decoded again.
     */
    public void notifyDataSetChanged(boolean reload) {
        // Without reload, cached previews are reused by position.
        if (reload) {
            mLowResolutionBitmapCache.evictAll();
        }
        notifyDataSetChanged();
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public synchronized int getCount() {
        return mUris.size();
    }

    /**
     * @return the page showing this resource, or -1 if it is not in the gallery.
     */
    public synchronized int getItemPosition(Uri uri) {
        // Uses Uri.equals; with duplicates, the first match wins.
        return mUris.indexOf(uri);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // pages are rebuilt on every data change
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        SubsamplingScaleImageView view = new SubsamplingScaleImageView(mContext);
        view.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        TagInformation tag = new TagInformation();
        tag.mPosition = position;
        // The tag starts as low-res; once the image is set, the posted runnable switches it to
        // high-res while holding the tag's lock.
        tag.mLowRes = true;
        view.setTag(tag);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGalleryFragment.getImageListener().onImageTouched();
            }
        });
        container.addView(view);
        // The weak reference keeps a queued task from holding a destroyed page; the view may be
        // gone by the time the result is posted.
        mExecutor.execute(new LoadItemTask(this, new WeakReference<>(view), position));
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        if (view instanceof SubsamplingScaleImageView) {
            ((SubsamplingScaleImageView) view).recycle();
        }
    }

    /**
     * Item data of the current page, or null while it is not loaded.
     */
    public ItemData getItemData() {
        return getItemData(mViewPager.getCurrentItem());
    }

    /**
     * Item data of this page, or null while it is not loaded.
     */
    public synchronized ItemData getItemData(int position) {
        return mItemData.get(position);
    }

    /**
     * The page's file name, or "position/count" when it has none.
     */
    public String getCurrentTitle(int position) {
        ItemData data = getItemData(position);
        // Empty names count as none: page position 4 of 10 gives "5/10".
        if (data != null && data.mFileName != null && data.mFileName.length() > 0) {
            return data.mFileName;
        }
        return (position + 1) + "/" + getCount();
    }

    public void showImageloadingToast() {
        // loadItem runs on the loader thread, so the toast is posted to the fragment's handler.
        mGalleryFragment.mHandler.post(new ShowErrorToastTask(this));
    }

    public void hideImageloadingToast() {
        mGalleryFragment.mHandler.post(new CancelErrorToastTask(this));
    }

    public void destroy() {
        // Interrupts a running load and drops the queued ones.
        mExecutor.shutdownNow();
        mImageLoadingErrorToast.cancel();
        mLowResolutionBitmapCache.evictAll();
    }

    /**
     * Runs on the loader thread: reads the page's item data and preview, then shows them in the page
     * if it still exists. A resource that cannot be read marks the item dirty and shows the error
     * toast when it is the current page.
     */
    public void loadItem(WeakReference viewRef, final int position) throws Exception {
        final ItemData data = loadItemData(position);
        if (data == null) {
            // There is no matching row, or the position is outside the current list.
            LOGGER.error("loadItem(): no resource for position " + position);
            // Only the visible page shows the error, so failed preloads of neighbouring pages stay
            // quiet.
            if (position == mViewPager.getCurrentItem()) {
                showImageloadingToast();
            }
            return;
        }
        // mImage comes from the mime type starting with "image/".
        if (!data.mImage) {
            // not an image: the page stays empty and a tap opens the resource in a viewer
            return;
        }
        final Bitmap preview = loadPreview(data, position);
        if (preview == null) {
            synchronized (data) {
                data.mBitmapDirty = true;
            }
            if (position == mViewPager.getCurrentItem()) {
                showImageloadingToast();
            }
            return;
        }
        final WeakReference<?> ref = viewRef;
        mGalleryFragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Object view = ref.get();
                // The page may have been destroyed, or the fragment detached, while loading; then
                // nothing happens.
                if (!mGalleryFragment.isAttachedToActivity() || !(view instanceof SubsamplingScaleImageView)) {
                    return;
                }
                SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view;
                // The full image gets its original size from loadPreview so the view can lay out
                // its tiles before decoding them, and the preview is shown meanwhile.
                imageView.setImage(ImageSource.uri(data.mDataUri).dimensions(data.mOriginalWidth, data.mOriginalHeight),
                        ImageSource.cachedBitmap(preview));
                TagInformation tag = (TagInformation) imageView.getTag();
                synchronized (tag) {
                    tag.mLowRes = false;
                    tag.mHighRes = true;
                }
                // Lets the fragment act on the current page now that its image is set.
                if (position == mViewPager.getCurrentItem()) {
                    mGalleryFragment.takePageChangeAction(position);
                }
            }
        });
    }

    /**
     * Reads the resource row of the page's URI (its last segment is the resource guid or hash).
     */
    public ItemData loadItemData(int position) {
        Uri uri;
        synchronized (this) {
            ItemData known = mItemData.get(position);
            if (known != null) {
                return known;
            }
            if (position < 0 || position >= mUris.size()) {
                return null;
            }
            // The query runs outside the lock so a slow database does not block getCount and the
            // other synchronized calls on the main thread.
            uri = mUris.get(position);
        }
        List<String> segments = uri.getPathSegments();
        // A URI with a linked segment is looked up in the linked resources table.
        boolean linked = segments.contains(EvernoteContract.LinkedResources.ROOT_SEGMENT)
                || segments.contains(EvernoteContract.LinkedNotes.ROOT_SEGMENT);
        String id = uri.getLastPathSegment();
        Uri table = linked ? EvernoteContract.LinkedResources.CONTENT_URI : EvernoteContract.Resources.CONTENT_URI;
        ItemData data = null;
        Cursor cursor = mGalleryFragment.getAccount().getQueryHelper().query(table, RESOURCE_PROJECTION,
                "guid=? OR hash=?", new String[]{id, id}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String mime = cursor.getString(1);
                data = new ItemData(uri, mime != null && mime.startsWith("image/"), linked, mime,
                        cursor.getDouble(2), cursor.getDouble(3), cursor.getLong(4), cursor.getString(5),
                        null, null, cursor.getString(0), cursor.getString(6));
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (data != null) {
            synchronized (this) {
                // The list may have been replaced during the query. The data is stored only if the
                // same URI is still at that position; otherwise it is returned but not kept.
                if (position < mUris.size() && uri.equals(mUris.get(position))) {
                    mItemData.put(position, data);
                }
            }
        }
        return data;
    }

    /**
     * The cached preview of the page, or one decoded now with the smallest power-of-two sample size
     * that keeps both sides within LOW_RES_MAX_SIDE. Null if the image cannot be read.
     */
    public Bitmap loadPreview(ItemData data, int position) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the image size and decodes no pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = mContext.getContentResolver().openInputStream(data.mDataUri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // An unreadable or non-image stream leaves the sizes at 0 or below.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // The size is recorded before the cache check, so it is set even when a cached preview is
        // returned.
        data.mOriginalWidth = bounds.outWidth;
        data.mOriginalHeight = bounds.outHeight;
        Bitmap preview = mLowResolutionBitmapCache.get(position);
        if (preview != null) {
            return preview;
        }
        // Example: 4000x3000 tries 1 (4000 > 1024), 2 (2000 > 1024) and then 4 (1000), giving a
        // preview of about 1000x750.
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > LOW_RES_MAX_SIDE) {
            sampleSize *= 2;
        }
        data.mLowResSampleSize = sampleSize;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // The stream is opened again because the bounds pass has already read the first one.
        try (InputStream in = mContext.getContentResolver().openInputStream(data.mDataUri)) {
            preview = BitmapFactory.decodeStream(in, null, options);
        }
        if (preview != null) {
            // Failed decodes are not cached, so the next load tries again.
            mLowResolutionBitmapCache.put(position, preview);
        }
        return preview;
    }
}
