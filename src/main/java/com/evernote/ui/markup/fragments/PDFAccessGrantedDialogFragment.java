/*
 * Dialog fragment telling the user that PDF access was granted, hiding the sign-in explanation and
 * switching to trial wording according to two flags. setLoggedIn and setTrialMode work before or
 * after the view exists: before, onCreateView applies the flags; after, the setters update the
 * views directly. Both flags survive recreation through saved instance state, and the OK button
 * reports to the listener without dismissing the dialog.
 */
package com.evernote.ui.markup.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evernote.ui.markup.dialogs.ListenerDialogFragment;
import com.obnevio.everconnection.R;

public class PDFAccessGrantedDialogFragment extends ListenerDialogFragment<PDFAccessGrantedDialogFragment.PDFAccessGrantedListener> implements View.OnClickListener
{
    public static final String LOGGED_IN_KEY = "loggedInKey";
    public static final String TRIAL_MODE_KEY = "trialMode";

    public boolean mLoggedIn;
    public boolean mTrialMode;
    /**
     * Trial length in days, default 3, replaced by the pdf_free_trial_time argument and formatted
     * into the trial explanation.
     */
    public int mPdfFreeTrialTime = 3;

    public TextView mExplanation;
    public TextView mTrialExplanation;
    public TextView mTitle;

    public interface PDFAccessGrantedListener
    {
        void loginAcknowledgementWasClicked();
    }

    @Override
    public void onClick(View view)
    {
        if (mListener != null) {
            mListener.loginAcknowledgementWasClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called after super, so this theme replaces the one set by
        // ListenerDialogFragment.onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Sherlock_Light_Dialog_NoBackground);

        if (getArguments() != null &&
            getArguments().containsKey("pdf_free_trial_time")) {
            mPdfFreeTrialTime = getArguments().getInt("pdf_free_trial_time");
        }

        // Only the two flags are restored here; the trial length is read from the arguments on
        // every creation.
        if (savedInstanceState != null) {
            mLoggedIn = savedInstanceState.getBoolean(LOGGED_IN_KEY, false);
            mTrialMode = savedInstanceState.getBoolean(TRIAL_MODE_KEY, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dialog_pdf_access_granted, container, false);

        mExplanation = (TextView) view.findViewById(R.id.sign_in_explanation);
        mTrialExplanation = (TextView) view.findViewById(R.id.access_explanation);
        mTitle = (TextView) view.findViewById(com.radaee.R.id.title);

        // The explanation is hidden first and trial mode may show it again: not logged in with
        // trial mode on leaves it visible with the premium text.
        if (!mLoggedIn) {
            mExplanation.setVisibility(View.GONE);
        }
        if (mTrialMode) {
            setUIForTrialMode();
        }

        View okButton = view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LOGGED_IN_KEY, mLoggedIn);
        outState.putBoolean(TRIAL_MODE_KEY, mTrialMode);
    }

    public void setLoggedIn(boolean loggedIn)
    {
        mLoggedIn = loggedIn;
        // Only hides; passing true after the view exists leaves the current visibility unchanged.
        if (mExplanation != null && !loggedIn) {
            mExplanation.setVisibility(View.GONE);
        }
    }

    public void setTrialMode()
    {
        mTrialMode = true;
        // mTitle is set only once onCreateView has run, so before that the flag alone is stored
        // and onCreateView applies it.
        if (mTitle != null) {
            setUIForTrialMode();
        }
    }

    /**
     * Requires all three text views to exist; with the default length 3, trial_length_explanation
     * is formatted with 3.
     */
    public final void setUIForTrialMode()
    {
        mTrialExplanation.setText(getString(R.string.trial_length_explanation, mPdfFreeTrialTime));

        mExplanation.setText(getString(R.string.evernote_premium_users_get_full_access));
        mExplanation.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.premium_feature_preview);
    }
}
