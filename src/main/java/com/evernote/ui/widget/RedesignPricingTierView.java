/*
 * Draws a row of four plan-tier sections (basic, plus, premium, pro) and lets the user pick one by
 * tapping. A per-tier bit-flag array, mStates, holds the regular, selected and disabled bits.
 * drawTiers sets the disabled bits from the account's service level, then walks the array to
 * restyle each tier's text and icons and highlights the section of the current level. Taps go
 * through one shared click listener that updates the selected bit, redraws and forwards the choice
 * to an OnPricingTierViewClickListener. Account info comes from the hosting preference activity at
 * construction or later from setAccountInfo, and nothing tier-specific is drawn until it is set.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip$$ExternalSyntheticOutline0;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.LocaleUtil;
import com.evernote.util.SystemService;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class RedesignPricingTierView extends RelativeLayout {
    public final static long FADE_ANIM_DURATION = 750;
    public final static long ANIM_SEQUENCE_DELAY = 500;
    public static final Logger LOGGER = Logger.getLogger(RedesignPricingTierView.class.getSimpleName());

    // Tier state bits
    public static final int BLANK_STATE = 0;
    /**
     * The state values are bit flags that combine within one mStates slot: DISABLED_STATE can sit
     * alongside REGULAR_STATE (5) or SELECTED_STATE (6), while REGULAR and SELECTED are kept
     * mutually exclusive by setSelectedLevel.
     */
    public static final int REGULAR_STATE = 1;
    public static final int SELECTED_STATE = 2;
    public static final int DISABLED_STATE = 4;
    /**
     * Alpha given to every section in drawTiers before the section of the current service level is
     * raised back to 1.
     */
    public static final float FADE_ALPHA = 0.5f;
    /**
     * Alpha applied to a tier's select and account icons when that tier is shown as disabled.
     */
    public final float DISABLED_ALPHA = 0.54f;

    //tier colors
    public int basicGrayAlpha;
    public int basicGray;

    public int plusBlueAlpha;
    public int plusBlue;

    public int premiumGreenAlpha;
    public int premiumGreen;

    public int proShipGreyAlpha;
    public int proShipGrey;
    public DisplayMetrics metrics;
    public ViewGroup mSectionBasic;
    public ViewGroup mSectionPlus;
    public ViewGroup mSectionPremium;
    public ViewGroup mSectionPro;
    public ViewGroup mRootView;

    public TextView basicText;
    public TextView plusText;
    public TextView premiumText;
    public TextView proText;

    public ImageView basicAccountIv;
    public ImageView plusAccountIv;
    public ImageView premiumAccountIv;
    public ImageView proAccountIv;

    public ImageView basicSelectIv;
    public ImageView plusSelectIv;
    public ImageView premiumSelectIv;
    public ImageView proSelectIv;

    public EvernoteFont mTextUnselectedFont = EvernoteFont.ROBOTO_REGULAR;
    public EvernoteFont mTextSelectedFont = EvernoteFont.ROBOTO_MEDIUM;
    /**
     * When true, drawTiers switches each tier title between mTextSelectedFont and
     * mTextUnselectedFont.
     */
    public boolean mBoldOnSelect = false;
    /**
     * When true, tiers below the account's level stay clickable, and drawTiers draws them through
     * the regular or selected path with a disable flag instead of the disabled path.
     */
    public boolean mAllowDisabledSelection = false;

    public Context mContext;
    /**
     * Source of the service level that drawTiers() draws; while it is null, drawTiers() does
     * nothing.
     */
    public AppAccountInfo mAccountInfo;
    public OnPricingTierViewClickListener mPricingClickListener;

    public RedesignPricingTierView(Context context) {
        this(context, null);
    }

    public RedesignPricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedesignPricingTierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Builds an oval drawable filled with fillColor and outlined with a stroke of the given width
     * and color, and installs it as the view's background.
     */
    public static void setColorAndStroke(View view, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setColor(fillColor);
        circleDrawable.setStroke(strokeWidth, strokeColor);

        ViewUtil.setBackground(view, circleDrawable);
    }

    /**
     * Runs from the three-argument constructor after super() and after the field initializers, so
     * mStates and mOnClickListener already exist when drawTiers and setOnClickListener are called
     * below.
     */
    public final void init(Context ctx, AttributeSet attrs) {

        mContext = ctx;
        // Account info is picked up here only when the view is created inside an
        // EvernotePreferenceActivity that has an account; in any other context it stays null until
        // setAccountInfo is called.
        if (ctx instanceof EvernotePreferenceActivity) {
            final AppAccount account = ((EvernotePreferenceActivity) ctx).getAccount();
            if (account != null) {
                mAccountInfo = account.info();
            }
        }

        // Colors are loaded before drawTiers runs, because the disabled path reads them.
        initColorsDimensions();

        metrics = new DisplayMetrics();
        LayoutInflater mInflater = SystemService.layoutInflater(ctx);
        SystemService.windowManager(mContext)
                .getDefaultDisplay()
                .getMetrics(metrics);

        // Inflated without a parent; the root is attached to this view at the end of init with
        // full width and wrapped height.
        mRootView = (ViewGroup) mInflater.inflate(R.layout.redesign_pricing_tiers_map, null);
        mSectionBasic = mRootView.findViewById(R.id.redesign_section_basic);
        mSectionPlus = mRootView.findViewById(R.id.redesign_section_plus);
        mSectionPremium = mRootView.findViewById(R.id.redesign_section_premium);
        mSectionPro = mRootView.findViewById(R.id.redesign_section_pro);

        basicText = mRootView.findViewById(R.id.redesign_basic_text);
        plusText = mRootView.findViewById(R.id.redesign_plus_text);
        premiumText = mRootView.findViewById(R.id.redesign_premium_text);
        proText = mRootView.findViewById(R.id.redesign_pro_text);

        basicAccountIv = mRootView.findViewById(R.id.redesign_basic_icon_account);
        plusAccountIv = mRootView.findViewById(R.id.redesign_plus_icon_account);
        premiumAccountIv = mRootView.findViewById(R.id.redesign_premium_icon_account);
        proAccountIv = mRootView.findViewById(R.id.redesign_pro_icon_account);

        basicSelectIv = mRootView.findViewById(R.id.redesign_basic_icon_select);
        plusSelectIv = mRootView.findViewById(R.id.redesign_plus_icon_select);
        premiumSelectIv = mRootView.findViewById(R.id.redesign_premium_icon_select);
        proSelectIv = mRootView.findViewById(R.id.redesign_pro_icon_select);

        // The pro section is visible only when this static check returns true; otherwise it is
        // removed from layout.
        if(PagerSlidingTabStrip$$ExternalSyntheticOutline0.m()){
            mSectionPro.setVisibility(VISIBLE);
        }else {
            mSectionPro.setVisibility(GONE);
        }


        // Must come after the four sections are looked up, because the override dereferences each
        // of them.
        setOnClickListener(mOnClickListener);
        drawTiers();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(mRootView, lp);
    }

    public final void initColorsDimensions() {
        basicGray = getColor(R.color.basic_tier_gray);
        basicGrayAlpha = getColor(R.color.basic_tier_gray_alpha);

        plusBlue = getColor(R.color.plus_tier_blue);
        plusBlueAlpha = getColor(R.color.plus_tier_blue_alpha);

        premiumGreen = getColor(R.color.premium_tier_green);
        premiumGreenAlpha = getColor(R.color.premium_tier_green_alpha);

        proShipGrey = getColor(R.color.pro_tier_ship_gray);
        proShipGreyAlpha = getColor(R.color.pro_tier_ship_gray_alpha);
    }

    /**
     * Routes a service level to the same handler a tap would use, so the disabled check, redraw
     * and listener callback all apply; a level other than the four tiers is ignored.
     */
    public void onServiceLevelClick(final ServiceLevel level) {
        if (level == ServiceLevel.BASIC) {
            mOnClickListener.onClick(mSectionBasic);
        } else if (level == ServiceLevel.PLUS) {
            mOnClickListener.onClick(mSectionPlus);
        } else if (level == ServiceLevel.PREMIUM) {
            mOnClickListener.onClick(mSectionPremium);
        } else if (level == ServiceLevel.PRO) {
            mOnClickListener.onClick(mSectionPro);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (l != null) {
            for (View view : new View[]{
                    mSectionBasic,
                    mSectionPlus,
                    mSectionPremium,
                    mSectionPro
            }) {
                view.setOnClickListener(l);
            }
        }
    }

    public void setOnPricingTierViewClickListener(OnPricingTierViewClickListener lsnr) {
        mPricingClickListener = lsnr;
    }

    /**
     * Sets the account info whose service level is drawn, and redraws the tiers shortly after.
     */
    public void setAccountInfo(AppAccountInfo accountInfo) {
        // Compares by reference, so passing the same object again skips the redraw even if its
        // contents changed.
        if (mAccountInfo == accountInfo) {
            return;
        }
        this.mAccountInfo = accountInfo;
        // The redraw is posted to run after a 10 ms delay rather than performed inline.
        ThreadUtil.runAfterDelay(10, true, new Runnable() {
            @Override
            public void run() {
                drawTiers();
            }
        });

    }

    /**
     * Resolves a color resource through the context saved in init; used for all tier colors.
     */
    public int getColor(int res) {
        return mContext.getResources()
                .getColor(res);
    }

    public void setAllowDisabledSelection(boolean bAllow) {
        mAllowDisabledSelection = bAllow;
    }

    /**
     * Redraws from the stored account's service level; with no account info set, the tiers keep
     * their last drawn look.
     */
    public void drawTiers() {
        if (isInEditMode()) {
            // Nothing is drawn in the layout editor.
        } else if (mAccountInfo != null) {
            drawTiers(mAccountInfo.getServiceLevel(), true);
        }
    }

    /**
     * Level most recently passed to drawTiers; drives which section gets the highlighted
     * background, full alpha and elevation.
     */
    public ServiceLevel mCurrentServiceLevel = ServiceLevel.BASIC;
    /**
     * Indexed by ServiceLevel.getValue(), per the slot comments: slot 0 and the reserved slot
     * between PREMIUM and PRO are never drawn, and the loops skip the BUSINESS value.
     */
    public int[] mStates = new int[]{
            BLANK_STATE,
            REGULAR_STATE, // BASIC
            REGULAR_STATE, // PLUS
            REGULAR_STATE, // PREMIUM
            BLANK_STATE,   // reserved state in between
            REGULAR_STATE  // PRO
    };
    /**
     * One past PRO's value, matching the length of mStates.
     */
    public final int MAX_TIER_INDEX = ServiceLevel.PRO.getValue() + 1;

    /**
     * Moves the selected bit to the given level while keeping every tier's disabled bit. Example:
     * a slot holding 5 (REGULAR|DISABLED) is masked to 4, then becomes 6 if it is the chosen level
     * or 5 if not.
     */
    public void setSelectedLevel(ServiceLevel level) {
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); i++) {
            if (i != ServiceLevel.BUSINESS.getValue()) {
                mStates[i] &= DISABLED_STATE; // reset other states
                if (i == level.getValue()) {
                    mStates[i] |= SELECTED_STATE;
                } else {
                    mStates[i] |= REGULAR_STATE;
                }
            }
        }
    }

    /**
     * Order matters: disabled bits are recomputed first, then fonts and per-tier styling read
     * them, and the section backgrounds, alpha, elevation and select icons are set last from the
     * level alone.
     */
    public void drawTiers(ServiceLevel level, boolean enabled) {
        if (isInEditMode()) {
            return;
        }
        if (mRootView == null) {
            LOGGER.warn("drawTiers - mRootView is null; aborting!");
            return;
        }

        // Every tier whose value is below the account's level gets the disabled bit, and the tier
        // at that level and above lose it. Example: level PREMIUM disables BASIC and PLUS and
        // clears PREMIUM, the reserved slot and PRO.
        mCurrentServiceLevel = level;

        for (int i = ServiceLevel.BASIC.getValue(); i < mCurrentServiceLevel.getValue(); i++) {
            mStates[i] |= DISABLED_STATE;
        }
        for (int i = mCurrentServiceLevel.getValue(); i < mStates.length; i++) {
            mStates[i] &= ~DISABLED_STATE;
        }

        if (mBoldOnSelect) {
            // Index i of this array pairs with mStates[i + 1]; the null entry lines up with the
            // reserved slot so proText pairs with the PRO slot.
            TextView[] tierTitleTextView = new TextView[]{
                    basicText,
                    plusText,
                    premiumText,
                    null, // reserved state view
                    proText
            };

            for (int i = 0; i < tierTitleTextView.length; i++) {
                if (tierTitleTextView[i] != null) {
                    // Exact equality, so a tier that is both selected and disabled (6) gets the
                    // unselected font.
                    if (mStates[i + 1] == SELECTED_STATE) {
                        tierTitleTextView[i].setTypeface(mTextSelectedFont.getTypeface(getContext()));
                    } else {
                        tierTitleTextView[i].setTypeface(mTextUnselectedFont.getTypeface(getContext()));
                    }
                }
            }
        }

        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); i++) {
            if (i != ServiceLevel.BUSINESS.getValue()) {
                resetTiers(i);
                int state = mStates[i];
                // Without disabled selection, the disabled bit wins over everything else, so a
                // selected tier below the account's level still draws as disabled.
                if (!mAllowDisabledSelection) {
                    if ((state & DISABLED_STATE) > 0) {
                        showDisabledState(i);
                    } else if ((state & REGULAR_STATE) > 0) {
                        showRegularState(i, false);
                    } else if ((state & SELECTED_STATE) > 0) {
                        showSelectedState(i, false);
                    }
                } else {
                    if ((state & REGULAR_STATE) > 0) {
                        showRegularState(i, (state & DISABLED_STATE) > 0);
                    } else if ((state & SELECTED_STATE) > 0) {
                        showSelectedState(i, (state & DISABLED_STATE) > 0);
                    }
                }
            }
        }

        // Backgrounds, alpha and elevation follow the account's level, not the tier the user
        // tapped; a tap only changes mStates and the per-tier styling.
        int basicBg = mCurrentServiceLevel == ServiceLevel.BASIC ? R.drawable.redesign_settings_section_bg_basic : R.drawable.redesign_settings_section_bg;
        int plusBg = mCurrentServiceLevel == ServiceLevel.PLUS ? R.drawable.redesign_settings_section_bg_plus : R.drawable.redesign_settings_section_bg;
        int premiumBg = mCurrentServiceLevel == ServiceLevel.PREMIUM ? R.drawable.redesign_settings_section_bg_premium : R.drawable.redesign_settings_section_bg;
        int proBg = mCurrentServiceLevel == ServiceLevel.PRO ? R.drawable.redesign_settings_section_bg_pro : R.drawable.redesign_settings_section_bg;

        mSectionBasic.setBackgroundResource(basicBg);
        mSectionPlus.setBackgroundResource(plusBg);
        mSectionPremium.setBackgroundResource(premiumBg);
        mSectionPro.setBackgroundResource(proBg);

        mSectionBasic.setAlpha(FADE_ALPHA);
        mSectionPlus.setAlpha(FADE_ALPHA);
        mSectionPremium.setAlpha(FADE_ALPHA);
        mSectionPro.setAlpha(FADE_ALPHA);

        mSectionBasic.setElevation(0);
        mSectionPlus.setElevation(0);
        mSectionPremium.setElevation(0);
        mSectionPro.setElevation(0);

        switch (mCurrentServiceLevel) {
            case BASIC:
                mSectionBasic.setAlpha(1);
                mSectionBasic.setElevation(10);
                break;
            case PLUS:
                mSectionPlus.setAlpha(1);
                mSectionPlus.setElevation(10);
                break;
            case PREMIUM:
                mSectionPremium.setAlpha(1);
                mSectionPremium.setElevation(10);
                break;
            case PRO:
                mSectionPro.setAlpha(1);
                mSectionPro.setElevation(10);
                break;
            default:
                break;
        }

        basicSelectIv.setImageResource(mCurrentServiceLevel == ServiceLevel.BASIC ? R.drawable.ic_account_basic_selected : R.drawable.ic_account_basic_unselect);
        plusSelectIv.setImageResource(mCurrentServiceLevel == ServiceLevel.PLUS ? R.drawable.ic_account_plus_selected : R.drawable.ic_account_plus_unselect);
        premiumSelectIv.setImageResource(mCurrentServiceLevel == ServiceLevel.PREMIUM ? R.drawable.ic_account_premium_selected : R.drawable.ic_account_premium_unselect);
        proSelectIv.setImageResource(mCurrentServiceLevel == ServiceLevel.PRO ? R.drawable.ic_account_pro_selected : R.drawable.ic_account_pro_unselect);

        // Title size in dip: 10 when the device language is English, 12 otherwise.
        int size = 12;

        if (LocaleUtil.isLanguageEnglish()) {
            size = 10;
        }

        basicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        plusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        premiumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        proText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Shared by this view and all four sections; a view other than a section is ignored.
     */
    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceLevel newLevel = null;
            if (v == mSectionBasic) {
                newLevel = ServiceLevel.BASIC;
            } else if (v == mSectionPlus) {
                newLevel = ServiceLevel.PLUS;
            } else if (v == mSectionPremium) {
                newLevel = ServiceLevel.PREMIUM;
            } else if (v == mSectionPro) {
                newLevel = ServiceLevel.PRO;
            } else {
                return;
            }
            // A tap on a disabled tier is dropped unless disabled selection is allowed: the state
            // is not changed and the listener is not called. Otherwise the listener runs after the
            // redraw.
            if (mAllowDisabledSelection || (mStates[newLevel.getValue()] & DISABLED_STATE) == 0) {
                setSelectedLevel(newLevel);
                drawTiers();
                if (mPricingClickListener != null) {
                    if (newLevel == ServiceLevel.BASIC) {
                        mPricingClickListener.onBasicClick();
                    } else if (newLevel == ServiceLevel.PLUS) {
                        mPricingClickListener.onPlusClick();
                    } else if (newLevel == ServiceLevel.PREMIUM) {
                        mPricingClickListener.onPremiumClick();
                    } else if (newLevel == ServiceLevel.PRO) {
                        mPricingClickListener.onProClick();
                    }
                }
            }
        }
    };

    /**
     * Gathers the colors and views of one tier for the styling methods; for a value other than the
     * four tiers every field stays at its default, null for the views.
     */
    public final TierInfo getTierInfo(int serviceLevel) {
        TierInfo info = new TierInfo();

        if (serviceLevel == ServiceLevel.BASIC.getValue()) {
            info.tierName = ServiceLevel.BASIC.name();
            info.tierColor = basicGray;
            info.tierColorAlpha = basicGrayAlpha;
            info.text = basicText;
            info.selectIcon = basicSelectIv;
            info.accountIcon = basicAccountIv;
        } else if (serviceLevel == ServiceLevel.PLUS.getValue()) {
            info.tierName = ServiceLevel.PLUS.name();
            info.tierColor = plusBlue;
            info.tierColorAlpha = plusBlueAlpha;
            info.text = plusText;
            info.selectIcon = plusSelectIv;
            info.accountIcon = plusAccountIv;
        } else if (serviceLevel == ServiceLevel.PREMIUM.getValue()) {
            info.tierName = ServiceLevel.PREMIUM.name();
            info.tierColor = premiumGreen;
            info.tierColorAlpha = premiumGreenAlpha;
            info.text = premiumText;
            info.selectIcon = premiumSelectIv;
            info.accountIcon = premiumAccountIv;
        } else if (serviceLevel == ServiceLevel.PRO.getValue()) {
            info.tierName = ServiceLevel.PRO.name();
            info.tierColor = proShipGrey;
            info.tierColorAlpha = proShipGreyAlpha;
            info.text = proText;
            info.selectIcon = proSelectIv;
            info.accountIcon = proAccountIv;
        }

        return info;
    }

    public final void resetTiers(int serviceLevel) {

    }

    public final void startTouchAnimation(final int serviceLevel, long delay) {

    }

    /**
     * The argument is passed straight to setColor, so it is used as a color value.
     */
    public final GradientDrawable getColoredCircle(int coloringResId) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(coloringResId);
        return circle;
    }

    /**
     * Schedules the four tiers one after another, 500 ms apart. Example: delay 200 gives 200, 700,
     * 1200 and 1700 for basic, plus, premium and pro.
     */
    public void startTouchAnimation(long delay) {
        int duration = 500;

        startTouchAnimation(ServiceLevel.BASIC.getValue(), delay);
        startTouchAnimation(ServiceLevel.PLUS.getValue(), delay + duration);
        startTouchAnimation(ServiceLevel.PREMIUM.getValue(), delay + 2 * duration);
        startTouchAnimation(ServiceLevel.PRO.getValue(), delay + 3 * duration);
    }

    public final void showRegularState(final int serviceLevel, boolean disable) {

    }

    /**
     * Dims the tier's text and both icons; basic uses its own disabled gray because its color is
     * handled apart from the alpha variants the other tiers use.
     */
    public final void showDisabledState(int serviceLevel) {
        TierInfo info = getTierInfo(serviceLevel);

        if (serviceLevel == ServiceLevel.BASIC.getValue()) {
            int basicGrayDisabled = getColor(R.color.basic_tier_gray_disabled);
            info.text.setTextColor(basicGrayDisabled);
        } else {
            info.text.setTextColor(info.tierColorAlpha);
        }
        info.selectIcon.setAlpha(DISABLED_ALPHA);
        info.accountIcon.setAlpha(DISABLED_ALPHA);
    }

    /**
     * Full opacity for both icons unless the disable flag is set, in which case they drop to
     * DISABLED_ALPHA.
     */
    public final void showSelectedState(final int serviceLevel, final boolean disable) {
        TierInfo info = getTierInfo(serviceLevel);
        showRegularState(serviceLevel, disable);

        info.selectIcon.setAlpha(disable ? DISABLED_ALPHA : 1f);
        info.accountIcon.setAlpha(disable ? DISABLED_ALPHA : 1f);
    }

    /**
     * Later drawTiers calls overwrite the text color of any tier drawn as disabled, so this needs
     * to run after the redraw to take effect.
     */
    public void setTextSectionColor(){
        basicText.setTextColor(getColor(R.color.gray_9a));
        plusText.setTextColor(getColor(R.color.gray_9a));
        premiumText.setTextColor(getColor(R.color.gray_9a));
        proText.setTextColor(getColor(R.color.pro_light_gold));
    }

    /**
     * drawTiers never changes section visibility, so the sections stay hidden through later
     * redraws.
     */
    public void hideTiersCircleSection(){
        mSectionBasic.setVisibility(GONE);
        mSectionPlus.setVisibility(GONE);
        mSectionPremium.setVisibility(GONE);
        mSectionPro.setVisibility(GONE);
    }

    /**
     * Told which tier the user chose, one method per tier, after the state change and redraw are
     * done.
     */
    public interface OnPricingTierViewClickListener {
        void onBasicClick();

        void onPlusClick();

        void onPremiumClick();

        void onProClick();
    }

    /**
     * Bundle returned by getTierInfo; its private constructor means only this view creates it.
     */
    public class TierInfo {
        public String tierName;
        public int tierColor;
        public int tierColorAlpha;
        public TextView text;
        public ImageView selectIcon;
        public ImageView accountIcon;

        private TierInfo() {}
    }


}
