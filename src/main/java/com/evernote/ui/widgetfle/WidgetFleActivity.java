/*
 * Runs a four-page introduction to a home-screen widget in a ViewPager. Each page is a
 * WidgetFleFragment, and the activity owns the shared background, device mock-up, skip button,
 * main text and page indicator around the pager. onCreate must call init() before it wires any
 * listener, because init() looks up every view and builds the adapter that the listeners and
 * animation helpers read. As the user swipes, onPageScrolled passes the scroll offset to the
 * *Animation(float) helpers, which move each view between the values set by its StartState and
 * EndState methods. onPageSelected snaps views to those fixed states, sends one screen-view event
 * per page, counts backward moves for a one-time event and records completion on page 3.
 */
package com.evernote.ui.widgetfle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.animation.BezierCurveInterpolator;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ActivityUtil;
import com.evernote.util.BitmapUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.viewpagerindicator.CirclePageIndicator;
import com.obnevio.everconnection.R;

public class WidgetFleActivity extends EvernoteFragmentActivity {
    public static final String WIDGET_FLE_PREF = "WidgetFle.pref";
    public static final String UPGRADING_FROM_NOWIDGET_BUILD = "upgrading_from_nowidget_build";
    /**
     * onActivityResult compares against these codes: a show-me-how request that returns the
     * go-home result closes this screen.
     */
    public static final int WIDGET_FLE_SHOW_ME_HOW_REQUEST_CODE = 0;
    public static final int GO_TO_HOME_RESULT_CODE = 1;
    /**
     * Bundle keys under which the two first-time analytics flags survive activity recreation.
     */
    public static final String SI_FIRST_NEXT_BUTTON = "gatracker_first_time_tapping_next_button";
    public static final String SI_FIRST_BACKTRACKING = "gatracker_first_time_backtracking";

    public static final Logger LOGGER = Logger.getLogger("WidgetFleActivity");

    /**
     * Cubic Bezier curves that turn a linear scroll offset in 0..1 into eased values. Each helper
     * uses a different one, so its views move on their own timing.
     */
    public static final BezierCurveInterpolator mSlowStartFastMiddleInterpolator = new BezierCurveInterpolator(1.0f, 0.24f, 0.29f, 0.4f);
    public static final BezierCurveInterpolator mSlowEndInterpolator1 = new BezierCurveInterpolator(0.42f, 0.85f, 0.85f, 0.62f);
    public static final BezierCurveInterpolator mSlowEndInterpolator2 = new BezierCurveInterpolator(0.33f, 0.59f, 0.87f, 0.68f);
    public static final BezierCurveInterpolator mEaseInEaseOutInterpolator = new BezierCurveInterpolator(0.47f, 0.01f, 0.55f, 0.99f);
    public static final BezierCurveInterpolator mAnimationViewAlphaBezierInterpolator = new BezierCurveInterpolator(0.96f, 0.01f, 0.96f, 1.00f);

    /**
     * Scale that the background and main text reach once page 0 has fully scrolled away.
     * setWidgetBackground also renders the background bitmap at the background factor.
     */
    public final float BACKGROUND_SCALE_MULTIPLIER = 1.3f;
    public final float MAIN_TEXT_SCALE_MULTIPLIER = 1.2f;

    public ViewGroup mPageIndicatorContainer, mDeviceContainer;
    public View mIndicatorBorder;
    public View mSkipButton;
    public View mNextButton;
    public TextView mTime;
    public ImageView mBackground;
    public TextView mMainTitle, mMainDescription;
    public float mScreenWidth, mScreenHeight;

    public boolean mIsTablet, mIsLandscape;
    public CustomViewPager mViewPager;
    public CirclePageIndicator mPageIndicator;

    public EvernoteFragmentPagerAdapter mFragmentPagerAdapter;

