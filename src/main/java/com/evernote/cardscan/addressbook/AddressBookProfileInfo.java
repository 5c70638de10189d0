/*
 * Renders an address-book match as a multi-line debug string, using the fields and lists that
 * SocialSearchResult provides. The single-valued profile fields come first, each as name=value on
 * its own line. After them comes one line per email, phone number, Weibo handle and Twitter
 * handle.
 */
package com.evernote.cardscan.addressbook;

import com.evernote.cardscan.socialsearch.EmailItem;
import com.evernote.cardscan.socialsearch.PhoneNumber;
import com.evernote.cardscan.socialsearch.SocialSearchResult;
import com.evernote.cardscan.socialsearch.TwitterHandle;
import com.evernote.cardscan.socialsearch.WeiboHandle;

public class AddressBookProfileInfo extends SocialSearchResult {

    @Override
    public String toString() {
        // A null field appears as the text null, because string concatenation renders null that
        // way.
        StringBuffer sb = new StringBuffer();
        sb.append("firstName=" + firstName);
        sb.append("\nlastName=" + lastName);
        sb.append("\njobTitle=" + jobTitle);
        sb.append("\ncompany=" + company);
        sb.append("\nwebsite=" + website);
        sb.append("\naddress=" + address);
        for (EmailItem ei : emails) {
            sb.append("\nemail=" + ei.address + ", label=" + ei.label);
        }
        for (PhoneNumber pn : phoneNumbers) {
            sb.append("\nphoneNumber=" + pn.number + ", label=" + pn.label);
        }
        for (WeiboHandle wh : weiboHandles) {
            sb.append("\nweibo=" + wh.handle);
        }
        for (TwitterHandle th : twitterHandles) {
            sb.append("\ntwitter=" + th.handle);
        }
        return sb.toString();
    }

}
