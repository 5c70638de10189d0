/*
 * Adapts a list of accounts for a spinner, building each row with one of four item factories
 * chosen by two things: whether the account is in a business context, and whether the row is the
 * collapsed view or a dropdown entry. getView and getDropDownView turn an account into a small
 * data object and pass it, with the recycled view, to the chosen factory. The lookup helpers scan
 * the same list to find the first personal account, the first business account or a given account.
 */
package com.evernote.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.evernote.client.AppAccount;
import com.obnevio.everconnection.R;

import java.util.List;

public class AccountSpinnerAdapter extends BaseAdapter {

    public Activity mActivity;
    public List<AppAccount> mAccounts;
    public BizAcctListItemFactory mCollapsedBizItemFactory;
    public BizAcctListItemFactory mDropdownBizItemFactory;
    public PersonalAcctListItemFactory mCollapsedPersonalItemFactory;
    public PersonalAcctListItemFactory mDropdownPersonalItemFactory;


    /**
     * Uses the app's default layouts for the four row kinds.
     */
    public AccountSpinnerAdapter(Activity activity, List<AppAccount> accounts) {
        this(activity, accounts, R.layout.account_spinner_item_personal,
                R.layout.account_spinner_item_personal_dropdown, R.layout.account_spinner_item_business,
                R.layout.account_spinner_item_business_dropdown);
    }

    /**
     * Each of the four layouts gets its own factory, so collapsed and dropdown rows can differ for
     * both personal and business accounts.
     */
    public AccountSpinnerAdapter(Activity activity, List<AppAccount> accounts, int collapsedPersonalAccountLayoutId,
                                 int dropdownPersonalAccountLayoutId, int collapsedBusinessAccountLayoutId,
                                 int dropdownBusinessAccountLayoutId) {
        mActivity = activity;
        mAccounts = accounts;
        mCollapsedPersonalItemFactory = new PersonalAcctListItemFactory(collapsedPersonalAccountLayoutId);
        mDropdownPersonalItemFactory = new PersonalAcctListItemFactory(dropdownPersonalAccountLayoutId);
        mCollapsedBizItemFactory = new BizAcctListItemFactory(collapsedBusinessAccountLayoutId);
        mDropdownBizItemFactory = new BizAcctListItemFactory(dropdownBusinessAccountLayoutId);
    }

    @Override
    public int getCount() {
        return mAccounts.size();
    }

    @Override
    public AppAccount getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are stable only while the list order stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AppAccount account = getItem(position);
        // Business-context accounts use the business factory and all others the personal one; the
        // incoming view is passed along for reuse.
        if (account.isBusinessContext()) {
            view = mCollapsedBizItemFactory.getView(view, parent, getBusinessAccountData(account));
        } else {
            view = mCollapsedPersonalItemFactory.getView(view, parent, getPersonalAcctData(account));
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        AppAccount account = getItem(position);
        if (account.isBusinessContext()) {
            view = mDropdownBizItemFactory.getView(view, parent, getBusinessAccountData(account));
        } else {
            view = mDropdownPersonalItemFactory.getView(view, parent, getPersonalAcctData(account));
        }

        return view;
    }

    @NonNull
    public final BizAcctListItemFactory.Data getBusinessAccountData(AppAccount account) {
        BizAcctListItemFactory.Data data = new BizAcctListItemFactory.Data();
        data.mName = account.info().getName();
        data.mBusinessName = account.info().getBusinessName();
        return data;
    }

    @NonNull
    public final PersonalAcctListItemFactory.Data getPersonalAcctData(AppAccount account) {
        PersonalAcctListItemFactory.Data data = new PersonalAcctListItemFactory.Data();
        data.mAccount = account;
        data.mName = account.info().getName();
        data.mAvatarUrl = account.info().getPhotoUrl();
        return data;
    }

    /**
     * @return the position of the personal account item, or -1 if not found
     */
    public int getPersonalItemListPos() {
        // Returns the index of the first account not in a business context.
        for (int i = 0; i < mAccounts.size(); i++) {
            if (!mAccounts.get(i).isBusinessContext()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * @return the position of the business account item, or -1 if not found
     */
    public int getBusinessItemListPos() {
        for (int i = 0; i < mAccounts.size(); i++) {
            if (mAccounts.get(i).isBusinessContext()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * @return the position of the given account, or -1 if not found
     */
    public int getPositionByAccount(AppAccount targetAcct) {

        // A null target returns -1 without scanning the list.
        if (targetAcct == null) {
            return -1;
        }

        for (int i = 0; i < mAccounts.size(); i++) {
            AppAccount account = mAccounts.get(i);
            // Matching uses equals, so an equal account object counts as found even when it is a
            // different instance.
            if (account.equals(targetAcct)) {
                return i;
            }
        }

        return -1;
    }
}
