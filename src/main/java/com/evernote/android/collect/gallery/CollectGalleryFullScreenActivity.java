/*
 * Shows the collected images full screen, one per page in a ViewPager. It starts at the image
 * whose id came in the launch intent and returns the last viewed page index when the user goes
 * back. The activity keeps its own copy of the image list in mImages: the pager adapter counts it,
 * and each ItemFragment reads its image from it by the position stored in its arguments. While
 * started, the activity reloads the image container and then listens for change events, refilling
 * mImages in place and asking the visible page and its neighbours to redraw. Each page loads its
 * bitmap from a shared cache once its layout has a size, then rotates and scales its ImageView to
 * match the image's rotation.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.camera.util.DisplayUtil;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.collect.CollectBaseActivity;
import com.evernote.android.collect.R;
import com.evernote.android.collect.image.CollectCacheKey;
import com.evernote.android.collect.image.CollectImage;
import com.evernote.android.collect.image.ImageChangeEvent;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.PermissionManager;

import ext.com.evernote.android.collect.image.CollectImageKt;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CollectGalleryFullScreenActivity extends CollectBaseActivity {

    /**
     * Intent extra holding the id of the image to open first; onCreate reads it back with -1 when
     * it is absent.
     */
    public static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";
    /**
     * Result extra carrying the pager index that was shown when the user left with back.
     */
    public static final String RESULT_POSITION = "RESULT_POSITION";

    public ViewPager mViewPager;
    public ViewPagerAdapter mAdapter;
    /**
     * Filled from the container in onCreate, and after that only cleared and refilled in place,
     * because the adapter and every ItemFragment read this same list through the activity.
     */
    public List<CollectImage> mImages;

    /**
     * Holds the change-event subscription made in onStart; it is disposed in onStop, so no events
     * are handled while the activity is stopped.
     */
    public CompositeDisposable mStartDisposable;

    @NonNull
    public static Intent create(@NonNull Context context, int imageId) {
        Intent intent = new Intent(context, CollectGalleryFullScreenActivity.class);
        intent.putExtra(EXTRA_IMAGE_ID, imageId);

        return intent;
    }

    @Override
    public void onBackPressed() {
        // Back does not call super: it always finishes with RESULT_OK and the current pager index,
        // so the caller learns which page was last viewed.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT_POSITION, mViewPager.getCurrentItem());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collect_gallery_full_screen);

        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#20111111"));
        window.setNavigationBarColor(Color.parseColor("#20111111"));

        // A new ArrayList, so later change events can clear and refill it without touching the
        // container's own list.
        mImages = new ArrayList<>(mImageContainer.getImages());
        mAdapter = new ViewPagerAdapter();
        mViewPager = findViewById(R.id.collect_viewPager);
        mViewPager.setAdapter(mAdapter);

        // 16 dp gap between pages, converted to pixels for this display.
        mViewPager.setPageMargin(ViewUtil.dpToPixels(this, 16f));
        // The transformer moves only the inner image view, and only in portrait; in landscape its
        // multiplier is 0, so pages slide without parallax.
        mViewPager.setPageTransformer(false, new ParallelPageTransformer(R.id.collect_imageView, DisplayUtil.isDisplayPortrait(this)));

        // only once when the activity was created
        if (savedInstanceState == null) {
            // current position
            int id = getIntent().getIntExtra(EXTRA_IMAGE_ID, -1);
            // Finds the list index of the image with the requested id; when the index is negative,
            // the pager keeps its default first page.
            int index = mImages.indexOf(CollectImageKt.getImageById(mImages, id));
            if (index >= 0) {
                mViewPager.setCurrentItem(index);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to the shared PermissionManager first, then to the default handling.
        PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh container on every start, because the previous one was disposed in onStop, and a
        // disposed CompositeDisposable immediately disposes anything added to it later.
        mStartDisposable = new CompositeDisposable();
        // delaySubscription holds off listening for changes until the observable made from
        // reload() emits or completes.
        mStartDisposable.add(mImageContainer.observeImageChanges()
                .delaySubscription(mImageContainer.reload().toObservable())
                .subscribe(new Consumer<ImageChangeEvent>() {
                    @Override
                    public void accept(@NonNull ImageChangeEvent imageChangeEvent) throws Exception {
                        // Read before the list is replaced, so the refresh window stays around the
                        // page the user is looking at.
                        int current = mViewPager.getCurrentItem();

                        // replace the image list
                        mImages.clear();
                        mImages.addAll(imageChangeEvent.getAllImages());

                        // refresh the current and neighboring images
                        for (int i = Math.max(0, current - 1); i <= Math.min(mImages.size() - 1, current + 1); i++) {
                            // instantiateItem returns the fragment the adapter already holds for
                            // that position, or creates one through getItem, so refreshImage
                            // reaches the page actually on screen.
                            Object item = mAdapter.instantiateItem(mViewPager, i);
                            if (item instanceof ItemFragment) {
                                ((ItemFragment) item).refreshImage(i);
                            }
                        }

                        // Notified after the refresh so the pager picks up any change in the image
                        // count.
                        mAdapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onStop() {
        mStartDisposable.dispose();
        super.onStop();
    }

    /**
     * Creates one ItemFragment per entry in mImages; only the current page's fragment is resumed,
     * and off-screen pages are destroyed with their state saved, as FragmentStatePagerAdapter
     * does.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter() {
            super(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment stores only its position; the image itself is looked up in mImages each
            // time the page is drawn.
            return ItemFragment.create(position);
        }
    }

    /**
     * One pager page: shows the image at the position in its arguments, and redraws it on request
     * from the activity.
     */
    public static class ItemFragment extends Fragment {

        public static final String EXTRA_POSITION = "EXTRA_POSITION";

        /**
         * Set in onAttach by casting the context, so this fragment works only inside
         * CollectGalleryFullScreenActivity.
         */
        public CollectGalleryFullScreenActivity mActivity;
        public BitmapCache<CollectCacheKey, CollectImage> mCache;

        public ImageView mImageView;
        public PhotoViewAttacher mPhotoViewAttacher;

        /**
         * Holds the bitmap load subscriptions. It exists only between onStart and onStop, so
         * refreshImage must run inside that window.
         */
        public CompositeDisposable mDisposable;

        public static ItemFragment create(int position) {
            final Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_POSITION, position);

            final ItemFragment itemFragment = new ItemFragment();
            itemFragment.setArguments(bundle);

            return itemFragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mActivity = (CollectGalleryFullScreenActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Relies on mActivity, which onAttach sets before onCreate in the fragment lifecycle.
            mCache = mActivity.mCollectManager.getBitmapCache();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.collect_gallery_full_screen_item, container, false);
        }

        @Override
        public void onStart() {
            super.onStart();
            mDisposable = new CompositeDisposable();
        }

        @Override
        public void onStop() {
            mDisposable.dispose();
            super.onStop();
        }

        @Override
        public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
            mImageView = view.findViewById(R.id.collect_imageView);
            // Wraps the image view for zoom and pan; after each bitmap change the attacher's
            // update() is called.
            mPhotoViewAttacher = new PhotoViewAttacher(mImageView);

            if (getArguments() == null) {
                return;
            }

            // -1 when the argument is missing, which refreshImage then rejects as out of range.
            final int position = getArguments().getInt(EXTRA_POSITION, -1);

            /*
             * Bitmap will be loaded after the fragment's layout is done.
             * Otherwise we don't know size of parent image view.
             */
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Global layout fires repeatedly, so the listener stays registered until the
                    // root view has a non-zero size, then loads once and removes itself.
                    if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
                        /*
                         * Layout wasn't yet completed so the width and height is still
                         * incorrect and unreliable.
                         */
                        return;
                    }

                    // The load waits for a measured size because rotateAndScaleImageView skips
                    // scaling while the image view measures 0 by 0.
                    refreshImage(position);

                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        /**
         * Updates image in ItemView we are currently looking at.
         * We check the cache if we have some bitmap usable - getBitmapInCache.
         * If the thumbnail we have is too small, we use getBitmapObservable to get the bigger version
         *
         * @param position position of the current ItemView in ViewPager
         */
        public void refreshImage(int position) {
            // Returns early if the view is not created yet, or if the position lies outside the
            // current list, which can shrink after a change event.
            if (mImageView == null || position < 0 || position >= mActivity.mImages.size()) {
                return;
            }

            final CollectImage image = mActivity.mImages.get(position);
            if (image == null) {
                return;
            }

            boolean invokeDefaultBitmap = false;

            final Bitmap cachedBitmap = mCache.getBitmapInCache(image);
            if (cachedBitmap == null) {
                // bitmap not in cache - let's invoke second defaultBitmapObservable
                invokeDefaultBitmap = true;

                // it should be big enough so to cover the whole screen (we divide by 2 so it's still big)
                SizeSupport displaySize = DisplayUtil.getDisplaySize(getContext(), false);
                // Asks for half the display size first; for example, a 1080x1920 display requests
                // 540x960.
                BitmapSize size = new BitmapSize(displaySize.getWidth() / 2, displaySize.getHeight() / 2);
                mDisposable.add(mCache.getBitmapObservable(image, size.getWidth(), size.getHeight())
                        .filter( new Predicate<Bitmap>() {
                            @Override
                            public boolean test(@NonNull Bitmap bitmap) throws Exception {
                                //If ImageView already has a Drawable ignore smaller default bitmap
                                return mImageView.getDrawable() == null;
                            }
                        })

                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(@NonNull Bitmap bitmap) throws Exception {
                                mImageView.setImageBitmap(bitmap);
                                rotateAndScaleImageView(image.getImageRotation());
                                mPhotoViewAttacher.update();
                            }
                        })
                );
            } else {
                boolean canLoadBetterQuality = false;

                // we have something in cache - show it immediately
                mImageView.setImageBitmap(cachedBitmap);
                rotateAndScaleImageView(image.getImageRotation());
                mPhotoViewAttacher.update();

                ImageWrapper imageWrapper = mCache.getImageWrapper(image);
                // The cached bitmap counts as lower quality when it is narrower or shorter than
                // the image wrapper's size; for example, a 540x960 bitmap cached for a 1080x1920
                // wrapper triggers a reload.
                if (cachedBitmap.getWidth() < imageWrapper.getWidth() || cachedBitmap.getHeight() < imageWrapper.getHeight()) {
                    canLoadBetterQuality = true;
                }

                if (canLoadBetterQuality) {
                    invokeDefaultBitmap = true;
                }
            }

            // Runs on a cache miss or a lower-quality cache hit. This default-size result has no
            // filter, so it replaces whatever is shown.
            if (invokeDefaultBitmap) {
                //We may show thumbnail first and when appeared set the default size or we want to be sure we make a better version
                mDisposable.add(mCache.getBitmapObservable(image) //returns default size
                        .subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(@NonNull Bitmap bitmap) throws Exception {
                                    mImageView.setImageBitmap(bitmap);
                                    rotateAndScaleImageView(image.getImageRotation());
                                    mPhotoViewAttacher.update();
                                }
                        })
                );
            }
        }



        /**
         * Rotates the image view by the image's rotation. For quarter turns it also scales the
         * view, so the rotated image fits inside the unrotated bounds.
         */
        public final void rotateAndScaleImageView(int imageRotation) {
            // Any multiple of 90 passes, negatives included: -90 % 90 is 0, while 45 throws.
            if (imageRotation % 90 != 0) {
                throw new IllegalArgumentException("Only right, straight and full angles are supported: " + imageRotation);
            }

            float imageViewWidthP = mImageView.getMeasuredWidth();
            float imageViewHeightP = mImageView.getMeasuredHeight();

            // Skips only when both sides measure 0; a single zero side still continues.
            if (imageViewWidthP == 0 && imageViewHeightP == 0) {
                //There is no reason to scale if we don't know final size
                return;
            }

            if (mImageView.getDrawable() == null) {
                Logger.d("Cannot rotate an ImageView because it doesn't have Drawable");
                return;
            }

            mImageView.setRotation(imageRotation);

            // 0, 180, -180 and 360 need rotation only; 90, 270 and -90 leave a non-zero remainder
            // and go on to scaling.
            if (imageRotation % 180 == 0) {
                //No scaling is needed in both cases, return
                return;
            }

            // Drawable width and height are swapped because, after a quarter turn, the image's
            // height lies along the view's width.
            float imageWidthP = mImageView.getDrawable().getIntrinsicHeight();
            float imageHeightP = mImageView.getDrawable().getIntrinsicWidth();

            //Find what is "the non-empty side" after scaling it to the actual imageView size
            boolean horizontalSpace = false;
            // Example: a 1080x1920 view with a 4000x3000 drawable gives imageWidthP 3000 and
            // imageHeightP 4000; 1920/3000 = 0.64 exceeds 1080/4000 = 0.27, so horizontalSpace is
            // true.
            if (imageViewHeightP / imageWidthP  > imageViewWidthP/ imageHeightP) {
                horizontalSpace = true;
            }

            //Find how big the image is after fitting it into the actual imageView size
            float fittedWidth;
            float fittedHeight;
            if (horizontalSpace) {
                // With those numbers, fittedHeight = 3000*1080/4000 = 810 and fittedWidth = 1080.
                fittedHeight = imageWidthP * imageViewWidthP / imageHeightP;
                fittedWidth = imageViewWidthP;
            } else {
                fittedWidth = imageHeightP * imageViewHeightP / imageWidthP;
                fittedHeight = imageViewHeightP;
            }

            //Let's scale the image view to makes it look entirely on the screen
            float scale = Math.min(imageViewWidthP / fittedHeight, imageViewHeightP / fittedWidth);
            mImageView.setScaleX(scale);
            mImageView.setScaleY(scale);
        }
    }

    /**
     * While a page is partly on screen, shifts the page's inner view against the scroll by a
     * fraction of its width.
     */
    public static class ParallelPageTransformer implements ViewPager.PageTransformer {

        @IdRes
        public int mId;
        public float mMultiplier;

        public ParallelPageTransformer(@IdRes int id, boolean multiplySpeed) {
            mId = id;
            // 0.5 gives the parallax shift; 0 makes every translation zero.
            mMultiplier = multiplySpeed ? 0.5f : 0;
        }

        @Override
        public void transformPage(@NonNull View view, float position) {
            View inner = view.findViewById(mId);
            // Only pages strictly between -1 and 1 are moved; for example, position 0.4 with a
            // 1000 px inner view and multiplier 0.5 gives translationX -200.
            if (inner != null && position > -1 && position < 1) {
                inner.setTranslationX(-(position * inner.getWidth() * mMultiplier));
            }
        }
    }

    /**
     * ViewPager overriding that catches IllegalArgumentException in onInterceptTouchEvent.
     */
    public static class HackyViewPager extends ViewPager {

        public HackyViewPager(Context context) {
            super(context);
        }

        public HackyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            try {
                // Any IllegalArgumentException from the default touch interception is swallowed
                // and reported as no interception, so the event stays with the child view.
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }
}
