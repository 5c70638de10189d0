package com.evernote.enml;

import java.util.ArrayList;

/**
 * Plain data holder read by ContactNoteGenerator. Any field may be null or blank, and the
 * generator skips blank values.
 */
public class ContactNoteInfo {
    // Hash of the contact's avatar image
    public String avatarImageHash;

    //Contact's full name
    public String fullName;

    public String jobTitle;
    public String company;
    public String linkedInProfileURL;
    public String facebookProfileURL;


    // Contact phone numbers
    public ArrayList<ContactNoteField> phoneFields;

    // Contact emails
    public ArrayList<ContactNoteField> emailFields;

    // All addresses
    public ArrayList<ContactNoteField> addresses;

    // Contact twitter handles/ ids
    public ArrayList<String> twitterHandles;

    // Contact weibo handles/ IDs
    public ArrayList<String> weiboHandles;

    /**
     * Each non-blank entry becomes its own body line, after extra addresses.
     */
    public ArrayList<ContactNoteField> otherURLs;

    /**
     * Each non-blank hash becomes one card image attachment.
     */
    public ArrayList<String> resourceHashes;

    // Free-text memo, appended to the note body
    public String memo;

}
