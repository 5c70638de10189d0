/*
 * Single callback reporting whether an OTP send succeeded, with an error code.
 */
package com.evernote.ui.landing.presenter;

public interface NotGetOTPInterface{
    void sentOTPFinish(boolean success, String errCode);
}
