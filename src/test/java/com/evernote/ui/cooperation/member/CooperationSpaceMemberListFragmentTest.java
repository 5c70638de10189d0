/*
 * Inflates a member row and the role dropdown under an AppCompat theme. It checks that the view
 * holder finds the name and permission views, and that the adapter's last dropdown entry is
 * labelled as removal. It also checks that the presenter maps that same position to the remove
 * role and maps a missing role to a fixed selection.
 */
package com.evernote.ui.cooperation.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberPresenter;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberRoleAdapter;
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
        // CoSpaceMemberViewHolder is an inner class, so creating it needs a fragment instance. The
        // fragment is never attached, and the constructor finds its views in the row it is given.
        CooperationSpaceMemberListFragment.CoSpaceMemberViewHolder holder =
                new CooperationSpaceMemberListFragment().new CoSpaceMemberViewHolder(row, 1);
        assertNotNull(holder.tvName);
        assertNotNull(holder.spPermission);
    }

    /** The dropdown row that a manager picks to remove a member says so (the last role position removes). */
    @Test
    public void lastRoleRowRemovesTheMember() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        // setItemLayout is called before getDropDownView so that each dropdown row is built from
        // the layout that holds permissions_text.
        CooperationSpaceMemberRoleAdapter adapter = new CooperationSpaceMemberRoleAdapter(context, true);
        adapter.setItemLayout(R.layout.profile_sharing_spinner_dropdown_row);
        // The adapter's last position and the presenter's remove role must stay aligned. Adding or
        // reordering roles in only one of the two would break this pair of assertions.
        int last = adapter.getCount() - 1;
        // The FrameLayout is only a parent for inflation, and the null convertView forces a new
        // row.
        View row = adapter.getDropDownView(last, null, new FrameLayout(context));
        // The label is compared against English text, so this assertion depends on the default
        // locale's strings.
        assertEquals("Remove", ((TextView) row.findViewById(R.id.permissions_text)).getText().toString());
        assertEquals(CooperationSpaceMemberPresenter.SPACE_MEMBER_REMOVE,
                CooperationSpaceMemberPresenter.getRoleFromSelection(last));
    }

    /** A member whose role the server left out binds as any other role. */
    @Test
    public void aMemberWithoutARoleBindsAsAnyOtherRole() {
        // A null role must not throw; it maps to selection 2.
        assertEquals(2, CooperationSpaceMemberPresenter.getSelectionFromRole(null));
    }
}
