/*
 * Shows a full-screen dialog for renaming a cooperation space. onCreateDialog gives the window no
 * title, a white background and a full-screen size. onCreateView inflates the layout and sets up
 * the toolbar with a close button and a rename action. It then reads the space id and current name
 * from the arguments, prefills the field, and shows the keyboard. The rename action is enabled
 * only while the field holds text. Tapping it sends the trimmed name through the presenter;
 * success shows a toast, records an event and dismisses the dialog, and a failure shows an error
 * toast for the returned code.
 */
package com.evernote.ui.cooperation.member;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.GATracker;
import com.evernote.eninkcontrol.util.KbdHelper;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.cooperation.SpaceErrorToastUtils;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberPresenter;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;

import org.jetbrains.annotations.Nullable;

public class CooperationSpaceRenameFragment  extends EvernoteDialogFragment {

    public CooperationSpaceMemberPresenter mCoPrensenter;

    public View mLayout;
    public String mSpaceId;
    public String mSpaceName;

    public EditText mEtName;
    public MenuItem mModifyMenu;

    public void closeKeyboard() {
        KbdHelper.hideKbdNow(mActivity, mEtName);
    }

    public final void initDialog(Dialog mDialog) {
        // This empty container only gives the dialog window content so it can be sized. The real
        // layout comes from onCreateView.
        RelativeLayout container = new RelativeLayout(mActivity);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(container);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The window is sized after setContentView so that the dialog fills the whole screen.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public final void initToolbar(Toolbar toolbar) {
        ActionBarUtil.initGenericToolbar(mActivity, toolbar, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing so it does not stay open over the
                // screen underneath.
                closeKeyboard();
                dismiss();
            }
        });

        toolbar.setTitle(getToolbarTitle());

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_banner_close));
        toolbar.inflateMenu(R.menu.cspace_rename_menu);


        mModifyMenu = toolbar.getMenu().findItem(R.id.cspace_rename_action);
        // The rename action starts disabled, and the text watcher added in initViews enables it
        // once the field has text.
        mModifyMenu.setEnabled(false);
        mModifyMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String name = mEtName.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    // Only surrounding whitespace is removed; the name is sent as typed otherwise.
                    name = name.trim();
                }
                closeKeyboard();
                CooperationSpaceMemberPresenter.renameSpace(mSpaceId, name, new IRetrofitCallback() {
                    @Override
                    public void failed(@Nullable ExceptionHandler.ResponseThrowable throwable) {
                        if (throwable != null) {
                            // An error toast is shown only when the failure carries a throwable
                            // with a code.
                            SpaceErrorToastUtils.errorToast(throwable.getCode());
                        }
                    }

                    @Override
                    public void success() {
                        ToastUtils.showToast(R.string.cspace_rename_success);
                        GATracker.trackEvent("SPACE", "Space_Setting_Page", "Edit_SpaceName_success");
                        dismiss();
                    }
                });
                // Returning false means the click is not marked as consumed.
                return false;
            }
        });
    }

    public void initViews() {
        mEtName = (EditText) mLayout.findViewById(R.id.cspace_rename_input_field);
        // The current name is set before the text watcher is attached, so prefilling does not
        // enable the rename action; it stays disabled until the user edits the text.
        mEtName.setText(mSpaceName);

        mEtName.requestFocus();
        showKeyboard();


        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty also treats an empty Editable as empty, so clearing the field
                // disables the action again.
                if (TextUtils.isEmpty(s)) {
                    mModifyMenu.setEnabled(false);
                } else {
                    mModifyMenu.setEnabled(true);
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mCoPrensenter = new CooperationSpaceMemberPresenter(null);

        Dialog mDialog = super.onCreateDialog(savedInstanceState);

        initDialog(mDialog);
        return mDialog;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayout = inflater.inflate(R.layout.cspace_rename_space, container, false);
        Toolbar toolbar = (Toolbar) mLayout.findViewById(R.id.space_rename_toolbar);
        // The toolbar must be set up before initViews, because the text watcher added there uses
        // mModifyMenu, which initToolbar assigns.
        initToolbar(toolbar);

        mSpaceId = getArguments().getString("co_space_id");
        mSpaceName = getArguments().getString("EXTRA_SPACE_NAME");
        initViews();
        return mLayout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

    public int getToolbarTitle() {
        return R.string.cspace_rename_space;
    }

    public void showKeyboard() {
        KbdHelper.showKbd(mActivity, mEtName);
    }

    @Override
    public void onPause() {
        // The keyboard is closed whenever the dialog pauses, so it is not left open after the
        // screen goes away.
        closeKeyboard();
        super.onPause();
    }
}
