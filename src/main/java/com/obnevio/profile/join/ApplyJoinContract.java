/*
 * Pairs the screen contract with the presenter contract. View lists every outcome the presenter
 * can drive, including spinners, dialogs, the error toast and opening a note. Presenter adds
 * cancel, finishActivity and the apply request on top of the start and destroy lifecycle.
 */
package com.obnevio.profile.join;

public interface ApplyJoinContract {

    interface View {
        void finishActivity();
        void openJoinNote(String noteGuid, String shardId);
        void openNote(String noteGuid, String shardId);
        void showApplyDialog(String guid, String channel);
        void showApplySuccessDialog();
        void showLockedDialog(String guid);
        void showFetchPrivilegeLoading();
        void showApplyPrivilegeLoading();
        void showNoLoginDialog();
        void showENAccountDialog();
        void dismissFetchPrivilegeLoading();
        void dismissApplyPrivilegeLoading();
        void showCode500Toast();
        void showNetworkErrorDialog();
        void showUnableJoinDialog();
    }

    interface Presenter extends ApplyBasePresenter {
        void cancel();
        void finishActivity();
        void requestApplyPrivilege(String guid);
    }

}
