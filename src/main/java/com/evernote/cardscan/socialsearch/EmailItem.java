/*
 * Holds one email address with its label and the SocialSearchResult source it came from, set by
 * the constructor.
 */
package com.evernote.cardscan.socialsearch;

/**
 * Each email has label and email address
 */

public class EmailItem {
    public String address;
    public String label;
    public SocialSearchResult.SocialSearchSource source;

    public EmailItem(String email, String label, SocialSearchResult.SocialSearchSource source) {
        this.address = email;
        this.label = label;
        this.source = source;
    }
}
