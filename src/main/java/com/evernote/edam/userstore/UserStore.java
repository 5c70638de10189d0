/*
 * Client stub for the user store service. Every public method sends one named request with its
 * arguments through sendCall, then reads the reply tagged with the same name through receiveReply.
 * The reply reader passed to receiveReply is one of BOOL, STRING, struct(X::new) (which builds an
 * X), list(...) wrapping one of these, or null when nothing comes back. The exception constants
 * after the reader match each method's throws clause. Each method reads its own reply right after
 * sending on the protocols given to ServiceClient, so calls on one Client run one after another.
 */
package com.evernote.edam.userstore;

import com.evernote.edam.ServiceClient;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.AccountLimits;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.type.SubscriptionInfo;
import com.evernote.edam.type.User;
import com.evernote.edam.type.UserProfile;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

import java.util.List;

/**
 * Client of the user store service: version check, bootstrap profiles, authentication, user and
 * account data, push registration. Each call is one request and reply over the protocol's
 * transport; ServiceClient describes the wire layout.
 */
public class UserStore {
    /**
     * Receives its protocol pair through ServiceClient, which also supplies sendCall, receiveReply
     * and the reader and exception constants used below; this class adds only the list of remote
     * operations.
     */
    public static class Client extends ServiceClient {
        /**
         * Uses the same protocol object for both directions.
         */
        public Client(TProtocol prot) {
            this(prot, prot);
        }

        /**
         * Takes separate input and output protocols and hands them to ServiceClient in that order.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        /**
         * The reply is a bare boolean, and no exception kinds are listed, so any failure reaches
         * the caller only as TException.
         */
        public boolean checkVersion(String clientName, short edamVersionMajor, short edamVersionMinor) throws TException {
            sendCall("checkVersion", clientName, edamVersionMajor, edamVersionMinor);
            return receiveReply("checkVersion", BOOL);
        }

        public BootstrapInfo getBootstrapInfo(String locale) throws TException {
            sendCall("getBootstrapInfo", locale);
            return receiveReply("getBootstrapInfo", struct(BootstrapInfo::new));
        }

        /**
         * Same argument and reply shapes as getBootstrapInfo; only the remote method name differs,
         * so any difference in the answer comes from the server.
         */
        public BootstrapInfo getYXBootstrapInfo(String locale) throws TException {
            sendCall("getYXBootstrapInfo", locale);
            return receiveReply("getYXBootstrapInfo", struct(BootstrapInfo::new));
        }

