/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * The user store: version check, bootstrap profile, sign-in, user and urls.
 */
package noteserver;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.ServiceClient;
import com.evernote.edam.type.AccountLimits;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.type.SubscriptionInfo;
import com.evernote.edam.userstore.AuthenticationParameters;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.edam.userstore.BootstrapSettings;
import com.evernote.edam.userstore.ExpungeUserParam;
import com.evernote.edam.userstore.GetLoginInfoRequest;
import com.evernote.edam.userstore.IdentityStatus;
import com.evernote.edam.userstore.LoginIdentity;
import com.evernote.edam.userstore.LoginIdentityInfo;
import com.evernote.edam.userstore.LoginIdentityType;
import com.evernote.edam.userstore.LoginInfo;
import com.evernote.edam.userstore.LoginStatus;
import com.evernote.edam.userstore.OneTimePasswordParam;
import com.evernote.edam.userstore.PublicUserInfo;
import com.evernote.edam.userstore.UserUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.evernote.edam.ServiceClient.I16;
import static com.evernote.edam.ServiceClient.STRING;
import static com.evernote.edam.ServiceClient.struct;

/**
 * The user store at /edam/user, with the calls the app makes on it (UserStore.Client has their
 * parameter order). The protocol version is 1.28; one bootstrap profile, whose serviceHost is
 * this server. The profile's name is the one the app's code treats as its home service (a
 * not-found login goes on to sign-up there).
 */
public final class UserStoreService {
    public static final String PROFILE_NAME = "Evernote-China";
    public static final short EDAM_VERSION_MAJOR = 1;
    public static final short EDAM_VERSION_MINOR = 28;

    private final NoteServer server;

    private UserStoreService(NoteServer server) {
        this.server = server;
    }

    public static void register(NoteServer server) {
        UserStoreService s = new UserStoreService(server);
        Store store = server.store;
        Thrift thrift = new Thrift("UserStore")
                .method("checkVersion", a -> (Short) a[1] == EDAM_VERSION_MAJOR && (Short) a[2] <= EDAM_VERSION_MINOR,
                        STRING, I16, I16)
                .method("getBootstrapInfo", a -> s.bootstrapInfo(), STRING)
                .method("getYXBootstrapInfo", a -> s.bootstrapInfo(), STRING)
                .method("getLoginInfo", a -> s.loginInfo((GetLoginInfoRequest) a[0]), struct(GetLoginInfoRequest::new))
                .method("authenticateLongSessionV2", a -> s.authenticate((AuthenticationParameters) a[0]),
                        struct(AuthenticationParameters::new))
                .method("refreshAuthentication", a -> s.result(store.auth((String) a[0])), STRING)
                .method("revokeLongSession", a -> {
                    store.auth((String) a[0]);
                    store.revoke((String) a[0]);
                    return null;
                }, STRING)
                .method("createSessionAuthenticationToken", a -> store.newToken(store.auth((String) a[0])), STRING)
                .method("getUser", a -> store.auth((String) a[0]).user(), STRING)
                .method("getPublicUserInfo", a -> s.publicUserInfo((String) a[0]), STRING)
                .method("getUserUrls", a -> {
                    store.auth((String) a[0]);
                    return s.urls();
                }, STRING)
                .method("getAccountLimits", a -> accountLimits((ServiceLevel) a[0]),
                        ServiceClient.enumOf(ServiceLevel::findByValue))
                .method("getSubscriptionInfo", a -> {
                    store.auth((String) a[0]);
                    // Once the token is accepted, every account gets a SubscriptionInfo with no
                    // field set, where the Evernote user store fills it in from the account's own
                    // subscription.
                    return new SubscriptionInfo();
                }, STRING)
                .method("verifyOnetimePassword", a -> s.verifyOnetimePassword(store.auth((String) a[0]), (OneTimePasswordParam) a[1]),
                        STRING, struct(OneTimePasswordParam::new))
                .method("expungeUser", a -> s.expungeUser(store.auth((String) a[0]), (ExpungeUserParam) a[1]),
                        STRING, struct(ExpungeUserParam::new));
        server.services.put("/edam/user", thrift);
    }

