/*
 * Shows the captured images as a horizontal strip in a RecyclerView; swiping an item up deletes it
 * with a time-limited undo, long-pressing starts a drag to reorder, and tapping opens the gallery.
 * Tray positions are container positions plus at most one extra slot for the pending-deleted
 * image, which is gone from the container but still shown as an undo cell; getImageForPosition and
 * getPositionForImage convert between the two. mImageCount, mValidPositions and
 * mPendingDeletedImage are shared by the fragment, the adapter and the touch callback, and every
 * change to them is paired with the matching adapter notification. A main-thread Handler commits
 * the pending delete after REMOVE_UNDO_OPTION_DELAY unless undo, a new swipe, a tap, a long press
 * or leaving a capture state commits or cancels it first.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.data.PendingDeletedImage;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.ui.BitmapTransitionView;
import com.evernote.android.multishotcamera.magic.ui.SmoothProgressBar;
import com.evernote.android.multishotcamera.magic.ui.TrayItemView;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.SparseBooleanKeyLongArray;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Relies on mImageContainer, mActivity and mState from ImagePreviewFragment, and receives image
 * events from it through the overridden notify and on methods.
 */
public class TrayFragment extends ImagePreviewFragment {

    /**
     * Cell size for one tray item, built by getViewSizeInfo; mProcessing is true when neither a
     * bitmap nor a known size exists, so the cell is shown with zero width.
     */
    public static final class ViewSizeInfo {

        private final int mWidth;
        private final int mHeight;
        private final boolean mProcessing;

        private ViewSizeInfo(int width, int height, boolean processing) {
            mWidth = width;
            mHeight = height;
            mProcessing = processing;
        }
    }

    /**
     * Payloads for partial item rebinds.
     */
    public enum Payload {
        /**
         * Sent by onImageProcessed; on rebind it crossfades to the new bitmap, fades out the
         * progress bar and may scroll to a cell that got wider.
         */
        PROCESSING_FINISHED,
        /**
         * Posted when a bind found the RecyclerView with no height yet, so the item is bound again
         * after layout.
         */
        CONTAINER_MEASURED,
    }

    /**
     * Milliseconds the undo cell stays before the pending delete is committed by
     * mRemoveUndoRunnable.
     */
    private static final long REMOVE_UNDO_OPTION_DELAY = 4000;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String IMAGE_COUNT = "IMAGE_COUNT";
    private static final String VALID_POSITIONS = "VALID_POSITIONS";
    private static final String PENDING_DELETED_IMAGE = "PENDING_DELETED_IMAGE";

