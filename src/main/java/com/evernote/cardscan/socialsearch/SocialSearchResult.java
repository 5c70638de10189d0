/*
 * Holds one contact's details found by a business-card social search, together with which source
 * supplied each single-valued field. Scalar fields hold names, job and company data, and lists
 * hold repeatable items such as phones, emails and social handles. searchSourceMap records
 * provenance per field, written by setSocialSearchSourceForField and read back by
 * getSocialSearchSource. The contains methods let callers test for an existing email or phone by
 * exact match before adding one.
 */
package com.evernote.cardscan.socialsearch;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialSearchResult {
    public static final String TAG = "SocialSearchResult";
    /**
     * The list reference is final and cannot be replaced, but its contents can still be changed.
     */
    public final List<Uri> avatarUris = new ArrayList<>();
    public String firstName;
    public String lastName;
    public String formattedName;
    public String jobTitle;
    public String company;
    public String website;
    public String address;
    public String linkedInPublicProfileURL;
    public List<PhoneNumber> phoneNumbers = new ArrayList<>();
    public List<EmailItem> emails = new ArrayList<>();
    public List<TwitterHandle> twitterHandles = new ArrayList<>();
    public List<WeiboHandle> weiboHandles = new ArrayList<>();
    /**
     * Fields with no entry here read back as Unknown through getSocialSearchSource.
     */
    public Map<SocialSearchField, SocialSearchSource> searchSourceMap = new HashMap<>();

    /**
     * Gets all contact info (social search and non-social-search) for debugging.
     *
     * @param result the SocialSearchResult
     * @return the contact info string
     */
    public static String displayDebugInfo(SocialSearchResult result) {

        StringBuffer buf = new StringBuffer();

        // String concatenation prints unset fields literally, so a null firstName appears as
        // "firstName=null".
        buf.append("firstName=" + result.firstName);
        buf.append("\nlastName=" + result.lastName);
        buf.append("\njobTitle=" + result.jobTitle);
        buf.append("\ncompany=" + result.company);
        buf.append("\nwebsite=" + result.website);
        buf.append("\naddress=" + result.address);

        // Each list item gets its own line, in list order, with emails first, then phones, Weibo
        // and Twitter handles.
        for (EmailItem ei : result.emails) {
            buf.append("\nemail=" + ei.address + ", label=" + ei.label);
        }

        for (PhoneNumber pn : result.phoneNumbers) {
            buf.append("\nphoneNumber=" + pn.number + ", label=" + pn.label);
        }

        for (WeiboHandle wh : result.weiboHandles) {
            buf.append("\nweibo=" + wh.handle);
        }

        for (TwitterHandle th : result.twitterHandles) {
            buf.append("\ntwitter=" + th.handle);
        }

        return buf.toString();
    }

    public boolean containsEmail(String email) {
        if (email == null) {
            return false;
        }
        for (EmailItem emailItem : emails) {
            if (email.equals(emailItem.address))
                return true;
        }
        return false;
    }

    /**
     * There is no normalisation, so "555-1234" and "5551234" count as different numbers.
     */
    public boolean containsPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        for (PhoneNumber pn : phoneNumbers) {
            if (phoneNumber.equals(pn.number))
                return true;
        }
        return false;
    }

    public SocialSearchSource getSocialSearchSource(SocialSearchField field) {
        // HashMap.get returns null both for a missing key and for a key stored with a null source,
        // so both cases come back as Unknown.
        SocialSearchSource socialSearchSource = searchSourceMap.get(field);
        if (socialSearchSource == null) {
            return SocialSearchSource.Unknown;
        } else {
            return socialSearchSource;
        }
    }

    public void setSocialSearchSourceForField(SocialSearchField field, SocialSearchSource source) {
        // Replaces any source previously recorded for the same field.
        searchSourceMap.put(field, source);
    }

    public enum SocialSearchField {
        FORMATTED_NAME, FIRST_NAME, LAST_NAME, COMPANY, JOB_TITLE, ADDRESS, WEBSITE, AVATAR_URI, LINKEDIN_PROFILE_URL
    }

    public enum SocialSearchSource {
        Unknown, LINKEDIN, ADDRESSBOOK, FACEBOOK
    }
}
