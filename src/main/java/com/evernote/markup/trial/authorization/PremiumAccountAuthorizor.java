/*
 * Grants every feature when the account's info reports a premium or higher level, reading the
 * account info again on each check.
 */
package com.evernote.markup.trial.authorization;

import com.evernote.client.AppAccount;

public class PremiumAccountAuthorizor implements FeatureAuthorizor {
    public final AppAccount mAccount;

    public PremiumAccountAuthorizor(AppAccount account) {
        this.mAccount = account;
    }

    @Override
    public boolean hasAuthorizationToFeature(AuthorizedFeature feature) {
        return mAccount.info().isUserPremiumOrBetter();
    }

}
