/*
 * Shows the PDF access upsell panel, choosing a layout from the configured trial length and the
 * TrialManager state, logging which variant was seen, and forwarding unlock, trial and dismiss
 * taps to a PDFAccessOptionsListener. Without a TrialManager the view falls back to the new-trial
 * layout. setFeatureActivator may be called before or after view creation, since setUIForPurchase
 * runs from both the setter and onCreateView. Touches on the surrounding area dismiss through the
 * listener while the panel body swallows its own, and onStop logs a dismissal when the trial has
 * ended.
 */
package com.evernote.ui.markup.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.GATracker;
import com.evernote.markup.appservice.MarkupTrackerHelper;
import com.evernote.markup.trial.TrialManager;
import com.evernote.markup.trial.authorization.AuthorizedFeature;
import com.evernote.markup.trial.authorization.FeatureActivator;
import com.evernote.markup.trial.authorization.UnableToAuthorizeException;
import com.evernote.markup.views.DaysLeftFlipper;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.obnevio.everconnection.R;

public class PDFAccessOptionsFragment extends ListenerFragment<PDFAccessOptionsFragment.PDFAccessOptionsListener> implements View.OnClickListener
{
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000; the long literals keep the product in long arithmetic, and
     * it is used to floor remaining trial time into whole days.
     */
    public static final long MS_IN_A_DAY = 24L * 60L * 60L * 1000L;

    /**
     * Supplies the unlock button text; while null, the button keeps its inflated text and
     * visibility.
     */
    public FeatureActivator mFeatureActivator;

    /**
     * Looked up in onCreateView; any of these stays null when the chosen layout lacks that view,
     * so each use checks for null.
     */
    public View mBlockingTouchArea;
    public View mTrial;
    public Button mUnlock;
    public DaysLeftFlipper mDaysLeft;

    /**
     * Trial length in days, default 3, replaced by the pdf_free_trial_time argument; 0 selects the
     * trial-started layout without consulting the TrialManager and hides the days counter.
     */
    public int mPdfFreeTrialTime = 3;

    public TrialManager getTrialManager()
    {
        return mTrialManager;
    }

    /**
     * Set by setTrialManager and read by onCreateView and onStop.
     */
    public TrialManager mTrialManager;

    /*
     * Callbacks for the PDF access options screen
     */
    public interface PDFAccessOptionsListener
    {
        void trialWasClicked();
        void unlockWasClicked();
        void loginWasClicked();
        void dismissAreaWasClicked();
    }

