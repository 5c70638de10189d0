/*
 * Static helpers for finding, converting and validating app accounts, mostly working on the list
 * from Global.accountManager(). Bundle lookups read a user id from intent or widget extras. For
 * legacy business users they switch to the personal or business view of the same user through
 * getLegacyPersonalAccountIfAvailable and getLegacyBusinessAccountIfAvailable, which scan the
 * account list for a matching user id and context. The methods that pick or close accounts from
 * the list are synchronized on the class. Other helpers order accounts, choose display names,
 * check account age, and validate email addresses and passwords.
 */
package com.evernote.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.util.Global;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class AppAccountManagerUtil
{

    public static final Logger LOGGER = Logger.getLogger(AppAccountManagerUtil.class);

    /**
     * Requires a local part of allowed characters, with optional dot-separated segments, then an @
     * and host labels of letters, digits or hyphens. The final label must be two or more letters,
     * so a host with no dot after the @ fails.
     */
    public static String EMAIL_REGEX = "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})";

    public static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);

    /**
     * Throws on any attempt to instantiate; the helpers are meant to be used statically.
     */
    public AppAccountManagerUtil()
    {
        throw new UnsupportedOperationException();
    }

    @NonNull
    public static List<AppAccountInfo> allAccountInfos()
    {
        final AppAccountManager am = Global.accountManager();
        // Collects the info of each account returned by getAccounts(), in that order.
        return toAccountInfos(am.getAccounts());
    }

    public static boolean areSameLegacyAccounts(@Nullable final AppAccount first, @Nullable final AppAccount second)
    {
        // True only when both accounts are non-null, are not equal by equals, and still share a
        // user id.
        return first != null
                && second != null
                && !first.equals(second)
                && first.getUserId() == second.getUserId();
    }

    public static synchronized void closeAllDbs()
    {
        final Iterable<? extends AppAccount> accounts;
        {
            final AppAccountManager am = Global.accountManager();
            accounts = am.getAccounts();
        }
        // Each account's helper is closed in turn. A failure for one account is logged and the
        // loop continues with the next.
        for (final AppAccount a : accounts)
        {
            try
            {
                final SQLiteOpenHelper dbHelper = a.getDatabaseHelper();
                dbHelper.close();
            }
            catch (Exception e)
            {
                LOGGER.error("Error while closing all DBs", e);
            }
        }
    }

    public static void copyUserId(@Nullable final Intent from, @Nullable final Intent to)
    {
        final AppAccountManager am = Global.accountManager();
        // Reads the account from the source intent and stores it on the target. What happens with
        // null intents or no account is decided by AppAccountManager.
        am.putAccount(to, am.getAccount(from));
    }

    public static boolean deviceHasGoogleAccount(Context context)
    {
        boolean result = false;
        // Any Throwable from the account lookup is swallowed, leaving false.
        try
        {
            final AccountManager mAccountManager = AccountManager.get(context);
            final Account[] accounts = mAccountManager.getAccountsByType("com.google");
            // One or more accounts of type com.google counts as having a Google account.
            result = accounts.length >= 1;
        }
        catch (Throwable ignore)
        {
        }
        return result;
    }

    @Nullable
    public static AppAccount getAccountLegacyExtras(@Nullable final Bundle data)
    {
        if (data == null)
        {
            return null;
        }
        // USER_ID extras take priority. The widget keys are only consulted when USER_ID yields no
        // account.
        final AppAccount account = getAccountLegacyExtrasUserId(data);
        if (account == null)
        {
            return getAccountLegacyWidget(data);
        }
        return account;
    }

    @Nullable
    public static AppAccount getAccountLegacyExtrasUserId(@NonNull Bundle data)
    {
        if (!data.containsKey("USER_ID"))
        {
            return null;
        }
        final AppAccountManager accountManager = Global.accountManager();
        // A USER_ID that is present but not stored as an int reads as 0 from getInt.
        final AppAccount account = accountManager.getAccount(data.getInt("USER_ID", 0));
        if (account == null)
        {
            return null;
        }
        else if (account.info().isUserLegacyBusinessAccount()
                && data.containsKey("BUSINESS_CONTEXT"))
        {
            // Only legacy business users whose extras carry BUSINESS_CONTEXT are switched. For
            // example, false on a business-context account returns the same user's personal
            // account if one is listed, else the account itself.
            return data.getBoolean("BUSINESS_CONTEXT", false)
                    ? getLegacyBusinessAccountIfAvailable(account)
                    : getLegacyPersonalAccountIfAvailable(account);
        }
        else
        {
            return account;
        }
    }

    @Nullable
    public static AppAccount getAccountLegacyWidget(@NonNull final Bundle data)
    {
        if (!data.containsKey("WIDGET_USER_ID"))
        {
            return null;
        }
        final AppAccountManager accountManager = Global.accountManager();
        // Works like the USER_ID lookup but is keyed by WIDGET_USER_ID, with the wanted context
        // given as an int in WIDGET_USER_CONTEXT.
        final AppAccount account = accountManager.getAccount(data.getInt("WIDGET_USER_ID", 0));
        if (account == null)
        {
            return null;
        }
        else if (account.info().isUserLegacyBusinessAccount()
                && data.containsKey("WIDGET_USER_CONTEXT"))
        {
            // 1 = personal context, 2 = business context, anything else keeps the account
            final int userContext = data.getInt("WIDGET_USER_CONTEXT", 0);
            if (userContext == 1)
            {
                return getLegacyPersonalAccountIfAvailable(account);
            }
            if (userContext == 2)
            {
                return getLegacyBusinessAccountIfAvailable(account);
            }
        }
        // Reached for non-legacy users, when the context key is missing, or when the context value
        // is neither 1 nor 2.
        return account;
    }

    /**
     * Provide the first business account available.
     */
    @Nullable
    public static synchronized AppAccount getBusinessAccountIfAvailable()
    {
        // Returns the first account, in getAccounts(false) order, whose context is business, or
        // null when none is.
        final AppAccountManager am = Global.accountManager();
        for (final AppAccount a : am.getAccounts(false))
        {
            if (a.isBusinessContext())
            {
                return a;
            }
        }
        return null;
    }

    /** Take the provided account and provide possibly the (even better) associated business account */
    @Nullable
    public static synchronized AppAccount getLegacyBusinessAccountIfAvailable(@Nullable final AppAccount account)
    {
        // An account that is null or already in business context is returned unchanged.
        if (account == null || account.isBusinessContext())
        {
            return account;
        }
        else if (!account.info().isUserLegacyBusinessAccount())
        {
            // A user that is not a legacy business account has no paired business view, so null is
            // returned rather than the given account.
            return null;
        }
        else
        {
            final AppAccountManager am = Global.accountManager();
            for (final AppAccount a : am.getAccounts(false))
            {
                // Matches on both user id and business context. If no such account is listed, the
                // original account is returned after the loop.
                if (a.getUserId() == account.getUserId()
                        && a.isBusinessContext())
                {
                    return a;
                }
            }
        }
        return account;
    }

    /** Take the provided account and provide possibly the (even better) associated personal account */
    @Nullable
    public static synchronized AppAccount getLegacyPersonalAccountIfAvailable(@Nullable final AppAccount account)
    {
        // An account that is null or already in personal context is returned unchanged.
        if (account == null || account.isPersonalContext())
        {
            return account;
        }
        else if (!account.info().isUserLegacyBusinessAccount())
        {
            // A user that is not a legacy business account yields null here as well.
            return null;
        }
        else
        {
            final AppAccountManager am = Global.accountManager();
            for (final AppAccount a : am.getAccounts(false))
            {
                // Matches on both user id and personal context. If none is found, the original
                // account comes back.
                if (a.getUserId() == account.getUserId()
                        && a.isPersonalContext())
                {
                    return a;
                }
            }
        }
        return account;
    }

    public static int getUserIdCompat(AppAccount account)
    {
        if (account == null)
        {
            return 0;
        }

        // The personal view of a legacy business user gets a negated id, so the two views stay
        // distinct. For example, user 1234 gives -1234 in personal context and 1234 in business
        // context; a null account gives 0.
        return account.isPersonalContext() && account.info().isUserLegacyBusinessAccount()
                ? -account.getUserId()
                : account.getUserId();
    }

    public static boolean isNewUser(final AppAccount account)
    {
        final long differenceInMsec = System.currentTimeMillis() - account.info().getAccountCreatedDate();
        final long weekInMsec = TimeUnit.DAYS.toMillis(7);
        // True when the creation date, read as epoch milliseconds, is less than 7 days
        // (604,800,000 ms) ago. A creation date in the future also counts as new.
        return differenceInMsec < weekInMsec;
    }

    public static boolean isValidEmail(String email)
    {
        // The whole string must match both Android's EMAIL_ADDRESS pattern and the stricter
        // EMAIL_PATTERN.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
                && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Sorts by ascending user id. Within one user id the non-business account comes before the
     * business one, and equal accounts compare as 0.
     */
    public static final Comparator<AppAccount> NATURAL_ACCOUNT_ORDER = new Comparator<AppAccount>()
    {
        @Override
        public int compare(final AppAccount lhs, final AppAccount rhs)
        {
            if (lhs.equals(rhs))
            {
                return 0;
            }
            final int userId = lhs.getUserId();
            final int rightId = rhs.getUserId();
            if (userId == rightId)
            {
                // business accounts to the end
                return lhs.isBusinessContext() ? 1 : -1;
            }
            // Compares the ids instead of subtracting them, so ids far apart cannot overflow an
            // int.
            return userId < rightId ? -1 : 1;
        }
    };

    @NonNull
    public static List<AppAccountInfo> toAccountInfos(@Nullable final Iterable<? extends AppAccount> accounts)
    {
        // A null iterable yields an empty mutable list, never null.
        final List<AppAccountInfo> accountInfos = new ArrayList<>();
        if (accounts != null)
        {
            for (final AppAccount account : accounts)
            {
                accountInfos.add(account.info());
            }
        }
        return accountInfos;
    }

    public static final Function<AppAccount, String> USER_CONTEXT_STRING_MAPPER = new Function<AppAccount, String>()
    {
        @Override
        public String apply(final AppAccount a) throws Exception
        {
            final boolean isBusinessContext = a.isBusinessContext();
            final AppAccountInfo ai = a.info();
            // An account in business context shows the business name; any other account shows its
            // own name.
            return isBusinessContext ? ai.getBusinessName() : ai.getName();
        }
    };

    /**
     * If extra is required, the password must have at least 6 characters.
     * A password may have at most 64 characters and must match
     * ^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\[\]\\-]{6,64}$,
     * unless extra isn't required and it is shorter than 6 characters.
     *
     * @param context A context to get the String resources
     * @param password The password to validate
     * @param extraRequired Whether extra rules are required
     * @return If there's an error the error text to show, otherwise null
     */
    @Nullable
    public static String validatePassword(@NonNull final Activity context, @Nullable final String password, boolean extraRequired)
    {
        // Generic message made of two resource strings joined by a space. It is returned for a
        // null password and for pattern failures.
        final String defaultError = context.getString(com.obnevio.everconnection.R.string.invalid_password) + " "
                + context.getString(com.obnevio.everconnection.R.string.please_try_again);
        if (password == null)
        {
            return defaultError;
        }
        // The length and pattern checks run on the trimmed text, so leading and trailing spaces
        // are ignored.
        final String passwordTrimmed = password.trim();
        final Plurr plurr = Components.INSTANCE.find(context, PlurrComponent.class).plurr();
        // With extraRequired set, a password such as "abc" or an empty one fails here, and the
        // plural message is filled in with N=6.
        if (extraRequired && (TextUtils.isEmpty(passwordTrimmed) || passwordTrimmed.length() < 6))
        {
            return plurr.format(com.obnevio.everconnection.R.string.plural_password_too_short, "N", Integer.toString(6));
        }
        // More than 64 characters fails whatever extraRequired says, before the pattern is
        // checked.
        if (passwordTrimmed.length() > 64)
        {
            return plurr.format(com.obnevio.everconnection.R.string.plural_password_too_long, "N", Integer.toString(64));
        }
        // Accepts only 6 to 64 of the listed letters, digits and symbols, so inner spaces or other
        // characters fail.
        final boolean valid = passwordTrimmed.matches("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$");
        // A pattern failure only becomes an error when extra rules apply or the trimmed text has
        // at least 6 characters. Without extraRequired, "abc" or "" returns null.
        if (!valid)
        {
            // unable to accept this password
            if (extraRequired || (!TextUtils.isEmpty(passwordTrimmed) && passwordTrimmed.length() >= 6))
            {
                return defaultError;
            }
        }
        return null;
    }
}
