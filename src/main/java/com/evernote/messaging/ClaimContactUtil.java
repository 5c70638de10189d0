/*
 * Switches the invitation-link broker activity on or off and reports its state.
 */
package com.evernote.messaging;

public interface ClaimContactUtil {

    void disableNativeContactClaimFlow();

    void enableNativeContactClaimFlow();

    boolean isNativeContactClaimEnabled();
}
