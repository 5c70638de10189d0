package com.evernote.markup.trial;

import com.evernote.markup.trial.authorization.AuthorizedFeature;

/**
 * Trial state kept per feature. Time values are in milliseconds.
 */
public interface TrialManager {

    /**
     * get the remaining time of current trial,unit is millisecond
     */
    long getTimeLeftinTrial(AuthorizedFeature feature);

    /**
     * Returns true if the customer has enabled at least one trial for a feature
     */
    boolean hasStartedTrial(AuthorizedFeature feature);

    /**
     * Returns true if the Customer has enabled a trial, and the trial has ended.
     * If the Customer has started a trial and it's still valid, false will be returned.
     * Returns false if no trial has ever been enabled for this customer.
     *
     * @return Returns true if the Customer's trial has expired, false if they have
     * never started a trial or if their trial is still valid.
     */
    boolean hasTrialEnded(AuthorizedFeature feature);

    /**
     * Whether a trial may be started for the feature.
     */
    boolean isAvailableForTrial(AuthorizedFeature feature);

    /**
     * True while a started trial has not yet reached its end.
     */
    boolean isInTrial(AuthorizedFeature feature);

    /**
     * Start a trial based on this feature.
     */
    void startTrial(AuthorizedFeature feature);

    /**
     * Ends the users trial for this feature
     */
    void endTrial(AuthorizedFeature feature);
}
