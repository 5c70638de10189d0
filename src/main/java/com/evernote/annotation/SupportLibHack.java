/*
 * Declares a marker annotation with no members and default retention.
 */
package com.evernote.annotation;

public @interface SupportLibHack {

}
