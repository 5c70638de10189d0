package com.evernote.markup.trial.authorization;

import android.content.Context;

import com.evernote.Evernote$5$$ExternalSyntheticOutline0;
import com.evernote.client.AppAccount;
import com.evernote.markup.trial.TrialManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grants a feature when any one authorizer grants it. Order only decides which check runs first.
 */
public class FeatureAuthorizerImpl implements FeatureAuthorizor {

    public List<FeatureAuthorizor> mAuthorizors = new ArrayList<FeatureAuthorizor>();

    /**
     * Create a new authorizer that grants access to premium accounts and to running trials
     *
     * @param context
     * @param trialManager used for trial checking
     */
    public FeatureAuthorizerImpl(Context context, TrialManager trialManager) {
        // iterates over the accounts known to the app
        final Iterator iterator = Evernote$5$$ExternalSyntheticOutline0.m();
        while (iterator.hasNext()) {
            // One authorizer per known account, so a single premium account unlocks features
            // regardless of the others.
            mAuthorizors.add(new PremiumAccountAuthorizor((AppAccount) iterator.next()));
        }
        // Added after all account authorizers, so the trial is checked last.
        mAuthorizors.add(new TrialAuthorizer(context, trialManager));
    }

    @Override
    public boolean hasAuthorizationToFeature(AuthorizedFeature feature) {
        for (FeatureAuthorizor featureAuthorizor : mAuthorizors) {
            if (featureAuthorizor.hasAuthorizationToFeature(feature)) {
                return true;
            }
        }
        // No premium account and no running trial means access is denied.
        return false;
    }
}
