/*
 * Shows the collected images in a ViewPager, one ImageView per page, and lets the hosting
 * CollectGalleryActivity ignore, restore or save them. The fragment keeps its own copy of the
 * image container's list. Between onStart and onStop it refreshes that copy from the container's
 * change stream, and it reports the current position to the activity on every page change and list
 * change. Decisions are written to the container asynchronously; the list changes only through the
 * change events, never through those calls. Bitmap loads run on the io scheduler and are tracked
 * in the same CompositeDisposable as the change subscription.
 */
package com.evernote.android.collect.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.image.CollectCacheKey;
import com.evernote.android.collect.image.CollectImage;
import com.evernote.android.collect.image.CollectImageContainer;
import com.evernote.android.collect.image.ImageChangeEvent;
import com.evernote.android.media.processor.MediaProcessorDecision;
import com.evernote.android.multishotcamera.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The carousel of the collected images still to review, newest first. The image in the middle can be
 * ignored (with undo until the pending deletions are cleared) or saved as a note; tapping it opens the
 * full-screen gallery (request code 539), whose final position is taken over on return.
 * <p>
 * The image list is readable before the view exists: it is the image container's list then.
 */
public class CollectGalleryFragment extends Fragment {

    private static final int REQUEST_CODE_FULL_SCREEN = 539;

