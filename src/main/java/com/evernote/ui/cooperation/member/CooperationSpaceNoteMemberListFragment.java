/*
 * Shows who a cooperation-space note is shared with, as two collapsible groups: members of the
 * note's space and other recipients of the note. initData reads the note guid and shows a total
 * share count. It also resolves the note's space id, then requests that space's member list and
 * the owner flag. When onMemberListBackSuccess receives the members, they go into the adapter and
 * the valid shared list is requested. A FetchValidSharedPrivilegeList event from RxBus then
 * supplies recipients, which are filtered against the members and appended. Permission changes go
 * to the sharing presenter, and an unshare is held in removedIndex until afterUpdateMember drops
 * that row.
 */
package com.evernote.ui.cooperation.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.edam.notestore.NoteInvitationShareRelationship;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.messaging.IdentityUtil;
import com.evernote.messaging.MessageContact;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.PermissionsAdapter;
import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileDividerItemDecoration;
import com.evernote.sharing.profile.ProfileSharingListFragment;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberInterface;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberPresenter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.util.DpUtil;
import com.evernote.util.SystemService;
import com.obnevio.cospace.module.CoSpaceMember;
import com.obnevio.everconnection.R;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as the list screen and is also handed to CooperationSpaceMemberPresenter as its
 * CooperationSpaceMemberInterface in initPresenter.
 */
public class CooperationSpaceNoteMemberListFragment extends ProfileSharingListFragment implements CooperationSpaceMemberInterface {

    public CooperationSpaceNoteMemberListAdapter mAdapter;
    /**
     * Read from the "ExtraAttachmentGuid" argument in initData; every space lookup in this
     * fragment starts from it.
     */
    public String mNoteGuid;
    /**
     * Stays false until a getIsSpaceOwner reply arrives; initData and refreshDataAfterOperation
     * both overwrite it with data[0].
     */
    public boolean mIsSpaceOwner;
    //记录删除的item位置
    public int removedIndex = -1;
    public CooperationSpaceMemberPresenter mCoSpacePresenter;
    /**
     * Recipients left after filterInternalMembers; this same list object becomes the adapter's
     * mExternalData, so removing a recipient row also shrinks it.
     */
    public List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> mAllNoteRecipients;
    public boolean mInternalReturned;
    public boolean mExternalReturned;
    public String mSpaceId;

