/*
 * Base fragment for an upsell screen. Subclasses supply the title, description and images, plus an
 * optional subtitle, message block and action button, and this class inflates a scroll layout and
 * fills it. onCreateView calls init, which wires the views, hides the parts that have no content
 * and registers a global-layout listener. On the first layout pass, once the screenshot area has a
 * measured width, initImagesAsync decodes the main image and each screenshot off the UI thread,
 * sized to that width. A floating button follows the scroll position after it passes an anchor
 * view, and onDestroyView recycles the decoded bitmaps.
 */
package com.evernote.ui.upsell;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.util.ActivityUtil;
import com.evernote.util.BitmapUtil;
import com.evernote.util.ossupport.MethodHelper;
import com.obnevio.everconnection.R;

import java.lang.ref.WeakReference;

public abstract class AbstractUpsellFragment extends EvernoteFragment {
    public static final Logger LOGGER = Logger.getLogger(AbstractUpsellFragment.class);

    /**
     * An empty or null value from any text getter hides its view through setText instead of
     * showing a blank line.
     */
    public abstract String getUpsellTitle();

    public String getSubtitle() {
        return null;
    }

    public abstract String getDescription();

    public String getMessage() {
        return null;
    }

    public String getMessageTitle() {
        return null;
    }

    public abstract int[] getImages();

    public abstract int getMainImageRes();

    public abstract int getBackgroundResourceId();

    /**
     * Called by the button's click listener; the default does nothing.
     */
    public void buttonClicked() {}

    /**
     * The button appears only when this returns true and the activity is not in landscape.
     * Subclasses that enable it must supply getButtonTextRes and getButtonIcon, since those values
     * go straight into setText and setImageResource.
     */
    public boolean isButtonEnabled() {
        return false;
    }

    /**
     * When this is false, the message container is hidden and the title is pinned to the top of
     * the parent.
     */
    public boolean isMessageEnabled() {
        return false;
    }

    public int getButtonTextRes() {
        return -1;
    }

    public int getButtonIcon() {
        return -1;
    }

    /**
     * A show event is tracked on every view creation, so a recreated view is counted again.
     */
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GATracker.trackEvent("internal_android_show", getGAName(), "UpsellShown", 0);
        StretchScrollView view = (StretchScrollView)inflater.inflate(R.layout.upsell, container, false);
        mButtonAnchor = view.findViewById(R.id.button_anchor);

        mUpsellTitle = (TextView)view.findViewById(R.id.upsell_title);
        mScreenshotsArea = (LinearLayout)view.findViewById(R.id.screenshots_area);
        mSubtitle = (TextView)view.findViewById(R.id.subtitle);
        mAppDesc = (TextView)view.findViewById(R.id.app_desc);
        mMainImage = (ImageView)view.findViewById(R.id.main_image);
        mButton = view.findViewById(R.id.download_button);

        if (isMessageEnabled()) {
            TextView messageTitle = (TextView)view.findViewById(R.id.msg_title);
            TextView message = (TextView)view.findViewById(R.id.msg_body);
            messageTitle.setText(getMessageTitle());
            message.setText(getMessage());
        } else {
            // addRule(BELOW, 0) clears the title's BELOW rule, which would otherwise anchor it
            // under the hidden message container.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mUpsellTitle.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            view.findViewById(R.id.msg_container).setVisibility(View.GONE);
        }

        View divider = view.findViewById(R.id.dashed_line);
        MethodHelper.setSoftwareRendering(divider);

