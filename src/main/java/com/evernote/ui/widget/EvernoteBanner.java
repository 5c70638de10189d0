/*
 * A LinearLayout that inflates one banner layout, keeps references to its parts and adds it as its
 * own single child, then sets it up from XML attributes. The constructor calls the update and
 * setter methods in a fixed order: styles, image placement, text placement, visibility, buttons,
 * then content. Clicks on the whole banner, the two buttons and the dismiss icon all go through
 * one shared listener to the registered BannerClickListener. mImagePlacement links
 * updateImagePlacement, updateTextPlacement and onLayout. Static helpers build quota, note-size
 * and limit banners through factory classes and show them in a parent.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evernote.android.font.EvernoteFont;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ColorUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.SystemService;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

public class EvernoteBanner extends LinearLayout {
    /**
     * Banner kinds passed to updateStyles; 0 is also the default when no attributes are given.
     */
    public static final int TYPE_INLINE = 0;
    public static final int TYPE_OVERLAY = 1;
    public static final int TYPE_HOME = 2;

    /**
     * Image placement codes. They do not match TextPlacement numerically (LEFT is 1 here but 0
     * there), so the two sets must not be mixed.
     */
    public static class ImagePlacement {
        public static final int NONE = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        public static final int CENTER = 3;
    }

    public static class TextPlacement {
        public static final int LEFT = 0;
        public static final int RIGHT = 1;
        public static final int CENTER = 2;
    }

    public final Context mContext;

    public LayoutInflater mInflater;
    public ViewGroup mBanner;
    public BannerClickListener mListener;
    public BannerClickListener mLowerActionListener;

    public final ViewGroup mUpperBanner;

    public final ViewGroup mBannerMainLayout;
    public final View mBannerShadow;
    public final TextView mTitle;
    public final TextView mDescription;
    public final TextView mAction;

    public final ImageView mImageView;
    public final ViewGroup mTextLayout;
    public final ImageView mDismissButton;

    public final View mButtonsArea;
    public final Button mLeftButton;
    public final Button mRightButton;
    public final View mButtonMidDivider;

    public final LinearLayout mLowerBanner;
    public final LinearLayout mLowerBannerTextButtonsLayout;
    public final TextView mLowerBannerPositiveText;
    public final TextView mLowerBannerSecondaryText;
    public final View mLowerDismissButtonBorder;

    public final LinearLayout mEditorBanner;

    public ViewGroup mCustomLayoutContainer;

    /**
     * Intrinsic size of the drawable set by setImage. updateImagePlacement uses it as the image's
     * exact width and height; it stays 0 until an image with a positive resource id is set.
     */
    public int mImageWidth;
    public int mImageHeight;

    /**
     * Last placement given to updateImagePlacement. updateTextPlacement reads it to decide which
     * side of the image the text goes on, and onLayout applies it again.
     */
    public int mImagePlacement;
    public int mTextPlacement;

    public OnDismissListener mOnDismissListener;

    /**
     * Optional text appearance ids read from attributes; 0 means use the built-in style of the
     * banner type chosen in updateStyles.
     */
    public int mTitleStyle = 0;
    public int mDescStyle = 0;

    /**
     * Runs the dismiss callback if one is set. The shared click listener does not call this, and
     * nothing in this class does, so callers handling a dismiss click must call it themselves.
     */
    public void callOnDismissListener() {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    public static interface OnDismissListener {
        public void onDismiss();
    }

    /**
     * Each layout pass runs updateImagePlacement again. The constructor places the image before
     * setImage records its size, so the first pass gives the image 0x0 params; this call resizes
     * it to the drawable's intrinsic width and height.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Re-apply the image layout after every layout pass
        updateImagePlacement(mImagePlacement);
    }

    public EvernoteBanner(Context context) {
        this(context, null);
    }

    public EvernoteBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every view reference is looked up on the freshly inflated tree before any update method
     * runs, because those methods use the fields directly.
     */
    public EvernoteBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = SystemService.layoutInflater(mContext);
        // Inflated with no parent, so the root's XML layout params are dropped; the params built
        // below replace them when the view is added to this layout.
        mBanner = (ViewGroup) mInflater.inflate(R.layout.en_banner, null);
        mBannerMainLayout = mBanner.findViewById(R.id.banner_main_layout);
        mBannerShadow = mBanner.findViewById(R.id.banner_shadow);
        mTitle = mBanner.findViewById(R.id.title);
        mDescription = mBanner.findViewById(R.id.description);
        mAction = mBanner.findViewById(R.id.action);
        mImageView = mBanner.findViewById(R.id.image);
        mTextLayout = mBanner.findViewById(R.id.text_area);
        mDismissButton = mBanner.findViewById(R.id.dismiss_button);
        mButtonsArea =  mBanner.findViewById(R.id.buttons_area);
        mLeftButton = mBanner.findViewById(R.id.left_button);
        mRightButton = mBanner.findViewById(R.id.right_button);
        mButtonMidDivider = mBanner.findViewById(R.id.button_mid_divider);
        mLowerBanner =  mBanner.findViewById(R.id.lower_banner);
        mLowerBannerTextButtonsLayout = mBanner.findViewById(R.id.text_buttons_container);
        mLowerBannerPositiveText = mBanner.findViewById(R.id.lower_positive_text_button);
        mLowerBannerSecondaryText = mBanner.findViewById(R.id.lower_secondary_text_button);
        mLowerDismissButtonBorder = mBanner.findViewById(R.id.dismiss_lower_border);
        mEditorBanner =  mBanner.findViewById(R.id.editing_layout);
        mCustomLayoutContainer = mBanner.findViewById(R.id.banner_custom_layout);

        String title = null;
        String description = null;
        String action = null;
        String leftButtonText = null;
        String rightButtonText = null;
        int imageResource = 0;
        int dismissButtonResource = 0;
        // Defaults used when no AttributeSet is given: inline type, centred image and text, no
        // image, no dismiss icon, all text shown.
        int type = 0;
        int imagePlacement = EvernoteBanner.ImagePlacement.CENTER;
        int textPlacement = EvernoteBanner.TextPlacement.CENTER;
        boolean hideTitle = false;
        boolean hideAction = false;
        boolean hideDescription = false;
        int customLayoutRes = 0;

        if (attrs != null) {
            // indices into R.styleable.EvernoteBanner
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
                    R.styleable.EvernoteBanner);
            // Attributes are read by their position in the styleable array, so each index must
            // match the order declared for R.styleable.EvernoteBanner.
            type = typedArray.getInt(1,
                    EvernoteBanner.TYPE_INLINE);
            textPlacement = typedArray.getInt(
                    13,
                    EvernoteBanner.TextPlacement.CENTER);
            imagePlacement = typedArray.getInt(
                    10,
                    EvernoteBanner.ImagePlacement.CENTER);
            hideTitle = typedArray.getBoolean(
                    8,
                    false);
            hideAction = typedArray.getBoolean(
                    6,
                    false);
            hideDescription = typedArray.getBoolean(
                    7,
                    false);
            // Read here because updateStyles, called below, uses these fields when it picks the
            // text appearances.
            mTitleStyle = typedArray.getResourceId(15, mTitleStyle);
            mDescStyle = typedArray.getResourceId(4, mDescStyle);

            leftButtonText = typedArray
                    .getString(11);
            rightButtonText = typedArray
                    .getString(12);
            imageResource = typedArray
                    .getResourceId(9, 0);
            dismissButtonResource = typedArray
                    .getResourceId(5, 0);
            title = typedArray.getString(14);
            description = typedArray
                    .getString(3);
            action = typedArray.getString(0);
            customLayoutRes = typedArray.getResourceId(2, 0);
            // The TypedArray must be recycled after all reads and is not used after this.
            typedArray.recycle();
        }

        // set the size of the action and dismiss area
        Resources resources = context.getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.banner_padding);
        // Assigned before updateStyles runs, because the inline style reads and rewrites this
        // view's padding.
        mUpperBanner = mBanner.findViewById(R.id.upper_banner);
        // Top padding is applied only when there is no dismiss icon, and right padding is dropped
        // when the image sits on the right so it reaches the edge. For example, with a dismiss
        // icon and a right image the padding is (p, 0, 0, 0).
        mUpperBanner.setPadding(padding, (dismissButtonResource == 0)? padding : 0, (imagePlacement == ImagePlacement.RIGHT)? 0 : padding, 0);
        mButtonsArea.setPadding(padding, (dismissButtonResource == 0)? padding : 0, (imagePlacement == ImagePlacement.RIGHT)? 0 : padding, 0);

        // Order matters: updateStyles sets paddings that later steps build on, and
        // updateTextPlacement must follow updateImagePlacement because it reads mImagePlacement.
        updateStyles(type, dismissButtonResource);
        updateImagePlacement(imagePlacement);
        updateTextPlacement(textPlacement);
        updateVisibility(hideTitle, hideDescription, hideAction);
        updateButtons(leftButtonText, rightButtonText);
        // setImage also makes the image visible again unless the device is a phone in landscape.
        // With placement NONE, the image therefore stays visible until the next onLayout hides it
        // again.
        setImage(imageResource);
        setTitle(title);
        setDescription(description);
        setAction(action);
        setCustomLayout(customLayoutRes);

        // Clears any existing children so the inflated banner is the only child, stretched to full
        // width and as tall as its content.
        removeAllViews();
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        addView(mBanner, params);
        // A tap on the banner background goes to the same shared listener, which passes this view
        // to the BannerClickListener.
        setOnClickListener(mOnClickListener);
    }

    /**
     * A resource id of 0 hides the container. Any other id inflates the layout against mBanner so
     * its own params survive, hides the action text and adds the view to the container. Each call
     * adds another child, and earlier ones are not removed.
     */
    public void setCustomLayout(final int layoutRes) {
        if (layoutRes == 0) {
            mCustomLayoutContainer.setVisibility(View.GONE);
        } else {
            mAction.setVisibility(View.GONE);
            mCustomLayoutContainer.setVisibility(View.VISIBLE);
            final View customLayout = mInflater.inflate(layoutRes, mBanner, false);
            final ViewGroup.LayoutParams layoutParams = customLayout.getLayoutParams();
            mCustomLayoutContainer.addView(customLayout, layoutParams);
        }
    }

    /**
     * Same as the resource form, but adds a view the caller already made; its current layout
     * params are passed through as they are.
     */
    public void setCustomLayout(final View customLayoutView) {
        mAction.setVisibility(View.GONE);
        mCustomLayoutContainer.setVisibility(View.VISIBLE);
        final ViewGroup.LayoutParams layoutParams = customLayoutView.getLayoutParams();
        mCustomLayoutContainer.addView(customLayoutView, layoutParams);
    }

    public ViewGroup getCustomLayout() {
        return mCustomLayoutContainer;
    }

    @Override
    public ViewGroup getRootView() {
        return mBanner;
    }

    /**
     * Only hides views. A false flag leaves the current visibility alone, so this never shows a
     * view again (makeTitleAppear does that for the title).
     */
    public void updateVisibility(boolean hideTitle, boolean hideDescription, boolean hideAction) {
        if (hideTitle) {
            mTitle.setVisibility(View.GONE);
        }
        if (hideDescription) {
            mDescription.setVisibility(View.GONE);
        }
        if (hideAction) {
            mAction.setVisibility(View.GONE);
        }
    }

    /**
     * The button row is shown if at least one label is non-empty. Each empty side is hidden and
     * loses its click handler, and the divider is shown only when both sides have text. For
     * example, left "OK" and right "" shows one button and no divider. If both labels are empty,
     * the inner views are left as they were, inside a hidden row.
     */
    public void updateButtons(String leftButtonText, String rightButtonText) {
        boolean show = !TextUtils.isEmpty(leftButtonText)
                || !TextUtils.isEmpty(rightButtonText);
        mButtonsArea.setVisibility(show ? View.VISIBLE : View.GONE);
        boolean hideMiddleDivider = false;

        if (show) {
            if (TextUtils.isEmpty(leftButtonText)) {
                mLeftButton.setVisibility(GONE);
                mLeftButton.setOnClickListener(null);
                hideMiddleDivider = true;
            } else {
                mLeftButton.setVisibility(VISIBLE);
				mLeftButton.setText(leftButtonText);
				mLeftButton.setOnClickListener(mOnClickListener);
            }

            if (TextUtils.isEmpty(rightButtonText)) {
				mRightButton.setVisibility(GONE);
				mRightButton.setOnClickListener(null);
				hideMiddleDivider = true;
            } else {
				mRightButton.setVisibility(VISIBLE);
                mRightButton.setText(rightButtonText);
                mRightButton.setOnClickListener(mOnClickListener);
            }

            if (hideMiddleDivider) {
                mButtonMidDivider.setVisibility(GONE);
            } else {
                mButtonMidDivider.setVisibility(VISIBLE);
            }
        }
    }

	/**
	 * Applies dismiss-icon setup and then the look of the given type. A type outside 0–2 gets only
	 * the dismiss handling. Several paddings set in the first part are overwritten by the inline
	 * branch.
	 */
	public void updateStyles(int type, int dismissButtonResource)
	{
		// With no dismiss icon, the icon is hidden and unclickable and the image and text paddings
		// are cleared.
		if (dismissButtonResource == 0) {
			mDismissButton.setVisibility(View.GONE);
			mDismissButton.setOnClickListener(null);
            mImageView.setPadding(0, 0, 0, 0);
            mTextLayout.setPadding(0, 0, 0, 0);
		} else {
            // Inline banners tint the dismiss icon with a fixed color. The other types use the
            // drawable as it is.
            if (type == TYPE_INLINE) {
                Drawable drawable = ContextCompat.getDrawable(mContext,
                        dismissButtonResource);
                ColorUtil.applyColorFilter(
                        drawable,
                        ContextCompat.getColor(mContext, R.color.yxcommon_day_737373));
                mDismissButton.setImageDrawable(drawable);
            } else {
			    mDismissButton.setImageResource(dismissButtonResource);
			}
			mDismissButton.setVisibility(View.VISIBLE);
			mDismissButton.setOnClickListener(mOnClickListener);
            int dismissButtonPadding = mContext.getResources().getDimensionPixelSize(R.dimen.banner_padding);
            mTextLayout.setPadding(0, dismissButtonPadding, 0, 0);
		}

		if (type == TYPE_INLINE) {
			mBannerMainLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yxcommon_day_ffffff));
			mBannerShadow.setVisibility(View.VISIBLE);

			// Only the top padding changes here; the left, right and bottom values set in the
			// constructor are kept.
			mUpperBanner.setPadding(mUpperBanner.getPaddingLeft(),
                    getResources().getDimensionPixelOffset(R.dimen.banner_inline_padding_top),
                    mUpperBanner.getPaddingRight(),
					mUpperBanner.getPaddingBottom());
            // Replaces the text-area padding set above, including the top padding added for a
            // dismiss icon.
            mTextLayout.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.banner_text_layout_padding_top), 0,
                    getResources().getDimensionPixelOffset(R.dimen.banner_text_layout_padding_bottom));
            // A custom style id above 0 takes precedence over the type's default appearance; the
            // typeface is set afterwards so it is not replaced by the appearance.
            mTitle.setTextAppearance(mContext, mTitleStyle > 0 ? mTitleStyle : R.style.inline_banner_title);
            mTitle.setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(getContext()));
            mDescription.setTextAppearance(mContext, mDescStyle > 0 ? mDescStyle : R.style.inline_banner_description);

			mButtonsArea.setBackgroundResource(R.drawable.banner_blue_btn_bg);

			mAction.setTextAppearance(mContext,
					R.style.banner_green_action_text);
			mLeftButton.setTextAppearance(mContext,
					R.style.banner_gray_button_text);
			mRightButton.setTextAppearance(mContext,
					R.style.banner_gray_button_text);

            // Assumes mUpperBanner sits in a parent whose params support margins; the cast fails
            // otherwise.
            MarginLayoutParams lp = (MarginLayoutParams) mUpperBanner.getLayoutParams();
            lp.bottomMargin = 0;
            mUpperBanner.setLayoutParams(lp);

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mLowerDismissButtonBorder.getLayoutParams();
            lp2.bottomMargin = 0;
            mLowerDismissButtonBorder.setLayoutParams(lp2);

            // The icon background is set only when an icon exists, so a hidden icon keeps its
            // layout background.
            if (dismissButtonResource != 0) {
                mDismissButton.setBackgroundResource(R.drawable.bg_primary_light_only);
            }

            mButtonMidDivider.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yxcommon_day_e6e6e6));
        } else if (type == TYPE_OVERLAY) {
			mBannerMainLayout.setBackgroundResource(R.drawable.en_banner_bg_overlay);
            mTitle.setTextAppearance(mContext, mTitleStyle > 0 ? mTitleStyle : R.style.overlay_banner_title);
            mDescription.setTextAppearance(mContext, mDescStyle > 0 ? mDescStyle : R.style.overlay_banner_text_small);

			mButtonsArea.setBackgroundResource(R.drawable.banner_blue_btn_bg);

			mLeftButton.setTextAppearance(mContext, R.style.banner_blue_button_text);
			mRightButton.setTextAppearance(mContext, R.style.banner_blue_button_text);

            if (dismissButtonResource != 0) {
                mDismissButton.setBackgroundResource(R.drawable.state_list_blue);
            }

            mButtonMidDivider.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yxcommon_day_e6e6e6));
        } else if (type == TYPE_HOME) {
			// The home type styles each button's background and the dismiss icon background, even
			// without an icon. It does not set a button-row background or a divider color.
			mBannerMainLayout.setBackgroundResource(R.drawable.banner_home_background);
            mTitle.setTextAppearance(mContext, mTitleStyle > 0 ? mTitleStyle : R.style.home_banner_title);
            mDescription.setTextAppearance(mContext, mDescStyle > 0 ? mDescStyle : R.style.home_banner_text_small);

            mLeftButton.setBackgroundResource(R.drawable.en_banner_state_list_dark);
            mRightButton.setBackgroundResource(R.drawable.en_banner_state_list_dark);

            mLeftButton.setTextAppearance(mContext, R.style.home_banner_button_text);
            mRightButton.setTextAppearance(mContext, R.style.home_banner_button_text);

            mDismissButton.setBackgroundResource(R.drawable.en_banner_state_list_dark);
        }

	}

    /**
     * Hides the icon and removes its click handler, so a hidden icon never reaches the shared
     * listener.
     */
    public void hideDismissButton() {
        mDismissButton.setVisibility(View.GONE);
        mDismissButton.setOnClickListener(null);
    }

    /**
     * Null becomes empty text, so a null title clears the view without hiding it.
     */
    public void setTitle(String title) {
        mTitle.setText(StringUtils.nullToEmpty(title));
    }

    public void setDescription(CharSequence description) {
        mDescription.setText(description == null ? "" : description);
    }

    public void setAction(String action) {
        mAction.setText(StringUtils.nullToEmpty(action));
    }

    /**
     * Only positive ids load a drawable, whose intrinsic size is stored for updateImagePlacement.
     * Otherwise the image is cleared but the stored size from an earlier image is kept. The new
     * size takes effect at the next layout pass, not here.
     */
    public void setImage(int res) {
        if (res > 0) {
            Drawable drawable = ContextCompat.getDrawable(mContext, res);
            mImageWidth = drawable.getIntrinsicWidth();
            mImageHeight = drawable.getIntrinsicHeight();
            mImageView.setImageDrawable(drawable);
        } else {
            mImageView.setImageDrawable(null);
        }
        mImageView.setAdjustViewBounds(true);
        resolveImagesVisibility();
    }

    /**
     * Hides the image on phones in landscape and shows it otherwise. This runs from setImage and
     * on every configuration change, and it overrides any visibility set before.
     */
    public final void resolveImagesVisibility() {
        if (ContextKt.isLandscape(mContext) && !TabletUtil.isTablet()) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The single handler for the banner, its buttons, the dismiss icon and, when no listener is
     * given, the secondary lower text. The receiver tells them apart by the view passed in. Clicks
     * are dropped while no listener is set.
     */
    public final View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onButtonClicked(v);
            }
        }
    };

    public ImageView getImageView() {
        return mImageView;
    }

    public static interface BannerClickListener {
        void onButtonClicked(View view);
    }

    public void setBannerClickListener(BannerClickListener listener) {
        mListener = listener;
    }

    /**
     * Image visibility is re-checked first so it matches the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        resolveImagesVisibility();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Change around the view structure based on the image placement
     */
    public void updateImagePlacement(int imagePlacement) {
        // New params are built on each call, so rules from an earlier placement never carry over
        // to the image.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.banner_image_padding);

        // NONE only hides the image. Its params and padding are left unchanged.
        if (imagePlacement == ImagePlacement.NONE) {
            mImageView.setVisibility(View.GONE);

        } else if (imagePlacement == ImagePlacement.LEFT) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.setMargins(0,0,padding,0);
            // The view takes the drawable's exact intrinsic size; this is 0x0 until setImage has
            // stored a size.
            lp.width = mImageWidth;
            lp.height = mImageHeight;

        } else if (imagePlacement == ImagePlacement.RIGHT) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(padding,0,0,0);
            lp.width = mImageWidth;
            lp.height = mImageHeight;

        } else if (imagePlacement == ImagePlacement.CENTER) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.setMargins(0,0,0,0);
            lp.width = mImageWidth;
            lp.height = mImageHeight;
        }

        // Besides the params, this resets the image padding to 1dp at the bottom. Each layout pass
        // therefore replaces image padding set elsewhere, such as by showDismissButton.
        if (imagePlacement != ImagePlacement.NONE) {
            mImageView.setLayoutParams(lp);
            mImageView.setPadding(0, 0, 0, ContextKt.dpToPx(getContext(), 1));
        }

        mImagePlacement = imagePlacement;
    }

    /**
     * Change around the view structure based on the text placement
     */
    public void updateTextPlacement(int textPlacement) {
        // Adds rules to the text area's existing RelativeLayout params, which requires its parent
        // to be a RelativeLayout. Rules from earlier calls are not cleared.
        RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams)mTextLayout.getLayoutParams();

        if (textPlacement == TextPlacement.LEFT) {
            // Left text sits beside a left image, and is otherwise pinned to the parent's left
            // edge.
            if (mImagePlacement == ImagePlacement.LEFT) {
                tlp.addRule(RelativeLayout.RIGHT_OF, mImageView.getId());
            } else {
                tlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

        } else if (textPlacement == TextPlacement.RIGHT) {
            // Right text goes before a right image; otherwise it sits right of the image and is
            // also pinned to the parent's right edge.
            if (mImagePlacement == ImagePlacement.RIGHT) {
                tlp.addRule(RelativeLayout.LEFT_OF, mImageView.getId());
            } else {
                tlp.addRule(RelativeLayout.RIGHT_OF, mImageView.getId());
                tlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

        } else {
            // Centre text takes effect only with a centred image: it is placed below the image and
            // the title, description and action are centred. With any other image placement, no
            // rule is added.
            if (mImagePlacement == ImagePlacement.CENTER) {
                tlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tlp.addRule(RelativeLayout.BELOW, mImageView.getId());

                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)mTitle.getLayoutParams();
                lp1.gravity = Gravity.CENTER_HORIZONTAL;
                mTitle.setLayoutParams(lp1);

                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)mDescription.getLayoutParams();
                lp2.gravity = Gravity.CENTER_HORIZONTAL;
                lp2.topMargin = getResources().getDimensionPixelOffset(R.dimen.banner_description_margin_top);
                mDescription.setLayoutParams(lp2);
                mDescription.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)mAction.getLayoutParams();
                lp3.gravity = Gravity.CENTER_HORIZONTAL;
                mAction.setLayoutParams(lp3);
            }
        }

        mTextPlacement = textPlacement;
    }

    /**
     * Shows the icon, wires it to the shared listener and adds top padding to the image and text
     * area from a dimension different from the one updateStyles uses. The text area's bottom
     * padding is kept.
     */
    public void showDismissButton() {
        mDismissButton.setVisibility(View.VISIBLE);
        mDismissButton.setOnClickListener(mOnClickListener);

        int dismissButtonPadding = mContext.getResources().getDimensionPixelSize(R.dimen.banner_dismiss_button_padding_top);
        mImageView.setPadding(0, dismissButtonPadding, 0, 0);
        mTextLayout.setPadding(0, dismissButtonPadding, 0, mTextLayout.getPaddingBottom());
    }

    /**
     * A null label hides the whole lower banner, secondary text included, and removes the primary
     * click handler. Otherwise the primary text is shown, the upper action text is hidden, and a
     * handler is attached only when a listener is given.
     */
    public void setLowerBannerAction(@Nullable String actionString, final BannerClickListener listener) {
        if (actionString == null) {
            mLowerBanner.setVisibility(View.GONE);
            mLowerBannerPositiveText.setOnClickListener(null);
        } else {
            mLowerBannerPositiveText.setVisibility(View.VISIBLE);
            mAction.setVisibility(View.GONE);
            mLowerBannerPositiveText.setText(actionString);
            // The typeface is set after the appearance so the appearance does not replace the
            // medium font.
            mLowerBannerPositiveText.setTextAppearance(mContext,
                    R.style.banner_green_action_text);
            mLowerBannerPositiveText.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(getContext()));
            mLowerActionListener = listener;
            if (mLowerActionListener != null) { // leave it null for default behavior
                mLowerBannerPositiveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field at click time, so a later call with a different listener
                        // changes where clicks go.
                        if (mLowerActionListener != null) {
                            mLowerActionListener.onButtonClicked(v);
                        }
                    }
                });
            }
            mLowerBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always shows the lower banner and the secondary text and hides the upper action text. A
     * given listener gets the click directly; with null, the click goes through the shared banner
     * listener.
     */
    public void setLowerBannerSecondaryAction(final String actionString, final BannerClickListener listener,
                                              int textAppearance, boolean allCaps) {
        mAction.setVisibility(View.GONE);
        setLowerBannerSecondaryTextVisibility(View.VISIBLE);
        mLowerBannerSecondaryText.setText(actionString);

        mLowerBannerSecondaryText.setTextAppearance(mContext, textAppearance);
        // All-caps and typeface are set after the caller's appearance so they win over it.
        mLowerBannerSecondaryText.setAllCaps(allCaps);
        mLowerBannerSecondaryText.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(getContext()));
        if (listener != null) {
            mLowerBannerSecondaryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClicked(v);
                }
            });
        } else { // fall back to the banner click listener
            mLowerBannerSecondaryText.setOnClickListener(mOnClickListener);
        }

        mLowerBanner.setVisibility(View.VISIBLE);
    }

    public void setLowerBannerVisibility(int visibility) {
        mLowerBanner.setVisibility(visibility);
    }

    public void setEditorBannerVisibility(int visibility) {
        mEditorBanner.setVisibility(visibility);
    }

    public void setUpperBannerVisibility(int visibility) {
        mUpperBanner.setVisibility(visibility);
    }

    /**
     * Showing the secondary text also gives the primary text 16dp of left padding. Hiding it
     * leaves that padding in place.
     */
    public void setLowerBannerSecondaryTextVisibility(int visibility) {
        mLowerBannerSecondaryText.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            int paddingRight = (int)ContextKt.dpToPx(getContext(), 16);
            mLowerBannerPositiveText.setPadding(paddingRight, 0,0,0);
        }
    }

    public final void setLowerBannerTextButtonsLayoutGravity(int gravity) {
        mLowerBannerTextButtonsLayout.setGravity(gravity);
    }

    public void hideUpperBanner() {
        mUpperBanner.setVisibility(GONE);
    }

    /**
     * The only way here to undo a hidden title from updateVisibility.
     */
    public void makeTitleAppear() {
        mTitle.setVisibility(VISIBLE);
    }

    public void setOnDismissListener(OnDismissListener l) {
        mOnDismissListener = l;
    }

    /**
     * Overloads fill in defaults: no upgrade button, no dismiss listener, no custom label, and
     * then delegate to the full form.
     */
    public static <T extends BetterFragmentActivity> void showUploadQuotaExceededBanner(T activity, EvernoteFragment parentFragment,
                                                                                        ViewGroup parent) {
        showUploadQuotaExceededBanner(activity, parentFragment, parent, false);
    }

    public static <T extends BetterFragmentActivity> void showUploadQuotaExceededBanner(T activity, EvernoteFragment parentFragment, ViewGroup parent,
                                                                                        boolean showUpgradeNowButton) {
        showUploadQuotaExceededBanner(activity, parentFragment, parent, showUpgradeNowButton, null, null);
    }

    public static <T extends BetterFragmentActivity> void showUploadQuotaExceededBanner(T activity, EvernoteFragment parentFragment, ViewGroup parent,
                                                                                        final OnDismissListener listener, String upsellLabel) {
        showUploadQuotaExceededBanner(activity, parentFragment, parent, false, listener, upsellLabel);
    }

    /**
     * Unlike the full form, this passes no listener to the factory, attaches it to the built
     * banner as the dismiss callback, and sends no tracking events.
     */
    public static <T extends BetterFragmentActivity> void showUploadQuotaExceededBanner(T activity, EvernoteFragment parentFragment, ViewGroup parent,
                                                                                        final OnDismissListener listener) {
        // Nothing is built unless there is an activity and the fragment is attached to it.
        if (activity != null && parentFragment.isAttachedToActivity()) {
            EvernoteBanner banner = new QuotaReachedBannerFactory<>(activity, parentFragment, parent, false, null, null)
                    .build();
            banner.setOnDismissListener(listener);
            ViewUtil.showBanner(parent, banner);
        }
    }

    /**
     * Builds the quota banner with every option passed to the factory, shows it in the parent and
     * then records two analytics events. A null label is logged as the default quota context.
     */
    public static <T extends BetterFragmentActivity> void showUploadQuotaExceededBanner(T activity, EvernoteFragment parentFragment, ViewGroup parent,
                                                                                        boolean showUpgradeNowButton, final OnDismissListener listener, String upsellLabel) {
        AppAccountInfo appAccountInfo = parentFragment.getAccount().info();
        if (activity != null && parentFragment.isAttachedToActivity()) {

            EvernoteBanner host = new QuotaReachedBannerFactory<>(activity, parentFragment, parent,
                    showUpgradeNowButton, listener, upsellLabel).build();

            ViewUtil.showBanner(parent, host);
            GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(appAccountInfo),
                    "saw_upsell",
                    upsellLabel == null ? "ctxt_overquota_banner_exceeded" : upsellLabel);
            GATracker.trackEvent("paywall", "quota", "quota_show");
        }
    }

    /**
     * Delegates with no upgrade button.
     */
    public static <T extends BetterFragmentActivity> void showNoteSizeExceededBanner(T activity, EvernoteFragment parentFragment,
                                                                                     ViewGroup parent) {
        showNoteSizeExceededBanner(activity, parentFragment, parent, false);
    }

    /**
     * Shows the note-size banner from its factory when the activity exists and the fragment is
     * attached, then logs a fixed upsell context and a paywall show event.
     */
    public static <T extends BetterFragmentActivity> void showNoteSizeExceededBanner(T activity, EvernoteFragment parentFragment,
                                                                                     ViewGroup parent, boolean showUpgradeNowButton) {
        AppAccountInfo appAccountInfo = parentFragment.getAccount().info();
        if (activity != null && parentFragment.isAttachedToActivity()) {
            ViewUtil.showBanner(parent, new NoteSizeBannerFactory<>(activity, parentFragment, parent, showUpgradeNowButton).build());
            GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(appAccountInfo),
                    "saw_upsell",
                    "ctxt_notesize_banner_exceeded");
            GATracker.trackEvent("paywall", "notesize", "show");
        }
    }

    /**
     * Builds the limit banner without an upgrade button, attaches the dismiss callback, shows it
     * and logs no events.
     */
    public static <T extends BetterFragmentActivity> void showMaterialExceededBanner(T activity, EvernoteFragment parentFragment,
                                                                                     ViewGroup parent, OnDismissListener listener) {
        if (activity != null && parentFragment.isAttachedToActivity()) {
            EvernoteBanner banner = new MaterialLimitBannerFactory<>(activity, parentFragment, parent, false).build();
            banner.setOnDismissListener(listener);
            ViewUtil.showBanner(parent, banner);
        }
    }
}
