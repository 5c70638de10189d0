/*
 * Shows the members a single note is shared with, and lets the user change their privileges or
 * open the add-member and link-setting screens. onCreateView registers with RxBus, builds the
 * presenter and asks it for the shared list. The reply arrives as a FetchValidSharedPrivilegeList
 * event; it is turned into MyRecentContactBean rows, sorted owners-first and handed to the inner
 * ProfileSharedAdapter. Rows bind through the compound presenter's first NewSharingPresenter,
 * which maps privileges to dropdown indexes and receives changes via updateItemPermission.
 * mCouldShareNote, taken from the current user's own membership, feeds the toolbar menu.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.edam.notestore.NoteInvitationShareRelationship;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.messaging.IdentityUtil;
import com.evernote.messaging.MessageContact;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.SingleNoteSharingPresenter;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.cooperation.member.CooperationSpaceMemberListFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceNoteMemberListFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceNotebookMemberListFragment;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.Utils;
import com.evernote.util.DpUtil;
import com.evernote.util.ThreadUtil;
import com.obnevio.c2t.C2tUtil;
import com.obnevio.everconnection.R;
import com.obnevio.profile.bean.EditPrivilege;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.grandcentrix.thirtyinch.TiCompoundPresenter;
import net.grandcentrix.thirtyinch.TiView;

public class ProfileSharingListFragment extends ProfileBaseFragment {

    /**
     * Guards only the attach and finishing check in showProgress.
     */
    public Object mLock = new Object();
    public RecyclerView mSharedList;
    public View mLayout;
    public ProfileSharingPresenter mPresenter;
    public TextView tvSummary;


    /**
     * Set from the current user's own membership in fetchValidSharedPrivilegeList.
     * onPrepareOptionsMenuInternal reads it only when no Permissions could be loaded.
     */
    public boolean mCouldShareNote;

    public String mSpaceId;




    /**
     * Created in initListAdapter, which runs after initData in onCreateView; updateItemPermission
     * returns early while it is still null.
     */
    public ProfileSharedAdapter mAdapter;

    /**
     * Reloads the whole member list from the presenter, showing the wait dialog again, rather than
     * patching single rows.
     */
    public void afterUpdateMember() {
        initData();
    }

    /**
     * Lays out one row per member followed by one footer row. The view type decides both the
     * inflated layout and which holder fields are bound.
     */
    public class ProfileSharedAdapter extends RecyclerView.Adapter<ProfileBaseViewHolder> {

        public static final int DATA_TYPE = 1;
        public static final int FOOTER_TYPE = 2;
        public static final int EMPTY_TYPE = 3;
        public final int FOOTER_COUNT = 1;
        public List<MyRecentContactBean> mData;

        public List<MyRecentContactBean> getData() {
            return mData;
        }

        public ProfileSharedAdapter() {
        }

        /**
         * Sorts the given list in place and keeps it, so the caller's list becomes the adapter's
         * backing data. Collections.sort is stable, so members of the same owner status keep their
         * fetched order. For example, [A, owner B, C] becomes [B, A, C].
         */
        public void setData(List data) {
            this.mData = data;
            // note owners first
            Collections.sort(this.mData, new Comparator<MyRecentContactBean>() {
                @Override
                public int compare(MyRecentContactBean b1, MyRecentContactBean b2) {
                    // Each comparison asks the presenter again, so the order depends on
                    // isNoteOwner giving the same answer throughout the sort.
                    boolean owner1 = mPresenter.isNoteOwner(b1.getId());
                    boolean owner2 = mPresenter.isNoteOwner(b2.getId());
                    if (owner1 == owner2) {
                        return 0;
                    }
                    if (owner1){
                        return -1;
                    }else {
                        return 1;
                    }
                }
            });
            notifyDataSetChanged();
        }


        @Override
        public int getItemViewType(int position) {
            // With no data, every position uses the empty layout, whatever its index.
            if (mData == null || mData.size() == 0) {
                return EMPTY_TYPE;
            }
            // The footer sits one past the last member. With three members, positions 0 to 2 are
            // data rows and position 3 is the footer.
            if (position == mData.size()) {
                return FOOTER_TYPE;
            }
            return DATA_TYPE;
        }

        public MyRecentContactBean getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getItemCount() {
            // An empty list still counts one row for the empty layout, so the count is never below
            // 2.
            int count = (mData == null || mData.size() == 0 ) ? 1 : mData.size();
            return count + FOOTER_COUNT;  // 补充一个footer view
        }

        @Override
        public void onBindViewHolder(@NonNull ProfileBaseViewHolder holder, int position) {
            // Empty-layout rows have nothing to bind, so they stay as inflated.
            if (mData == null || mData.size() == 0) {
                return ;
            }
            MyRecentContactBean item = null;
            if (position < mData.size()){
                item = mData.get(position);
            }
            // The size check keeps the footer position, which equals mData.size(), out of this
            // branch.
            if (position < mData.size() && getItemViewType(position) == DATA_TYPE) {
                // The bean is wrapped as a legacy RecipientItem because the sharing presenter only
                // works with that type.
                final boolean modifiable = getNewSharingPresenter()
                        .isModifiable(getLegacyRecipientItem(mData.get(position)));
                // Whether this row's member is a note owner. The owner row shows the owner label
                // instead of the permission dropdown.
                final boolean couldAdjustPermission = mPresenter.isNoteOwner(item.getId());
                // Whether the signed-in user is an owner; it is passed on so the row's dropdown
                // state can depend on who is viewing.
                final boolean hasAdjustPermission = mPresenter.isNoteOwner(getAccount().getUserId());
                final RecipientViewHolder recipientViewHolder = (RecipientViewHolder) holder;

                recipientViewHolder.ivPortrait.setUrl(item.getPhotoUrl());
                recipientViewHolder.tvName.setText(IdentityUtil.formatName(item.getName(), IdentityUtil.NameType.FULL));

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recipientViewHolder.llName.getLayoutParams();
                if(couldAdjustPermission){
                    // The owner row has no dropdown, so the name may take its natural width. Other
                    // rows get a fixed width that leaves room for the dropdown.
                    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    recipientViewHolder.spPermission.setVisibility(View.GONE);
                    recipientViewHolder.tvNameOwnerType.setVisibility(View.VISIBLE);
                }else {
                    layoutParams.width = getActivity().getResources()
                            .getDimensionPixelSize(R.dimen.share_member_name_layout);
                    recipientViewHolder.spPermission.setVisibility(View.VISIBLE);
                    recipientViewHolder.tvNameOwnerType.setVisibility(View.GONE);
                }
                // Layout params are reassigned because holders are reused, and a recycled row may
                // have been laid out for the other case.
                recipientViewHolder.llName.setLayoutParams(layoutParams);

                //get the correct index of the old adapter given the privilege level
                int selIndex = getNewSharingPresenter()
                        .getSelectionFromPrivilegeLevel(item.getPrivilege());


                // Hands the holder, position, flags and the converted dropdown index to the base
                // class, which sets up the dropdown.
                initPermissionListStatus(holder, position, false, modifiable, selIndex,
                        couldAdjustPermission, hasAdjustPermission);
            }  else if(getItemViewType(position) == FOOTER_TYPE){
                final RecipientViewHolder recipientViewHolder = (RecipientViewHolder) holder;
                // The footer text is filled under the key "shareNotePage". Its height is computed
                // only when that leaves the text visible.
                C2tUtil.handleC2tSingleText("shareNotePage", recipientViewHolder.mC2tText, mActivity);
                if(recipientViewHolder.mC2tText.getVisibility() == View.VISIBLE){
                    calculateFooterHeight(holder);
                }
            }
        }


        /**
         * Sizes the footer from the list and its top and bottom padding dimensions, so padding
         * changes in resources carry through.
         */
        public void calculateFooterHeight(RecyclerView.ViewHolder holder){
            int recyclerViewTopPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.profile_shared_list_padding_top);
            int recyclerViewBottomPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.profile_shared_list_padding_bottom);
            RecipientViewHolder recipientViewHolder = (RecipientViewHolder) holder;
            C2tUtil.calculateFooterHeight(mActivity, mSharedList, recipientViewHolder.mC2tLayout, recipientViewHolder.mC2tText, recyclerViewTopPadding, recyclerViewBottomPadding);
        }


        @Override
        public void onViewRecycled(ProfileBaseViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public @NonNull
        ProfileBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each view type inflates its own layout: members, the footer, or the empty
            // placeholder for any other type.
            if (viewType == DATA_TYPE) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.profile_shared_row, parent, false);
                return new RecipientViewHolder(view, viewType) {
                };
            }
            if(viewType == FOOTER_TYPE){
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_c2t, parent, false);
                return new RecipientViewHolder(view, viewType) {
                };
            }
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.profile_empty_row, parent, false);
            return new RecipientViewHolder(view, viewType) {
            };
        }

        /**
         * Holds the views of any of the three row types. Only the fields for the holder's own view
         * type are looked up, so the others stay null. The empty type binds none.
         */
        public class RecipientViewHolder extends ProfileBaseViewHolder {

            public AvatarImageView ivPortrait;
            public LinearLayout llName;
            public TextView tvName;
            public TextView tvNameOwnerType;
            public TextView tvEmail;
            public RelativeLayout mC2tLayout;
            public TextView mC2tText;
            public TextView tvFooter;

            public RecipientViewHolder(@NonNull View view, int viewType) {
                super(view);
                if (viewType == DATA_TYPE) {
                    ivPortrait = view.findViewById(R.id.profile_recipient_portrait);
                    llName = view.findViewById(R.id.profile_account_name_layout);
                    tvName = view.findViewById(R.id.profile_account_name);
                    tvNameOwnerType = view.findViewById(R.id.profile_account_name_owner_type);
                    tvEmail = view.findViewById(R.id.profile_account_email);
                    // spPermission belongs to the base holder; only data rows set it.
                    spPermission = view.findViewById(R.id.profile_permission_dropdown);
                }else if(viewType == FOOTER_TYPE){
                    mC2tLayout = view.findViewById(R.id.c2t_container);
                    mC2tText = view.findViewById(R.id.tv_c2t_text);
                }
            }
        }
    }


    @Keep
    @RxBusSubscribe
    public void fetchValidSharedPrivilegeList(FetchValidSharedPrivilegeList bean) {
        // The wait dialog is hidden for every reply, including failures. Any code other than 200
        // leaves the current list and summary untouched.
        hideProgress();
        int code = bean.getCode();
        if (code == 200){
            FetchValidSharedPrivilegeList.DataBean data = bean.getData();
            List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> memberships = data.getMemberships();
            List<MyRecentContactBean> dataList = new ArrayList<MyRecentContactBean>();
            for(FetchValidSharedPrivilegeList.DataBean.MembershipsBean membership :memberships){
                MyRecentContactBean shared = new MyRecentContactBean();
                shared.member = membership;
                // The avatar URL is looked up per member by recipient user id and stored on the
                // bean, so binding does no lookup.
                IdentityUtil identityUtil = getAccount().identityUtil();
                String url = identityUtil.findEvernoteUserProfilePictureUrl(membership.getRecipientUserId());
                shared.mPhotoUrl = url;
                // When the signed-in user is among the members, their own privilege decides
                // mCouldShareNote, and the toolbar is refreshed so the menu picks it up.
                if (getAccount().getUserId() == membership.getRecipientUserId()){
                    mCouldShareNote = membership.getPrivilege().equals(2);
                    refreshToolbar();
                }
                dataList.add(shared);
            }
            // Sorting happens inside setData, so the summary count below is unaffected by order.
            // With three memberships, the "N" placeholder is formatted as "3".
            mAdapter.setData(dataList);
            tvSummary.setText(mPlurr.format(R.string.profile_shared_count, "N", String.valueOf(dataList.size())));
        }

    }

    @Override
    public void initViews(){
        super.initViews();
        tvSummary = (TextView) mLayout.findViewById(R.id.profile_share_count);
        // mSharedList must already be found, which onCreateView does before calling this.
        mSharedList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void initListAdapter(){
        // Adds a divider line between rows; the two dp values are converted to pixels for the
        // current screen density.
        mSharedList.addItemDecoration(new ProfileDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL, R.drawable.simple_line, DpUtil.dip2px(mActivity, 69), DpUtil.dip2px(mActivity, 17)));
        mAdapter = new ProfileSharedAdapter();
        mSharedList.setAdapter(mAdapter);
    }

    public void initPresenter(){
        // Needs mNoteGuid and mNoteTitle from the base class; initData calls into this presenter,
        // so it must be created first.
        mPresenter = new ProfileSharingPresenter(this, getAccount(), mNoteGuid, mNoteTitle);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        GATracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "ShowPage");
        mLayout = inflater.inflate(R.layout.profile_sharing_list_fragment, container, false);
        setToolbar((Toolbar) mLayout.findViewById(com.obnevio.album.R.id.toolbar));
        mSharedList = (RecyclerView) mLayout.findViewById(R.id.profile_shared_list);
        // Registration comes before initData, so the FetchValidSharedPrivilegeList event that
        // answers the request can reach fetchValidSharedPrivilegeList.
        RxBus.getInstance().register(this);
        initPresenter();
        // Starts the fetch before the adapter exists. The reply handler uses mAdapter, which
        // initListAdapter creates two calls later.
        initData();
        initViews();
        initListAdapter();
        return mLayout;
    }

    public void initData(){
        showProgress();
        mPresenter.getValidSharedList();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends event delivery to this fragment; registration happened in
        // onCreateView.
        RxBus.getInstance().unregister(this);
    }

    /**
     * The lock covers only the attach check. A detached fragment or finishing activity gets no
     * dialog, and any open one is hidden first so dialog PROFILE_FETCHING_DATA is not
     * stacked.
     */
    public void showProgress() {
        synchronized (mLock) {
            if (!isAttachedToActivity() || mActivity.isFinishing()) {
                return;
            }
        }
        EvernoteFragment.LOGGER.debug("showProgressDialog(): activity is attached");
        // The dialog is posted to the main thread, since the caller's thread is not assumed to be
        // the UI thread.
        hideProgress();
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                betterShowDialog(FragmentIDs.FragmentDialogs.PROFILE_FETCHING_DATA);
            }
        });
    }

    /**
     * Dialog PROFILE_FETCHING_DATA is the cancelable wait dialog opened by showProgress. Dialog
     * SHARING_PROGRESS cannot be cancelled, and unknown ids go to the superclass.
     */
    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case FragmentIDs.FragmentDialogs.SHARING_PROGRESS: {
                ProgressDialog shareProgress = new ProgressDialog(mActivity);
                shareProgress.setMessage(mActivity.getString(R.string.updating_share_settings));
                shareProgress.setIndeterminate(true);
                shareProgress.setCancelable(false);
                return shareProgress;
            }
            case FragmentIDs.FragmentDialogs.PROFILE_FETCHING_DATA:
                ProgressDialog progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(mActivity.getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);

                return progressDialog;
            default:
                return super.buildDialog(id);
        }
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);
        Permissions perms = null;
        try {
            // Any failure while loading permissions leaves perms null, which selects the
            // mCouldShareNote fallback below.
            perms = PermissionsHelper.getPermissions(getAccount(), mNoteGuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Space rules can veto adding members whatever the note permissions say; this flag is
        // ANDed in for both branches.
        boolean isAllowShareInSpace = ProfileSharingPresenter.isCurrentUserAllowShareInSpace(mNoteGuid, getAccount());

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.profile_add_contact) {
                boolean enable;
                if(perms == null) {
                    // without permissions, fall back to the privilege fetched for the current user
                    enable = mCouldShareNote;
                } else {
                    // Enable it if neither of the two conditions is true:
                    //    1. privileges are disallowing to reshare that note
                    //    2. privileges are disallowing to publicly reshare a published note item
                    enable = !(perms.mNoShare || perms.mNoSharePublicly);
                }

                enable = enable && isAllowShareInSpace;
                item.setEnabled(enable);

            } else if(item.getItemId() == R.id.profile_config_link){
                // Link settings stay enabled; every item other than these two is hidden.
                item.setEnabled(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public void showPeopleWithAccess(List<NewSharingPresenter.RecipientItem> recipients) {

        // refresh the list manually, except in the space member list fragments
        if(!(this instanceof CooperationSpaceNotebookMemberListFragment)
                && !(this instanceof CooperationSpaceMemberListFragment)) {
            // The recipients passed in are ignored; after 200 ms the list is fetched again from
            // the server. new Handler() binds to the calling thread's looper, so this must run on
            // a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterUpdateMember();
                }
            }, 200);
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.profile_start_sharing_title);
    }

    @Override
    public String getFragmentName() {
        return "ProfileStartSharingFragment";
    }

    @Override
    public int getDialogId() {
        return R.layout.profile_sharing_list_fragment;
    }

    @NonNull
    @Override
    public TiCompoundPresenter<TiView> providePresenter() {
        // SingleNoteSharingPresenter must stay first in the compound, because
        // getNewSharingPresenter reads index 0 and casts it to NewSharingPresenter.
        SingleNoteSharingPresenter singleNoteSharingFragmentPresenter =
                new SingleNoteSharingPresenter(EvernoteFragment.LOGGER, new ShareUtils(mActivity, getAccount()),
                        new Utils(mActivity), mPlurr, getAccount().singleNoteShareClient(), getAccount(),
                        mNoteGuid, mAttachParentNotebook, mAttachParentNotebook, mIsLinked, mIsBusiness);

        ProfileTiSendSharePresenter profileTiSendSharePresenter = new ProfileTiSendSharePresenter();

        return new TiCompoundPresenter<>(singleNoteSharingFragmentPresenter,
                profileTiSendSharePresenter );
    }

    public NewSharingPresenter getNewSharingPresenter() {
        // Depends on the presenter order set in providePresenter; reordering it would break this
        // cast.
        return (NewSharingPresenter) ((TiCompoundPresenter) getPresenter()).getPresenters().get(0);
    }

    // handle options: add contacts, config link
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile_add_contact) {
            // Only the analytics event differs by subclass. The add screen then gets whether this
            // is the space member list, the row count, and the member id string.
            if(this instanceof CooperationSpaceNoteMemberListFragment){
                GATracker.trackEvent("SPACE", "Share_Note_Page", "Click_Sharing");
            }else {
                GATracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "Click_Add_Members");
            }
            ((ProfileSharingActivity)mActivity).showAddRecent((this instanceof CooperationSpaceMemberListFragment), getRecipientCount(),getUserIdListToString());
            return true;
        }else if(item.getItemId() == R.id.profile_config_link){
            GATracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "Click_Setting");
            ((ProfileSharingActivity)mActivity).showConfigLink(true, true, EditPrivilege.EDIT_ONLY.ordinal());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Wraps one fetched membership plus its cached avatar URL. Every getter except getPhotoUrl
     * reads through member, so member must be set before the bean is bound or sorted.
     */
    public class MyRecentContactBean  {


        public FetchValidSharedPrivilegeList.DataBean.MembershipsBean member;
        public String mPhotoUrl;

        public int getPrivilege(){
            return member.getPrivilege();
        }

        public int getId() {
            return member.getRecipientUserId();
        }

        public String getName() {
            return member.getDisplayName();
        }


        public String getPhotoUrl() {
            return mPhotoUrl;
        }

    }
    public int getRecipientCount(){
        // Returns the adapter's item count as computed by getItemCount.
        return mAdapter.getItemCount();
    }



    /**
     * Joins member ids with a comma after each one; ids 5 and 9 give "5,9,". No data gives null
     * rather than an empty string.
     */
    public String getUserIdListToString(){
        List<MyRecentContactBean> data = mAdapter.getData();
        if(data == null || data.size() == 0){
            return null;
        }else {
            StringBuffer sb = new StringBuffer();
            for(MyRecentContactBean bean : data){
                sb.append(bean.getId());
                sb.append(",");
            }
            return sb.toString();
        }
    }

    /*
    方法说明：修改要分享的好友的权限
    入参说明：position 要修改的好友在列表里的索引；privilege 要修改的好友的权限
     */
    @Override
    public void updateItemPermission(int position, int privilege){
        if (mAdapter == null) {
            return;
        }
        NewSharingPresenter newSharingPresenter = getNewSharingPresenter();
        // The dropdown index is mapped back to a privilege level, the reverse of
        // getSelectionFromPrivilegeLevel used when binding.
        NewSharingPresenter.PrivilegeLevel privilegeLevel =
                NewSharingPresenter.getPrivilegeLevelFromSelection((privilege));
        NewSharingPresenter.RecipientItem recipientItem = getLegacyRecipientItem(mAdapter.getItem
                ((position)));
        // The presenter applies the change; the list is later reloaded through
        // showPeopleWithAccess.
        getNewSharingPresenter().onPrivilegeChange(recipientItem, privilegeLevel);
    }



    @Override
    public int getSelectedPermission(int position){
      // Delegates to the base class's selected-recipient holder, keyed by list position.
      return mSelectedRecipientHolder.getSelectedPermission(position);
    }

    @NonNull
    public final NewSharingPresenter.RecipientItem getLegacyRecipientItem(final MyRecentContactBean item){
        // Adapts a bean to the presenter's RecipientItem. The backing MessageContact is rebuilt on
        // each getBackingData call, so it reflects the bean's current member.
        return new NewSharingPresenter.RecipientItem() {
            @Override
            public Object getBackingData() {
                // Only the display name, privilege and identity id are overridden; the identity id
                // is reported as 0, and the user id is set on the contact afterwards.
                NoteInvitationShareRelationship noteInvitationShareRelationship = new NoteInvitationShareRelationship() {
                    @Override
                    public String getDisplayName() {
                        return item.getName();
                    }

                    @Override
                    public SharedNotePrivilegeLevel getPrivilege() {
                        return SharedNotePrivilegeLevel.findByValue(item.getPrivilege());
                    }

                    @Override
                    public long getRecipientIdentityId() {
                        return 0;
                    }
                };
                MessageContact contact = NotesHelper.SingleNoteShareRecipient.getInstance(noteInvitationShareRelationship);
                // The contact's user id comes from the membership, since the relationship object
                // carries none.
                contact.userId = item.getId();
                return contact;
            }

            @Override
            public int getViewType() {
                return 0;
            }
        };
    }
}
