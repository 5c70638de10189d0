/*
 * Serves both directions of the join screen. The Presenter calls from ApplyJoinActivity go to an
 * ApplyJoinController that this class creates, and every IControllerCallback method is a one-line
 * relay to the view. Apart from the two references it keeps no state, so the order of calls is
 * whatever the view and controller follow. Only requestApplyPrivilege adds a step: it shows the
 * loading dialog before the request starts.
 */
package com.obnevio.profile.join;

import androidx.annotation.Nullable;

/**
 * Connects ApplyJoinActivity to ApplyJoinController: the presenter's calls go to the controller,
 * and the controller's callbacks go to the view.
 */
public class ApplyJoinPresenter implements ApplyJoinContract.Presenter, IControllerCallback {

    /**
     * Both fields are public. They are set once in the constructor and are not cleared by destroy.
     */
    public ApplyJoinContract.View mView;
    public IApplyJoinController mController;

    public ApplyJoinPresenter(ApplyJoinContract.View view) {
        mView = view;
        // Each presenter builds its own controller with itself as the callback, so the
        // controller's results always come back through this object.
        mController = new ApplyJoinController(this);
    }

    @Override
    public void start(@Nullable String scheme) {
        mController.start(scheme);
    }

    @Override
    public void destroy() {
        mController.destroy();
    }

    @Override
    public void cancel() {
        mController.cancel();
    }

    @Override
    public void requestApplyPrivilege(String guid) {
        // The loading is dismissed when the SendNotification result arrives.
        mView.showApplyPrivilegeLoading();
        // The loading dialog is already up before the request goes out, even if the controller
        // answers at once.
        mController.requestApplyPrivilege(guid);
    }

    @Override
    public void finishActivity() {
        mView.finishActivity();
    }

    @Override
    public void openJoinNote(String noteGuid, String shardId) {
        mView.openJoinNote(noteGuid, shardId);
    }

    @Override
    public void openNote(String noteGuid, String shardId) {
        mView.openNote(noteGuid, shardId);
    }

    @Override
    public void showApplyDialog(String guid, String channel) {
        mView.showApplyDialog(guid, channel);
    }

    @Override
    public void showApplySuccessDialog() {
        mView.showApplySuccessDialog();
    }

    @Override
    public void showLockedDialog(String guid) {
        mView.showLockedDialog(guid);
    }

    @Override
    public void showUnableJoinDialog() {
        mView.showUnableJoinDialog();
    }

    @Override
    public void showNoLoginDialog() {
        mView.showNoLoginDialog();
    }

    @Override
    public void showENAccountDialog() {
        mView.showENAccountDialog();
    }

    @Override
    public void showNetworkErrorDialog() {
        mView.showNetworkErrorDialog();
    }

    @Override
    public void showFetchPrivilegeLoading() {
        mView.showFetchPrivilegeLoading();
    }

    @Override
    public void dismissFetchPrivilegeLoading() {
        mView.dismissFetchPrivilegeLoading();
    }

    @Override
    public void dismissApplyPrivilegeLoading() {
        mView.dismissApplyPrivilegeLoading();
    }
}
