/*
 * Answers whether the current user may use a given feature.
 */
package com.evernote.markup.trial.authorization;

public interface FeatureAuthorizor {
    boolean hasAuthorizationToFeature(AuthorizedFeature feature);

}
