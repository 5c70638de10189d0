/*
 * Holds what is known about the current user's connection to one LinkedIn member and decides
 * whether an invitation may be sent. Both intervals are in seconds. An invitation cannot be
 * repeated within two days, and a cached distance of 0 or 1 blocks invitations while the record is
 * less than thirty days old.
 */
package com.evernote.cardscan.linkedin;

import java.util.Calendar;
import java.util.Date;

public class LinkedInConnectionStatus {

    // Time interval to fetch LinkedIn profile from LinkedIn API
    public static final int kTimeIntervalToFetchLinkedInProfile = 30 * 24 * 60 * 60;

    // Time interval to preclude resend another LinkedIn invitation
    public static final int kTimeIntervalToReSendLinkedInInvitation = 2 * 24 * 60 * 60;

    public String email;
    public String memberId;
    public String publicProfileURL;
    /**
     * The no-argument constructor sets -1, which never blocks an invitation.
     */
    public int distance;
    public Date updateDate;
    public Date invitationSentDate; // The dates invitation is sent

    public LinkedInConnectionStatus() {
        distance = -1;
    }

    public LinkedInConnectionStatus(LinkedInProfileInfo lpi) {
        memberId = lpi.memberID;
        updateDate = new Date();
        invitationSentDate = null; // No invitation been sent
        distance = lpi.distance;
        publicProfileURL = lpi.publicProfileURL;
        email = lpi.email;
    }

    /**
     * The distance check can only turn the result to false. Example: an invitation sent yesterday
     * gives false; distance 2, updated a week ago, gives true; distance 1 but updated 40 days ago
     * also gives true, because the stale distance is ignored.
     */
    public boolean canSendLinkedInInvitation() {
        boolean rv = true;
        Calendar c = Calendar.getInstance();
        Date today = new Date();

        // Recently sent LinkedIn invitation already
        if (invitationSentDate != null) {
            c.setTime(invitationSentDate);
            c.add(Calendar.SECOND, kTimeIntervalToReSendLinkedInInvitation);
            rv = !today.before(c.getTime());
        }

        // LinkedIn connection status need be updated
        if (updateDate != null) {
            c.setTime(updateDate);
            c.add(Calendar.SECOND, kTimeIntervalToFetchLinkedInProfile);
            if (today.before(c.getTime())) {
                // Distance 0: can't send invitation to yourself
                // Distance 1: you have been connected already
                if (distance == 0 || distance == 1) {
                    rv = false;
                }
            }
        }
        return rv;
    }
}
