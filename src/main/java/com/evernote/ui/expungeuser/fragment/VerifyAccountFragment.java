/*
 * Screen where the user types an account name to begin the expunge flow. onCreateView builds a
 * VerifyAccountPresenter bound to this view, sets the toolbar, finds the views and attaches
 * listeners. Tapping tv_confirm hands control to the presenter's validateInput, and the presenter
 * can call back through getUserName, showErrorDialog and jumpToPasswordActivity. Error dialogs use
 * id 5 with a fallback message when no resource id is given, and the name field's focus drives the
 * divider colour.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evernote.edam.userstore.ExpungeUserParam;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.activity.VerifyPasswordActivity;
import com.evernote.ui.expungeuser.contract.VerifyAccountContract;
import com.evernote.ui.expungeuser.presenter.VerifyAccountPresenter;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.obnevio.everconnection.R;

public class VerifyAccountFragment extends EvernoteFragment implements VerifyAccountContract.View, View.OnClickListener {
    /**
     * Created in onCreateView, so onClick relies on the view having been created first.
     */
    public VerifyAccountContract.Presenter presenter;

    public AggressiveAutoCompleteTextView etUserName;
    public View vDivider;
    public TextView tvConfirm;

    @Override
    public Dialog buildDialog(final int id, int messagesId) {
        // Only dialog id 5 is built here; a messagesId of 0 or below falls back to
        // expunge_user_auth_issue, so showErrorDialog(0, 5) shows that fallback, while any other
        // id goes to the superclass.
        if (id == 5) {
            int text;
            if (messagesId > 0) {
                text = messagesId;
            } else {
                text = R.string.expunge_user_auth_issue;
            }
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.error)
                    .setMessage(text)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(id);
                        }
                    }).create();
        }
        return super.buildDialog(id, messagesId);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.expunge_user);
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getUserName() {
        // Returns an empty string rather than null when the field is missing or blank, so callers
        // can test length without a null check; the text is not trimmed.
        if (etUserName != null && !TextUtils.isEmpty((etUserName.getText()))) {
            return etUserName.getText().toString();
        }
        return "";
    }

    @Override
    public void showErrorDialog(@StringRes int messageId, int dialogId) {
        // betterShowDialog takes the dialog id first and the message second, the reverse of this
        // method's parameter order.
        betterShowDialog(dialogId, messageId);
        if (etUserName != null) {
            // Focus returns to the name field so the user can correct the entry.
            etUserName.requestFocus();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.expunge_user_verify_account, container, false);
        // The presenter is built before the views are found and gets the context plus this
        // fragment as its view.
        presenter = new VerifyAccountPresenter(getContext(), this);

        // The toolbar id comes from com.obnevio.album.R, not this app's R, so the layout must use
        // that id.
        Toolbar toolbar = root.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(toolbar);
        initView(root);
        initListener();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refocuses the name field each time the fragment resumes.
        if (etUserName != null) {
            etUserName.requestFocus();
        }
    }

    public final void initView(View root) {
        etUserName = root.findViewById(R.id.ev_user_name);
        vDivider =root.findViewById(R.id.v_divider);
        tvConfirm = root.findViewById(R.id.tv_confirm);
        // Only the confirm button is wired here; the name field's listeners are set in
        // initListener, which must run after this so etUserName is not null.
        tvConfirm.setOnClickListener(this);
    }

    public final void initListener() {
        // The divider turns en_green while the field has focus and primary_rule_line otherwise.
        etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (vDivider != null) {
                    int color;
                    if (hasFocus) {
                        color = R.color.en_green;
                    } else {
                        color = R.color.primary_rule_line;
                    }
                    vDivider.setBackgroundColor(ContextCompat.getColor(mActivity, color));
                }
            }
        });

        etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter, or a key event sent with DONE, counts only on ACTION_DOWN, so
                // the matching ACTION_UP does not trigger a second time.
                boolean enterPressed = event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE);
                // An IME may send DONE with a null event; that case is accepted too, and returning
                // true consumes the action.
                if (enterPressed || (event == null && actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Calls this fragment's own validateInput, not the presenter's method used by
                    // the confirm button.
                    validateInput();
                    return true;
                }
                return false;
            }
        });
    }

    public final void validateInput() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            // Confirm taps go to the presenter.
            presenter.validateInput();
        }
    }

    @Override
    public void jumpToPasswordActivity(String userName, ExpungeUserParam param) {
        // Launches VerifyPasswordActivity with the name and param packed by its getIntent.
        Intent intent = VerifyPasswordActivity.getIntent(getContext(), userName, param);
        startActivity(intent);
    }
}
