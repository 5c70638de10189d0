package com.evernote.ui.cooperation.member;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.obnevio.everconnection.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A space member's row gives the member list its name and its permission dropdown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class CooperationSpaceMemberListFragmentTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    @Test
    public void memberRowHolderTakesItsViews() {
        View row = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light)).inflate(R.layout.profile_shared_row, null);
        CooperationSpaceMemberListFragment.CoSpaceMemberViewHolder holder =
                new CooperationSpaceMemberListFragment().new CoSpaceMemberViewHolder(row, 1);
        assertNotNull(holder.tvName);
        assertNotNull(holder.spPermission);
    }
}
