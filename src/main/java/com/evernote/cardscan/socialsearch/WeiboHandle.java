/*
 * Holds one Weibo handle with the search source that supplied it.
 */
package com.evernote.cardscan.socialsearch;

public class WeiboHandle {

    public String handle;
    public SocialSearchResult.SocialSearchSource source;

}