    /**
     * The limits of a service level: note (and resource) size and monthly upload, in bytes. Basic and Pro as the
     * app's own defaults for them (25 MB and 300 MB notes); the other levels 200 MB notes.
     */
    private static AccountLimits accountLimits(ServiceLevel level) {
        long mb = 1024L * 1024L;
        long noteSize = level == ServiceLevel.PRO ? 300 * mb : level == ServiceLevel.BASIC || level == ServiceLevel.PLUS_MINUS
                ? 25 * mb : 200 * mb;
        long upload = level == ServiceLevel.PRO ? 20 * 1024 * mb : level == ServiceLevel.PLUS ? 1024 * mb
                : level == ServiceLevel.PREMIUM || level == ServiceLevel.BUSINESS ? 10 * 1024 * mb : 60 * mb;
        AccountLimits limits = new AccountLimits();
        limits.setNoteSizeMax(noteSize);
        limits.setResourceSizeMax(noteSize);
        limits.setUploadLimit(upload);
        return limits;
    }

    /**
     * getBootstrapInfo and getYXBootstrapInfo both end here and their locale argument is never
     * read, so every client gets this single profile, where the Evernote user store uses the
     * locale to choose and order the profiles it returns.
     */
    private BootstrapInfo bootstrapInfo() {
        BootstrapSettings settings = new BootstrapSettings();
        settings.setServiceHost(server.host);
        settings.setEnableSharedNotebooks(true);
        settings.setEnableSingleNoteSharing(true);
        settings.setIsShowENLogin(true);
        settings.setIsShowENRegister(true);
        settings.setIsShowYXLogin(true);
        BootstrapProfile profile = new BootstrapProfile();
        profile.setName(PROFILE_NAME);
        profile.setSettings(settings);
        BootstrapInfo info = new BootstrapInfo();
        info.setProfiles(new java.util.ArrayList<>(Collections.singletonList(profile)));
        return info;
    }

    private PublicUserInfo publicUserInfo(String username) throws EDAMNotFoundException {
        Store.Account account = server.store.find(username);
        if (account == null || !account.username.equalsIgnoreCase(username)) {
            throw NoteStoreService.notFound("User.username", username);
        }
        Store.CURRENT.set(account);
        PublicUserInfo info = new PublicUserInfo();
        info.setUserId(account.id);
        info.setShardId(Store.SHARD);
        info.setUsername(account.username);
        info.setIdentityVerified(account.identityVerified);
        return info;
    }

    private LoginInfo loginInfo(GetLoginInfoRequest request) {
        LoginInfo info = new LoginInfo();
        String login = request == null ? null : request.getUsernameOrEmail();
        if (login == null || login.trim().isEmpty()) {
            info.setLoginStatus(LoginStatus.INVALID_FORMAT);
        } else {
            Store.Account account = server.store.find(login);
            Store.CURRENT.set(account);
            info.setLoginStatus(account == null ? LoginStatus.NOT_FOUND : LoginStatus.PASSWORD);
            info.setIdentityInfo(identityInfo(account, login.trim()));
        }
        return info;
    }

    /**
     * What was typed (type, content) and, for an account, whether a mobile number is bound to it
     * (status PHONE_NUMBER, else EMAIL) with all its logins; a mobile number of no account is
     * NOT_FOUND_PHONE (mobile sign-up). Other logins of no account get none.
     */
    private static LoginIdentityInfo identityInfo(Store.Account account, String login) {
        LoginIdentityType type = AccountRest.MOBILE.matcher(login).matches() ? LoginIdentityType.PHONE_NUMBER
                : login.contains("@") ? LoginIdentityType.EMAIL : LoginIdentityType.USERNAME;
        if (account == null && type != LoginIdentityType.PHONE_NUMBER) {
            return null;
        }
        LoginIdentityInfo info = new LoginIdentityInfo();
        info.setIdentity(identity(type, login, account == null ? IdentityStatus.NOT_FOUND_PHONE
                : account.mobile != null ? IdentityStatus.PHONE_NUMBER : IdentityStatus.EMAIL));
        if (account != null) {
            List<LoginIdentity> identities = new ArrayList<>();
            identities.add(identity(LoginIdentityType.USERNAME, account.username, null));
            if (account.email != null) {
                identities.add(identity(LoginIdentityType.EMAIL, account.email, null));
            }
            if (account.mobile != null) {
                identities.add(identity(LoginIdentityType.PHONE_NUMBER, account.mobile, null));
            }
            info.setIdentities(identities);
        }
        return info;
    }

    private static LoginIdentity identity(LoginIdentityType type, String content, IdentityStatus status) {
        LoginIdentity identity = new LoginIdentity();
        identity.setType(type);
        identity.setContent(content);
        identity.setStatus(status);
        return identity;
    }

