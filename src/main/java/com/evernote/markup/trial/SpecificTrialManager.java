/*
 * A TrialManager that also reports which feature it serves, so a dispatcher can pick it.
 */
package com.evernote.markup.trial;

import com.evernote.markup.trial.authorization.AuthorizedFeature;

public interface SpecificTrialManager extends TrialManager {

    boolean handlesFeature(AuthorizedFeature feature);
}