    /**
     * Pixel offsets read from dimension resources in init(), except mBannerTranslationY, which is
     * derived there as banner height minus indicator height.
     */
    public int mIndicatorHeight, mBannerHeight, mBannerTranslationY, mDeviceStartingTranslationY,
        mDeviceEndingTranslationY, mMainTitleTranslationY, mMainDescriptionTranslationY;
    /**
     * Final scale of the device container, read as a raw float from a dimension resource in
     * onCreate.
     */
    public float mDeviceScaleMultiplier;

    /**
     * One flag per page index, set the first time that page is selected so each page's screen-view
     * event goes out once. It is not written to the saved state, so a recreated activity starts
     * with every flag false.
     */
    public boolean[] wasSeenBefore = new boolean[4];
    /**
     * Each flag lets its analytics event fire only once. Both flags are saved in
     * onSaveInstanceState and restored in onCreate.
     */
    public boolean mFirstTimeBackTracking = true;
    public boolean mFirstTimeNextButton = true;
    public Resources resources;

    /**
     * Stores whether the user has registered or logged in.
     */
    public static void setUserRegisteredPreference(Context context, boolean registered) {
        // Does nothing when context is null.
        if (context != null) {
            Preferences.getPreferences(context).edit().putBoolean("USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN", registered).apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring these flags keeps a recreated activity from sending the first-tap and
        // backtracking events a second time.
        if (savedInstanceState != null) {
            mFirstTimeNextButton = savedInstanceState.getBoolean(SI_FIRST_NEXT_BUTTON);
            mFirstTimeBackTracking = savedInstanceState.getBoolean(SI_FIRST_BACKTRACKING);
        }

        LOGGER.debug("User has landed on the Widget FLE screen; we will never show this again");
        // The seen flag is set as soon as onCreate runs, before the user has swiped or tapped
        // anything.
        Pref.WIDGET_FLE_SEEN_BOOL.setValue(true);

        // resources has to be assigned before init(), which reads every dimension through it.
        resources = getResources();
        mIsTablet = TabletUtil.isTablet();
        mIsLandscape = ViewUtil.isLandscape(this);

        ActivityUtil.setOrientationPhonePortraitTabletLandscape(this);
        setContentView(R.layout.activity_widget_fle);

        TypedValue typedValue = new TypedValue();
        // The dimension is read as an unscaled float through TypedValue rather than as a pixel
        // size, so it works as a plain scale factor.
        resources.getValue(R.dimen.widget_fle_device_scale_multiplier, typedValue, true);
        mDeviceScaleMultiplier = typedValue.getFloat();

        init();

        mSkipButton.setOnClickListener(mSkipButtonClickListener);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        // With four pages, a limit of 4 keeps every page's fragment created. The helpers that
        // fetch fragments by position, such as the page-1 banner lookup, therefore find them more
        // often than null.
        mViewPager.setOffscreenPageLimit(4);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setCurrentItem(0);
        mPageIndicator.setSnap(true);

        // setWidgetBackground uses mIsTablet, mIsLandscape and the screen size read in init(), so
        // it has to run after both.
        setWidgetBackground();

        mNextButton.setOnClickListener(mNextButtonClickListener);

        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBarUtil.setStatusBarColor(this, resources.getColor(R.color.black_12_alpha));
        // The mock-up clock is refreshed on each resume only. It does not tick while the activity
        // stays in front.
        setTime();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SI_FIRST_NEXT_BUTTON, mFirstTimeNextButton);
        outState.putBoolean(SI_FIRST_BACKTRACKING, mFirstTimeBackTracking);
    }

    public View.OnClickListener mNextButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: on page 2, nextSlide is 3 and getCount() - 1 is 3, so the pager moves. On
            // page 3, nextSlide is 4 and the tap leaves the page unchanged, but the first-tap
            // event is still sent.
            int nextSlide = mViewPager.getCurrentItem() + 1;
            if (nextSlide <= mViewPager.getAdapter().getCount() - 1) {
                mViewPager.setCurrentItem(nextSlide, true);
            }

