/*
 * Holds one process-wide set of login, registration, password-reset and logout flags, plus the
 * last fetched bootstrap info and the index of the selected bootstrap profile. The only instance
 * is reached through getInstance. setLastBootstrapInfoWrapper stores new bootstrap info, resets
 * the selection to index 0 and pushes the resulting profile into a relay.
 * observeBootstrapProfileChanges hands that relay to subscribers and starts a background bootstrap
 * fetch when no info is stored yet. Profile lookups clamp a stored index that lies beyond the
 * profile list back to 0.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.util.SparseBooleanArray;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BootstrapSession;
import com.evernote.client.BootstrapUtils;
import com.evernote.client.EvernoteService;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.edam.userstore.BootstrapSettings;
import com.evernote.util.LocaleUtil;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;

import ext.android.content.ContextKt;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class Login {

    public static final Logger LOGGER = Logger.getLogger("Login");

    public static final boolean DEBUG = false;

    /**
     * Each of these flags starts false and changes only through the setters below; reset() clears
     * all of them except mbHasLoggedOut.
     */
    public boolean mbLoggedIn;
    public boolean mbLoginInProgress;
    public boolean mbIsAuthenticated;

    public boolean mbIsRegistrationInProgress;
    public boolean mbRegistrationPhaseSucceeded;
    public boolean mbIsResetPasswordInProgress;

    public boolean mbDidResetPasswordSucceed;

    public boolean mbLoggingOut;
    public boolean mbHasLoggedOut;

    /**
     * Keyed by user id; get() on this array returns false for any id that was never put, so
     * unknown users count as not having logged out willingly.
     */
    public SparseBooleanArray mbUserLoggedOutWillingly;

    public boolean mbCheckSSOWithUser;

    /**
     * Stays null until setLastBootstrapInfoWrapper is called; every profile lookup treats null as
     * no profile available.
     */
    public BootstrapSession.BootstrapInfoWrapper mLastBootstrapInfoWrapper;

    /**
     * Index into the stored profile list, starting at 0. It is not range-checked when set, so
     * readers must clamp it.
     */
    public int mBootstrapProfileSelected;

    /**
     * A BehaviorRelay replays its latest profile to each new subscriber, and toSerialized lets
     * accept() be called from several threads.
     */
    public final Relay<BootstrapProfile> mBootstrapProfileRelay = BehaviorRelay.<BootstrapProfile>create().toSerialized();

    /**
     * Private, so the holder below creates the only instance.
     */
    private Login() {
        mbLoggedIn = false;
        mbLoginInProgress = false;
        mbIsAuthenticated = false;

        mbIsRegistrationInProgress = false;
        mbRegistrationPhaseSucceeded = false;
        mbIsResetPasswordInProgress = false;

        mbDidResetPasswordSucceed = false;

        mbLoggingOut = false;
        mbHasLoggedOut = false;

        mbUserLoggedOutWillingly = new SparseBooleanArray();

        mbCheckSSOWithUser = false;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * runs this field's initializer once.
     */
    public static final class InternalSingleton {
        public static final Login SINGLETON = new Login();
    }

    public static Login getInstance() {
        return InternalSingleton.SINGLETON;
    }

    /**
     * Returns false when skipped because the LOGIN_GOOGLE_UNDERGOING preference is set, or when
     * selection throws. It returns true otherwise, even when no bootstrap profiles are stored and
     * nothing is selected.
     */
    public boolean ensurePrimaryProfileSelected() {
        // Keep the current profile while a Google login is underway.
        if (Pref.LOGIN_GOOGLE_UNDERGOING.getValue()) {
            return false;
        }

        boolean ret = true;
        try {
            final int profilePosToSelect = 0;
            final BootstrapSession.BootstrapInfoWrapper wrapper = Login.getInstance().getLastBootstrapInfoWrapper();
            if (wrapper != null
                    && wrapper.getBootstrapInfo() != null
                    && wrapper.getBootstrapInfo().getProfiles() != null) {
                Login.getInstance().selectBootstrapProfile(profilePosToSelect);
            }
        } catch (Exception e) {
            LOGGER.error("Error setting bootstrap profile", e);
            ret = false;
        }
        return ret;
    }

    public synchronized boolean didResetPasswordSucceed() {
        return mbDidResetPasswordSucceed;
    }

    public synchronized boolean getRegistrationPhaseSucceeded() {
        return mbRegistrationPhaseSucceeded;
    }

    @Deprecated
    public synchronized boolean isReallyLoggedInTrustMe() {
        return mbLoggedIn;
    }

    public synchronized boolean isLoginInProgress() {
        return mbLoginInProgress;
    }

    public synchronized boolean isAuthenticated() {
        return mbIsAuthenticated;
    }

    public synchronized boolean isRegistrationPhaseInProgress() {
        return mbIsRegistrationInProgress;
    }

    public synchronized boolean isResetPasswordInProgress() {
        return mbIsResetPasswordInProgress;
    }

    public boolean isLogoutInProgress() {
        return mbLoggingOut;
    }

    public boolean hasLoggedOut() {
        return mbHasLoggedOut;
    }

    /**
     * Returns false for user ids that were never recorded.
     */
    public boolean hasUserLoggedOutWillingly(final int userId) {
        return mbUserLoggedOutWillingly.get(userId);
    }

    public synchronized boolean checkSSOWithUser() {
        return mbCheckSSOWithUser;
    }

    public BootstrapSession.BootstrapInfoWrapper getLastBootstrapInfoWrapper() {
        return mLastBootstrapInfoWrapper;
    }

    /**
     * Walks wrapper, then info, then the profile list, and returns null at the first missing link.
     * With more than one profile it uses the stored index, falling back to 0 when that index is
     * too large. For example, with 2 profiles and a stored index of 3, it returns profile 0.
     */
    public BootstrapProfile getSelectedBootstrapProfile() {
        final BootstrapSession.BootstrapInfoWrapper wrapper = getLastBootstrapInfoWrapper();
        if (wrapper == null) {
            LOGGER.debug("getSelectedBootstrapProfile :: wrapper is null");
            return null;
        }

        final BootstrapInfo info = wrapper.getBootstrapInfo();
        if (info == null) {
            LOGGER.debug("getSelectedBootstrapProfile :: wrapper.getBootstrapInfo() is null");
            return null;
        }

        final List<BootstrapProfile> profiles = info.getProfiles();
        if (profiles == null) {
            LOGGER.debug("getSelectedBootstrapProfile :: info.getProfiles() is null");
            return null;
        }

        BootstrapProfile selected;
        if (profiles.size() > 1) {
            int idx = getSelectedBootstrapProfilePos();
            if (idx >= profiles.size()) {
                idx = 0;
            }
            selected = info.getProfiles().get(idx);
        } else {
            // if there's only one profile, select it and don't change selection.
            selected = info.getProfiles().get(0);
        }
        LOGGER.debug("getSelectedBootstrapProfile :: selected profile is " + BootstrapUtils.profileToString(selected));
        return selected;
    }

    /**
     * Returns null when there is no selected profile or when that profile has no settings.
     */
    public String getSelectedBootstrapServiceHost() {
        final BootstrapProfile profile = getSelectedBootstrapProfile();
        if (profile != null) {
            final BootstrapSettings settings = profile.getSettings();
            if (settings != null) {
                return settings.getServiceHost();
            }
        }

        return null;
    }

    public int getSelectedBootstrapProfilePos() {
        return mBootstrapProfileSelected;
    }

    /**
     * With no profile to check, this falls back to the device locale being Chinese.
     */
    public boolean isSelectedBootstrapProfileChinaProfile() {
        BootstrapProfile profile = getSelectedBootstrapProfile();
        if (profile == null) {
            return LocaleUtil.isLocaleChinese();
        } else {
            return "Evernote-China".equals(profile.getName());
        }
    }

    /**
     * Unlike the method above, this treats a missing profile as the China profile.
     */
    public boolean isSelectedBootstrapProfileChinaProfileForOneClickLogin() {
        BootstrapProfile profile = getSelectedBootstrapProfile();
        if (profile == null) {
            return true;
        } else {
            return "Evernote-China".equals(profile.getName());
        }

    }

    /**
     * Registration counts as disabled only when the selected profile shows the EN login but hides
     * the EN register option. It expects a selected profile with settings.
     */
    public boolean isEnRegisterDisabled() {
        final BootstrapSettings settings = getSelectedBootstrapProfile().getSettings();
        return settings.isIsShowENLogin() && !settings.isIsShowENRegister();
    }

    /**
     * Login counts as disabled when the EN login is hidden and the YX login is shown.
     */
    public boolean isEnLoginDisabled() {
        final BootstrapSettings settings = getSelectedBootstrapProfile().getSettings();
        return !settings.isIsShowENLogin() && settings.isIsShowYXLogin();
    }

    /**
     * The fetch's result is not used here. Subscribers only see a profile once something pushes
     * into the relay, and distinctUntilChanged drops a push that is equal to the previous one.
     */
    public Observable<BootstrapProfile> observeBootstrapProfileChanges() {
        if (getLastBootstrapInfoWrapper() == null) {
            EvernoteService.getBootstrapInfo(Evernote.getEvernoteApplicationContext(), null, null)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }

        return mBootstrapProfileRelay
                .distinctUntilChanged();
    }

    /**
     * Leaves mbHasLoggedOut, the per-user logout map, the bootstrap info and the selected profile
     * index unchanged.
     */
    public synchronized void reset() {
        LOGGER.debug("reset()");
        mbIsAuthenticated = false;
        mbLoginInProgress = false;

        mbIsRegistrationInProgress = false;
        mbRegistrationPhaseSucceeded = false;
        mbIsResetPasswordInProgress = false;

        mbDidResetPasswordSucceed = false;

        mbLoggedIn = false;
        mbLoggingOut = false;

        mbCheckSSOWithUser = false;
    }

    /**
     * Clears only the registration and password-reset flags, so the login, authentication and SSO
     * flags survive.
     */
    public synchronized void clearOldLoginData() {
        mbIsRegistrationInProgress = false;
        mbRegistrationPhaseSucceeded = false;
        mbIsResetPasswordInProgress = false;

        mbDidResetPasswordSucceed = false;
    }

    public synchronized void setLoginProgressStatus(final boolean bInProgress) {
        mbLoginInProgress = bInProgress;
    }

    public synchronized void setAuthenticationStatus(final boolean bIsAuthenticated) {
        mbIsAuthenticated = bIsAuthenticated;
    }

    public synchronized void setRegistrationInProgress(final boolean bInProgress) {
        mbIsRegistrationInProgress = bInProgress;
    }

    public synchronized void setRegistrationPhaseSucceeded(final boolean bSucceeded) {
        mbRegistrationPhaseSucceeded = bSucceeded;
    }

    public synchronized void setResetPasswordInProgress(final boolean bInProgress) {
        mbIsResetPasswordInProgress = bInProgress;
    }

    public synchronized void setResetPasswordSucceeded(final boolean bSucceeded) {
        mbDidResetPasswordSucceed = bSucceeded;
    }

    public void setLogoutInProgress(final boolean bInProgress) {
        mbLoggingOut = bInProgress;
    }

    public void setHasLoggedOut(final boolean bHasLoggedOut) {
        mbHasLoggedOut = bHasLoggedOut;
    }

    public void setUserLoggedOutWillingly(final int userId, final boolean bUserLoggedOutWillingly) {
        mbUserLoggedOutWillingly.put(userId, bUserLoggedOutWillingly);
    }

    public synchronized void setCheckSSOWithUser(final boolean bCheckSSOWithUser) {
        mbCheckSSOWithUser = bCheckSSOWithUser;
    }

    /**
     * Selects index 0 before reading, so the published profile is the first one. While
     * LOGIN_GOOGLE_UNDERGOING is set, selection is skipped and the profile at the previous index
     * is published instead. Nothing is published when the new wrapper holds no profiles.
     */
    public void setLastBootstrapInfoWrapper(BootstrapSession.BootstrapInfoWrapper wrapper) {
        LOGGER.debug("setLastBootstrapInfoWrapper(): " + wrapper);
        mLastBootstrapInfoWrapper = wrapper;
        // auto select the first profile
        selectBootstrapProfile(0);
        final BootstrapProfile profile = getSelectedBootstrapProfile();
        if (profile != null) {
            mBootstrapProfileRelay.accept(profile);
        }
    }

    /**
     * Broadcasts only when the index actually changes: moving from 0 to 1 sends the intent,
     * selecting 1 again does not.
     */
    public void selectBootstrapProfile(int select){
        if (Pref.LOGIN_GOOGLE_UNDERGOING.getValue()) {
            return;
        }

        LOGGER.debug("selectBootstrapProfile(): select:" + select);
        boolean changed = mBootstrapProfileSelected != select;
        mBootstrapProfileSelected = select;
        if (changed) {
            ContextKt.sendEvernoteBroadcast(
                    Evernote.getEvernoteApplicationContext(),
                    new Intent("com.obnevio.everconnection.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED")
            );
        }
    }
}