        // In landscape the button is treated as disabled even if isButtonEnabled returns true.
        if (isButtonEnabled() && !ActivityUtil.isLandscape(mActivity)) {
            mButton.setBackgroundResource(getBackgroundResourceId());
            // The scroll listener is registered only in this branch, so mScrollListener never runs
            // when the button is hidden.
            view.setOnScrollChangedListener(mScrollListener);
            ImageView image = (ImageView)mButton.findViewById(R.id.app_image);
            TextView name = (TextView)mButton.findViewById(R.id.app_name);
            name.setText(getButtonTextRes());
            image.setImageResource(getButtonIcon());
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonClicked();
                }
            });
        } else {
            // Without the button, the subtitle moves directly under the main image, and
            // requestLayout applies the new rule.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mSubtitle.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.main_image);
            mSubtitle.requestLayout();
            mButtonAnchor.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        }

        setText(mUpsellTitle, getUpsellTitle());
        setText(mSubtitle, getSubtitle());
        setText(mAppDesc, getDescription());

        // The flag is reset so that a recreated view loads its images again. The layout listener
        // is never removed, so this flag is what stops later layout passes from adding duplicate
        // screenshots.
        isInlineImagesInitialized = false;
        ViewTreeObserver.OnGlobalLayoutListener observerListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isInlineImagesInitialized) {
                    initImagesAsync();
                    isInlineImagesInitialized = true;
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(observerListener);
        return view;
    }

    public void initImagesAsync() {
        int vPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.upsell_inline_img_vert_padding);
        int hPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.upsell_inline_img_portrait_padding);

        // The main image gets -1 margins, which skip both margin branches in setImageMargins and
        // the portrait narrowing in doInBackground. Both requested dimensions are the area's
        // measured width; for example, a width of 1080 requests 1080 by 1080.
        ImageAsyncTask task = new ImageAsyncTask(-1, -1,
                mScreenshotsArea.getMeasuredWidth(), mScreenshotsArea.getMeasuredWidth(), new WeakReference<View>(mMainImage));
        task.execute(getMainImageRes());

        // Each screenshot's ImageView is added to the area before its decode starts, so the order
        // on screen follows getImages even if the tasks finish out of order.
        for (int imageId: getImages()) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setAdjustViewBounds(true);
            mScreenshotsArea.addView(imageView);
            task = new ImageAsyncTask(vPadding, hPadding, mScreenshotsArea.getMeasuredWidth(),
                    mScreenshotsArea.getMeasuredWidth(), new WeakReference<View>(imageView));
            task.execute(imageId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return init(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The main image and every child of the screenshot area are recycled. Each child is cast
        // to ImageView, since initImagesAsync adds only ImageViews there.
        recycleImageView(mMainImage);
        // destroy screenshots
        final int count = mScreenshotsArea.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = mScreenshotsArea.getChildAt(i);
            recycleImageView((ImageView) view);
        }

        super.onDestroyView();
    }

    /**
     * The drawable is detached before the bitmap is recycled, so the view never draws a recycled
     * bitmap. A drawable that is not a BitmapDrawable throws ClassCastException, which is caught
     * and logged like any other failure.
     */
    public final void recycleImageView(final ImageView view) {
        try {
            if (view.getDrawable() != null) {
                final Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                view.setImageDrawable(null);
                bitmap.recycle();
            }
        } catch (Exception e) {
            LOGGER.error("recycleImageView() Couldn't destroy image", e);
        }
    }


    public StretchScrollView.ScrollChangedListener mScrollListener = new StretchScrollView.ScrollChangedListener() {

        @Override
        public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
            // The button is only shown once scrolling starts
            if (mButton.getVisibility() != View.VISIBLE) {
                mButton.setVisibility(View.VISIBLE);
            }

            int anchorT = mButtonAnchor.getTop();
            int anchorL = mButtonAnchor.getLeft();

            // Once the scroll top reaches the anchor's top, the button is laid out at the scroll
            // top so it stays at the top of the visible area; scrolling back above the anchor
            // returns it to the anchor. For example, with the anchor at 600, a scroll top of 750
            // places the button at 750, and a scroll top of 400 puts it back at 600.
            if (top >= anchorT) {
                mButton.layout(anchorL, top, anchorL + mButton.getWidth(), top + mButton.getHeight());
            } else if (mButton.getTop() != anchorT){
                mButton.layout(anchorL, anchorT, anchorL + mButton.getWidth(), anchorT + mButton.getHeight());
            }

        }
    };

    /**
     * Decodes the drawable resource whose id is passed to execute and puts the bitmap on a weakly
     * held view, so a destroyed view can be collected while the task is still running.
     * requestedWidth is not final because doInBackground may narrow it.
     */
    public class ImageAsyncTask extends AsyncTask<Integer, Void, Bitmap> {

        public int requestedWidth;
        public int requestedHeight;
        public final int imageMargin;
        public final int portraitMargin;
        public final WeakReference<View> view;

        public ImageAsyncTask(int imageMargin, int portraitMargin, int requestedWidth, int requestedHeight, WeakReference<View> view) {
            this.imageMargin = imageMargin;
            this.portraitMargin = portraitMargin;
            this.requestedWidth = requestedWidth;
            this.requestedHeight = requestedHeight;
            this.view = view;
        }

        @Override
        public Bitmap doInBackground(Integer... params) {
            // With no resource id, or with the fragment detached, the task returns null and
            // onPostExecute does nothing.
            if (params == null || params.length == 0 || !isAttachedToActivity()) {
                return null;
            }

            final Resources res = Evernote.getEvernoteApplicationContext().getResources();
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // This first pass reads only the image's dimensions, which tells whether it is
            // portrait without allocating any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, params[0], options);

            int originalW = requestedWidth;

            // Support for vertical screenshots
            if (portraitMargin >= 0 && options.outHeight > options.outWidth) {
                // Portrait images lose the portrait padding on both sides while the height request
                // is unchanged; for example, a width of 1080 with a padding of 48 becomes 984.
                requestedWidth = originalW - 2 * res.getDimensionPixelSize(R.dimen.upsell_inline_img_portrait_padding);
            }

            return BitmapUtil.decodeSampledBitmapFromResource(res, params[0], requestedWidth, requestedHeight, true);
        }

        /**
         * Makes the view fill the width and wrap its height, then adds imageMargin as the top
         * margin and, for portrait drawables, portraitMargin on both sides. Margins apply only to
         * LinearLayout or RelativeLayout params, and a drawable must already be set, as
         * onPostExecute ensures.
         */
        private void setImageMargins(ImageView imageView) {
            ViewGroup.LayoutParams layoutParam = imageView.getLayoutParams();
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (imageMargin >= 0) {
                if (layoutParam instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams)layoutParam).topMargin = imageMargin;
                } else if (layoutParam instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams)layoutParam).topMargin = imageMargin;
                }
            }

            // Support for vertical screenshots
            if (portraitMargin >= 0 && imageView.getDrawable().getIntrinsicHeight() > imageView.getDrawable().getIntrinsicWidth()) {

                if (layoutParam instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParam;
                    params.rightMargin = params.leftMargin = portraitMargin;
                } else if (layoutParam instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParam;
                    params.rightMargin = params.leftMargin = portraitMargin;
                }
            }
            imageView.setLayoutParams(layoutParam);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            AppCompatActivity activity = mActivity;
            // Runs on the UI thread and skips the update if decoding failed, the view was
            // collected, or the fragment is no longer attached.
            if (result == null || view.get() == null || activity == null || !isAttachedToActivity()) {
                return;
            }

            ImageView imageView = (ImageView) view.get();
            imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), result));
            setImageMargins(imageView);
        }
    }

    /**
     * Set on the first global layout pass once image loading has started.
     */
    public boolean isInlineImagesInitialized;
    public View mButtonAnchor;
    public TextView mUpsellTitle;
    public LinearLayout mScreenshotsArea;
    public TextView mSubtitle;
    public TextView mAppDesc;
    public ImageView mMainImage;
    public View mButton;

    /**
     * A null textView is ignored. An empty or null value hides the view, and any other value is
     * shown and makes the view visible.
     */
    public final void setText(TextView textView, String value) {
        if (textView == null) {
            return;
        }

        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
