/*
 * Turns logout-done and login-result broadcasts into calls on a static list of in-process
 * listeners. onReceive dispatches by action either to onLogout, which brings the main screen
 * forward when an activity is visible and then notifies listeners, or to onLogin with the
 * broadcast's status. Registration and notification all synchronize on the class, and each
 * notification iterates a snapshot of the list.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.phone.NavigationManager;

import java.util.ArrayList;
import java.util.Collection;

public class LoginStateChangeReceiver extends BroadcastReceiver {

    /**
     * Shared by every receiver instance and guarded only by the static synchronized methods.
     * Duplicates are allowed, and each registration gets its own callback.
     */
    public static final Collection<OnStateChangeListener> LISTENERS = new ArrayList<>();

    public static synchronized void notifyListenerLogin(@EvernoteContract.LoginStatus int loginStatus) {
        // Iterating a copy lets a listener register or unregister from inside its callback without
        // a ConcurrentModificationException. Such changes take effect from the next notification.
        Collection<OnStateChangeListener> listeners = new ArrayList<>(LISTENERS);
        for (OnStateChangeListener listener : listeners) {
            listener.onLogin(loginStatus);
        }
    }

    public static synchronized void notifyListenerLogout() {
        Collection<OnStateChangeListener> listeners = new ArrayList<>(LISTENERS);
        for (OnStateChangeListener listener : listeners) {
            listener.onLogout();
        }
    }

    public static synchronized void registerListener(OnStateChangeListener listener) {
        LISTENERS.add(listener);
    }

    public static synchronized void unregisterListener(OnStateChangeListener listener) {
        // Removes one occurrence only, so a listener registered twice stays registered once.
        LISTENERS.remove(listener);
    }

    public final void launchLoginScreen() {
        Context visibleContext = Global.visibility().getActivityOnScreen();
        // When no activity is on screen nothing is launched, but onLogout still notifies
        // listeners.
        if (visibleContext != null) {
            Intent intent = new Intent();
            // CLEAR_TOP drops any activities above an existing instance of the main activity in
            // its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(visibleContext, NavigationManager.Main.getActivityClass());
            intent.putExtra("OPENED_FROM_LOGOUT", true);
            visibleContext.startActivity(intent);
        }
    }

    public void onLogin(@EvernoteContract.LoginStatus int loginStatus) {
        notifyListenerLogin(loginStatus);
    }

    public void onLogout() {
        launchLoginScreen();
        notifyListenerLogout();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (action.equals("com.obnevio.everconnection.action.LOGOUT_DONE.V2")) {
            onLogout();
        } else if (action.equals("com.obnevio.everconnection.action.LOGIN_RESULT")) {

            // A login result without a status extra is ignored rather than reported with the
            // default of 0.
            if (!intent.hasExtra("status")) {
                return;
            }

            int loginStatus = intent.getIntExtra("status", 0);
            onLogin(loginStatus);
        }
    }

    public interface OnStateChangeListener {
        void onLogin(@EvernoteContract.LoginStatus int loginStatus);

        void onLogout();
    }
}
