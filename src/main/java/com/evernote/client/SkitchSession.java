package com.evernote.client;

import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.thrift.TException;
import com.evernote.util.http.EvernoteOkHttpClient;

public class SkitchSession extends EvernoteSession {
    /**
     * Passes every argument to EvernoteSession unchanged; the only difference is the user agent.
     */
    public SkitchSession(String noteStoreUrl, AppAccount account, String email, String authToken, String utilityUrl, String serviceHost) throws TException, UnsupportedClientChecker.ClientUnsupportedException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        super(noteStoreUrl, account, email, authToken, utilityUrl, serviceHost);
        // Set after the super constructor so it replaces whatever user agent that constructor left
        // in mUserAgent.
        mUserAgent = EvernoteOkHttpClient.getEvernoteUserAgent("Skitch");
    }
}
