/*
 * Shows a scanned card image in a zoomable ImageView and lets the host MagicCardscanActivity pan
 * and zoom it onto a rectangle given in bitmap pixels. The image URI comes from the activity on
 * first creation or from saved state. onViewCreated sizes the view and then loads the bitmap
 * through an RxCache-backed Maybe on the io scheduler, handing it to onBitmapLoaded on the main
 * thread. zoomIntoPosition turns a bitmap rectangle into a scale and offset and applies them
 * either at once through onZoom or over ZOOM_DURATION via AnimatedScaleRunnable, which calls
 * onZoom every frame. The matrix listeners keep mVisibleRect equal to the displayed image
 * rectangle, which is the starting offset of each animation; zooming needs mBitmap set and the
 * view laid out.
 */
package com.evernote.cardscan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.multishotcamera.util.FileUtils;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.rx.RxCache;
import com.evernote.android.rx.Transformers;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.Compat;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MagicCardscanImageFragment extends BetterFragment<BetterFragmentActivity> {

    public static final String TAG = "MagicCardscanImageFragment";
    public static final Logger LOGGER = Logger.getLogger(TAG);

    /**
     * Eases the progress of every AnimatedScaleRunnable, slow at both ends and fastest in the
     * middle.
     */
    public static final Interpolator ZOOM_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    public static final String SI_IMAGE_URI = "SI_IMAGE_URI";

    /**
     * interpolate divides elapsed wall-clock time by this, so an animation reaches its target
     * after 200 ms.
     */
    public static final long ZOOM_DURATION = 200L; // ms

    /**
     * Assigned in onAttach by a cast, so this fragment only works inside MagicCardscanActivity;
     * onCreate reads it, which relies on onAttach running first.
     */
    public MagicCardscanActivity mActivity;

    public ImageView mImageView;
    public View mSaveView;

    public PhotoViewAttacher mPhotoViewAttacher;

    public Bitmap mBitmap;
    public Matrix mCardFieldMatrix;//Matrix to indicate position of card field
    /**
     * Displayed image bounds in view coordinates truncated to ints, written by the matrix
     * listeners; its negated left and top are the start offsets of an animated zoom.
     */
    public Rect mVisibleRect;

    public Uri mImageUri;

    /**
     * Reuses the Maybe cached for this URI if there is one; otherwise builds a load, applies
     * cache() so later subscribers share one decoded bitmap instead of reading the file again, and
     * stores it in RxCache under the URI.
     */
    public static Maybe<Bitmap> getLoadBitmapObservable(@NonNull final Uri imageUri, @NonNull Activity activity) {
        Maybe<Bitmap> maybe  = RxCache.getMaybe(imageUri);
        if(maybe == null ) {
            return createLoadBitmapObservable(imageUri).cache()
                    .compose(Transformers.putMaybeInRxCache(imageUri, activity, true));//put in cache. We need it again
        } else
            return maybe;
    }

    /**
     * Reads and decodes the file at the URI path only when subscribed; a read or decode failure is
     * logged and turned into plain completion, so subscribers get neither a bitmap nor an error.
     */
    public static Maybe<Bitmap> createLoadBitmapObservable(@NonNull final Uri imageUri){
        return Maybe.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                File file = new File(imageUri.getPath());
                return BitmapHelper.fromCompressed(FileUtils.readFile(file)).getBitmap();
            }
        }).onErrorComplete(new Predicate<Throwable>() { //Only log issue, no exceptions
               @Override
               public boolean test(Throwable throwable) throws Exception {
                   LOGGER.error("Couldn't read image");
                   return true;
               }
           }
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MagicCardscanActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_magic_cardscan_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mImageView = (ImageView) view.findViewById(R.id.imageView_business_card);
        mPhotoViewAttacher = new PhotoViewAttacher(mImageView);

        // On API 21+ the listener also clips the view outline to the visible image; older versions
        // only track mVisibleRect.
        PhotoViewAttacher.OnMatrixChangedListener listener = SystemUtils.isLollipopOrGreater() ? new OutlineMatrixChangedListener() : new SimpleMatrixChangedListener();
        mPhotoViewAttacher.setOnMatrixChangeListener(listener);
        // The maximum scale also caps the scale chosen by zoomIntoPosition.
        mPhotoViewAttacher.setMaximumScale(5.0f);
        mPhotoViewAttacher.setMediumScale(3.0f);

        final ImageView back = (ImageView) view.findViewById(R.id.amsc_imageView_back);
        back.setImageDrawable(ViewUtil.getTintedDrawable(getContext(), R.drawable.ic_back_green, R.color.redesign_color_green));

        View.OnClickListener exitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.amsc_imageView_back:
                        mActivity.exit(false);
                        break;
                    case R.id.amsc_textView_save:
                        // Save is ignored while the activity is loading data; setLoadingData hides
                        // the button for that time.
                        if (!mActivity.isLoadingData())
                            mActivity.exit(true);
                        break;
                }
            }
        };
        mSaveView = view.findViewById(R.id.amsc_textView_save);
        mSaveView.setAlpha(mActivity.isLoadingData() ? 0.0f : 1.0f);
        mSaveView.setOnClickListener(exitClickListener);
        back.setOnClickListener(exitClickListener);

        // Layout params are set before the load so the view height is a fixed fraction of the
        // display.
        updateImageBounds();
        // Does nothing if mImageUri is null.
        loadBitmap(mImageUri);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allocated once and reused by every onZoom call and matrix-change callback.
        mCardFieldMatrix = new Matrix();
        mVisibleRect = new Rect();

        // After recreation the URI comes from the bundle, which has no entry if the URI was null
        // when saved, leaving mImageUri null.
        if (savedInstanceState == null) {
            mImageUri = mActivity.getCardImageUri();
        } else {
            mImageUri = savedInstanceState.getParcelable(SI_IMAGE_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mImageUri != null) {
            outState.putParcelable(SI_IMAGE_URI, mImageUri);
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * A null URI is ignored. Decoding runs on the io scheduler and onBitmapLoaded runs on the main
     * thread.
     */
    public void loadBitmap(Uri uri) {
        if (uri == null) {
            return;
        }

        // Switching from URI A to B evicts A's cached load so its bitmap is not held; B is then
        // read or taken from the cache.
        if(mImageUri != null && !mImageUri.equals(uri)){
            RxCache.removeMaybe(mImageUri);
        }
        mImageUri = uri;

        getLoadBitmapObservable(mImageUri, mActivity)
                .compose(Transformers.<Bitmap>bindMaybeWhileVisible(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        onBitmapLoaded(bitmap);
                    }
                });
    }

    @UiThread
    public void onBitmapLoaded(Bitmap bitmap) {
        // Before onViewCreated there is no view, so the bitmap is dropped; update makes the
        // attacher recompute its matrices for the new drawable.
        if (mImageView != null) {
            mBitmap = bitmap;
            mImageView.setImageBitmap(mBitmap);
            mPhotoViewAttacher.update();
        }
    }

    /**
     * Builds the display matrix: scale by sx about the origin, cancel the centering offset of the
     * fitted image (scaled by sx) so mx and my count from the fitted image's top-left corner, then
     * shift by (-mx, -my). Example: view 1000x400 and bitmap 2000x1000 give initialScale 0.4 and a
     * 800x400 fitted image offset 100 px horizontally; with sx 2 the matrix moves left 200 px plus
     * mx.
     */
    public void onZoom(float mx, float my, float sx) {
        if(mBitmap == null){
            LOGGER.error("Bitmap is null");
            return;
        }

        final float initialScale = getInitialBitmapScale();
        final float sWidth = mBitmap.getWidth() * initialScale;
        final float sHeight = mBitmap.getHeight() * initialScale;

        final float dWidth = getImageViewWidth();
        final float dHeight = getImageViewHeight();

        // The matrix is shared and reused, so it must be cleared before building.
        mCardFieldMatrix.reset();
        mCardFieldMatrix.postScale(sx, sx, 0, 0);
        mCardFieldMatrix.postTranslate(-((dWidth - sWidth) / 2) * sx, -((dHeight - sHeight) / 2) * sx);
        mCardFieldMatrix.postTranslate(-mx, -my);

        mPhotoViewAttacher.setDisplayMatrix(mCardFieldMatrix);
        mPhotoViewAttacher.onDrag(0, 0);
    }

    /**
     * Targets the whole bitmap; clamping in zoomIntoPosition makes the resulting scale 1.
     */
    public void resetZoom(boolean animate) {
        if(mBitmap != null){
            zoomIntoPosition(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), animate);
        } else {
            LOGGER.error("Bitmap is null");
        }
    }

    /**
     * Converts the rectangle to fitted-view pixels with initialScale, pads it by 16 dp, clamps it
     * to the fitted image, takes the largest scale that fits it in both directions up to the
     * maximum, then offsets it. Example: view 1000x400, bitmap 2000x1000, padding 32 px, rect
     * (500,250,500,250): x 200, y 100, w 232, h 132, scale min(4.31,3.03)=3.03, centerX
     * 200+(232-330-32)/2=135, centerY 100+(132-132-32)/2=84.
     */
    public void zoomIntoPosition(final float left, final float top, final float width, final float height, boolean animate) {
        if(mBitmap == null){
            LOGGER.error("Bitmap is null");
            return;
        }

        final float initialScale = getInitialBitmapScale();
        final float padding = ViewUtil.dpToPixels(mActivity, 16f);
        final float sWidth = mBitmap.getWidth() * initialScale;
        final float sHeight = mBitmap.getHeight() * initialScale;

        final float dWidth = getImageViewWidth();
        final float dHeight = getImageViewHeight();

        final float x = left * initialScale;
        final float y = top * initialScale;
        final float w = width * initialScale + padding;
        final float h = height * initialScale + padding;

        // Clamping to the fitted image size keeps each of scaleX and scaleY at 1 or more, because
        // initialScale already fits the whole image in the view.
        final float width2 = Math.max(0, Math.min(w, sWidth));
        final float height2 = Math.max(0, Math.min(h, sHeight));

        final float scaleX = dWidth / width2;
        final float scaleY = dHeight / height2;

        // Equal to the smallest of scaleX, scaleY and the maximum scale.
        final float scale = Math.min(Math.min(scaleX, mPhotoViewAttacher.getMaximumScale()),
                Math.min(scaleY, mPhotoViewAttacher.getMaximumScale()));

        final float centerX = x + (width2 - dWidth / scale - padding) / 2f;
        final float centerY = y + (height2 - dHeight / scale - padding) / 2f;

        // The animation starts from the attacher's current scale and the current displayed offset;
        // posting runs it on the UI thread.
        if (animate) {
            mImageView.post(new AnimatedScaleRunnable(mPhotoViewAttacher.getScale(),
                    scale, -mVisibleRect.left, centerX * scale,  -mVisibleRect.top, centerY * scale));
        } else {
            onZoom(centerX * scale, centerY * scale, scale);
        }
    }

    /**
     * Fades Save out while loading and back in afterwards over 250 ms; before the view exists this
     * does nothing and onViewCreated sets the alpha instead.
     */
    public void setLoadingData(boolean loadingData) {
        if (mSaveView != null) {
            mSaveView.animate().alpha(loadingData ? 0.0f : 1.0f).setDuration(250L);
        }
    }


    /**
     * Moves scale and offsets from their start to their end values along the eased progress, calls
     * onZoom on each frame, and reposts itself until progress reaches 1, so the last frame lands
     * exactly on the target.
     */
    public class AnimatedScaleRunnable implements Runnable {

        public final float mStartScale;
        public final float mStartX;
        public final float mStartY;
        public final float mEndScale;
        public final float mEndX;
        public final float mEndY;
        public final long mStartTime;


        public AnimatedScaleRunnable(float startScale, float endScale, float startX, float endX, float startY, float endY) {
            mStartScale = startScale;
            mEndScale = endScale;
            mStartX = startX;
            mEndX = endX;
            mStartY = startY;
            mEndY = endY;
            mStartTime = System.currentTimeMillis();
        }

        /**
         * Elapsed time over ZOOM_DURATION, clamped to 1 and then eased; after 100 ms t is 0.5,
         * which this interpolator maps to 0.5.
         */
        public final float interpolate() {
            float t = (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION;
            return ZOOM_INTERPOLATOR.getInterpolation(Math.min(1f, t));
        }

        @Override
        public void run() {
            float t = interpolate();
            float x = mStartX + (mEndX - mStartX) * t;
            float y = mStartY + (mEndY - mStartY) * t;
            float scale = mStartScale + (mEndScale - mStartScale) * t;

            onZoom(x, y, scale);

            // We haven't hit our target scale yet, so post ourselves
            // again
            if (t < 1f) {
                Compat.postOnAnimation(mImageView, this);
            }
        }

    }

    public class SimpleMatrixChangedListener implements PhotoViewAttacher.OnMatrixChangedListener {
        /**
         * The private constructor means only this fragment creates the listener.
         */
        private SimpleMatrixChangedListener() {}

        @Override
        public void onMatrixChanged(RectF rect) {
            mVisibleRect.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        }
    }

    /**
     * The padding fields are read when the listener is built, so it must be built after mImageView
     * is assigned, as onViewCreated does.
     */
    @TargetApi(21)
    public class OutlineMatrixChangedListener extends ViewOutlineProvider implements PhotoViewAttacher.OnMatrixChangedListener {

        public final int mPaddingLeft = mImageView.getPaddingLeft();
        public final int mPaddingTop = mImageView.getPaddingTop();
        public final int mPaddingRight = mImageView.getPaddingRight();
        public final int mPaddingBottom = mImageView.getPaddingBottom();
        public final Rect mOutlineRect = new Rect();

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRect(mOutlineRect);
        }

        @Override
        public void onMatrixChanged(RectF rect) {
            mVisibleRect.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            // Shifts the visible rectangle by the view padding and clamps it inside the padded
            // bounds; with left padding 10, a rect left of -50 gives max(-40,10)=10.
            mOutlineRect.set(Math.max((int) rect.left + mPaddingLeft, mPaddingLeft),
                    Math.max((int) rect.top + mPaddingTop, mPaddingTop),
                    Math.min((int) rect.right + mPaddingRight, mImageView.getWidth() - mPaddingRight),
                    Math.min((int) rect.bottom + mPaddingBottom, mImageView.getHeight() - mPaddingBottom));

            // Reassigned on each change so the view picks up the updated outline rectangle.
            mImageView.setOutlineProvider(this);
        }
    }

    /**
     * Width fills the parent; height is 40% of the shorter display side when isDisplayPortrait is
     * true and 30% otherwise.
     */
    public final void updateImageBounds() {
        Point size = getDisplaySize(true);

        ViewGroup.LayoutParams p = mImageView.getLayoutParams();

        if (isDisplayPortrait()) {
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = (int) (size.y * 0.4f);

        } else {
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = (int) (size.y * 0.3f);
        }

        mImageView.setLayoutParams(p);
    }

    /**
     * Content width inside the padding; 0 or less before layout.
     */
    public final int getImageViewWidth(){
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    public final int getImageViewHeight(){
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * Scale that fits the whole bitmap inside the content area; mBitmap must not be null. Example:
     * content 1000x400 and bitmap 2000x1000 give min(0.5,0.4)=0.4.
     */
    public final float getInitialBitmapScale() {
        return Math.min((float) getImageViewWidth() / mBitmap.getWidth(),
                        (float) getImageViewHeight() / mBitmap.getHeight());
    }

    /**
     * True when getDisplayOrientation gives 90 or 270, which are ROTATION_0 and ROTATION_180.
     */
    public final boolean isDisplayPortrait() {
        final int rotation = getDisplayOrientation();
        return rotation == 90 || rotation == 270;
    }

    /**
     * Maps display rotation to degrees as ROTATION_0→90, ROTATION_90→0, ROTATION_180→270,
     * ROTATION_270→180; any other value throws.
     */
    public final int getDisplayOrientation() {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        int rotationInDegree = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                rotationInDegree = 90;
                break;
            case Surface.ROTATION_90:
                rotationInDegree = 0;
                break;
            case Surface.ROTATION_180:
                rotationInDegree = 270;
                break;
            case Surface.ROTATION_270:
                rotationInDegree = 180;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return rotationInDegree;
    }

    /**
     * Returns the display size with the longer side as x and the shorter side as y.
     */
    public final Point getDisplaySize(boolean trueSize) {
        Point size = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // On API 17+, getRealSize includes system decoration areas; otherwise getSize gives the
        // usable size.
        if (trueSize && SystemUtils.isJellyBeanMR1OrGreater()) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            wm.getDefaultDisplay().getSize(size);
        }

        size.set(Math.max(size.x, size.y), Math.min(size.x, size.y));
        return size;
    }

}
