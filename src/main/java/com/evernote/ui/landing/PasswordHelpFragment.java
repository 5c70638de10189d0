/*
 * Builds the help dialog for sign-in trouble: a cancellable alert with a password button, a
 * sign-out button and an underlined customer support link. The password button's label and its
 * action both come from AuthenticationUtil.wasPasswordResetForced(), which is read once when the
 * dialog is built and again on click. The support link opens WebActivity on the account's support
 * URL with app and user query parameters. The host activity, typed by the bound on T, supplies the
 * inflater, the tracking name and the sign-out action, and a successful result for request code 1
 * dismisses the dialog.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.everconnection.R;

public class PasswordHelpFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity> extends BaseAuthFragment<T>
{
    public static final Logger LOGGER = Logger.getLogger("ResetPasswordFragment");

    public TextView mSupportLink;
    public View mLayout;

    /**
     * Shared click handler that only acts on the support link id, so any other view given this
     * listener does nothing.
     */
    public View.OnClickListener mBtnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.landing_support_link) {
                showCustomerSupportWebView();
            }
        }
    };

    @Override
    public int getDialogId()
    {
        return 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle(R.string.sign_in);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Inflated with a null parent because the dialog hosts the view, so layout params on the
        // layout's root element are not applied.
        mLayout = inflater.inflate(R.layout.landing_password_help_fragment, null);

        mSupportLink = (TextView) mLayout.findViewById(R.id.landing_support_link);
        mSupportLink.setOnClickListener(mBtnClickListener);

        //underline the support link
        mSupportLink.setPaintFlags(mSupportLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        builder.setView(mLayout);
        builder.setCancelable(true);
        builder.setPositiveButton(AuthenticationUtil.wasPasswordResetForced() ? R.string.reset_password : R.string.forgot_password_q, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                resetOrNewPass();
            }
        });
        builder.setNegativeButton(R.string.sign_out, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                logout();
            }
        });

        AlertDialog ret = builder.create();
        // Back still cancels the dialog, but a tap outside it does not.
        ret.setCanceledOnTouchOutside(false);
        return ret;
    }

    public void resetOrNewPass()
    {
        if (AuthenticationUtil.wasPasswordResetForced()) {
            // A forced reset opens the reset web view for the signed-in account's email; otherwise
            // the regular reset flow runs.
            showResetWebView(getAccount().info().getUserEmail());
        } else {
            resetPassword();
        }
    }

    public void showCustomerSupportWebView()
    {
        GATracker.trackEvent("internal_android_show", mActivity.getGAName(), "/customer_support", 0L);
        AppAccountInfo appAccountInfo = getAccount().info();

        String username = appAccountInfo.getUserEmail();

        // Appends three encoded query parameters to the account's support URL, giving for example
        // <support url>?application=...&application_version=<revision>&requestor_username=<email>.
        Uri uri = Uri.parse(appAccountInfo.getSupportUrl()).buildUpon()
                .appendQueryParameter("application", "EvernoteAndroid")
                .appendQueryParameter("application_version",
                        ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext())
                                .getProperty(ReleaseProperties.Property.REVISION))
                .appendQueryParameter("requestor_username", username)
                .build();

        Intent i = WebActivity.createWebActivityIntent(mActivity, uri);
        i.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
        startActivity(i);
    }

    /**
     * The type bound on T requires the activity to implement AuthActivity.
     */
    public void logout()
    {
        mActivity.logoutAction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 1 with RESULT_OK dismisses the dialog; any other result leaves it
        // open, and super is called in every case.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                //if reset action succeeded, dismiss dialog
                getDialog().dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
