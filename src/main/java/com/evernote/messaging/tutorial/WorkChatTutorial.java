/*
 * A full-screen onboarding pager for the chat feature, locked to portrait, that reports how the
 * user left it to the message manager. The activity feeds a fixed list of page layouts to a
 * ViewPager through the inner adapter. The adapter records the current primary page so that the
 * touch listener can treat a tap on that page's "next" arrow as a step forward. Swiping onto the
 * trailing blank page finishes with "completed". Other calls to finish() use the step index to
 * choose between "completed" and "exit". The nested producer decides whether the tutorial should
 * appear and then launches it.
 */
package com.evernote.messaging.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messaging.MessageOnboardingHelper;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.SystemService;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

public class WorkChatTutorial extends EvernoteActivity {

    public static final String SI_STEP = "SI_STEP";

    public static final Logger LOGGER = Logger.getLogger("WorkChatTutorial");

    /**
     * Position in this array is the page index, 0 to 5. The final blank entry is a sentinel:
     * selecting it finishes the activity at once, so the user never rests on it.
     */
    public static final int[] PAGE_LAYOUTS = new int[]{
            R.layout.wc_ob_existing_intro,
            R.layout.wc_ob_existing_connect,
            R.layout.wc_ob_existing_workspace,
            R.layout.wc_ob_existing_share,
            R.layout.wc_ob_existing_collaborate,
            R.layout.null_item, // last page won't be visible
    };

    /**
     * 6 - 2 = 4, the collaborate page, which is the last real page. Finishing while on it counts
     * as completion.
     */
    public static final int LAST_PAGE = PAGE_LAYOUTS.length - 2;

    /**
     * Stays null unless a path sets it before finish(); finish() then picks the default.
     */
    public String mEventType = null;
    // maximum finger travel for a touch on the "next" arrow to count as a click
    public static final float CLICK_DISTANCE_PX = Utils.convertToPx(50.0F);
    /**
     * Index of the last selected real page, saved under SI_STEP. It is not updated when the
     * sentinel is selected, so it never exceeds LAST_PAGE.
     */
    public int mStepIndex;
    public ViewPager mViewPager;
    /**
     * Set by the adapter's setPrimaryItem, and null until the pager has chosen a primary page.
     */
    public View mCurrentPage;

    /**
     * Touch-down position in view coordinates, compared on ACTION_UP to measure finger travel.
     */
    public float mDownPosX;
    public float mDownPosY;

