/*
 * Draws a three-tier pricing map (basic, plus, premium): each tier is a set of stacked circle
 * views joined by line segments, with a text label, and the user can pick a tier. init inflates
 * the layout, caches its views and reads the XML attributes. Every redraw goes through drawTiers,
 * which recomputes the per-tier bit flags in mStates from the current service level, then resets
 * each tier and calls one of the show*State methods, whose look depends on mTheme. Clicks on a
 * tier's container or label update mStates through setSelectedLevel, redraw, and notify the
 * OnPricingTierViewClickListener. startTouchAnimation pulses each tier's inner circle in turn.
 */
package com.evernote.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.animation.BaseAnimatorListener;
import com.evernote.util.ColorUtil;
import com.evernote.util.SystemService;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class PricingTierView extends RelativeLayout {

    public static final Logger LOGGER = Logger.getLogger("PricingTierView");

    /**
     * Alpha applied to a tier's circles in the white theme when drawTiers passes dimmed=true,
     * which happens only while mAllowDisabledSelection is set and the tier carries DISABLED_STATE.
     */
    public final float DISABLED_ALPHA = .54f;

    // states
    public static final int BLANK_STATE = 0; // n/a
    /**
     * The states are bit flags (1, 2, 4) that are combined in one int per tier. After
     * setSelectedLevel, a tier holds exactly one of REGULAR or SELECTED, plus DISABLED when the
     * tier is below the current level; for example, 5 means regular and disabled.
     */
    public static final int REGULAR_STATE = 1;
    public static final int SELECTED_STATE = REGULAR_STATE << 1;
    public static final int DISABLED_STATE = REGULAR_STATE << 2;

    /**
     * Theme values are matched in the switch of every drawing method. ALL_WHITE_THEME can only be
     * set through enableAllWhiteTheme, never from XML attributes.
     */
    public static final int COLOR_THEME = 0;
    public static final int WHITE_THEME = COLOR_THEME + 1;
    public static final int ALL_WHITE_THEME = WHITE_THEME + 1;

    /**
     * Length of each half of the touch pulse: the inner circle fades in over this time and then
     * fades back out over the same time.
     */
    public static final long FADE_ANIM_DURATION = 750L;//ms
    public final static float FADE_ALPHA = .5f;

    /**
     * Gap between the start of one tier's touch pulse and the next, so that basic, plus and
     * premium begin at +0, +500 and +1000 ms.
     */
    public static final long ANIM_SEQUENCE_DELAY = 500L;

    /**
     * Set first thing in init, because initColorsDimensions and getColor read resources through
     * it.
     */
    public Context mContext;

    // e/ePlus/Premium icons: each tier is made of three concentric circles.
    public View basicCircleBottom;
    public View basicCircleMiddle;
    public View basicCircleTop;
    public View plusCircleBottom;
    public View plusCircleMiddle;
    public View plusCircleTop;
    public View premiumCircleBottom;
    public View premiumCircleMiddle;
    public View premiumCircleTop;

    // e/ePlus/Premium text:
    public TextView basicText;
    public TextView plusText;
    public TextView premiumText;

    //Subway lines
    public View mSubwayLinePlus1;
    public View mSubwayLinePlus2;
    public View mSubwayLinePremium1;
    public View mSubwayLinePremium2;

    // Tier containers
    public ViewGroup basicContainer;
    public ViewGroup plusContainer;
    public View plusTextContainer;
    public ViewGroup premiumContainer;
    public ViewGroup mTiersCircleSectionView;

    // Containers
    public ViewGroup mRootView;
    public DisplayMetrics metrics;

    /**
     * Read from XML attribute index 1. In the color theme it switches the circles between a white
     * fill and a transparent fill, and it gates the current-level marker in both the color and
     * white themes.
     */
    public boolean mShowCurrentLevel;

    // pricing text (e/ePlus/Premium) -- div R.id.text_section
    public ViewGroup mTextSection;

    // Bold the selected tier's text
    public boolean mBoldOnSelect;
    public EvernoteFont mTextUnselectedFont = EvernoteFont.ROBOTO_REGULAR;
    public EvernoteFont mTextSelectedFont = EvernoteFont.ROBOTO_MEDIUM;

    public boolean mIsColorTheme;

    // The set of states for each tier
    public int[] mStates = new int[]{BLANK_STATE, REGULAR_STATE, REGULAR_STATE, REGULAR_STATE, REGULAR_STATE};

    public final int MAX_TIER_INDEX = ServiceLevel.PREMIUM.getValue() + 1;

    // Allow the user to select tiers that are disabled?
    public boolean mAllowDisabledSelection = false;

    // Whether or not the user's level should be marked with a check
    public boolean mShowCheckMark = true;

    /**
     * Derived from mIsColorTheme in init and setColorTheme. enableAllWhiteTheme overrides it with
     * ALL_WHITE_THEME.
     */
    public int mTheme;

    /**
     * Replaced on every drawTiers(level, ...) call. Levels below it get DISABLED_STATE, and it
     * picks which tier receives the current-level marker.
     */
    public ServiceLevel mCurrentServiceLevel = ServiceLevel.BASIC;

    // Colors
    public int plusBlue;
    public int plusBlueAlpha;
    public int premiumGreen;
    public int premiumGreenAlpha;
    public int white;
    public int whiteAlpha;
    public int transparent;
    public int basicGray;
    public int basicGrayAlpha;

    // Dimensions
    public int strokeWidth;
    /**
     * Inset in pixels used on each side of the usage icon layer in the white-theme current-level
     * marker.
     */
    public int layerInset;
    public AppAccountInfo mAccountInfo;
    public OnPricingTierViewClickListener mPricingClickListener;
    public View plusLayout;

    /**
     * Invoked after a click has already updated mStates and redrawn the view, so listeners see the
     * new selection.
     */
    public interface OnPricingTierViewClickListener {
        void onBasicClick();

        void onPlusClick();

        void onPremiumClick();
    }

    /**
     * Status container model representing each service tier.
     */
    public class TierInfo {
        /**
         * The name comes from ServiceLevel.name(); nothing in this view reads it.
         */
        public String tierName;
        public View circleOuter;
        public View circleMiddle;
        public View circleInner;
        /**
         * Segments of the line leading into this tier from the tier before it. They stay null for
         * basic, and showRegularState skips the gradient then.
         */
        public View subwayLine1;
        public View subwayLine2;
        public TextView text;
        public ViewGroup circleContainer;
        public int tierColor;
        public int tierColorAlpha;

        /**
         * Private, so only getTierInfo builds these. getTierInfo returns an empty instance for any
         * level other than the three tiers.
         */
        private TierInfo() {}
    }

    public PricingTierView(Context context) {
        this(context, null);
    }

    public PricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain into this one, so init runs exactly once per instance.
     */
    public PricingTierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Order matters here. mContext must be set before initColorsDimensions, and every view must be
     * found before setOnClickListener, because the override loops over the containers and labels.
     * When the view is created outside an EvernotePreferenceActivity, mAccountInfo stays null, and
     * the drawTiers call below draws nothing until setAccountInfo is called.
     */
    public final void init(Context context, AttributeSet attrs) {
        mContext = context;
        if (context instanceof EvernotePreferenceActivity) {
            AppAccount account = ((EvernotePreferenceActivity) context).getAccount();
            if (account != null) {
                mAccountInfo = account.info();
            }
        }
        initColorsDimensions();

        metrics = new DisplayMetrics();
        SystemService.windowManager(mContext).getDefaultDisplay().getMetrics(metrics);
        LayoutInflater inflater = SystemService.layoutInflater(context);
        // Inflated with no parent and added below with WRAP_CONTENT params, so the layout's root
        // params are ignored in favor of these.
        mRootView = (ViewGroup) inflater.inflate(R.layout.pricing_tiers_map, null);
        mTiersCircleSectionView = mRootView.findViewById(R.id.tiers_circle_section);

        basicCircleBottom = mRootView.findViewById(R.id.basic_circle_bottom);
        basicCircleMiddle = mRootView.findViewById(R.id.basic_circle_middle);
        basicCircleTop = mRootView.findViewById(R.id.basic_circle_top);
        basicText = mRootView.findViewById(R.id.basic_text);
        basicContainer = mRootView.findViewById(R.id.basic_container);

        plusCircleBottom = mRootView.findViewById(R.id.plus_circle_bottom);
        plusCircleMiddle = mRootView.findViewById(R.id.plus_circle_middle);
        plusCircleTop = mRootView.findViewById(R.id.plus_circle_top);
        plusText = mRootView.findViewById(R.id.plus_text);
        plusContainer = mRootView.findViewById(R.id.plus_container);
        plusTextContainer = mRootView.findViewById(R.id.plus_text_container);
        plusLayout = mRootView.findViewById(R.id.plus_layout);

        premiumCircleBottom = mRootView.findViewById(R.id.premium_circle_bottom);
        premiumCircleMiddle = mRootView.findViewById(R.id.premium_circle_middle);
        premiumCircleTop = mRootView.findViewById(R.id.premium_circle_top);
        premiumText = mRootView.findViewById(R.id.premium_text);
        premiumContainer = mRootView.findViewById(R.id.premium_container);

        mTextSection = mRootView.findViewById(R.id.text_section);

        mSubwayLinePlus1 = mRootView.findViewById(R.id.subway_line_plus1);
        mSubwayLinePlus2 = mRootView.findViewById(R.id.subway_line_plus2);
        mSubwayLinePremium1 = mRootView.findViewById(R.id.subway_line_premium1);
        mSubwayLinePremium2 = mRootView.findViewById(R.id.subway_line_premium2);

        setOnClickListener(mOnClickListener);

        // Attributes are read by position in the styleable array: index 0 is bold-on-select, index
        // 2 is the color theme (default true) and index 1 is show-current-level (default true).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PricingTierView);
        mBoldOnSelect = a.getBoolean(0, false);
        mIsColorTheme = a.getBoolean(2, true);
        mShowCurrentLevel = a.getBoolean(1, true);
        mTheme = mIsColorTheme ? COLOR_THEME : WHITE_THEME;
        // Recycling returns the TypedArray to the framework's pool, so no reads may follow it.
        a.recycle();

        drawTiers();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(mRootView, params);
    }

    @SuppressWarnings("deprecation")
    public final void initColorsDimensions() {
        white = getColor(com.obnevio.album.R.color.yxcommon_day_ffffff);
        whiteAlpha = getColor(R.color.white_alpha);
        transparent = getColor(R.color.transparent);
        basicGray = getColor(R.color.basic_tier_gray);
        basicGrayAlpha = getColor(R.color.basic_tier_gray_alpha);
        plusBlue = getColor(R.color.plus_tier_blue);
        plusBlueAlpha = getColor(R.color.plus_tier_blue_alpha);
        premiumGreen = getColor(R.color.premium_tier_green);
        premiumGreenAlpha = getColor(R.color.premium_tier_green_alpha);

        strokeWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        layerInset = mContext.getResources().getDimensionPixelOffset(R.dimen.pricing_activated_state_inner_bounds);
    }

    @SuppressWarnings("deprecation")
    public int getColor(int colorRes) {
        return mContext.getResources().getColor(colorRes);
    }

    /**
     * Sets the account reference for service level.
     */
    public void setAccountInfo(AppAccountInfo accountInfo) {
        if (mAccountInfo == accountInfo) {
            return;
        }
        mAccountInfo = accountInfo;
        ThreadUtil.runAfterDelay(10, true, new Runnable() {
            @Override
            public void run() {
                drawTiers();
            }
        });
    }

    /**
     * Sets whether disabled tiers can be selected.
     */
    public void setAllowDisabledSelection(boolean allowSelection) {
        mAllowDisabledSelection = allowSelection;
    }

    public void setOnPricingTierViewClickListener(OnPricingTierViewClickListener cl) {
        mPricingClickListener = cl;
    }

    /**
     * Redraws at once. The no-arg drawTiers only paints when account info is present.
     */
    public void setColorTheme(boolean isColorTheme) {
        mIsColorTheme = isColorTheme;
        mTheme = mIsColorTheme ? COLOR_THEME : WHITE_THEME;
        drawTiers();
    }

    public void enableAllWhiteTheme() {
        mTheme = ALL_WHITE_THEME;
        drawTiers();
    }

    /**
     * Shared by the three containers and the three labels. Any other view, including this layout
     * itself, falls through to the final else and is ignored.
     */
    public OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ServiceLevel newSelection;

            if (v == basicContainer || v == basicText) {
                newSelection = ServiceLevel.BASIC;
            } else if (v == plusContainer || v == plusText) {
                newSelection = ServiceLevel.PLUS;
            } else if (v == premiumContainer || v == premiumText) {
                newSelection = ServiceLevel.PREMIUM;
            } else {
                return;
            }

            // Skip pressed states if this level is disabled
            if (!mAllowDisabledSelection && (mStates[newSelection.getValue()] & DISABLED_STATE) > 0) {
                return;
            }

            setSelectedLevel(newSelection);
            // Redraws through the account's level, so the new selection appears only when
            // mAccountInfo is set.
            drawTiers();

            if (mPricingClickListener != null) {
                switch (newSelection) {
                    case BASIC:
                        mPricingClickListener.onBasicClick();
                        break;
                    case PLUS:
                        mPricingClickListener.onPlusClick();
                        break;
                    case PREMIUM:
                        mPricingClickListener.onPremiumClick();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void setOnClickListener(OnClickListener cl) {
        super.setOnClickListener(cl);
        if (cl != null) {
            View[] views = new View[]{
                    basicContainer,
                    plusContainer,
                    premiumContainer,
                    basicText,
                    plusText,
                    premiumText
            };
            for (View view : views) {
                view.setOnClickListener(cl);
            }
        }
    }

    /**
     * Paints all three labels with the same gray, whatever the tier; the all-white theme uses
     * this.
     */
    public void setTextSectionColor() {
        basicText.setTextColor(getColor(R.color.gray_9a));
        plusText.setTextColor(getColor(R.color.gray_9a));
        premiumText.setTextColor(getColor(R.color.gray_9a));
    }

    public void hideTextSection() {
        mTextSection.setVisibility(View.GONE);
    }

    /**
     * The containers become GONE while the whole circle section becomes INVISIBLE, so the section
     * keeps its space in the layout.
     */
    public void hideTiersCircleSection() {
        basicContainer.setVisibility(View.GONE);
        plusContainer.setVisibility(View.GONE);
        premiumContainer.setVisibility(View.GONE);

        mTiersCircleSectionView.setVisibility(View.INVISIBLE);
    }

    /**
     * Colors a drawable with a specific color and stroke.
     */
    @SuppressWarnings("deprecation")
    public static void setColorAndStroke(View view, int color, int strokeWidth, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        shape.setStroke(strokeWidth, strokeColor);
        ViewUtil.setBackground(view, shape);
    }

    /**
     * Rewrites the state of each tier from BASIC to PREMIUM, and keeps only the DISABLED bit of
     * each. For example, selecting PLUS when basic is 5 and plus is 1 gives basic (5&4)|1=5 and
     * plus (1&4)|2=2. The view is not redrawn; callers must call drawTiers afterwards.
     */
    public void setSelectedLevel(ServiceLevel level) {
        int maxState = ServiceLevel.PREMIUM.getValue();
        for (int i = ServiceLevel.BASIC.getValue(); i <= maxState; i++) {
            mStates[i] &= DISABLED_STATE; // remove all states besides disabled
            if (i == level.getValue()) {
                mStates[i] |= SELECTED_STATE;
            } else {
                mStates[i] |= REGULAR_STATE;
            }
        }
    }

    /**
     * Skipped in the layout editor, since there is no account there. It also does nothing while
     * mAccountInfo is null, which is the case right after init unless the context is an
     * EvernotePreferenceActivity.
     */
    public void drawTiers() {
        if (isInEditMode()) {
            return;
        }
        if (mAccountInfo != null) {
            drawTiers(mAccountInfo.getServiceLevel(), true);
        }
    }

    /**
     * The entry point for all painting. It takes the level to mark as current; the
     * showCurrentState argument is not read here.
     */
    public void drawTiers(ServiceLevel currentServiceLevel, boolean showCurrentState) {
        if (isInEditMode()) {
            return;
        }
        // Guards against calls that come in before init has inflated the layout, such as a setter
        // used during construction.
        if (mRootView == null) {
            LOGGER.warn("drawTiers - mRootView is null; aborting!");
            return;
        }

        mCurrentServiceLevel = currentServiceLevel;

        // Disabled states
        for (int i = ServiceLevel.BASIC.getValue(); i < mCurrentServiceLevel.getValue(); i++) {
            mStates[i] |= DISABLED_STATE;
        }

        // The current level and the ones above it are not disabled
        for (int i = mCurrentServiceLevel.getValue(); i < mStates.length; i++) {
            mStates[i] &= ~DISABLED_STATE;
        }

        // Label i is paired with mStates[i + 1]. Equality means only a state of exactly
        // SELECTED_STATE (2) is bold, so a disabled selected tier (6) keeps the regular font.
        if (mBoldOnSelect) {
            TextView views[] = {
                    basicText,
                    plusText,
                    premiumText
            };
            for (int i = 0; i < views.length; i++) {
                if (mStates[i + 1] == SELECTED_STATE) {
                    views[i].setTypeface(mTextSelectedFont.getTypeface(getContext()));
                } else {
                    views[i].setTypeface(mTextUnselectedFont.getTypeface(getContext()));
                }
            }
        }

        //Testing disabling plus tier
        if (TiersNoPlusTest.disablePlusTier()) {
            plusLayout.setVisibility(View.GONE);
            plusTextContainer.setVisibility(View.GONE);
        }


        switch (mTheme) {
            case COLOR_THEME:
                basicText.setTextColor(basicGray);
                plusText.setTextColor(plusBlue);
                premiumText.setTextColor(premiumGreen);
                break;
            // The white theme also thins all four line segments and paints them solid whiteAlpha.
            // It does this by changing their layout params heights in place.
            case WHITE_THEME:
                basicText.setTextColor(white);
                plusText.setTextColor(white);
                premiumText.setTextColor(white);
                final int subwayHeight = mContext.getResources().
                        getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);
                mSubwayLinePlus1.getLayoutParams().height = subwayHeight;
                mSubwayLinePlus1.setBackgroundColor(whiteAlpha);

                mSubwayLinePlus2.getLayoutParams().height = subwayHeight;
                mSubwayLinePlus2.setBackgroundColor(whiteAlpha);

                mSubwayLinePremium1.getLayoutParams().height = subwayHeight;
                mSubwayLinePremium1.setBackgroundColor(whiteAlpha);

                mSubwayLinePremium2.getLayoutParams().height = subwayHeight;
                mSubwayLinePremium2.setBackgroundColor(whiteAlpha);

                break;
            case ALL_WHITE_THEME:
                setTextSectionColor();
                hideTiersCircleSection();
                break;
        }

        // Each tier is reset first so that margins and visibility from the previous pass do not
        // carry over. The branch order decides the look when bits combine: when disabled selection
        // is allowed, the REGULAR or SELECTED bit wins and DISABLED only dims the tier; when it is
        // not, DISABLED wins and the selection is not shown.
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PREMIUM.getValue(); i++) {
            resetTiers(i);

            int state = mStates[i];

            if (mAllowDisabledSelection) {
                if ((state & REGULAR_STATE) > 0) {
                    showRegularState(i, (state & DISABLED_STATE) > 0);
                } else if ((state & SELECTED_STATE) > 0) {
                    showSelectedState(i, (state & DISABLED_STATE) > 0);
                }
            } else {
                if ((state & DISABLED_STATE) > 0) {
                    showDisabledState(i);
                } else if ((state & REGULAR_STATE) > 0) {
                    showRegularState(i, false);
                } else if ((state & SELECTED_STATE) > 0) {
                    showSelectedState(i, false);
                }
            }

            // Mark the user's current level with a check
            if (mShowCheckMark) {
                if (mCurrentServiceLevel.getValue() == i) {
                    showCurrentState(i);
                }
            }
        }

    }

    public void setShowCheckMark(boolean show) {
        mShowCheckMark = show;
    }

    /**
     * Returns a new solid oval with no stroke; callers add a stroke when they need one.
     */
    public final GradientDrawable getColoredCircle(int color) {
        GradientDrawable newDrawable = new GradientDrawable();
        newDrawable.setShape(GradientDrawable.OVAL);
        newDrawable.setColor(color);
        return newDrawable;
    }

    /**
     * Collects one tier's views and colors, so that the show* methods can be written once for all
     * tiers. Any other level returns a TierInfo whose views are null, and the callers would then
     * throw.
     */
    public final TierInfo getTierInfo(int level) {
        TierInfo info = new TierInfo();
        if (level == ServiceLevel.BASIC.getValue()) {
            info.tierName = ServiceLevel.BASIC.name();
            info.tierColor = basicGray;
            info.tierColorAlpha = basicGrayAlpha;
            info.circleOuter = basicCircleBottom;
            info.circleMiddle = basicCircleMiddle;
            info.circleInner = basicCircleTop;
            info.text = basicText;
            info.circleContainer = basicContainer;
        } else if (level == ServiceLevel.PLUS.getValue()) {
            info.tierName = ServiceLevel.PLUS.name();
            info.tierColor = plusBlue;
            info.tierColorAlpha = plusBlueAlpha;
            info.circleOuter = plusCircleBottom;
            info.circleMiddle = plusCircleMiddle;
            info.circleInner = plusCircleTop;
            info.subwayLine1 = mSubwayLinePlus1;
            info.subwayLine2 = mSubwayLinePlus2;
            info.text = plusText;
            info.circleContainer = plusContainer;
        } else if (level == ServiceLevel.PREMIUM.getValue()) {
            info.tierName = ServiceLevel.PREMIUM.name();
            info.tierColor = premiumGreen;
            info.tierColorAlpha = premiumGreenAlpha;
            info.circleOuter = premiumCircleBottom;
            info.circleMiddle = premiumCircleMiddle;
            info.circleInner = premiumCircleTop;
            info.subwayLine1 = mSubwayLinePremium1;
            info.subwayLine2 = mSubwayLinePremium2;
            info.text = premiumText;
            info.circleContainer = premiumContainer;
        }
        return info;
    }

    /**
     * Hides all circles and zeroes the container margins before each state is drawn, so the
     * margins added by showCurrentState do not build up across redraws. The inner circle's alpha
     * is reset too, since the touch animation leaves it at 0.
     */
    public final void resetTiers(int level) {
        TierInfo info = getTierInfo(level);

        info.circleOuter.setVisibility(View.INVISIBLE);
        info.circleMiddle.setVisibility(View.INVISIBLE);
        info.circleInner.setVisibility(View.INVISIBLE);
        info.circleInner.setAlpha(1);

        MarginLayoutParams mlp = (MarginLayoutParams) info.circleContainer.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
    }

    /**
     * Marks the user's own tier. It is reached only when mShowCheckMark is set and the level
     * equals mCurrentServiceLevel, and it runs after that tier's state has been drawn.
     */
    public final void showCurrentState(int level) {
        // Determine relevant tier
        TierInfo info = getTierInfo(level);

        Drawable usageCurrentIcon = mContext.getResources().getDrawable(R.drawable.ic_tier_check);
        Drawable transparentCheckmark = mContext.getResources().getDrawable(R.drawable.circle_transp_checkmark);

        // In the color theme, the marker is a check drawable on the middle circle inside a white
        // ring. The ring's stroke uses the alpha color for basic and the full color for other
        // tiers. The side margins widen the container and are undone by resetTiers on the next
        // draw.
        switch (mTheme) {
            case COLOR_THEME:
                if (mShowCurrentLevel) {

                    ColorUtil.applyColorFilter(transparentCheckmark, white);
                    ColorUtil.applyColorFilter(transparentCheckmark, info.tierColor);

                    ViewUtil.setBackground(info.circleMiddle, transparentCheckmark);
                    info.circleMiddle.setVisibility(View.VISIBLE);

                    GradientDrawable shape = getColoredCircle(white);
                    if (level == ServiceLevel.BASIC.getValue()) {
                        shape.setStroke(strokeWidth, info.tierColorAlpha);
                    } else {
                        shape.setStroke(strokeWidth, info.tierColor);
                    }
                    ViewUtil.setBackground(info.circleOuter, shape);

                    MarginLayoutParams mlp = (MarginLayoutParams) info.circleContainer.getLayoutParams();
                    mlp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                    mlp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                }
                break;
            case WHITE_THEME:

                if (mShowCurrentLevel) {

                    // Selected tiers show the transparent check mark, others the usage icon
                    Drawable inner = usageCurrentIcon;
                    if (mStates[level] == SELECTED_STATE) {
                        inner = transparentCheckmark;
                    }
                    ColorUtil.applyColorFilter(inner, white);

                    final LayerDrawable checkMarkLayeredDrawable = new LayerDrawable(
                            new Drawable[]{
                                    inner
                            });
                    // Insets the single layer by layerInset on each edge, which shrinks the icon
                    // inside the inner circle.
                    checkMarkLayeredDrawable.setLayerInset(
                            0,
                            layerInset,
                            layerInset,
                            layerInset,
                            layerInset);
                    if (mStates[level] == SELECTED_STATE) {
                        ViewUtil.setBackground(info.circleInner, inner);
                    } else {
                        ViewUtil.setBackground(info.circleInner, checkMarkLayeredDrawable);
                    }
                    info.circleInner.setVisibility(View.VISIBLE);
                }
                break;
            case ALL_WHITE_THEME:
                // No op
                break;
        }
    }

    /**
     * Used only when disabled selection is not allowed. In the color theme, it first draws the
     * regular look, then replaces the middle circle with a fill in the dimmed color and a
     * transparent stroke three times the normal width.
     */
    public final void showDisabledState(int level) {

        // Determine relevant tier
        TierInfo info = getTierInfo(level);

        switch (mTheme) {
            case COLOR_THEME:
                showRegularState(level, true); // get ready for more customization
                if (level == ServiceLevel.BASIC.getValue()) {
                    int basicGrayDisabled = getColor(R.color.basic_tier_gray_disabled);
                    setColorAndStroke(info.circleMiddle, basicGrayDisabled, strokeWidth * 3, transparent);
                    info.text.setTextColor(basicGrayDisabled);
                } else {
                    setColorAndStroke(info.circleMiddle, info.tierColorAlpha, strokeWidth * 3, transparent);
                    info.text.setTextColor(info.tierColorAlpha);
                }
                info.circleMiddle.setVisibility(View.VISIBLE);
                break;
            case WHITE_THEME:
                setColorAndStroke(info.circleMiddle, whiteAlpha, strokeWidth, transparent);
                info.circleOuter.setVisibility(View.INVISIBLE);
                info.circleMiddle.setVisibility(View.VISIBLE);
                info.text.setTextColor(whiteAlpha);
                break;
            case ALL_WHITE_THEME:
                //No op
                break;
        }
    }

    /**
     * The dimmed flag only changes the white theme, where it sets the circle alpha. The color
     * theme ignores it and draws full tier colors.
     */
    public final void showRegularState(int level, boolean dimmed) {

        // Determine relevant tier
        TierInfo info = getTierInfo(level);

        switch (mTheme) {
            case COLOR_THEME:

                if (mShowCurrentLevel) {
                    setColorAndStroke(info.circleOuter, white, strokeWidth, white);
                    setColorAndStroke(info.circleMiddle, white, strokeWidth, info.tierColor);
                } else {
                    setColorAndStroke(info.circleOuter, transparent, strokeWidth, transparent);
                    setColorAndStroke(info.circleMiddle, transparent, strokeWidth, info.tierColor);
                }

                info.circleOuter.setVisibility(View.VISIBLE);
                info.circleMiddle.setVisibility(View.VISIBLE);

                info.text.setTextColor(info.tierColor);

                // Only plus and premium have line segments, so level - 1 is always basic or plus
                // here. The line fades from the previous tier's color to this tier's color.
                if (info.subwayLine1 != null && info.subwayLine2 != null) {
                    int startColor;
                    float gradientMid = 0.5f;
                    int endColor = info.tierColor;

                    // A disabled basic tier starts from its own disabled gradient color and moves
                    // the midpoint to 0.4. An enabled basic tier starts from its alpha variant
                    // instead, and plus starts from its full color.
                    if (level - 1 == ServiceLevel.BASIC.getValue()) {
                        if ((mStates[level - 1] & DISABLED_STATE) > 0) {
                            startColor = getColor(R.color.basic_tier_gray_disabled_gradient);
                            gradientMid = 0.4f;
                        } else {
                            startColor = getTierInfo(level - 1).tierColorAlpha;
                        }
                    } else {
                        startColor = getTierInfo(level - 1).tierColor;
                    }

                    // The line is split into two views, so the gradient is split at midColor. The
                    // first segment goes from the start color to midColor and the second from
                    // midColor to the end color, which makes them join without a seam.
                    int midColor = ColorUtil.getIntermediateColor(startColor, endColor, gradientMid);
                    GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                            startColor, midColor
                    });
                    GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                            midColor, endColor
                    });

                    ViewUtil.setBackground(info.subwayLine1, gradient1);
                    ViewUtil.setBackground(info.subwayLine2, gradient2);
                }
                break;
            case WHITE_THEME:

                setColorAndStroke(info.circleOuter, transparent, strokeWidth, transparent);
                setColorAndStroke(info.circleMiddle, transparent, strokeWidth, white);

                info.circleOuter.setVisibility(View.VISIBLE);
                info.circleMiddle.setVisibility(View.VISIBLE);

                // Dim the circles of disabled tiers
                if (dimmed) {
                    info.circleOuter.setAlpha(DISABLED_ALPHA);
                    info.circleMiddle.setAlpha(DISABLED_ALPHA);
                } else {
                    // Alpha is reset explicitly because the same views are reused across redraws,
                    // and resetTiers only resets the inner circle's alpha.
                    info.circleOuter.setAlpha(1);
                    info.circleMiddle.setAlpha(1);
                }
                break;
            case ALL_WHITE_THEME:
                // No op
                break;
        }
    }

    /**
     * Draws the regular look first, then adds the selection on top. Only the white theme shows it,
     * as a filled white inner circle that is dimmed along with the rest of the tier.
     */
    public final void showSelectedState(int level, boolean dimmed) {

        // Determine relevant tier
        TierInfo info = getTierInfo(level);

        showRegularState(level, dimmed);

        switch (mTheme) {
            case COLOR_THEME:
                // NO-OP (filled in circle should never be toggled in fully colored state)
                break;
            case WHITE_THEME:
                // Tier selection circle (white in white theme):
                GradientDrawable shape = getColoredCircle(white);
                ViewUtil.setBackground(info.circleInner, shape);
                info.circleInner.setVisibility(View.VISIBLE);
                if (dimmed) {
                    info.circleInner.setAlpha(DISABLED_ALPHA);
                } else {
                    info.circleInner.setAlpha(1);
                }
                break;
            case ALL_WHITE_THEME:
                // No op
                break;
        }
    }

    /**
     * Starts all three pulses at once with staggered delays. Each delay is counted from this call,
     * not from the end of the previous pulse.
     */
    public void startTouchAnimation(long startDelay) {
        startTouchAnimation(ServiceLevel.BASIC.getValue(), startDelay);
        startTouchAnimation(ServiceLevel.PLUS.getValue(), startDelay + ANIM_SEQUENCE_DELAY);
        startTouchAnimation(ServiceLevel.PREMIUM.getValue(), startDelay + 2 * ANIM_SEQUENCE_DELAY);
    }

    /**
     * Cancelling first stops any running pulse on this circle, so a repeated call starts over at
     * alpha 0 instead of stacking animations. The circle is repainted white on each call and stays
     * VISIBLE after the pulse.
     */
    public final void startTouchAnimation(final int level, long startDelay) {

        // Determine relevant tier
        final TierInfo info = getTierInfo(level);
        info.circleInner.animate().cancel();

        info.circleInner.setVisibility(View.VISIBLE);

        setColorAndStroke(info.circleInner, white, strokeWidth, white);
        info.circleInner.setAlpha(0);
        info.circleInner.animate().alpha(FADE_ALPHA).setDuration(FADE_ANIM_DURATION).setStartDelay(startDelay)
                .setListener(new BaseAnimatorListener() {

                    @Override
                    public void onAnimationEnd(Animator arg0) {

                        // The ViewPropertyAnimator is shared per view, so its listener and start
                        // delay would still be set for the fade-out. Clearing the listener
                        // prevents this callback from firing again at the end of the fade-out and
                        // looping forever, and zeroing the delay makes the fade-out start right
                        // away.
                        info.circleInner.animate().setListener(null).setStartDelay(0).alpha(0).setDuration(FADE_ANIM_DURATION).start();
                    }
                }).start();
    }
}
