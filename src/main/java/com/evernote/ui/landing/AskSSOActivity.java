/*
 * Hosts AskSSOFragment as the whole content view and satisfies the AuthActivity contract with
 * almost no behaviour of its own. Most callbacks are empty or return false or null. The exception
 * is exitActivityOnSuccessfulLogin, which finishes the activity; the fragment calls it after both
 * its skip and continue paths. Because setCurrentFragment stores nothing, getCurrentFragment
 * always returns null.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.EvernoteSession;
import com.evernote.ui.BetterFragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public class AskSSOActivity extends BetterFragmentActivity
    implements LandingInterfaces.AuthActivity
{

    public static final String ASK_SSO_FRAGMENT_TAG = "ASK_SSO_FRAGMENT_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it under ASK_SSO_FRAGMENT_TAG, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            AskSSOFragment fragment = new AskSSOFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, fragment, ASK_SSO_FRAGMENT_TAG);
            transaction.commit();
        }
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {

    }

    @Override
    public void exitActivityOnSuccessfulLogin() {
        // Ends the screen both when the user skips and when the web sign-in activity returns,
        // whatever its result.
        finish();
    }

    @Override
    public void exitActivity(boolean hadSendError) {

    }

    @Override
    public void loginAction(EvernoteSession.LoginPayload loginPayload) {

    }

    @Override
    public boolean launchResetPasswordWebActivity(String host, String username, int requestCode) {
        return false;
    }

    @Override
    public void resetPasswordAction(String username, String email) {

    }

    @Override
    public void logoutAction()
    {

    }

    @Override
    public String getGAName()
    {
        return "AskSSOActivity";
    }

    @Override
    public boolean isPinLockable()
    {
        // Returning false means the PIN lock is not applied to this screen.
        return false;
    }

    @Override
    public String getLoginTag()
    {
        return null;
    }

    @Override
    public String getRegistrationTag()
    {
        return null;
    }

    @Override
    public BaseAuthFragment getCurrentFragment()
    {
        return null;
    }

    @Override
    public void showRegisterError(String error) {

    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public void showGenericProgressDialog() {

    }

    @Override
    public void hideGenericProgressDialog() {

    }

    @Override
    public boolean showErrorIfNoNetwork(int genericNetworkErrorId) {
        return false;
    }

    @Override
    public boolean showFragment(String tag) {
        return false;
    }

    @Override
    public boolean showFragment(String tag, Bundle bundle) {
        return false;
    }

}