    /**
     * Runs the undo timeout and the deferred adapter notifications on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BitmapCache<MagicCacheKey, MagicImage> mCache = MagicBitmapCache.instance().getCache();

    /**
     * Commits the pending delete when the undo time runs out; the null check matters because
     * invalidatePendingDeleteImage uses mAdapter, which onDestroyView clears.
     */
    private final Runnable mRemoveUndoRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null) {
                invalidatePendingDeleteImage();
            }
        }
    };

    /**
     * Taken from the first onAttach only and used to look up the tray texture size while binding.
     */
    private Context mApplicationContext;
    private LinearLayoutManager mLayoutManager;
    private TrayAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Ids of the images the tray currently shows; the delete path removes the id, and undo and new
     * images add it back. Binding clears the bitmap of any image whose id isn't marked valid here.
     */
    private SparseBooleanKeyLongArray mValidPositions;
    /**
     * Id and tray position of the image removed from the container but still shown as an undo
     * cell, or null when no delete is pending.
     */
    private PendingDeletedImage mPendingDeletedImage;

    /**
     * Images shown, excluding the pending slot; getTraySize adds one while a delete is pending.
     */
    private int mImageCount;
    /**
     * Set only by initImageCount, so after a restore in onCreate the first getItemCount call
     * recounts from the container.
     */
    private boolean mImageCountInitialized;

    /**
     * Maps a tray position to an image. With a pending slot at 2: tray position 2 gives the
     * pending image by id, 3 gives container index 2, and 1 gives container index 1. Only the
     * branch without a pending slot turns an out-of-range index into null.
     */
    @Nullable
    private MagicImage getImageForPosition(int position) {
        if (mPendingDeletedImage == null) {
            try {
                return mImageContainer.getImage(position, false);
            } catch (IndexOutOfBoundsException ex) {
                Logger.w(ex);
                return null;
            }

        } else if (mPendingDeletedImage.getPosition() == position) {
            return mImageContainer.getImageById(mPendingDeletedImage.getImageId());

        } else if (mPendingDeletedImage.getPosition() < position) {
            return mImageContainer.getImage(position - 1, false);

        } else {
            return mImageContainer.getImage(position, false);
        }
    }

    /**
     * Returns 0 when no image is found; the adapter uses the result as its stable item id.
     */
    private long getImageIdForPosition(int position) {
        MagicImage image = getImageForPosition(position);
        return image != null ? image.getId() : 0;
    }

    /**
     * Reverse of getImageForPosition: with a pending slot at 2, container position 1 stays 1 while
     * container position 2 becomes tray position 3, since the pending slot comes first.
     */
    private int getPositionForImage(MagicImage image) {
        int position = mImageContainer.getPosition(image, false);
        if (mPendingDeletedImage == null || position < mPendingDeletedImage.getPosition()) {
            return position;
        } else {
            return position + 1;
        }
    }

    /**
     * Tray positions are passed to the container unchanged; onLongPress commits any pending delete
     * before dragging, so the two position spaces match during a drag.
     */
    private void moveImage(int from, int to) {
        Logger.d("moveImage from %d to %d", from, to);
        mImageContainer.movePosition(from, to);
        mAdapter.notifyItemMoved(from, to);
    }

    /**
     * Swiping while another delete is pending commits that one first; its slot then disappears, so
     * later positions move down by one. With a pending slot at 1, a swipe on tray position 3
     * deletes the image now at 2. The new image leaves the container, the valid ids and the count,
     * but the tray size is unchanged because the pending slot replaces it, so notifyItemChanged
     * rebinds that position as the undo view type.
     */
    private void deleteImage(int position) {
        if (mPendingDeletedImage != null) {
            if (position > mPendingDeletedImage.getPosition()) {
                position--;
            }

            invalidatePendingDeleteImage();
        }

        MagicImage imageDeleted = getImageForPosition(position);
        if (imageDeleted == null) {
            return;
        }

        mPendingDeletedImage = new PendingDeletedImage(imageDeleted.getId(), position);

        mValidPositions.delete(imageDeleted.getId());
        mImageContainer.deleteImage(imageDeleted);
        mImageCount--;

        mAdapter.notifyItemChanged(position);
        Logger.d("image deleted %d", position);

        // Any earlier timer was removed by invalidatePendingDeleteImage above, so only one undo
        // timeout is scheduled.
        mHandler.postDelayed(mRemoveUndoRunnable, REMOVE_UNDO_OPTION_DELAY);
    }

    /**
     * Cancels the timeout and puts the image back into the container and the valid ids; the tray
     * size stays the same, so notifyItemChanged switches the slot back to a normal item. A
     * restored business card is handed to the capture fragment again.
     */
    private void undoDeleteImage() {
        if (mPendingDeletedImage == null) {
            return;
        }

        mHandler.removeCallbacks(mRemoveUndoRunnable);

        MagicImage image = mImageContainer.getImageById(mPendingDeletedImage.getImageId());
        mValidPositions.put(mPendingDeletedImage.getImageId(), true);

        // Later code uses the image the container returns, not the one looked up by id.
        image = mImageContainer.undoDeleteImage(image);
        mImageCount++;

        int position = mPendingDeletedImage.getPosition();
        mPendingDeletedImage = null;

        mAdapter.notifyItemChanged(position);
        Logger.d("undo delete image %d", position);

        if (image.getImageMode() == ImageMode.BUSINESS_CARD) {
            mActivity.getCameraCaptureFragment().handleBusinessCard(image);
        }
    }

    /**
     * Tap, swipe and long press only act while the state machine is in a preview state.
     */
    private boolean trayActionPossible() {
        return mState.isPreviewState();
    }

    /**
     * Called from getItemCount; if the recount changes the tray size the adapter must be told, but
     * notifyDataSetChanged throws IllegalStateException during a layout or scroll pass, so it is
     * then retried from the Handler.
     */
    private void initImageCountIfNecessary() {
        if (!mImageCountInitialized) {
            final int oldTraySize = getTraySize();
            initImageCount();

            // the adapter may be in a layout pass, in that case notify it via the Handler
            if (getTraySize() != oldTraySize && mAdapter != null) {
                try {
                    mAdapter.notifyDataSetChanged();
                } catch (IllegalStateException ex) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    Logger.e(ex);
                }
            }
        }
    }

    /**
     * Rebuilds the count and the valid ids from the container; mPendingDeletedImage is left as it
     * is.
     */
    private void initImageCount() {
        mImageCount = mImageContainer.getSize(false);

        mValidPositions = new SparseBooleanKeyLongArray();
        for (int i = 0; i < mImageCount; i++) {
            mValidPositions.put(mImageContainer.getImage(i, false).getId(), true);
        }

        mImageCountInitialized = true;
    }

    /**
     * Commits the pending delete: cancels the timeout and removes the slot from the adapter. The
     * empty check runs even when nothing was pending, so the activity hears about an empty tray on
     * any call. mAdapter must be set, which the timeout runnable checks first.
     */
    private void invalidatePendingDeleteImage() {
        mHandler.removeCallbacks(mRemoveUndoRunnable);

        if (mPendingDeletedImage != null) {
            int position = mPendingDeletedImage.getPosition();
            mPendingDeletedImage = null;
            mAdapter.notifyItemRemoved(position);
        }

        if (mAdapter.getItemCount() == 0) {
            mActivity.onImagesCleared();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_tray, container, false);
    }

    /**
     * Change animations are turned off so the many notifyItemChanged calls (undo cell swaps,
     * payload rebinds) redraw in place instead of crossfading the whole cell. Items drag left or
     * right and swipe up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.amsc_tray_recycler_view);
        mAdapter = new TrayAdapter();

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new TrayItemView.Divider());
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);

        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        ItemTouchHelper.Callback callback = new TrayItemTouchCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Detaches the adapter and layout manager and drops the references; the timeout runnable and
     * runNewImageAnimation check for these nulls.
     */
    @Override
    public void onDestroyView() {
        mRecyclerView.setAdapter((RecyclerView.Adapter) null);
        mRecyclerView.setLayoutManager((RecyclerView.LayoutManager) null);
        mRecyclerView = null;
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    /**
     * Only the first attach sets the application context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (mApplicationContext == null) {
            mApplicationContext = context.getApplicationContext();
        }
    }

    /**
     * A fresh start counts from the container; a restore reads the saved state and, when a delete
     * was pending, restarts the undo timeout with the full delay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            initImageCount();

        } else {
            // The default is the field's current value, which is 0 on a new instance.
            mImageCount = savedInstanceState.getInt(IMAGE_COUNT, mImageCount);
            mValidPositions = savedInstanceState.getParcelable(VALID_POSITIONS);
            mPendingDeletedImage = savedInstanceState.getParcelable(PENDING_DELETED_IMAGE);

            if (mPendingDeletedImage != null) {
                mHandler.postDelayed(mRemoveUndoRunnable, REMOVE_UNDO_OPTION_DELAY);
            }
        }
    }

    /**
     * Leaving either capture state commits any pending delete, so no undo cell remains once
     * capturing has ended.
     */
    @Override
    public void onStateChangeExtension(State oldState, State newState) {
        switch (oldState) {
            case CAPTURING_MAGIC:
            case CAPTURING_USER:
                invalidatePendingDeleteImage();
                break;
            default:
                break;
        }
    }

    /**
     * The adapter count includes the pending slot, so equal counts mean nothing was added or
     * removed in the gallery and a full rebind is enough; otherwise the count and valid ids are
     * rebuilt.
     */
    @Override
    public void onGalleryActivityResult() {
        if (mAdapter.getItemCount() == mImageContainer.getSize(false)) {
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
        } else {
            // image count modified
            initImageCount();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The payload lets the bind crossfade the finished bitmap and hide the progress bar with an
     * animation.
     */
    @Override
    public void onImageProcessed(MagicImage image) {
        mAdapter.notifyItemChanged(getPositionForImage(image), Payload.PROCESSING_FINISHED);
    }

    /**
     * Ignores images the tray doesn't track; the caller's position is used as the adapter position
     * as given.
     */
    @Override
    public void notifyImageRemoved(MagicImage image, int position) {
        if (isShowingImage(image)) {
            mImageCount--;
            mValidPositions.delete(image.getId());
            mAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void notifyImageChanged(MagicImage image) {
        mAdapter.notifyItemChanged(getPositionForImage(image));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(IMAGE_COUNT, mImageCount);
        outState.putParcelable(VALID_POSITIONS, mValidPositions);
        outState.putParcelable(PENDING_DELETED_IMAGE, mPendingDeletedImage);
    }

    /**
     * An image is shown when its id is present in mValidPositions.
     */
    public boolean isShowingImage(MagicImage image) {
        return mValidPositions.indexOfKey(image.getId()) >= 0;
    }

    /**
     * The new image is taken to be the last one, so it lands right after the current items: with 3
     * items it goes to position 3 and the count becomes 4. With a pending slot before it,
     * getImageIdForPosition reads container index 3 - 1 = 2, the last image.
     */
    @Override
    public void runNewImageAnimation() {
        if (mAdapter != null && mLayoutManager != null) {
            int oldImageCount = mAdapter.getItemCount();
            int imageCount = oldImageCount + 1;
            int position = imageCount - 1;
            Logger.d("runNewImageAnimation newImageCount %d, oldImageCount %d, position %d, pendingDeletedImage %s",
                imageCount, mImageCount, position, mPendingDeletedImage);

            mImageCount++;
            mValidPositions.put(getImageIdForPosition(position), true);
            mAdapter.notifyItemInserted(position);
            // Item decorations are recomputed so the divider accounts for the added item.
            mRecyclerView.invalidateItemDecorations();
            mLayoutManager.scrollToPosition(position);
        } else {
            Logger.w("runNewImageAnimation mAdapter %s mLayoutManager %s, stop new image animation");
        }
    }

    /**
     * Image count plus one while an undo slot is shown.
     */
    @Override
    public int getTraySize() {
        return mImageCount + (mPendingDeletedImage == null ? 0 : 1);
    }

    /**
     * Returns null when the item isn't laid out on screen, so no scale-up animation is built.
     */
    @Override
    public ActivityOptionsCompat createBusinessCardAnimationOptions(MagicImage image) {
        int position = getPositionForImage(image);

        View v = mLayoutManager.findViewByPosition(position);
        if (v != null)
            v = v.findViewById(R.id.amsc_tray_item_view);
        if (v == null)
            return null;

        return ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
    }

    /**
     * Stable ids are image ids; the view type is the layout resource id, so onCreateViewHolder can
     * inflate it directly.
     */
    public class TrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public TrayAdapter() {
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            // Lazy count initialization runs on the first query after a restore.
            initImageCountIfNecessary();
            return getTraySize();
        }

        @Override
        public long getItemId(int position) {
            return getImageIdForPosition(position);
        }

        @Override
        public int getItemViewType(int position) {
            if (mPendingDeletedImage != null && mPendingDeletedImage.getPosition() == position) {
                return R.layout.amsc_tray_pending_delete;
            }

            return R.layout.amsc_tray_item;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position, null);
        }

        /**
         * Unknown view types yield null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

            if (viewType == R.layout.amsc_tray_item) {
                return new TrayItemViewHolder(v);
            } else if (viewType == R.layout.amsc_tray_pending_delete) {
                return new PendingDeletedImageViewHolder(v);
            }

            return null;
        }

        /**
         * Routes to the typed overloads below; payloads is null when called from the two-argument
         * version.
         */
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof TrayItemViewHolder) {
                onBindViewHolder((TrayItemViewHolder) holder, position, payloads);
            } else if (holder instanceof PendingDeletedImageViewHolder) {
                onBindViewHolder((PendingDeletedImageViewHolder) holder, position, payloads);
            }
        }

        /**
         * Sizes the cell from the cached bitmap or the known image size, shows or hides the
         * progress bar, sets the bitmap only for valid ids, and starts loading the bitmap when it
         * isn't cached yet.
         */
        public void onBindViewHolder(final TrayItemViewHolder holder, int position, List<Object> payloads) {
            MagicImage image = getImageForPosition(position);
            if (image == null) {
                return;
            }
            Bitmap bitmap = mCache.getBitmapInCache(MagicCacheKey.fromTray(image), true);

            final boolean isProcessingFinished = hasPayload(payloads, Payload.PROCESSING_FINISHED);

            ViewSizeInfo sizeInfo = getViewSizeInfo(image, bitmap);

            boolean scrollToPosition = false;
            ViewGroup.MarginLayoutParams mlpItem = (ViewGroup.MarginLayoutParams) holder.mItemView.getLayoutParams();

            // if the image got larger, maybe scroll so the user notices
            if (isProcessingFinished
                && mlpItem.width > 0
                && mlpItem.height > 0
                && sizeInfo.mWidth > mlpItem.width) {

                scrollToPosition = true;
            }

            mlpItem.width = sizeInfo.mWidth;
            mlpItem.height = sizeInfo.mHeight;
            holder.mItemView.setLayoutParams(mlpItem);

            ViewGroup.MarginLayoutParams mlpProgress = (ViewGroup.MarginLayoutParams) holder.mProgressBar.getLayoutParams();
            mlpProgress.width = sizeInfo.mWidth;
            holder.mProgressBar.setLayoutParams(mlpProgress);

            // Shown while processing, faded out after processing ends, otherwise hidden at once
            // unless a fade-out is still running.
            if (image.getImageMode() == ImageMode.PROCESSING) {
                AnimatorCompat.visibility(holder.mProgressBar, View.VISIBLE);
            } else if (isProcessingFinished) {
                AnimatorCompat.visibility(holder.mProgressBar, View.GONE);
            } else if (!AnimatorCompat.isVisibilityAnimationRunning(holder.mProgressBar, View.GONE)) {
                holder.mProgressBar.setVisibility(View.GONE);
            }

            if (mValidPositions.get(image.getId())) {

                if (bitmap != null) {

                    // Crossfade over 250 ms only when processing just finished and a previous
                    // bitmap is on screen; otherwise the bitmap is set directly.
                    if (isProcessingFinished && holder.mItemView.getFirstBitmap() != null) {
                        holder.mItemView.animateTo(bitmap, 250);
                    } else {
                        holder.mItemView.setFirstBitmap(bitmap);
                    }
                }
            } else {
                // the image isn't valid anymore, clear the possibly recycled view
                holder.mItemView.setFirstBitmap(null);
            }

            // Square bound used for both width and height of the tray bitmap.
            int textureSize = MagicBitmapCache.instance().getTraySize(mApplicationContext);
            // When the size is known but the bitmap isn't cached, load it and rebind this item
            // once it arrives, keeping PROCESSING_FINISHED so the crossfade still runs. Otherwise
            // the mode-specific tray key is requested with no consumer, so the only effect is to
            // load it into the cache.
            if (!sizeInfo.mProcessing && bitmap == null) {
                mCache.getBitmapObservable(MagicCacheKey.fromTray(image), true, image, textureSize, textureSize).subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        Payload payload = isProcessingFinished ? Payload.PROCESSING_FINISHED : null;
                        notifyItemChanged(holder.getAdapterPosition(), payload);
                    }
                });
            } else {
                MagicCacheKey key = MagicCacheKey.from(image, image.getImageMode(), 0, MagicCacheKey.BitmapMode.TRAY);
                mCache.getBitmapObservable(key, true, image, textureSize, textureSize).observeOn(Schedulers.io()).subscribe();
            }

            // Example: the cell at position 5 grew and item 4 was the last fully visible one, so
            // the tray scrolls to show 5.
            if (scrollToPosition && mLayoutManager.findLastCompletelyVisibleItemPosition() == position - 1) {
                // only scroll smoothly when we're at the right most end
                mRecyclerView.smoothScrollToPosition(position);
            }

            // Both are zero when the RecyclerView has no height yet, since the height feeds the
            // width calculation.
            if (sizeInfo.mWidth == 0 && sizeInfo.mHeight == 0) {
                // the views aren't measured yet, bind again later
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(holder.getAdapterPosition(), Payload.CONTAINER_MEASURED);
                    }
                });
            }
        }

        /**
         * The undo cell gets the same size the image cell had, so the strip doesn't shift when the
         * slot turns into an undo cell.
         */
        public void onBindViewHolder(final PendingDeletedImageViewHolder holder, int position, List<Object> payloads) {
            MagicImage image = getImageForPosition(position);
            if (image == null) {
                return;
            }
            Bitmap bitmap = mCache.getBitmapInCache(MagicCacheKey.fromTray(image), true);

            ViewSizeInfo sizeInfo = getViewSizeInfo(image, bitmap);

            ViewGroup.LayoutParams lp = holder.mViewUndo.getLayoutParams();
            lp.width = sizeInfo.mWidth;
            lp.height = sizeInfo.mHeight;
            holder.mViewUndo.setLayoutParams(lp);

            if (sizeInfo.mWidth == 0 && sizeInfo.mHeight == 0) {
                // the views aren't measured yet, bind again later
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(holder.getAdapterPosition(), Payload.CONTAINER_MEASURED);
                    }
                });
            }
        }

        /**
         * Null payloads come from the two-argument bind and count as no payload.
         */
        private boolean hasPayload(List<Object> payloads, Payload payload) {
            return payloads != null && payloads.contains(payload);
        }

        /**
         * Every cell is as tall as the RecyclerView, and the width keeps the image's aspect ratio.
         * For a height of 200 and a 400 by 300 image, 200 / 300 * 400 = 266.67, truncated to 266.
         * With no bitmap and no known size the width is 0 and mProcessing is true.
         */
        private ViewSizeInfo getViewSizeInfo(MagicImage image, Bitmap bitmap) {

            final int height = mRecyclerView.getHeight();
            final boolean showTombstone;
            final int width;
            final int widthOfImage;
            final int heightOfImage;
            if (bitmap != null) {
                showTombstone = false;
                widthOfImage = bitmap.getWidth();
                heightOfImage = bitmap.getHeight();
            } else {
                BitmapSize bs = mCache.getBitmapSize(image);
                if (bs == null) {
                    showTombstone = true;
                    widthOfImage = 0;
                    heightOfImage = 0;
                } else {
                    showTombstone = false;
                    widthOfImage = bs.getWidth();
                    heightOfImage = bs.getHeight();
                }
            }

            if (showTombstone) {
                width = 0;
            } else {
                width = (int) ((float) height / heightOfImage * widthOfImage);
            }

            return new ViewSizeInfo(width, height, showTombstone);
        }
    }

    /**
     * All touches on the image go through one gesture detector, which decides between tap, swipe
     * and long press.
     */
    public class TrayItemViewHolder extends RecyclerView.ViewHolder {

        private final BitmapTransitionView mItemView;
        private final SmoothProgressBar mProgressBar;
        private final View mViewDelete;

        public TrayItemViewHolder(View itemView) {
            super(itemView);

            mItemView = (BitmapTransitionView) itemView.findViewById(R.id.amsc_tray_item_view);
            mProgressBar = (SmoothProgressBar) itemView.findViewById(R.id.amsc_smooth_progress_bar);
            mProgressBar.setSmoothProgressDrawableColor(0xFF8C8C8C);

            mViewDelete = itemView.findViewById(R.id.amsc_textView_delete);
            // The delete label stays invisible until drawDeleteButton fades it in during a swipe.
            mViewDelete.setAlpha(0);

            final GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(mActivity, new GestureDetector.SimpleOnGestureListener() {
                // Reset on every down event, so each gesture gets one chance to become a swipe.
                private boolean mScrollIgnored;

                @Override
                public boolean onDown(MotionEvent e) {
                    mScrollIgnored = false;
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (trayActionPossible()) {
                        invalidatePendingDeleteImage();

                        MagicImage image = getImageForPosition(getAdapterPosition());
                        if (image == null) {
                            return false;
                        }
                        int position = mImageContainer.getPosition(image, false);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(mItemView, 0, 0, mItemView.getWidth(), mItemView.getHeight());
                        mActivity.launchGallery(position, options, null);
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // a mostly vertical upward scroll starts the swipe, anything else is ignored until the next down event
                    if (!mScrollIgnored && trayActionPossible()) {
                        // distanceY is the previous minus the current y, so a positive value means
                        // the finger moved up.
                        if (distanceY > 0 && Math.abs(distanceX) < Math.abs(distanceY)) {
                            mItemTouchHelper.startSwipe(TrayItemViewHolder.this);
                            return true;
                        } else {
                            mScrollIgnored = true;
                        }
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (trayActionPossible()) {
                        invalidatePendingDeleteImage();
                        mItemTouchHelper.startDrag(TrayItemViewHolder.this);
                    }
                }
            });

            // Returning true consumes every touch event on the image view.
            mItemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetectorCompat.onTouchEvent(event);
                    return true;
                }
            });
        }
    }

    /**
     * Holds the undo cell shown in the pending-delete slot.
     */
    public class PendingDeletedImageViewHolder extends RecyclerView.ViewHolder {

        private final View mViewUndo;

        public PendingDeletedImageViewHolder(View itemView) {
            super(itemView);

            mViewUndo = itemView.findViewById(R.id.amsc_undo_container);
            mViewUndo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPendingDeletedImage != null && mPendingDeletedImage.getPosition() == getAdapterPosition()) {
                        // make sure it's still the right option
                        undoDeleteImage();
                    }
                }
            });
        }
    }

    /**
     * Dragging runs left or right and swiping runs up, but both are started by the gesture
     * detector, since the automatic triggers are turned off below.
     */
    public class TrayItemTouchCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * Set while drawing a swipe so getAnimationDuration can hide that item; cleared in
         * clearView.
         */
        private TrayItemViewHolder mLastSwipeViewHolder;

        public TrayItemTouchCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        /**
         * The swiped position becomes the new pending delete.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            Logger.d("onSwiped position %d, direction %d", viewHolder.getAdapterPosition(), direction);
            deleteImage(viewHolder.getAdapterPosition());
        }

        /**
         * Accepting every target makes ItemTouchHelper call onMoved each time the dragged item
         * passes another one.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        /**
         * Each step moves the image in the container and in the adapter together.
         */
        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            moveImage(fromPos, toPos);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder != null) {
                Logger.d("onSelectedChanged position %d state %d", viewHolder.getAdapterPosition(), actionState);
            } else {
                Logger.d("onSelectedChanged position null state %d", actionState);
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * The swipe-success path set the alphas to 0, and holders are recycled, so both are
         * restored here. Only TrayItemViewHolder ever starts a swipe or drag, which is what the
         * cast depends on.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            TrayItemViewHolder h = (TrayItemViewHolder) viewHolder;
            h.mItemView.setAlpha(1f);
            h.mViewDelete.setAlpha(0f);

            mLastSwipeViewHolder = null;
            Logger.d("clearView position %d", viewHolder.getAdapterPosition());
            super.clearView(recyclerView, viewHolder);
        }

        /**
         * Returning 0 for a successful swipe ends the animation at once, after the item and label
         * have been hidden.
         */
        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            if (animationType != ItemTouchHelper.ANIMATION_TYPE_SWIPE_SUCCESS) {
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
            }

            // no animation for a successful swipe, hide the item right away
            if (mLastSwipeViewHolder != null) {
                mLastSwipeViewHolder.mItemView.setAlpha(0f);
                mLastSwipeViewHolder.mViewDelete.setAlpha(0f);
            }
            return 0;
        }

        /**
         * The swipe must travel 1.2 times the item's size before it counts; for a 200 px tall item
         * that is 240 px.
         */
        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return 1.2f;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // swipes are started manually from the gesture detector
            return false;
        }

        /**
         * Drags are started from onLongPress after the pending delete is committed.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        /**
         * The delete label is drawn only during a swipe, not during a drag.
         */
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                mLastSwipeViewHolder = (TrayItemViewHolder) viewHolder;
                drawDeleteButton(mLastSwipeViewHolder, mLastSwipeViewHolder.mItemView, mLastSwipeViewHolder.mViewDelete, dX, dY);
            }

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * On the first draw the label is moved up by 1.3 times its own height; after that its
         * translation is no longer 0, so it isn't moved again. Alpha grows with swipe distance: a
         * 200 px item has a 240 px threshold, so dY of -120 gives alpha 0.5, and 1 is reached at
         * 240. The label stays hidden once the item itself has been faded to 0.
         */
        private void drawDeleteButton(RecyclerView.ViewHolder viewHolder, View itemView, View deleteView, float dX, float dY) {
            // translate and fade the delete label manually, depending on the swipe distance
            if (deleteView.getTranslationY() == 0) {
                deleteView.setTranslationY(deleteView.getHeight() * -1.3f);
            }

            float ySwipeThreshold = itemView.getHeight() * getSwipeThreshold(viewHolder);
            float alpha = Math.min(1f, Math.abs(dY) / ySwipeThreshold);

            deleteView.setAlpha(itemView.getAlpha() != 0 ? alpha : 0);
        }
    }
}
