/*
 * Grants a feature while its trial, as the trial manager reports it, has started and has not yet
 * ended.
 */
package com.evernote.markup.trial.authorization;

import android.content.Context;

import com.evernote.markup.trial.TrialManager;

import java.util.Objects;

public class TrialAuthorizer implements FeatureAuthorizor {
    public TrialManager mTrialManager;
    public final Context mContext;

    /**
     * Create a new trial authorizer
     *
     * @param context
     * @param trialManager used for trial checking
     */
    public TrialAuthorizer(Context context, TrialManager trialManager) {
        Objects.requireNonNull(context, "Context can not be null");
        this.mContext = context;
        mTrialManager = trialManager;
    }

    @Override
    public boolean hasAuthorizationToFeature(AuthorizedFeature feature) {
        // Both checks are needed: hasTrialEnded is false for a trial that never started, so on its
        // own it would grant access.
        return mTrialManager.hasStartedTrial(feature) && !mTrialManager.hasTrialEnded(feature);
    }
}
