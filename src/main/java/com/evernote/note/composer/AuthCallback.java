/*
 * Callback interface that receives an AuthInfo result from a third-party authentication attempt.
 */
package com.evernote.note.composer;

public interface AuthCallback {

    void onAuthResult(ThirdPartyAuthHandler.AuthInfo info);
}