    @Override
    public void initPresenter() {
        super.initPresenter();
        mCoSpacePresenter = new CooperationSpaceMemberPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records a page-view event each time the view is created, then lets the base class build
        // the layout.
        GATracker.trackEvent("SPACE", "Share_Note_Page", "ShowPage");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.cspace_note_member_page_title);
    }

    @Override
    public String getUserIdListToString() {
        List<CoSpaceNoteMember> data = mAdapter.mData;
        if (data != null && data.size() != 0) {
            // Joins every member id, space members first and then recipients, each followed by a
            // comma, so ids "12" and "34" give "12,34,"; an empty list returns null rather than an
            // empty string.
            StringBuffer buffer = new StringBuffer();
            for (CoSpaceNoteMember member : data) {
                buffer.append(member.getUserId());
                buffer.append(",");
            }
            return buffer.toString();
        }
        return null;
    }

    @Override
    public void initData() {
        // Progress stays visible until the space-id lookup fails or fetchValidSharedPrivilegeList
        // handles the shared-list event.
        showProgress();
        mNoteGuid = getArguments().getString("ExtraAttachmentGuid");
        mCoSpacePresenter.getSpaceNoteTotalShareCount(mNoteGuid, new IRetrofitAnyCallback() {
            @Override
            public void success(@NotNull Object... data) {
                // data[0] is cast to Integer, so the reply must carry a boxed int; the count fills
                // the "N" slot of the plural string, and a failure leaves the summary unchanged.
                int count = (Integer) data[0];
                tvSummary.setText(mPlurr.format(R.string.cspace_note_share_count, "N", String.valueOf(count)));
            }

            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable exception) {
            }
        });

        // The member list and the owner flag both need the space id, so they are requested only
        // inside this success callback; getSpaceMemberList is given no callback here.
        mCoSpacePresenter.getSpaceIdByNoteGuid(mNoteGuid, new IRetrofitAnyCallback() {
            @Override
            public void success(Object... data) {
                String spaceId = (String) data[0];
                mCoSpacePresenter.getSpaceMemberList(spaceId);
                mCoSpacePresenter.getIsSpaceOwner(spaceId, new IRetrofitAnyCallback() {
                    @Override
                    public void success(Object... data) {
                        mIsSpaceOwner = (Boolean) data[0];
                    }

                    @Override
                    public void failed(@Nullable ExceptionHandler.ResponseThrowable exception) {

                    }
                });

            }

            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable exception) {
                // This is the only failure path that hides progress; on success, progress is
                // hidden later in fetchValidSharedPrivilegeList.
                hideProgress();
            }
        });

    }

    @Override
    public void initListAdapter() {
        // Draws simple_line dividers between rows, with the two measures of 69dp and 17dp
        // converted to pixels for the screen density.
        mSharedList.addItemDecoration(new ProfileDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL,
                R.drawable.simple_line, DpUtil.dip2px(mActivity, 69), DpUtil.dip2px(mActivity, 17)));
        // mAdapter is null until this runs, which is why updateItemPermission checks it before
        // use.
        mAdapter = new CooperationSpaceNoteMemberListAdapter();
        mSharedList.setAdapter(mAdapter);
    }

    /**
     * Returns true only when the signed-in user appears in mData with role 1, 2 or 3; a user
     * missing from the list gets false. The account id is turned into a string with "" + so it can
     * match the string ids. This runs once for each bound member row.
     */
    public final boolean canShareSpaceNote() {
        String cuid = "" + getAccount().getUserId();
        for (CoSpaceNoteMember member : mAdapter.mData) {
            if (member.getUserId().equals(cuid)) {
                return member.isContentManagerOrAbove();
            }
        }

        return false;
    }

    @Override
    public int getRecipientCount() {
        // Counts only recipients outside the space, not space members.
        return mAdapter.mExternalData.size();
    }


    @NonNull
    public final NewSharingPresenter.RecipientItem getLegacyRecipientItem(CoSpaceNoteMember bean) {
        return new NewSharingPresenter.RecipientItem() {
            @Override
            public Object getBackingData() {
                MessageContact presenter = NotesHelper.SingleNoteShareRecipient.getInstance(new NoteInvitationShareRelationship() {
                    @Override
                    public String getDisplayName() {
                        return bean.getUserName();
                    }

                    @Override
                    public SharedNotePrivilegeLevel getPrivilege() {
                        return SharedNotePrivilegeLevel.findByValue(bean.getPermission());
                    }

                    @Override
                    public long getRecipientIdentityId() {
                        return 0;
                    }
                });
                // The user id must parse as a decimal int; Integer.parseInt throws
                // NumberFormatException otherwise, for example for an id above 2147483647.
                presenter.userId = Integer.parseInt(bean.getUserId());
                return presenter;
            }


            @Override
            public int getViewType() {
                return 0;

            }
        };
    }

    /**
     * Drops recipients whose user id equals a space member's id, so nobody appears in both groups;
     * for example, recipients 7 and 9 with space member "9" leave only 7. It reads
     * mAdapter.mInternalData, so the space members must be set first, and onMemberListBackSuccess
     * does that before asking for the shared list.
     */
    public final List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> filterInternalMembers(List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> memberships) {

        List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> result = new ArrayList<>();
        for (FetchValidSharedPrivilegeList.DataBean.MembershipsBean member : memberships) {
            // The recipient id is turned into a string with "" + so equals can match the String
            // ids of space members.
            String externalUserId = "" + member.getRecipientUserId();
            boolean dup = false;
            for (CoSpaceMember inmember : mAdapter.mInternalData) {
                if (externalUserId.equals(inmember.getUserId())) {
                    dup = true;
                    break;
                }
            }

            if (!dup) {
                result.add(member);
            }
        }

        return result;

    }


    @Override
    public void onMemberListBackSuccess(List<CoSpaceMember> members) {
        // setInternalData clears mData and refills it with space members before the shared list is
        // requested. Recipients appended afterwards therefore always follow them, and
        // getDataPosition and remove rely on that order.
        mInternalReturned = true;
        mAdapter.setInternalData(members);

        mPresenter.getValidSharedList();
    }

    @Override
    public void onSpaceIdBackByGuid(String spaceId) {

    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        // After the base menu setup, forces add-contact visible and stop-share-space hidden on
        // this note page.
        super.onPrepareOptionsMenuInternal(menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.profile_add_contact) {
                item.setVisible(true);
            } else if (item.getItemId() == R.id.cospace_stop_share_space) {
                item.setVisible(false);
            }

        }
    }

    @Override
    public void refreshDataAfterOperation() {
        // Repeats the initData chain without the progress indicator or the share-count refresh; a
        // failed lookup leaves the list as it is.
        mCoSpacePresenter.getSpaceIdByNoteGuid(mNoteGuid, new IRetrofitAnyCallback() {
            @Override
            public void success(Object... data) {
                String spaceId = (String) data[0];
                mCoSpacePresenter.getSpaceMemberList(spaceId);
                mCoSpacePresenter.getIsSpaceOwner(spaceId, new IRetrofitAnyCallback() {
                    @Override
                    public void success(Object... data) {
                        mIsSpaceOwner = (Boolean) data[0];
                    }

                    @Override
                    public void failed(@Nullable ExceptionHandler.ResponseThrowable exception) {

                    }
                });

            }

            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable exception) {

            }
        });
    }

    @Override
    public void updateItemPermission(int position, int selection) {
        if (mAdapter == null) {
            return;
        }
        // The dropdown selection index becomes a privilege level; getItem treats position as an
        // index into mData, not an adapter row.
        NewSharingPresenter.PrivilegeLevel privilegeLevel = NewSharingPresenter.getPrivilegeLevelFromSelection(selection);

        NewSharingPresenter.RecipientItem item = getLegacyRecipientItem(mAdapter.getItem(position));

        getNewSharingPresenter().onPrivilegeChange(item, privilegeLevel);

        // Only an unshare removes the row, and only later in afterUpdateMember; any other level
        // clears a pending removal, so an earlier index is not removed by mistake.
        if (privilegeLevel == NewSharingPresenter.PrivilegeLevel.UNSHARE) {
            removedIndex = position;
        } else {
            removedIndex = -1;
        }
    }

    @Override
    public void afterUpdateMember() {
        // Uses the index recorded by updateItemPermission once; resetting it to -1 stops a second
        // call from removing another row.
        if (removedIndex != -1) {
            mAdapter.remove(removedIndex);
            removedIndex = -1;
        }
    }

    @Override
    @RxBusSubscribe
    @Keep
    public void fetchValidSharedPrivilegeList(FetchValidSharedPrivilegeList data) {
        // Progress is hidden for every event, but only code 200 fills the recipient group; any
        // other code leaves it as it was.
        hideProgress();
        if (data.getCode() == 200) {
            mExternalReturned = true;
            mAllNoteRecipients = filterInternalMembers(data.getData().getMemberships());
            // setExternalData appends to mData without clearing it, so each successful event adds
            // the filtered recipients after the current rows.
            mAdapter.setExternalData(mAllNoteRecipients);
        }
    }

    @Override
    @NonNull
    public PermissionsAdapter produceDropdownAdapter(int position, boolean isSpaceOwner, boolean allowModification) {

        // Editing any row needs both the adapter's mAllowModification and the isSpaceOwner
        // argument captured here.
        return new PermissionsAdapter(getActivity(), isSpaceOwner, allowModification) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Reuses a recycled row when one is given; otherwise inflates mItemLayout, or
                    // the default dropdown row when mItemLayout is 0.
                    convertView = SystemService.layoutInflater(CooperationSpaceNoteMemberListFragment.this.getContext()).inflate((this.mItemLayout == 0 ? R.layout.new_sharing_permissions_dropdown_row : this.mItemLayout), parent, false);
                }

                TextView permText = (TextView) convertView.findViewById(R.id.permissions_text);
                permText.setText(this.mPermissionsText[position]);
                TextView permDesc = (TextView) convertView.findViewById(R.id.permissions_description);
                // Rows 0 to 2 get a description line; row 3, which the switch below treats as
                // unshare, and any later row hide it.
                if (permDesc != null && position < 3) {
                    permDesc.setVisibility(View.VISIBLE);
                    permDesc.setText(this.mPermissionsDescText[position]);

                } else if (permDesc != null) {
                    permDesc.setVisibility(View.GONE);
                }

                boolean viewEnable = (this.mAllowModification && isSpaceOwner);
                permText.setEnabled(viewEnable);
                permDesc.setEnabled(viewEnable);

                ImageView img = (ImageView) convertView.findViewById(R.id.permissions_icon);
                img.setImageResource(this.mPermissionsIcon[position]);

                // When editing is not allowed, the icon is drawn at alpha 30 out of 255, about 12
                // percent, so it looks greyed out.
                if (this.mAllowModification && isSpaceOwner) {
                    img.setAlpha(255);
                } else {
                    img.setAlpha(30);
                }
                // Each row's enabled state follows mRestrictions: 0 full access, 1 edit, 2 view, 3
                // unshare; any other position keeps the view's current state.
                switch (position) {
                    case 0:
                        convertView.setEnabled(this.mRestrictions.mFullAccessEnabled);
                        break;
                    case 1:
                        convertView.setEnabled(this.mRestrictions.mEditEnabled);
                        break;
                    case 2:
                        convertView.setEnabled(this.mRestrictions.mViewEnabled);
                        break;
                    case 3:
                        convertView.setEnabled(this.mRestrictions.mUnshareEnabled);
                }

                return convertView;
            }

            /**
             * Share permissions can only be changed when modification is allowed
             * and the current user owns the space.
             */
            @Override
            public boolean isEnabled(int position) {
                return this.mAllowModification && isSpaceOwner;
            }

            @Override
            public void initRestrictions(boolean allowModification) {
                // Reads the field mAllowModification rather than the argument. An owner who may
                // modify gets no restrictions; anyone else gets the unshare-disabled set.
                boolean isOwner = this.mAllowModification && isSpaceOwner;
                this.mRestrictions = (isOwner ? NewSharingPresenter.Restrictions.createNoRestrictions() : NewSharingPresenter.Restrictions.createUnshareDisabledRestrictions());
            }
        };

    }

    /**
     * Binds only the views its row type uses. Member rows get portrait, name, owner tag, email and
     * permission dropdown; both header types use tvName and tvEmail for title and description,
     * plus an arrow. Divider and empty rows bind nothing.
     */
    public class CoSpaceNoteMemberViewHolder extends ProfileBaseViewHolder {
        public ImageView ivArrow;

        public CoSpaceNoteMemberViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            if (viewType == CooperationSpaceNoteMemberListAdapter.DATA_TYPE) {
                ivPhoto = itemView.findViewById(R.id.profile_recipient_portrait);
                tvName = itemView.findViewById(R.id.profile_account_name);
                tvOwner = itemView.findViewById(R.id.profile_account_name_owner_type);
                tvEmail = itemView.findViewById(R.id.profile_account_email);
                spPermission = itemView.findViewById(R.id.profile_permission_dropdown);


            }
            if (viewType == CooperationSpaceNoteMemberListAdapter.EXTERNAL_GROUP_HEADER_TYPE) {
                tvName = itemView.findViewById(R.id.cspace_group_title);
                tvEmail = itemView.findViewById(R.id.cspace_group_desc);
                ivArrow = itemView.findViewById(R.id.cspace_member_group_right);
            } else if (viewType == CooperationSpaceNoteMemberListAdapter.SPACE_GROUP_HEADER_TYPE) {
                tvName = itemView.findViewById(R.id.cspace_group_title);
                tvEmail = itemView.findViewById(R.id.cspace_group_desc);
                ivArrow = itemView.findViewById(R.id.cspace_member_group_right);
            }
        }
    }

    /**
     * Rows are laid out as follows: row 0 is the space header, followed by the space members when
     * expanded. The divider sits at mExternalHeaderIndex - 1 and the recipient header at
     * mExternalHeaderIndex, followed by recipients when expanded. Both groups start collapsed.
     */
    public class CooperationSpaceNoteMemberListAdapter extends RecyclerView.Adapter<CoSpaceNoteMemberViewHolder> {

        public static final int DATA_TYPE = 1;
        public static final int SPACE_GROUP_HEADER_TYPE = 3;
        public static final int EXTERNAL_GROUP_HEADER_TYPE = 5;
        public static final int DIVIDER_TYPE = 4;
        /**
         * Counts the three fixed rows: space header, divider and recipient header.
         */
        public static final int INITIAL_SIZE = 3;
        public static final int EMPTY_TYPE = 2;

        /**
         * Toggled by the header clicks; both start false, so no member rows show at first.
         */
        public boolean mIsExternalMemeberExpanded;
        public boolean mIsInternalMemeberExpanded;

        /**
         * mShownCount is the row count reported once data exists. mExternalHeaderIndex moves by
         * the space-member count whenever that group opens or closes.
         */
        public int mShownCount;
        public int mExternalHeaderIndex;

        /**
         * mData holds space members first and recipients after them; mInternalData and
         * mExternalData are the very lists passed to setInternalData and setExternalData.
         */
        public List<CoSpaceNoteMember> mData = new ArrayList<>();
        public List<CoSpaceMember> mInternalData = new ArrayList<>();
        public List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> mExternalData = new ArrayList<>();

        {
            // Three fixed rows with the recipient header at 2 put the divider at 1.
            mShownCount = INITIAL_SIZE;
            mExternalHeaderIndex = 2;
        }


        /**
         * Maps an adapter row to an mData index. Space-member rows sit one row below their index,
         * and recipient rows skip the fixed rows and all space members. For example, with 4
         * members expanded the header is at 6: rows 1 to 4 give 0 to 3, and row 7 gives 7 - 6 + 4
         * - 1 = 4. Collapsed, the header is at 2 and row 3 also gives 4.
         */
        public final int getDataPosition(int position) {
            if (position == 0) {
                return position;
            } else if (position < mExternalHeaderIndex - 1) {
                return position - 1;
            } else if (position > mExternalHeaderIndex) {
                return position - mExternalHeaderIndex + mInternalData.size() - 1;
            }
            return position;
        }


        /**
         * Removes the member at the given mData index from mData and its group list, shrinks the
         * visible row count and refreshes the list.
         */
        public void remove(int index) {
            CoSpaceNoteMember removed = mData.remove(index);
            // Space members take the first indices of both mData and mInternalData, so the same
            // index works, and the recipient header moves up one row. A recipient's mExternalData
            // index is offset by the member count; for example, index 5 with 4 members is 1. One
            // visible row goes, so mShownCount drops by one.
            if (removed.isInternalMember) {
                mInternalData.remove(index);
                mExternalHeaderIndex -= 1;
            } else {
                mExternalData.remove(index - mInternalData.size());
            }
            mShownCount -= 1;
            notifyDataSetChanged();
        }


        @NonNull
        @Override
        public CoSpaceNoteMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Header rows get click listeners that toggle their group; any type without its own
            // branch, such as EMPTY_TYPE, gets the empty row layout.
            if (viewType == DATA_TYPE) {
                View originalView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_shared_row, parent, false);
                return new CoSpaceNoteMemberViewHolder(originalView, viewType);
            } else if (viewType == SPACE_GROUP_HEADER_TYPE) {
                View originalView = LayoutInflater.from(getActivity()).inflate(R.layout.cspace_internal_member_header, parent, false);
                CoSpaceNoteMemberViewHolder holder = new CoSpaceNoteMemberViewHolder(originalView, viewType);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        internalHeaderClicked(v);
                    }
                });
                return holder;
            } else if (viewType == EXTERNAL_GROUP_HEADER_TYPE) {
                View originalView = LayoutInflater.from(getActivity()).inflate(R.layout.cspace_external_member_header, parent, false);
                CoSpaceNoteMemberViewHolder holder = new CoSpaceNoteMemberViewHolder(originalView, viewType);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        externalHeaderClicked(v);
                    }
                });
                return holder;
            } else if (viewType == DIVIDER_TYPE) {
                View originalView = LayoutInflater.from(getActivity()).inflate(R.layout.cspace_divider_between_group, parent, false);
                return new CoSpaceNoteMemberViewHolder(originalView, viewType);
            }

            return new CoSpaceNoteMemberViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.profile_empty_row, parent, false), viewType);

        }


        public final void internalHeaderClicked(View headerView) {
            mIsInternalMemeberExpanded = !mIsInternalMemeberExpanded;
            headerView.findViewById(R.id.cspace_member_group_right).setSelected(mIsInternalMemeberExpanded);
            // Opening adds the space-member count both to the row count and to the recipient
            // header position, and closing subtracts it; for example, 4 members take count 3 and
            // header 2 to 7 and 6. The arrow's selected state mirrors the flag.
            mShownCount = mIsInternalMemeberExpanded ? mShownCount + mInternalData.size() : mShownCount - mInternalData.size();
            //如果内部组关闭需要改变外部组header位置。
            mExternalHeaderIndex = mIsInternalMemeberExpanded ? mExternalHeaderIndex + mInternalData.size() : mExternalHeaderIndex - mInternalData.size();
            CooperationSpaceNoteMemberListAdapter.this.notifyDataSetChanged();
        }

        public final void externalHeaderClicked(View headerView) {
            mIsExternalMemeberExpanded = !mIsExternalMemeberExpanded;
            headerView.findViewById(R.id.cspace_member_group_right).setSelected(mIsExternalMemeberExpanded);
            // Recipient rows come after their header, so only the row count changes here.
            mShownCount = mIsExternalMemeberExpanded ? mShownCount + mExternalData.size() : mShownCount - mExternalData.size();
            CooperationSpaceNoteMemberListAdapter.this.notifyDataSetChanged();
        }

        public void setInternalData(List<CoSpaceMember> data) {
            // Keeps the passed list itself and rebuilds mData from scratch, marking each member
            // internal; it does not notify, so the rows redraw when setExternalData runs.
            mInternalData = data;
            mData.clear();
            for (CoSpaceMember member : data) {
                boolean isMember = true;
                mData.add(new CoSpaceNoteMember(member, isMember));
            }

        }

        public void setExternalData(List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> data) {
            mExternalData = data;
            // Appends after the space members without clearing; each recipient's avatar URL is
            // looked up by user id through the account's IdentityUtil.
            for (FetchValidSharedPrivilegeList.DataBean.MembershipsBean member : data) {
                boolean isMember = false;
                CoSpaceNoteMember coSpaceNoteMember = new CoSpaceNoteMember(member, isMember);
                coSpaceNoteMember.mMember.setAvatarUrl(getAccount().identityUtil().findEvernoteUserProfilePictureUrl(member.getRecipientUserId()));
                mData.add(coSpaceNoteMember);
            }
            notifyDataSetChanged();

        }

        @Override
        public void onBindViewHolder(@NonNull CoSpaceNoteMemberViewHolder holder, int position) {

            // With no data, the INITIAL_SIZE rows reported by getItemCount stay unbound.
            if (mData == null || mData.size() == 0) {
                return;
            }

            int dataPosition = getDataPosition(position);

            if (getItemViewType(position) == DATA_TYPE) {
                CoSpaceNoteMember pair = mData.get(dataPosition);
                boolean isExternalMember = !pair.isInternalMember;

                boolean isSpaceCreator = pair.isSpaceCreator();
                holder.ivPhoto.setUrl(pair.getAvatarUrl());

                holder.tvOwner.setVisibility((isSpaceCreator ? View.VISIBLE : View.GONE));
                holder.tvName.setText(IdentityUtil.formatName(pair.getUserName(), IdentityUtil.NameType.FULL));

                // The selection index comes from the member's permission value; canShareSpaceNote
                // scans mData again for every bound row.
                int selection = getNewSharingPresenter().getSelectionFromPrivilegeLevel(pair.getPermission());
                //如果没有handled设置为false
                initPermissionListStatus(holder, dataPosition, false, isExternalMember, selection, isSpaceCreator, canShareSpaceNote());

            } else if (getItemViewType(position) == SPACE_GROUP_HEADER_TYPE) {
                // Headers show their group size through the plural formatter, using tvEmail as the
                // description view.
                holder.tvEmail.setText(mPlurr.format(R.string.cspace_note_share_count, "N", mInternalData.size() + ""));
            } else if (getItemViewType(position) == EXTERNAL_GROUP_HEADER_TYPE) {
                holder.tvEmail.setText(mPlurr.format(R.string.cspace_note_share_count, "N", mExternalData.size() + ""));
            }
        }

        @Override
        public int getItemViewType(int position) {

            // Checks run in this order; a row matching none of the fixed positions is a member
            // row.
            if (isSpaceHeader(position)) {
                return SPACE_GROUP_HEADER_TYPE;
            } else if (isDivider(position)) {
                return DIVIDER_TYPE;
            } else if (isExternalHeader(position)) {
                return EXTERNAL_GROUP_HEADER_TYPE;
            }
            return DATA_TYPE;
        }

        @Override
        public int getItemCount() {
            // Without data, only the initial rows are shown.
            return (mData == null || mData.size() == 0) ? INITIAL_SIZE : mShownCount;
        }

        @Override
        public void onViewRecycled(CoSpaceNoteMemberViewHolder holder) {
            super.onViewRecycled(holder);
        }

        public CoSpaceNoteMember getItem(int position) {
            // Indexes mData directly, so callers must pass a data index, not an adapter position.
            return mData.get(position);
        }

        public final boolean isSpaceHeader(int position) {
            return position == 0;
        }

        public final boolean isExternalHeader(int position) {
            return position == mExternalHeaderIndex;
        }

        public final boolean isDivider(int position) {
            return position == mExternalHeaderIndex - 1;
        }

    }


    /**
     * Holds one row's member: a CoSpaceMember plus whether it belongs to the space and its
     * permission value.
     */
    public class CoSpaceNoteMember {
        public CoSpaceMember mMember;
        public boolean isInternalMember;
        public int mPermission;

        public CoSpaceNoteMember(CoSpaceMember coSpaceMember, boolean isInternal) {
            mMember = coSpaceMember;
            // A space member's permission is derived from its role by the presenter.
            mPermission = CooperationSpaceMemberPresenter.getPermissionFromRole(coSpaceMember.getRole());
            isInternalMember = isInternal;
        }

        public CoSpaceNoteMember(FetchValidSharedPrivilegeList.DataBean.MembershipsBean member, boolean isInternal) {

            // A recipient is wrapped in a new CoSpaceMember built from its user id as a string and
            // its display name; its permission comes straight from the privilege value.
            mMember = new CoSpaceMember("" + member.getRecipientUserId(), "", "", member.getDisplayName(), 0, 0l, true, false);

            mPermission = member.getPrivilege();
            isInternalMember = isInternal;
        }

        public String getAvatarUrl() {
            return mMember.getAvatarUrl();
        }

        public int getPermission() {
            return mPermission;
        }


        public String getUserId() {
            return mMember.getUserId();
        }

        public String getUserName() {
            return mMember.getUserName();
        }

        public boolean isContentManagerOrAbove() {
            // Roles 1, 2 and 3 qualify; a null role or any other value gives false.
            return mMember.getRole() != null && (mMember.getRole() == 1 || mMember.getRole() == 2 || mMember.getRole() == 3);
        }

        public boolean isSpaceCreator() {
            // getRole returns a boxed value, so the null check comes first to avoid unboxing null;
            // only role 1 marks the creator.
            if (mMember.getRole() == null) {
                return false;
            } else {
                return mMember.getRole() == 1;
            }
        }

    }
}