    public CollectGalleryActivity mActivity;
    public ViewPager mViewPager;
    public ImagesAdapter mAdapter;
    /** The shown images; null until the view exists. */
    public List<CollectImage> mImages;
    /**
     * Holds the images ignored since the last clear, in the order they were ignored. Its size is
     * what showUndoOptionImage receives, and undoDelete restores all of them at once.
     */
    public final List<CollectImage> mPendingDeletedImages = new ArrayList<>();
    /**
     * Null before the first onStart. After onStop it is disposed, and a load added to a disposed
     * CompositeDisposable is disposed at once, so such a page shows no bitmap.
     */
    public CompositeDisposable mDisposable;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (CollectGalleryActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A copy, so the adapter's list changes only when onImagesChanged refills it, not whenever
        // the container's list changes.
        mImages = new ArrayList<>(getImageContainer().getImages());
        mAdapter = new ImagesAdapter();
        mViewPager = new ViewPager(inflater.getContext());
        // Views save their state only when they have an id, so this lets the ViewPager restore its
        // current page after recreation.
        mViewPager.setId(View.generateViewId());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageMargin(ViewUtil.dpToPixels(inflater.getContext(), 16f));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mActivity.updateImagePosition(position);
            }
        });
        // After a restore the ViewPager keeps its saved page, so the initial position is applied
        // only on first creation. It is clamped: an initial position of 7 with 3 images gives page
        // 2.
        if (savedInstanceState == null && !mImages.isEmpty()) {
            mViewPager.setCurrentItem(Math.min(mActivity.getInitialPosition(), mImages.size() - 1), false);
        }
        return mViewPager;
    }

    @Override
    public void onStart() {
        super.onStart();
        mDisposable = new CompositeDisposable();
        mDisposable.add(getImageContainer().observeImageChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ImageChangeEvent>() {
                    @Override
                    public void accept(ImageChangeEvent event) {
                        onImagesChanged(event.getAllImages());
                    }
                }));
    }

    @Override
    public void onStop() {
        // Disposing stops the change events and cancels every bitmap load still tracked; pages
        // already shown keep their bitmap.
        mDisposable.dispose();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Dropped so that getImages and getPosition fall back to the container and the activity
        // while no view exists.
        mViewPager = null;
        mImages = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE_FULL_SCREEN) {
            // The pager is gone if the view was destroyed while the full-screen gallery was open;
            // the returned position is then dropped.
            if (resultCode == Activity.RESULT_OK && data != null && mViewPager != null) {
                int position = data.getIntExtra(CollectGalleryFullScreenActivity.RESULT_POSITION, -1);
                // A position outside the current list leaves the page unchanged, including -1 when
                // the extra is missing.
                if (position >= 0 && position < mAdapter.getCount()) {
                    mViewPager.setCurrentItem(position, false);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onImagesChanged(List<CollectImage> images) {
        if (mImages == null) {
            return;
        }
        mImages.clear();
        mImages.addAll(images);
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page rather than only
        // the changed ones.
        mAdapter.notifyDataSetChanged();

        if (mImages.isEmpty()) {
            // The activity is called only when the empty state flips, so repeated events with the
            // same state make no call.
            if (!mActivity.showsEmptyState()) {
                mActivity.showEmptyState(true, true, false);
            }
        } else {
            if (mActivity.showsEmptyState()) {
                mActivity.showEmptyState(false, true, false);
            }
            // getPosition clamps to the new size: with current item 4 and 3 images left, it
            // reports 2.
            mActivity.updateImagePosition(getPosition());
        }
    }

    /** Ignores the current image; it can be brought back with {@link #undoDelete()}. */
    public void ignoreImage() {
        // An empty list has no current image, and getImage would throw on index 0.
        if (isEmptyState()) {
            return;
        }
        CollectImage image = getImage(getPosition());
        mPendingDeletedImages.add(image);
        // Errors are only logged. The image leaves the list when the container reports the change,
        // not here.
        subscribe(getImageContainer().changeImageDecisionSingle(image, MediaProcessorDecision.IGNORED).ignoreElement());
        mActivity.showUndoOptionImage(mPendingDeletedImages.size());
    }

    /** Brings back the images ignored since the pending deletions were last cleared. */
    public void undoDelete() {
        if (mPendingDeletedImages.isEmpty()) {
            return;
        }
        // Copied before the clear, so the list handed to the container still holds the images.
        List<CollectImage> images = new ArrayList<>(mPendingDeletedImages);
        mPendingDeletedImages.clear();
        subscribe(getImageContainer().changeImageDecisionMultiple(images, MediaProcessorDecision.ACTIVE).ignoreElements());
    }

    /** The ignored images can't be brought back anymore. */
    public void clearPendingDeletedImages() {
        mPendingDeletedImages.clear();
    }

    /** Creates a note of the current image. */
    public void saveImage() {
        if (isEmptyState()) {
            return;
        }
        CollectImage image = getImage(getPosition());
        mActivity.onSaveImage(image);
        subscribe(getImageContainer().changeImageDecisionSingle(image, MediaProcessorDecision.SAVED).ignoreElement());
    }

    /** Creates a note of every image. */
    public void saveAllImages() {
        List<CollectImage> images = new ArrayList<>(getImages());
        if (images.isEmpty()) {
            return;
        }
        for (CollectImage image : images) {
            mActivity.onSaveImage(image);
        }
        subscribe(getImageContainer().changeImageDecisionMultiple(images, MediaProcessorDecision.SAVED).ignoreElements());
    }

    private void subscribe(io.reactivex.Completable completable) {
        // Completion does nothing and errors are only logged. The subscription is not added to
        // mDisposable, so it keeps running after onStop.
        completable.subscribe(() -> { }, Logger::e);
    }

    public CollectImage getImage(int position) {
        return getImages().get(position);
    }

    @NonNull
    public List<CollectImage> getImages() {
        return mImages != null ? mImages : getImageContainer().getImages();
    }

    public int getPendingDeletedImagesCount() {
        return mPendingDeletedImages.size();
    }

    /** The position of the image in the middle, within the images (0 without images). */
    public int getPosition() {
        int count = getImages().size();
        int position = mViewPager != null ? mViewPager.getCurrentItem()
                : mActivity != null ? mActivity.getInitialPosition() : 0;
        // With no images, count - 1 is -1 and max brings the result to 0. Position 5 with 3 images
        // gives 2.
        return Math.max(0, Math.min(position, count - 1));
    }

    public boolean isEmptyState() {
        return getImages().isEmpty();
    }

    private static CollectImageContainer getImageContainer() {
        return CollectManager.instance().getImageContainer();
    }

    /** One image view per page, loading the bitmap at the size the activity asks for. */
    public class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages == null ? 0 : mImages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // the list changed: let every page be created again for its new image
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final CollectImage image = mImages.get(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(CollectGalleryFullScreenActivity.create(v.getContext(), image.getId()),
                            REQUEST_CODE_FULL_SCREEN);
                }
            });
            container.addView(imageView);

            BitmapSize size = mActivity.getImageSize(image);
            // Read once into a local variable; it is null before the first onStart, and then the
            // page loads no bitmap.
            CompositeDisposable disposable = mDisposable;
            if (disposable != null) {
                Disposable load = CollectManager.instance().getBitmapCache()
                        .getBitmapObservable(CollectCacheKey.from(image), true, image, size.getWidth(), size.getHeight())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }, Logger::e);
                disposable.add(load);
                // The load is kept on the view so that destroyItem can find it again.
                imageView.setTag(load);
            }
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Object tag = ((View) object).getTag();
            if (tag instanceof Disposable) {
                // remove also disposes the load while the set is live, so a page scrolled away
                // stops loading its bitmap.
                mDisposable.remove((Disposable) tag);
            }
            container.removeView((View) object);
        }
    }
}
