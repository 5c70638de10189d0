/*
 * Shows the gallery's images in a horizontal, snapping RecyclerView that keeps one item centered,
 * backed by the shared MagicImageContainer and MagicBitmapCache. The adapter binds each image from
 * the cache or a tray-sized fallback, asks the cache for a better-sized bitmap when the cached one
 * is too small or over twice too large, and sizes items so the first and last can sit centered. A
 * gesture detector on each item starts a swipe-to-delete only for a scroll matching the image's
 * rotation; deletions can be recorded as pending for undo and survive recreation. Many actions
 * post a delayed recenter on a main-thread handler, and position changes are reported to the
 * hosting MagicGalleryActivity.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;
import com.evernote.android.multishotcamera.magic.MagicGalleryFullScreenActivity;
import com.evernote.android.multishotcamera.magic.data.PendingDeletedImage;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.magic.ui.BitmapTransitionView;
import com.evernote.android.multishotcamera.magic.ui.SnappingRecyclerView;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.common.app.connector.EvernoteAppStatelessAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GalleryRecyclerViewFragment extends Fragment
{
    public static final String TAG = "GalleryRecyclerViewFragment";

    /**
     * Bundle keys under which onSaveInstanceState stores the position and the pending-delete list;
     * onCreate reads both back.
     */
    private static final String CURRENT_POSITION = "CURRENT_POSITION";
    private static final String PENDING_DELETED_IMAGE = "PENDING_DELETED_IMAGE";

    /**
     * Request code for the full-screen gallery; onActivityResult handles only this code itself and
     * hands every other code to super.
     */
    public static final int REQ_GALLERY_FULL_SCREEN = 539;

    /**
     * The position is set straight on the instance, not in arguments, and onCreate overwrites it
     * with the activity's initial position or the saved one.
     */
    public static GalleryRecyclerViewFragment create(int position)
    {
        GalleryRecyclerViewFragment galleryFragment = new GalleryRecyclerViewFragment();
        galleryFragment.mCurrentPosition = position;
        return galleryFragment;
    }

    private static final boolean DRAG_ENABLED = false;

    /**
     * Partial-update markers sent with notifyItemChanged; the adapter compares them by identity to
     * choose between animating to a new bitmap, resetting rotation or a full rebind, and DRAG
     * zeroes the edge margins.
     */
    public enum Payload
    {
        RESOLUTION_CHANGED,
        MODE_CHANGED,
        DRAG,
        RESET_ROTATION
    }

    /**
     * Fallback for getPosition while there is no RecyclerView or it reports a negative position;
     * also saved in the instance state.
     */
    private int mCurrentPosition;

    private GalleryAdapter mAdapter;

    private MagicGalleryActivity mActivity;

    /**
     * Main-looper handler for the delayed recenter, position and scroll runnables, so they run on
     * the UI thread after the item animations.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MagicImageContainer mImageContainer = MagicImageContainer.instance();
    private final BitmapCache<MagicCacheKey, MagicImage> mCache = MagicBitmapCache.instance().getCache();
    private ItemTouchHelper mItemTouchHelper;

    private Context mApplicationContext;

    private LinearLayoutManager mLayoutManager;
    private SnappingRecyclerView mRecyclerView;
    private View mViewDelete;

    /**
     * Images removed with pending set, in deletion order, each with its id and the position it
     * had; created in onCreate, so the methods that use it without a null check need onCreate to
     * have run.
     */
    private ArrayList<PendingDeletedImage> mPendingDeletedImages;

    /**
     * One shared runnable lets recenterRecyclerView cancel an earlier recenter before posting a
     * new one; the null check skips a run that lands after onDestroyView.
     */
    private final Runnable mRecenterRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mRecyclerView != null)
            {
                mRecyclerView.recenter();
            }
        }
    };

    /**
     * If the image's bitmap is not cached yet, loads it through the cache observable and calls
     * itself again when it arrives, so the MODE_CHANGED rebind has a bitmap to animate to; an
     * empty container returns at once.
     */
    public void onModeChanged(int position)
    {
        if (mImageContainer.isEmpty(false))
        {
            return;
        }

        final int finalPosition = boundedPosition(position);
        final MagicImage image = getImageForPosition(finalPosition);

        Bitmap finalBitmap = getBitmapInCache(image);
        if (finalBitmap == null)
        {
            // load the bitmap first, then try again
            SizeSupport size = mActivity.getImageSize(image, image.getImageMode(), 0);
            mCache.getBitmapObservable(MagicCacheKey.from(image, image.getImageMode(), 0), true, image, size.getWidth(),
                    size.getHeight())
                    .subscribe(new Consumer<Bitmap>()
                    {
                        @Override
                        public void accept(Bitmap bitmap)
                        {
                            onModeChanged(finalPosition);
                        }
                    });
        }
        else if (mAdapter != null)
        {
            mAdapter.notifyItemChanged(finalPosition, Payload.MODE_CHANGED);
            // Recenters only once the change animation is over, because the item's width may
            // change with the new mode.
            recenterRecyclerView(getChangeDuration());
        }
    }

    /**
     * Animates the centered item to its next rotation; needs a laid-out RecyclerView whose center
     * view holds the transition view.
     */
    public void animateRotation()
    {
        View containerView = mRecyclerView.getCenterView();
        View view = containerView.findViewById(R.id.amsc_gallery_item_bitmapTransitionView);
        BitmapTransitionView transitionView = (BitmapTransitionView) view;
        transitionView.rotateToNext(true);
    }

    /**
     * The RESET_ROTATION payload makes the bind rotate the item back to 0 with animation, without
     * reloading its bitmap.
     */
    public void resetRotation(int position)
    {
        mAdapter.notifyItemChanged(position, Payload.RESET_ROTATION);
    }

    /**
     * Deletes the image at the centered position; an empty container returns at once.
     */
    public void deleteImage(boolean pending)
    {
        if (mImageContainer.isEmpty(false))
        {
            return;
        }
        deleteImage(getImageForPosition(getPosition()), pending);
    }

    /**
     * Removes the image from the container and adapter, then rebinds the item that takes its place
     * so its edge margins are recomputed. Example: with 3 images, deleting position 2 rebinds 1;
     * deleting position 0 rebinds the new item 0; deleting the only image gives changePosition -1
     * and reports the gallery cleared.
     */
    public void deleteImage(MagicImage image, boolean pending)
    {
        int position = getPositionForImage(image);
        // Both flags are worked out before the removal, while the item count still includes this
        // image.
        boolean isLastImage = position + 1 == mAdapter.getItemCount();
        boolean wasFirstImage = position == 0;

        if (pending)
        {
            // Recorded before the deletion, because the position comes from the container and the
            // image's id is what the undo looks up later.
            mPendingDeletedImages.add(new PendingDeletedImage(image.getId(), position));
        }
        mImageContainer.deleteImage(image);
        mAdapter.notifyItemRemoved(position);
        Logger.d("image deleted %d", position);

        if (pending)
        {
            mActivity.showUndoOptionImage(mPendingDeletedImages.size());
        }

        // The delay grows by the change duration when a neighbor is rebound, so the recenter and
        // the position update run after every animation has ended.
        long offsetDuration = mRecyclerView.getItemAnimator().getRemoveDuration();
        int changePosition = isLastImage ? position - 1 : position;
        if (changePosition >= 0)
        {
            mActivity.updateImagePosition(changePosition);
            offsetDuration += getChangeDuration();
            mAdapter.notifyItemChanged(changePosition);
        }
        else if (isLastImage && wasFirstImage)
        {
            mActivity.onImagesCleared();
        }

        recenterRecyclerView(offsetDuration);
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mRecyclerView != null)
                {
                    mRecyclerView.updatePosition();
                }
            }
        }, offsetDuration);
    }

    /**
     * One pending image is restored with an insert animation at its old position; several are
     * restored together with a full data refresh. The pending list itself is left as it is here;
     * clearPendingDeletedImages empties it.
     */
    public void undoDelete()
    {
        if (mPendingDeletedImages == null || mPendingDeletedImages.isEmpty())
        {
            return;
        }

        if (mPendingDeletedImages.size() == 1)
        {
            undoDeleteImage(mPendingDeletedImages.get(0));
        }
        else
        {
            undoBulkDelete(new ArrayList<>(mPendingDeletedImages));
        }
    }

    /**
     * Unlike getPendingDeletedImagesCount, there is no null check, so this must follow onCreate.
     */
    public void clearPendingDeletedImages()
    {
        mPendingDeletedImages.clear();
    }

    public int getPendingDeletedImagesCount()
    {
        return mPendingDeletedImages == null ? 0 : mPendingDeletedImages.size();
    }

    /**
     * Jumps without a smooth scroll to the position the full-screen gallery returns in
     * RESULT_POSITION, and only when it differs from the current one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQ_GALLERY_FULL_SCREEN)
        {
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                if (data.hasExtra("RESULT_POSITION"))
                {
                    int pos = getPosition();
                    int newPos = data.getIntExtra("RESULT_POSITION", pos);
                    if (pos != newPos)
                    {
                        scrollToPosition(newPos, false);
                        mActivity.updateImagePosition(newPos);
                    }
                }
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The cast throws if the host is not a MagicGalleryActivity; the application context is kept
     * from the first attach only.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mActivity = (MagicGalleryActivity) context;
        if (mApplicationContext == null)
        {
            mApplicationContext = context.getApplicationContext();
        }
    }

    /**
     * A fresh start takes the activity's initial position; a restore takes the saved position and
     * pending list. Either way the list is non-null when this returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
            mCurrentPosition = mActivity.getInitialPosition();
        }
        else
        {
            mCurrentPosition = savedInstanceState.getInt(CURRENT_POSITION, mCurrentPosition);
            mPendingDeletedImages = savedInstanceState.getParcelableArrayList(PENDING_DELETED_IMAGE);
        }
        if (mPendingDeletedImages == null)
        {
            mPendingDeletedImages = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.amsc_fragment_gallery_recycler_view, container, false);
    }

    /**
     * Detaching the adapter and layout manager and nulling the fields lets the posted runnables
     * and the layout listener see null and skip their work.
     */
    @Override
    public void onDestroyView()
    {
        mRecyclerView.setAdapter(null);
        mRecyclerView.setLayoutManager(null);
        mRecyclerView = null;
        mAdapter = null;
        mLayoutManager = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_POSITION, mCurrentPosition);
        if (mPendingDeletedImages != null)
        {
            outState.putParcelableArrayList(PENDING_DELETED_IMAGE, mPendingDeletedImages);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        mAdapter = new GalleryAdapter();
        mLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);

        mRecyclerView = (SnappingRecyclerView) view.findViewById(R.id.amsc_gallery_recycler_view);
        // Snapping keeps one item centered; the fixed size tells RecyclerView that adapter changes
        // don't resize the RecyclerView itself.
        mRecyclerView.setSnapEnabled(true);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setPositionChangeListener(new SnappingRecyclerView.PositionChangeAdapter()
        {
            @Override
            public void onPositionChanged(int newPosition)
            {
                // Reported positions are clamped to the item range before reaching the activity.
                mActivity.updateImagePosition(boundedPosition(newPosition));
            }
        });

        // With change animations off, notifyItemChanged rebinds the existing holder in place, so
        // the item view can run its own bitmap transition.
        final SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);

        mItemTouchHelper = new ItemTouchHelper(new GalleryItemTouchCallback());
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        // The delete label lives in the activity's layout and starts invisible; the touch callback
        // raises its alpha as a swipe goes on.
        mViewDelete = mActivity.findViewById(R.id.amsc_textView_delete_swipe);
        mViewDelete.setAlpha(0f);

        // Remembers the last non-zero size; when the size changes after the first valid layout,
        // rebinds every item so widths and margins are worked out again, then recenters. The first
        // valid layout only stores the size.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            private int mWidth;
            private int mHeight;

            @Override
            public void onGlobalLayout()
            {
                if (mRecyclerView == null)
                {
                    return;
                }

                int width = mRecyclerView.getWidth();
                int height = mRecyclerView.getHeight();
                if (width > 0 && height > 0)
                {
                    if (mWidth > 0 && mHeight > 0 && (width != mWidth || height != mHeight))
                    {
                        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                        recenterRecyclerView(getChangeDuration());
                    }
                    mWidth = width;
                    mHeight = height;
                }
            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // On restore the RecyclerView's own position is used, otherwise the activity's initial
        // position; nothing scrolls in the empty state.
        int centerPosition = savedInstanceState == null ? mActivity.getInitialPosition() : mRecyclerView
                .getCurrentPosition();
        if (!mActivity.isEmptyState())
        {
            scrollToPosition(boundedPosition(centerPosition), false);
        }
    }

    /**
     * Builds a scale-up animation starting from the bitmap's drawn area, taken as centered in the
     * transition view: a 1080x1920 view with a 1000x600 bitmap gives start (40, 660). Any
     * exception, such as no center view, is logged and gives null.
     */
    public ActivityOptionsCompat createBusinessCardAnimationOptions()
    {
        try
        {
            View containerView = mRecyclerView.getCenterView();
            BitmapTransitionView transitionView = (BitmapTransitionView) containerView.findViewById(R.id
                    .amsc_gallery_item_bitmapTransitionView);
            int imageWidth = transitionView.getFirstBitmapWidth();
            int imageHeight = transitionView.getFirstBitmapHeight();
            int imageXStart = (transitionView.getWidth() - imageWidth) / 2;
            int imageYStart = (transitionView.getHeight() - imageHeight) / 2;
            return ActivityOptionsCompat.makeScaleUpAnimation(transitionView, imageXStart,
                    imageYStart, imageWidth, imageHeight);
        }
        catch (Exception e)
        {
            Logger.e(e);
        }
        return null;
    }

    /**
     * Returns early when the activity shows its rotating-image dialog. The account is copied from
     * the activity's intent into the new one, and the activity starts it with
     * REQ_GALLERY_FULL_SCREEN.
     */
    public void launchFullScreenGallery(int position, @Nullable View animationSourceView)
    {
        if (mActivity.showRotatingImageDialogIfNecessary(2))
        {
            return;
        }

        Intent intent = MagicGalleryFullScreenActivity.create(mActivity, position);
        EvernoteAppStatelessAdapter.Holder.get(getContext()).copyAccount(mActivity.getIntent(), intent);
        if (animationSourceView == null)
        {
            // With no source view given, the centered item's container is used as the animation
            // origin.
            animationSourceView = mRecyclerView.getCenterView().findViewById(R.id.amsc_gallery_item_container);
        }
        if (animationSourceView != null)
        {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeScaleUpAnimation(animationSourceView, 0, 0, animationSourceView.getWidth(),
                            animationSourceView.getHeight());
            // The scale-up grows from the source view's full bounds.
            ActivityCompat.startActivityForResult(mActivity, intent, REQ_GALLERY_FULL_SCREEN, options.toBundle());
        }
        else
        {
            mActivity.startActivityForResult(intent, REQ_GALLERY_FULL_SCREEN);
        }
    }

    /**
     * Prefers the RecyclerView's current position, falls back to mCurrentPosition when there is no
     * view or the position is negative, and clamps the result.
     */
    public int getPosition()
    {
        int position = mRecyclerView == null ? mCurrentPosition : mRecyclerView.getCurrentPosition();
        position = position < 0 ? mCurrentPosition : position;
        return boundedPosition(position);
    }

    private Bitmap getBitmapInCache(MagicImage image)
    {
        MagicCacheKey key = MagicCacheKey.from(image, image.getImageMode(), 0);
        return mCache.getBitmapInCache(key, true);
    }

    /**
     * Adds 100 ms to the change animation's duration; used as the delay before work that must
     * follow a rebind.
     */
    private long getChangeDuration()
    {
        return mRecyclerView.getItemAnimator().getChangeDuration() + 100;
    }

    private MagicImage getImageForPosition(int position)
    {
        return mImageContainer.getImage(position, false);
    }

    private int getPositionForImage(MagicImage image)
    {
        return mImageContainer.getPosition(image, false);
    }

    /**
     * Keeps the container, the adapter and the activity's position in step for a drag move.
     */
    private void moveImage(int fromPosition, int toPosition)
    {
        Logger.d("moveImage from %d to %d", fromPosition, toPosition);
        mImageContainer.movePosition(fromPosition, toPosition);
        mAdapter.notifyItemMoved(fromPosition, toPosition);
        mActivity.updateImagePosition(toPosition);
    }

    /**
     * Clamps to the item range, using the adapter count when it exists and the container size
     * before that. With 5 items, 7 becomes 4 and -2 becomes 0; an empty gallery gives max(0, -1),
     * which is 0.
     */
    private int boundedPosition(int position)
    {
        int count = mAdapter == null ? mImageContainer.getSize(false) - 1 : mAdapter.getItemCount() - 1;
        return Math.max(0, Math.min(position, count));
    }

    /**
     * Cancels any recenter still waiting, so only the latest request runs, after its given delay.
     */
    private void recenterRecyclerView(long offsetDuration)
    {
        mHandler.removeCallbacks(mRecenterRunnable);
        mHandler.postDelayed(mRecenterRunnable, offsetDuration);
    }

    /**
     * When the RecyclerView has no width yet, this also schedules the same call again for its
     * first measurement.
     */
    private void scrollToPosition(final int position, final boolean smoothScroll)
    {
        final int finalPosition = boundedPosition(position);
        final int viewPortWidth = mRecyclerView.getWidth();
        if (viewPortWidth == 0)
        {
            ViewUtil.waitForFirstMeasureMent(mRecyclerView, new ViewUtil.MeasureMeantCallback()
            {
                @Override
                public void onMeasured(View view, int width, int height)
                {
                    scrollToPosition(finalPosition, smoothScroll);
                }
            });
        }

        MagicImage image = getImageForPosition(finalPosition);
        Bitmap originalBitmap = getBitmapInCache(image);
        ViewSizeInfo viewSizeInfo = mAdapter.getViewSizeInfo(image, originalBitmap);
        // The offset centers the item: a 1080 px viewport and an 800 px item give 140.
        int offset = (viewPortWidth - viewSizeInfo.mWidth) / 2;

        if (smoothScroll)
        {
            mRecyclerView.smoothScrollToPosition(finalPosition);
        }
        else
        {
            mLayoutManager.scrollToPositionWithOffset(finalPosition, offset);
        }
        // Recenters shortly after the scroll, later for a smooth scroll.
        recenterRecyclerView(smoothScroll ? 200 : 100);
    }

    /**
     * Restores the image in the container first, so itemCount already includes it.
     */
    private void undoDeleteImage(PendingDeletedImage pendingDeletedImage)
    {
        if (pendingDeletedImage == null)
        {
            return;
        }

        MagicImage image = mImageContainer.getImageById(pendingDeletedImage.getImageId());

        // The item count read next already counts the restored image.
        mImageContainer.undoDeleteImage(image);

        int position = pendingDeletedImage.getPosition();
        int itemCount = mAdapter.getItemCount();
        mAdapter.notifyItemInserted(position);

        Logger.d("undo delete image %d", position);

        long offsetDuration = mRecyclerView.getItemAnimator().getAddDuration();
        // we have to recenter the prev or next item which was potentially changed due to the padding
        if (position == 0 && itemCount > 1)
        {
            mAdapter.notifyItemChanged(1);
            offsetDuration += getChangeDuration();
        }
        else if (position == itemCount - 1 && itemCount > 1)
        {
            mAdapter.notifyItemChanged(itemCount - 2);
            offsetDuration += getChangeDuration();
        }

        // Scrolls to the restored image and reports it only after the insert and change
        // animations.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrollToPosition(position, true);
                mActivity.updateImagePosition(position);
            }
        }, offsetDuration);
    }

    /**
     * Keeps the position from before the restore; the positions stored in the records are not
     * used, and the full refresh replaces per-item animations.
     */
    private void undoBulkDelete(ArrayList<PendingDeletedImage> pendingDeletedImages)
    {
        final int currentPosition = getPosition();
        for (PendingDeletedImage pendingDeletedImage : pendingDeletedImages)
        {
            MagicImage image = mImageContainer.getImageById(pendingDeletedImage.getImageId());
            mImageContainer.undoDeleteImage(image);
        }

        mAdapter.notifyDataSetChanged();
        long offsetDuration = getChangeDuration();
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrollToPosition(currentPosition, true);
                mActivity.updateImagePosition(currentPosition);
            }
        }, offsetDuration);
    }

    /**
     * Stable ids come from image ids, so items keep their identity through moves, removals and
     * inserts.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        public GalleryAdapter()
        {
            super();
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // The view type is the item layout's resource id, so it can be inflated directly.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            if (viewType == R.layout.amsc_gallery_item)
            {
                return new GalleryItemViewHolder(view);
            }
            return null;
        }

        /**
         * Left empty because all binding happens in the payload overload, which RecyclerView calls
         * with an empty payload list for a full bind.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position, @NonNull List<Object>
                payloads)
        {
            if (holder instanceof GalleryItemViewHolder)
            {
                onBindViewHolder((GalleryItemViewHolder) holder, position, payloads);
            }
        }

        /**
         * Binds the bitmap, progress, rotation and outline, asks for a better-sized bitmap when
         * needed, and sets the item's width and edge margins.
         */
        public void onBindViewHolder(final GalleryItemViewHolder holder, final int position, List<Object> payload)
        {
            final MagicImage image = getImageForPosition(position);
            boolean showDateOverlay = image.getImageMode() == ImageMode.POST_IT;

            final Bitmap finalBitmap;
            int currentBitmapAge = 0;

            // Tries the full bitmap first; falling back to the tray bitmap sets currentBitmapAge
            // to 1, which later counts as a lowered resolution.
            Bitmap originalBitmap = getBitmapInCache(image);

            if (originalBitmap == null)
            {
                originalBitmap = mCache.getBitmapInCache(MagicCacheKey.from(image, image.getImageMode(),
                        0, MagicCacheKey.BitmapMode.TRAY), true);
                currentBitmapAge = 1;
            }

            finalBitmap = originalBitmap;

            // The progress bar shows only while the image mode is PROCESSING.
            int visibility = image.getImageMode() == ImageMode.PROCESSING ? View.VISIBLE : View.GONE;
            AnimatorCompat.visibility(holder.mProgressBar, visibility);

            // With a bitmap already shown, a resolution or mode payload animates to the new bitmap
            // over the change duration; MODE_CHANGED also forces animation when the size changes.
            if (holder.mGalleryItemView.getFirstBitmap() != null &&
                    (hasPayload(payload, Payload.RESOLUTION_CHANGED) || hasPayload(payload, Payload.MODE_CHANGED)))
            {
                holder.mGalleryItemView.animateTo(finalBitmap, mRecyclerView.getItemAnimator().getChangeDuration(),
                        showDateOverlay);
                holder.mGalleryItemView.rotate(image.getRotation(), true);
                if (hasPayload(payload, Payload.MODE_CHANGED))
                {
                    holder.mGalleryItemView.setForceAnimationOnSizeChanged(true);
                }
            }
            else if (holder.mGalleryItemView.getFirstBitmap() != null && hasPayload(payload, Payload.RESET_ROTATION))
            {
                holder.mGalleryItemView.rotate(0, true);
            }
            else
            {
                // A full bind sets the bitmap and rotation without animation.
                holder.mGalleryItemView.setFirstBitmap(finalBitmap);
                holder.mGalleryItemView.rotate(image.getRotation(), false);
            }
            holder.mGalleryItemView.setAlpha(1);
            // The outline is off exactly when the date overlay is on, for POST_IT images.
            holder.mGalleryItemView.setOutlineEnabled(!showDateOverlay);

            // check whether the cached bitmap's resolution fits the output size
            boolean resLowered = false;
            boolean resHigher = false;

            SizeSupport outputSize = mActivity.getImageSize(image, image.getImageMode(), 0);

            if (originalBitmap != null)
            {
                if (currentBitmapAge != 0)
                {
                    resLowered = true;
                }
                else if (originalBitmap.getWidth() < outputSize.getWidth() || originalBitmap.getHeight() < outputSize
                        .getHeight())
                {
                    MagicCacheKey key = MagicCacheKey.fromZeroRotation(image);
                    ImageWrapper imageWrapper = mCache.getImageWrapper(key, true, image);
                    resLowered = imageWrapper != null && imageWrapper.getWidth() > originalBitmap.getWidth()
                            && imageWrapper.getHeight() > originalBitmap.getHeight();
                }
                else if (originalBitmap.getWidth() > 2 * outputSize.getWidth() && originalBitmap.getHeight() > 2 *
                        outputSize.getHeight())
                {
                    resHigher = true;
                }
            }

            if (resHigher)
            {
                mCache.removeBitmap(image);
            }

            Payload resolutionChanged = resLowered || resHigher ? Payload.RESOLUTION_CHANGED : null;

            // When the bitmap is missing or the wrong size, loads one at output size; on arrival
            // the holder's current position is notified with RESOLUTION_CHANGED, or with null for
            // a full rebind. Any exception thrown while notifying is logged, not propagated.
            if (finalBitmap == null || resolutionChanged != null)
            {
                MagicCacheKey key = MagicCacheKey.fromZeroRotation(image);
                Payload payload1 = resolutionChanged;
                mCache.getBitmapObservable(key, true, image, outputSize.getWidth(), outputSize.getHeight())
                        .subscribe(new Consumer<Bitmap>()
                        {
                            @Override
                            public void accept(Bitmap bitmap)
                            {

                                try
                                {
                                    notifyItemChanged(holder.getAdapterPosition(), payload1);
                                }
                                catch (Exception e)
                                {
                                    Logger.w(e);
                                }
                            }
                        });
            }

            // Sizes from the bitmap actually shown, or from the cache's record of the image size
            // when none is cached.
            ViewSizeInfo viewSizeInfo = getViewSizeInfo(image, originalBitmap);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.mContainer.getLayoutParams();
            // The first and last items get half the leftover width as outer margin so they can be
            // centered: a 1080 px RecyclerView and an 800 px item give 140. A DRAG payload zeroes
            // both margins.
            if (!hasPayload(payload, Payload.DRAG))
            {
                if (position == 0)
                {
                    layoutParams.leftMargin = (mRecyclerView.getWidth() - viewSizeInfo.mWidth) / 2;
                }
                else
                {
                    layoutParams.leftMargin = 0;
                }
                if (position == getItemCount() - 1)
                {
                    layoutParams.rightMargin = (mRecyclerView.getWidth() - viewSizeInfo.mWidth) / 2;
                }
                else
                {
                    layoutParams.rightMargin = 0;
                }
            }
            else
            {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            }
            layoutParams.width = viewSizeInfo.mWidth;
            // Only the width follows the image; the height always fills the RecyclerView.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.mContainer.setLayoutParams(layoutParams);
        }

        @Override
        public int getItemViewType(int position)
        {
            return R.layout.amsc_gallery_item;
        }

        @Override
        public int getItemCount()
        {
            return mImageContainer.getSize(false);
        }

        /**
         * Pairs with setHasStableIds; the id is the image's own id.
         */
        @Override
        public long getItemId(int position)
        {
            return getImageForPosition(position).getId();
        }

        /**
         * Matches by identity; a null or empty payload list gives false.
         */
        private boolean hasPayload(List<Object> payload, Payload type)
        {
            if (payload != null && !payload.isEmpty())
            {
                for (Object o : payload)
                {
                    if (o == type)
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Fits the image's aspect ratio into the RecyclerView, then shrinks by up to 20% when the
         * image is wider than the viewport. With a 1000x1000 viewport, a 2000x1000 image fits to
         * 1000x500 and the factor 1 - min(0.2, 1) gives 800x400; a 500x1000 image gives 500x1000.
         * An unknown size gives the full viewport.
         */
        private ViewSizeInfo getViewSizeInfo(MagicImage image, Bitmap originalBitmap)
        {
            int width = mRecyclerView.getWidth();
            int height = mRecyclerView.getHeight();

            boolean unknownSize = false;

            int originalWidth = 0;
            int originalHeight = 0;
            if (originalBitmap != null)
            {
                originalWidth = originalBitmap.getWidth();
                originalHeight = originalBitmap.getHeight();
            }
            else
            {
                MagicCacheKey imageZeroKey = MagicCacheKey.fromZeroRotation(image);
                BitmapSize imageSize = mCache.getBitmapSize(imageZeroKey, true, image);
                if (imageSize == null)
                {
                    unknownSize = true;
                }
                else
                {
                    originalWidth = imageSize.getWidth();
                    originalHeight = imageSize.getHeight();
                }
            }

            if (unknownSize)
            {
                return new ViewSizeInfo(width, height);
            }
            else
            {
                float originalRatio = (float) originalWidth / (float) originalHeight;
                float ratio = (float) width / (float) height;
                int fittedWidth;
                int fittedHeight;
                if (originalRatio > ratio)
                {
                    fittedWidth = width;
                    fittedHeight = (int) (fittedWidth / (float) originalWidth * (float) originalHeight);
                }
                else
                {
                    fittedHeight = height;
                    fittedWidth = (int) (fittedHeight / (float) originalHeight * (float) originalWidth);
                }
                float factor = 1 - Math.min(0.2f, Math.max(0, originalRatio - ratio));
                return new ViewSizeInfo((int) (fittedWidth * factor), (int) (fittedHeight * factor));
            }
        }
    }

    /**
     * Pixel width and height worked out by getViewSizeInfo; the private constructor means only
     * this file creates them.
     */
    public static final class ViewSizeInfo
    {
        private final int mWidth;
        private final int mHeight;

        private ViewSizeInfo(int width, int height)
        {
            mWidth = width;
            mHeight = height;
        }
    }

    /**
     * Finds the item's views and routes the bitmap view's touches to a gesture detector: a tap
     * opens the full-screen gallery, and a scroll that begins in the delete direction for the
     * image's rotation starts a swipe.
     */
    public class GalleryItemViewHolder extends RecyclerView.ViewHolder
    {
        private final BitmapTransitionView mGalleryItemView;
        private final ViewGroup mContainer;
        private final View mProgressBar;

        public GalleryItemViewHolder(View itemView)
        {
            super(itemView);

            mContainer = (ViewGroup) itemView.findViewById(R.id.amsc_gallery_item_container);
            mGalleryItemView = (BitmapTransitionView) itemView.findViewById(R.id
                    .amsc_gallery_item_bitmapTransitionView);
            mProgressBar = itemView.findViewById(R.id.amsc_progress_bar);

            final GestureDetectorCompat rotationGestureDetector;
            rotationGestureDetector = new GestureDetectorCompat(mActivity, new GestureDetector.SimpleOnGestureListener()
            {
                // Reset on each down; once the first scroll of a gesture is not a delete swipe,
                // the rest of that gesture's scrolls are ignored.
                private boolean mScrollIgnored;

                @Override
                public boolean onDown(MotionEvent e)
                {
                    mScrollIgnored = false;
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    // Opens the full-screen gallery at this item's adapter position, scaling up
                    // from its container.
                    getFragment().launchFullScreenGallery(getAdapterPosition(), mContainer);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    if (mScrollIgnored)
                    {
                        return false;
                    }

                    int rotation = getRotation();
                    int direction = getSwipeDirection(distanceX, distanceY);
                    // A delete needs UP at 0 degrees, DOWN at 180, RIGHT at 90 and LEFT at 270,
                    // with the direction named by getSwipeDirection.
                    boolean isSwipeToDelete = (rotation == 0 && direction == ItemTouchHelper.UP) ||
                            (rotation == 180 && direction == ItemTouchHelper.DOWN) ||
                            (rotation == 90 && direction == ItemTouchHelper.RIGHT) ||
                            (rotation == 270 && direction == ItemTouchHelper.LEFT);

                    if (isSwipeToDelete)
                    {
                        // Starts the swipe by hand, since automatic item-view swiping is off in
                        // the callback; the callback's UP swipe flag is what lets it proceed.
                        mItemTouchHelper.startSwipe(GalleryItemViewHolder.this);
                        return true;
                    }
                    else
                    {
                        mScrollIgnored = true;
                        return false;
                    }

                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                }

                // The axis with the larger magnitude wins and ties go to horizontal; a positive
                // distanceY gives UP, a negative one DOWN, a positive distanceX RIGHT, a negative
                // one LEFT.
                private int getSwipeDirection(float distanceX, float distanceY)
                {
                    int direction;
                    if (Math.abs(distanceX) < Math.abs(distanceY))
                    {
                        direction = distanceY > 0 ? ItemTouchHelper.UP : ItemTouchHelper.DOWN;
                    }
                    else
                    {
                        direction = distanceX > 0 ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT;
                    }
                    return direction;
                }

                // Folds the view's rotation into 0 to 359 and rounds down to a multiple of 90: -90
                // becomes 270, -360 becomes 0, 135 becomes 90.
                private int getRotation()
                {
                    int rotation = (int) mGalleryItemView.getRotation();
                    if (rotation < 0)
                    {
                        rotation = 360 - Math.abs(rotation) % 360;
                    }
                    rotation = rotation % 360;
                    rotation = rotation / 90 * 90;
                    return rotation;
                }
            });

            // Always returns true, so this view keeps receiving the gesture whatever the
            // detector's callbacks return.
            mGalleryItemView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    rotationGestureDetector.onTouchEvent(event);
                    return true;
                }
            });

        }

        final GalleryRecyclerViewFragment getFragment()
        {
            return GalleryRecyclerViewFragment.this;
        }

    }

    /**
     * Allows left/right drag and upward swipe; swipes only begin through startSwipe, and
     * long-press drag is off.
     */
    public class GalleryItemTouchCallback extends ItemTouchHelper.SimpleCallback
    {
        /**
         * Set in onChildDraw during a swipe and cleared in clearView; a successful swipe uses it
         * to hide the item at once.
         */
        private GalleryItemViewHolder mLastSwipeViewHolder;

        public GalleryItemTouchCallback()
        {
            super(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP);
        }

        @Override
        public boolean isItemViewSwipeEnabled()
        {
            return false;
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder)
        {
            // The swipe must reach 60% of the view's size; drawDeleteButton uses the same fraction
            // of the container height.
            return 0.6f;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            mLastSwipeViewHolder = null;
            Logger.d("clearView position %d", viewHolder.getAdapterPosition());
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float
                animateDy)
        {
            // On a successful swipe the item is made transparent and the settle animation takes
            // zero time, so the deletion shows at once.
            if (animationType == ItemTouchHelper.ANIMATION_TYPE_SWIPE_SUCCESS)
            {
                if (mLastSwipeViewHolder != null)
                {
                    mLastSwipeViewHolder.mGalleryItemView.setAlpha(0);
                }
                return 0;
            }
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView
                .ViewHolder target)
        {
            // Returning true lets ItemTouchHelper call onMoved, which moves the image.
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled()
        {
            return false;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView
                .ViewHolder target, int toPos,
                int x, int y)
        {
            moveImage(fromPos, toPos);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            if (viewHolder != null)
            {
                Logger.d("onSelectedChanged position %d state %d", viewHolder.getAdapterPosition(), actionState);
            }
            else
            {
                Logger.d("onSelectedChanged position null state %d", actionState);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                float dY, int actionState,
                boolean isCurrentlyActive)
        {
            // Only swipes record the holder and fade the delete label; other states are drawn as
            // usual by super.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
            {
                GalleryItemViewHolder holder = (GalleryItemViewHolder) viewHolder;
                mLastSwipeViewHolder = holder;
                drawDeleteButton(holder, holder.mContainer, mViewDelete, dX, dY);
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * Alpha is the vertical travel over the threshold, capped at 1: a 1000 px container gives
         * a 600 px threshold, so dY of -300 gives 0.5.
         */
        private void drawDeleteButton(RecyclerView.ViewHolder holder, View view, View deleteButton, float dX, float dY)
        {
            float translationThreshold = view.getHeight() * getSwipeThreshold(holder);
            float percentage = Math.abs(dY) / translationThreshold;
            percentage = Math.min(1, percentage);

            deleteButton.setAlpha(percentage);
        }

        /**
         * Deletes the image at the centered position as pending, so it can be undone, then fades
         * the delete label out over 250 ms.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir)
        {
            Logger.d("onSwiped position %d, direction %d", viewHolder.getAdapterPosition(), swipeDir);
            deleteImage(true);
            mViewDelete.animate().alpha(0f).setDuration(250L);
        }
    }
}
