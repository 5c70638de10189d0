/*
 * Builds one page of a four-page walkthrough, chosen by a pager index that newInstance stores in
 * the arguments and onCreate reads back. onCreateView inflates one layout holding all four pages'
 * animation containers. init looks up their views, scales selected views by the host activity's
 * multiplier and, for pages 2 to 4, adds a banner. startAnimation shows only this page's
 * container, resets the shared animation state, then starts the page's animation; stored animator
 * sets are reused while still started, so repeat calls don't stack. Each public method reads views
 * set in init, so init must run first; getAnimationView and getBanner hand views to the host.
 */
package com.evernote.ui.widgetfle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

import java.util.LinkedList;
import java.util.List;

/**
 * WidgetFleFragment is one fragment for the whole
 * Widget First Launch Experience flow. WidgetFleActivity holds a ViewPager to
 * scroll all the fragments horizontally
 */
public class WidgetFleFragment extends EvernoteFragment {

    public static final Logger LOGGER = Logger.getLogger(WidgetFleFragment.class);

    /**
     * Argument key under which newInstance stores the pager index; onCreate reads it back into
     * mPositionIndex.
     */
    public static final String VIEW_PAGER_POSITION = "VIEW_PAGER_POSITION";

    /**
     * Pages are indexed PAGE1 to PAGE4, 0 to 3; any other index falls to the default branches,
     * which differ per method.
     */
    public static final int WIDGET_FLE_PAGES_COUNT = 4;

    public static final int PAGE1 = 0;
    public static final int PAGE2 = 1;
    public static final int PAGE3 = 2;
    public static final int PAGE4 = 3;

    /**
     * Static, so one interpolator is shared by every instance; used on page 1's whole set and on
     * page 2's hand animators.
     */
    public static final AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    public ViewGroup mFragmentView;

    public EvernoteBanner mBanner;

    // For amount of scrolling on page 3
    public int mPage3ListTranslationYAmount;

    public ViewGroup mBannerContainer;

    /**
     * Kept so startAnimation can skip building a new page 1 set while the previous one is still
     * started.
     */
    public AnimatorSet mWidgetScaleAnimationSetPage1;

    public SvgImageView mHandPage2;
    /**
     * Page 2 press-and-release set; resetAnimationStateForNonActivePages ends it before each run.
     */
    public AnimatorSet mHandPressSetPage2;
    public SvgImageView m4x2Page4;
    public SvgImageView m4x1Page4;
    public SvgImageView m1x1Page4;
    /**
     * True until the first reset hides the page 1 widgets; after that they keep whatever scale and
     * alpha the last animation left.
     */
    public boolean mIsFirstTimePage1Animating = true;
    /**
     * Last page 3 scroll animator, cancelled before a new scroll starts.
     */
    public ViewPropertyAnimator mListScrollAnimator;

    public View mWidget4x1;
    public View mWidget4x2;
    public View mWidget1x1;

    public SvgImageView mListImageViewPage3;

    /**
     * Counts follow-up scroll steps queued by the page 3 end listener; while it is below 4 each
     * end adds one more step.
     */
    public int mAnimationRepeatCounter = 0;
    /**
     * Target translationY of the page 3 list, one step more negative per scroll; reset to 0 with
     * the counter.
     */
    public int mPage3ListTranslationY = 0;
    public AnimatorSet mPulsingSetPage4;
    public ViewGroup mPage1AnimationContainer;
    public ViewGroup mPage2AnimationContainer;
    public ViewGroup mPage3AnimationContainer;
    public ViewGroup mPage4AnimationContainer;
    /**
     * Phone and tablet variants of page 4; setContainerVisibilityState shows exactly one of them
     * when index is PAGE4.
     */
    public ViewGroup mPage4Phone;
    public ViewGroup mPage4Tablet;

    /**
     * Set in onCreateView before init, so createBanner and page 4 of startAnimation see the device
     * type.
     */
    public boolean mIsTablet;

    {
        // Instance initializer: each page 3 scroll step moves the list up by 30 converted to
        // pixels, stored negative so adding it lowers translationY.
        mPage3ListTranslationYAmount = -Utils.convertToPx(30);
    }

    /**
     * Selects the banner, the animation container and the animation this page runs.
     */
    public int mPositionIndex;

