/*
 * Draws a row of pricing tiers (basic, plus, premium, pro) as layered circles joined by gradient
 * lines, with text labels beneath, and turns taps on them into tier callbacks. init inflates the
 * layout, looks up every tier view, reads the styled attributes and draws once. drawTiers then
 * rebuilds everything from the mStates bit flags and the chosen theme: it marks tiers below the
 * current level as disabled, resets each tier and then paints its disabled, regular, selected and
 * current look. A click first rewrites the flags through setSelectedLevel, then redraws, then
 * notifies the OnPricingTierViewClickListener. getTierInfo is the shared lookup that maps a
 * service level value to that tier's views and colors.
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
import android.util.TypedValue;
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
import com.evernote.util.LocaleUtil;
import com.evernote.util.SystemService;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class NewPricingTierView  extends RelativeLayout {

    /**
     * Shared logger; drawTiers uses it to warn when there is no root view to draw into.
     */
    public static final Logger LOGGER = Logger.getLogger("NewPricingTierView");
    /**
     * Gap in milliseconds between the starts of the four tier fades in startTouchAnimation(long).
     */
    public static final long ANIM_SEQUENCE_DELAY = 500;
    /**
     * Length in milliseconds of each fade, used once for fading in and once for fading out.
     */
    public static final long FADE_ANIM_DURATION = 750;
    /**
     * Peak alpha the inner circle reaches during the touch animation before it fades back to 0.
     */
    public static final float FADE_ALPHA = 0.5f;

    /**
     * Theme values are exclusive choices held in mTheme; each drawing method switches on them.
     */
    public static final int COLOR_THEME = 0x00;
    public static final int WHITE_THEME = 0x01;
    public static final int ALL_WHITE_THEME = 0x02;
    /**
     * State values are bit flags that can be combined; DISABLED_STATE may sit next to
     * REGULAR_STATE or SELECTED_STATE, e.g. 4 | 1 = 5 for a disabled tier that is not selected.
     */
    public static final int BLANK_STATE = 0x00;
    public static final int REGULAR_STATE = 0x01;
    public static final int SELECTED_STATE = 0x02;
    public static final int DISABLED_STATE = 0x04;

    public Context mContext;
    /**
     * Stays null unless the context is an EvernotePreferenceActivity with an account, or
     * setAccountInfo supplies it; while it is null the no-argument drawTiers draws nothing.
     */
    public AppAccountInfo mAccountInfo;
    public ViewGroup mRootView;
    public DisplayMetrics metrics;

    //Views
    public ViewGroup mTextSection;
    public ViewGroup mTiersCircleSectionView;
    public View mSubwayLinePlus1;
    public View mSubwayLinePlus2;
    public View mSubwayLinePremium1;
    public View mSubwayLinePremium2;
    public View mSubwayLinePro1;
    public View mSubwayLinePro2;

    public View basicCircleTop;
    public View basicCircleMiddle;
    public View basicCircleBottom;
    public TextView basicText;
    public ViewGroup basicContainer;
    public View plusCircleTop;
    public View plusCircleMiddle;
    public View plusCircleBottom;
    public TextView plusText;
    public ViewGroup plusContainer;
    public View plusTextContainer;
    public View plusLayout;
    public View premiumCircleTop;
    public View premiumCircleMiddle;
    public View premiumCircleBottom;
    public TextView premiumText;
    public ViewGroup premiumContainer;
    public View proCircleTop;
    public View proCircleMiddle;
    public View proCircleBottom;
    public TextView proText;
    public ViewGroup proContainer;

    //Colors and dimensions
    public int white;
    public int strokeWidth;
    public int layerInset;
    public int transparent;
    public int whiteAlpha;

    public int basicGray;
    public int basicGrayAlpha;
    public int plusBlue;
    public int plusBlueAlpha;
    public int premiumGreen;
    public int premiumGreenAlpha;
    public int proShipGrey;
    public int proShipGreyAlpha;
    public int lightGold;

    /**
     * One of COLOR_THEME, WHITE_THEME or ALL_WHITE_THEME, chosen from the color-theme attribute or
     * through setColorTheme and enableAllWhiteTheme.
     */
    public int mTheme;
    public boolean mIsColorTheme;
    public boolean mShowCurrentLevel;
    /**
     * When true, drawTiers puts the selected tier's label in mTextSelectedFont and every other
     * label in mTextUnselectedFont.
     */
    public boolean mBoldOnSelect;
    public EvernoteFont mTextUnselectedFont = EvernoteFont.ROBOTO_REGULAR;
    public EvernoteFont mTextSelectedFont = EvernoteFont.ROBOTO_MEDIUM;
    public OnPricingTierViewClickListener mPricingClickListener;
    /**
     * Read by both the click handler and drawTiers: it lets taps on disabled tiers go through and
     * makes drawing show the regular or selected look faded instead of the disabled look.
     */
    public boolean mAllowDisabledSelection = false;
    public boolean mShowCheckMark = true;
    /**
     * Updated by each drawTiers(level, animate) call; it decides which tiers get the disabled flag
     * and which one gets the check mark.
     */
    public ServiceLevel mCurrentServiceLevel = ServiceLevel.BASIC;

    // Indexed by service level value
    public int mStates[] = {
            BLANK_STATE,
            REGULAR_STATE,
            REGULAR_STATE,
            REGULAR_STATE,
            BLANK_STATE,
            REGULAR_STATE
    };

    /**
     * Alpha used in WHITE_THEME for the circles of a tier that is drawn while disabled.
     */
    public final float DISABLED_ALPHA = 0.54f;
    /**
     * One past PRO's service level value.
     */
    public final int MAX_TIER_INDEX = ServiceLevel.PRO.getValue() + 1;

    /**
     * Chains to the three-argument constructor, so every creation path runs init.
     */
    public NewPricingTierView(Context context) {
        this(context, null);
    }

    public NewPricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instance field initializers, mOnClickListener among them, have already run once super
     * returns, so init can register that listener.
     */
    public NewPricingTierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The order matters: colors must be loaded and every view found before setOnClickListener and
     * drawTiers use them. The view is added as a child only after the first draw.
     */
    public final void init(Context context, AttributeSet attrs) {
        mContext = context;
        // Account info can only come from the context when the host is an
        // EvernotePreferenceActivity; in any other host it stays null until setAccountInfo is
        // called.
        if (mContext instanceof EvernotePreferenceActivity) {
            final EvernotePreferenceActivity preferenceActivity = (EvernotePreferenceActivity) mContext;
            AppAccount account = preferenceActivity.getAccount();
            if (account != null) {
                mAccountInfo = account.info();
            }
        }
        initColorsDimensions();

        metrics = new DisplayMetrics();
        // Screen metrics are filled from the window manager's default display.
        SystemService.windowManager(mContext).getDefaultDisplay().getMetrics(metrics);
        // The layout is inflated without a parent and attached later through addView at the end of
        // init.
        mRootView = (ViewGroup) SystemService.layoutInflater(context).inflate(R.layout.new_pricing_tiers_map, null);
        mTiersCircleSectionView = (ViewGroup) mRootView.findViewById(R.id.tiers_circle_section);
        basicCircleBottom = mRootView.findViewById(R.id.basic_circle_bottom);
        basicCircleMiddle = mRootView.findViewById(R.id.basic_circle_middle);
        basicCircleTop = mRootView.findViewById(R.id.basic_circle_top);
        basicText = (TextView) mRootView.findViewById(R.id.basic_text);
        basicContainer = (ViewGroup) mRootView.findViewById(R.id.basic_container);
        plusCircleBottom = mRootView.findViewById(R.id.plus_circle_bottom);
        plusCircleMiddle = mRootView.findViewById(R.id.plus_circle_middle);
        plusCircleTop = mRootView.findViewById(R.id.plus_circle_top);
        plusText = (TextView) mRootView.findViewById(R.id.plus_text);
        plusContainer = (ViewGroup) mRootView.findViewById(R.id.plus_container);
        plusTextContainer = mRootView.findViewById(R.id.plus_text_container);
        plusLayout = mRootView.findViewById(R.id.plus_layout);
        premiumCircleBottom = mRootView.findViewById(R.id.premium_circle_bottom);
        premiumCircleMiddle = mRootView.findViewById(R.id.premium_circle_middle);
        premiumCircleTop = mRootView.findViewById(R.id.premium_circle_top);
        premiumText = (TextView) mRootView.findViewById(R.id.premium_text);
        premiumContainer = (ViewGroup) mRootView.findViewById(R.id.premium_container);
        proCircleBottom = mRootView.findViewById(R.id.pro_circle_bottom);
        proCircleMiddle = mRootView.findViewById(R.id.pro_circle_middle);
        proCircleTop = mRootView.findViewById(R.id.pro_circle_top);
        proText = (TextView) mRootView.findViewById(R.id.pro_text);
        proContainer = (ViewGroup) mRootView.findViewById(R.id.pro_container);
        adjustLvlDescTxtSize(basicText, plusText, premiumText, proText);
        mTextSection = (ViewGroup) mRootView.findViewById(R.id.text_section);
        mSubwayLinePlus1 = mRootView.findViewById(R.id.subway_line_plus1);
        mSubwayLinePlus2 = mRootView.findViewById(R.id.subway_line_plus2);
        mSubwayLinePremium1 = mRootView.findViewById(R.id.subway_line_premium1);
        mSubwayLinePremium2 = mRootView.findViewById(R.id.subway_line_premium2);
        mSubwayLinePro1 = mRootView.findViewById(R.id.subway_line_pro1);
        mSubwayLinePro2 = mRootView.findViewById(R.id.subway_line_pro2);

        // Goes through the override below, so the containers and labels all get the same internal
        // handler.
        setOnClickListener(mOnClickListener);

        // The attributes are read by their position in the PricingTierView styleable: 0 is
        // bold-on-select (default false), 1 is show-current-level (default true), 2 is color theme
        // (default true). Reordering that styleable changes what each index means.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.PricingTierView);
        mBoldOnSelect = a.getBoolean(0, false);
        mIsColorTheme = a.getBoolean(2, true);
        mShowCurrentLevel = a.getBoolean(1, true);
        mTheme = mIsColorTheme ? COLOR_THEME : WHITE_THEME;
        // The TypedArray is recycled right after reading; it must not be used past this point.
        a.recycle();

        // Draws only if account info was found above, because the no-argument drawTiers needs
        // mAccountInfo.
        drawTiers();
        addView(mRootView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        if (onClickListener != null) {
            basicContainer.setOnClickListener(onClickListener);
            plusContainer.setOnClickListener(onClickListener);
            premiumContainer.setOnClickListener(onClickListener);
            proContainer.setOnClickListener(onClickListener);
            basicText.setOnClickListener(onClickListener);
            plusText.setOnClickListener(onClickListener);
            premiumText.setOnClickListener(onClickListener);
            proText.setOnClickListener(onClickListener);
        }
    }

    /**
     * Default tap handler. It maps the tapped container or label to a ServiceLevel, ignores any
     * other view, and then selects, redraws and notifies.
     */
    public OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceLevel desiredLevel = null;

            if (v == basicContainer || v == basicText) {
                desiredLevel = ServiceLevel.BASIC;
            } else if (v == plusContainer || v == plusText) {
                desiredLevel = ServiceLevel.PLUS;
            } else if (v == premiumContainer || v == premiumText) {
                desiredLevel = ServiceLevel.PREMIUM;
            } else if (v == proContainer || v == proText) {
                desiredLevel = ServiceLevel.PRO;
            } else {
                return;
            }

            // Reads the DISABLED bit for the tapped level. For example, if the account is PREMIUM,
            // drawTiers has set the flag on BASIC and PLUS, so tapping BASIC does nothing unless
            // mAllowDisabledSelection is true.
            final boolean disabled = (mStates[desiredLevel.getValue()] & DISABLED_STATE) > 0;

            // Don't allow the user to select a disabled tier
            if (!disabled || mAllowDisabledSelection) {
                setSelectedLevel(desiredLevel);
                // The redraw runs before the callback. It recomputes the disabled flags from the
                // account's level, and it only draws when mAccountInfo is non-null.
                drawTiers();

                // Call the click listener (if any)
                if (mPricingClickListener != null) {
                    if (desiredLevel == ServiceLevel.BASIC) {
                        mPricingClickListener.onBasicClick();
                    } else if (desiredLevel == ServiceLevel.PLUS) {
                        mPricingClickListener.onPlusClick();
                    } else if (desiredLevel == ServiceLevel.PREMIUM) {
                        mPricingClickListener.onPremiumClick();
                    } else if (desiredLevel == ServiceLevel.PRO) {
                        mPricingClickListener.onProClick();
                    }
                }
            }
        }
    };

    /**
     * Loads every color and stroke dimension into fields once, so the drawing methods read fields
     * instead of calling into resources again.
     */
    public final void initColorsDimensions() {
        // Plain white comes from a color resource in a different R class than the tier colors.
        white = getColor(com.obnevio.album.R.color.yxcommon_day_ffffff);
        whiteAlpha = getColor(R.color.white_alpha);
        transparent = getColor(R.color.transparent);

        basicGray = getColor(R.color.basic_tier_gray);
        basicGrayAlpha = getColor(R.color.basic_tier_gray_alpha);
        plusBlue = getColor(R.color.plus_tier_blue);
        plusBlueAlpha = getColor(R.color.plus_tier_blue_alpha);
        premiumGreen = getColor(R.color.premium_tier_green);
        premiumGreenAlpha = getColor(R.color.premium_tier_green_alpha);
        proShipGrey = getColor(R.color.pro_tier_ship_gray);
        proShipGreyAlpha = getColor(R.color.pro_tier_ship_gray_alpha);
        lightGold = getColor(R.color.pro_light_gold);

        // Both dimensions are converted to whole pixels. strokeWidth is used for every circle
        // outline and layerInset pads the check icon in WHITE_THEME.
        strokeWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        layerInset = mContext.getResources().getDimensionPixelOffset(R.dimen.pricing_activated_state_inner_bounds);
    }

    // Right now, we use a different text size on Chinese
    public final void adjustLvlDescTxtSize(TextView... tvs) {
        // Accepts a null array and skips null entries. Every non-null label gets 15sp under a
        // simplified Chinese locale and 12sp under any other.
        if (tvs == null) {
            return;
        }
        for (TextView tv : tvs) {
            if (tv != null) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        LocaleUtil.isLocaleSimplifiedChinese() ? 15 : 12);
            }
        }
    }

    /**
     * An identical reference returns early, so nothing is redrawn. A new value is stored at once,
     * but the redraw is scheduled through ThreadUtil.runAfterDelay with a delay of 10.
     */
    public void setAccountInfo(AppAccountInfo appAccountInfo) {
        if (mAccountInfo == appAccountInfo) {
            return;
        }

        mAccountInfo = appAccountInfo;
        ThreadUtil.runAfterDelay(10, true, new Runnable() {
            @Override
            public void run() {
                drawTiers();
            }
        });
    }

    /**
     * Draws with the account's own service level as the current level. It does nothing in the
     * layout editor or while there is no account info.
     */
    public void drawTiers() {
        if (!isInEditMode() && mAccountInfo != null) {
            drawTiers(mAccountInfo.getServiceLevel(), true);
        }
    }

    /**
     * Show the UI with the specified level highlighted.
     *
     * @param level the account service level
     */
    public void drawTiers(final ServiceLevel level, boolean animate) {
        // Nothing is drawn in the layout editor, where account data and system services may not be
        // available.
        if (isInEditMode()) {
            return;
        }

        if (mRootView == null) {
            LOGGER.warn("drawTiers - mRootView is null; aborting!");
            return;
        }

        // Every later step reads this field, including the disabled-flag loops and the check-mark
        // test at the end of the loop.
        mCurrentServiceLevel = level;

        // Change disabled state's value (if necessary)
        for (int i = ServiceLevel.BASIC.getValue(); i < mCurrentServiceLevel.getValue(); i++) {
            mStates[i] |= DISABLED_STATE;
        }

        // Clears the disabled bit from the current level through the end of the array, so a higher
        // account level set earlier does not leave stale flags.
        for (int i = mCurrentServiceLevel.getValue(); i < mStates.length; i++) {
            mStates[i] &= ~DISABLED_STATE;
        }

        // Bold selected tier
        if (mBoldOnSelect) {
            final TextView[] texts = {
                    basicText,
                    plusText,
                    premiumText,
                    null, // null for Business
                    proText
            };

            for (int i = 0; i < texts.length; i++) {
                if (texts[i] == null) {
                    continue;
                }

                // "+1" maps the text index to the service level value used by the state array
                if (mStates[i+1] == SELECTED_STATE) {
                    texts[i].setTypeface(mTextSelectedFont.getTypeface(getContext()));
                } else {
                    texts[i].setTypeface(mTextUnselectedFont.getTypeface(getContext()));
                }
            }
        }

        // When TiersNoPlusTest.disablePlusTier() returns true, the plus circle and label are
        // hidden with GONE, which also frees their layout space. They are never set back to
        // visible here.
        if (TiersNoPlusTest.disablePlusTier()) {
            plusLayout.setVisibility(View.GONE);
            plusTextContainer.setVisibility(View.GONE);
        }

        // Colored text
        switch (mTheme) {
            case COLOR_THEME: {
                basicText.setTextColor(basicGray);
                plusText.setTextColor(plusBlue);
                premiumText.setTextColor(premiumGreen);
                proText.setTextColor(proShipGrey);
                break;
            }
            // Besides white labels, WHITE_THEME thins all six connecting lines and fills them with
            // the semi-transparent white. The height is written into their layout params.
            case WHITE_THEME: {
                basicText.setTextColor(white);
                plusText.setTextColor(white);
                premiumText.setTextColor(white);
                proText.setTextColor(white);
                int thinHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);
                mSubwayLinePlus1.getLayoutParams().height = thinHeight;
                mSubwayLinePlus1.setBackgroundColor(whiteAlpha);
                mSubwayLinePlus2.getLayoutParams().height = thinHeight;
                mSubwayLinePlus2.setBackgroundColor(whiteAlpha);
                mSubwayLinePremium1.getLayoutParams().height = thinHeight;
                mSubwayLinePremium1.setBackgroundColor(whiteAlpha);
                mSubwayLinePremium2.getLayoutParams().height = thinHeight;
                mSubwayLinePremium2.setBackgroundColor(whiteAlpha);
                mSubwayLinePro1.getLayoutParams().height = thinHeight;
                mSubwayLinePro1.setBackgroundColor(whiteAlpha);
                mSubwayLinePro2.getLayoutParams().height = thinHeight;
                mSubwayLinePro2.setBackgroundColor(whiteAlpha);
                break;
            }
            // This theme recolors the labels and hides the circle containers. The per-tier drawing
            // below has no branch for it, so those tiers only get reset.
            case ALL_WHITE_THEME: {
                setTextSectionColor();
                hideTiersCircleSection();
                break;
            }
        }

        // Assess each state and perform UX changes
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); i++) {
            if (i == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }

            // Each tier starts hidden, with its inner alpha back at 1 and its container margins at
            // zero, so nothing from the previous draw or from the touch animation is left behind.
            resetTiers(i);

            final int state = mStates[i];
            if (mAllowDisabledSelection) { // special case to allow disabled selection
                if ((state & REGULAR_STATE) > 0) {  // "& REGULAR_STATE" to allow the opposite state (disabled + selected) to appear
                    showRegularState(i, (state & DISABLED_STATE) > 0);
                } else if ((state & SELECTED_STATE) > 0) {
                    showSelectedState(i, (state & DISABLED_STATE) > 0);
                }
            } else {
                // Can't display multiple states on the same tier (e.g. disabled + selected)
                // Use if statements to specify priority of states
                if ((state & DISABLED_STATE) > 0) {
                    // The order of these checks decides which state wins: disabled, then regular,
                    // then selected. A state of 0 (BLANK_STATE) shows nothing after the reset.
                    showDisabledState(i);
                } else if ((state & REGULAR_STATE) > 0) {
                    showRegularState(i, false);
                } else if ((state & SELECTED_STATE) > 0) {
                    showSelectedState(i, false);
                }
            }

            // The check mark goes only on the tier matching the current level, and only while
            // mShowCheckMark is true. It is drawn last, on top of that tier's state.
            if (mShowCheckMark && mCurrentServiceLevel.getValue() == i) {
                showCurrentState(i);
            }
        }
    }

    /**
     * Switches to ALL_WHITE_THEME and redraws. Only setColorTheme switches the theme back.
     */
    public void enableAllWhiteTheme() {
        mTheme = ALL_WHITE_THEME;
        drawTiers();
    }

    public void setColorTheme(boolean isColorTheme) {
        mIsColorTheme = isColorTheme;
        mTheme = mIsColorTheme ? COLOR_THEME : WHITE_THEME;
        drawTiers();
    }

    /**
     * Takes effect on the next click and the next draw; no redraw is triggered here.
     */
    public void setAllowDisabledSelection(boolean mAllowDisabledSelection) {
        this.mAllowDisabledSelection = mAllowDisabledSelection;
    }

    /**
     * Only read by drawTiers, so a change shows on the next draw.
     */
    public void setShowCheckMark(boolean mShowCheckMark) {
        this.mShowCheckMark = mShowCheckMark;
    }

    public void setOnPricingTierViewClickListener(OnPricingTierViewClickListener listener) {
        mPricingClickListener = listener;
    }

    /**
     * Let owner trigger a click on the given tier
     * @param level the tier to click
     */
    public void onServiceLevelClick(ServiceLevel level) {
        if (level == ServiceLevel.BASIC) {
            mOnClickListener.onClick(basicContainer);
        } else if (level == ServiceLevel.PLUS) {
            mOnClickListener.onClick(plusContainer);
        } else if (level == ServiceLevel.PREMIUM) {
            mOnClickListener.onClick(premiumContainer);
        } else if (level == ServiceLevel.PRO) {
            mOnClickListener.onClick(proContainer);
        }
    }

    /**
     * Animate each tier in sequence, ANIM_SEQUENCE_DELAY apart, starting after the given delay
     * @param delay when to start animating
     */
    public void startTouchAnimation(long delay) {
        // The starts are spaced by ANIM_SEQUENCE_DELAY. For example, delay 200 starts BASIC at 200
        // ms, PLUS at 700, PREMIUM at 1200 and PRO at 1700.
        startTouchAnimation(ServiceLevel.BASIC.getValue(), delay);
        startTouchAnimation(ServiceLevel.PLUS.getValue(), delay + ANIM_SEQUENCE_DELAY);
        startTouchAnimation(ServiceLevel.PREMIUM.getValue(), delay + ANIM_SEQUENCE_DELAY * 2);
        startTouchAnimation(ServiceLevel.PRO.getValue(), delay + ANIM_SEQUENCE_DELAY * 3);
    }

    /**
     * Replaces the tier's inner circle background with a white oval and fades it from 0 to
     * FADE_ALPHA, then back to 0. Cancelling first stops an earlier fade on the same circle from
     * fighting this one.
     */
    public final void startTouchAnimation(int i, long delay) {
        final TierInfo tierInfo = getTierInfo(i);
        tierInfo.circleInner.animate().cancel();

        // Fade in, then fade out
        tierInfo.circleInner.setVisibility(View.VISIBLE);
        setColorAndStroke(tierInfo.circleInner, white, strokeWidth, white);
        tierInfo.circleInner.setAlpha(0f);
        tierInfo.circleInner.animate().alpha(FADE_ALPHA)
                .setDuration(FADE_ANIM_DURATION).setStartDelay(delay).setListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animator keeps its listener between runs, so the listener is cleared here to
                // stop the fade-out from triggering itself again. The start delay is also reset,
                // so the fade-out begins right away.
                tierInfo.circleInner.animate().setListener(null).setStartDelay(0).alpha(0f).setDuration(FADE_ANIM_DURATION).start();
            }
        }).start();
    }

    /**
     * Views and colors of a single tier
     */
    public class TierInfo {
        public int tierColor;
        public int tierColorAlpha;
        public String tierName;
        public View circleInner;
        public View circleMiddle;
        public View circleOuter;
        public TextView text;
        /**
         * The two halves of the line leading into this tier from the one before it. Both stay null
         * for BASIC, which has no line before it.
         */
        public View subwayLine1;
        public View subwayLine2;
        public ViewGroup circleContainer;

        private TierInfo() {}
    }

    /**
     * Wrap basics components in inner class
     *
     * @param i index to examine
     */
    public final TierInfo getTierInfo(int i) {
        TierInfo tierInfo = new TierInfo();

        if (i == ServiceLevel.BASIC.getValue()) {
            tierInfo.tierName = ServiceLevel.BASIC.name();
            tierInfo.tierColor = basicGray;
            tierInfo.tierColorAlpha = basicGrayAlpha;
            tierInfo.circleOuter = basicCircleBottom;
            tierInfo.circleMiddle = basicCircleMiddle;
            tierInfo.circleInner = basicCircleTop;
            tierInfo.text = basicText;
            tierInfo.circleContainer = basicContainer;
        } else if (i == ServiceLevel.PLUS.getValue()) {
            tierInfo.tierName = ServiceLevel.PLUS.name();
            tierInfo.tierColor = plusBlue;
            tierInfo.tierColorAlpha = plusBlueAlpha;
            tierInfo.circleOuter = plusCircleBottom;
            tierInfo.circleMiddle = plusCircleMiddle;
            tierInfo.circleInner = plusCircleTop;
            tierInfo.subwayLine1 = mSubwayLinePlus1;
            tierInfo.subwayLine2 = mSubwayLinePlus2;
            tierInfo.text = plusText;
            tierInfo.circleContainer = plusContainer;
        } else if (i == ServiceLevel.PREMIUM.getValue()) {
            tierInfo.tierName = ServiceLevel.PREMIUM.name();
            tierInfo.tierColor = premiumGreen;
            tierInfo.tierColorAlpha = premiumGreenAlpha;
            tierInfo.circleOuter = premiumCircleBottom;
            tierInfo.circleMiddle = premiumCircleMiddle;
            tierInfo.circleInner = premiumCircleTop;
            tierInfo.subwayLine1 = mSubwayLinePremium1;
            tierInfo.subwayLine2 = mSubwayLinePremium2;
            tierInfo.text = premiumText;
            tierInfo.circleContainer = premiumContainer;
        } else if (i == ServiceLevel.PRO.getValue()) {
            tierInfo.tierName = ServiceLevel.PRO.name();
            tierInfo.tierColor = proShipGrey;
            tierInfo.tierColorAlpha = proShipGreyAlpha;
            tierInfo.circleOuter = proCircleBottom;
            tierInfo.circleMiddle = proCircleMiddle;
            tierInfo.circleInner = proCircleTop;
            tierInfo.subwayLine1 = mSubwayLinePro1;
            tierInfo.subwayLine2 = mSubwayLinePro2;
            tierInfo.text = proText;
            tierInfo.circleContainer = proContainer;
        }

        return tierInfo;
    }

    /**
     * Set an oval background with the given fill color and stroke
     *
     * @param circle    view to draw on
     * @param color     fill color
     * @param strokeDim stroke width
     * @param bkColor   stroke color
     */
    public static void setColorAndStroke(View circle, int color, int strokeDim, int bkColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(color);
        gd.setStroke(strokeDim, bkColor);
        ViewUtil.setBackground(circle, gd);
    }

    /**
     * Returns a colored circle gradient drawable.
     */
    public final GradientDrawable getColoredCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    /**
     * Retrieve color resource
     *
     * @param res resource id
     */
    public int getColor(int res) {
        return mContext.getResources().getColor(res);
    }

    /**
     * Reset tier's inner components
     *
     * @param i index to examine
     */
    public final void resetTiers(int i) {
        TierInfo tierInfo = getTierInfo(i);
        tierInfo.circleOuter.setVisibility(View.INVISIBLE);
        tierInfo.circleMiddle.setVisibility(View.INVISIBLE);
        tierInfo.circleInner.setVisibility(View.INVISIBLE);
        tierInfo.circleInner.setAlpha(1.0f);
        final ViewGroup.MarginLayoutParams lp =
                ((ViewGroup.MarginLayoutParams)tierInfo.circleContainer.getLayoutParams());
        lp.setMargins(0, 0, 0, 0);
    }

    /**
     * Show the disabled state of a tier
     *
     * @param i index to examine
     */
    public final void showDisabledState(int i) {
        // Under COLOR_THEME the regular look is drawn first and its middle circle is then replaced
        // by a faded fill with a transparent stroke three times as wide. ALL_WHITE_THEME has no
        // case here, so it draws nothing.
        TierInfo tierInfo = getTierInfo(i);

        switch (mTheme) {
            case COLOR_THEME: {
                showRegularState(i, true);
                if (i == ServiceLevel.BASIC.getValue()) {
                    // BASIC uses its own disabled gray, while the other tiers use the alpha
                    // version of their tier color.
                    final int color = getColor(R.color.basic_tier_gray_disabled);
                    setColorAndStroke(tierInfo.circleMiddle, color, strokeWidth * 3, transparent);
                    tierInfo.text.setTextColor(color);
                } else {
                    setColorAndStroke(tierInfo.circleMiddle, tierInfo.tierColorAlpha, strokeWidth * 3, transparent);
                    tierInfo.text.setTextColor(tierInfo.tierColorAlpha);
                }
                tierInfo.circleMiddle.setVisibility(View.VISIBLE);

                break;
            }
            case WHITE_THEME: {
                setColorAndStroke(tierInfo.circleMiddle, whiteAlpha, strokeWidth, transparent);
                tierInfo.circleOuter.setVisibility(View.INVISIBLE);
                tierInfo.circleMiddle.setVisibility(View.VISIBLE);
                tierInfo.text.setTextColor(whiteAlpha);
                break;
            }
        }
    }

    /**
     * In COLOR_THEME mShowCurrentLevel chooses white-filled rings or transparent ones, and the
     * connecting line gets a gradient from the previous tier's color to this tier's color. In
     * WHITE_THEME only the ring opacity changes with the disabled flag.
     */
    public final void showRegularState(int i, boolean disabled) {
        TierInfo tierInfo = getTierInfo(i);
        switch (mTheme) {
            case COLOR_THEME: {
                if (mShowCurrentLevel) {
                    setColorAndStroke(tierInfo.circleOuter, white, strokeWidth, white);
                    setColorAndStroke(tierInfo.circleMiddle, white, strokeWidth, tierInfo.tierColor);
                } else {
                    setColorAndStroke(tierInfo.circleOuter, transparent, strokeWidth, transparent);
                    setColorAndStroke(tierInfo.circleMiddle, transparent, strokeWidth, tierInfo.tierColor);
                }
                tierInfo.circleOuter.setVisibility(View.VISIBLE);
                tierInfo.circleMiddle.setVisibility(View.VISIBLE);
                tierInfo.text.setTextColor(tierInfo.tierColor);
                if (tierInfo.subwayLine1 != null && tierInfo.subwayLine2 != null) {
                    float weight = 0.5f;
                    int startColor;
                    final int endColor = tierInfo.tierColor;
                    final int prevTierValue = i - 1;

                    // The line leaving BASIC starts from BASIC's alpha color. If BASIC is
                    // disabled, it starts instead from a dedicated disabled-gradient gray, and the
                    // blend weight drops from 0.5 to 0.4.
                    if (prevTierValue == ServiceLevel.BASIC.getValue()) {
                        if ((mStates[prevTierValue] & DISABLED_STATE) > 0) {
                            weight = 0.4f;
                            startColor = getColor(R.color.basic_tier_gray_disabled_gradient);
                        } else {
                            startColor = getTierInfo(prevTierValue).tierColorAlpha;
                        }
                    } else {
                        startColor = getTierInfo(prevTierValue).tierColor;
                    }

                    // Find an intermediate color between the two tier's colors
                    final int middleColor = ColorUtil.getIntermediateColor(startColor, endColor, weight);
                    // The first half runs from the start color to the blended color and the second
                    // half from that blend to this tier's color, so the two halves meet at the
                    // same color.
                    final GradientDrawable subwayLine1Gradient = new GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, middleColor});
                    final GradientDrawable subwayLine2Gradient = new GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT, new int[]{middleColor, endColor});
                    ViewUtil.setBackground(tierInfo.subwayLine1, subwayLine1Gradient);
                    ViewUtil.setBackground(tierInfo.subwayLine2, subwayLine2Gradient);
                }
                break;
            }
            case WHITE_THEME: {
                setColorAndStroke(tierInfo.circleOuter, transparent, strokeWidth, transparent);
                setColorAndStroke(tierInfo.circleMiddle, transparent, strokeWidth, white);
                tierInfo.circleOuter.setVisibility(View.VISIBLE);
                tierInfo.circleMiddle.setVisibility(View.VISIBLE);
                if (disabled) {
                    tierInfo.circleOuter.setAlpha(DISABLED_ALPHA);
                    tierInfo.circleMiddle.setAlpha(DISABLED_ALPHA);
                } else {
                    tierInfo.circleOuter.setAlpha(1.0f);
                    tierInfo.circleMiddle.setAlpha(1.0f);
                }
                break;
            }
        }
    }

    /**
     * Draws the regular look first and adds to it. Only WHITE_THEME gets more: a filled inner dot,
     * light gold for PRO and white for the rest, faded when disabled. Under COLOR_THEME a selected
     * tier looks the same as a regular one.
     */
    public final void showSelectedState(int i, boolean disabled) {
        TierInfo tierInfo = getTierInfo(i);
        showRegularState(i, disabled);
        switch (mTheme) {
            case WHITE_THEME: {
                proText.setTextColor((i == ServiceLevel.PRO.getValue()) ? lightGold : white);
                final GradientDrawable smallCircle =
                        getColoredCircle((i == ServiceLevel.PRO.getValue()) ? lightGold : white);
                ViewUtil.setBackground(tierInfo.circleInner, smallCircle);
                tierInfo.circleInner.setVisibility(View.VISIBLE);
                if (disabled) {
                    tierInfo.circleInner.setAlpha(DISABLED_ALPHA);
                } else {
                    tierInfo.circleInner.setAlpha(1.0f);
                }
                break;
            }
        }
    }

    /**
     * Show current level state by drawing icon/color circle
     *
     * @param i index to examine
     */
    public final void showCurrentState(int i) {
        // Both check drawables are loaded on every call, whichever theme branch uses them.
        TierInfo tierInfo = getTierInfo(i);
        Drawable checkCircle1 = mContext.getResources().getDrawable(R.drawable.ic_tier_check);
        Drawable checkCircle2 = mContext.getResources().getDrawable(R.drawable.circle_transp_checkmark);
        switch (mTheme) {
            case COLOR_THEME: {
                // Under COLOR_THEME the middle circle gets the tinted transparent check mark, and
                // the outer circle becomes a white ring stroked in the tier color, or in the alpha
                // color for BASIC. The container's side margins are set from
                // pricing_circle_margin_leftright, and resetTiers clears them on the next draw.
                if (mShowCurrentLevel) {
                    Drawable drawable = checkCircle2;
                    ColorUtil.applyColorFilter(drawable, white);
                    ColorUtil.applyColorFilter(drawable, tierInfo.tierColor);
                    ViewUtil.setBackground(tierInfo.circleMiddle, drawable);
                    tierInfo.circleMiddle.setVisibility(View.VISIBLE);
                    final GradientDrawable coloredCircle = getColoredCircle(white);
                    if (i == ServiceLevel.BASIC.getValue()) {
                        coloredCircle.setStroke(strokeWidth, tierInfo.tierColorAlpha);
                    } else {
                        coloredCircle.setStroke(strokeWidth, tierInfo.tierColor);
                    }
                    ViewUtil.setBackground(tierInfo.circleOuter, coloredCircle);
                    final ViewGroup.MarginLayoutParams lp =
                            ((ViewGroup.MarginLayoutParams) tierInfo.circleContainer.getLayoutParams());
                    lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                    lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                }
                break;
            }
            case WHITE_THEME: {
                if (mShowCurrentLevel) {
                    Drawable drawable = checkCircle1;
                    // These are exact comparisons, so only a tier whose state is purely SELECTED
                    // gets the transparent check drawn without inset. Any other value, including
                    // selected plus disabled, gets the ic_tier_check icon inset by layerInset on
                    // every side.
                    if (mStates[i] == SELECTED_STATE) {
                        drawable = checkCircle2;
                    }

                    ColorUtil.applyColorFilter(drawable, white);
                    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                            drawable
                    });
                    layerDrawable.setLayerInset(0, layerInset, layerInset, layerInset, layerInset);
                    if (mStates[i] == SELECTED_STATE) {
                        ViewUtil.setBackground(tierInfo.circleInner, drawable);
                    } else {
                        ViewUtil.setBackground(tierInfo.circleInner, layerDrawable);
                    }
                    tierInfo.circleInner.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Set the currently selected service level
     * @param level the level to select
     */
    public void setSelectedLevel(ServiceLevel level) {
        // For each tier except BUSINESS it keeps only the DISABLED bit and then adds SELECTED or
        // REGULAR. For example, selecting BASIC while it holds 5 (disabled + regular) leaves 4 and
        // then gives 6 (disabled + selected).
        for (int serviceLevel = ServiceLevel.BASIC.getValue(); serviceLevel <= ServiceLevel.PRO.getValue(); serviceLevel++) {
            if (serviceLevel == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }

            mStates[serviceLevel] &= DISABLED_STATE; // delete all states except DISABLED_STATE
            if (serviceLevel == level.getValue()) {
                mStates[serviceLevel] |= SELECTED_STATE;
            } else {
                mStates[serviceLevel] |= REGULAR_STATE;
            }
        }
    }

    /**
     * Color the tier labels for the all-white theme
     */
    public void setTextSectionColor() {
        basicText.setTextColor(getColor(R.color.gray_9a));
        plusText.setTextColor(getColor(R.color.gray_9a));
        premiumText.setTextColor(getColor(R.color.gray_9a));
        proText.setTextColor(getColor(R.color.pro_light_gold));
    }

    /**
     * GONE removes the labels and the space they take up.
     */
    public void hideTextSection() {
        mTextSection.setVisibility(GONE);
    }

    /**
     * The containers are removed, but the section itself is only INVISIBLE, so it still takes up
     * its space in the layout.
     */
    public void hideTiersCircleSection() {
        basicContainer.setVisibility(GONE);
        plusContainer.setVisibility(GONE);
        premiumContainer.setVisibility(GONE);
        proContainer.setVisibility(GONE);
        mTiersCircleSectionView.setVisibility(INVISIBLE);
    }

    /**
     * Callbacks for clicks on a tier
     */
    public interface OnPricingTierViewClickListener {
        void onBasicClick();

        void onPlusClick();

        void onPremiumClick();

        void onProClick();
    }
}
