/*
 * Hosts the sharing flow. createFragment picks the starting page from the intent's page type,
 * shared flag and space-note flag. Later show* calls either replace that page or open a dialog
 * fragment, with arguments built from the intent extras plus values from the caller.
 * mCurrentFragment is the shared state: every page creation and show call reassigns it, and
 * buildDialog reads it so the latest fragment builds dialogs. Analytics events are sent when the
 * menu opens and when a share succeeds.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.evernote.client.tracker.GATracker;
import com.evernote.share.channels.ShareChannels;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.cooperation.member.CooperationSpaceMemberListFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceNoteMemberListFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceNotebookMemberListFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceRenameFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceSettingFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;
import com.obnevio.everconnection.R;
import com.obnevio.share.utils.ShareUtils;

public class ProfileSharingActivity extends EvernoteFragmentActivity {

    /**
     * The fragment most recently created or shown, whether it is the main page or a dialog
     * fragment. buildDialog depends on it being kept current.
     */
    public Fragment mCurrentFragment;

    /**
     * Read from the serializable extra EXTRA_PAGE_TYPE; when that extra is absent, createFragment
     * falls back on the flags alone.
     */
    public enum PageType {
        COOPERATION_SPACE_TYPE,
        COOPERATION_SPACE_NOTEBOOK_TYPE,
        COOPERATION_SPACE_NOTE_TYPE
    }

    /**
     * Forwards dialog creation to the current fragment, but only for the two fragment classes
     * checked here; any other fragment, or none, yields null.
     */
    @Override
    public Dialog buildDialog(int id) {
        if(mCurrentFragment == null) {
            return null;
        }

        if(mCurrentFragment instanceof ProfileBaseFragment) {
            return ((ProfileBaseFragment)mCurrentFragment).buildDialog(id);
        } else if(mCurrentFragment instanceof ProfileShareLinkSettingFragment) {
            return ((ProfileShareLinkSettingFragment)mCurrentFragment).buildDialog(id);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public EvernoteFragment createFragment() {
        // The three extras default to false or null when missing, so a bare intent reaches the
        // final branch and gets ProfileStartSharingFragment.
        boolean isExitShared = getIntent().getBooleanExtra("EXTRA_IS_SHARED", false);
        PageType type = (PageType)getIntent().getSerializableExtra("EXTRA_PAGE_TYPE");
        boolean isSpaceNote = getIntent().getBooleanExtra("EXTRA_IS_SPACE_NOTE",false);
        if(type != null && type == PageType.COOPERATION_SPACE_TYPE) {
            if(isExitShared){
                mCurrentFragment = new CooperationSpaceMemberListFragment();
                return (EvernoteFragment) mCurrentFragment;
            }else{
                mCurrentFragment = new CooperationSpaceStartSharingFragment();
                return (EvernoteFragment) mCurrentFragment;
            }
        } else if (type != null && type == PageType.COOPERATION_SPACE_NOTEBOOK_TYPE) {
            mCurrentFragment = new CooperationSpaceNotebookMemberListFragment();
            return (EvernoteFragment) mCurrentFragment;
        }else if ((type != null && type == PageType.COOPERATION_SPACE_NOTE_TYPE) || isSpaceNote){
            //类型为笔记的这种情况，已加入和重新分享是不一样的样式。
            if(isExitShared){
                mCurrentFragment = new CooperationSpaceNoteMemberListFragment();
                return (EvernoteFragment) mCurrentFragment;
            }else{
                mCurrentFragment = new ProfileStartSharingFragment();
                return (EvernoteFragment) mCurrentFragment;
            }
        } else {
            // Covers a null page type without the space-note flag.
            if(isExitShared) {
                mCurrentFragment = new ProfileSharingListFragment();
            } else {
                mCurrentFragment = new ProfileStartSharingFragment();
            }
            return (EvernoteFragment) mCurrentFragment;
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        GATracker.trackEvent("share", "click_share_more", "share_more", 1L);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.new_sharing_menu;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "NewSharingActivity";
    }



    @Override
    public void onNewIntent(Intent intent) {

        // A new intent is not used to rebuild the page; it is passed to the existing main
        // fragment, if there is one.
        final EvernoteFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.handleIntent(intent);
        }
    }

    /**
     * Only QQ and Weibo add a member-source event and a label. Any other channel still logs the
     * Add_Members_page event, with an empty label.
     */
    public void onShareSuccessBack(ShareChannels shareChannels) {
        String label = "";
        switch (shareChannels){
            case QQ:
                GATracker.trackEvent("SPACE","Member_from_QQ","");
                label = "QQ_Share_Success";
                break;
            case WEIBO:
                GATracker.trackEvent("SPACE","Member_from_Weibo","");
                label = "Weibo_Share_Success";
                break;
        }
        GATracker.trackEvent("SHARING_NOTE","Add_Members_page",label);
    }

    /**
     * Swaps the main page for the start-sharing page. It reuses the intent extras and adds the
     * existing user ids, and the recipient count only for a space.
     */
    public void showAddRecent(boolean isSpace, int recipentsCount, String userIdsString) {
        final Fragment fragment;
        if (isSpace) {
            fragment = new CooperationSpaceStartSharingFragment();
            final Bundle arguments = getIntent().getExtras();
            arguments.putInt("EXTRA_RECIPIENT_COUNT", recipentsCount);
            arguments.putString("EXTRA_EXISTING_USER_ID", userIdsString);
            fragment.setArguments(arguments);
        } else {
            fragment = new ProfileStartSharingFragment();
            final Bundle arguments = getIntent().getExtras();
            arguments.putString("EXTRA_EXISTING_USER_ID", userIdsString);
            fragment.setArguments(arguments);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.update_container, fragment, "").commit();
        // Both references are updated, so buildDialog and the inherited main-fragment field point
        // at the new page instead of the one createFragment made.
        mCurrentFragment = fragment;
        mMainFragment = (EvernoteFragment)fragment;
    }

    /**
     * Shows link settings as a dialog fragment over the main page. The three flags are passed as
     * arguments, and only mCurrentFragment changes, so buildDialog now goes to this dialog.
     */
    public void showConfigLink(boolean linkUnsharedFlag,boolean linkPrivilegeFlag,int privilegeFlag) {

        ProfileShareLinkSettingFragment linkSetting = new ProfileShareLinkSettingFragment();
        final Bundle arguments = getIntent().getExtras();
        arguments.putBoolean("EXTRA_UNSHARE_FLAG",linkUnsharedFlag);

        arguments.putBoolean("EXTRA_DISABLE_PRIVATE_FLAG",linkPrivilegeFlag);
        arguments.putInt("EXTRA_EDIT_PRIVILEGE_FLAG", privilegeFlag);
        linkSetting.setArguments(arguments);

        showDialogFragment(linkSetting);
        mCurrentFragment = linkSetting;
    }

    /**
     * Like showConfigLink, but only the unshare flag is added to the intent extras.
     */
    public void showSpaceSetting(boolean linkUnSharedFlag) {

        CooperationSpaceSettingFragment spaceSetting = new CooperationSpaceSettingFragment();
        final Bundle arguments = getIntent().getExtras();
        arguments.putBoolean("EXTRA_UNSHARE_FLAG",linkUnSharedFlag);
        spaceSetting.setArguments(arguments);

        showDialogFragment(spaceSetting);
        mCurrentFragment = spaceSetting;
    }

    public void showRenameSpace() {

        // Receives the intent extras unchanged.
        CooperationSpaceRenameFragment renameSpace = new CooperationSpaceRenameFragment();
        final Bundle arguments = getIntent().getExtras();
        renameSpace.setArguments(arguments);

        showDialogFragment(renameSpace);
        mCurrentFragment = renameSpace;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result data goes to ShareUtils before the base class handles it.
        ShareUtils.getInstance().onResultIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