        /**
         * The whole GetLoginInfoRequest goes out as one argument, and the reply is decoded into a
         * fresh LoginInfo built by the struct reader.
         */
        public LoginInfo getLoginInfo(GetLoginInfoRequest request) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getLoginInfo", request);
            return receiveReply("getLoginInfo", struct(LoginInfo::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public AuthenticationResult authenticateLongSessionV2(AuthenticationParameters authParams) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("authenticateLongSessionV2", authParams);
            return receiveReply("authenticateLongSessionV2", struct(AuthenticationResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * The only authentication call that also lists NOT_FOUND_EXCEPTION, matching
         * EDAMNotFoundException in its throws clause.
         */
        public AuthenticationResult buildAuthenticationResultByAuthToken(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("buildAuthenticationResultByAuthToken", authenticationToken);
            return receiveReply("buildAuthenticationResultByAuthToken", struct(AuthenticationResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public AuthenticationResult completeTwoFactorAuthentication(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription) throws EDAMUserException, EDAMSystemException, TException {
            // Arguments go out in this order: token, one-time code, device identifier, device
            // description; reordering them in sendCall changes the request.
            sendCall("completeTwoFactorAuthentication", authenticationToken, oneTimeCode, deviceIdentifier, deviceDescription);
            return receiveReply("completeTwoFactorAuthentication", struct(AuthenticationResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public AuthenticationResult authenticateToBusiness(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("authenticateToBusiness", authenticationToken);
            return receiveReply("authenticateToBusiness", struct(AuthenticationResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public AuthenticationResult refreshAuthentication(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("refreshAuthentication", authenticationToken);
            return receiveReply("refreshAuthentication", struct(AuthenticationResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public void revokeLongSession(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("revokeLongSession", authenticationToken);
            // Passes null as the reader because no value comes back. receiveReply is still called
            // so that the reply is read and a listed exception can surface here.
            receiveReply("revokeLongSession", null, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public String createSessionAuthenticationToken(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("createSessionAuthenticationToken", authenticationToken);
            // The reply is a single string read with STRING.
            return receiveReply("createSessionAuthenticationToken", STRING, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public User getUser(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getUser", authenticationToken);
            return receiveReply("getUser", struct(User::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public PublicUserInfo getPublicUserInfo(String username) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            // Takes a username rather than a token and, like the token lookups above, can raise
            // EDAMNotFoundException.
            sendCall("getPublicUserInfo", username);
            return receiveReply("getPublicUserInfo", struct(PublicUserInfo::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public UserUrls getUserUrls(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getUserUrls", authenticationToken);
            return receiveReply("getUserUrls", struct(UserUrls::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public SubscriptionInfo getSubscriptionInfo(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getSubscriptionInfo", authenticationToken);
            return receiveReply("getSubscriptionInfo", struct(SubscriptionInfo::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public AccountLimits getAccountLimits(ServiceLevel serviceLevel) throws EDAMUserException, TException {
            // Takes a ServiceLevel instead of a token and lists only USER_EXCEPTION, so
            // EDAMSystemException is not declared for this call.
            sendCall("getAccountLimits", serviceLevel);
            return receiveReply("getAccountLimits", struct(AccountLimits::new), USER_EXCEPTION);
        }

        public List<UserProfile> listBusinessUsers(String authenticationToken, List<Integer> userIds) throws EDAMUserException, EDAMSystemException, TException {
            // userIds is sent as given; list(struct(UserProfile::new)) builds one UserProfile for
            // each element of the reply.
            sendCall("listBusinessUsers", authenticationToken, userIds);
            return receiveReply("listBusinessUsers", list(struct(UserProfile::new)), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public RegisterForSyncPushNotificationsResult registerForSyncPushNotifications(String authenticationToken, PushNotificationCredentials credentials) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("registerForSyncPushNotifications", authenticationToken, credentials);
            return receiveReply("registerForSyncPushNotifications", struct(RegisterForSyncPushNotificationsResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public void unregisterForSyncPushNotifications(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("unregisterForSyncPushNotifications", authenticationToken);
            // Returns nothing and passes null as the reader, like revokeLongSession.
            receiveReply("unregisterForSyncPushNotifications", null, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public boolean expungeUser(String authenticationToken, ExpungeUserParam param) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            // expungeUser and verifyOnetimePassword share one shape: a token plus a param struct,
            // a boolean reply, and three exception kinds.
            sendCall("expungeUser", authenticationToken, param);
            return receiveReply("expungeUser", BOOL, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public boolean verifyOnetimePassword(String authenticationToken, OneTimePasswordParam param) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("verifyOnetimePassword", authenticationToken, param);
            return receiveReply("verifyOnetimePassword", BOOL, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public List<MarketingPromotionCardOrListReturn> getMarketingPromotionCardV4(MarketingPromotionCardRequest request) throws EDAMUserException, EDAMSystemException, TException {
            // Both marketing calls decode a list of MarketingPromotionCardOrListReturn; they
            // differ only in request type and remote name.
            sendCall("getMarketingPromotionCardV4", request);
            return receiveReply("getMarketingPromotionCardV4", list(struct(MarketingPromotionCardOrListReturn::new)), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public List<MarketingPromotionCardOrListReturn> getMarketingPromotionActivityListV3(MarketingPromotionListRequest request) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getMarketingPromotionActivityListV3", request);
            return receiveReply("getMarketingPromotionActivityListV3", list(struct(MarketingPromotionCardOrListReturn::new)), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }
    }
}
