/*
 * Settings dialog for a cooperation space, built on the inherited profile share-link settings
 * screen and reusing its layout with space-specific labels. onCreateDialog makes the presenter.
 * initPermission then asks it for the link permission and whether the user owns the space. The
 * owner answer sets mIsSpaceOwner and then runs initViews, which reads the arguments and relabels
 * the views. Link-permission clicks tick the radio buttons first and then send the choice to the
 * server. The stop-share button opens a quit or remove confirmation, and a successful call closes
 * the dialog and leaves the host activity.
 */
package com.evernote.ui.cooperation.member;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.client.tracker.GATracker;
import com.evernote.sharing.profile.EditPrivilegeFragment;
import com.evernote.sharing.profile.ProfileShareLinkSettingFragment;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberPresenter;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceHelperWrapper;
import com.obnevio.everconnection.R;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Its flow depends on mSpaceId and mIsSpaceOwner being filled before the dialog and button
 * callbacks read them.
 */
public class CooperationSpaceSettingFragment extends ProfileShareLinkSettingFragment {
    /**
     * These values are the ones sent to updateSpacePermissionSetting, and refreshSelectionUI
     * checks the same 0 and 1 as literals.
     */
    public static final int CS_PUBLIC_PRIVILIDGE = 0;
    public static final int CS_REQUEST_PRIVILIDGE = 1;
    public static final int CS_PRIVATE_PRIVILIDGE = 2;

    public String mSpaceName, mSpaceId;
    public TextView tvSpaceName;
    /**
     * Stays false until getIsSpaceOwner answers. It decides the rename click, the button label,
     * the quit-or-remove choice and isCanModifyLinkSetting.
     */
    public boolean mIsSpaceOwner;
    /**
     * Copied from EXTRA_SPACE_SETTING_SHOW_ALL in initViews. When false, hideWhenInviting hides
     * the space section and the stop button.
     */
    public boolean mShowAll;
    /**
     * Created in onCreateDialog. Every network call in this class goes through it.
     */
    public CooperationSpaceMemberPresenter mCoPrensenter;


    @Override
    public int getToolbarTitle() {
        return R.string.cspace_setting;
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        // 5926: confirm quitting the space, 5928: confirm removing the space
        switch (dialogId) {
            case 5926:
                return getQuitSpaceDialog();
            case 5928:
                return getRemoveSpaceDialog();
            default:
                return null;
        }
    }

