/*
 * Makes the HTTP calls of the sign-up flow with OkHttp. Calls that create or change an account
 * (createUser, resetPassword, setupUser) collect their form fields in a TreeMap and pass them to
 * postSigned. postSigned drops empty values, posts the rest with an S header holding the hex hash
 * of signatureText over the same fields, and returns the JSON answer. The user name check, the
 * captcha and the registration url calls are sent without a signature. Invitation details come
 * from the service's utility client instead of a form post, and the consumed invite token is
 * stored in the app preferences.
 */
package com.evernote.util;

import android.content.Intent;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.eninkcontrol.util.ServiceURLs;
import com.evernote.edam.utility.MessagingInvitation;
import com.evernote.edam.utility.Utility;
import com.evernote.ui.helper.Login;
import com.evernote.ui.landing.MessageInviteInfo;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The registration calls of the sign-up flow: account creation, user name check, captcha,
 * registration urls, password reset, one-click account setup and message invitations. Requests
 * that change an account are signed like those of MobileRegistrationUtil: the S header carries the
 * hash of the form fields.
 */
public class RegistrationUtil
{
    public static final Logger LOGGER = Logger.getLogger(RegistrationUtil.class.getSimpleName());

    /**
     * Paths appended to a service url; createUser sends to the selected bootstrap host.
     */
    public static final String CREATE_USER_ACTION = "/CreateUserJSON.action";
    public static final String CHECK_USERNAME_ACTION = "/CheckUsername.action";
    public static final String REGISTRATION_URLS_ACTION = "/RegistrationUrls.action";

    /**
     * Error codes of a failed registration, as sent in the REGISTER_RESULT broadcast.
     */
    public static final String ERROR_EMAIL_CONFLICT = "registrationAction.email.conflict";
    public static final String ERROR_OPENID_ASSOCIATE = "openid.associate";

    /**
     * Adds the signature header: the hex digest of the signed form fields.
     */
    public static void addSHeader(Request.Builder request, String hash)
    {
        // addHeader appends rather than replaces, so a second call on the same builder sends two S
        // headers.
        request.addHeader("S", hash);
    }

    /**
     * True when the failed registration says the email already has an account.
     */
    public static boolean isEmailConflict(Intent registrationResult)
    {
        return hasErrorCode(registrationResult, ERROR_EMAIL_CONFLICT);
    }

    /**
     * True when the failed registration asks to link the OpenID to an existing account.
     */
    public static boolean isOpenIdAssociationNeeded(Intent registrationResult)
    {
        return hasErrorCode(registrationResult, ERROR_OPENID_ASSOCIATE);
    }

