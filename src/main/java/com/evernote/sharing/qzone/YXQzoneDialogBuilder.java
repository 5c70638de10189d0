/*
 * Builds the QZone share dialog: init inflates its layout, fills the title and intro from the
 * DialogPresenter and wires up the buttons. Tapping the permission row shows or hides a list of
 * public, friend and private options. Picking an option moves the check mark, updates the label
 * and stores the choice in permission. OK passes that value to okClicked, while Cancel dismisses
 * the dialog and then calls cancelClicked.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.everconnection.R;

public class YXQzoneDialogBuilder extends ENAlertDialogBuilder {

    /**
     * The permission values are distinct powers of two, and the chosen one is sent to okClicked
     * unchanged.
     */
    public static final int QZONE_PERMISSION_PUBLIC = 1;
    public static final int QZONE_PERMISSION_FRIEND = 2;
    public static final int QZONE_PERMISSION_PRIVATE = 4;
    public QzoneTaskContract.DialogPresenter presenter;
    /**
     * Starts as public, so pressing OK without opening the list shares publicly.
     */
    public int permission = QZONE_PERMISSION_PUBLIC;

    public YXQzoneDialogBuilder(QzoneTaskContract.DialogPresenter presenter, Context context) {
        super(context);
        // The presenter must be assigned before init, because init reads its title and content
        // straight away.
        this.presenter = presenter;
        init();
    }

    public final void init() {
        View dlg = LayoutInflater.from(getContext().getApplicationContext().getApplicationContext()).inflate(R.layout.qzone_share_dialog, null);
        // The dialog is created here so that the Cancel handler can dismiss it.
        Dialog dialog = setView(dlg).create();

        TextView permissionText = (TextView) dlg.findViewById(R.id.qzone_permission_text);
        ((TextView) dlg.findViewById(R.id.qzone_dlg_title))
                .setText(presenter.getTitle());
        ((TextView) dlg.findViewById(R.id.qzone_dlg_intro)).setText(presenter.getContent());
        dlg.findViewById(R.id.qzone_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does not dismiss the dialog here; it only passes the currently selected
                // permission to the presenter.
                presenter.okClicked(permission);
                showProgressUI();
            }
        });

        dlg.findViewById(R.id.qzone_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the presenter is told, so cancelClicked runs
                // while the dialog is already closing.
                dialog.dismiss();
                presenter.cancelClicked();
            }
        });

        final View permissionList = dlg.findViewById(R.id.qzone_permission_list);
        dlg.findViewById(R.id.qzone_permission_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list and flips the arrow on the label: the arrow points up while the
                // list is shown and down while it is hidden.
                if (permissionList.getVisibility() == View.VISIBLE) {
                    permissionList.setVisibility(View.GONE);
                    permissionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qzone_arrow_down, 0);
                } else {
                    permissionList.setVisibility(View.VISIBLE);
                    permissionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qzone_arrow_up, 0);
                }
            }
        });

        final View publicImg = dlg.findViewById(R.id.qzone_public_img);
        final View privateImg = dlg.findViewById(R.id.qzone_private_img);
        final View friendImg = dlg.findViewById(R.id.qzone_friend_img);
        dlg.findViewById(R.id.qzone_permission_public_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps each option row's layout fixed while only one
                // check mark shows.
                publicImg.setVisibility(View.VISIBLE);
                privateImg.setVisibility(View.INVISIBLE);
                friendImg.setVisibility(View.INVISIBLE);
                permissionText.setText(R.string.qzone_permission_public);
                permission = QZONE_PERMISSION_PUBLIC;
            }
        });
        dlg.findViewById(R.id.qzone_permission_private_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicImg.setVisibility(View.INVISIBLE);
                privateImg.setVisibility(View.VISIBLE);
                friendImg.setVisibility(View.INVISIBLE);
                permissionText.setText(R.string.qzone_permission_private);
                permission = QZONE_PERMISSION_PRIVATE;
            }
        });
        dlg.findViewById(R.id.qzone_permission_friend_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicImg.setVisibility(View.INVISIBLE);
                privateImg.setVisibility(View.INVISIBLE);
                friendImg.setVisibility(View.VISIBLE);
                permissionText.setText(R.string.qzone_permission_friend);
                permission = QZONE_PERMISSION_FRIEND;
            }
        });
    }

    public final void showProgressUI() {
        //TODO show progress;
    }

}