            if (mFirstTimeNextButton) {
                mFirstTimeNextButton = false;
                GATracker.trackDataWarehouseEvent("widget", "FLE", "widget_fle_next_page_button");
            }
        }
    };

    public View.OnClickListener mSkipButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Holds the previously selected index. It is raised on forward moves and lowered on
        // backward ones.
        public int higherPageIndexVisited = 0;
        // Starting at 1 and testing for a count above 3 means the backtracking event fires on the
        // third backward page change, as the count goes 2, 3, 4.
        public int backtrackingCount = 1;
        public final int BACKTRACKING_THRESHOLD = 3;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the pair being scrolled between. The page-0 effects run
            // only between pages 0 and 1, and the indicator effect only between pages 2 and 3.
            boolean onFirstPage = position == 0;
            boolean goingToSecondPage = position == 2;

            // An offset of exactly 0 means a page has settled, so the fixed states are applied
            // here as well. onPageSelected can therefore run more than once for the same index,
            // which the counters and wasSeenBefore tolerate.
            if (positionOffset == 0) {
                onPageSelected(position);
            }

            if (onFirstPage) {
                backgroundAnimation(positionOffset);
                deviceAnimation(positionOffset);
                secondBannerAnimation(positionOffset);
                skipButtonAnimation(positionOffset);
                mainTextAnimation(positionOffset);
            } else if (goingToSecondPage) {
                indicatorAnimation(positionOffset);
            }

            // the same animation is used on all pages
            WidgetFleFragment currentPageFragment = (WidgetFleFragment) mFragmentPagerAdapter.getFragmentAtPosition(position);
            if (currentPageFragment != null) {
                // The leaving page fades by the curve of 1 - offset while the next page fades in
                // by the curve of offset. At offset 0.5 both pages get the same alpha.
                float viewAlpha = 1 - positionOffset;
                currentPageFragment.getAnimationView().setAlpha(mAnimationViewAlphaBezierInterpolator.getInterpolation(viewAlpha));
            }
            if (position + 1 <= mFragmentPagerAdapter.getCount()) {
                WidgetFleFragment nextPageFragment = (WidgetFleFragment) mFragmentPagerAdapter.getFragmentAtPosition(position + 1);
                if (nextPageFragment != null) {
                    nextPageFragment.getAnimationView().setAlpha(mAnimationViewAlphaBezierInterpolator.getInterpolation(positionOffset));
                }
            }
        }

        @Override
        public void onPageSelected(final int finalPosition) {
            boolean onFirstPage = finalPosition == 0;
            boolean onLastPage = finalPosition == 3;
            // A repeated call with the same index changes neither field.
            if (finalPosition > higherPageIndexVisited) {
                higherPageIndexVisited = finalPosition;
            } else if (finalPosition < higherPageIndexVisited) {
                higherPageIndexVisited = finalPosition;
                backtrackingCount++;

                if (backtrackingCount > BACKTRACKING_THRESHOLD && mFirstTimeBackTracking) {
                    mFirstTimeBackTracking = false;
                    GATracker.trackDataWarehouseEvent("widget", "FLE", "widget_fle_backtracking");
                }
            }

            // The default branch reports an unexpected index instead of sending a screen view.
            if (!wasSeenBefore[finalPosition]) {
                switch (finalPosition) {
                    case 0:
                        GATracker.trackDataWarehouseScreenView("/widget_fle/page1");
                        break;
                    case 1:
                        GATracker.trackDataWarehouseScreenView("/widget_fle/page2");
                        break;
                    case 2:
                        GATracker.trackDataWarehouseScreenView("/widget_fle/page3");
                        break;
                    case 3:
                        GATracker.trackDataWarehouseScreenView("/widget_fle/page4");
                        break;
                    default:
                        SystemUtils.reportException(new Throwable("Invalid mPositionIndex: " + finalPosition + " in WidgetFleActivity onPageSelected()"));
                }
                wasSeenBefore[finalPosition] = true;
            }

            // The indicator is told the page directly, in addition to the link made by
            // setViewPager in onCreate.
            mPageIndicator.onPageSelected(finalPosition);

            // Snaps the views to the values the scroll helpers reach at offset 0 for page 0 and at
            // offset 1 for any other page. This keeps them right even when the last scroll
            // callback stopped short of either end.
            if (onFirstPage) {
                skipButtonAnimationStartState();
            } else {
                skipButtonAnimationEndState();
            }

            if (onFirstPage) {
                secondBannerAnimationStartState();
                backgroundAnimationStartState();
                deviceAnimationStartState();
                mainTextAnimationStartState();
            } else {
                secondBannerAnimationEndState();
                backgroundAnimationEndState();
                deviceAnimationEndState();
                mainTextAnimationEndState();
            }

            if (onLastPage) {
                LOGGER.debug("User got to the last page - Widget FLE fully conquered.");
                // The completion preference is written only when it is not already true.
                boolean widgetConquered = Pref.WIDGET_FLE_COMPLETED_BOOL.getValue();
                if (!widgetConquered) {
                    Pref.WIDGET_FLE_COMPLETED_BOOL.setValue(true);
                }
            }

            // The indicator moves down by its own height on the last page and returns to 0 on any
            // other page.
            if (onLastPage) {
                indicatorAnimationEndState();
            } else {
                indicatorAnimationStartState();
            }

            // start the selected page's animation on the next message loop pass
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment is fetched when the runnable runs, and a null result skips the
                    // start. Setting alpha to 1 clears whatever partial alpha the cross-fade in
                    // onPageScrolled left behind.
                    WidgetFleFragment currentPageFragment = (WidgetFleFragment) mFragmentPagerAdapter.getFragmentAtPosition(finalPosition);
                    if (currentPageFragment != null) {
                        currentPageFragment.startAnimation();
                        currentPageFragment.getAnimationView().setAlpha(1f);
                    }
                }
            });
        }
    };

    public void backgroundAnimation(float positionOffset) {
        // Linear from 1 to 1.3. Example: offset 0.5 gives 1 + 0.3 * 0.5 = 1.15.
        float backgroundScaleValue = 1.0f + ((BACKGROUND_SCALE_MULTIPLIER - 1.0f) * positionOffset);
        mBackground.setScaleX(backgroundScaleValue);
        mBackground.setScaleY(backgroundScaleValue);
    }

    public void deviceAnimation(float positionOffset) {
        // Translation is linear between the two dimensions, while scale follows the ease-in-out
        // curve. Example: start 100, end -50, offset 0.4 gives 100 + round(-60) = 40.
        int deviceTranslationY = mDeviceStartingTranslationY + (Math.round((mDeviceEndingTranslationY - mDeviceStartingTranslationY) * positionOffset));
        mDeviceContainer.setTranslationY(deviceTranslationY);
        float deviceScaleValue = 1.0f + ((mDeviceScaleMultiplier - 1.0f) * mEaseInEaseOutInterpolator.getInterpolation(positionOffset));
        mDeviceContainer.setScaleX(deviceScaleValue);
        mDeviceContainer.setScaleY(deviceScaleValue);
    }

    public void skipButtonAnimation(float positionOffset) {
        // Alpha falls from 1 to 0 along the slow-start curve. The shift grows linearly to -8
        // passed through Utils.convertToPx at offset 1.
        float skipAlphaCurve = mSlowStartFastMiddleInterpolator.getInterpolation(positionOffset);
        mSkipButton.setAlpha(1 - skipAlphaCurve);

        float skipTranslationX = -8f;
        float skipButtonTranslationX = Utils.convertToPx(skipTranslationX) * positionOffset;
        mSkipButton.setTranslationX(skipButtonTranslationX);
    }

    public void indicatorAnimation(float positionOffset) {
        // Container and border move together. Example: a 48 px indicator at offset 0.5 moves down
        // 24 px.
        int translationY = Math.round(mIndicatorHeight * positionOffset);
        mPageIndicatorContainer.setTranslationY(translationY);
        mIndicatorBorder.setTranslationY(translationY);
    }

    public void mainTextAnimation(float positionOffset) {
        // alpha 1 --> 0
        mMainTitle.setAlpha(1 - positionOffset);
        mMainDescription.setAlpha(1 - positionOffset);

        // scale up 1 --> 1.2
        mMainTitle.setScaleX(1 + ((MAIN_TEXT_SCALE_MULTIPLIER - 1.0f) * positionOffset));
        mMainTitle.setScaleY(1 + ((MAIN_TEXT_SCALE_MULTIPLIER - 1.0f) * positionOffset));

        mMainDescription.setScaleX(1 + ((MAIN_TEXT_SCALE_MULTIPLIER - 1.0f) * positionOffset));
        mMainDescription.setScaleY(1 + ((MAIN_TEXT_SCALE_MULTIPLIER - 1.0f) * positionOffset));

        // translationY 0 --> the dimension values read in init()
        float mainTitleTranslationY = mSlowEndInterpolator1.getInterpolation(positionOffset);
        mMainTitle.setTranslationY(mainTitleTranslationY * mMainTitleTranslationY);

        float mainDescriptionTranslationY = mSlowEndInterpolator2.getInterpolation(positionOffset);
        mMainDescription.setTranslationY(mainDescriptionTranslationY * mMainDescriptionTranslationY);
    }

    public void secondBannerAnimation(float positionOffset) {
        // The banner belongs to page 1's fragment and rises from mBannerTranslationY to 0.
        // Example: banner 120 and indicator 48 give 72, and offset 0.25 gives round(0.75 * 72) =
        // 54.
        int secondBannerTranslationY = Math.round((1 - positionOffset) * mBannerTranslationY);
        WidgetFleFragment widgetFleFragment = (WidgetFleFragment) mFragmentPagerAdapter.getFragmentAtPosition(1);
        // Returns early when page 1's fragment has not been created yet.
        if (widgetFleFragment == null) {
            return;
        }
        LinearLayout banner = widgetFleFragment.getBanner();
        if (banner != null) {
            banner.setTranslationY(secondBannerTranslationY);
        }
    }

    /**
     * Same value that secondBannerAnimation gives at offset 0.
     */
    public void secondBannerAnimationStartState() {
        WidgetFleFragment widgetFleFragment = (WidgetFleFragment) mFragmentPagerAdapter.getFragmentAtPosition(1);
        if (widgetFleFragment == null) {
            return;
        }

        LinearLayout banner = widgetFleFragment.getBanner();
        if (banner != null) {
            banner.setTranslationY(mBannerTranslationY);
        }
    }

    /**
     * Same value that secondBannerAnimation gives at offset 1.
     */
    public void secondBannerAnimationEndState() {
        WidgetFleFragment widgetFleFragment = (WidgetFleFragment) mFragmentPagerAdapter.getFragmentAtPosition(1);
        if (widgetFleFragment == null) {
            return;
        }

        LinearLayout banner = widgetFleFragment.getBanner();
        if (banner != null) {
            banner.setTranslationY(0);
        }
    }

    /**
     * Matches backgroundAnimation at offset 0, and the end state matches it at offset 1.
     */
    public void backgroundAnimationStartState() {
        mBackground.setScaleX(1);
        mBackground.setScaleY(1);
    }

    public void backgroundAnimationEndState() {
        mBackground.setScaleX(BACKGROUND_SCALE_MULTIPLIER);
        mBackground.setScaleY(BACKGROUND_SCALE_MULTIPLIER);
    }

    /**
     * Puts the device at its starting offset and natural size, which matches deviceAnimation at
     * offset 0.
     */
    public void deviceAnimationStartState() {
        mDeviceContainer.setTranslationY(mDeviceStartingTranslationY);
        mDeviceContainer.setScaleX(1);
        mDeviceContainer.setScaleY(1);
    }

    public void deviceAnimationEndState() {
        mDeviceContainer.setTranslationY(mDeviceEndingTranslationY);
        mDeviceContainer.setScaleX(mDeviceScaleMultiplier);
        mDeviceContainer.setScaleY(mDeviceScaleMultiplier);
    }

    /**
     * Full alpha and no shift, which matches skipButtonAnimation at offset 0.
     */
    public void skipButtonAnimationStartState() {
        mSkipButton.setAlpha(1);
        mSkipButton.setVisibility(View.VISIBLE);
        mSkipButton.setTranslationX(0);
    }

    /**
     * INVISIBLE hides the button and keeps its layout space; an invisible view gets no taps, so
     * the skip action is reachable only on page 0.
     */
    public void skipButtonAnimationEndState() {
        mSkipButton.setAlpha(0);
        mSkipButton.setVisibility(View.INVISIBLE);
        mSkipButton.setTranslationX(1);
    }

    public void indicatorAnimationStartState() {
        mPageIndicatorContainer.setTranslationY(0);
        mIndicatorBorder.setTranslationY(0);
    }

    /**
     * The last-page state pushes the indicator down by its height, as indicatorAnimation does at
     * offset 1.
     */
    public void indicatorAnimationEndState() {
        mPageIndicatorContainer.setTranslationY(mIndicatorHeight);
        mIndicatorBorder.setTranslationY(mIndicatorHeight);
    }

    /**
     * Matches mainTextAnimation at offset 1: hidden text at the 1.2 scale with the full dimension
     * offsets.
     */
    public void mainTextAnimationEndState() {
        mMainTitle.setAlpha(0);
        mMainDescription.setAlpha(0);

        mMainTitle.setScaleX(MAIN_TEXT_SCALE_MULTIPLIER);
        mMainTitle.setScaleY(MAIN_TEXT_SCALE_MULTIPLIER);
        mMainDescription.setScaleX(MAIN_TEXT_SCALE_MULTIPLIER);
        mMainDescription.setScaleY(MAIN_TEXT_SCALE_MULTIPLIER);

        mMainTitle.setTranslationY(mMainTitleTranslationY);
        mMainDescription.setTranslationY(mMainDescriptionTranslationY);
    }

    public void mainTextAnimationStartState() {
        mMainTitle.setAlpha(1);
        mMainDescription.setAlpha(1);

        mMainTitle.setScaleX(1);
        mMainTitle.setScaleY(1);
        mMainDescription.setScaleX(1);
        mMainDescription.setScaleY(1);

        mMainTitle.setTranslationY(0);
        mMainDescription.setTranslationY(0);
    }

    /**
     * Must run after setContentView and after resources is assigned, because it looks up views and
     * reads dimensions.
     */
    public final void init() {
        mViewPager = (CustomViewPager) findViewById(R.id.fle_viewpager);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.widget_fle_page_indicator);
        mPageIndicatorContainer = (ViewGroup) findViewById(R.id.widget_fle_indicator_container);
        mIndicatorBorder = findViewById(R.id.widget_fle_indicator_border);
        mSkipButton = findViewById(R.id.widget_fle_skip_button);
        mNextButton = findViewById(R.id.widget_fle_next_button);
        mTime = (TextView) findViewById(R.id.widget_fle_device_time);
        mBackground = (ImageView) findViewById(R.id.widget_fle_background);
        mDeviceContainer = (ViewGroup) findViewById(R.id.widget_fle_activity_device_container);

        mMainTitle = (TextView) findViewById(R.id.widget_fle_main_title);
        mMainDescription = (TextView) findViewById(R.id.widget_fle_main_description);

        mScreenWidth = Utils.getScreenWidth();
        mScreenHeight = Utils.getScreenHeight();

        // The adapter builds each page's fragment from its index. Its count of 4 matches the
        // length of wasSeenBefore and the page cases in onPageSelected.
        mFragmentPagerAdapter = new EvernoteFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return WidgetFleFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return 4;
            }
        };

        mBannerHeight = resources.getDimensionPixelOffset(R.dimen.widget_fle_banner_height);
        mIndicatorHeight = resources.getDimensionPixelOffset(R.dimen.widget_fle_indicator_height);
        // Example: banner height 120 and indicator height 48 give a banner offset of 72.
        mBannerTranslationY = mBannerHeight - mIndicatorHeight;
        mMainTitleTranslationY = resources.getDimensionPixelOffset(R.dimen.widget_fle_main_title_translation_y);
        mMainDescriptionTranslationY = resources.getDimensionPixelOffset(R.dimen.widget_fle_main_description_translation_y);
        mDeviceStartingTranslationY = resources.getDimensionPixelOffset(R.dimen.widget_fle_translation_y_start);
        mDeviceEndingTranslationY = resources.getDimensionPixelOffset(R.dimen.widget_fle_translation_y_end);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result only passes through to the superclass.
        if (requestCode == WIDGET_FLE_SHOW_ME_HOW_REQUEST_CODE) {
            if (resultCode == GO_TO_HOME_RESULT_CODE) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void setTime() {
        Time t = new Time(Time.getCurrentTimezone());
        t.setToNow();

        // %H gives a zero-padded 24-hour hour, such as 14:05. %l gives a space-padded 12-hour hour
        // with no AM/PM marker, such as " 2:05".
        String sHour = DateFormat.is24HourFormat(this) ? t.format("%H:%M") : t.format("%l:%M");

        mTime.setText(sHour);
    }

    public final void setWidgetBackground() {
        float sizeDiffMultiplier;
        int svgResourceId;
        int svgHeight;
        int svgWidth;

        // The ratio picked here links the drawn bitmap's width to its height: width equals height
        // times the ratio.
        if (mIsTablet) {
            svgResourceId = R.raw.widget_fle_background_tablet_landscape;
            sizeDiffMultiplier = 1.6f;
        } else {
            svgResourceId = R.raw.widget_fle_phone_background;
            sizeDiffMultiplier = 0.64402986f;
        }

        // In landscape the width is set to the screen width and the height is derived from it.
        // Otherwise the height is set to the screen width and the width is derived from it.
        // Example: a 1080 px phone in portrait gets 1080 high and round(1080 * 0.64402986) = 696
        // wide.
        if (mIsLandscape) {
            int screenWidth = Math.round(mScreenWidth);
            svgWidth = screenWidth;
            svgHeight = Math.round((screenWidth / sizeDiffMultiplier));
        } else {
            int screenWidth = Math.round(mScreenWidth);
            svgHeight = screenWidth;
            svgWidth = Math.round((svgHeight * sizeDiffMultiplier));
        }

        LOGGER.debug("screenWidth:" + mScreenWidth + " screenHeight:" + mScreenHeight + " svgHeight:" + svgHeight + " svgWidth:" + svgWidth);

        // Both sides are multiplied by 1.3, the largest scale backgroundAnimation applies. For the
        // phone example this is (int) 904.8 = 904 by 1404 px.
        Bitmap bitmap = BitmapUtil.getSvgBitmap(svgResourceId, (int) (svgWidth * BACKGROUND_SCALE_MULTIPLIER), (int) (svgHeight * BACKGROUND_SCALE_MULTIPLIER), this);

        mBackground.setImageBitmap(bitmap);
    }

    @Override
    public String getGAName() {
        return "WidgetFleActivity";
    }
}
