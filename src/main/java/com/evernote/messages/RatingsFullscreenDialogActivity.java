/*
 * Shows a full-screen rating form and keeps the submit button enabled only while every visible
 * rating widget holds a nonzero rating. onCreate collects the rating widgets from the ratings
 * container in layout order, wires the close and submit buttons and registers this activity as
 * each widget's change listener. It then restores ratings and feedback from saved state, or
 * prefills the first widget from the launching intent. Submitting logs analytics, sends an
 * AppFeedback on a background thread and opens RatingThanksDialog before finishing. The widget
 * list index is the shared contract: position 0 is the overall rating and positions 1 to 5 follow
 * sLogActions and the AppFeedback setters.
 */
package com.evernote.messages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.utility.AppFeedback;
import com.evernote.edam.utility.SupportTicket;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteRatingWidget;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;

/*
 * Fullscreen dialog that collects an overall rating, category ratings
 * (ease of use, features, performance, stability, translation) and optional feedback.
 */
public class RatingsFullscreenDialogActivity extends MaterialLargeDialogActivity
        implements EvernoteRatingWidget.RatingChangeListener {

    public static final Logger LOGGER = Logger.getLogger(RatingsFullscreenDialogActivity.class);

    /**
     * Analytics action for each widget index, in mRatingViews order; index 0, the overall rating,
     * is null so logRatings skips it.
     */
    public static final String[] sLogActions = {
            null,
            "rated_ease",
            "rated_features",
            "rated_performance",
            "rated_stability",
            "rated_translated"
    };

    /**
     * Intent extra holding an overall rating that prefills the first widget; a value of 0 or a
     * missing extra leaves it unset.
     */
    public static final String OVERALL_RATING_EXTRA = "OVERAL_RATING_EXTRA";

    // for saving and restoring the dialog content on configuration changes
    public static final String SI_RATINGS_ARRAYLIST = "SI_RATINGS_ARRAYLIST";
    public static final String SI_RATINGS_FEEDBACK = "SI_RATINGS_FEEDBACK";

    public ViewGroup mRatingsContainer;
    public EvernoteEditText mFeedbackView;
    public View mSubmitButton;
    /**
     * Filled once in onCreate in the container's child order; every index-based method
     * (getRatings, setRatings, getByteRatingOrZero, logRatings) depends on that order staying
     * fixed.
     */
    public ArrayList<EvernoteRatingWidget> mRatingViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(android.R.anim.slide_in_left);

        // phones are locked to portrait
        if (!TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.ratings_fullscreen_dialog_layout);
        mRatingsContainer = (ViewGroup) findViewById(R.id.ratings_container);
        mFeedbackView = (EvernoteEditText) findViewById(R.id.feedback_msg);
        mSubmitButton = findViewById(R.id.submit_button);

        View closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.trackEvent("app_rater", "dismissed_categories_rater", "");
                finish();
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label records only whether any feedback text was typed, not the text itself.
                GATracker.trackEvent("app_rater", "submitted_categories_rater",
                        (mFeedbackView.getText().length() > 0 ? "with_feedback" : "without_feedback"));

                // send the ratings, then show the thanks dialog
                reportResultToServer();
                logRatings();

                // The thanks dialog starts and this activity finishes right away; the upload
                // thread started above is not waited for.
                Intent i = new Intent(RatingsFullscreenDialogActivity.this, RatingThanksDialog.class);
                startActivity(i);
                finish();
            }
        });

        // Only direct children of the container that are EvernoteRatingWidget are collected, so
        // titles and separators are skipped; the order they are collected in gives each widget its
        // index.
        for (int i = 0; i < mRatingsContainer.getChildCount(); ++i) {
            View child = mRatingsContainer.getChildAt(i);
            if (child != null && child instanceof EvernoteRatingWidget) {
                mRatingViews.add((EvernoteRatingWidget) child);
                ((EvernoteRatingWidget) child).setRatingChangeListener(this);
            }
        }

        // Saved state takes precedence over the intent extra, so a rotation keeps what the user
        // entered instead of resetting to the prefilled overall rating.
        if (savedInstanceState != null) {
            short[] savedRatingState = savedInstanceState.getShortArray(SI_RATINGS_ARRAYLIST);
            if (savedRatingState != null) {
                // setRatings ignores the array when its length differs from the widget count.
                setRatings(savedRatingState, true);
            }

            String feedback = savedInstanceState.getString(SI_RATINGS_FEEDBACK, null);
            if (feedback != null) {
                mFeedbackView.setText(feedback);
            }
        } else if (mRatingViews.size() > 0) {
            // Only the first widget, the overall rating, is prefilled, and only on a fresh start.
            int extraRating = getIntent().getIntExtra(OVERALL_RATING_EXTRA, 0);
            if (extraRating != 0) {
                mRatingViews.get(0).setRating(extraRating, true);
            }
        }

        // The translation rating rows are shown only when the device language is not English.
        showTranslationRating(!LocaleUtil.isLanguageEnglish());
        // Runs after the restore and prefill above so the button reflects those ratings; with no
        // ratings set and at least one visible widget it starts disabled.
        adjustSubmitButtonState();

        GATracker.trackEvent("app_rater", "saw_categories_rater", "");
    }

    @Override
    public Messages.Dialog getDialog() {
        return null;
    }

    /**
     * Toggles the translation title, widget and separator together; GONE also removes them from
     * the layout.
     */
    public final void showTranslationRating(boolean enable) {
        int visibility = enable ? View.VISIBLE : View.GONE;
        mRatingsContainer.findViewById(R.id.ratings_translated_title).setVisibility(visibility);
        mRatingsContainer.findViewById(R.id.ratings_translated_widget).setVisibility(visibility);
        mRatingsContainer.findViewById(R.id.ratings_translated_separator).setVisibility(visibility);
    }

    /**
     * The button is enabled only when every visible widget has a nonzero rating. One 0 disables it
     * at half alpha.
     */
    public final void adjustSubmitButtonState() {
        short[] ratings = getRatings();
        for (int i = 0; i < ratings.length; i++) {
            // A widget that is not VISIBLE is ignored even at 0, so a hidden row does not block
            // submitting. Example: ratings {4,5,0,3,4,0} with only the last widget hidden still
            // disable the button because of index 2.
            if (ratings[i] == 0 && mRatingViews.get(i).getVisibility() == View.VISIBLE) {
                mSubmitButton.setEnabled(false);
                mSubmitButton.setAlpha(0.5f);
                return;
            }
        }
        mSubmitButton.setEnabled(true);
        mSubmitButton.setAlpha(1.0f);
    }

    //log each ratings to GA
    public void logRatings() {
        // Bounded by both lengths so that extra widgets or extra actions are skipped instead of
        // overrunning either array.
        int actionsCount = Math.min(sLogActions.length, mRatingViews.size());
        for (int i = 0; i < actionsCount; i++) {
            // Zero or negative ratings are not logged, and the rating value becomes the event
            // label; for example, a 4 on stability logs rated_stability with label 4.
            if (sLogActions[i] != null && mRatingViews.get(i).getRating() > 0) {
                GATracker.trackEvent("app_rater",
                        sLogActions[i],
                        Integer.toString(mRatingViews.get(i).getRating()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        short[] ratings = getRatings();
        // getRatings returns null when no widgets were found, so no ratings are saved in that
        // case.
        if (ratings != null) {
            outState.putShortArray(SI_RATINGS_ARRAYLIST, ratings);
        }
        String feedback = mFeedbackView.getEditableText().toString();
        // Empty feedback is not saved, so onCreate finds no string and leaves the field empty.
        if (!TextUtils.isEmpty(feedback)) {
            outState.putString(SI_RATINGS_FEEDBACK, feedback);
        }
    }

    /*
     * Sends the survey results to the Evernote server
     */
    public void reportResultToServer() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because the session call blocks; any exception,
                // including a failed package lookup or send, is only logged, and the user still
                // sees the thanks dialog.
                try {
                    SupportTicket ticket = new SupportTicket();

                    PackageInfo packageInfo = Evernote.getEvernoteApplicationContext().getPackageManager().getPackageInfo(
                            getPackageName(), 0);
                    ticket.setApplicationVersion(packageInfo.versionName);
                    ticket.setOsInfo(Build.VERSION.RELEASE);
                    ticket.setDeviceInfo(Build.DEVICE);

                    TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    String carrier = telManager.getNetworkOperatorName();
                    // Carrier info is attached only when the network operator name is non-empty.
                    if (!TextUtils.isEmpty(carrier)) {
                        ticket.setCarrierInfo(carrier);
                    }

                    ticket.setSubject("App feedback");
                    ticket.setIssueDescription(mFeedbackView.getText().toString());

                    AppFeedback appFeedback = new AppFeedback();
                    appFeedback.setFeedback(ticket);
                    // Indices 0 to 5 must match the layout order of the widgets: overall, ease of
                    // use, features, performance, stability, translation.
                    appFeedback.setRating(getByteRatingOrZero(0));
                    appFeedback.setRatingEaseOfUse(getByteRatingOrZero(1));
                    appFeedback.setRatingFeatures(getByteRatingOrZero(2));
                    appFeedback.setRatingPerformance(getByteRatingOrZero(3));
                    appFeedback.setRatingStability(getByteRatingOrZero(4));
                    appFeedback.setRatingTranslation(getByteRatingOrZero(5));

                    // The feedback is sent through the session of the default account.
                    EvernoteService.getSession(RatingsFullscreenDialogActivity.this, Global.defaultAccount().info())
                            .sendAppFeedback(appFeedback);
                } catch (Exception e) {
                    LOGGER.error("reportResultToServer() error:", e);
                }
            }
        })).start();
    }

    /**
     * Negative ratings become 0 before the narrowing cast to byte; for example, -1 gives 0 and 4
     * gives 4.
     */
    public byte getByteRatingOrZero(int index) {
        // negative ratings are sent as 0
        int rating = mRatingViews.get(index).getRating();
        return (byte) (rating < 0 ? 0 : rating);
    }

    @Override
    public void onRatingChanged(EvernoteRatingWidget ratingView, int oldRate, int newRating) {
        // Leaving 0 can enable the button, so the full check runs; dropping to 0 can only disable
        // it, so that is done directly. A change between two nonzero values leaves the button as
        // it is.
        if (oldRate == 0) {
            adjustSubmitButtonState();
        } else if (newRating == 0) {
            mSubmitButton.setEnabled(false);
            mSubmitButton.setAlpha(0.5f);
        }
    }

    /**
     * Applies ratings by index and needs exactly one value per widget; on a mismatch it logs and
     * changes nothing.
     */
    public final void setRatings(short[] ratings, boolean animate) {
        if (ratings.length != mRatingViews.size()) {
            LOGGER.error("setRatings(): amount of ratings not match to list size");
            return;
        }

        for (int i = 0; i < ratings.length; i++) {
            mRatingViews.get(i).setRating(ratings[i], animate);
        }
    }

    /**
     * Returns null rather than an empty array when no widgets were collected; each int rating is
     * cast to short.
     */
    public final short[] getRatings() {
        if (mRatingViews.isEmpty()) {
            return null;
        }

        int size = mRatingViews.size();
        short[] toReturn = new short[size];

        for (int i = 0; i < size; i++) {
            toReturn[i] = (short) mRatingViews.get(i).getRating();
        }

        return toReturn;
    }
}
