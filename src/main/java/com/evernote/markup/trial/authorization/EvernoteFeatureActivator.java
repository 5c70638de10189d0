/*
 * Supplies the inline action text for a feature from a string resource and reports that no receipt
 * confirmation is needed or pending.
 */
package com.evernote.markup.trial.authorization;

import android.app.PendingIntent;
import android.content.Context;

import com.obnevio.everconnection.R;

/**
 * EvernoteFeatureActivator is an implementation of {@link FeatureActivator} for the Evernote Android client.
 * Activating a feature through an intent is currently disabled.
 */
public class EvernoteFeatureActivator implements FeatureActivator {

    public Context mContext;

    public EvernoteFeatureActivator(Context context) {
        mContext = context;
    }

    @Override
    public String getActionText(AuthorizedFeature feature) throws UnableToAuthorizeException {
        // Returns the same text for every feature, so the stored context must still be usable for
        // resource lookup.
        return mContext.getString(R.string.go_premium);
    }

    @Override
    public PendingIntent getIntentToActivateFeature(AuthorizedFeature feature) throws UnableToAuthorizeException {
        // Every call throws, with a plain Exception as the cause, so callers must handle
        // UnableToAuthorizeException instead of expecting an intent.
        throw new UnableToAuthorizeException(new Exception("getIntentToActivateFeature:: temporary diasabled"));
    }

    @Override
    public boolean isPendingReceiptConfirmation(AuthorizedFeature feature) {

        return false;
    }

    @Override
    public boolean needsReceiptConfirmation(AuthorizedFeature feature) {

        return false;
    }
}
