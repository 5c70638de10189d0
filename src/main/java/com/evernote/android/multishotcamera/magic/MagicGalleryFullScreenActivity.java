/*
 * Shows the captured images full screen, one per swipeable page, and returns the page the user
 * left on. create() stores the starting index, which onCreate applies to the ViewPager only on a
 * first launch. The adapter builds one ItemFragment per position. Each fragment looks up its image
 * by index in the shared MagicImageContainer and shows a cached bitmap at once. When that bitmap
 * is smaller than the image, it swaps in a full one from the shared MagicBitmapCache, with pinch
 * zoom through PhotoViewAttacher. A back press ends the activity with the current page index under
 * RESULT_POSITION.
 */
package com.evernote.android.multishotcamera.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.camera.util.DisplayUtil;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.PermissionManager;

import io.reactivex.functions.Consumer;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MagicGalleryFullScreenActivity extends AppCompatActivity {
    /**
     * Key for the starting page index; only create() writes it and only onCreate reads it.
     */
    private static final String EXTRA_POSITION = "EXTRA_POSITION";

    /**
     * Result extra holding the page index visible when exit() ran.
     */
    public static final String RESULT_POSITION = "RESULT_POSITION";

    public static Intent create(Context context, int position) {
        Intent intent = new Intent(context, MagicGalleryFullScreenActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    /**
     * Moves the child view with the given id against the swipe direction, so that view scrolls
     * slower than its page.
     */
    public static class ParallelPageTransformer implements ViewPager.PageTransformer {
        @IdRes
        private int mId;
        private float mMultiplier;

        public ParallelPageTransformer(@IdRes int id, boolean isPortrait) {
            mId = id;
            // In portrait the child moves at half the page offset; in landscape the factor 0
            // leaves its translation at 0.
            mMultiplier = isPortrait ? 0.5f : 0.0f;
        }

        @Override
        public void transformPage(View view, float position) {
            View parallaxView = view.findViewById(mId);
            if (parallaxView != null) {
                // Only partly visible pages (position strictly between -1 and 1) are shifted. For
                // example, a 1000 px wide image at position 0.4 in portrait gets translationX =
                // -0.4 * 1000 * 0.5 = -200 px.
                if (position > -1.0f && position < 1.0f) {
                    parallaxView.setTranslationX(-position * parallaxView.getWidth() * mMultiplier);
                }
            }
        }
    }

    /**
     * A ViewPager whose touch interception cannot throw IllegalArgumentException out of
     * onInterceptTouchEvent.
     */
    public static class HackyViewPager extends ViewPager {
        public HackyViewPager(Context context) {
            super(context);
        }

        public HackyViewPager(Context context, AttributeSet attr) {
            super(context, attr);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException exception) {
                return false;
            }
        }
    }

    public static class ItemFragment extends Fragment {
        /**
         * Fragment-argument key, separate from the activity's intent extra of the same name.
         */
        private static final String EXTRA_POSITION = "EXTRA_POSITION";

        private MagicImage mImage;

        /**
         * Process-wide cache that the fragments share; it supplies both the quick preview and the
         * full bitmap.
         */
        private final BitmapCache<MagicCacheKey, MagicImage> mCache = MagicBitmapCache.instance().getCache();

        public static ItemFragment create(int position) {
            Bundle args = new Bundle();
            // The index goes into the arguments so that a fragment the framework recreates after
            // state restore still finds its image.
            args.putInt(EXTRA_POSITION, position);
            ItemFragment frag = new ItemFragment();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int position = getArguments().getInt(EXTRA_POSITION, 0);
            // A missing argument falls back to index 0. The false flag matches the one the adapter
            // passes to getSize, so the indexes and the page count refer to the same list.
            mImage = MagicImageContainer.instance().getImage(position, false);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.amsc_fragment_magic_gallery_full_screen_item, container, false);
        }

        @Override
        public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
            final ImageView imageView = v.findViewById(R.id.amsc_imageView);
            boolean needFullImage;

            // The size the image should have. A cached bitmap smaller than it in either dimension
            // counts as a preview.
            ImageWrapper imageWrapper = mCache.getImageWrapper(mImage);
            Bitmap bitmapInCache = mCache.getBitmapInCache(mImage);
            // With no cached bitmap for the image, the tray key's bitmap serves as a placeholder
            // and the full image is always requested.
            if (bitmapInCache == null) {
                bitmapInCache = mCache.getBitmapInCache(MagicCacheKey.fromTray(mImage), true);
                needFullImage = true;
            } else {
                // For example, a cached 1024x768 bitmap against a 2048x1536 image gives true, so
                // the full bitmap is loaded.
                needFullImage = bitmapInCache.getWidth() < imageWrapper.getWidth() || bitmapInCache.getHeight() < imageWrapper.getHeight();
            }

            // The tray lookup can also return nothing; the view then stays empty until the full
            // bitmap arrives.
            if (bitmapInCache != null) {
                imageView.setImageBitmap(bitmapInCache);
            }

            // Attached after the first bitmap is set, so zooming starts from that bitmap.
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);

            if (needFullImage) {
                mCache.getBitmapObservable(mImage).subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        // update() makes the zoom state match the new drawable after the bitmap is
                        // swapped.
                        photoViewAttacher.update();
                    }
                });
            }
        }
    }

    /**
     * An inner class, so it can reach getSupportFragmentManager() and mImageContainer; it must
     * therefore be created after onCreate assigns the container. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment is resumed.
     */
    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        public MyViewPagerAdapter() {
            super(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return ItemFragment.create(position);
        }

        @Override
        public int getCount() {
            return mImageContainer.getSize(false);
        }
    }

    private MagicImageContainer mImageContainer;

    private ViewPager mViewPager;

    private void exit() {
        Intent result = new Intent();
        result.putExtra(RESULT_POSITION, mViewPager.getCurrentItem());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /*
     * Methods to override
     */

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, because super.onCreate can recreate saved ItemFragments,
        // and their onCreate looks up images through MagicImageContainer.
        mImageContainer = MagicImageContainer.create(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.amsc_activity_magic_gallery_full_screen);

        Window window = getWindow();
        // Translucent system bars let the images draw behind the status and navigation bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        MyViewPagerAdapter adapter = new MyViewPagerAdapter();
        mViewPager = (ViewPager) findViewById(R.id.amsc_viewPager);
        mViewPager.setAdapter(adapter);
        // A gap of 16 dp between neighbouring pages.
        mViewPager.setPageMargin(ViewUtil.dpToPixels(this, 16));
        // Orientation is read once here; a rotation recreates the activity and so builds a new
        // transformer.
        mViewPager.setPageTransformer(false, new ParallelPageTransformer(R.id.amsc_imageView, DisplayUtil.isDisplayPortrait(this)));
        // After recreation the ViewPager restores its own page. Setting the launch index again
        // would jump back to the first page shown.
        if (savedInstanceState == null) {
            mViewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to PermissionManager first, then through the default handling.
        PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
