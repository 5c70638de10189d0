/*
 * Shows the members of one shared space and lets the space owner add members, change their roles
 * or stop sharing, while other members can only quit. The space id comes from the fragment
 * arguments, and a presenter built in initPresenter answers through callbacks: getIsSpaceOwner
 * sets the owner flag, and getSpaceMemberList ends in onMemberListBackSuccess, which fills the
 * inner RecyclerView adapter. The owner flag and the current user's role in the loaded list decide
 * which menu items appear and whether each row's role spinner is enabled. A confirmed dialog or a
 * role change calls the presenter, and a role change reloads the list when it succeeds.
 */
package com.evernote.ui.cooperation.member;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.PermissionsAdapter;
import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.sharing.profile.ProfileSharingListFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberInterface;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberPresenter;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberRoleAdapter;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.util.SystemService;
import com.evernote.util.ToastUtils;
import com.obnevio.cospace.module.CoSpaceMember;
import com.obnevio.everconnection.R;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CooperationSpaceMemberListFragment extends ProfileSharingListFragment implements CooperationSpaceMemberInterface {
    /**
     * Stays false until the getIsSpaceOwner callback succeeds, so the menu and rows show
     * member-level options until then; a failed lookup leaves it false.
     */
    public boolean mIsSpaceOwner;

    /**
     * Read from the "EXTRA_SPACE_ID" argument in onCreateView and passed to every presenter call
     * that loads or changes the space.
     */
    public String mSpaceId;

    /**
     * Created in initPresenter; it must exist before initData or any dialog button runs, because
     * each of those calls it directly.
     */
    public CooperationSpaceMemberPresenter mCoSpaceMemberPresenter;

    /**
     * Created in initListAdapter; getRecipientCount checks it for null, but the add-contact menu
     * action reads its data without a check.
     */
    public CooperationSpaceMemberListAdapter mAdapter;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null and should hold the space id, otherwise mSpaceId is null
        // for the presenter calls.
        mSpaceId = getArguments().getString("EXTRA_SPACE_ID");

        GATracker.trackEvent("SPACE", "Space_Member_Page", "ShowPage");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One menu item serves both cases: the owner is asked to stop sharing the whole space, and
        // any other member is asked to quit it.
        if (item.getItemId() == R.id.cospace_stop_share_space) {
            if (isSpaceOwner()) {
                GATracker.trackEvent("SPACE", "Space_Member_Page", "Click_Stop_Sharing");
                betterShowDialog(FragmentIDs.FragmentDialogs.COSPACE_STOP_SHARING);
            } else {
                GATracker.trackEvent("SPACE", "Space_Member_Page", "Click_Exit_Sharing");
                betterShowDialog(FragmentIDs.FragmentDialogs.COSPACE_QUIT_SHARING);
            }
            return false;
        } else if (item.getItemId() == R.id.profile_add_contact) {
            GATracker.trackEvent("SPACE", "Space_Member_Page", "Click_Add_Members");
            ((ProfileSharingActivity)mActivity).showAddRecent(true, getRecipientCount(), getUserIdsListToString(mAdapter.mData));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on each menu refresh, which initPresenter triggers through invalidateOptionsMenu once
     * ownership is known.
     */
    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.profile_add_contact) {
                item.setVisible(isSpaceOwner());
            } else if (item.getItemId() == R.id.cospace_stop_share_space) {
                item.setVisible(true);
                item.setTitle(isSpaceOwner() ? R.string.cspace_stop_share_space : R.string.cspace_quit_share_space);
            } else {
                // Every inherited item other than these two is hidden.
                item.setVisible(false);
            }
        }
    }

    public final boolean isSpaceOwner(){
        return mIsSpaceOwner;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.cspace_member_page_title);
    }

    @Override
    public int getRecipientCount() {
        // This is the adapter's item count, so an empty list still gives 1 because of the
        // placeholder row.
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    /**
     * 获得成员用户 ID 列表，以逗号分隔
     */
    public String getUserIdsListToString(List<CoSpaceMember> list) {
        // Null and empty lists both give null, not an empty string.
        if (list == null || list.size() == 0) {
            return null;
        }
        // Each id is followed by a comma, so members with ids 5 and 7 give "5,7," with a trailing
        // comma.
        StringBuffer sb = new StringBuffer();
        for (CoSpaceMember member : list) {
            sb.append(member.getUserId());
            sb.append(",");
        }
        return sb.toString();
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case FragmentIDs.FragmentDialogs.COSPACE_QUIT_SHARING: {
                return new ENAlertDialogBuilder(getActivity())
                        .setTitle(R.string.cspace_confirm_quit_sharing)
                        .setMessage(R.string.cspace_confirm_quit_sharing_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Quits for the signed-in account only, using its own user id.
                                mCoSpaceMemberPresenter.quitSharing(mSpaceId, getAccount().info().getUserId(), new IRetrofitCallback() {
                                    @Override
                                    public void success() {
                                        ToastUtils.showToast(R.string.cspace_quit_share_space_ok);
                                        GATracker.trackEvent("SPACE", "Space_Member_Page", "Exit_Sharing_success");
                                        // Sets result code 931 on the activity before closing it.
                                        mActivity.setResult(931);
                                        mActivity.finish();
                                    }

                                    @Override
                                    public void failed(@Nullable ExceptionHandler.ResponseThrowable e) {
                                        ToastUtils.showToast(R.string.cspace_quit_share_space_fail);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setCancelable(true)
                        .create();
            }
            case FragmentIDs.FragmentDialogs.COSPACE_STOP_SHARING: {
                return new ENAlertDialogBuilder(getActivity())
                        .setTitle(R.string.cspace_confirm_stop_sharing)
                        .setMessage(R.string.cspace_confirm_stop_sharing_desc)
                        .setPositiveButton(getString(R.string.cspace_confirm_stop_sharing_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes sharing for the whole space; on success the screen is
                                // left and a toast and a tracking event follow.
                                mCoSpaceMemberPresenter.stopSharing(mSpaceId, new IRetrofitCallback() {
                                    @Override
                                    public void success() {
                                        mActivity.onBackPressed();
                                        ToastUtils.showToast(R.string.cspace_stop_share_space_succss);
                                        GATracker.trackEvent("SPACE", "Space_Member_Page", "Stop_Sharing_success");
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mActivity.onBackPressed();
                                            }
                                        });
                                    }

                                    @Override
                                    public void failed(@Nullable ExceptionHandler.ResponseThrowable e) {
                                        // On failure only a toast is shown, and the dialog has
                                        // already closed.
                                        ToastUtils.showToast(R.string.cspace_stop_share_space_fail);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setCancelable(true)
                        .create();
            }
            // An indeterminate, cancelable "please wait" dialog.
            case 33: {
                ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(R.string.please_wait));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                return dialog;
            }
            default:
                return null;
        }
    }

    @Override
    public void onSpaceIdBackByGuid(String shareId) {

    }

    /**
     * Hides the progress dialog that initData(true) may have opened.
     */
    @Override
    public void onMemberListBackSuccess(List<CoSpaceMember> list) {
        hideProgress();

        // Only the members that getActiveMembers returns are shown, and setData sorts that list in
        // place.
        mAdapter.setData(mCoSpaceMemberPresenter.getActiveMembers(list));

        // The count in the summary uses the size of the full list received, not the filtered one.
        tvSummary.setText(mPlurr.format(R.string.cspace_space_member_count, "N",
                String.valueOf(list.size())));
    }

    @Override
    public void initPresenter() {
        mCoSpaceMemberPresenter = new CooperationSpaceMemberPresenter(this);

        // The callback may arrive off the UI thread, so the field is set there but the menu and
        // list refresh are posted to the UI thread.
        mCoSpaceMemberPresenter.getIsSpaceOwner(mSpaceId, new IRetrofitAnyCallback() {
            @Override
            public void success(@NotNull Object... data) {
                // Expects the first callback value to be a Boolean; any other type throws
                // ClassCastException here.
                mIsSpaceOwner = (Boolean) data[0];
                // Skips the refresh when the fragment has no activity yet.
                if (mActivity == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.invalidateOptionsMenu();
                        if (mAdapter != null) {
                            // Rebinds rows so each spinner sees the new owner flag.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable e) {

            }
        });
    }

    @Override
    public void initListAdapter() {
        mAdapter = new CooperationSpaceMemberListAdapter();
        mSharedList.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        initData(true);
    }

    @Override
    public void showPeopleWithAccess(List<NewSharingPresenter.RecipientItem> accessors) {
        // Reloads without the progress dialog after the access list changes.
        initData(false);
        GATracker.trackEvent("SPACE", "Share_Note_Page", "Remove_Member_Success");
    }

    @Override
    @NonNull
    public PermissionsAdapter produceDropdownAdapter(int sharedNotebookPrivilege, boolean canInitiallyProceed, boolean fromExistingShare) {
        // Builds role spinner rows in which every entry is enabled or disabled together by
        // canInitiallyProceed, as isEnabled below shows.
        PermissionsAdapter adapter = new CooperationSpaceMemberRoleAdapter(getActivity(), canInitiallyProceed) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater i = SystemService.layoutInflater(CooperationSpaceMemberListFragment.this.getContext());
                    int mItemLayout = this.mItemLayout;
                    // When the adapter has no layout set, the standard dropdown row layout is used
                    // instead.
                    if(mItemLayout == 0)mItemLayout = R.layout.new_sharing_permissions_dropdown_row;
                    convertView = i.inflate(mItemLayout, parent, false);
                }

                TextView tv = (TextView) convertView.findViewById(R.id.permissions_text);
                tv.setText(mPermissionsText[position]);
                TextView descTv = (TextView) convertView.findViewById(R.id.permissions_description);
                // Only the first three positions (0 to 2) show a description; later ones hide the
                // description view.
                if (descTv != null && position < 3) {
                    descTv.setVisibility(View.VISIBLE);
                    descTv.setText(mPermissionsDescText[position]);
                } else if (descTv != null) {
                    descTv.setVisibility(View.GONE);
                }

                tv.setEnabled(canInitiallyProceed);
                descTv.setEnabled(canInitiallyProceed);
                ImageView icon = (ImageView) convertView.findViewById(R.id.permissions_icon);
                icon.setImageResource(mPermissionsIcon[position]);
                // A disabled list dims the icon to alpha 0x1e (30 of 255), while an enabled one
                // shows it fully opaque.
                if (!canInitiallyProceed) {
                    icon.setAlpha(0x1e);
                } else {
                    icon.setAlpha(0xFF);
                }
                // Each position's enabled state comes from the matching restriction flag; position
                // 4 leaves the view's state unchanged.
                switch (position) {
                    case 0:
                        convertView.setEnabled(mRestrictions.mFullAccessEnabled);
                        break;
                    case 1:
                        convertView.setEnabled(mRestrictions.mEditEnabled);
                        break;
                    case 2:
                        convertView.setEnabled(mRestrictions.mViewEnabled);
                        break;
                    case 3:
                        convertView.setEnabled(mRestrictions.mUnshareEnabled);
                        break;
                    case 4:
                        break;
                }
                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                return canInitiallyProceed;
            }
        };
        return adapter;
    }

    /**
     * Shows either one placeholder row when there is no data or one row per member, and binds each
     * member row's avatar, name, owner label and role spinner.
     */
    public class CooperationSpaceMemberListAdapter extends RecyclerView.Adapter<CoSpaceMemberViewHolder> {

        /**
         * DATA_TYPE equals the mode value 1 that CoSpaceMemberViewHolder checks before looking up
         * its row views.
         */
        public static final int DATA_TYPE = 1;
        public static final int EMPTY_TYPE = 2;


        public List<CoSpaceMember> mData;

        /**
         * Replaces the list with the given one and sorts it in place; Collections.sort is stable,
         * so role-1 members move to the front and everyone else keeps the order received.
         */
        public void setData(List list) {
            mData = list;
            Collections.sort(mData, new Comparator<CoSpaceMember>() {
                @Override
                public int compare(CoSpaceMember o1, CoSpaceMember o2) {
                    // A null role counts as not owner; for roles [2, 1, null] the order becomes
                    // [1, 2, null].
                    boolean owner1 = o1.getRole() != null && o1.getRole() == 1;
                    boolean owner2 = o2.getRole() != null && o2.getRole() == 1;
                    if (owner1 == owner2) {
                        return 0;
                    }
                    return owner1 ? -1 : 1;
                }
            });
            notifyDataSetChanged();
        }

        public CoSpaceMember getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether there is data, so every position gets the same
            // type.
            return mData == null || mData.size() == 0 ? EMPTY_TYPE : DATA_TYPE;
        }

        @NonNull
        @Override
        public CoSpaceMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Member rows use the shared profile row layout; the empty case inflates a separate
            // empty-row layout whose holder fields stay unset.
            if (viewType == DATA_TYPE) {
                return new CoSpaceMemberViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.profile_shared_row, parent, false), viewType) {
                };
            } else {
                return new CoSpaceMemberViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.profile_empty_row, parent, false), viewType) {
                };
            }
        }

        @Override
        public void onBindViewHolder(@NonNull CoSpaceMemberViewHolder holder, int position) {
            // Binding the placeholder does nothing, because it has no member to show.
            if (mData == null || mData.size() == 0) {
                return;
            }

            final CoSpaceMember data = mData.get(position);
            if (getItemViewType(position) == DATA_TYPE) {
                // The owner flag is captured at bind time, so rows bound before ownership is known
                // get false until notifyDataSetChanged rebinds them.
                final boolean base = mIsSpaceOwner;
                // Looks up the current user in the whole list on every bind, so each bind takes
                // time proportional to the member count.
                boolean canProceed = isSpaceManagerOrAbove();
                holder.ivPhoto.setUrl(data.getAvatarUrl());
                if (data.getRole() == null) {
                    holder.tvOwner.setVisibility(View.GONE);
                } else {
                    holder.tvOwner.setVisibility(data.getRole() == 1 ? View.VISIBLE : View.GONE);
                }

                // Maps the member's role to the spinner position, the inverse of
                // getRoleFromSelection used in updateItemPermission.
                int initialPosition = CooperationSpaceMemberPresenter.getSelectionFromRole(data.getRole());

                // The sixth argument marks whether this row is the owner (role 1), and canProceed
                // is the current user's own rights, not this member's.
                initPermissionListStatus(holder, position, false, base, initialPosition, data.getRole() != null && data.getRole() == 1, canProceed);
                holder.tvName.setText(data.getUserName());
            }
        }

        /**
         * 搜索当前用户的权限，如果是管理者或拥有者则有修改权限
         */
        public final boolean isSpaceManagerOrAbove() {
            // Returns false when the current user is not found in the list.
            boolean mCanProceed = false;

            // The account id is turned into a string so that it can be compared with the member
            // user ids, which are strings.
            String accountUserId = "" + getAccount().getUserId();

            for (CoSpaceMember data : mData) {
                if (data.getUserId().equals(accountUserId)) {
                    // Roles 1 and 2 grant change rights, and the first matching member decides the
                    // result.
                    mCanProceed = data.getRole() != null && (data.getRole() == 1 || data.getRole() == 2);
                    break;
                }
            }
            return mCanProceed;
        }

        @Override
        public int getItemCount() {
            // An empty or null list reports one item so that the placeholder row is drawn.
            return mData == null || mData.size() == 0 ? 1 : mData.size();
        }

        @Override
        public void onViewRecycled(CoSpaceMemberViewHolder holder) {
            super.onViewRecycled(holder);
        }

    }

    public class CoSpaceMemberViewHolder extends ProfileBaseViewHolder {


        public CoSpaceMemberViewHolder(@NonNull View itemView, int mode) {
            super(itemView);
            // Mode 1 is the member row; other modes, such as the empty row, leave the inherited
            // view fields unset.
            if (mode == 1) {
                ivPhoto = (AvatarImageView) itemView.findViewById(R.id.profile_recipient_portrait);
                tvName = (TextView) itemView.findViewById(R.id.profile_account_name);
                tvOwner = (TextView) itemView.findViewById(R.id.profile_account_name_owner_type);
                tvEmail = (TextView) itemView.findViewById(R.id.profile_account_email);
                spPermission = (Spinner) itemView.findViewById(R.id.profile_permission_dropdown);
            }
        }
    }

    /**
     * Loading always goes through the presenter, and the result comes back in
     * onMemberListBackSuccess, which also hides the progress dialog.
     */
    public final void initData(boolean needDialog) {
        if (needDialog) {
            showProgress();
        }
        mCoSpaceMemberPresenter.getSpaceMemberList(mSpaceId);
    }

    /**
     * 成员权限更换
     */
    @Override
    public void updateItemPermission(int pos, int mode) {
        // 当前选择的权限
        int role = CooperationSpaceMemberPresenter.getRoleFromSelection(mode);
        // pos indexes the sorted list that setData built, the same order the rows show.
        final CoSpaceMember data = mAdapter.getItem(pos);
        // 原来的权限
        int localRole = CooperationSpaceMemberPresenter.getSelectionFromRole(data.getRole());
        // Compares spinner positions, so picking the current role again sends no request.
        if (localRole != mode) {
            // The member's user id must be a decimal string, because Integer.parseInt throws
            // NumberFormatException for anything else.
            mCoSpaceMemberPresenter.updateSpaceMemberRole(mSpaceId, Integer.parseInt(data.getUserId()), role, new IRetrofitCallback() {
                @Override
                public void success() {
                    // Role 8 is reported as a member removal; any other role is reported as a role
                    // update.
                    ToastUtils.showToast(role == 8 ? R.string.cspace_remove_member_success: R.string.cspace_update_role_success);
                    GATracker.trackEvent("SPACE", "Space_Member_Page", role == 8 ? "Remove_Member_success"
                            : (role == 3 ? "Permission_Content_Manager" : "Permission_Member_View_Only"));
                    // Reloads with the progress dialog, so the list shows the server state after
                    // the change.
                    initData();
                }

                @Override
                public void failed(@Nullable ExceptionHandler.ResponseThrowable e) {
                    // On failure the list is not reloaded, so the spinner keeps the position the
                    // user picked.
                    ToastUtils.showToast(role == 8 ? R.string.cspace_remove_member_fail : R.string.cspace_update_role_fail);
                }
            });

        }
    }

}
