package com.evernote.cardscan;

import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.thrift.TException;

/**
 * Service calls the card scan code needs beyond reading and writing OAuth credentials: premium
 * status, the card scanning end date, and deleting a provider's stored credential.
 */
public interface ICardscanManagerEvernoteServiceAPICallback extends IOAuthAPICallback {
    /**
     * True if user has evernote premium account
     */
    boolean isUserPremium();

    /**
     * End date until which the user can use cardscan.
     * @throws EDAMSystemException
     * @throws EDAMNotFoundException
     * @throws EDAMUserException
     * @throws TException
     */
    long getUserCardScanningEndDate() throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

    /**
     * Delete OAuthCredential for a provider
     * @param oAuthProvider
     */
    void deleteOAuthCredential(short oAuthProvider);
}
