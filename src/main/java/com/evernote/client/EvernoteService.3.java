package com.evernote.client;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.thrift.TException;
import com.evernote.util.Global;
import com.evernote.util.ReferralTrackingReceiver;
import com.evernote.util.RegistrationUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ossupport.SyncHelper;
import com.obnevio.everconnection.R;
import ext.android.content.ContextKt;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class EvernoteService extends EvernoteJobIntentService {
    public static EvernoteSession sTwoFactorSession;

    public static final Logger LOGGER = com.evernote.android.arch.log.compat.Logger.getLogger(EvernoteService.class.getSimpleName());

    public static Map<Integer, EvernoteSession> sSessions = new HashMap<>();

    /**
     * Compares two tags, case-insensitively.
     * Used in binarySearches when adding/removing tags.
     */
    public static Comparator<String> mTagComparator = new Comparator<String>() {
        @Override
        public int compare(String object1, String object2) {
            // Both strings are lowercased in the default locale, so "Work" and "work" compare
            // equal. Changing only the case of a tag is neither an add nor a remove. A null entry
            // throws.
            return object1.toLowerCase().compareTo(object2.toLowerCase());
        }
    };

    public static boolean updateNoteTags(AppAccount account, String guid, String notebookGuid,
                                         @NonNull List<String> currentTags, @NonNull List<String> wantedTags) {

        // A tag must be 1 to 100 characters long, with no commas or control characters, and must
        // not start or end with a separator. Spaces inside are allowed. For example, "my tag"
        // matches, but "a,b" and any 101-character string do not.
        Pattern mTagValidationPattern = Pattern.compile("^[^,\\p{Cc}\\p{Z}]([^,\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^,\\p{Cc}\\p{Z}])?$");

        // Both lists are sorted in place with the same comparator, because every binarySearch
        // below needs that order. Callers see their lists reordered.
        Collections.sort(currentTags, mTagComparator);
        Collections.sort(wantedTags, mTagComparator);

        boolean changed = false;

        boolean isBusinessNote = false;

        // The business check runs only for a non-empty notebook guid on an account with business
        // access. Otherwise isBusinessNote stays false.
        if (!TextUtils.isEmpty(notebookGuid) && account.info().canAccessBusiness()) {
            // The notebook is looked up through the business account when the given account is not
            // in business context.
            AppAccount usedAccount = account.isBusinessContext() ?
                    account : AppAccountManagerUtil.getLegacyBusinessAccountIfAvailable(account);
            if (usedAccount.notebooks().getNotebookInfo(notebookGuid).mBusinessId == usedAccount.info().getBusinessId()) {
                isBusinessNote = true;
            }
        }

        // Add any tags that aren't in the notes tags list
        // but are in tags edit field.
        for (String tag : wantedTags) {
            String trimmed = tag.trim();
            // A negative result is an encoded insertion point, so the trimmed tag is absent from
            // the current tags.
            int searchResult = Collections.binarySearch(currentTags, trimmed, mTagComparator);
            if (searchResult < 0) {
                if (mTagValidationPattern.matcher(tag).matches()) {
                    if (notebookGuid == null) {
                        // A null notebook guid selects the plain note tag calls. Any other value,
                        // including an empty one, goes to the linked calls.
                        createNoteTag(account, guid, trimmed);
                    } else {
                        createLinkedNoteTag(account, guid, trimmed, notebookGuid, isBusinessNote);
                    }
                    changed = true;
                } else {
                    LOGGER.warn("Unable to add tag: " + tag);
                }
            }
        }

        // Remove any tags that were in the notes tags list
        // but are not in tags edit field.
        for (String tag : currentTags) {
            // This searches wantedTags, which is already sorted by the same comparator.
            int searchResult = Collections.binarySearch(wantedTags, tag, mTagComparator);
            if (searchResult < 0) {
                if (notebookGuid == null) {
                    deleteNoteTag(account, guid, tag);
                } else {
                    deleteLinkedNoteTag(account, guid, tag);
                }
                changed = true;
            }
        }
        // This is true when at least one create or delete call was made.
        return changed;
    }

    public final void checkUsername(String serviceHost, String username) {
        try {
            // The result broadcast uses status 1 for HTTP 200, 0 for any other response code with
            // a mapped message, and 2 when the check throws. Every broadcast carries the username.
            int result = RegistrationUtil.checkUsername(serviceHost, username);
            if (result == HttpURLConnection.HTTP_OK) {
                Intent checkUsernameResult = new Intent("com.obnevio.everconnection.action.CHECK_USERNAME_RESULT");
                checkUsernameResult.putExtra("status", 1);
                checkUsernameResult.putExtra("username", username);
                ContextKt.sendEvernoteBroadcast(this, checkUsernameResult);
            } else {
                Intent checkUsernameResult = new Intent("com.obnevio.everconnection.action.CHECK_USERNAME_RESULT");
                checkUsernameResult.putExtra("status", 0);
                checkUsernameResult.putExtra("error", getCheckUsernameErrorString(result));
                checkUsernameResult.putExtra("username", username);
                ContextKt.sendEvernoteBroadcast(this, checkUsernameResult);
            }
        } catch (Exception ex) {
            Intent checkUsernameResult = new Intent("com.obnevio.everconnection.action.CHECK_USERNAME_RESULT");
            checkUsernameResult.putExtra("status", 2);
            checkUsernameResult.putExtra("error", ex.toString());
            checkUsernameResult.putExtra("username", username);
            ContextKt.sendEvernoteBroadcast(this, checkUsernameResult);
        }
    }

    public final String getCheckUsernameErrorString(int status) {
        // Only 400, 409 and 412 get specific text. Every other code gets the generic message.
        switch (status) {
            case 400: {
                return getString(R.string.invalid_username);
            }
            case 409: {
                return getString(R.string.username_exists);
            }
            case 412: {
                return getString(R.string.username_deactivated);
            }
            default: {
                return getString(R.string.check_username_unkown_error);
            }
        }
    }

    public void completeTwoFactor(String oneTimeCode, String username, boolean isReauth, int sessionId, @Nullable String openId) {
        Context context = getApplicationContext();
        String errorMessage = null;

        try {
            // This relies on sTwoFactorSession having been set by an earlier login step. If it is
            // null, the NullPointerException falls to the last catch and is reported as a generic
            // sign-in issue.
            EvernoteSession session = sTwoFactorSession;
            session.completeTwoFactor(oneTimeCode);
            // store the session in memory until it is logged in.
            sessionId = session.getUser().getId();
            sSessions.put(sessionId, session);

            // The association runs before either finish step. If it fails, the login stops there,
            // and USER_ALREADY_ASSOCIATED shows the association conflict message.
            if (openId != null) {
                associateOpenId(session, openId);
            }

            // When business SSO is still pending, the flow finishes with hasMoreSteps true, so
            // finishReauth sends no status 1 broadcast. Status 5 then tells receivers that SSO
            // comes next.
            if (session.needsBusinessSSO()) {
                if (isReauth) {
                    finishReauth(sessionId, true, session);
                } else {
                    // The third argument is true only for an OpenID login.
                    finishLogin(username, true, openId != null, session);
                }

                Intent needsBusinessSSO = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
                needsBusinessSSO.putExtra("status", 5);
                needsBusinessSSO.putExtra("username", username);
                ContextKt.sendEvernoteBroadcast(this, needsBusinessSSO);
                return;
            }


            if (isReauth) {
                finishReauth(sessionId, false, session);
            } else {
                finishLogin(username, false, openId != null, session);
            }
            return;
        } catch (TException e) {
            LOGGER.error("completeTwoFactor()::TException", e);
            GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
            errorMessage = context.getString(R.string.sign_in_issue);
        } catch (EDAMUserException e) {
            LOGGER.error("completeTwoFactor()::EDAMUserException [errorCode=" + (e.getErrorCode() != null ? e.getErrorCode().name() : "null") + ", param=" + e.getParameter(), e);
            // This is the default message. Each case below replaces it only when the error
            // parameter matches the expected name.
            errorMessage = context.getString(R.string.sign_in_issue);

            switch (e.getErrorCode()) {
                case AUTH_EXPIRED: {
                    if ("authenticationToken".equals(e.getParameter())) {
                        LOGGER.error("completeTwoFactor::EdamUserException::AuthExpired", e);
                        GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
                        errorMessage = context.getString(R.string.two_factor_time_out_text);
                    }
                    break;
                }
                case INVALID_AUTH: {
                    if ("oneTimeCode".equals(e.getParameter())) {
                        LOGGER.error("completeTwoFactor::EdamUserException::INVALID_AUTH", e);
                        GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
                        errorMessage = context.getString(R.string.two_factor_invalid_code_text);
                    }
                    break;
                }
                case PERMISSION_DENIED: {
                    if ("User.tooManyFailuresTryAgainLater".equals(e.getParameter())) {
                        LOGGER.error("completeTwoFactor::EdamUserException::PERMISSION_DENIED", e);
                        GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
                        errorMessage = context.getString(R.string.two_factor_perm_denied_text);
                    }
                    break;
                }
                case USER_ALREADY_ASSOCIATED: {
                    // open id conflict
                    errorMessage = context.getString(R.string.sso_associate_conflict);
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (EDAMSystemException e) {
            LOGGER.error("completeTwoFactor::EDAMSystemException", e);
            GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
            errorMessage = context.getString(R.string.sign_in_issue);
        } catch (Exception e) {
            LOGGER.error("completeTwoFactor::EDAMNotFoundException", e);
            GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
            errorMessage = context.getString(R.string.sign_in_issue);
        }
        // If we get this far, we've failed.
        handleLoginFailure(errorMessage);
    }

    /**
     * Logs in with the given payload; the remaining login flags default to false.
     */
    public final boolean logIn(EvernoteSession.LoginPayload payload,
                               boolean usePin) {
        // Both remaining flags are passed as false.
        return logIn(payload, usePin, false, false);
    }

    /**
     * Finishes the login with an empty associate id.
     */
    public final void finishLogin(String username, boolean hasMoreSteps, boolean shouldLogoutGoogleAcct, EvernoteSession session) {
        // An empty string is passed as the associate id.
        finishLogin(username, hasMoreSteps, shouldLogoutGoogleAcct, session, "");
    }

    /**
     * Refreshes the account after a reauth and sends the login result broadcast.
     */
    public final void finishReauth(int accountId, boolean hasMoreSteps, @NonNull EvernoteSession session) {
        LOGGER.debug("finishReauth()::hasMoreSteps=" + hasMoreSteps);
        AppAccount account = Global.accountManager().getAccount(accountId);

        try {
            updateAccountInfoWithFreshUserData(session, account);

            SyncService.saveUserAndPremiumInfo(session, this, session.getUser());

        } catch (Exception e) {
            // When refreshing account data fails, the active user, sync alarm and sync are left as
            // they were.
            handleLoginFailure(getString(R.string.sign_in_issue));
            return;
        }

        // The status 1 broadcast is sent only when no steps remain. The active user is set and
        // sync starts in both cases.
        if (!hasMoreSteps) {
            Intent dismiss = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
            dismiss.putExtra("status", 1);
            Global.accountManager().putAccount(dismiss, account);
            ContextKt.sendEvernoteBroadcast(this, dismiss);
        }

        Global.accountManager().setActiveUser(account);
        Pref.NOTIFIED_USER_FORCIBLY_SIGNED_OUT.clear();
        // signal the GATracker to keep user-level details in sync
        com.evernote.client.tracker.GATracker.refreshUser();
        SyncHelper.setSyncAlarm(this);

        // Force a sync
        enableAndStartSync("EvernoteService.finishReauth");

    }

    /**
     * Get a CAPTCHA from the server
     * Communicates results via broadcasts.
     */
    public final void getCaptcha(String serviceHost, String token) {
        try {
            byte[] imgData = RegistrationUtil.getCaptcha(serviceHost, token);
            Intent captchaSuccess = new Intent("com.obnevio.everconnection.action.GET_CAPTCHA_RESULT");
            captchaSuccess.putExtra("status", 1);
            captchaSuccess.putExtra("captcha", imgData);
            ContextKt.sendEvernoteBroadcast(this, captchaSuccess);
        } catch (Exception e) {
            sendGetCaptchaFailed(e.toString());
        }
    }

    public final void getRegistrationUrls(@NonNull String serviceHost) {
        LOGGER.debug("getRegistrationUrls()");
        try {
            // The response must hold "version", "captcha" and "submit". A missing key throws
            // JSONException, which the catch turns into a failure broadcast.
            JSONObject urls = RegistrationUtil.getRegistrationUrls(serviceHost,
                    ReferralTrackingReceiver.retrieveReferralParams(getApplicationContext()));
            Intent getRegistrationUrlsSuccess = new Intent("com.obnevio.everconnection.action.GET_REGISTRATION_URLS_RESULT");
            getRegistrationUrlsSuccess.putExtra("status", 1);
            getRegistrationUrlsSuccess.putExtra("client_version", urls.getString("version"));
            getRegistrationUrlsSuccess.putExtra("captcha_url", urls.getString("captcha"));
            getRegistrationUrlsSuccess.putExtra("register_url", urls.getString("submit"));
            ContextKt.sendEvernoteBroadcast(this, getRegistrationUrlsSuccess);
        } catch (Exception e) {
            LOGGER.error("Error getting registration urls", e);
            sendRegistrationUrlsFailure();
        }
    }

    public final String getResetPasswordErrorString(JSONObject error) throws JSONException {
        // This throws JSONException when the error has no "code".
        String errorCode = error.getString("code");
        // Every call is tracked as a reset failure with the raw server code.
        GATracker.trackEvent("internal_android_reset_pwd", "failure", errorCode, 0L);
        LOGGER.error("reset password error: " + error);
        switch (errorCode) {
            case "forgotPasswordAction.identifier.email":
                return getString(R.string.invalid_username_or_email);
            case "forgotPasswordAction.deactive.email":
                return getString(R.string.email_deactivated);
            case "forgotPasswordAction.identifier":
                return getString(R.string.no_username_or_email);
            case "forgotPasswordAction.tooManyTrys":
                return getString(R.string.too_many_trys);
            case "forgotPasswordAction.deactive.username":
                return getString(R.string.username_deactivated);
            case "forgotPasswordAction.identifier.username":
                return getString(R.string.invalid_username_or_email);
            default:
                return getString(R.string.sign_in_issue);
        }
    }

    @Nullable
    public final String getServiceUrl(BootstrapProfile profile) {
        String serviceHost = profile.getSettings().getServiceHost();
        // This returns null when the bootstrap profile carries no service host, so callers must
        // handle null.
        if (serviceHost == null) {
            return null;
        }
        return getServiceHttp() + serviceHost;
    }

    /**
     * 登录失败处理
     *
     * @param errorMessage 错误信息
     */
    public final void handleLoginFailure(String errorMessage) {
        handleLoginFailure(errorMessage, null);
    }

    public final String getRegisterErrorDesc(JSONObject error) throws JSONException {
        // "field-name" is read before the switch, so an error without it throws even for codes
        // that never use it.
        String fieldName = error.getString("field-name");
        String errorCode = error.getString("code");
        switch (errorCode) {
            case "registrationAction.username.conflict":
                return "username exists";
            case "registrationAction.username.conflictNoSuggestions":
                return "username exists";
            case "registrationAction.email.conflict":
                return "email exists";
            case "registrationAction.purchaseCode.invalid":
                return "purchase code invalid";
            case "registration.email.deactivated":
                return "email deactivated";
            case "registrationAction.captia":
                return "captcha invalid";
            case "password.valueDoesNotMatch":
                return "password invalid";
            case "validation.required.valueNotPresent":
                return fieldName + " missing";
            case "validation.expression.valueFailedExpression":
            case "validation.mask.valueDoesNotMatch":
                return fieldName + " invalid";
            case "validation.minlength.valueTooShort":
                return fieldName + " tooShort";
            case "validation.maxlength.valueTooLong":
                return fieldName + " tooLong";
            case "validation.minvalue.valueBelowMinimum":
                return fieldName + " belowMin";
            case "validation.maxvalue.valueAboveMaximum":
                return fieldName + " " + getString(R.string.above_max);
            default:
                // Unknown codes are returned unchanged.
                return errorCode;
        }
    }

    public final String getRegisterErrorString(JSONObject error) throws JSONException {
        // "field-name" is required here too, even for codes that do not use it.
        String fieldName = error.getString("field-name");
        String errorCode = error.getString("code");
        String errorMessage;
        switch (errorCode) {
            case "registrationAction.username.conflict":
                errorMessage = getString(R.string.username_exists);
                break;
            case "registrationAction.username.conflictNoSuggestions":
                errorMessage = getString(R.string.username_exists);
                break;
            case "registrationAction.email.invalid":
                errorMessage = getString(R.string.invalid_email);
                break;
            case "registrationAction.email.conflict":
                errorMessage = getString(R.string.account_exists);
                break;
            case "registrationAction.purchaseCode.invalid":
                errorMessage = getString(R.string.invalid_code);
                break;
            case "registration.email.deactivated":
                errorMessage = getString(R.string.account_deactivated);
                break;
            case "registrationAction.captia":
                errorMessage = getString(R.string.invalid_captcha);
                break;
            case "otp.intergrity.check":
                // 验证码错误
                GATracker.trackEvent("account_signup", "show_yx_dialog", "wrong_verification_code");
                GATracker.trackEvent("account_signup", "show_wechat_login_dialog", "wrong_verification_code");
                errorMessage = getString(R.string.otp_not_match);
                break;
            case "password.too.weak":
                GATracker.trackEvent("account_signup", "show_yx_dialog", "password_too_weak");
                errorMessage = getString(R.string.mobile_create_password_too_simple);
                break;
            case "password.valueDoesNotMatch":
                errorMessage = getString(R.string.invalid_password);
                break;
            case "openid.invalid":
                LOGGER.warn("getRegisterErrorString(): openid.invalid - " + SystemUtils.getCurrentStackTraceAsString(3));
                errorMessage = getString(R.string.cant_register);
                break;
            case "openid.conflict":
                errorMessage = getString(R.string.google_openid_conflict_error);
                break;
            case "openid.associate":
                errorMessage = getString(R.string.google_openid_associate_error);
                break;
            case "validation.required.valueNotPresent":
                // A missing "sessionId" is reported as a verification code mismatch instead of a
                // missing field.
                if (!TextUtils.isEmpty(fieldName) && fieldName.equals("sessionId")) {
                    // 验证码错误
                    errorMessage = getString(R.string.otp_not_match);
                } else {
                    errorMessage = getString(R.string.must_supply) + " " + fieldName;
                }
                break;
            case "validation.expression.valueFailedExpression":
            case "validation.mask.valueDoesNotMatch":
                errorMessage = getString(R.string.invalid) + " " + fieldName;
                break;
            case "validation.minlength.valueTooShort":
                errorMessage = fieldName + " " + getString(R.string.too_short);
                break;
            case "validation.maxlength.valueTooLong":
                errorMessage = fieldName + " " + getString(R.string.too_long);
                break;
            case "validation.minvalue.valueBelowMinimum":
                errorMessage = fieldName + " " + getString(R.string.below_min);
                break;
            case "validation.maxvalue.valueAboveMaximum":
                errorMessage = fieldName + " " + getString(R.string.above_max);
                break;
            default:
                // Unknown codes fall back to the generic cannot-register message.
                errorMessage = getString(R.string.cant_register);
        }
        return errorMessage;
    }


}
