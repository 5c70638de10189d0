/*
 * Full-screen dialog fragment for a note's share-link settings: one radio group picks the link
 * privilege (public, request or private), a child fragment picks the edit privilege, and a button
 * stops or quits sharing. onCreateDialog reads the arguments, builds both presenters and registers
 * with RxBus. onCreateView then wires the views and starts the privilege fetch behind a progress
 * dialog. Results come back only as RxBus events, handled by the @RxBusSubscribe methods, which
 * update the radio state and close progress. Privilege changes update mOldPrivilidge before the
 * server answers and roll back from mPrevPrivilidge if the update fails; onDestroy unregisters
 * from RxBus.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evernote.PresenterIntent;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.tracker.GATracker;
import com.evernote.sharing.INewSharingView;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.SingleNoteSharingPresenter;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberPresenter;
import com.evernote.ui.cooperation.member.CooperationSpaceSettingFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.c2t.C2tUtil;
import com.obnevio.cospace.dbhelper.CoSpaceMemberHelper;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.everconnection.R;
import com.obnevio.profile.bean.EditPrivilege;
import com.obnevio.profile.bean.FetchSharedEditPrivilege;
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege;
import com.obnevio.profile.bean.GetPublicLink;
import com.obnevio.profile.bean.QuitSharing;
import com.obnevio.profile.bean.SendNotification;
import com.obnevio.profile.bean.UpdatePublicLinkPrivilege;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.List;

public class ProfileShareLinkSettingFragment extends EvernoteDialogFragment implements View.OnClickListener, ProfileSharingFragmentInterface {

    /**
     * Link privilege currently shown (PRIVATE_PRIVILIDGE, REQUEST_PRIVILIDGE or
     * PUBLIC_PRIVILIDGE). It is set from the fetch result, and set to the new value as soon as a
     * change is requested.
     */
    public int mOldPrivilidge;
    /**
     * Link privilege in force before the pending change, kept only so a failed update can restore
     * mOldPrivilidge.
     */
    private int mPrevPrivilidge;
    public RadioButton rbPublic;
    public RadioButton rbRequest;
    public RadioButton rbPrivate;
    public View mLayout;
    public Button mUnShareBtn;
    public String mNoteGuid;
    public String mNoteTitle;
    public String mAttachParentNotebook;
    public boolean mIsLinked;
    public boolean mIsBusiness;
    public String mAttachLNBGuid;
    public ProfileSharingPresenter mPresenter;
    public NewSharingPresenter mLegacyPresenter;
    /**
     * Monitor held by showProgress while it checks whether the fragment is still attached.
     */
    public Object mLock = new Object();

    public EditPrivilegeFragment fragment;
    /**
     * Controls whether the stop/quit button is shown. It comes from the arguments, but
     * isCanModifyLinkSetting overwrites it for notes in a cooperation space.
     */
    public boolean mCanUnshare = true;
    /**
     * Read from EXTRA_DISABLE_PRIVATE_FLAG. When true and editing is allowed, the private option
     * is clickable; when false, its texts are greyed out.
     */
    public boolean mPrivateEnabled;
    public boolean misRetryPublicLink;
    /**
     * Edit privilege as an ordinal. It defaults to EditPrivilege.EDIT_ONLY when the argument is
     * missing, then is replaced by the fetched value or by the user's choice.
     */
    public int permission;
    /**
     * Tells onUpdatePermissionReturned which kind of change the last update request was: true for
     * an edit privilege, false for a link privilege.
     */
    public boolean isEditPermission = false;
    public static final String EXTRA_UNSHARE_FLAG = "EXTRA_UNSHARE_FLAG";
    public static final String EXTRA_DISABLE_PRIVATE_FLAG = "EXTRA_DISABLE_PRIVATE_FLAG";
    public static final String EXTRA_EDIT_PRIVILEGE_FLAG = "EXTRA_EDIT_PRIVILEGE_FLAG";
    /**
     * These three values match refreshSelectionUI, which checks public for 2, request for 1 and
     * private for anything else.
     */
    public static final int PRIVATE_PRIVILIDGE = 0;
    public static final int REQUEST_PRIVILIDGE = 1;
    public static final int PUBLIC_PRIVILIDGE = 2;
    public Plurr mPlurr;

    public ProfileShareLinkSettingFragment() {
    }

    public enum Link_Permission {
        PUBLIC, REQUEST, PRIVATE
    }

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

    /**
     * Builds the dialog for a code. SHARING_CONFIRM_UNSHARE_ALL asks to confirm stopping the share,
     * PROFILE_QUIT_SHARING asks to confirm quitting, PROFILE_FETCH_LINK_SETTING shows the fetch progress, and
     * PROFILE_STOPPING_SHARING/PROFILE_QUITTING_SHARING share one quitting progress. Any other
     * code gives null.
     */
    public Dialog buildDialog(int code) {
        Dialog dialog = null;
        ProgressDialog progressDialog;
        switch (code) {
            // confirm stop sharing
            case FragmentIDs.FragmentDialogs.SHARING_CONFIRM_UNSHARE_ALL:
                // The confirm button calls the legacy presenter, not mPresenter, and shows no
                // progress. The outcome is reported by the presenter.
                dialog = new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.profile_confirm_stop_sharing)
                        .setMessage(R.string.profile_confirm_stop_sharing_description)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mLegacyPresenter.unshareAll(mNoteTitle);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                break;
            // fetching link setting
            case FragmentIDs.FragmentDialogs.PROFILE_FETCH_LINK_SETTING:
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.profile_fetching_link_setting));
                progressDialog.setIndeterminate(true);
                // Cancelable, so the user can close the spinner if a result event never arrives.
                progressDialog.setCancelable(true);
                dialog = progressDialog;
                break;
            // quitting sharing
            case FragmentIDs.FragmentDialogs.PROFILE_STOPPING_SHARING:
            case FragmentIDs.FragmentDialogs.PROFILE_QUITTING_SHARING:
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.profile_quiting_sharing));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                dialog = progressDialog;
                break;
            // confirm quit sharing
            case FragmentIDs.FragmentDialogs.PROFILE_QUIT_SHARING:
                dialog = new ENAlertDialogBuilder(getActivity())
                        .setTitle(R.string.profile_confirm_quit_sharing)
                        .setMessage(R.string.profile_confirm_quit_sharing_description)
                        .setPositiveButton(getString(R.string.profile_quit_share_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Quitting starts before the progress is shown;
                                // onReceivedQuitSharingResult either closes the progress on
                                // failure or finishes the activity on success.
                                mPresenter.quitSharing();
                                showProgress(FragmentIDs.FragmentDialogs.PROFILE_QUITTING_SHARING);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setCancelable(true)
                        .create();
                break;
        }
        return dialog;
    }

    /**
     * The progress stays up until a FetchSharedPublicLinkPrivilege or GetPublicLink handler closes
     * it.
     */
    public void initPermission() {
        showProgress(FragmentIDs.FragmentDialogs.PROFILE_FETCH_LINK_SETTING);
        mPresenter.getShareLinkPermission();
    }

    /**
     * Turns the stock dialog into a white, full-screen window that holds an empty RelativeLayout.
     */
    public final void initDialog(Dialog dialog){
        RelativeLayout layout = new RelativeLayout(mActivity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        // Android requires the window feature to be requested before content is set, so this line
        // must come first. The window size is set only after the content exists.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT); // after
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GATracker.trackEvent("SHARING_NOTE", "Sharing_Setting_page", "ShowPage");
        // Tracking runs before the base dialog is built, so each creation of the dialog counts as
        // a page view.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        initDialog(dialog);
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();

        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle.
        mNoteGuid = getArguments().getString("ExtraAttachmentGuid");
        mNoteTitle = getArguments().getString("ExtraAttachmentTitle");
        mCanUnshare = getArguments().getBoolean(ProfileShareLinkSettingFragment.EXTRA_UNSHARE_FLAG);
        mPrivateEnabled = getArguments().getBoolean(ProfileShareLinkSettingFragment.EXTRA_DISABLE_PRIVATE_FLAG);
        permission = getArguments().getInt(ProfileShareLinkSettingFragment.EXTRA_EDIT_PRIVILEGE_FLAG,
                EditPrivilege.EDIT_ONLY.ordinal());
        mAttachParentNotebook = getArguments().getString("EXTRA_NOTEBOOK_GUID");
        mIsLinked = getArguments().getBoolean("EXTRA_IS_LINKED", false);
        mIsBusiness = getArguments().getBoolean("EXTRA_IS_BUSINESS", false);
        // For a linked notebook, the parent notebook guid is also passed as the linked-notebook
        // guid; otherwise that field keeps whatever it already held.
        if (mIsLinked) {
            mAttachLNBGuid = mAttachParentNotebook;
        }
        // Two presenters share the note guid: mPresenter handles fetching the link, changing
        // privileges and quitting, and mLegacyPresenter handles unshareAll.
        mPresenter = new ProfileSharingPresenter(this, getAccount(), mNoteGuid, mNoteTitle);
        mLegacyPresenter = new SingleNoteSharingPresenter(
                LOGGER,
                new ShareUtils(mActivity, getAccount()),
                new Utils(mActivity),
                mPlurr,
                getAccount().singleNoteShareClient(),
                getAccount(),
                mNoteGuid,
                mAttachParentNotebook,
                mAttachLNBGuid,
                mIsLinked,
                mIsBusiness);
        mLegacyPresenter.fetchData();
        // Only the integer showSnackbar callback has a body, and it shows a toast; every other
        // callback from the legacy presenter is ignored.
        mLegacyPresenter.setView(new INewSharingView() {
            @Override
            public void showPublicLink(boolean enabled) {

            }

            @Override
            public void showPrivateLink(int messageId) {

            }

            @Override
            public void showPeopleWithAccess(List<NewSharingPresenter.RecipientItem> recipientItems) {

            }

            @Override
            public void showErrorMessage(int messageId) {

            }

            @Override
            public void showSnackbar(String message) {

            }

            @Override
            public void showSnackbar(int messageId) {
                ToastUtils.showToast(messageId);
            }

            @Override
            public void finishActivity() {

            }

            @Override
            public void broadcastIntent(PresenterIntent intent) {

            }

            @Override
            public void showEmailDialog(String email, String subject, boolean showAlsoAddToNote, String pdfFilePath) {

            }

            @Override
            public void sharePrivateLink(String name) {

            }

            @Override
            public void updateUnshare() {

            }

            @Override
            public void showDirectShareUI(boolean enabled) {

            }

            @Override
            public void showEmailResult(boolean result) {

            }

            @Override
            public void showShareUpdateProgressDialog() {

            }

            @Override
            public void dismissShareUpdateProgressDialog() {

            }

            @Override
            public void onSharePrivateLinkError() {

            }
        });
        // Registration happens here, so the subscriber methods can fire from dialog creation until
        // onDestroy.
        RxBus.getInstance().register(this);
        return dialog;
    }

    public void initViews() {
        // canEdit is computed before initStopShareBtn, because isCanModifyLinkSetting may
        // overwrite mCanUnshare, which decides whether the button is shown.
        boolean canEdit = isCanModifyLinkSetting();
        rbPublic = (RadioButton) mLayout.findViewById(R.id.profile_share_link_public_radio);
        rbRequest = (RadioButton) mLayout.findViewById(R.id.profile_share_link_request_radio);
        rbPrivate = (RadioButton) mLayout.findViewById(R.id.profile_share_link_private_radio);
        initListener(canEdit);

        initStopShareBtn(canEdit);
        // The subclass CooperationSpaceSettingFragment gets no edit-privilege child, so fragment
        // stays null and refreshEditPrivilegeSelectionUI skips it.
        if (!(this instanceof CooperationSpaceSettingFragment)) {
            createEditPrivilegeFragment();
        }
    }

    public final void createEditPrivilegeFragment() {
        // 组装EditPrivilegeFragment
        fragment = EditPrivilegeFragment.Companion.newInstance(isCanModifyLinkSetting(), permission);
        fragment.setClickListener(this);
        // The child is placed in R.id.editContainer of mLayout, so this has to run after
        // inflation. Committing with state loss allowed avoids an exception if state was already
        // saved.
        getChildFragmentManager().beginTransaction().replace(R.id.editContainer, fragment).commitAllowingStateLoss();
    }

    public void initStopShareBtn(final boolean canEdit) {
        mUnShareBtn = (Button) mLayout.findViewById(R.id.profile_stop_share);
        // The label depends on canEdit: users who can edit stop sharing for everyone, and the
        // others only quit.
        mUnShareBtn.setText(canEdit ? R.string.profile_stop_share : R.string.profile_quit_share);

        if (mCanUnshare) {
            mUnShareBtn.setVisibility(View.VISIBLE);
            // Stop share/Quit Share button, behaviour depends on the permission
            mUnShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopShare(canEdit);
                }
            });
        } else {
            mUnShareBtn.setVisibility(View.GONE);
            mUnShareBtn.setOnClickListener(null);
        }
        // The c2t text view is filled only when the private option is disabled.
        if (!mPrivateEnabled) {
            C2tUtil.handleC2tSingleText("publicLinkPrivilegePage", (TextView) mLayout.findViewById(R.id.tv_c2t_text),
                    mActivity);
        }
    }

    public final void initListener(boolean canEdit) {
        int titleGrey = ContextCompat.getColor(getContext(), R.color.yxcommon_day_b8b8b8_1);
        int titleBlack = ContextCompat.getColor(getContext(), R.color.yxcommon_day_ff212121_1);
        int descGrey = ContextCompat.getColor(getContext(), R.color.gray_8c);

        // If editing is allowed, titles are dark and descriptions are grey. If not, both use the
        // lighter grey, so the disabled rows look inactive.
        int mPublicPermTitleColor = canEdit ? titleBlack : titleGrey;
        int mPublicPermDescColor = canEdit ? descGrey : titleGrey;

        // With a null listener, a row stays visible but does nothing when tapped, so canEdit alone
        // decides whether the public and request rows react.
        mLayout.findViewById(R.id.profile_share_link_public).setOnClickListener(canEdit ? this : null);
        rbPublic.setOnClickListener(canEdit ? this : null);

        mLayout.findViewById(R.id.profile_share_link_request).setOnClickListener(canEdit ? this : null);
        rbRequest.setOnClickListener(canEdit ? this : null);

        // The private row needs both editing rights and mPrivateEnabled; if either is false, the
        // listener is removed.
        mLayout.findViewById(R.id.profile_share_link_private).setOnClickListener(mPrivateEnabled && canEdit ? this : null);
        rbPrivate.setOnClickListener(mPrivateEnabled && canEdit ? this : null);

        ((TextView) mLayout.findViewById(R.id.profile_share_link_public_title)).setTextColor(mPublicPermTitleColor);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_public_desc)).setTextColor(mPublicPermDescColor);

        ((TextView) mLayout.findViewById(R.id.profile_share_link_request_title)).setTextColor(mPublicPermTitleColor);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_request_desc)).setTextColor(mPublicPermDescColor);

        ((TextView) mLayout.findViewById(R.id.profile_share_link_private_title)).setTextColor(mPrivateEnabled
                ? mPublicPermTitleColor : titleGrey);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_private_desc)).setTextColor(mPrivateEnabled
                ? mPublicPermDescColor : titleGrey);

        rbPublic.setEnabled(canEdit);
        rbRequest.setEnabled(canEdit);
        // Setting enabled here matches the listeners above, so a disabled radio cannot be toggled
        // without going through onClick.
        rbPrivate.setEnabled(canEdit && mPrivateEnabled);
        if (!canEdit) {
            ((TextView) mLayout.findViewById(R.id.profile_share_link_title)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.yxcommon_day_b8b8b8_1));
            ((TextView) mLayout.findViewById(R.id.profile_share_link_description)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.yxcommon_day_b8b8b8_1));
            ((ImageView) mLayout.findViewById(R.id.profile_share_logo)).setImageResource(R.drawable.ic_lianjie_disable);
        } else {
            ((TextView) mLayout.findViewById(R.id.profile_share_link_title)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.yxcommon_day_ff212121_1));
            ((TextView) mLayout.findViewById(R.id.profile_share_link_description)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.gray_8c));
            ((ImageView) mLayout.findViewById(R.id.profile_share_logo)).setImageResource(R.drawable.cspecific_link);
        }
    }

    public boolean isCanModifyLinkSetting() {
        // Blocks until the cooperation-space tables return a space id for the note. An empty or
        // null id means the note is not in a space, and the presenter alone decides.
        String spaceId = (String) new CoSpaceNoteHelper().getSpaceIdByNoteGuid(mNoteGuid).blockingFirst();
        if (!TextUtils.isEmpty(spaceId)) {
            Integer role = (Integer) new CoSpaceMemberHelper().getRoleBySpaceIdAndUserId(spaceId).blockingFirst();
            // For notes in a space, the member role decides whether the stop/quit button is shown,
            // whatever the argument said.
            mCanUnshare = CooperationSpaceMemberPresenter.canShareSpaceNote(role);
            // Either a role that can share the note or the presenter's own check is enough to
            // allow editing.
            return CooperationSpaceMemberPresenter.canShareSpaceNote(role) || mPresenter.canModifyLinkSetting();
        } else {
            return mPresenter.canModifyLinkSetting();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the returned view is the fragment's view, not a
        // child of container.
        mLayout = inflater.inflate(R.layout.profile_sharing_link_setting, container, false);
        Toolbar toolbar = (Toolbar) mLayout.findViewById(R.id.profile_toolbar);
        initToolbar(toolbar);

        // Views are wired before initPermission, because the fetch handlers write to rbPublic,
        // rbRequest and rbPrivate.
        initViews();
        initPermission();
        return mLayout;
    }

    public final void initToolbar(Toolbar toolbar) {
        ActionBarUtil.initGenericToolbar(mActivity, toolbar, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        toolbar.setTitle(getToolbarTitle());
        // The generic toolbar setup is followed by a green back icon and the title from
        // getToolbarTitle, which subclasses may override.
        Drawable backIcon = getResources().getDrawable(R.drawable.ic_back_green);
        toolbar.setNavigationIcon(backIcon);
    }

    public int getToolbarTitle() {
        return R.string.profile_share_link_setting;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreateDialog, so a destroyed fragment no longer gets
        // result events.
        RxBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // A row and its radio map to the same value, so a tap anywhere on the row has the same
        // effect as a tap on its radio.
        switch (v.getId()) {
            case R.id.profile_share_link_public:
            case R.id.profile_share_link_public_radio:
                onSharePermissionChanged(PUBLIC_PRIVILIDGE);
                break;
            case R.id.profile_share_link_request:
            case R.id.profile_share_link_request_radio:
                onSharePermissionChanged(REQUEST_PRIVILIDGE);
                break;
            case R.id.profile_share_link_private:
            case R.id.profile_share_link_private_radio:
                onSharePermissionChanged(PRIVATE_PRIVILIDGE);
                break;
            // These ids come from the EditPrivilegeFragment child, and the value passed is the
            // ordinal of its PRIVILEGE enum.
            case R.id.profile_edit_link_public:
            case R.id.profile_edit_link_public_radio:
                onEditPermissionChanged(EditPrivilegeFragment.PRIVILEGE.PUBLIC.ordinal());
                break;
            case R.id.profile_edit_link_request:
            case R.id.profile_edit_link_request_radio:
                onEditPermissionChanged(EditPrivilegeFragment.PRIVILEGE.REQUEST.ordinal());
                break;
            case R.id.profile_edit_link_private:
            case R.id.profile_edit_link_private_radio:
                onEditPermissionChanged(EditPrivilegeFragment.PRIVILEGE.PRIVATE.ordinal());
                break;
        }
    }

    public void stopShare(boolean canEdit) {
        // canEdit chooses both the tracked label and the dialog: confirm-unshare-all for editors,
        // confirm-quit for everyone else.
        GATracker.trackEvent("SHARING_NOTE", "Sharing_Setting_page", canEdit ? "Click_Stop_Sharing" : "Click_Exit_Sharing");
        betterShowDialog(canEdit ? FragmentIDs.FragmentDialogs.SHARING_CONFIRM_UNSHARE_ALL : FragmentIDs.FragmentDialogs.PROFILE_QUIT_SHARING);
    }

    public void showProgress(final int code) {
        synchronized (mLock) {
            // Once the fragment is detached or the activity is finishing, showing a dialog would
            // fail, so the request is dropped.
            if (!isAttachedToActivity() || mActivity.isFinishing()) {
                return;
            }
        }
        LOGGER.debug("showProgressDialog(): activity is attached");
        // Any open dialog is removed first, so one progress replaces another rather than stacking
        // on top of it.
        hideProgress();

        // The show is posted to the main thread because result handlers may call this from other
        // threads.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                betterShowDialog(code);
            }

        });
    }

    @Override
    public void hideProgress() {
        betterRemoveAllDialogs();
    }

    public void stopSharing() {
        betterShowDialog(FragmentIDs.FragmentDialogs.SHARING_CONFIRM_UNSHARE_ALL);
    }

    public void quitSharing() {
        betterShowDialog(FragmentIDs.FragmentDialogs.PROFILE_QUIT_SHARING);
    }

    /**
     * The else branch catches every other value. For example, 0 or an unexpected 5 both check only
     * rbPrivate.
     */
    public void refreshSelectionUI(int curLinkValue) {
        if (curLinkValue == PUBLIC_PRIVILIDGE) {
            rbPublic.setChecked(true);
            rbRequest.setChecked(false);
            rbPrivate.setChecked(false);
        } else if (curLinkValue == REQUEST_PRIVILIDGE) {
            rbPublic.setChecked(false);
            rbRequest.setChecked(true);
            rbPrivate.setChecked(false);
        } else {
            rbRequest.setChecked(false);
            rbPublic.setChecked(false);
            rbPrivate.setChecked(true);
        }
    }

    @Keep
    @RxBusSubscribe
    public void onReceivedQuitSharingResult(QuitSharing event) {
        // Only a 200 result is handled as a success. Otherwise the quitting progress is closed.
        if (event.getCode() != 200) {
            hideProgress();
            return;
        }

        GATracker.trackEvent("SHARING_NOTE", "Sharing_Setting_page", "Exit_Sharing_sucess");
        ToastUtils.showToast(R.string.profile_quit_share_success);

        // The fragment is dismissed right away, then again on the UI thread before the host
        // activity is finished with result code 8.
        dismiss();


        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                mActivity.setResult(8);
                mActivity.finish();
            }
        });
    }

    @Keep
    @RxBusSubscribe
    public void onSendNotificationReceived(SendNotification event) {
        Log.d("profile", "profile onSendNotificationBack");
        GATracker.trackEvent("SHARING_NOTE", "Sharing_Setting_page", "Stop_Sharing_sucess");

        // After stopping sharing succeeds, leaving goes through the activity's back handling
        // rather than dismiss.
        getActivity().onBackPressed();
    }

    @Keep
    @RxBusSubscribe
    public void onGetShareLinkPermissionBack(FetchSharedPublicLinkPrivilege event) {
        LOGGER.debug("######## ProfileShareLinkSettingFragment onGetShareLinkPermissionBack.....getPublicLink ====");
        int code = event.getCode();

        // On success, this handler stores the link privilege and the edit permission and updates
        // the edit child. The radio group and the progress are left to
        // onReceivedShareLinkPermission, which gets the same event.
        if (code == 200) {
            mOldPrivilidge = event.getData().getPrivilege();
            permission = event.getData().getPermission();
            refreshEditPrivilegeSelectionUI(permission);
        } else {
            // Any code other than 200, including 4001, removes every dialog here.
            betterRemoveAllDialogs();
        }
    }

    @Keep
    @RxBusSubscribe
    public void onGetPublicLinkReturned(GetPublicLink event) {
        LOGGER.debug("######## ProfileShareLinkSettingFragment onGetPublicLinkReturned");
        int code = event.getCode();
        if (code != 200) {
            ToastUtils.showToast(R.string.profile_link_create_fail);
            hideProgress();
        } else {
            mPresenter.getShareLinkPermission();
        }

    }

    @Keep
    @RxBusSubscribe
    public void onUpdatePermissionReturned(UpdatePublicLinkPrivilege event) {
        LOGGER.debug("######## ProfileShareLinkSettingFragment onUpdatePermissionReturned");
        GATracker.trackEvent("SHARING_NOTE", "Sharing_Setting_page", "Edit_Setting_success");
        int code = event.getCode();
        if (code == 200) {
            // isEditPermission was set by whichever change was requested last, so it decides which
            // UI to refresh.
            if (isEditPermission) {
                // Other subscribers get the new edit permission through this event.
                RxBus.getInstance().post(new FetchSharedEditPrivilege(permission));
                refreshEditPrivilegeSelectionUI(permission);
            } else {
                // mOldPrivilidge already holds the requested value, because
                // onSharePermissionChanged set it before sending.
                refreshSelectionUI(mOldPrivilidge);
            }
            ToastUtils.showToast(R.string.profile_link_set_success);

        } else {
            // Only a failed link change is rolled back. For example, if public (2) was changed to
            // request (1) and the update fails, mOldPrivilidge goes back to 2 and public is
            // checked again.
            if (!isEditPermission) {
                mOldPrivilidge = mPrevPrivilidge;
                refreshSelectionUI(mOldPrivilidge);
            }
            ToastUtils.showToast(R.string.profile_link_set_fail);
        }
    }

    @Keep
    @RxBusSubscribe
    public void onReceivedShareLinkPermission(FetchSharedPublicLinkPrivilege event) {
        // The default of 2 is used for any code other than 200 or 4001. For example, a code of 500
        // closes the progress and leaves public checked.
        int permisson = 2;
        if (event.getCode() == 200) {
            hideProgress();
            permisson = event.getData().getPrivilege();
        } else if (event.getCode() == 4001) { // no public link
            misRetryPublicLink = true;
            mPresenter.getProfileLink(null, event.getData().getPrivilege() + "", event.getData().getPermission() + "");
            permisson = 0;
        } else {
            hideProgress();
        }

        refreshSelectionUI(permisson);
    }

    public void onSharePermissionChanged(int value) {
        isEditPermission = false;
        // The request carries the current privilege as a string, the new value and the current
        // edit permission. The fields are updated after sending, so the old value stays available
        // for rollback.
        mPresenter.updateShareLinkPermission("" + mOldPrivilidge, value, permission);
        mPrevPrivilidge = mOldPrivilidge;
        mOldPrivilidge = value;
    }

    public void onEditPermissionChanged(int value) {
        // The new value is stored before the request is sent, so onUpdatePermissionReturned posts
        // and shows that value on success.
        permission = value;
        isEditPermission = true;
        mPresenter.updateEditLinkPermission("" + mOldPrivilidge, permission);
    }

    public void refreshEditPrivilegeSelectionUI(int permission) {
        // Skipped when the child was never created or is not yet added, so a fetch result that
        // arrives early does not touch a missing view.
        if (fragment != null && fragment.isAdded()) {
            fragment.refreshSelectionUI(permission);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
