/*
 * Holds one Twitter handle with the search source that supplied it.
 */
package com.evernote.cardscan.socialsearch;

public class TwitterHandle {

    public String handle;
    public SocialSearchResult.SocialSearchSource source;

}
