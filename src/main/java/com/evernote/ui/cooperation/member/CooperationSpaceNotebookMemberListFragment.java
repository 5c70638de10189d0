/*
 * Shows the members of a cooperation space on a notebook sharing page as a read-only list. The
 * fragment reads the space id from its arguments and asks a CooperationSpaceMemberPresenter for
 * the member list. The presenter answers through onMemberListBackSuccess, which fills the nested
 * adapter and the summary count. The adapter starts with only a collapsible header row, and
 * tapping that header adds or removes the member rows. Each member row shows a permission dropdown
 * whose options cannot be chosen, and every options menu item is hidden.
 */
package com.evernote.ui.cooperation.member;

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
import com.evernote.messaging.IdentityUtil;
import com.evernote.sharing.PermissionsAdapter;
import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileSharingListFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberInterface;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberPresenter;
import com.evernote.util.SystemService;
import com.obnevio.cospace.module.CoSpaceMember;
import com.obnevio.everconnection.R;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CooperationSpaceNotebookMemberListFragment extends ProfileSharingListFragment implements CooperationSpaceMemberInterface {

    public String mSpaceId;

    public List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> mAllNoteRecipients;
    public CooperationSpaceNoteMemberListAdapter mAdapter;
    public CooperationSpaceMemberPresenter mCoSpaceMemberPresenter;



    @Override
    public String getTitleText() {
        return getString(R.string.cspace_note_member_page_title);
    }

    @Override
    public void initData() {
        mCoSpaceMemberPresenter.getSpaceMemberList(mSpaceId);
    }

    @Override
    public void initListAdapter() {
        mAdapter = new CooperationSpaceNoteMemberListAdapter();
        // mSharedList is the list view supplied by the base fragment, and from here on it is
        // backed by this adapter.
        mSharedList.setAdapter(mAdapter);
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        // The presenter reports back through this fragment as its CooperationSpaceMemberInterface,
        // so member results arrive in onMemberListBackSuccess.
        mCoSpaceMemberPresenter = new CooperationSpaceMemberPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // initData passes mSpaceId to the presenter, so the id has to be read from the arguments
        // before that request is made.
        mSpaceId = arguments.getString("EXTRA_SPACE_ID");
        GATracker.trackEvent("SPACE", "Share_NoteBook_Page", "ShowPage");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);
        // Runs after the base class has prepared the menu and hides every item it added, so this
        // page shows no toolbar actions.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
    }

    @Override
    public void onSpaceIdBackByGuid(String guid) {
        // no-op
    }

    @Override
    @NonNull
    public PermissionsAdapter produceDropdownAdapter(int selection, boolean enabled, boolean mIsSpaceSetting) {
        // The anonymous adapter makes the dropdown display-only: isEnabled returns false for every
        // position, so no permission can be picked from it.
        PermissionsAdapter adapter = new PermissionsAdapter(getActivity(), false, mIsSpaceSetting) {
            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    // A recycled convertView is reused as is; a layout id of 0 falls back to the
                    // default dropdown row layout.
                    view = SystemService.layoutInflater(CooperationSpaceNotebookMemberListFragment.this.getContext()).inflate(this.mItemLayout == 0 ? R.layout.new_sharing_permissions_dropdown_row : this.mItemLayout, parent, false);
                }
                TextView textView = view.findViewById(R.id.permissions_text);
                textView.setText(this.mPermissionsText[position]);
                TextView textView2 = view.findViewById(R.id.permissions_description);
                // A description is shown only for positions 0 to 2 when the row has a description
                // view; position 3 and later hide it.
                if (textView2 == null || position >= 3) {
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                } else {
                    textView2.setVisibility(View.VISIBLE);
                    textView2.setText(this.mPermissionsDescText[position]);
                }

                textView.setEnabled(false);
                textView2.setEnabled(false);


                ImageView imageView = view.findViewById(R.id.permissions_icon);
                imageView.setImageResource(this.mPermissionsIcon[position]);
                // ImageView.setAlpha(int) takes a value from 0 to 255, so 30 draws the icon faint.
                imageView.setAlpha(30);
                // Each of positions 0 to 3 follows its own restriction flag (full access, edit,
                // view, unshare); other positions leave the row's enabled state unchanged.
                switch (position) {
                    case 0:
                        view.setEnabled(this.mRestrictions.mFullAccessEnabled);
                        break;
                    case 1:
                        view.setEnabled(this.mRestrictions.mEditEnabled);
                        break;
                    case 2:
                        view.setEnabled(this.mRestrictions.mViewEnabled);
                        break;
                    case 3:
                        view.setEnabled(this.mRestrictions.mUnshareEnabled);
                        break;
                }
                return view;
            }
        };

        return adapter;
    }

    @Override

    public void onMemberListBackSuccess(List<CoSpaceMember> memberList) {
        // The whole result goes in as the internal group with no external group, so the header
        // count and the summary both show memberList.size().
        mAdapter.setData(memberList, null);
        tvSummary.setText(mPlurr.format(R.string.cspace_space_member_count, "N", String.valueOf(memberList.size())));
    }

    /**
     * Flattens the member groups into rows. Position 0 is always the space group header, and
     * member rows follow it only while that header is expanded. mShownCount and
     * mExternalHeaderIndex describe that layout, and the header click handlers keep them up to
     * date.
     */
    public class CooperationSpaceNoteMemberListAdapter extends RecyclerView.Adapter<CoSpaceNoteMemberViewHolder> {

        public static final int INITIAL_SIZE = 1;

        public static final int DATA_TYPE = 1;
        public static final int EMPTY_TYPE = 2;
        public static final int SPACE_GROUP_HEADER_TYPE = 3;
        public static final int DIVIDER_TYPE = 4;
        public static final int EXTERNAL_GROUP_HEADER_TYPE = 5;


        public List<CoSpaceMember> mData = new ArrayList<>();
        public List<CoSpaceMember> mInternalData = new ArrayList<>();

        public List<CoSpaceMember> mExternalData = new ArrayList<>();

        public boolean mIsInternalMemeberExpanded;
        public boolean mIsExternalMemeberExpanded;

        /**
         * Number of rows currently shown. It starts at 1 for the collapsed header alone and grows
         * or shrinks by a group's size when that group is toggled.
         */
        public int mShownCount = INITIAL_SIZE;


        /**
         * Position of the row just after the internal group. It moves by the internal group's size
         * when the internal header is toggled, and getDataPosition uses it.
         */
        public int mExternalHeaderIndex = 1;

        @Override
        public int getItemCount() {
            // When there is no data, a single row is still reported. It sits at position 0, so it
            // is the header, and onBindViewHolder leaves it unbound.
            return mData == null || mData.size() == 0 ? INITIAL_SIZE : mShownCount;
        }

        @Override
        public int getItemViewType(int position) {

            // isDivider and isExternalHeader return false for every position, so position 0 is the
            // header and every other position is a data row.
            if (isSpaceHeader(position)) return SPACE_GROUP_HEADER_TYPE;
            if (isDivider(position)) return DIVIDER_TYPE;
            if (isExternalHeader(position)) return EXTERNAL_GROUP_HEADER_TYPE;
            return DATA_TYPE;
        }

        public final boolean isDivider(int position) {
            return false;
        }

        public final boolean isExternalHeader(int position) {
            return false;
        }

        // Maps an adapter position to an index in mData, skipping the group header rows.
        public final int getDataPosition(int position) {
            // Position 0 (the header) maps to index 0. Rows before mExternalHeaderIndex shift back
            // by one for the header. For example, with 3 internal members expanded the index is 4,
            // so positions 1 to 3 map to indexes 0 to 2.
            if (position == 0) return position;
            if (position <= mExternalHeaderIndex - 1) return position - 1;
            // Rows after mExternalHeaderIndex are counted from the end of the internal group. With
            // 3 internal members and the index at 4, position 5 maps to 3 + (5 - 4) - 1 = 3.
            if (position > mExternalHeaderIndex) return mInternalData.size() + (position - mExternalHeaderIndex) - 1;
            return position;
        }

        public final boolean isSpaceHeader(int position) {
            return position == 0;
        }

        public CoSpaceMember getItem(int position) {
            return mData.get(position);
        }

        public void setData(List<CoSpaceMember> internalData, List<CoSpaceMember> externalData) {
            // The internal list is stored by reference and sorted in place, so the caller's list
            // is reordered too.
            this.mInternalData = internalData;

            // Members with role 1 (shown as owner) come first. Collections.sort is stable, so
            // everyone else keeps the order they arrived in.
            Collections.sort(internalData, new Comparator<CoSpaceMember>() {
                @Override
                public int compare(CoSpaceMember o1, CoSpaceMember o2) {
                    boolean owner1 = o1.getRole() != null && o1.getRole() == 1;
                    boolean owner2 = o2.getRole() != null && o2.getRole() == 1;
                    if (owner1 == owner2) return 0;
                    return owner1 ? -1 : 1;
                }
            });

            this.mExternalData = externalData;
            // Internal members are placed before external ones, which lets getDataPosition find
            // external rows by adding the internal group size.
            this.mData.addAll(internalData);
            if (externalData != null) {
                this.mData.addAll(externalData);
            }
            notifyDataSetChanged();
        }


        @Override
        @NonNull
        public CoSpaceNoteMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
            if (viewType == DATA_TYPE) {
                return new CoSpaceNoteMemberViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.profile_shared_row, parent, false), viewType);
            }
            if (viewType == SPACE_GROUP_HEADER_TYPE) {
                // Tapping the space header expands or collapses the internal member rows.
                CoSpaceNoteMemberViewHolder coSpaceMemberViewHolder = new CoSpaceNoteMemberViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.cspace_internal_member_header, parent, false), viewType);
                coSpaceMemberViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        internalHeaderClicked();
                    }
                });
                return coSpaceMemberViewHolder;
            }
            if (viewType == EXTERNAL_GROUP_HEADER_TYPE) {
                CoSpaceNoteMemberViewHolder coSpaceMemberViewHolder =  new CoSpaceNoteMemberViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.cspace_external_member_header, parent, false), viewType);
                coSpaceMemberViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        externalHeaderClicked();
                    }
                });
                return coSpaceMemberViewHolder;
            }
            if (viewType == DIVIDER_TYPE) return new CoSpaceNoteMemberViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.cspace_divider_between_group, parent, false), viewType);
            return new CoSpaceNoteMemberViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.profile_empty_row, parent, false), viewType);
        }

        public final void internalHeaderClicked() {
            mIsInternalMemeberExpanded = !mIsInternalMemeberExpanded;
            // The arrow is found through the fragment layout, and its selected state tracks
            // whether the group is expanded.
            View right = mLayout.findViewById(R.id.cspace_member_group_right);
            right.setSelected(mIsInternalMemeberExpanded);
            if (mIsInternalMemeberExpanded) {
                // Example: with 3 internal members and the group collapsed, the counts are 1 row
                // and index 1; expanding makes them 4 and 4, and collapsing again restores 1 and
                // 1.
                mShownCount += mInternalData.size();
            } else {
                mShownCount -= mInternalData.size();
            }

            if (mIsInternalMemeberExpanded) {
                mExternalHeaderIndex += mInternalData.size();
            } else {
                mExternalHeaderIndex -= mInternalData.size();
            }
            // A full refresh is used because the toggle changes the number of rows and which
            // positions hold members.
            notifyDataSetChanged();
        }

        public final void externalHeaderClicked() {
            mIsExternalMemeberExpanded = !mIsExternalMemeberExpanded;
            if (mIsExternalMemeberExpanded) {
                mShownCount += mExternalData.size();
            } else {
                mShownCount -= mExternalData.size();
            }
            notifyDataSetChanged();
        }


        @Override
        public void onBindViewHolder(@NonNull CoSpaceNoteMemberViewHolder holder, int position) {

            // With no data, the single placeholder row gets no binding.
            if (mData == null || mData.size() == 0) {
                return;
            }
            int dataPosition = getDataPosition(position);

            if (getItemViewType(position) == DATA_TYPE) {
                CoSpaceMember item = mData.get(dataPosition);

                holder.ivPhoto.setUrl(item.getAvatarUrl());
                // Role 1 shows the owner label, and the same test marks the permission row as
                // belonging to the owner.
                if (item.getRole() != null && item.getRole() == 1) {
                    holder.tvOwner.setVisibility(View.VISIBLE);
                } else {
                    holder.tvOwner.setVisibility(View.GONE);
                }
                holder.tvName.setText(IdentityUtil.formatName(item.getUserName(), IdentityUtil.NameType.FULL));

                // The dropdown's initial selection comes from the member's role, and dataPosition
                // is passed so the permission state refers to the member index rather than the
                // adapter position.
                int selection = CooperationSpaceMemberPresenter.getSelectionFromRoleInSpaceNotebook(item.getRole());
                initPermissionListStatus(holder, dataPosition, false, false, selection, item.getRole() != null && item.getRole() == 1, false);
                return;
            }

            if (getItemViewType(position) == SPACE_GROUP_HEADER_TYPE) {
                // The header shows the size of the internal group, not the number of rows
                // currently visible.
                holder.tvEmail.setText(mPlurr.format(R.string.cspace_space_member_count, "N", "" + mInternalData.size()));
                return;
            }
            if (getItemViewType(position) == EXTERNAL_GROUP_HEADER_TYPE) {
                holder.tvEmail.setText(mPlurr.format(R.string.cspace_space_member_count, "N", "" + mExternalData.size()));
                return;
            }
        }

        @Override
        public void onViewRecycled(CoSpaceNoteMemberViewHolder coSpaceMemberViewHolder) {
            super.onViewRecycled(coSpaceMemberViewHolder);
        }
    }

    public class CoSpaceNoteMemberViewHolder extends ProfileBaseViewHolder {

        public ImageView ivArrow;

        public CoSpaceNoteMemberViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            // Only the views in the inflated layout for this view type are looked up. Divider and
            // empty rows bind no fields here.
            if (viewType == CooperationSpaceNoteMemberListAdapter.DATA_TYPE) {
                ivPhoto = (AvatarImageView) itemView.findViewById(R.id.profile_recipient_portrait);
                tvName = (TextView) itemView.findViewById(R.id.profile_account_name);
                tvOwner = (TextView) itemView.findViewById(R.id.profile_account_name_owner_type);
                tvEmail = (TextView) itemView.findViewById(R.id.profile_account_email);
                spPermission = (Spinner) itemView.findViewById(R.id.profile_permission_dropdown);
            } else if (viewType == CooperationSpaceNoteMemberListAdapter.EXTERNAL_GROUP_HEADER_TYPE) {
                tvName = (TextView) itemView.findViewById(R.id.cspace_group_title);
                tvEmail = (TextView) itemView.findViewById(R.id.cspace_group_desc);
                ivArrow = (ImageView) itemView.findViewById(R.id.cspace_member_group_right);
            } else if (viewType == CooperationSpaceNoteMemberListAdapter.SPACE_GROUP_HEADER_TYPE) {
                tvName = (TextView) itemView.findViewById(R.id.cspace_group_title);
                tvEmail = (TextView) itemView.findViewById(R.id.cspace_group_desc);
                ivArrow = (ImageView) itemView.findViewById(R.id.cspace_member_group_right);
            }
        }

    }
}
