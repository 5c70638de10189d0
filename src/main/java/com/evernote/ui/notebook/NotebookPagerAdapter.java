/*
 * A single-page pager adapter for the notebook list. The constructor records the sort order and
 * the page mode. For STACK mode it keeps the stack name; for the other modes it keeps the business
 * name and a title. getItem builds a NotebookListPageFragment whose arguments hold the mode, the
 * sort order and, for stacks only, the stack name.
 */
package com.evernote.ui.notebook;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

public class NotebookPagerAdapter extends EvernoteFragmentStatePagerAdapter {
    public static final Logger LOGGER = Logger.getLogger("NotebookPagerAdapter");

    public String mFragmentTitle;
    public String mBusinessName;
    public String mStackToDisplay;
    public int mSortOrder;
    public int mPageMode;

    /**
     * Bundle keys that getItem uses for the page fragment's arguments.
     */
    public static final String FRAGMENT_TYPE = "1";
    public static final String SORT_ORDER = "2";
    public static final String STACK_NAME = "3";

    /**
     * The allowed values of mPageMode. getItem throws for any other value.
     */
    public static final int BUSINESS_NOTEBOOKS = 1;
    public static final int PERSONAL_NOTEBOOKS = 2;
    public static final int STACK = 3;

    public NotebookPagerAdapter(FragmentManager fm, NotebookFragment fragment, int mode, String name,
                         int sortOrder) {
        super(fm);
        mSortOrder = sortOrder;
        mPageMode = mode;
        // In STACK mode mFragmentTitle stays null, so getPageTitle returns null. mBusinessName is
        // stored but not read anywhere in this class.
        if (mode == STACK) {
            mStackToDisplay = name;
        } else {
            mBusinessName = name;
            mFragmentTitle = fragment.mActivity.getString(R.string.notebooks_all_caps);
        }
    }

    public NotebookListPageFragment getFragment(int position) {
        return (NotebookListPageFragment) getFragmentAtPosition(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on every call. The base state adapter decides when to call this
        // method.
        Fragment fragment = new NotebookListPageFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE, mPageMode);
        args.putInt(SORT_ORDER, mSortOrder);
        switch (mPageMode) {
            case BUSINESS_NOTEBOOKS:
            case PERSONAL_NOTEBOOKS:
                break;
            case STACK:
                args.putString(STACK_NAME, mStackToDisplay);
                break;
            default:
                // An invalid mode is accepted by the constructor and only fails here, when the
                // page is created.
                throw new RuntimeException("getItem - invalid mPageMode value");
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitle;
    }

    @Override
    public int getCount() {
        // There is always exactly one page, which is why getItem and getPageTitle ignore position.
        return 1;
    }

}