    /**
     * Checks a one-time code sent to the account's mobile number and marks its session checked;
     * a code sent to another number is refused with PERMISSION_DENIED.
     */
    private boolean verifyOnetimePassword(Store.Account account, OneTimePasswordParam param) throws EDAMUserException {
        OneTimeCodes.Session session = param == null ? null : server.store.oneTimeCodes.get(param.getSessionId());
        if (session == null || !session.code.equals(param.getCode())) {
            return false;
        }
        if (!session.mobile.equals(account.mobile)) {
            throw userException(EDAMErrorCode.PERMISSION_DENIED, "OneTimePasswordParam.sessionId");
        }
        session.verified = true;
        return true;
    }

    /**
     * Deletes the account: the identity must be one of its logins, of the type named; an account
     * with a mobile number also needs a checked one-time code sent to it.
     */
    private boolean expungeUser(Store.Account account, ExpungeUserParam param) throws EDAMUserException {
        String identity = param == null ? null : param.getIdentity();
        String login = param == null || param.getIdentityType() == null ? null
                : param.getIdentityType().equals(LoginIdentityType.USERNAME.name()) ? account.username
                : param.getIdentityType().equals(LoginIdentityType.EMAIL.name()) ? account.email
                : param.getIdentityType().equals(LoginIdentityType.PHONE_NUMBER.name()) ? account.mobile : null;
        if (identity == null || login == null || !login.equalsIgnoreCase(identity.trim())) {
            throw userException(EDAMErrorCode.PERMISSION_DENIED, "ExpungeUserParam.identity");
        }
        if (account.mobile != null) {
            OneTimeCodes.Session session = param.getOtpParam() == null ? null
                    : server.store.oneTimeCodes.get(param.getOtpParam().getSessionId());
            if (session == null || !session.verified || !session.mobile.equals(account.mobile)) {
                throw userException(EDAMErrorCode.DATA_REQUIRED, "ExpungeUserParam.otpParam");
            }
            server.store.oneTimeCodes.remove(session);
        }
        server.store.remove(account);
        System.out.println("[noteserver] account " + account + " deleted");
        return true;
    }

    private AuthenticationResult authenticate(AuthenticationParameters params) throws EDAMUserException {
        if (params == null || params.getUsernameOrEmail() == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "username");
        }
        if (params.getPassword() == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "password");
        }
        // Only the username and password are checked: the consumer key and secret, the device
        // fields and the rest of AuthenticationParameters are never read, where the Evernote
        // service also checks the consumer key and secret and refuses unknown ones.
        Store.Account account = server.store.find(params.getUsernameOrEmail());
        if (account == null) {
            throw userException(EDAMErrorCode.INVALID_AUTH, "username");
        }
        Store.CURRENT.set(account);
        if (!account.passwordMatches(params.getPassword())) {
            throw userException(EDAMErrorCode.INVALID_AUTH, "password");
        }
        return result(account);
    }

    private AuthenticationResult result(Store.Account account) {
        String token = server.store.newToken(account);
        UserUrls urls = urls();
        AuthenticationResult result = new AuthenticationResult();
        result.setCurrentTime(System.currentTimeMillis());
        result.setAuthenticationToken(token);
        result.setExpiration(server.store.expiry(token));
        result.setUser(account.user());
        result.setNoteStoreUrl(urls.getNoteStoreUrl());
        result.setWebApiUrlPrefix(urls.getWebApiUrlPrefix());
        result.setUrls(urls);
        return result;
    }

    /** The services of the account's shard that this server answers. */
    private UserUrls urls() {
        String shard = server.base + "/shard/" + Store.SHARD + "/";
        UserUrls urls = new UserUrls();
        urls.setNoteStoreUrl(shard + "notestore");
        urls.setWebApiUrlPrefix(shard);
        urls.setUserStoreUrl(server.base + "/edam/user");
        urls.setUtilityUrl(shard + "utility");
        urls.setMessageStoreUrl(shard + "messagestore");
        urls.setUserWebSocketUrl("wss://" + server.host + RealTimeSocket.PATH);
        return urls;
    }

    static EDAMUserException userException(EDAMErrorCode code, String parameter) {
        EDAMUserException e = new EDAMUserException(code);
        e.setParameter(parameter);
        return e;
    }
}
