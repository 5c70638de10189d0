/*
 * Shows a small tray with the thumbnail of the latest image, the image count, and a progress bar
 * while the activity still has images processing; tapping it opens the gallery at that image.
 * Every container callback funnels into bindValues, which reads the last image, shows its cached
 * thumbnail or loads it asynchronously and binds again once it arrives. Each bind also fills the
 * cache with non-rotated tray bitmaps for the last two images.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.camera.util.DisplayUtil;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.magic.ui.BitmapTransitionView;
import com.evernote.android.multishotcamera.magic.ui.SmoothProgressBar;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TraySimpleFragment extends ImagePreviewFragment {

    private BitmapCache<MagicCacheKey, MagicImage> mCache;
    private Context mApplicationContext;

    private View mViewContainer;
    private BitmapTransitionView mBitmapTransitionView;
    private TextView mTextView;
    private SmoothProgressBar mProgressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for the orientation and tray-size queries made later.
        mApplicationContext = getContext().getApplicationContext();
        mCache = MagicBitmapCache.instance().getCache();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_tray_simple, container, false);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final boolean portrait = DisplayUtil.isDisplayPortrait(mApplicationContext);
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The tray sits in the top-right corner in portrait and the top-left in landscape.
        if (portrait) {
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
        }
        view.setLayoutParams(lp);

        mViewContainer = view.findViewById(R.id.amsc_tray_simple_container);
        mBitmapTransitionView = view.findViewById(R.id.amsc_bitmapTransitionView);
        mTextView = view.findViewById(R.id.amsc_textView);

        mProgressBar = view.findViewById(R.id.amsc_smooth_progress_bar);
        mProgressBar.setSmoothProgressDrawableColor(0xFF8C8C8C);

        // Once measured, the count badge is shifted by half its size so it straddles the thumbnail
        // corner; e.g. a 40×20 badge in portrait moves 20 px left and 10 px down. In landscape it
        // is also moved to bottom-right gravity and shifted right instead.
        ViewUtil.waitForFirstMeasureMent(mTextView, new ViewUtil.MeasureMeantCallback() {
            @Override
            public void onMeasured(View view, int width, int height) {
                mTextView.setTranslationY(height / 2);
                if (portrait) {
                    mTextView.setTranslationX(-width / 2);
                } else {
                    final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextView.getLayoutParams();
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    mTextView.setLayoutParams(lp);
                    mTextView.setTranslationX(width / 2);
                }
            }
        });

        bindValues();

        mViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
                        mBitmapTransitionView, 0, 0, mBitmapTransitionView.getWidth(), mBitmapTransitionView.getHeight());
                // Index getTraySize() - 1 opens the gallery at the last image, scaling up from the
                // thumbnail's bounds.
                mActivity.launchGallery(getTraySize() - 1, options, null);
            }
        });
    }

    private void bindValues() {
        // An empty tray is hidden and nothing else is bound.
        if (isTrayEmpty()) {
            AnimatorCompat.visibility(mViewContainer, View.GONE);
            return;
        }

        final MagicImage magicImage = getImage();
        mTextView.setText(String.valueOf(getTraySize()));
        AnimatorCompat.visibility(mProgressBar, mActivity.getProcessingImageCount() > 0 ? View.VISIBLE : View.GONE);

        // On a cache miss the bitmap is requested and bindValues runs again when it arrives,
        // rechecking the cache and the current last image.
        final Bitmap bitmap = mCache.getBitmapInCache(MagicCacheKey.fromTray(magicImage), true);
        if (bitmap == null) {
            final int size = MagicBitmapCache.instance().getTraySize(mApplicationContext);
            mCache.getBitmapObservable(MagicCacheKey.fromTray(magicImage), true, magicImage, size, size)
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            bindValues();
                        }
                    });
        } else {
            // The first bitmap is shown directly; later ones cross-fade over 250 ms unless the
            // target is already that bitmap, so repeated binds don't restart the animation.
            if (mBitmapTransitionView.getFirstBitmap() != null) {
                if (mBitmapTransitionView.getSecondBitmap() != bitmap) {
                    mBitmapTransitionView.animateTo(bitmap, 250);
                }
            } else {
                mBitmapTransitionView.setFirstBitmap(bitmap);
            }

            // These requests only fill the cache with rotation-0 tray bitmaps for the last image
            // and, when there is one, the image before it.
            loadNonRotatedBitmaps(magicImage);
            if (getTraySize() > 1) {
                // Guarded by size > 1 so the computed position never drops below 0.
                loadNonRotatedBitmaps(mImageContainer.getImage(mImageContainer.getPosition(magicImage, false) - 1, false));
            }
        }
    }

    private void loadNonRotatedBitmaps(MagicImage magicImage) {
        final int size = MagicBitmapCache.instance().getTraySize(mApplicationContext);
        final MagicCacheKey key = MagicCacheKey.from(magicImage, magicImage.getImageMode(), 0, MagicCacheKey.BitmapMode.TRAY);
        // Subscribing without a consumer only triggers loading into the cache.
        mCache.getBitmapObservable(key, true, magicImage, size, size)
                .observeOn(Schedulers.io())
                .subscribe();
    }

    private void checkBindValues(MagicImage magicImage) {
        if (isTrayEmpty()) {
            return;
        }

        // Rebinds only when the changed image is the one currently shown.
        if (getImage().equals(magicImage)) {
            bindValues();
        }
    }

    private MagicImage getImage() {
        return mImageContainer.getLastImage(false);
    }

    @Override
    public void notifyImageChanged(MagicImage magicImage) {
        checkBindValues(magicImage);
    }

    @Override
    public void notifyImageRemoved(MagicImage magicImage, int lastSize) {
        bindValues();
    }

    @Override
    public void onProcessingFinished() {
        bindValues();
    }

    @Override
    public void onImageProcessed(MagicImage magicImage) {
        checkBindValues(magicImage);
    }

    @Override
    public void runNewImageAnimation() {
        // A size of 1 means the tray was hidden while empty, so it is made visible before binding.
        if (getTraySize() == 1) {
            AnimatorCompat.visibility(mViewContainer, View.VISIBLE);
        }
        bindValues();
    }

    @Override
    public void onGalleryActivityResult() {
        bindValues();
    }

    @Override
    public int getTraySize() {
        return mImageContainer.getSize(false);
    }

    @Nullable
    @Override
    public ActivityOptionsCompat createBusinessCardAnimationOptions(MagicImage image) {
        // No business-card animation options are supplied.
        return null;
    }
}
