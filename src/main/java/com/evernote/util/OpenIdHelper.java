package com.evernote.util;

import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.EvernoteSession;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.OpenIdCredential;
import com.evernote.edam.userstore.AuthenticationParameters;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.UserStore;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.util.http.EvernoteOkHttpClient;

import java.io.File;
import java.io.FileNotFoundException;

public final class OpenIdHelper {

  /**
   * Exchanges an {@link OpenIdCredential} against a {@link AuthenticationResult}
   *
   * @param credential the credential to authenticate against, not null
   * @return the authenticated result
   * @throws TException         no network connection, timeout, ...
   * @throws EDAMSystemException internal error on server side
   * @throws EDAMNotFoundException if the server reports a missing entity
   * @throws EDAMUserException     authentication failed, e.g. based on credentials
   */
  public synchronized static AuthenticationResult authenticateOpenID(final OpenIdCredential credential)
      throws TException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
    // The method is synchronized on the class, so only one OpenID exchange runs at a time.
    AuthenticationParameters params = new AuthenticationParameters();
    params.setOpenIdCredential(credential);
    params.setConsumerKey(EvernoteSession.getConsumerKey());
    params.setConsumerSecret(EvernoteSession.getConsumerSecret());
    params.setDeviceIdentifier(Utils.getDeviceId());
    params.setDeviceDescription(Utils.getDeviceDescription());
    // These two flags tell the server that this client can handle two-factor and business-only
    // account results.
    params.setSupportsTwoFactor(true);
    params.setSupportsBusinessOnlyAccounts(true);

    // The network call happens here; a new UserStore client is built for every call.
    return getUserStoreClient().authenticateLongSessionV2(params);
  }

  /**
   * Returns a UserStore client for the selected bootstrap service host.
   *
   * @return the UserStore client
   * @throws TException no network connection, timeout, ...
   * @throws EDAMSystemException internal error on server side
   * @throws EDAMNotFoundException if the server reports a missing entity
   * @throws EDAMUserException if authentication failure
   */
  public static UserStore.Client getUserStoreClient() throws TException, EDAMSystemException,
      EDAMNotFoundException, EDAMUserException {
    // The host is read on every call, so a newly selected bootstrap host applies to the next
    // client.
    final String host = Login.getInstance().getSelectedBootstrapServiceHost();
    try {
      return EDAMUtil.getUserStoreClient(host, EvernoteOkHttpClient.getEvernoteUserAgent(), new File(Global.file().getTempPath(0)));
    } catch (FileNotFoundException e) {
      // A FileNotFoundException for the temp path becomes an unchecked RuntimeException, which is
      // not one of the declared exceptions.
      throw new RuntimeException(e);
    }
  }

}
