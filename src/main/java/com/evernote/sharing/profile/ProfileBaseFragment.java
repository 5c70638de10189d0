/*
 * Base fragment for profile sharing screens that list recipients, each with a permission spinner.
 * In onCreate it reads the note guid, title, parent notebook and the linked and business flags
 * from its arguments, and it registers a broadcast receiver that calls refreshDataAfterOperation
 * whenever a single note's sharing changes; onDestroy unregisters it.
 * configPermissionSelectionForOneRecipient binds a row's spinner to an adapter whose enabled rows
 * depend on the current user's note permissions, and forwards each choice to updateItemPermission,
 * keyed by recipient position. Most view callbacks are empty here, and subclasses override the
 * hooks that record permissions and refresh data.
 */
package com.evernote.sharing.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.evernote.PresenterIntent;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.tracker.GATracker;
import com.evernote.sharing.INewSharingView;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.PermissionsAdapter;
import com.evernote.thirtyinch.TiEvernoteFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.SnackbarUtils;
import com.evernote.ui.helper.FragmentIDs;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import java.util.HashMap;
import java.util.List;

import net.grandcentrix.thirtyinch.TiCompoundPresenter;
import net.grandcentrix.thirtyinch.TiView;

public abstract class ProfileBaseFragment extends TiEvernoteFragment<TiCompoundPresenter<TiView>, TiView> implements INewSharingView, ProfileSharingFragmentInterface {

    /**
     * Permission values run 0 view, 1 edit, 2 edit and invite, while the spinner positions below
     * run the other way: 0 edit and invite, 1 edit, 2 view. For example, value 2 and position 0
     * both mean edit and invite.
     */
    public static final int PERMISSION_EDIT_INVITE = 2;
    public static final int PERMISSION_EDIT_ONLY = 1;
    public static final int PERMISSION_VIEW_ONLY = 0;

    public static final int PERMISSION_EDIT_INVITE_POSITION = 0;
    public static final int PERMISSION_EDIT_POSITION = 1;
    public static final int PERMISSION_VIEW_POSITION = 2;
    /**
     * Position 3 is the remove row. Both it and -1 (no permission) hide the spinner in
     * initPermissionListStatus.
     */
    public static final int PERMISSION_REMOVED_POSITION = 3;
    public static final int PERMISSION_NONE_POSITION = -1;

    public RecipientsHolder mSelectedRecipientHolder;
    public Plurr mPlurr;

    /* ****************************************************************************************************
     *  **************************************     公共的数据结构，布局       ************************************
     *  **************************************************************************************************** */
    public class RecipientsHolder {
        /**
         * Maps a recipient's list position to its chosen permission, with one entry per position;
         * a later put overwrites the earlier value.
         */
        public HashMap<Integer, Integer> data = new HashMap<>();

        public int getSize() {
            return data.size();
        }

        public int getSelectedPermission(int position) {
            // Returns -1 for a position with no recorded permission.
            int permission = -1;
            Integer getP = data.get(position);
            if (getP != null) {
                permission = getP;
            }
            return permission;
        }

        /**
         * 更新某一项的权限
         */
        public void updateItemPermission(int position, int permission) {
            data.put(position, permission);
        }

        public void removeOneItem(int position) {
            // The int is boxed to an Integer key, so this removes the entry for that position; an
            // absent position is ignored.
            data.remove(position);
        }
    }

    public String mNoteGuid;
    public String mAttachParentNotebook;
    public String mNoteTitle;
    public boolean mIsLinked;
    public boolean mIsBusiness;