    private static boolean hasErrorCode(Intent registrationResult, String code)
    {
        if (registrationResult == null)
        {
            return false;
        }
        // The error codes come as a String array extra named errorCodes; a missing extra means no
        // code matched.
        String[] errorCodes = registrationResult.getStringArrayExtra("errorCodes");
        if (errorCodes == null)
        {
            return false;
        }
        for (String errorCode : errorCodes)
        {
            // code is never null here, so null entries in the array simply don't match.
            if (code.equals(errorCode))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the account. The answer holds "success", and "errors" (code, field-name,
     * field-value) when it failed, or "setPasswordUrl" for a one-click account.
     */
    public static JSONObject createUser(String username, String password, String fullName, String email, String phoneNumber,
                                        String phoneAreaCode, String inviteUid, Map<String, String> otp, boolean isOneClickRegister,
                                        String openIdToken, String country, boolean disableEmailingUpdates, boolean disableScarletchat,
                                        String utmSource, String utmCampaign) throws Exception
    {
        // Values may be null. postSigned leaves null and empty values out of both the form and the
        // signature, so optional fields that are not set are not sent.
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("username", username);
        fields.put("password", password);
        fields.put("fullName", fullName);
        fields.put("email", email);
        fields.put("phoneNumber", phoneNumber);
        fields.put("phoneAreaCode", phoneAreaCode);
        fields.put("inviteUid", inviteUid);
        if (otp != null)
        {
            // Merged after inviteUid: an otp key equal to an earlier field replaces that field,
            // and the puts below replace any otp key they share. A null otp key makes the TreeMap
            // throw NullPointerException.
            fields.putAll(otp);
        }
        // Booleans always become "true" or "false", so these fields are always sent and signed.
        fields.put("oneClick", String.valueOf(isOneClickRegister));
        fields.put("openIdToken", openIdToken);
        fields.put("country", country);
        fields.put("disableEmailingUpdates", String.valueOf(disableEmailingUpdates));
        fields.put("disableScarletchat", String.valueOf(disableScarletchat));
        fields.put("utm_source", utmSource);
        fields.put("utm_campaign", utmCampaign);
        return postSigned(bootstrapServiceUrl() + CREATE_USER_ACTION, fields);
    }

    /**
     * Asks the service to mail a password reset to the account of the username or email (one of
     * them is given); the answer holds "success" and, when it failed, "errors" (forgotPasswordAction
     * codes).
     */
    public static JSONObject resetPassword(String serviceUrl, String username, String email) throws Exception
    {
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("username", username);
        fields.put("email", email);
        // Whichever of username and email is empty is dropped from both the form and the
        // signature.
        return postSigned(ServiceURLs.getForgotPasswordUrl(serviceUrl), fields);
    }

    /**
     * Completes a one-click account at the url the server gave for it.
     */
    public static JSONObject setupUser(String oneClickPasswordUrl, String email, String realName, String password) throws Exception
    {
        // Fails before any network call when the url is null or empty.
        if (TextUtils.isEmpty(oneClickPasswordUrl))
        {
            throw new IllegalArgumentException("no one-click password url");
        }
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("email", email);
        fields.put("fullName", realName);
        fields.put("password", password);
        return postSigned(oneClickPasswordUrl, fields);
    }

    /**
     * Checks whether the user name can be taken: the HTTP status of the answer (200 free, 400
     * invalid, 409 taken, 412 deactivated).
     */
    public static int checkUsername(String serviceUrl, String username) throws Exception
    {
        FormBody body = new FormBody.Builder().add("username", username).build();
        Request request = JSONUtil.initRequest(serviceUrl + CHECK_USERNAME_ACTION).post(body).build();
        Response response = null;
        try
        {
            // Only the status is read. The body is ignored, the response is closed in finally, and
            // a network failure propagates as an exception.
            response = Global.httpClient().newCall(request).execute();
            return response.code();
        }
        finally
        {
            if (response != null)
            {
                response.close();
            }
        }
    }

    /**
     * The captcha image; captchaUrl may be relative to the service.
     */
    public static byte[] getCaptcha(String serviceUrl, String captchaUrl) throws Exception
    {
        // A url starting with http, which includes https, is used as it is; anything else is
        // appended to serviceUrl.
        String url = captchaUrl.startsWith("http") ? captchaUrl : serviceUrl + captchaUrl;
        ResponseBody body = null;
        try
        {
            body = JSONUtil.executeRequest(JSONUtil.initRequest(url).build(), true);
            // Reads the whole image into memory; the body is closed in finally, whether or not
            // reading succeeds.
            return body.bytes();
        }
        finally
        {
            if (body != null)
            {
                body.close();
            }
        }
    }

    /**
     * The registration urls: "version", "captcha" and "submit". The referral parameters of the
     * install go along.
     */
    public static JSONObject getRegistrationUrls(String serviceUrl, Map<String, String> referralParams) throws Exception
    {
        FormBody.Builder body = new FormBody.Builder();
        if (referralParams != null)
        {
            for (Map.Entry<String, String> entry : referralParams.entrySet())
            {
                // Entries with a null key or value are skipped, and a null or empty map posts an
                // empty form.
                if (entry.getKey() != null && entry.getValue() != null)
                {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return JSONUtil.requestForJSON(JSONUtil.initRequest(serviceUrl + REGISTRATION_URLS_ACTION).post(body.build()).build());
    }

    /**
     * Who invited the user, read from the utility service of the host with the invite token.
     */
    public static MessageInviteInfo getMessageInviteInfo(String serviceHostOrUrl, String inviteToken) throws Exception
    {
        // A bare host gets an https scheme; a value that already contains :// is used unchanged.
        String serviceUrl = serviceHostOrUrl.contains("://") ? serviceHostOrUrl : "https://" + serviceHostOrUrl;
        Utility.Client client = EDAMUtil.getUtilityClient_v2(serviceUrl + "/utility", null);
        try
        {
            MessagingInvitation invitation = client.getMessageInvitation(inviteToken);
            // A missing contact type, or a thread id that is not set, is passed on as -1.
            int contactType = invitation.getInvitedContactType() == null ? -1 : invitation.getInvitedContactType().getValue();
            return new MessageInviteInfo(invitation.getSenderFullName(), invitation.getSenderPhoto(),
                    invitation.getInvitedContactId(), contactType,
                    invitation.isSetThreadId() ? invitation.getThreadId() : -1);
        }
        finally
        {
            // The client is closed even when the lookup throws.
            EDAMUtil.closeClient(client);
        }
    }

    /**
     * Remembers the invite token that was used, so the invite is not offered again.
     */
    public static void setInviteTokenConsumed(String inviteToken)
    {
        // putString replaces any earlier token, so only the last consumed one is kept.
        Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).edit()
                .putString(Preferences.CONSUMED_INVITE_TOKEN, inviteToken).apply();
    }

    /**
     * The text that is hashed for the S header: the non-empty fields, keys in lower case and in
     * alphabetical order, each as key=value, with no separators (as in MobileRegistrationUtil).
     */
    static String signatureText(Map<String, String> fields)
    {
        // Keys are lower-cased before sorting, so the order is alphabetical by lower-case key.
        // Example: fullName=A, oneClick=true, password=p and email="" give
        // fullname=Aoneclick=truepassword=p.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> entry : fields.entrySet())
        {
            // Uses the same emptiness test as the form in postSigned, so the signed fields and the
            // posted fields are always the same set.
            if (!TextUtils.isEmpty(entry.getValue()))
            {
                sorted.put(entry.getKey().toLowerCase(java.util.Locale.US), entry.getValue());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet())
        {
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }

    private static JSONObject postSigned(String url, Map<String, String> fields) throws Exception
    {
        Request.Builder request = JSONUtil.initRequest(url);
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : fields.entrySet())
        {
            // Form keys keep their original case; only the signature text lower-cases them.
            if (!TextUtils.isEmpty(entry.getValue()))
            {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        // signatureText is computed over the full map and applies the same filter; its hash is
        // hex-encoded into the S header.
        addSHeader(request, EDAMUtil.bytesToHex(EDAMUtil.hash(signatureText(fields))));
        request.post(body.build());
        return JSONUtil.requestForJSON(request.build());
    }

    private static String bootstrapServiceUrl()
    {
        // Uses the host selected by the login helper, always over https.
        return "https://" + Login.getInstance().getSelectedBootstrapServiceHost();
    }
}
