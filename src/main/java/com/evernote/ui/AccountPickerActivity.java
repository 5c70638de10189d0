/*
 * Lists the signed-in accounts and returns the one the user taps to the calling activity as
 * RESULT_OK data, or RESULT_CANCELED on back. Bit flags in the launch intent choose the layout and
 * whether emails replace display names. They also choose whether the incoming or active account is
 * highlighted. Before listing, the screen finishes at once if nobody is logged in or, on a fresh
 * start, if an account lacks a database path. Picking a business account with no default business
 * notebook first opens a notebook screen, and the choice waits in mPendingResult until that screen
 * returns.
 */
package com.evernote.ui;

import android.content.Intent;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.state.State;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountBundler;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.AppAccountManager;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.validation.ENDatabaseCorruptionException;
import com.obnevio.everconnection.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountPickerActivity extends EvernoteActivity {

    /**
     * Intent int extra holding a bitwise OR of the MODE_ flags; onCreate keeps
     * MODE_SWITCH_ACCOUNTS_SCREEN when it is absent.
     */
    public static final String EXTRA_SHOW_MODE = "EXTRA_SHOW_MODE";

    public static final int MODE_SHORT_FORMAT = 1;
    public static final int MODE_SHOW_USER_EMAIL_ONLY = 2;
    /**
     * Not a single bit: 3 equals MODE_SHORT_FORMAT | MODE_SHOW_USER_EMAIL_ONLY, so passing it
     * turns on both the short layout and email-only labels.
     */
    public static final int MODE_SMALL_SELECTOR = 3;
    public static final int MODE_SHOW_SELECTED = 4;
    public static final int MODE_SHOW_DIVIDERS = 8;

    /**
     * 4 | 8 = 12, so this mode highlights the selected account and sets the dividers flag but
     * keeps the full layout and display names.
     */
    public static final int MODE_SWITCH_ACCOUNTS_SCREEN = MODE_SHOW_SELECTED | MODE_SHOW_DIVIDERS;

    /**
     * Request code that onActivityResult matches to recognise the default-notebook screen's
     * answer.
     */
    public static final int REQ_DEFAULT_BUSINESS_NOTEBOOK = 1;
    public final AppAccountManager mAccountManager = Global.accountManager();
    public int mShowMode = MODE_SWITCH_ACCOUNTS_SCREEN;
    /**
     * Row to highlight; it is only assigned when MODE_SHOW_SELECTED is on, otherwise it stays null
     * and no row is marked selected.
     */
    public AppAccount mSelectedAccount;

    /**
     * Account chosen while the default-notebook screen is open; kept in saved state so the choice
     * survives recreation of this activity before that screen returns.
     */
    @State(AppAccountBundler.class)
    public AppAccount mPendingResult;

    /**
     * A null account yields RESULT_CANCELED and any other yields RESULT_OK with the account in the
     * data intent. A business account whose info has no default business notebook, unless the test
     * pref suppresses the dialog, is parked in mPendingResult and the notebook screen is started
     * instead; the picker then stays open until onActivityResult calls exit again.
     */
    public void exit(@Nullable AppAccount account) {
        if (account != null && account.isBusinessContext()
                && TextUtils.isEmpty(account.info().getDefaultBusinessNotebook())
                && !Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getValue()) {
            mPendingResult = account;
            Intent intent = new Intent(this, DefaultBusinessNotebookActivity.class);
            Global.accountManager().putAccount(intent, account);
            startActivityForResult(intent, REQ_DEFAULT_BUSINESS_NOTEBOOK);
            return;
        }

        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            mAccountManager.putAccount(intent, account);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Each is* check tests one bit of mShowMode; with mode 12, isShowSelected and isShowDividers
     * are true, isShortFormat and isShowEmailsOnly false.
     */
    public final boolean isShortFormat() {
        return ((mShowMode & MODE_SHORT_FORMAT) != 0);
    }

    public final boolean isShowDividers() {
        return ((mShowMode & MODE_SHOW_DIVIDERS) != 0);
    }

    public final boolean isShowEmailsOnly() {
        return ((mShowMode & MODE_SHOW_USER_EMAIL_ONLY) != 0);
    }

    public final boolean isShowSelected() {
        return ((mShowMode & MODE_SHOW_SELECTED) != 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_DEFAULT_BUSINESS_NOTEBOOK:
                // exit runs the business-notebook check again, so if the account still has no
                // default notebook the notebook screen is started once more.
                if (resultCode == RESULT_OK && mPendingResult != null) {
                    exit(mPendingResult);
                } else {
                    // Cancelled, or nothing parked: drop the pending account and leave the picker
                    // open so another account can be chosen.
                    mPendingResult = null;
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        exit(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra the field keeps its default of 12, the switch-accounts screen.
        mShowMode = getIntent().getIntExtra(EXTRA_SHOW_MODE, mShowMode);
        setContentView(isShortFormat() ? R.layout.account_picker_short : R.layout.account_picker);

        if (isShowSelected()) {
            // Reads the account put into the launch intent (as IntentBuilder.setSelectedAccount
            // does) through the manager's getAccountOrActive.
            mSelectedAccount = mAccountManager.getAccountOrActive(getIntent());
        }
        if (!Global.accountManager().isLoggedIn()) {
            // When mPendingResult is null the caller gets RESULT_CANCELED.
            exit(mPendingResult);
            return;
        }
        // The database check runs only on a fresh start, not when recreated from saved state.
        if (savedInstanceState == null && !validateLoggedInAccounts()) {
            exit(mPendingResult);
            return;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        AccountAdapter adapter = new AccountAdapter();
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (!isShortFormat()) {
            // Very customized presentation.
            findViewById(R.id.title_divider).setVisibility(View.GONE);
            View titleView = findViewById(R.id.title);
            titleView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // With a title 400 wide the rectangle spans -100 to 600 across and starts 100
                    // above the view, while its bottom edge matches the view's.
                    outline.setRect(-100, -100, view.getWidth() + 200, view.getHeight());
                }
            });
        }

    }

    /**
     * Returns false at the first account whose database path is null, logging and toasting its
     * user id; a corruption exception leaves the path null and so also fails. An IOException is
     * only logged and toasted and the loop moves on, so it does not fail the check. With no
     * accounts the result is true.
     */
    public final boolean validateLoggedInAccounts() {
        for (AppAccountInfo info : AppAccountManagerUtil.allAccountInfos()) {
            try {
                String dbPath = null;
                try {
                    dbPath = EvernoteDatabaseHelper.getDBfilePath(this, info);
                } catch (ENDatabaseCorruptionException e) {
                    LOGGER.error(e);
                }

                if (dbPath == null) {
                    LOGGER.error(info.getUserId() + " does NOT have a database");
                    ToastUtils.showToast(info.getUserId() + " does NOT have a database");
                    return false;
                }

            } catch (IOException e) {
                LOGGER.error(e);
                ToastUtils.showToast("Error while fetching database path");
            }
        }
        return true;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }


    /**
     * The intent targets this activity through the application context; build hands back the held
     * intent itself, so setter calls made after build still change an intent already returned.
     */
    static public final class IntentBuilder {

        public final Intent mIntent;

        public IntentBuilder() {
            mIntent = new Intent(Evernote.getEvernoteApplicationContext(), AccountPickerActivity.class);
        }

        public Intent build() {
            return mIntent;
        }

        /**
         * Stores the account in the same intent that onCreate reads back when MODE_SHOW_SELECTED
         * is set.
         */
        public IntentBuilder setSelectedAccount(@Nullable AppAccount account) {
            Global.accountManager().putAccount(mIntent, account);
            return this;
        }
    }

    public class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        /**
         * Copied into a new list at construction and sorted by NATURAL_ACCOUNT_ORDER, so later
         * account changes are not shown until a new adapter is made.
         */
        public List<AppAccount> mAccounts = new ArrayList<>(mAccountManager.getAccountsAsList(false));

        public AccountAdapter() {
            Collections.sort(mAccounts, AppAccountManagerUtil.NATURAL_ACCOUNT_ORDER);
        }

        @Override
        public int getItemCount() {
            return mAccounts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the layout resource id itself, which onCreateViewHolder inflates
            // directly.
            if (isShortFormat())
                return R.layout.account_picker_short_item;
            return R.layout.account_picker_item;
        }

        public final boolean isLastPosition(int position) {
            return position == getItemCount() - 1;
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            final AppAccount account = mAccounts.get(position);

            final AppAccountInfo info = account.info();
            AppAccountManagerUtil.getUserIdCompat(account);
            if (isShowEmailsOnly()) {
                holder.mUserNameView.setText(info.getUserEmail());
            } else {
                holder.mUserNameView.setText(info.getDisplayUsername());
            }
            // Relies on AppAccount.equals, so an equal account from the intent marks this row even
            // when it is a different instance.
            boolean isSelected = mSelectedAccount != null && mSelectedAccount.equals(account);
            holder.mContainer.setSelected(isSelected);
            // A tap goes through exit, which may divert a business account to the notebook screen
            // instead of finishing.
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit(account);
                }
            });

            // Business rows hide the avatar and show a badge, plus the business name unless
            // emails-only mode is on; personal rows show the avatar. Each branch sets every
            // visibility, because a recycled holder keeps the state of its previous row.
            if (account.isBusinessContext()) {
                holder.mAvatarImageView.setVisibility(View.GONE);
                holder.mBusinessIcon.setVisibility(View.VISIBLE);
                if (isShowEmailsOnly()) {
                    holder.mBusinessNameView.setVisibility(View.GONE);
                } else {
                    holder.mBusinessNameView.setVisibility(View.VISIBLE);
                    holder.mBusinessNameView.setText(info.getBusinessName());
                }
            } else {
                holder.mAvatarImageView.setVisibility(View.VISIBLE);
                holder.mBusinessIcon.setVisibility(View.GONE);
                holder.mBusinessNameView.setVisibility(View.GONE);

                holder.mAvatarImageView.setAccount(account);
                holder.mAvatarImageView.setUrl(info.getPhotoUrl());
            }

        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new AccountViewHolder(root);
        }

    }

    /**
     * Both item layouts must define these ids; a missing one leaves its field null and
     * onBindViewHolder would then throw.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {
        public final View mContainer;
        public final AvatarImageView mAvatarImageView;
        public final View mBusinessIcon;
        public final TextView mUserNameView;
        public final TextView mBusinessNameView;

        public AccountViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.account_picker_item_container);
            mAvatarImageView = itemView.findViewById(R.id.avatar);
            mBusinessIcon = itemView.findViewById(R.id.business_badge);
            mUserNameView = itemView.findViewById(R.id.user_name);
            mBusinessNameView = itemView.findViewById(R.id.business_name);
        }
     }

}
