/*
 * Shows the password-reset flow as a full-screen dialog with a separate toolbar for each step:
 * input, verify and final. Every toolbar's navigation click reads mCurrentTag. On the input step
 * it dismisses the dialog; on the verify or final step it switches back to the input layout.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.evernote.util.ActionBarUtil;
import com.obnevio.everconnection.R;

public class ResetPasswordFragmentFullScreen extends ResetPasswordFragment
{
    public Toolbar mInputToolbar;

    public Toolbar mVerifyToolbar;

    public Toolbar mFinalToolbar;

    @Override
    public boolean isFullScreenDialog() {
        return true;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup mContainer, Bundle savedInstanceState) {
        mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_forgot_password, mContainer, false);
        // The layout returned by super.init replaces the one inflated just above, and the three
        // toolbars are looked up in that returned layout.
        mLayout = (ViewGroup) super.init(inflater, mContainer, savedInstanceState);
        mInputToolbar = mLayout.findViewById(R.id.input_toolbar);
        mVerifyToolbar = mLayout.findViewById(R.id.verify_toolbar);
        mFinalToolbar = mLayout.findViewById(R.id.final_toolbar);
        // All three toolbars share one back handler. It chooses its action from the current step,
        // not from which toolbar was clicked.
        initToolbar(mInputToolbar);
        initToolbar(mVerifyToolbar);
        initToolbar(mFinalToolbar);
        return mLayout;
    }

    public final void initToolbar(Toolbar toolbar) {
        ActionBarUtil.initGenericToolbar(mActivity, toolbar, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag not listed here falls through the switch and does nothing.
                switch (mCurrentTag) {
                    case "RESET_FRAGMENT_TAG":
                        dismissAllowingStateLoss();
                        break;
                    case "MOBILE_RESET_VERIFY_TAG":
                        showLayout("RESET_FRAGMENT_TAG");
                        mCurrentTag = "RESET_FRAGMENT_TAG";
                        break;
                    case "MOBILE_RESET_FINAL_TAG":
                        showLayout("RESET_FRAGMENT_TAG");
                        break;
                }
            }
        });
    }
}
