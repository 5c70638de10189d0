/*
 * View contract through which the presenter drives countdown ticks, the countdown end and activity
 * lookups.
 */
package com.evernote.ui.landing.presenter;

import com.evernote.ui.landing.LandingActivity;

public interface MobileCreateBaseInterface {
    boolean isAlive();

    // seconds remaining
    void doingCountdown(int seconds);

    // ended
    void endCountDown();

    void getVoiceOTP();

    LandingActivity getTheActivity();
}
