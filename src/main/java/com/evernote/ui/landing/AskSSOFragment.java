/*
 * Asks the user whether to continue to single sign-on or skip it. Continue opens
 * SSOLegacyWebActivity for a result; skip, or any result coming back, clears the bootstrap info
 * held by Login, resets Login and asks the host activity to exit. The header text is filled in
 * with the current account's business name, and the logo image is chosen from the selected
 * bootstrap profile. Resume registers the fragment with the host, tracks a page view and records
 * when the dialog was shown; destroy unregisters it and marks it exited under mLock.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOLegacyWebActivity;
import com.evernote.ui.helper.Login;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

/**
 * The type bound lets mActivity be used both as a BetterFragmentActivity and as an AuthActivity,
 * for example for exitActivityOnSuccessfulLogin.
 */
public class AskSSOFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity> extends BaseAuthFragment<T>
{
    public static final Logger LOGGER = Logger.getLogger("AskSSOFragment");

    /**
     * onActivityResult does not check this code; it handles every result the same way.
     */
    public static final int REQ_SSO_WEB = 2;

    public ImageView mEvernoteText;

    @Override
    public int getDialogId()
    {
        return 0;
    }

    public View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_continue:
                    // The intent is built from the application context. SOURCE_KEY tells the web
                    // activity which screen launched it.
                    final Intent i = new Intent(mActivity.getApplicationContext(), SSOLegacyWebActivity.class);
                    i.putExtra("SOURCE_KEY", "AskSSOFragment");
                    // The fragment's own startActivityForResult is used so that the result is
                    // delivered back to this fragment's onActivityResult.
                    startActivityForResult(i,REQ_SSO_WEB);
                    break;
                case R.id.btn_skip:
                    // Skip performs the same cleanup as a returning web flow, then exits without
                    // opening the web page.
                    Login.getInstance().setLastBootstrapInfoWrapper(null);
                    Login.getInstance().reset();
                    mActivity.exitActivityOnSuccessfulLogin();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // This runs for any requestCode and resultCode, including a cancel, so coming back from
        // the web activity always ends this screen.
        Login.getInstance().setLastBootstrapInfoWrapper(null);
        Login.getInstance().reset();
        mActivity.exitActivityOnSuccessfulLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.ask_sso_layout,container,false);
        // Assumes a current account exists. Its business name is passed as the format argument of
        // R.string.sso_header.
        AppAccountInfo info = Global.accountManager().getAccount().info();
        TextView header = (TextView) root.findViewById(R.id.header_text);
        header.setText(Evernote.getEvernoteApplicationContext().getString(R.string.sso_header, info.getBusinessName()));
        root.findViewById(R.id.btn_continue).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.btn_skip).setOnClickListener(mOnClickListener);
        mEvernoteText = root.findViewById(R.id.evernote_text);
        final BootstrapProfile bootstrapProfile = Login.getInstance().getSelectedBootstrapProfile();
        // Without a selected profile, neither logo is set and the image keeps whatever the layout
        // gives it.
        if(bootstrapProfile!=null)
        {
            if ("Evernote-China".equals(bootstrapProfile.getName()))
                mEvernoteText.setImageResource(R.drawable.landing_welcome_type_china_logo);
            else
                mEvernoteText.setImageResource(R.drawable.landing_welcome_type_international_logo);
        }
        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mActivity.setCurrentFragment(null);
        // mbIsExited is written while holding mLock, so any code synchronizing on the same lock
        // sees the change.
        synchronized(mLock)
        {
            mbIsExited = true;

        }
        LOGGER.debug("onDestroy()");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        GATracker.trackPageView("/checkSSOAuth");
        // Paired with setCurrentFragment(null) in onDestroy.
        mActivity.setCurrentFragment(this);
        // Remember when this dialog was last shown.
        Pref.LAST_SSO_NEEDED_DIALOG_SHOWN_TIMESTAMP.setValue(System.currentTimeMillis());
    }
}
