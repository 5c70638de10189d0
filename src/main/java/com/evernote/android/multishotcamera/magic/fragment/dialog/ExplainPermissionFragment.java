/*
 * Explains why the camera or location permission is needed and reports the user's choice to the
 * host's Callback. The Explanation enum holds, for each case, the title and message texts, whether
 * the permission was denied for good, and whether a settings link is offered. onViewCreated uses
 * these flags to hide or set the title and to label the two buttons, which share one click
 * handler. The handler passes whether the positive button was pressed, then dismisses. Only the
 * enum's ordinal is stored in the arguments and mapped back in onCreate.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;

public class ExplainPermissionFragment extends MaterialDialogFragment {

    private static final String KEY_EXPLANATION = "KEY_EXPLANATION";

    public Callback mCallback;
    public Explanation mExplanation;

    /**
     * Constructor choice sets the flags. A message alone means no title, not denied forever, and a
     * settings link. A message with true adds denied forever. A title with a message gives neither
     * flag.
     */
    public enum Explanation {
        CAMERA(R.string.amsc_permission_explanation_camera_message),
        CAMERA_DENIED(R.string.amsc_permission_denied_explanation_camera_message, true),
        LOCATION(R.string.amsc_permission_explanation_location_title, R.string.amsc_permission_explanation_location_message),
        LOCATION_DENIED(R.string.amsc_permission_denied_explanation_location_message, true);

        @StringRes
        private final int mTitleId;
        @StringRes
        private final int mMessageId;
        private final boolean mDeniedForever;
        private final boolean mLinkSettings;

        Explanation(@StringRes int messageId) {
            this(messageId, false);
        }

        Explanation(@StringRes int messageId, boolean deniedForever) {
            mTitleId = 0;
            mMessageId = messageId;
            mDeniedForever = deniedForever;
            mLinkSettings = true;
        }

        /**
         * Only LOCATION uses this constructor, so it is the only case with a visible title and
         * with the request-again and deny buttons.
         */
        Explanation(@StringRes int titleId, @StringRes int messageId) {
            mTitleId = titleId;
            mMessageId = messageId;
            mDeniedForever = false;
            mLinkSettings = false;
        }

        public int getMessageId() {
            return mMessageId;
        }

        public int getTitleId() {
            return mTitleId;
        }

        public boolean isDeniedForever() {
            return mDeniedForever;
        }

        public boolean isLinkSettings() {
            return mLinkSettings;
        }
    }

    public static ExplainPermissionFragment create(Explanation explanation) {
        final ExplainPermissionFragment fragment = new ExplainPermissionFragment();

        final Bundle args = new Bundle();
        // The ordinal indexes Explanation.values() in onCreate, so the two only match while the
        // constant order stays the same; a missing key reads as 0, which is CAMERA.
        args.putInt(KEY_EXPLANATION, explanation.ordinal());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback, or this cast throws.
        mCallback = (Callback) context;
    }

    @Override
    public boolean onBackPressed() {
        // Both camera explanations return false instead of deferring to the superclass back
        // handling; both location explanations use the superclass behaviour.
        if (mExplanation != Explanation.CAMERA_DENIED && mExplanation != Explanation.CAMERA) {
            return super.onBackPressed();
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExplanation = Explanation.values()[getArguments().getInt(KEY_EXPLANATION)];
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Settings-link cases have no title id (it is 0), so the title view is hidden instead of
        // being set.
        if (mExplanation.isLinkSettings()) {
            getTitleView().setVisibility(View.GONE);
        } else {
            getTitleView().setText(mExplanation.getTitleId());
        }
        getMessageView().setText(mExplanation.getMessageId());

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestAgain is true only for the positive button; the negative button and its
                // labels always report false.
                mCallback.onPermissionExplained(mExplanation, v.getId() == R.id.textView_positive);
                dismiss();
            }
        };

        getPositiveView().setOnClickListener(clickListener);
        getNegativeView().setOnClickListener(clickListener);

        // Denied forever is checked before the settings link because the denied cases have both
        // flags set. CAMERA has only the link flag and gets the settings label. LOCATION has
        // neither and gets request again and deny.
        if (mExplanation.isDeniedForever()) {
            getPositiveView().setText(R.string.amsc_go_to_settings);
            getNegativeView().setText(android.R.string.cancel);
        } else if (mExplanation.isLinkSettings()){
            getPositiveView().setText(R.string.amsc_settings_string);
            getNegativeView().setText(android.R.string.cancel);
        } else {
            getPositiveView().setText(R.string.amsc_request_again);
            getNegativeView().setText(R.string.amsc_deny);
        }
    }

    public interface Callback {
        void onPermissionExplained(Explanation explanation, boolean requestAgain);
    }
}
