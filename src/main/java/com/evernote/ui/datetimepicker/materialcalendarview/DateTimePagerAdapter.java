/*
 * Backs a two-page pager with a date page at position 0 and a time page at position 1. Both
 * fragments are created once with the adapter and returned on every request. Page type and
 * position are the same number, so the type helpers return their argument unchanged. Titles come
 * from the application's string resources.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.obnevio.everconnection.R;

public class DateTimePagerAdapter extends EvernoteFragmentPagerAdapter
{
    public static final int DATE = 0;
    public static final int TIME = 1;

    public Fragment[] mFragments = {
            new DatePageFragment(),
            new TimePageFragment()
    };

    public DateTimePagerAdapter(FragmentManager fm) {
        super(fm);
        Evernote.getEvernoteApplicationContext().getResources();
    }

    @Override
    public Fragment getItem(final int position) {
        // Positions outside 0 and 1 yield null rather than an array index exception.
        return (position>=0 && position<getCount() ? mFragments[position] : null);
    }

    public int getPositionFromType(int type) {
        return type;
    }

    public int getFragmentType(int position) {
        return position;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        int type = getFragmentType(position);
        switch (type)
        {
            case DATE:
                Resources res = Evernote.getEvernoteApplicationContext().getResources();
                return res.getString(R.string.date_tab_title);
            case TIME:
                res = Evernote.getEvernoteApplicationContext().getResources();
                return res.getString(R.string.time_tab_title);
        }
        // Reached for any position other than DATE or TIME.
        throw new RuntimeException("invalid type");
    }

    @Override
    public int getCount()
    {
        return 2;
    }
}
