/*
 * Declares the operations of the authentication service. Password login and registration use a
 * PlainCredential, and a password change is keyed by int user id. OpenID login, registration,
 * linking and unlinking use an OpenIdCredential. The two login calls return
 * AuthenticationRequestResult and the two registrations return RegistrationRequestResult. The
 * remaining three methods return nothing and report failure only through their declared
 * exceptions.
 */
package com.evernote.authenticationservice;

import com.evernote.authenticationservice.error.BadOpenIDException;
import com.evernote.authenticationservice.error.SystemException;
import com.evernote.authenticationservice.error.UserNotFoundException;
import com.evernote.thrift.TException;

public abstract interface AuthenticationServiceIface
{
  public abstract AuthenticationRequestResult authenticate(PlainCredential credential)
    throws UserNotFoundException, SystemException, TException;

  public abstract RegistrationRequestResult registerUser(PlainCredential credential)
    throws SystemException, TException;

  public abstract void updatePassword(int userId, String oldPassword, String newPassword)
    throws UserNotFoundException, SystemException, TException;

  public abstract AuthenticationRequestResult authenticateOpenID(OpenIdCredential credential)
    throws UserNotFoundException, SystemException, BadOpenIDException, TException;

  public abstract RegistrationRequestResult registerOpenIdUser(int userId, OpenIdCredential credential)
    throws SystemException, BadOpenIDException, TException;

  /**
   * Linking and unlinking identify the user by a String, while registerOpenIdUser and
   * updatePassword take an int id.
   */
  public abstract void associateOpenIDWithUser(OpenIdCredential credential, String userIdentifier)
    throws SystemException, BadOpenIDException, UserNotFoundException, TException;

  public abstract void dissociateOpenIDFromUser(OpenIdCredential credential, String userIdentifier)
    throws SystemException, BadOpenIDException, UserNotFoundException, TException;
}
