/*
 * Serves as a base for preference screens hosted by EvernotePreferenceActivity. It keeps the host
 * activity from onCreate, uses it for the account, the list padding and the resume callback, and
 * removes list dividers once the view exists. Because onCreate runs before onCreateView, mActivity
 * is already set by the time initListViewPadding reads it.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

/**
 * Base class for Evernote preference fragments. Reports itself to
 * {@link EvernotePreferenceActivity#onChildPreferenceFragmentResumed} when resumed.
 */
public class EvernotePreferenceFragment extends PreferenceFragment
{
    public static final Logger LOGGER = Logger.getLogger("EvernotePreferenceFragment");
    public EvernotePreferenceActivity mActivity;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast throws if the host activity is not an EvernotePreferenceActivity.
        mActivity = (EvernotePreferenceActivity) getActivity();
    }

    @NonNull
    public AppAccount getAccount() {
        AppAccount account = null;

        // The account is taken from the host activity when there is one. Otherwise it is taken
        // from the fragment arguments, and if those give none, the account manager's default
        // account is used.
        if (mActivity != null) {
            account = mActivity.getAccount();
        } else {
            // try grab the account from the arguments.
            account = Global.accountManager().getAccount(getArguments());
            if (account == null) {
                // as a fallback, grab the default account.
                account = Global.accountManager().getAccount();
            }
        }
        return account;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView = view.findViewById(android.R.id.list);
        // The padding is applied as soon as the list view is found, before the base class finishes
        // setting up the view.
        initListViewPadding(listView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(listView != null) {
            listView.setDivider(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Lets the host activity know which child preference screen is now showing.
        if (mActivity != null) {
            mActivity.onChildPreferenceFragmentResumed(this);
        }
    }

    public void initListViewPadding(ListView listView) {
        initListViewPadding(listView, false);
    }

    public void initListViewPadding(ListView listView, boolean halfBottomPadding) {
        if (listView == null) {
            return;
        }
        // Turning off clipping lets list items scroll under the padding, instead of the padding
        // staying as an empty band.
        listView.setClipToPadding(false);
        int padding = mActivity.getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding);
        int bottomPadding = mActivity.getResources().getDimensionPixelOffset(R.dimen.pref_listview_bottom_padding);
        // Integer division rounds down, so a bottom padding of 33 px becomes 16 px.
        if(halfBottomPadding) {
            bottomPadding /= 2;
        }
        listView.setPadding(padding, 0, padding, bottomPadding);
    }
}
