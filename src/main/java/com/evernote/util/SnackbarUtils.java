/*
 * Shows Snackbars from anywhere in the app, including a custom context Snackbar that names the
 * active account. The generic showSnackbar overloads fill in defaults (no view, no action,
 * duration 0) and all end in the five-argument version, which falls back to the root view of the
 * activity on screen. The context Snackbar is built by making an empty HackedSnackbar, restyling
 * it through getCustomSnackbarView and filling in the inflated layout; the delayed variants post
 * that work to the main-thread HANDLER.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.HackedSnackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.annotation.SupportLibHack;
import com.evernote.client.AppAccount;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.everconnection.R;

public class SnackbarUtils {

    public static final Logger LOGGER = Logger.getLogger("SnackbarUtils");
    /**
     * Bound to the main looper, so delayed context Snackbars are built and shown on the UI thread,
     * whatever thread scheduled them.
     */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    // Standard 2.5 second delay
    public static final long STANDARD_DELAY = 2500;

    /**
     * Marker annotation for duration parameters; it declares no members and enforces nothing by
     * itself.
     */
    public @interface SnackbarDuration {}

    /**
     * Restyles the Snackbar's own view (background colour, zero padding, zero weight on its text
     * and action children) and inflates layoutId into it under a dark theme overlay. Because
     * attachToRoot is true, the returned ViewGroup is the Snackbar view itself. Returns null only
     * for a null snackbar.
     */
    public static ViewGroup getCustomSnackbarView(
            final int layoutId, final Activity activity, final HackedSnackbar snackbar) {
        if (snackbar == null) {
            return null;
        }
        ViewGroup snackbarLayout = (ViewGroup) snackbar.getView();
        snackbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.snackbar_bg));
        snackbarLayout.setPadding(0, 0, 0, 0);
        // Zero weight and padding on the built-in text and action views stop them from taking
        // space beside the inflated custom layout.
        for (int id : new int[]{com.obnevio.album.R.id.snackbar_text, com.obnevio.album.R.id.snackbar_action}) {
            ((LinearLayout.LayoutParams) snackbarLayout.findViewById(id).getLayoutParams()).weight = 0;
            snackbarLayout.findViewById(id).setPadding(0, 0, 0, 0);
        }
        final Context context =
                new ContextThemeWrapper(activity, com.radaee.R.style.ThemeOverlay_AppCompat_Dark);
        return (ViewGroup) LayoutInflater.from(context).inflate(
                layoutId, snackbarLayout, true
        );
    }

    /**
     * Shows a short Snackbar with the account's name, or its email when the name is empty, plus
     * its avatar. It does nothing unless the user has both personal and business accounts and the
     * given account is the active one.
     */
    @SuppressLint("Range")
    @SupportLibHack
    public static void showContextSnackbar(final Activity activity, final AppAccount account, final ViewGroup container) {
        if (activity == null) {
            LOGGER.error("showContextSnackbar activity is null");
            return;
        }
        if (container == null) {
            LOGGER.error("showContextSnackbar container is null");
            return;
        }
        if (account == null || !Global.accountManager().hasPersonalAndBusinessAccounts()) {
            return;
        }
        // This check runs when the Snackbar is shown, so a delayed call scheduled before an
        // account switch shows nothing for the old account.
        if (!account.equals(Global.accountManager().getAccount())) {
            LOGGER.warn("showContextSnackbar(): called with non-active account, returning...");
            return;
        }
        // The text is empty because the custom layout inflated next carries all the content.
        final HackedSnackbar snackbar = HackedSnackbar.make(container, "", HackedSnackbar.LENGTH_SHORT);
        final ViewGroup snackbarLayout = getCustomSnackbarView(R.layout.snackbar_context_layout, activity, snackbar);
        if (TextUtils.isEmpty(account.info().getName())) {
            ((TextView) snackbarLayout.findViewById(R.id.en_text1))
                    .setText(account.info().getUserEmail());
        } else {
            ((TextView) snackbarLayout.findViewById(R.id.en_text1))
                    .setText(account.info().getName());
        }

        // A business context shows the business name on a second line and the business avatar;
        // otherwise only the personal avatar is shown, loaded from the user's profile picture URL.
        if (account.isBusinessContext()) {
            snackbarLayout.findViewById(R.id.en_text2).setVisibility(View.VISIBLE);
            ((TextView) snackbarLayout.findViewById(R.id.en_text2))
                    .setText(account.info().getBusinessName());
        }

        if (account.isBusinessContext()) {
            snackbarLayout.findViewById(R.id.business_avatar).setVisibility(View.VISIBLE);
        } else {
            AvatarImageView avatarImageView = (AvatarImageView) snackbarLayout
                    .findViewById(R.id.personal_avatar);
            avatarImageView.setVisibility(View.VISIBLE);
            avatarImageView.setUrl(account.identityUtil().
                    findEvernoteUserProfilePictureUrl(account.getUserId()));
        }
        snackbar.show();
    }

    public static void showContextSnackbarDelayed(final Activity activity, final AppAccount account, final ViewGroup container) {
        showContextSnackbarDelayed(activity, account, container, STANDARD_DELAY);
    }

    /**
     * Every check in showContextSnackbar runs only when the delay expires, against the state at
     * that time.
     */
    public static void showContextSnackbarDelayed(final Activity activity, final AppAccount account, final ViewGroup container, long delayMS) {
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                showContextSnackbar(activity, account, container);
            }
        }, delayMS);
    }

    public static void showSnackbar(CharSequence text) {
        showSnackbar(text, 0);
    }

    /**
     * The text is resolved from the application context, so no activity is needed to build it.
     */
    @AnyThread
    public static void showSnackbar(@StringRes final int textId) {
        showSnackbar(Evernote.getEvernoteApplicationContext().getString(textId), 0);
    }

    public static void showSnackbar(@NonNull CharSequence text, @Nullable CharSequence actionText, @Nullable View.OnClickListener listener) {
        showSnackbar(null, text, actionText, listener, 0);
    }

    @AnyThread
    public static void showSnackbar(final View view, @NonNull final CharSequence text, @Nullable final CharSequence actionText, @Nullable final View.OnClickListener listener) {
        showSnackbar(view, text, actionText, listener, 0);
    }

    @AnyThread
    public static void showSnackbar(@NonNull final CharSequence text, @SnackbarDuration int duration) {
        showSnackbar(null, text, duration);
    }

    public static void showSnackbar(View view, @StringRes final int textId, @SnackbarDuration int duration) {
        showSnackbar(view, Evernote.getEvernoteApplicationContext().getString(textId), duration);
    }

    @AnyThread
    public static void showSnackbar(@Nullable final View view, @NonNull final CharSequence text, @SnackbarDuration int duration) {
        showSnackbar(view, text, null, null, duration);
    }

    /**
     * Every other showSnackbar overload ends here. A null view is replaced by the root view of the
     * on-screen activity when that is a BetterFragmentActivity; if no view is found, the failure
     * is only logged and nothing is shown.
     */
    @AnyThread
    public static void showSnackbar(@Nullable final View view, @NonNull final CharSequence text,
            @Nullable final CharSequence actionText, @Nullable final View.OnClickListener listener,
            @SnackbarDuration int duration) {
        View usedView = view;
        if (usedView == null) {
            Activity activity = Global.visibility().getActivityOnScreen();
            if (activity instanceof BetterFragmentActivity) {
                usedView = ((BetterFragmentActivity) activity).getRootView();
            }
        }

        if (usedView != null) {
            final HackedSnackbar snackbar = HackedSnackbar.make(usedView, text, duration);
            // An action needs both a label and a listener; if either is missing, the Snackbar
            // shows text only.
            if (actionText != null && listener != null) {
                snackbar.setAction(actionText, listener);
            }

            snackbar.show();
        } else {
            LOGGER.error("showSnackbar(): failed to show snackbar, activity is null.");
        }
    }
}