    @Override
    public void finish() {
        // For example, pressing skip on page 4 is recorded as "completed", and pressing it on page
        // 2 is recorded as "exit".
        if (mEventType == null) {
            mEventType = (mStepIndex == LAST_PAGE) ? "completed" : "exit";
        }
        GATracker.trackEvent("workChat", "FLE", mEventType, 0L);

        if("completed".equals(mEventType)) {
            // Only a completed run sets the state to COMPLETE; otherwise the dismissal is reported
            // as SHOWN.
            MessageManager.getInstance().setMessageState(Messages.Dialog.WC_TUTORIAL_EXISTING, Messages.State.COMPLETE);
            MessageManager.getInstance().dialogDismissed(Messages.Dialog.WC_TUTORIAL_EXISTING, Messages.State.COMPLETE);
        } else {
            MessageManager.getInstance().dialogDismissed(Messages.Dialog.WC_TUTORIAL_EXISTING, Messages.State.SHOWN);
        }

        super.finish();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (savedInstanceState != null) {
            // The saved step must be restored before setCurrentItem below, so that a recreated
            // activity reopens on the same page.
            mStepIndex = savedInstanceState.getInt(SI_STEP);
        }

        setContentView(R.layout.work_chat_tutorial);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new WCPagerAdapter());
        // The adapter must already be set, or the pager has no items to select.
        mViewPager.setCurrentItem(mStepIndex);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Position 5 is the sentinel. The event type is set first, so finish() keeps
                // "completed" instead of deriving it from mStepIndex.
                if (position == PAGE_LAYOUTS.length - 1) {
                    mEventType = "completed";
                    finish();
                } else {
                    mStepIndex = position;
                    // One page view is tracked per real page, e.g. "/workChat_introduction_2".
                    GATracker.trackPageView("/workChat_introduction_" + position);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                // Until a primary page exists there is no arrow to test, so the event passes
                // through.
                if (mCurrentPage == null) {
                    return false;
                }

                View nextView = mCurrentPage.findViewById(R.id.next);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    mDownPosX = event.getX();
                    mDownPosY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (nextView != null) {
                        int[] coord = new int[2];
                        nextView.getLocationOnScreen(coord);

                        int left = coord[0];
                        int top = coord[1];
                        int width = nextView.getWidth();
                        int height = nextView.getHeight();

                        // The hit test compares raw screen coordinates against
                        // getLocationOnScreen, which uses the same screen space. The travel check
                        // uses view-local down and up positions, e.g. a move of 30 by 40 gives 50,
                        // which must be below CLICK_DISTANCE_PX.
                        if (event.getRawX() >= left &&
                                event.getRawY() >= top &&
                                event.getRawX() < left + width &&
                                event.getRawY() < top + height &&
                                Math.hypot(event.getX() - mDownPosX, event.getY() - mDownPosY) < CLICK_DISTANCE_PX) {

                            // Advances with a smooth scroll and consumes the event. From LAST_PAGE
                            // this lands on the sentinel and triggers completion.
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                            return true;
                        }
                    }
                }
                return false; // allow the event to pass down anyhow
            }
        });

        View skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // No event type is set here, so finish() decides between "completed" and "exit"
                // from the current step.
                finish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SI_STEP, mStepIndex);
    }

    public static class WorkChatTutorialProducer implements DialogProducer {
        @Override
        public boolean showDialog(Context context, AppAccount account, Messages.Dialog.DialogStateListener stateListener) {
            Intent i = new Intent(context, WorkChatTutorial.class);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
            // Reports success once the activity has been started, without waiting for any result.
            return true;
        }

        @Override
        public boolean wantToShow(Context context, AppAccount account, ShowDialogCallOrigin showDialogCallOrigin) {
            // Calls from origins outside the regular set never show the tutorial.
            if (!DialogProducer.REGULAR_CALL_ORIGINS.contains(showDialogCallOrigin)) {
                return false;
            }
            boolean wantToShow = false;
            int orientation = context.getResources().getConfiguration().orientation;

            // When this condition holds, the state is marked COMPLETE, so the NOT_SHOWN check
            // below fails and the tutorial is suppressed for good.
            if (!MessageOnboardingHelper.isUpgradeFromNonMessagingBuild(context) ||

                    /*
                     * The following condition is for when a user receives a message invite, and is directed
                     * to accept the invite from the play store. When this happens, the onboarding workflow
                     * will just direct a user into the WorkChat feature, and as a result we don't want
                     * this tutorial to interrupt the user with a modal.
                     */
                    MessageOnboardingHelper.isPlayStoreMessageInvitePresent(context)) {
                MessageManager.getInstance().setMessageState(Messages.Dialog.WC_TUTORIAL_EXISTING, Messages.State.COMPLETE);
            }

            // Shows only if the tutorial was never shown, and only on a tablet or while in
            // portrait.
            if (MessageManager.getInstance().getState(Messages.Dialog.WC_TUTORIAL_EXISTING) == Messages.State.NOT_SHOWN &&
                    (TabletUtil.isTablet() || orientation == Configuration.ORIENTATION_PORTRAIT)) {
                wantToShow = true;
            }

            return wantToShow;
        }

        /**
         * Intentionally empty: this producer keeps no status beyond the MessageManager state.
         */
        @Override
        public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {

        }
    }

    public class WCPagerAdapter extends PagerAdapter {

        private WCPagerAdapter() {
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            LayoutInflater inflater = SystemService.layoutInflater(WorkChatTutorial.this);
            // Inflated without a parent; the page is attached to the container explicitly below.
            View page = inflater.inflate(PAGE_LAYOUTS[position], null, false);
            View nextView = page.findViewById(R.id.next);
            ReleaseProperties properties = ReleaseProperties.getInstance(WorkChatTutorial.this);
            properties.getReferralCode();

            // some pages have a "next" arrow, some not
            final boolean showArrow = nextView != null;

            // The bouncing arrow animation is skipped in automation builds.
            if (showArrow && !Global.features().isAutomationBuild()) {
                Animation arrowUpDown = AnimationUtils.loadAnimation(WorkChatTutorial.this, R.anim.up_down);
                nextView.setAnimation(arrowUpDown);
            }

            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // The object is the page view returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return PAGE_LAYOUTS.length;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Each page's key object is the page view itself.
            return object == view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Keeps the visible page available to the touch listener's arrow hit test.
            mCurrentPage = (View) object;
        }
    }
}