    /**
     * Stores the position in the arguments bundle rather than a constructor field, so onCreate can
     * read it whenever the fragment is created.
     */
    public static WidgetFleFragment newInstance(int position) {
        WidgetFleFragment f = new WidgetFleFragment();
        Bundle args = new Bundle();
        args.putInt(VIEW_PAGER_POSITION, position);
        f.setArguments(args);
        return f;
    }

    /**
     * Wraps a custom layout in a banner with the upper part and dismiss button hidden, fills title
     * and description, then adds it full width to mBannerContainer and shows that container above
     * its siblings. Needs mActivity and mBannerContainer, so it only works once init has found the
     * container.
     */
    public final EvernoteBanner createBanner(String title, String description) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        EvernoteBanner banner = new EvernoteBanner(mActivity);
        banner.hideUpperBanner();
        banner.hideDismissButton();
        // Inflated with attachToRoot false: the banner root only supplies layout params, and
        // setCustomLayout below places the view.
        View bannerLayout = inflater.inflate(R.layout.widget_fle_evernote_banner, banner.getRootView(), false);

        ((TextView) bannerLayout.findViewById(com.radaee.R.id.title)).setText(title);
        ((TextView) bannerLayout.findViewById(R.id.description)).setText(description);

        //for smaller tablets, we have to shorten things a bit
        float screenHeight = Utils.getScreenHeight();
        // Tablets whose Utils.getScreenHeight is below 800 get the shorter banner height and a
        // description capped at 400 converted to pixels; phones and taller tablets keep the XML
        // sizes.
        if(mIsTablet && screenHeight < 800) {
            View rootContainer = bannerLayout.findViewById(R.id.root_container);
            ViewGroup.LayoutParams layoutParams = rootContainer.getLayoutParams();
            layoutParams.height = mActivity.getResources().getDimensionPixelOffset(R.dimen.widget_fle_banner_height_smaller);

            ((TextView) bannerLayout.findViewById(R.id.description)).setMaxWidth((int)Utils.convertToPx(400));
        }

        banner.setCustomLayout(bannerLayout);

