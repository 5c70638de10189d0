/*
 * Holds one phone number with its label and the SocialSearchResult source it came from, set by the
 * constructor.
 */
package com.evernote.cardscan.socialsearch;

/**
 * Each phone number has label and number
 */

public class PhoneNumber {
    public String number;
    public String label;
    public SocialSearchResult.SocialSearchSource source;

    public PhoneNumber(String number, String label, SocialSearchResult.SocialSearchSource source) {
        this.number = number;
        this.label = label;
        this.source = source;
    }
}
