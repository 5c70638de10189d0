/*
 * Declares access to an Activity and a way to hide progress.
 */
package com.evernote.sharing.profile;

import android.app.Activity;

public interface ProfileSharingFragmentInterface {

    Activity getActivity();

    void hideProgress();
}
