/*
 * Drives a sharing screen with three parts: a recipient input field, a list of recently contacted
 * users, and channel buttons that share a public link. Server replies arrive as RxBus events
 * handled by the @RxBusSubscribe methods. onCreateView therefore builds the presenter and
 * registers with RxBus before initData requests the first page of recent contacts, and onDestroy
 * unregisters. Sending to people runs startSharing, then the presenter save, then
 * onSaveSharingRecipientsReturned. Link sharing runs share, then the link-permission request,
 * onGetShareLinkPermissionBack, getProfileLink and onGetPublicLinkReturned, with a progress dialog
 * shown at the start and cleared at the end. The recent list shows at most four rows until it is
 * expanded; after that it loads further pages as its footer row is bound.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.MessageThread;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.NewShareRecipientField;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.share.channels.ShareChannels;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.SingleNoteSharingPresenter;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.BackspaceEditText;
import com.evernote.ui.widget.EditPrivilegePopupWindow;
import com.evernote.util.ArraysUtil;
import com.evernote.util.DpUtil;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.profile.bean.FetchContactedUserList;
import com.obnevio.profile.bean.FetchSharedEditPrivilege;
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege;
import com.obnevio.profile.bean.GetPublicLink;
import com.obnevio.profile.bean.SaveSharedPrivilege;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.ArrayList;
import java.util.List;

import net.grandcentrix.thirtyinch.TiCompoundPresenter;
import net.grandcentrix.thirtyinch.TiView;

/**
 * Serves as the recipient field's ActivityInterface and as the click listener for the channel
 * buttons. Several branches check for CooperationSpaceStartSharingFragment to change analytics
 * labels and to hide the privilege control for that subclass.
 */
public class ProfileStartSharingFragment extends ProfileBaseFragment implements RecipientField.ActivityInterface {
    public View mLayout;
    /**
     * Privilege given to every recipient typed into the recipient field. It starts as the
     * MODIFY_NOTE ordinal and is replaced by onChangeEditPrivilege.
     */
    public int mEditPrivilege = getDefaultPrivilege();

    public ProfileRecentAdapter mAdapter;
    /**
     * Running count of users received across all pages, counted before filtering, and used as the
     * offset of the next page request.
     */
    public int mRecentFetchedNumber;
    public NewShareRecipientField mRecipientField;
    public View mShareLinksetting;
    public ShareChannels mCurrentChannel;
    /**
     * linkPrivilege and permission hold the values from the last successful link-permission reply
     * and are passed to getProfileLink as strings.
     */
    public int linkPrivilege = 0;
    public int permission = 0;
    // 最近联系人页面是否已显示
    public boolean mIsShowingAllRecent;
    /**
     * True when the server total in the latest reply exceeds the number of users in that reply. In
     * the expanded list it adds the footer row that fetches the next page.
     */
    public boolean mHaveMoreData;
    public int mTotalCount;
    public RecyclerView mRecentList;
    public ImageView ivShowEditPrivilege;
    public TextView profileOtherText;
    public TextView profileShareLinkSettingText;

    public ProfileSharingPresenter mPresenter;

    /**
     * Set to true by updateOptionsMenu each time a recent contact is added or a row's permission
     * changes.
     */
    public boolean mIsContactSelected;


