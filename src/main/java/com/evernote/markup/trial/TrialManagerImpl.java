/*
 * Routes each trial call to the feature-specific managers that claim the feature, and records
 * analytics events when a trial is started or ended. The constructor builds the manager array,
 * which holds only the PDF manager. Query methods return the first claiming manager's answer, with
 * a fixed fallback when none claims the feature. startTrial and endTrial call every claiming
 * manager.
 */
package com.evernote.markup.trial;

import android.content.Context;

import com.evernote.client.AppAccount;
import com.evernote.markup.trial.authorization.AuthorizedFeature;
import com.evernote.skitchkit.analytics.MarkupTracker;
import com.evernote.skitchkit.analytics.TrackerEvent;

/**
 * Delegates trial handling to the feature-specific trial managers and tracks trial start/expiry events.
 */
public class TrialManagerImpl implements TrialManager {

    /**
     * Checked in array order, and queries stop at the first manager whose handlesFeature returns
     * true.
     */
    public SpecificTrialManager[] mTrialManagers;

    public MarkupTracker mTracker;

    public TrialManagerImpl(AppAccount account, Context context, int pdfFreeTrailDuration) {
        mTrialManagers = new SpecificTrialManager[]{new PDFTrialManager(account, pdfFreeTrailDuration)};
        mTracker = new MarkupTracker(context, "ENAndroid");
    }

    @Override
    public void endTrial(AuthorizedFeature feature) {
        // The expired event is recorded with pdf labels before delegation, so it is sent even when
        // no manager handles the feature.
        mTracker.trackEvent(new TrackerEvent("pdf", "pdf_trial", "expired"));
        for (SpecificTrialManager trialManager : mTrialManagers) {
            if (trialManager.handlesFeature(feature)) {
                trialManager.endTrial(feature);
            }
        }

    }

    @Override
    public long getTimeLeftinTrial(AuthorizedFeature feature) {
        for (SpecificTrialManager trialManager : mTrialManagers) {
            if (trialManager.handlesFeature(feature)) {
                return trialManager.getTimeLeftinTrial(feature);
            }
        }
        // Reports zero remaining time when no manager handles the feature.
        return 0L;
    }

    /**
     * Returns true if the customer has enabled at least one trial for a feature
     */
    @Override
    public boolean hasStartedTrial(AuthorizedFeature feature) {
        for (SpecificTrialManager trialManager : mTrialManagers) {
            if (trialManager.handlesFeature(feature)) {
                return trialManager.hasStartedTrial(feature);
            }
        }
        return false;
    }

    /**
     * Returns true if the Customer has enabled a trial, and the trial has ended.
     * Returns true as well if no trial manager handles the feature.
     */
    @Override
    public boolean hasTrialEnded(AuthorizedFeature feature) {
        for (SpecificTrialManager trialManager : mTrialManagers) {
            if (trialManager.handlesFeature(feature)) {
                return trialManager.hasTrialEnded(feature);
            }
        }
        return true;
    }

    @Override
    public boolean isAvailableForTrial(AuthorizedFeature feature) {
        for (SpecificTrialManager trialManager : mTrialManagers) {
            if (trialManager.handlesFeature(feature)) {
                return trialManager.isAvailableForTrial(feature);
            }
        }
        // A feature with no manager is reported as not available for trial.
        return false;
    }

    /**
     * Returns true if a trial is currently running.
     */
    @Override
    public boolean isInTrial(AuthorizedFeature feature) {
        for (SpecificTrialManager trialManager : mTrialManagers) {
            if (trialManager.handlesFeature(feature)) {
                return trialManager.isInTrial(feature);
            }
        }
        return false;
    }

    @Override
    public void startTrial(AuthorizedFeature feature) {
        // As in endTrial, the started event is recorded first, whatever the feature and whether or
        // not any manager claims it.
        mTracker.trackEvent(new TrackerEvent("pdf", "pdf_trial", "started"));
        for (SpecificTrialManager trialManager : mTrialManagers) {
            if (trialManager.handlesFeature(feature)) {
                trialManager.startTrial(feature);
            }
        }

    }
}