        // MATCH_PARENT width and WRAP_CONTENT height, so the banner spans the container and is as
        // tall as its layout.
        mBannerContainer.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mBannerContainer.setVisibility(View.VISIBLE);
        mBannerContainer.bringToFront();
        return banner;
    }

    //activity needs access to the animation container
    public View getAnimationView() {

        View result = null;

        // Any index outside 0..3 reports an exception and returns a new empty View, so the caller
        // always gets a non-null view.
        switch (mPositionIndex) {
            case PAGE1:
                result = mPage1AnimationContainer;
                break;
            case PAGE2:
                result = mPage2AnimationContainer;
                break;
            case PAGE3:
                result = mPage3AnimationContainer;
                break;
            case PAGE4:
                result = mPage4AnimationContainer;
                break;
            default:
                SystemUtils.reportException(
                        new Throwable("Invalid mPositionIndex: " + mPositionIndex + " in WidgetFleFragment.getAnimationView()")
                );
                result = new View(mActivity);
                break;
        }
        return result;
    }

    //activity needs access to the banner
    @Nullable
    public EvernoteBanner getBanner() {
        // Null for page 1, which never creates a banner, and null before init runs.
        return mBanner;
    }

    /**
     * Looks up every page's views whatever the position, since the layout holds all four
     * containers; then scales the listed views and builds this page's banner.
     */
    @SuppressWarnings("ConstantConditions")
    public final void init(View fragmentView) {

        mBannerContainer = (ViewGroup) fragmentView.findViewById(R.id.widget_fle_banner_container);
        mWidget4x1 = fragmentView.findViewById(R.id.widget_fle_fragment1_4x1);
        mWidget4x2 = fragmentView.findViewById(R.id.widget_fle_fragment1_4x2);
        mWidget1x1 = fragmentView.findViewById(R.id.widget_fle_fragment1_1x1);

        mListImageViewPage3 = (SvgImageView) fragmentView.findViewById(R.id.widget_fle_page3_list_svg);

        mHandPage2 = (SvgImageView) fragmentView.findViewById(R.id.widget_fle_hand);

        m1x1Page4 = (SvgImageView) fragmentView.findViewById(R.id.widget_fle_page4_1x1);
        m4x1Page4 = (SvgImageView) fragmentView.findViewById(R.id.widget_fle_page4_4x1);
        m4x2Page4 = (SvgImageView) fragmentView.findViewById(R.id.widget_fle_page4_4x2);

        mPage1AnimationContainer = (ViewGroup) fragmentView.findViewById(R.id.page1_animation_container);
        mPage2AnimationContainer = (ViewGroup) fragmentView.findViewById(R.id.page2_animation_container);
        mPage3AnimationContainer = (ViewGroup) fragmentView.findViewById(R.id.page3_animation_container);
        mPage4AnimationContainer = (ViewGroup) fragmentView.findViewById(R.id.page4_animation_container);

        mPage4Phone = (ViewGroup) fragmentView.findViewById(R.id.page4_device_container);
        mPage4Tablet = (ViewGroup) fragmentView.findViewById(R.id.page4_tablet_container);

        // Scale these views by the device scale multiplier computed by the activity
        WidgetFleActivity widgetFleActivity = (WidgetFleActivity) mActivity;
        // Read from the host activity; the cast throws ClassCastException if the fragment sits in
        // any other activity.
        float mDeviceScaleMultiplier = widgetFleActivity.mDeviceScaleMultiplier;

        // Every id here must exist in fragment_widget_fle, because the loop below reads each
        // view's layout params directly.
        View[] viewArray = {
                fragmentView.findViewById(R.id.widget_fle_device_container_larger), // tablet devices
                fragmentView.findViewById(R.id.page2_4x1), // behind hand
                fragmentView.findViewById(R.id.page2_1x1), // behind hand
                mHandPage2, // hand
                mListImageViewPage3, // list svg page 3
                fragmentView.findViewById(R.id.page3_list_container), // list container page 3
                fragmentView.findViewById(R.id.page3_list_top_container), // list top svg
                fragmentView.findViewById(R.id.page3_list_bottom_container), // list bottom svg
                fragmentView.findViewById(R.id.page3_faux_rounded_corner_left),
                fragmentView.findViewById(R.id.page3_faux_rounded_corner_right),
                fragmentView.findViewById(R.id.widget_fle_widget_screen), // Phone container
                m1x1Page4, // Widgets on phone
                m4x1Page4, // Widgets on phone
                m4x2Page4,  // Widgets on phone
                fragmentView.findViewById(R.id.widget_fle_tablet_widget_screen)
        };

        for (View aViewArray : viewArray) {
            ViewGroup.LayoutParams layoutParams = aViewArray.getLayoutParams();
            // Only positive widths are scaled, leaving MATCH_PARENT (-1) and WRAP_CONTENT (-2)
            // alone; e.g. width 200 with multiplier 1.5 becomes 300.
            if (layoutParams.width > 0) {
                layoutParams.width = (int) (layoutParams.width * mDeviceScaleMultiplier);
            }
            // Height is scaled for every view and truncated toward zero, e.g. 101 × 0.9 = 90.9
            // becomes 90.
            layoutParams.height = (int) (layoutParams.height * mDeviceScaleMultiplier);
        }

        // Pages 2 to 4 get a banner with their own strings; page 1 gets none, so mBanner stays
        // null there.
        switch (mPositionIndex) {
            //leave empty here, info is set in startAnimation
            case PAGE1:
                break;

            case PAGE2:
                mBanner = createBanner(mActivity.getString(R.string.widget_fle_second_page_title),
                                       mActivity.getString(R.string.widget_fle_second_page_description));
                break;

            case PAGE3:
                mBanner = createBanner(mActivity.getString(R.string.widget_fle_third_page_title),
                                       mActivity.getString(R.string.widget_fle_third_page_description));
                break;

            case PAGE4:
                mBanner = createBanner(mActivity.getString(R.string.widget_fle_fourth_page_title),
                                       mActivity.getString(R.string.widget_fle_fourth_page_description));


                // Only page 4's banner shows the show-me-how controls, with the fake indicator
                // removed from layout.
                mBanner.findViewById(R.id.widget_fle_showmehow_container).setVisibility(View.VISIBLE);
                mBanner.findViewById(R.id.fake_indicator).setVisibility(View.GONE);
                // Starts the how-to screen for a result with request code 0; that activity sets
                // result 1 when the user goes to the home screen.
                mBanner.findViewById(R.id.widget_fle_banner_showmehow_button).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final Intent showMeHowIntent = new Intent(mActivity, WidgetFleShowMeHowActivity.class);
                        mActivity.startActivityForResult(showMeHowIntent, 0);
                    }
                });

                mBanner.findViewById(R.id.widget_fle_banner_later_button).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Finishes the whole host activity, ending the flow, then records the
                        // tracker event.
                        mActivity.finish();
                        GATracker.trackDataWarehouseEvent("widget", "FLE", "widget_fle_later_button");
                    }
                });
                break;
        }
    }

    /**
     * Reads the position here, before onCreateView calls init; a fragment built without
     * newInstance has null arguments and throws on the read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get arg from bundle, set instance variable
        mPositionIndex = getArguments().getInt(VIEW_PAGER_POSITION);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before init so createBanner sees it.
        mIsTablet = TabletUtil.isTablet();

        // attachToRoot is false because the container adds the returned view itself.
        mFragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_widget_fle, container, false);
        init(mFragmentView);
        return mFragmentView;
    }

    /**
     * Reset animation state for all non active pages.
     */
    public void resetAnimationStateForNonActivePages() {

        //page 1 widgets are hidden only on the first run
        if(mIsFirstTimePage1Animating == true) {
            // First call only: widgets start shrunk to zero and transparent, giving page 1's
            // grow-in animation its start state.
            View[] widgetsPage1 = {mWidget4x1, mWidget4x2, mWidget1x1};

            for (View itemToReset : widgetsPage1) {
                itemToReset.setScaleX(0);
                itemToReset.setScaleY(0);
                itemToReset.setAlpha(0);
            }
            mIsFirstTimePage1Animating = false;
        }

        // Page3 list
        mListImageViewPage3.animate().translationY(0);

        // Page 3 restarts from zero offset with a full run of follow-up steps available.
        mAnimationRepeatCounter = 0; // reset to 0
        mPage3ListTranslationY = 0;

        // Page2 Animation cancel and reset
        if (mHandPressSetPage2 != null) {
            // end() jumps the running set to its final values (hand at scale 1, zero offset) and
            // clears isStarted, so startAnimation builds a fresh set.
            mHandPressSetPage2.end();
        }

        // Each animate() call reaches the same per-view animator, so these queue one combined
        // animation back to the rest pose.
        mHandPage2.animate().translationX(0);
        mHandPage2.animate().translationY(0);
        mHandPage2.animate().scaleX(1f);
        mHandPage2.animate().scaleY(1f);
    }

    //helper method that manages state change for view containers, dependent on which page is active
    public final void setContainerVisibilityState(int viewPagerIndex) {

        //Animation Container visibility (gone or visible)
        boolean isTabletMode = TabletUtil.isTablet();

        // Visibility for page 4's variants, read fresh from TabletUtil rather than mIsTablet: on a
        // tablet the phone variant is GONE and the tablet one VISIBLE, the reverse otherwise.
        int phone = isTabletMode ? View.GONE : View.VISIBLE;
        int tablet = isTabletMode ? View.VISIBLE : View.GONE;

        ViewGroup containerView = null;
        switch(viewPagerIndex) {
            case PAGE1:
                containerView = mPage1AnimationContainer;
                break;

            case PAGE2:
                containerView = mPage2AnimationContainer;
                break;

            case PAGE3:
                containerView = mPage3AnimationContainer;
                break;

            case PAGE4:
            default:
                containerView = mPage4AnimationContainer;
                break;
        }

        containerView.setVisibility(View.VISIBLE);

        //Animation Containers (alpha states)

        mPage1AnimationContainer.setAlpha(viewPagerIndex == PAGE1 ? 1.0f : 0.0f);
        mPage2AnimationContainer.setAlpha(viewPagerIndex == PAGE2 ? 1.0f : 0.0f);
        mPage3AnimationContainer.setAlpha(viewPagerIndex == PAGE3 ? 1.0f : 0.0f);
        mPage4AnimationContainer.setAlpha(viewPagerIndex == PAGE4 ? 1.0f : 0.0f);

        // With index 9, page 4's container is made VISIBLE but keeps alpha 0 and its variants are
        // not toggled, since 9 != PAGE4.
        if(viewPagerIndex == PAGE4) {
            mPage4Phone.setVisibility(phone);
            mPage4Tablet.setVisibility(tablet);
        }
    }

    /**
     * Starts page display animation corresponding to the page position
     */
    public void startAnimation() {
        // Visibility is set first, then shared state is reset, so each page starts from the same
        // pose however often it is shown.
        setContainerVisibilityState(mPositionIndex);

        // in order to guarantee idempotence
        // reset animation state for all incoming pages
        resetAnimationStateForNonActivePages();

        switch (mPositionIndex) {
            case PAGE1:
                // Page 1 fades in the host activity's main title and description, so the host must
                // be a WidgetFleActivity here.
                BetterFragmentActivity activity = mActivity;

                TextView mainTitle = ((WidgetFleActivity) activity).mMainTitle;
                TextView mainDescription = ((WidgetFleActivity) activity).mMainDescription;
                // Alpha transition
                final ObjectAnimator mainTitleAnimator = ObjectAnimator.ofFloat(mainTitle, "alpha", 1f);
                // Alpha transition
                final ObjectAnimator mainDescAnimator = ObjectAnimator.ofFloat(mainDescription, "alpha", 1f);
                mainDescAnimator.setStartDelay(200);

                // Sequence order: title fade, description fade after 200 ms, then the 1x1, 4x1 and
                // 4x2 widgets one after another, each growing and fading in over 450 ms after a
                // 230 ms delay.
                List<Animator> anims = new LinkedList<Animator>();
                anims.add(mainTitleAnimator);
                anims.add(mainDescAnimator);

                View[] widgetsPage1 = {mWidget1x1, mWidget4x1, mWidget4x2};
                for (View toAnimate : widgetsPage1) {
                    // Scale x
                    final ObjectAnimator scaleX = ObjectAnimator.ofFloat(toAnimate, "scaleX", 1f);
                    // Scale y
                    final ObjectAnimator scaleY = ObjectAnimator.ofFloat(toAnimate, "scaleY", 1f);
                    // Alpha transition
                    final ObjectAnimator alphaTransition = ObjectAnimator.ofFloat(toAnimate, "alpha", 1f);

                    final AnimatorSet singleScaleAnimationSet = new AnimatorSet();
                    singleScaleAnimationSet.playTogether(scaleX, scaleY, alphaTransition);
                    singleScaleAnimationSet.setStartDelay(230);
                    singleScaleAnimationSet.setDuration(450);
                    anims.add(singleScaleAnimationSet);
                }

                // A set still started is left running; otherwise a new one starts 350 ms later
                // with the shared interpolator applied to its children.
                if (mWidgetScaleAnimationSetPage1 == null || !mWidgetScaleAnimationSetPage1.isStarted()) {
                    mWidgetScaleAnimationSetPage1 = new AnimatorSet();
                    mWidgetScaleAnimationSetPage1.playSequentially(anims);
                    mWidgetScaleAnimationSetPage1.setInterpolator(mAccelerateDecelerateInterpolator);
                    mWidgetScaleAnimationSetPage1.setStartDelay(350);
                    mWidgetScaleAnimationSetPage1.start();
                }
                break;

            case PAGE2:
                // Hand press: shrink to 0.78 while moving up 120 and left 18 converted pixels over
                // 1000 ms, then release to scale 1 and zero offset over another 1000 ms.
                ObjectAnimator handPressScaleX = ObjectAnimator.ofFloat(mHandPage2, "scaleX", 0.78f);
                ObjectAnimator handPressScaleY = ObjectAnimator.ofFloat(mHandPage2, "scaleY", 0.78f);

                handPressScaleX.setInterpolator(mAccelerateDecelerateInterpolator);
                handPressScaleY.setInterpolator(mAccelerateDecelerateInterpolator);

                final int yTranslation = -Utils.convertToPx(120);
                final int xTranslation = -Utils.convertToPx(18);

                final ObjectAnimator handTransitionXStart = ObjectAnimator.ofFloat(mHandPage2, "translationX", xTranslation);
                final ObjectAnimator handTransitionXEnd = ObjectAnimator.ofFloat(mHandPage2, "translationX", 0);

                final ObjectAnimator handTransitionYStart = ObjectAnimator.ofFloat(mHandPage2, "translationY", yTranslation);
                final ObjectAnimator handTransitionYEnd = ObjectAnimator.ofFloat(mHandPage2, "translationY", 0);
                handTransitionYEnd.setInterpolator(mAccelerateDecelerateInterpolator);

                // Hand Release
                final ObjectAnimator handReleaseScaleX = ObjectAnimator.ofFloat(mHandPage2, "scaleX", 1f);
                final ObjectAnimator handReleaseScaleY = ObjectAnimator.ofFloat(mHandPage2, "scaleY", 1f);
                handReleaseScaleX.setInterpolator(mAccelerateDecelerateInterpolator);
                handReleaseScaleY.setInterpolator(mAccelerateDecelerateInterpolator);

                final AnimatorSet handPressAnimSet = new AnimatorSet();
                handPressAnimSet.setDuration(1000);
                handPressAnimSet.playTogether(handPressScaleX, handPressScaleY, handTransitionXStart, handTransitionYStart);

                final AnimatorSet handReleaseAnimSet = new AnimatorSet();
                handReleaseAnimSet.setDuration(1000);
                handReleaseAnimSet.playTogether(handReleaseScaleX, handReleaseScaleY, handTransitionXEnd, handTransitionYEnd);

                // Runs once after 700 ms and does not repeat; a still-started set is left alone.
                if (mHandPressSetPage2 == null || !mHandPressSetPage2.isStarted()) {
                    mHandPressSetPage2 = new AnimatorSet();
                    mHandPressSetPage2.playSequentially(handPressAnimSet, handReleaseAnimSet);
                    mHandPressSetPage2.setStartDelay(700);
                    mHandPressSetPage2.start();
                }
                break;

            case PAGE3:
                // Cancels the previous scroll so two animations don't drive the list at once; the
                // list then moves one step beyond the accumulated offset.
                if (mListScrollAnimator != null) {
                    mListScrollAnimator.cancel();
                }
                // e.g. right after a reset the target becomes -30 converted pixels; each queued
                // follow-up step lowers it by the same amount.
                mPage3ListTranslationY += mPage3ListTranslationYAmount;

                // Chained on the view's own animator, so the listener set below also receives the
                // end of each follow-up step queued in onAnimationEnd.
                mListScrollAnimator = mListImageViewPage3.animate().translationY(mPage3ListTranslationY).setDuration(600).setStartDelay(700);
                mListScrollAnimator.setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Post-increment: compares, then increments, so ends seen with the counter
                        // at 0, 1, 2 and 3 each queue one more step after a 900 ms pause; at 4
                        // nothing more is queued.
                        if (mAnimationRepeatCounter++ < 4) {
                            mPage3ListTranslationY += mPage3ListTranslationYAmount;
                            mListImageViewPage3.animate().translationY(mPage3ListTranslationY).setDuration(600).setStartDelay(900);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                break;

            case PAGE4:

                // Tablets skip the pulse; setContainerVisibilityState has already shown the tablet
                // variant.
                if(mIsTablet) {
                    //nothing to animate in tablet mode
                    return;
                }

                // All three phone widgets pulse together between full size and 0.88.
                ObjectAnimator scaleXAnimator1x1 = ObjectAnimator.ofFloat(m1x1Page4, "scaleX", 0.88f);
                ObjectAnimator scaleYAnimator1x1 = ObjectAnimator.ofFloat(m1x1Page4, "scaleY", 0.88f);

                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(m4x1Page4, "scaleX", 0.88f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(m4x1Page4, "scaleY", 0.88f);

                ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(m4x2Page4, "scaleX", 0.88f);
                ObjectAnimator scaleYAnimator2 = ObjectAnimator.ofFloat(m4x2Page4, "scaleY", 0.88f);


                ObjectAnimator[] objectAnimators = {scaleXAnimator1x1, scaleYAnimator1x1, scaleXAnimator, scaleYAnimator, scaleXAnimator2, scaleYAnimator2};
                // REVERSE with INFINITE repeats makes each 670 ms shrink run back up endlessly, so
                // the set never ends by itself and stays started; later calls keep the running
                // set.
                for (ObjectAnimator objectAnimator : objectAnimators) {
                    objectAnimator.setDuration(670);
                    objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                }

                if (mPulsingSetPage4 == null || !mPulsingSetPage4.isStarted()) {
                    mPulsingSetPage4 = new AnimatorSet();
                    mPulsingSetPage4.playTogether(scaleXAnimator1x1, scaleYAnimator1x1, scaleXAnimator, scaleYAnimator, scaleXAnimator2, scaleYAnimator2);
                    mPulsingSetPage4.setStartDelay(700);
                    mPulsingSetPage4.start();
                }
                break;
        }
    }

    @Override
    public String getFragmentName() {

        return "WidgetFleFragment";
    }

    @Override
    public int getDialogId() {

        return 0;
    }
}