    /**
     * Replaces the click listener so the settings row calls showConfig with the given flag, and
     * the latest call decides the flag. initViews passes false and updateUnshare passes true.
     */
    public final void setShareLinkSettingEnabled(boolean canUnshare) {
        mShareLinksetting.setOnClickListener(null);
        mShareLinksetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProfileStartSharingFragment.this instanceof CooperationSpaceStartSharingFragment) {
                    GATracker.trackEvent("SPACE", "Add_Members_page", "Click_Share_Setting");
                } else {
                    GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Share_Seting");
                }
                showConfig(canUnshare);
            }
        });
    }

    /**
     * Selects the recent contact at this adapter position with selection index 1, passing the
     * remaining flags unchanged to configPermissionSelectionForOneRecipient.
     */
    public void addOneRecipientFromRecent(int position, @NonNull ProfileBaseViewHolder holder) {
        configPermissionSelectionForOneRecipient(position, 1, holder, true, false, true);
    }

    /**
     * Creates the adapter and requests the first page at offset "0" with size "20"; the reply is
     * handled in onContactedUserListReturned. mPresenter must already exist, and onCreateView
     * creates it first.
     */
    public void initData() {
        mAdapter = new ProfileRecentAdapter();
        mRecentList.setAdapter(mAdapter);
        mPresenter.getRecentContactList("0", "20");
        mAdapter.clearData();
    }

    @Override
    public Dialog buildDialog(int id) {
        // Returns null when the fragment has no activity. Both dialogs it builds are indeterminate
        // and cancelable.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        ProgressDialog progress = null;

        // IDs other than PROFILE_SHARING_ADD_CONTACT and PROFILE_LINK_SHARING build no dialog.
        switch (id) {
            case FragmentIDs.FragmentDialogs.PROFILE_SHARING_ADD_CONTACT: {
                progress = new ProgressDialog(getActivity());
                int size = getRecipients().size();
                // The message is formatted with the current recipient count; for example, three
                // recipients put "3" into the "N" placeholder of profile_share_to.
                progress.setMessage(mPlurr.format(R.string.profile_share_to, "N", Integer.toString(size)));
                progress.setIndeterminate(true);
                progress.setCancelable(true);
                break;
            }

            case FragmentIDs.FragmentDialogs.PROFILE_LINK_SHARING: {
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getActivity().getString(R.string.cspace_get_link_process));
                progress.setIndeterminate(true);
                progress.setCancelable(true);
                break;
            }

            default: {
                progress = null;
            }
        }
        return progress;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false even after starting the share, so this method does not report the event as
        // consumed.
        if (item.getItemId() == R.id.share) {
            startSharing();
        }

        return false;
    }

    public void controlShareMenu(MenuItem menuItem) {
        // getRecipients counts both ticked recent contacts and typed recipients, so either kind
        // enables the item. Called for the share item from onPrepareOptionsMenuInternal.
        if (ArraysUtil.isEmpty(getRecipients())) {
            menuItem.setEnabled(false);
        } else {
            menuItem.setEnabled(true);
        }
    }

    public int getDefaultPrivilege() {
        // Used both as the initial mEditPrivilege and by the one-argument
        // RecipientItemWithPrivilege constructor.
        return NewSharingPresenter.PrivilegeLevel.MODIFY_NOTE.ordinal();
    }

    /**
     * 获取权限
     *
     * @param selectIndex 类型
     */
    public int getPrivilegeFromSelection(int selectIndex) {
        // Maps a dropdown selection index to a PrivilegeLevel through NewSharingPresenter and
        // returns its ordinal, the form stored in RecipientItemWithPrivilege.privilege.
        return NewSharingPresenter.getPrivilegeLevelFromSelection(selectIndex).ordinal();
    }

    @Override
    public void onHomeIconClicked() {
        // When the recent list is expanded, the home icon first collapses it; the default
        // navigation runs only when the list is collapsed.
        if (mIsShowingAllRecent) {
            showAllRecent(false);
        } else {
            super.onHomeIconClicked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        showPageGaEvent();

        mLayout = inflater.inflate(R.layout.profile_sharing_fragment, container, false);

        final Toolbar toolbar = mLayout.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(toolbar);
        mRecentList = mLayout.findViewById(R.id.profile_recent_contact);
        profileOtherText = mLayout.findViewById(R.id.profile_other_text);
        profileShareLinkSettingText = mLayout.findViewById(R.id.profile_share_link_setting_text);
        // The presenter must exist before RxBus registration and initData, because initData sends
        // the first request through it and its reply is delivered to this fragment's subscriber
        // methods.
        mPresenter = new ProfileSharingPresenter(this, getAccount(), mNoteGuid, mNoteTitle);

        RxBus.getInstance().register(this);

        initData();
        initViews();
        // Asks ConfigurationManager to fetch the app configuration again each time the view is
        // created.
        forceApolloConfig();
        return mLayout;
    }

    public final void forceApolloConfig() {
        ConfigurationManager.getInstance().forceToFetchAppConfig();
    }

    @Override
    public void initViews() {
        super.initViews();
        mLayout.findViewById(R.id.profile_wechat).setOnClickListener(this);
        mLayout.findViewById(R.id.profile_qq).setOnClickListener(this);
        mLayout.findViewById(R.id.profile_weibo).setOnClickListener(this);
        mLayout.findViewById(R.id.profile_contact).setOnClickListener(this);
        mLayout.findViewById(R.id.profile_email).setOnClickListener(this);
        mLayout.findViewById(R.id.profile_link).setOnClickListener(this);
        ivShowEditPrivilege = mLayout.findViewById(R.id.ivShowEditPrivilege);
        ImageView ivShowEditPrivilegeDrown = mLayout.findViewById(R.id.ivShowEditPrivilegeDrown);
        // For the cooperation-space subclass both privilege icons are hidden and no click listener
        // is attached, so showEditPrivilegePopup cannot be opened from it.
        if (ProfileStartSharingFragment.this instanceof CooperationSpaceStartSharingFragment) {
            ivShowEditPrivilege.setVisibility(View.GONE);
            ivShowEditPrivilegeDrown.setVisibility(View.GONE);
        } else {
            ivShowEditPrivilege.setVisibility(View.VISIBLE);
            ivShowEditPrivilegeDrown.setVisibility(View.VISIBLE);
            ivShowEditPrivilege.setOnClickListener(this);
        }


        mRecipientField = mLayout.findViewById(R.id.profile_recipient_input);
        final BackspaceEditText bubbleEdit = mRecipientField.findViewById(R.id.bubble_field_edit_text);
        // Posted so the edit text has been laid out and has a real width. The hint is measured at
        // 16sp, and the single-line hint is used only when it is narrower than the field; for
        // example, a 600 px field with a 420 px hint gets the single-line text, otherwise the
        // two-line variant.
        bubbleEdit.post(() -> {
            int viewWidth = bubbleEdit.getWidth();
            Paint paint = new Paint();
            String hintStr = getString(R.string.profile_input_account);
            float changeForSp = Utils.convertSpToPx(16);
            paint.setTextSize(changeForSp);
            float strWidth = paint.measureText(hintStr);// 测量字符串的长度（像素）
            LOGGER.debug("####### strWidth = " + strWidth + ",,,viewWidth = " + viewWidth);
            if (viewWidth > strWidth) {
                bubbleEdit.setHint(R.string.profile_input_account);//single line
            } else {
                bubbleEdit.setHint(R.string.profile_input_account_two_line);//multi line
            }
        });
        mRecipientField.setActivityInterface(this);
        mShareLinksetting = mLayout.findViewById(R.id.profile_share_link_setting);
        // The settings row starts with canUnshare false until updateUnshare rewires it.
        setShareLinkSettingEnabled(false);
        mLayout.findViewById(R.id.profile_contact_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (ProfileStartSharingFragment.this instanceof CooperationSpaceStartSharingFragment) {
                    GATracker.trackEvent("SPACE", "Add_Members_page", "Click_Recent_All");
                } else {
                    GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Recent_All");
                    GATracker.trackEvent("SHARING_NOTE", "Recent_All_page", "ShowPage");
                }

                showAllRecent(true);
            }
        });

        mRecentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows are separated by the simple_line drawable, with insets of 60dp and 14dp converted
        // to pixels.
        mRecentList.addItemDecoration(new ProfileDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL,
                R.drawable.simple_line, DpUtil.dip2px(mActivity, 60), DpUtil.dip2px(mActivity, 14)));
        // Moves focus off the recipient field onto the layout below the list, so the page does not
        // open with the input focused.
        mRecipientField.clearFocus();
        mLayout.findViewById(R.id.layout_below_list).requestFocus();
    }

    /**
     * Guards only the attachment check in showProgress; the dialog itself is shown later on the
     * main thread, outside the lock.
     */
    public Object mLock = new Object();

    /**
     * Returns early when the fragment is detached or the activity is finishing. Otherwise it hides
     * any current progress dialog first, then shows the requested one on the main thread through
     * betterShowDialog.
     */
    public void showProgress(final int dialogId) {
        synchronized (mLock) {
            if (!isAttachedToActivity() || mActivity.isFinishing()) {
                return;
            }
        }

        LOGGER.debug("showProgressDialog(): activity is attached");

        hideProgress();

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                betterShowDialog(dialogId);
            }
        });
    }

    public void startSharing() {
        // Sends the combined recipient list. The reply comes back as a SaveSharedPrivilege event,
        // handled in onSaveSharingRecipientsReturned.
        mPresenter.saveSharingRecipients(getAccount(), mNoteGuid, mNoteTitle, getRecipients());
        // The recipient-count progress dialog in buildDialog.
        showProgress(FragmentIDs.FragmentDialogs.PROFILE_SHARING_ADD_CONTACT);
    }

    /**
     * Starts from a new list that the adapter builds from ticked recent contacts, each with its
     * own dropdown privilege, then appends every typed recipient with the shared mEditPrivilege.
     * For example, two ticked contacts and one typed address give three entries.
     */
    public List<RecipientItemWithPrivilege> getRecipients() {
        final List<RecipientItemWithPrivilege> ret = mAdapter.getSelectedRecentRecipients();
        if (mRecipientField != null) {
            final List<RecipientItem> items = mRecipientField.getRecipients();
            for (RecipientItem item : items) {
                ret.add(new RecipientItemWithPrivilege(item, mEditPrivilege));
            }
        }
        return ret;
    }

    /**
     * Switches between the collapsed page and the full recent list by hiding or showing the
     * layouts around the list. notifyDataSetChanged is needed because getItemCount reads
     * mIsShowingAllRecent; for example, seven contacts show four rows collapsed and seven
     * expanded, plus a footer when more exist.
     */
    public final void showAllRecent(boolean show) {
        mIsShowingAllRecent = show;
        mLayout.findViewById(R.id.layout_above_list).setVisibility(show ? View.GONE : View.VISIBLE);
        mLayout.findViewById(R.id.layout_below_list).setVisibility(show ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Casts the host activity to ProfileSharingActivity, so this fragment must be hosted by that
     * activity type.
     */
    public void showConfig(boolean canUnshare) {
        ((ProfileSharingActivity) getActivity()).showConfigLink(canUnshare, false, mEditPrivilege);
    }

    /**
     * Starts the link chain. mCurrentChannel is read later by onGetShareLinkPermissionBack to
     * request the link for this channel.
     */
    public void share(ShareChannels share) {
        LOGGER.debug("######## share.....getShareLinkPermission");
        // The link progress dialog in buildDialog.
        showProgress(FragmentIDs.FragmentDialogs.PROFILE_LINK_SHARING);
        mPresenter.getShareLinkPermission();
        mCurrentChannel = share;
    }

    @RxBusSubscribe
    @Keep
    public void onSaveSharingRecipientsReturned(SaveSharedPrivilege sharedPrivilege) {
        // Code 200 hides the progress, reports success and leaves the page through onBackPressed.
        // Code 4011 shows the exceed message and any other code shows the generic failure; both of
        // those remove all dialogs and stay on the page.
        if (sharedPrivilege.getCode() == 200) {
            hideProgress();
            GATracker.trackEvent("SHARING_NOTE", mIsShowingAllRecent ? "Recent_All_page" : "Add_Members_page", "Send_Success");
            ToastUtils.showToast(R.string.profile_share_success);
            getActivity().onBackPressed();
        } else if (sharedPrivilege.getCode() == 4011) {
            ToastUtils.showToast(R.string.profile_share_failed_exceed);
            betterRemoveAllDialogs();
        } else {
            ToastUtils.showToast(R.string.profile_share_failed);
            betterRemoveAllDialogs();
        }
    }

    @RxBusSubscribe
    @Keep
    public void onGetShareLinkPermissionBack(FetchSharedPublicLinkPrivilege dataBean) {
        LOGGER.debug("######## ProfileStartSharingFragment onGetShareLinkPermissionBack === " + mVisibleState);
        // On 200, the reply's privilege and permission are stored and passed to getProfileLink
        // with the stored channel, continuing the chain to onGetPublicLinkReturned. On any other
        // code the chain stops and dialogs are removed without a toast.
        if (dataBean.getCode() == 200) {
            linkPrivilege = dataBean.getData().getPrivilege();
            permission = dataBean.getData().getPermission();
            mPresenter.getProfileLink(mCurrentChannel, String.valueOf(linkPrivilege),
                    String.valueOf(permission));
        } else {
            LOGGER.debug("######## ProfileStartSharingFragment " + dataBean.getCode());
            betterRemoveAllDialogs();
        }
    }

    @RxBusSubscribe
    @Keep
    public void onGetPublicLinkReturned(GetPublicLink getPublicLink) {
        LOGGER.debug("######## ProfileStartSharingFragment onGetPublicLinkReturned");
        // On 200 the link goes to shareLinkToChannel with the note title. Code 4002 shows the
        // old-version message and other codes show the generic failure. hideProgress runs on every
        // path.
        if (getPublicLink.getCode() == 200) {
            mPresenter.shareLinkToChannel(getPublicLink, mNoteTitle);
        } else if (getPublicLink.getCode() == 4002) {
            ToastUtils.showToast(R.string.profile_get_link_failed_old_version);
            betterRemoveAllDialogs();
        } else {
            ToastUtils.showToast(R.string.profile_get_link_failed);
            betterRemoveAllDialogs();
        }
        hideProgress();
    }

    @RxBusSubscribe
    @Keep
    public void onContactedUserListReturned(final FetchContactedUserList bean) {
        // Comma-separated user IDs that are removed from each page; the argument may be absent.
        String existingId = getArguments().getString("EXTRA_EXISTING_USER_ID");
        if (bean.getData() != null && bean.getData().getContactedUsers() != null) {
            // The counters use the reply before filtering, so the next offset also skips users
            // that were filtered out. For example, a first page of 20 users with a total of 35
            // sets mHaveMoreData to true and the next offset to 20.
            mTotalCount = bean.getData().getTotalCount();
            mHaveMoreData = mTotalCount > bean.getData().getContactedUsers().size();
            mRecentFetchedNumber = mRecentFetchedNumber + bean.getData().getContactedUsers().size();
            filterListByExistingUsers(existingId, bean);
        }
        // Only a successful, non-empty page is appended. A failed or empty reply hides the recent
        // section only when nothing was loaded before, so a later empty page keeps the existing
        // rows.
        if (bean.getCode() == 200
                && bean.getData() != null
                && bean.getData().getContactedUsers() != null
                && bean.getData().getContactedUsers().size() != 0) {
            mAdapter.updateData(bean);
            mAdapter.notifyDataSetChanged();
        } else if (mAdapter.getItemCount() == 0) {
            hideRecentList();
        }
    }

    /**
     * Rebuilds the page's user list without users whose ID appears in existingId. For example,
     * "12,40" applied to users 12, 33 and 40 keeps only 33. Matching is exact string comparison,
     * so spaces around commas stay part of an ID, and a null or empty argument changes nothing.
     */
    public final void filterListByExistingUsers(String existingId, FetchContactedUserList bean) {
        if (existingId != null && !TextUtils.isEmpty(existingId)) {
            List<String> existIdList = new ArrayList<>();
            for (String id : existingId.split(",")) {
                existIdList.add(id);
            }
            ArrayList<FetchContactedUserList.DataBean.ContactUserListBean> filterList = new ArrayList<>();
            for (FetchContactedUserList.DataBean.ContactUserListBean user : bean.getData().getContactedUsers()) {
                if (!existIdList.contains(user.getUserId())) {
                    filterList.add(user);
                }
            }
            bean.getData().setContactedUsers(filterList);
        }
    }

    public void hideRecentList() {
        // Hides the divider, the title and the list together, leaving no empty recent section.
        mLayout.findViewById(R.id.line_above_recent_list).setVisibility(View.GONE);
        mLayout.findViewById(R.id.profile_recent_title).setVisibility(View.GONE);
        mLayout.findViewById(R.id.profile_recent_contact).setVisibility(View.GONE);
    }

    @Override
    public void updateUnshare() {
        // Rewires the settings row so showConfig receives canUnshare true from now on.
        setShareLinkSettingEnabled(true);
    }

    @Override
    public String getFragmentName() {
        return "ProfileStartSharingFragment";
    }

    @Override
    public void threadSelected(MessageThread thread) {

    }

    @Override
    public void recipientAdded(List<RecipientItem> items) {
        // Without a context the toolbar is not refreshed. Otherwise refreshToolbar lets
        // onPrepareOptionsMenuInternal re-evaluate whether the share item is enabled.
        if (getContext() == null) {
            return;
        }

        refreshToolbar();

    }

    @Override
    public void recipientAdded(RecipientItem item) {

    }

    @Override
    public void recipientRemoved(RecipientItem recipient) {
        // Refreshes the toolbar so that removing the last typed recipient can disable the share
        // item.
        refreshToolbar();
    }

    @Override
    public void suggestionListVisibilityChanged(boolean visible) {

    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        /*nop*/
    }

    @Override
    public void onLinkedInConnectRequest() {

    }

    @Override
    public void onRecipientFieldDismiss() {

    }

    @Override
    public String getTitleText() {
        return getString(R.string.profile_start_sharing_title);
    }

    public void refreshList() {
        // Skips the refresh when the adapter is null, as it is after onDestroy.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @RxBusSubscribe
    @Keep
    public void onChangeEditPrivilege(FetchSharedEditPrivilege editPrivilege) {
        // Stores the new privilege and picks the icon: the PRIVATE ordinal shows read-only, the
        // REQUEST ordinal shows editable, and any other value shows the invitation icon. These
        // ordinals come from EditPrivilegeFragment.PRIVILEGE, while the default comes from
        // NewSharingPresenter.PrivilegeLevel.
        mEditPrivilege = editPrivilege.getPrivilege();
        if (mEditPrivilege == EditPrivilegeFragment.PRIVILEGE.PRIVATE.ordinal()) {
            ivShowEditPrivilege.setImageResource(R.drawable.ic_profile_edit_read_only);
        } else if (mEditPrivilege == EditPrivilegeFragment.PRIVILEGE.REQUEST.ordinal()) {
            ivShowEditPrivilege.setImageResource(R.drawable.ic_profile_edit_editable);
        } else {
            ivShowEditPrivilege.setImageResource(R.drawable.ic_profile_edit_invitation);
        }
    }

    @Override
    public void updateItemPermission(int position, int permission) {
        // Records the new permission for the row. A permission of 3 also removes the row's
        // selection and redraws the list. The menu is refreshed in either case, so the share item
        // follows the selection.
        mSelectedRecipientHolder.updateItemPermission(position, permission);
        if (isRemoveUser(permission)) {
            mSelectedRecipientHolder.removeOneItem(position);
            refreshList();
        }
        updateOptionsMenu();
    }

    public boolean isRemoveUser(int permission) {
        // Only the value 3 counts as removing the user.
        return permission == 3;
    }

    public final void updateOptionsMenu() {
        mIsContactSelected = true;
        refreshToolbar();
    }

    @Override
    public void onClick(View view) {
        ShareChannels channels;
        // Each of the six channel buttons starts the same link chain through share with its
        // channel and logs its own click event. The privilege icon opens the popup instead.
        switch (view.getId()) {
            case R.id.profile_wechat:
                channels = ShareChannels.WECHAT;
                share(channels);
                onChannelClickGaEvent(channels);
                break;
            case R.id.profile_qq:
                channels = ShareChannels.QQ;
                share(channels);
                onChannelClickGaEvent(channels);
                break;
            case R.id.profile_weibo:
                channels = ShareChannels.WEIBO;
                share(channels);
                onChannelClickGaEvent(channels);
                break;
            case R.id.profile_contact:
                channels = ShareChannels.SMS;
                share(channels);
                onChannelClickGaEvent(channels);
                break;
            case R.id.profile_email:
                channels = ShareChannels.Email;
                share(channels);
                onChannelClickGaEvent(channels);
                break;
            case R.id.profile_link:
                channels = ShareChannels.CopyLink;
                share(channels);
                onChannelClickGaEvent(channels);
                break;
            case R.id.ivShowEditPrivilege:
                showEditPrivilegePopup();
                break;
            default:
                break;
        }
    }

    public void onChannelClickGaEvent(ShareChannels channel) {
        // Every channel event uses the SHARING_NOTE category, including in the cooperation-space
        // subclass.
        if (channel == ShareChannels.WECHAT) {
            GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Wechat");
        } else if (channel == ShareChannels.QQ) {
            GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_QQ");
        } else if (channel == ShareChannels.WEIBO) {
            GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Weibo");
        } else if (channel == ShareChannels.CopyLink) {
            GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_URL");
        } else if (channel == ShareChannels.Email) {
            GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Email");
        } else if (channel == ShareChannels.SMS) {
            GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Phone");
        }
    }

    public final void showEditPrivilegePopup() {
        // Anchors the popup under the recipient field's top layout, shifted 30 pixels up, and
        // seeds it with the current mEditPrivilege.
        LinearLayout topLayout = mRecipientField.findViewById(R.id.top_layout);
        EditPrivilegePopupWindow popupWindow = new EditPrivilegePopupWindow(getActivity(), mEditPrivilege);
        popupWindow.showAsDropDown(topLayout, 0, -30);
    }

    @Override
    public int getSelectedPermission(int position) {
        return mSelectedRecipientHolder.getSelectedPermission(position);
    }

    /**
     * Pairs a recipient with a privilege ordinal for saveSharingRecipients. The no-argument
     * constructor leaves baseItem null and privilege 0; getSelectedRecentRecipients fills both
     * afterwards.
     */
    public class RecipientItemWithPrivilege {
        public RecipientItem baseItem;
        public int privilege;

        public RecipientItemWithPrivilege(RecipientItem item) {
            baseItem = item;
            privilege = getDefaultPrivilege();
        }

        public RecipientItemWithPrivilege(RecipientItem item, int priv) {
            baseItem = item;
            privilege = priv;
        }

        public RecipientItemWithPrivilege() {

        }
    }

    public void showPageGaEvent() {
        GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "ShowPage");
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        // Every menu item except share is hidden; the share item stays visible, and
        // controlShareMenu sets whether it is enabled.
        super.onPrepareOptionsMenuInternal(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            switch (item.getItemId()) {
                case R.id.share: {
                    controlShareMenu(item);
                    break;
                }

                default: {
                    item.setVisible(false);
                    break;
                }
            }
        }
    }

    @Override
    public int getDialogId() {
        // Returns the fragment's layout resource ID as its dialog ID.
        return R.layout.profile_sharing_fragment;
    }

    @NonNull
    @Override
    public TiCompoundPresenter<TiView> providePresenter() {

        // Builds a SingleNoteSharingPresenter from the account, its share client, the note GUID,
        // the parent notebook and the linked and business flags. mAttachParentNotebook fills two
        // of its arguments. It is returned together with a ProfileTiSendSharePresenter as one
        // compound presenter.
        final SingleNoteSharingPresenter mobileNoteSharingPresenter = new SingleNoteSharingPresenter(LOGGER,
                new ShareUtils(mActivity, getAccount()),
                new Utils(mActivity),
                mPlurr,
                getAccount().singleNoteShareClient(),
                getAccount(),
                mNoteGuid,
                mAttachParentNotebook,
                mAttachParentNotebook,
                mIsLinked,
                mIsBusiness);

        final ProfileTiSendSharePresenter profileTiPresenter = new ProfileTiSendSharePresenter();
        // Always return a compound presenter
        return new TiCompoundPresenter<>(mobileNoteSharingPresenter, profileTiPresenter);
    }

    @Override
    public void onDestroy() {
        // Drops the adapter and presenter references and undoes the RxBus registration made in
        // onCreateView.
        super.onDestroy();
        mAdapter = null;
        mPresenter = null;
        RxBus.getInstance().unregister(this);
    }

    /**
     * Reads the fragment's mIsShowingAllRecent, mHaveMoreData and mTotalCount, so its row count
     * depends on fragment state. Row selections live in mSelectedRecipientHolder, keyed by adapter
     * position.
     */
    public class ProfileRecentAdapter extends RecyclerView.Adapter<ProfileBaseViewHolder> {

        public static final int DATA_TYPE = 1; // 有数据项
        public static final int FOOTER_TYPE = 2;// 底部加载更多占位
        public static final int EMPTY_TYPE = 3;   //没有数据项

        public ArrayList<FetchContactedUserList.DataBean.ContactUserListBean> mData = new ArrayList<>();

        public final void clearData() {
            // Replaces the list with a new empty one instead of clearing the old instance.
            mData = new ArrayList<>();

        }

        @Override
        public int getItemViewType(int position) {
            // With no data every position reports EMPTY_TYPE. Otherwise any position past the last
            // item is the footer; for example, with five items, position 5 is FOOTER_TYPE.
            if (mData == null || mData.size() == 0) {
                return EMPTY_TYPE;
            }
            return position > mData.size() - 1 ? FOOTER_TYPE : DATA_TYPE;
        }

        @Override
        public int getItemCount() {
            // When expanded, the count is all items plus one footer when more data exists; for
            // example, 20 items with more data give 21. When collapsed, the count is capped at
            // four, so 2 items give 2 and 9 give 4.
            if (mIsShowingAllRecent) {
                return mHaveMoreData ? mData.size() + 1 : mData.size();
            } else {
                int size = mData.size();
                return size > 4 ? 4 : size;
            }
        }

        public void updateData(FetchContactedUserList bean) {
            // Appends the page, so rows from earlier pages keep their positions and their
            // selections.
            mData.addAll(bean.getData().getContactedUsers());
        }

        @NonNull
        @Override
        public ProfileBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each view type inflates its own layout; any type other than data or footer gets the
            // empty row.
            if (viewType == DATA_TYPE) {
                return new RecentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.profile_recent_contact_row, parent, false), viewType) {
                };
            }
            if (viewType == FOOTER_TYPE) {
                return new RecentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.profile_recent_footer, parent, false), viewType) {
                };
            }

            return new RecentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.profile_empty_row, parent, false), viewType) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ProfileBaseViewHolder holder, int position) {
            if (getItemViewType(position) == DATA_TYPE) {
                if (TextUtils.isEmpty(mData.get(position).getEmail())) {
                    ((RecentViewHolder) holder).tvEmail.setText(mData.get(position).getPhone());
                } else {
                    ((RecentViewHolder) holder).tvEmail.setText(mData.get(position).getEmail());
                }
                ((RecentViewHolder) holder).tvName.setText(mData.get(position).getNickName());
                String email = mData.get(position).getEmail();
                if (TextUtils.isEmpty(email)) {
                    email = mData.get(position).getPhone();
                }
                // The subtitle is the email, or the phone when the email is empty, and it is
                // blanked when that value contains "@cellphone.example".
                if (email != null && !TextUtils.isEmpty(email) && email.contains("@cellphone.example")) {
                    email = "";
                }
                ((RecentViewHolder) holder).tvEmail.setText(email);
                ((RecentViewHolder) holder).ivPhoto.setUrl(mData.get(position).getIconUrl());
                // Applies the stored selection for this position to the row's permission UI on
                // every bind, so recycled rows show their own state.
                final int permission = getSelectedPermission(position);
                initPermissionListStatus(holder, position, true, true, permission, false, true);

                ((RecentViewHolder) holder).ivAddContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (ProfileStartSharingFragment.this instanceof CooperationSpaceStartSharingFragment) {
                            GATracker.trackEvent("SPACE", "Add_Members_page", "Click_Add");
                        } else {
                            GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Add");
                        }
                        // Tapping add shows the permission list, selects the contact with index 1
                        // and refreshes the menu, which enables the share item.
                        showPermissionList(holder, true);
                        addOneRecipientFromRecent(position, holder);

                        updateOptionsMenu();
                    }
                });
            } else if (getItemViewType(position) == FOOTER_TYPE) {
                // Binding the footer requests the next page at offset mRecentFetchedNumber with
                // size 20, and shows a waiting text. Nothing is requested once the loaded count
                // equals the server total.
                if (mData.size() == mTotalCount) {
                    return;
                }
                ((RecentViewHolder) holder).tvFooter.setText("请稍等");
                mPresenter.getRecentContactList(String.valueOf(mRecentFetchedNumber), "20");
            }
        }

        @Override
        public void onViewRecycled(ProfileBaseViewHolder holder) {
            super.onViewRecycled(holder);
        }

        public class RecentViewHolder extends ProfileBaseViewHolder {
            public ImageView ivAddContact;

            public RecentViewHolder(@NonNull View itemView, int viewType) {
                // Only data and footer rows look up child views; empty rows bind none.
                super(itemView);
                if (viewType == DATA_TYPE) {
                    tvName = itemView.findViewById(R.id.profile_account_name);
                    tvEmail = itemView.findViewById(R.id.profile_account_email);
                    spPermission = itemView.findViewById(R.id.profile_permission_dropdown);
                    ivAddContact = itemView.findViewById(R.id.profile_add_icon);
                    ivPhoto = itemView.findViewById(R.id.profile_recent_photo);
                } else if (viewType == FOOTER_TYPE) {
                    tvFooter = itemView.findViewById(R.id.profile_recent_footer);
                }
            }
        }

        /**
         * Builds one recipient for each selected position in mSelectedRecipientHolder.data, whose
         * values are dropdown selection indexes. The user ID is parsed unless it is null or "0".
         * The contact type starts as EVERNOTE and becomes EMAIL when an email exists, then SMS
         * when a phone exists. So a contact with both gets its phone as the contact ID and type
         * SMS.
         */
        public final List getSelectedRecentRecipients() {
            List recipients = new ArrayList();

            for (int key : mSelectedRecipientHolder.data.keySet()) {
                RecipientItemWithPrivilege recipientItemWithPrivilege = new RecipientItemWithPrivilege();
                RecipientItem recipientItem = new RecipientItem();
                String userIdStr = mData.get(key).getUserId();
                String emailStr = mData.get(key).getEmail();
                String phoneStr = mData.get(key).getPhone();
                if (userIdStr != null && !userIdStr.equals("0")) {
                    recipientItem.mUserId = Integer.parseInt(userIdStr);
                }
                recipientItem.mContactType = ContactType.EVERNOTE;
                if (!TextUtils.isEmpty(emailStr)) {
                    recipientItem.mContactId = emailStr;
                    recipientItem.mContactType = ContactType.EMAIL;
                }
                if (!TextUtils.isEmpty(phoneStr)) {
                    recipientItem.mContactId = phoneStr;
                    recipientItem.mContactType = ContactType.SMS;
                }
                recipientItemWithPrivilege.baseItem = recipientItem;
                recipientItemWithPrivilege.privilege = getPrivilegeFromSelection(mSelectedRecipientHolder.data.get(key));
                recipients.add(recipientItemWithPrivilege);
            }

            return recipients;
        }
    }

}
