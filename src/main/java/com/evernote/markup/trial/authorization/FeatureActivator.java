package com.evernote.markup.trial.authorization;

import android.app.PendingIntent;

/**
 * Use The {@link FeatureActivator} to perform any actions required to activate a specific Feature.
 */
public interface FeatureActivator {

    /**
     * @return Returns an Intent that can be used to activate the requested feature.
     * @throws UnableToAuthorizeException Thrown if this activator is unable to activate
     *                                    an intent to activate the requested feature.  Check the stack trace
     *                                    to determine why the activator cannot activate an intent.
     */
    PendingIntent getIntentToActivateFeature(AuthorizedFeature feature) throws UnableToAuthorizeException;

    /**
     * @return Returns the action text displayed when feature activator is available inline.
     */
    String getActionText(AuthorizedFeature feature) throws UnableToAuthorizeException;

    /**
     * @return Returns true if the identified feature needs to perform receipt confirmation
     */
    boolean needsReceiptConfirmation(AuthorizedFeature feature);

    /**
     * @return Returns true if the identified feature is waiting for receipt confirmation.
     */
    boolean isPendingReceiptConfirmation(AuthorizedFeature feature);
}
