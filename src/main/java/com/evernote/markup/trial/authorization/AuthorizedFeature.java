/*
 * Lists the features that trial and authorization checks refer to, which is PDF only.
 */
package com.evernote.markup.trial.authorization;

public enum AuthorizedFeature {
    PDF
}
