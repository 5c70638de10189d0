// Stand-in for the LinkedIn web API client (an outside service): no request is sent. The wrapper is
// never authorized, so callers skip LinkedIn; any call that would reach the service fails with
// LinkedInErrorAccessDenied.
package com.evernote.cardscan.linkedin;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.cardscan.SharedCredentialManager;

import java.util.ArrayList;

public class LinkedInAPIWrapper {

    public LinkedInAPIWrapper(Context context, SharedPreferences preferences, SharedCredentialManager credentialManager) {
    }

    /** The sign-in page the auth screen loads; empty, as there is no service to sign in to. */
    public static String linkedInAuthURL() {
        return "about:blank";
    }

    public boolean isAuthorized() {
        return false;
    }

    public void revokeAuthToken() {
    }

    public String getMyLinkedInMemberID() {
        return null;
    }

    public boolean requestAuthTokenFromLinkedIn(String authCode) throws LinkedInErrorException {
        throw accessDenied();
    }

    public LinkedInProfileInfo getLinkedInProfileByEmail(String email) throws LinkedInErrorException {
        throw accessDenied();
    }

    public LinkedInProfileInfo getLinkedInProfileByPublicURL(String publicUrl) throws LinkedInErrorException {
        throw accessDenied();
    }

    public LinkedInProfileInfo getLinkedInProfileByMemberID(String memberId) throws LinkedInErrorException {
        throw accessDenied();
    }

    public LinkedInProfileInfo getMyLinkedInProfile() throws LinkedInErrorException {
        throw accessDenied();
    }

    public ArrayList<LinkedInProfileInfo> getMyLinkedInContacts() throws LinkedInErrorException {
        throw accessDenied();
    }

    public boolean sendInvitationByEmail(String email, String firstName, String lastName, String subject,
                                         String message) throws LinkedInErrorException {
        throw accessDenied();
    }

    public boolean sendInvitationByID(String memberId, String headerName, String headerValue, String subject,
                                      String message) throws LinkedInErrorException {
        throw accessDenied();
    }

    private static LinkedInErrorException accessDenied() {
        LinkedInErrorException e = new LinkedInErrorException();
        e.linkedInErrorCode = LinkedInErrorException.LinkedInErrorCode.LinkedInErrorAccessDenied;
        return e;
    }
}
