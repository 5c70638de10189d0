/*
 * Implemented by ApplyJoinPresenter, which forwards each call unchanged to ApplyJoinContract.View.
 * The privilege-fetch loading is both shown and dismissed through this interface. The apply
 * loading is shown by the presenter itself and only dismissed here.
 */
package com.obnevio.profile.join;

/**
 * What ApplyJoinController asks of its screen.
 */
public interface IControllerCallback {
    void finishActivity();
    void openJoinNote(String noteGuid, String shardId);
    void openNote(String noteGuid, String shardId);
    void showApplyDialog(String guid, String channel);
    void showApplySuccessDialog();
    void showLockedDialog(String guid);
    void showUnableJoinDialog();
    void showNoLoginDialog();
    void showENAccountDialog();
    void showNetworkErrorDialog();
    void showFetchPrivilegeLoading();
    void dismissFetchPrivilegeLoading();
    void dismissApplyPrivilegeLoading();
}