    public BroadcastReceiver mSingleNoteShareUpdateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are optional; without them the note fields stay null and the flags stay false.
        if (this.getArguments() != null) {
            //1.先获取单个笔记信息
            mNoteGuid = this.getArguments().getString("ExtraAttachmentGuid");
            mNoteTitle = this.getArguments().getString("ExtraAttachmentTitle");
            mAttachParentNotebook = this.getArguments().getString("EXTRA_NOTEBOOK_GUID");
            mIsLinked = this.getArguments().getBoolean("EXTRA_IS_LINKED", false);
            mIsBusiness = this.getArguments().getBoolean("EXTRA_IS_BUSINESS", false);
        }
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        //2.单个note权限发生变更时刷新数据
        registerShareUpdateReceiver(new IntentFilter("com.obnevio.everconnection.action.ACTION_SINGLE_NOTE_SHARE_CHANGED"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void initViews() {
        mSelectedRecipientHolder = new RecipientsHolder();
    }

    public void showPermissionList(ProfileBaseViewHolder holder, boolean show) {
        // Recent-contact rows swap the add-contact icon and the spinner, so exactly one of them is
        // visible.
        if (holder instanceof ProfileStartSharingFragment.ProfileRecentAdapter.RecentViewHolder) {
            ((ProfileStartSharingFragment.ProfileRecentAdapter.RecentViewHolder) holder).ivAddContact.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        holder.spPermission.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void initPermissionListStatus(@NonNull ProfileBaseViewHolder holder, int position, boolean existedPermissionList, boolean hasRecentContacts, int presetPosition, boolean itemIsOwner, boolean isCurrentUserOwnerForNote) {
        // When a permission list already exists, a preset of no permission or removed hides the
        // spinner, and any other preset shows it and configures it as not the owner. Otherwise the
        // spinner is configured without changing its visibility, using the item's own owner flag.
        if (existedPermissionList) {
            if (presetPosition == PERMISSION_NONE_POSITION || presetPosition == PERMISSION_REMOVED_POSITION) {
                showPermissionList(holder, false);
            } else {
                showPermissionList(holder, true);
                configPermissionSelectionForOneRecipient(position, presetPosition, holder, hasRecentContacts, false, isCurrentUserOwnerForNote);
            }
        } else {
            configPermissionSelectionForOneRecipient(position, presetPosition, holder, hasRecentContacts, itemIsOwner, isCurrentUserOwnerForNote);
        }
    }

    @NonNull
    public PermissionsAdapter produceDropdownAdapter(int position, boolean isCurrentUserOwnerForNote, boolean hasRecentContacts) {
        return new PermissionsAdapter(getActivity(), isCurrentUserOwnerForNote, hasRecentContacts) {

            @Override
            public boolean isEnabled(int position) {
                Permissions permissions;
                try {
                    // Permissions are looked up on every isEnabled call. If the lookup throws, the
                    // row is disabled even for the note owner, because the owner check comes after
                    // it.
                    permissions = PermissionsHelper.getPermissions(getAccount(), mNoteGuid);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                if (isCurrentUserOwnerForNote) {
                    return true;
                }
                // For a non-owner, either no-share flag disables every row; otherwise rows 0 (edit
                // and invite) and 3 (remove) are disabled. Example: a non-owner with neither flag
                // set can pick only rows 1 and 2.
                return !(permissions.mNoShare || permissions.mNoSharePublicly ||
                        position == 0 || position == 3);
            }
        };
    }

    public void configPermissionSelectionForOneRecipient(final int recipientPosition, final int presetSelection, @NonNull ProfileBaseViewHolder holder, boolean hasRecentContacts, boolean itemIsOwner, boolean isCurrentUserOwnerForNote) {
        Spinner spinner = holder.spPermission;
        // The note owner's own row cannot be changed.
        spinner.setEnabled(!itemIsOwner);
        spinner.setClickable(!itemIsOwner);
        // The old listener is cleared first because holders are reused across recipients, so
        // setting the selection must not write a permission for the recipient the holder showed
        // before.
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(presetSelection, false);
        PermissionsAdapter dropdownAdapter = produceDropdownAdapter(presetSelection, isCurrentUserOwnerForNote, hasRecentContacts);
        dropdownAdapter.setIsNoteOwner(itemIsOwner);
        dropdownAdapter.setItemLayout(R.layout.profile_sharing_spinner_dropdown_row);
        spinner.setAdapter(dropdownAdapter);
        //未预设权限时默认选中第 1 项
        int finalPosition = -1 == presetSelection ? 1 : presetSelection;
        spinner.setSelection(finalPosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the choice through the overridable hook, keyed by the recipient's
                // position rather than the spinner row.
                updateItemPermission(recipientPosition, position);
                String  fgName = "Shared_Member_page";
                // The analytics page name depends on the concrete subclass.
                if(ProfileBaseFragment.this instanceof ProfileStartSharingFragment){
                    fgName = "Add_Members_page";
                }
                if (position == 0) {
                    GATracker.trackEvent("SHARING_NOTE", fgName, "Permission_Edit_and_invite");
                } else if (position == 1) {
                    GATracker.trackEvent("SHARING_NOTE", fgName, "Permission_Edit");
                } else if (position ==2) {
                    GATracker.trackEvent("SHARING_NOTE", fgName, "Permission_View");
                } else {
                    GATracker.trackEvent("SHARING_NOTE", fgName, "Remove_Member");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * By default this reports no permission (-1). Subclasses that keep a RecipientsHolder override
     * this hook and updateItemPermission.
     */
    public int getSelectedPermission(int position) {
        return -1;
    }

    public void updateItemPermission(int position, int permissionIntValue) {

    }

    public void refreshDataAfterOperation() {

    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void showSnackbar(int stringRes) {
        SnackbarUtils.showSnackbar(stringRes);
    }

    @Override
    public void showSnackbar(String message) {

    }

    @Override
    public void showDirectShareUI(boolean collabSpark) {

    }

    @Override
    public void showEmailResult(boolean success) {

    }

    @Override
    public void showPublicLink(boolean shared) {

    }

    @Override
    public void showPrivateLink(int position) {

    }

    @Override
    public void sharePrivateLink(String link) {

    }

    @Override
    public void onSharePrivateLinkError() {

    }

    @Override
    public void showPeopleWithAccess(List<NewSharingPresenter.RecipientItem> accessList) {

    }

    @Override
    public void hideProgress() {
        // Removes every dialog the fragment shows, including the sharing progress dialog.
        super.betterRemoveAllDialogs();
    }

    @Override
    public void updateUnshare() {

    }

    @Override
    public void showErrorMessage(int msg) {

    }

    @Override
    public void showEmailDialog(String fromEmailId, String fromName, boolean isQuickView, String fromMessage) {

    }

    @Override
    public void broadcastIntent(PresenterIntent presenterIntent) {
        BetterFragmentActivity mActivity = this.mActivity;
        // Nothing is sent when the fragment has no activity or the intent is null.
        if (mActivity != null && presenterIntent != null) {
            ContextKt.sendEvernoteBroadcast(mActivity, Utils.createIntentFromPresenterIntent(presenterIntent));
        }
    }

    public void registerShareUpdateReceiver(IntentFilter intentFilter) {
        // Only the first call registers a receiver; later calls are ignored, even with a different
        // filter.
        if (mSingleNoteShareUpdateReceiver != null) {
            return;
        }
        mSingleNoteShareUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshDataAfterOperation();
            }
        };
        // The receiver is registered on the hosting activity and stays active until onDestroy
        // unregisters it.
        mActivity.registerReceiver(mSingleNoteShareUpdateReceiver, intentFilter);
    }

    @Override
    public void showShareUpdateProgressDialog() {
        super.betterShowDialog(FragmentIDs.FragmentDialogs.SHARING_PROGRESS);
    }

    @Override
    public void dismissShareUpdateProgressDialog() {
        super.betterRemoveDialog(FragmentIDs.FragmentDialogs.SHARING_PROGRESS);
    }

    @NonNull
    @Override
    public TiCompoundPresenter<TiView> providePresenter() {
        return null;
    }

    @Override
    public void finishActivity() {
        super.finishActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity that registerShareUpdateReceiver used during
        // onCreate.
        mActivity.unregisterReceiver(mSingleNoteShareUpdateReceiver);
    }

}
