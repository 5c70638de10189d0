package com.evernote.cardscan;

import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.utility.OAuthCredential;
import com.evernote.thrift.TException;

/**
 * Reads and writes OAuth credentials stored with Evernote, keyed by a short provider id. Both
 * calls may throw the EDAM service errors or a Thrift exception.
 */
public interface IOAuthAPICallback {

    /**
     * Get OAuthCredentials of a OAuth Provider from Evernote.
     * @param provider
     * @throws EDAMSystemException
     * @throws EDAMNotFoundException
     * @throws EDAMUserException
     * @throws TException
     */
    OAuthCredential getOAuthCredential(final short provider) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

    /**
     * Set OAuthCredential to Evernote
     * @param OAuthCredential
     * @throws EDAMSystemException
     * @throws EDAMNotFoundException
     * @throws EDAMUserException
     * @throws TException
     */
    OAuthCredential setOAuthCredential(final OAuthCredential OAuthCredential) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;
}