    @Override
    public void onClick(View view)
    {
        // Clicks from other views, or while no listener is set (ListenerFragment clears it in
        // onDetach), are ignored.
        if (getListener() != null) {
            if (view == mUnlock) {
                getListener().unlockWasClicked();
            } else if (view == mTrial) {
                getListener().trialWasClicked();
            } else if (view == mBlockingTouchArea) {
                getListener().dismissAreaWasClicked();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read in onCreate, before onCreateView, so the layout choice sees the override; a missing
        // key keeps 3.
        if (getArguments() != null &&
            getArguments().containsKey("pdf_free_trial_time")) {
            mPdfFreeTrialTime = getArguments().getInt("pdf_free_trial_time");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;
        // A trial length of 0 skips every tracking event below.
        if (mPdfFreeTrialTime == 0) {
            view = inflater.inflate(R.layout.fragment_pdf_access_options_trial_started, container, false);
        } else {

            MarkupTrackerHelper tracker = null;
            // Only a MarkupPDFActivity host provides a tracker; with any other host it stays null
            // and events are skipped.
            if (getActivity() instanceof MarkupPDFActivity) {
                tracker = ((MarkupPDFActivity) getActivity()).getMarkupTrackerHelper();
            }

            // Trial end is checked first, so when hasTrialEnded and hasStartedTrial are both true
            // the expired variant wins.
            if (mTrialManager != null && mTrialManager.hasTrialEnded(AuthorizedFeature.PDF)) {
                view = inflater.inflate(R.layout.fragment_pdf_access_options_trial_new, container, false);
                // The layout is switched to its expired state before the lookups below, so mTrial
                // then finds the already hidden trial view.
                flipToTrialEndedMode(view);

                if (tracker != null) {
                    tracker.trackEvent(GATracker.getUpgradeCategory(),
                        "saw_upsell",
                        "ctxt_pdf_trial_expired",
                        -1L);
                }
            } else if (mTrialManager != null && mTrialManager.hasStartedTrial(AuthorizedFeature.PDF)) {
                view = inflater.inflate(R.layout.fragment_pdf_access_options_trial_started, container, false);

                long timeLeft = mTrialManager.getTimeLeftinTrial(AuthorizedFeature.PDF);
                // Integer division floors: 200,000,000 ms / 86,400,000 gives 2 and the label
                // ctxt_pdf_trial_expiring_2; less than a day left gives 0.
                long numDays = timeLeft / MS_IN_A_DAY;

                if (tracker != null) {
                    tracker.trackEvent(GATracker.getUpgradeCategory(),
                        "saw_upsell",
                        String.format("ctxt_pdf_trial_expiring_%d", numDays),
                        -1L);
                }
            } else {
                // Reached when no TrialManager is set or no trial has started, and logs the
                // trial-start context.
                view = inflater.inflate(R.layout.fragment_pdf_access_options_trial_new, container, false);

                if (tracker != null) {
                    tracker.trackEvent(GATracker.getUpgradeCategory(),
                        "saw_upsell",
                        "ctxt_pdf_trial_start",
                        -1L);
                }
            }
        }

        /*
         * Touches and clicks on the parent layout should be intercepted, cancelling the dialog (dismiss).
         * However, touches and clicks on the sub layouts should be ignored, as if the floating dialog was
         * just on top on a regular layout.
         * These listeners should override clicks and touches under the actual floating dialog.
         */
        if (view.findViewById(R.id.blocking_touchable_area) != null) {
            // Every motion event on this area, not only a finished tap, calls
            // dismissAreaWasClicked and is consumed.
            view.findViewById(R.id.blocking_touchable_area).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (getListener() != null) {
                        getListener().dismissAreaWasClicked();
                    }
                    // Return true indicating that the event has been consumed.
                    return true;
                }
            });
        }

        if (view.findViewById(R.id.main_layout) != null) {
            // Consuming touches here stops them at the panel, so they never reach the dismissing
            // area or the views behind it.
            view.findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Return true indicating that the event has been consumed.
                    return true;
                }
            });
        }

        mDaysLeft = (DaysLeftFlipper) view.findViewById(R.id.days_left);
        mBlockingTouchArea = view.findViewById(R.id.blocking_touchable_area);
        mTrial = view.findViewById(R.id.trial);
        mUnlock = (Button) view.findViewById(R.id.unlock);

        if (mBlockingTouchArea != null) {
            mBlockingTouchArea.setOnClickListener(this);
        }
        if (mTrial != null) {
            mTrial.setOnClickListener(this);
        }
        if (mDaysLeft != null) {
            // Visibility follows the configured trial length, while the count itself comes from
            // the TrialManager.
            if (mPdfFreeTrialTime == 0) {
                mDaysLeft.setVisibility(View.GONE);
            } else {
                mDaysLeft.setVisibility(View.VISIBLE);
            }
            // Same flooring as the trial-started branch, cast to int; it relies on mTrialManager
            // being set whenever the layout contains days_left.
            long timeLeft = mTrialManager.getTimeLeftinTrial(AuthorizedFeature.PDF);
            long numDays = timeLeft / MS_IN_A_DAY;
            mDaysLeft.setDaysLeft((int) numDays);
        }

        // Applies any activator set before the view existed, now that mUnlock can be found.
        setUIForPurchase();

        return view;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // A dismissal is logged only for the expired variant, and on every stop while the trial
        // stays ended.
        if (mTrialManager != null && mTrialManager.hasTrialEnded(AuthorizedFeature.PDF)) {
            MarkupTrackerHelper tracker = null;
            if (getActivity() instanceof MarkupPDFActivity) {
                tracker = ((MarkupPDFActivity) getActivity()).getMarkupTrackerHelper();
            }
            if (tracker != null) {
                tracker.trackEvent(GATracker.getUpgradeCategory(),
                    "dismissed_upsell",
                    "ctxt_pdf_trial_expired",
                    -1L);
            }
        }
    }

    public void setFeatureActivator(FeatureActivator featureActivator)
    {
        // If the view is not created yet, setUIForPurchase finds no button and onCreateView
        // applies the activator later.
        mFeatureActivator = featureActivator;
        setUIForPurchase();
    }

    public void setTrialManager(TrialManager trialManager)
    {
        mTrialManager = trialManager;
    }

    public void setUIForPurchase()
    {
        // With an activator the button is enabled, labelled and shown; without one it only gets
        // the click listener, so its layout state stays as inflated.
        if (mUnlock != null) {
            if (mFeatureActivator != null) {
                mUnlock.setEnabled(true);
                String message;
                try {
                    message = mFeatureActivator.getActionText(AuthorizedFeature.PDF);
                } catch (UnableToAuthorizeException e) {
                    // When the activator cannot authorize, the generic unlock label is used
                    // instead.
                    message = getString(com.obnevio.everconnection.R.string.unlock);
                }
                mUnlock.setText(message);
                mUnlock.setVisibility(View.VISIBLE);
            }

            mUnlock.setOnClickListener(this);
        }
    }

    /**
     * Switches the layout to show that the trial has expired.
     */
    public final void flipToTrialEndedMode(View bottomLayout)
    {
        // Assumes the layout contains hero_cancelled, cancelled_text, trial and text1, as the
        // trial-new layout it is called with does.
        bottomLayout.findViewById(R.id.hero_cancelled).setVisibility(View.VISIBLE);
        TextView cancelledText = (TextView) bottomLayout.findViewById(R.id.cancelled_text);
        cancelledText.setVisibility(View.VISIBLE);
        // The trial length is formatted into the message, e.g. 3 with the default.
        cancelledText.setText(getString(R.string.your_thirty_day_trial_has_expired, mPdfFreeTrialTime));
        bottomLayout.findViewById(R.id.trial).setVisibility(View.GONE);
        // The days-left text is replaced with the fixed expired message.
        TextView daysLeftText = (TextView) bottomLayout.findViewById(com.google.firebase.icing.R.id.text1);
        daysLeftText.setText(R.string.mark_up_expired_message);
    }
}