    /**
     * Cancel and a tap outside only close the dialog. Continue asks the server to remove the
     * current user from the space.
     */
    public final Dialog getQuitSpaceDialog() {
        return new ENAlertDialogBuilder(getActivity())
                .setTitle(R.string.cspace_confirm_quit_sharing)
                .setMessage(R.string.cspace_confirm_quit_sharing_desc)
                .setPositiveButton(getString(R.string.cspace_confirm_quit_sharing_continue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mCoPrensenter.quitSharing(mSpaceId, getAccount().getUserId(), new IRetrofitCallback() {
                            @Override
                            public void failed(@Nullable ExceptionHandler.ResponseThrowable e) {
                                ToastUtils.showToast(R.string.cspace_quit_space_fail);

                            }

                            @Override
                            public void success() {
                                ToastUtils.showToast(R.string.cspace_quit_space_success);
                                // On success the fragment is dismissed before leaving. Inside
                                // CooperationSpaceDetailActivity the activity is marked inactive
                                // with setIsActive(0) and finished; any other host just goes back.
                                dismiss();
                                if (mActivity instanceof CooperationSpaceDetailActivity) {
                                    ((CooperationSpaceDetailActivity) mActivity).setIsActive(0);
                                    mActivity.finish();
                                } else {
                                    mActivity.onBackPressed();
                                }
                            }
                        });

                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(true)
                .create();
    }

    /**
     * Same shape as the quit dialog but deletes the whole space. setCancelable is not called here.
     */
    public final Dialog getRemoveSpaceDialog() {
        return new ENAlertDialogBuilder(mActivity)
                .setTitle(R.string.cspace_confirm_remove_space)
                .setMessage(R.string.cspace_confirm_remove_space_desc)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mCoPrensenter.removeSpace(mSpaceId, new IRetrofitCallback() {
                            @Override
                            public void failed(@Nullable ExceptionHandler.ResponseThrowable e) {
                                ToastUtils.showToast(R.string.cspace_remove_space_fail);

                            }

                            @Override
                            public void success() {
                                // The success is recorded for analytics before the toast and
                                // navigation.
                                GATracker.trackEvent("SPACE", "Space_Setting_Page", "Dlete_Space_sucess");
                                ToastUtils.showToast(R.string.cspace_remove_space_success);
                                dismiss();
                                // The setIsActive, finish and back navigation are posted to the UI
                                // thread rather than run directly in the callback.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (mActivity instanceof CooperationSpaceDetailActivity) {
                                            ((CooperationSpaceDetailActivity) mActivity).setIsActive(0);
                                            mActivity.finish();
                                        } else {
                                            mActivity.onBackPressed();
                                        }
                                    }
                                });
                            }
                        });

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

    }

    public final void hideWhenInviting() {
        // This runs last in initViews, so it overrides the VISIBLE set a few lines earlier. When
        // mShowAll is false, for example while inviting, both views are hidden.
        mLayout.findViewById(R.id.cspace_specific).setVisibility(mShowAll ? View.VISIBLE : View.GONE);
        mLayout.findViewById(R.id.profile_stop_share).setVisibility(mShowAll ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initPermission() {
        // Both requests run in parallel and either may answer first. The permission result only
        // ticks radio buttons, which must already exist by then.
        mCoPrensenter.getSpaceShareLinkSetting(mSpaceId, new IRetrofitAnyCallback() {
            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable e) {
                ToastUtils.showToast(R.string.cspace_get_link_permission_failed);
            }

            @Override
            public void success(@NotNull Object... args) {
                // The first callback argument is unboxed as an int permission code in the 0 to 2
                // range of the constants.
                int pri = ((int) args[0]);
                refreshSelectionUI(pri);

            }
        });
        // A failed owner lookup does nothing, so initViews is not run from this path.
        mCoPrensenter.getIsSpaceOwner(mSpaceId, new IRetrofitAnyCallback() {
            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable e) {
            }

            @Override
            public void success(@NotNull Object... args) {
                // The flag is set before initViews, because initViews reads it for the rename
                // click and the button text.
                mIsSpaceOwner = ((boolean) args[0]);
                initViews();
            }
        });


    }


    @Override
    public void initStopShareBtn(boolean isOwner) {
        mUnShareBtn = (Button) mLayout.findViewById(R.id.profile_stop_share);

        int id = isOwner ? R.string.profile_stop_share : R.string.profile_quit_share;
        mUnShareBtn.setText(id);
        mUnShareBtn.setVisibility(View.VISIBLE);
        mUnShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGGER.debug("CooperationSpaceSettingFragment 执行点击事件");
                stopShare(mIsSpaceOwner);
            }
        });
    }

    @Override
    public void initViews() {
        // The arguments are read again on each call, so the id and name always match the launching
        // Bundle.
        mSpaceId = getArguments().getString("EXTRA_SPACE_ID");
        mSpaceName = getArguments().getString("EXTRA_SPACE_NAME");
        mShowAll = getArguments().getBoolean("EXTRA_SPACE_SETTING_SHOW_ALL");
        // This overrides the EXTRA_IS_SHARED value set in onCreateDialog, so the private option
        // follows the show-all flag.
        mPrivateEnabled = mShowAll;
        super.initViews();
        mLayout.findViewById(R.id.cspace_specific).setVisibility(View.VISIBLE);
        tvSpaceName = (TextView) mLayout.findViewById(R.id.cspace_specific_space_name);
        tvSpaceName.setText(mSpaceName);
        tvSpaceName.setEnabled(mIsSpaceOwner);
        // Only owners get a rename click. Outside CooperationSpaceDetailActivity the host is cast
        // to ProfileSharingActivity, so any other host would throw on the click.
        tvSpaceName.setOnClickListener(mIsSpaceOwner ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof CooperationSpaceDetailActivity)
                    ((CooperationSpaceDetailActivity) mActivity).showRenameSpace();
                else {
                    ((ProfileSharingActivity) mActivity).showRenameSpace();
                }
            }
        } : null);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_title)).setText(R.string.cspace_link_permission_title);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_description)).setVisibility(View.GONE);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_public_title)).setText(R.string.cspace_setting_public_title);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_public_desc)).setText(R.string.cspace_setting_public_desc);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_request_title)).setText(R.string.cspace_setting_request_title);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_request_desc)).setText(R.string.cspace_setting_request_desc);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_private_title)).setText(R.string.cspace_setting_private_title);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_private_desc)).setText(R.string.profile_share_link_private_close);
        ((TextView) mLayout.findViewById(R.id.profile_share_link_private_desc)).setVisibility(View.VISIBLE);
        ((Button) mLayout.findViewById(R.id.profile_stop_share)).setText(mIsSpaceOwner ? R.string.cspace_remove_space : R.string.cspace_quit_space);
        hideWhenInviting();
    }


    @Override
    public void onClick(View v) {
        // A row and its radio button trigger the same action. Edit-link choices use
        // EditPrivilegeFragment.PRIVILEGE ordinals. Share-link choices use this class's constants
        // and go to the server.
        switch (v.getId()) {
            case R.id.profile_edit_link_public:
            case R.id.profile_edit_link_public_radio:
                refreshEditPrivilegeSelectionUI(EditPrivilegeFragment.PRIVILEGE.PUBLIC.ordinal());
                break;
            case R.id.profile_edit_link_request:
            case R.id.profile_edit_link_request_radio:
                refreshEditPrivilegeSelectionUI(EditPrivilegeFragment.PRIVILEGE.REQUEST.ordinal());
                break;
            case R.id.profile_edit_link_private:
            case R.id.profile_edit_link_private_radio:
                refreshEditPrivilegeSelectionUI(EditPrivilegeFragment.PRIVILEGE.PRIVATE.ordinal());
                break;
            case R.id.profile_share_link_public:
            case R.id.profile_share_link_public_radio:
                onSharePermissionChanged(CS_PUBLIC_PRIVILIDGE);
                break;
            case R.id.profile_share_link_request:
            case R.id.profile_share_link_request_radio:
                onSharePermissionChanged(CS_REQUEST_PRIVILIDGE);
                break;
            case R.id.profile_share_link_private:
            case R.id.profile_share_link_private_radio:
                onSharePermissionChanged(CS_PRIVATE_PRIVILIDGE);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The presenter is created before the parent builds the dialog, so it exists before any
        // later callback uses it.
        mCoPrensenter = new CooperationSpaceMemberPresenter(null);
        GATracker.trackEvent("SPACE", "Space_Setting_Page", "ShowPage");
        final Dialog standardDialog = super.onCreateDialog(savedInstanceState);
        // This is read after the parent's onCreateDialog, so it replaces whatever value that step
        // left.
        mPrivateEnabled = getArguments().getBoolean("EXTRA_IS_SHARED");
        return standardDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This re-reads the name from local storage on every resume, for example after a rename,
        // so the title stays current.
        CoSpaceHelperWrapper.INSTANCE.getSpaceNameBySpaceId(mSpaceId).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The views are made in initViews only after the owner lookup, so an early result
                // is dropped. In that case mSpaceName also stays unchanged.
                if (tvSpaceName != null) {
                    mSpaceName = s;
                    tvSpaceName.setText(s);
                }
            }
        });
    }

    @Override
    public void onSharePermissionChanged(int permission) {
        // The radio buttons change at once, before the server answers. On failure a toast is shown
        // but the ticks are not reverted.
        refreshSelectionUI(permission);
        mCoPrensenter.updateSpacePermissionSetting(mSpaceId, permission, new IRetrofitCallback() {
            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable e) {
                ToastUtils.showToast(R.string.cspace_set_link_permission_failed);
            }

            @Override
            public void success() {
                ToastUtils.showToast(R.string.cspace_set_link_permission_success);

            }
        });

    }

    @Override
    public void refreshSelectionUI(int permission) {
        // Exactly one radio button ends up checked. 0 is public, 1 is request, and any other
        // value, including unexpected codes, selects private.
        if (permission == 0) {
            rbPublic.setChecked(true);
            rbRequest.setChecked(false);
            rbPrivate.setChecked(false);
        } else if (permission == 1) {
            rbPublic.setChecked(false);
            rbRequest.setChecked(true);
            rbPrivate.setChecked(false);
        } else {
            rbPublic.setChecked(false);
            rbRequest.setChecked(false);
            rbPrivate.setChecked(true);
        }

    }

    @Override
    public void stopShare(boolean isOwner) {
        // The analytics label tells a delete click apart from an exit click before the matching
        // confirmation opens.
        GATracker.trackEvent("SPACE", "Space_Setting_Page", isOwner ? "Click_Dlete_Space" : "Click_Exit_Sharing");
        // 5928: remove the space (owner), 5926: quit the space
        int unshareMode = isOwner ? 5928 : 5926;
        switch (unshareMode) {
            case 5926:
                getQuitSpaceDialog().show();
                break;
            case 5928:
                getRemoveSpaceDialog().show();
                break;
            default:

                break;
        }
    }

    @Override
    public boolean isCanModifyLinkSetting() {
        return mIsSpaceOwner;
    }

}
