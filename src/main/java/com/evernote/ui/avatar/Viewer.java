/*
 * Holds one user's display name, email, photo URL, business, lock and privilege details for list
 * display. Instances are compared by value and sorted with locked users first.
 */
package com.evernote.ui.avatar;

import androidx.annotation.NonNull;

import com.evernote.client.AppAccount;
import com.evernote.util.ComparisonChain;
import com.evernote.util.Objects;
import com.evernote.util.StringUtils;

public class Viewer implements Comparable<Viewer> {
    public int mUserId;
    public String mUserInfo;
    public String mEmailInfo;
    public String mPhotoUrl;
    public boolean mSameBusiness;
    public boolean mHasLock;
    public int mPrivilege;

    /**
     * Fills only the id, name, photo URL and same-business flag from the account's identity
     * lookups. The email, lock and privilege fields keep their defaults of null, false and 0.
     */
    public static Viewer getEvernoteViewer(AppAccount account, int userId) {
        Viewer viewer = new Viewer();
        viewer.mUserId = userId;
        viewer.mUserInfo = account.identityUtil().findEvernoteUserName(userId);
        viewer.mPhotoUrl = account.identityUtil().findEvernoteUserProfilePictureUrl(userId);
        viewer.mSameBusiness = account.identityUtil().isRecipientInSameBusiness(userId);

        return viewer;
    }


    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // Viewer.
        if (o == null || !o.getClass().equals(getClass())) {
            return false;
        }
        Viewer viewer = (Viewer) o;
        return mUserId == viewer.mUserId
                && Objects.equals(mUserInfo, viewer.mUserInfo)
                && Objects.equals(mPhotoUrl, viewer.mPhotoUrl)
                && mSameBusiness == viewer.mSameBusiness
                && mHasLock == viewer.mHasLock
                && mPrivilege == viewer.mPrivilege
                && Objects.equals(mEmailInfo, viewer.mEmailInfo);
    }
    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal objects still get equal
        // hashes.
        return Objects.hash(mUserId, mUserInfo, mPhotoUrl, mSameBusiness, mHasLock);
    }


    @Override
    public int compareTo(@NonNull Viewer o) {

        // Locked viewers sort first, then viewers are ordered by name, case-insensitively and with
        // null treated as empty, and finally by user id.
        int res = ComparisonChain.start()
                .compareTrueFirst(mHasLock, o.mHasLock)
                .compare(StringUtils.nullToEmpty(mUserInfo), StringUtils.nullToEmpty(o.mUserInfo), String.CASE_INSENSITIVE_ORDER)
                .compare(mUserId, o.mUserId)
                .result();
        return res;
    }
}
