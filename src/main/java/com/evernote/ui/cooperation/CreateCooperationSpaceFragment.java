/*
 * Lets the user type a name and create a new cooperation space. onCreateView focuses the name
 * field, keeps the soft keyboard showing, and on every edit stores the trimmed text in mSpaceName
 * and recolours the create button. That button lives in an options-menu action view, so each time
 * the menu is prepared, onPrepareOptionsMenuInternal looks it up, attaches the click handler and
 * sets its colour; onResume invalidates the menu to force this. A click with a non-empty name
 * disables the button, shows a progress dialog the user cannot cancel and sends the create
 * request. Success finishes the activity and posts RXBUS_CREATE_SPACE_SUCCESS on RxBus; failure
 * re-enables the button and shows an error toast.
 */
package com.evernote.ui.cooperation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.widget.BaseTextWatcher;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.SystemService;
import com.evernote.util.ToastUtils;
import com.obnevio.cospace.request.CoSpaceRequest;
import com.obnevio.everconnection.R;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBus;

public class CreateCooperationSpaceFragment extends EvernoteFragment {
    /**
     * Event string posted on RxBus once a space has been created.
     */
    public static String RXBUS_CREATE_SPACE_SUCCESS = "rxbus_create_space_success";
    public EditText mSpaceNameEt;
    /**
     * Latest trimmed text of the name field; null until the first edit.
     */
    public String mSpaceName;
    /**
     * Assigned only when the menu is prepared, so it can be null while text changes are already
     * arriving.
     */
    public TextView mCreateBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        GATracker.trackEvent("SPACE", "Create_Space_Page", "ShowPage");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through the fragment's themed context instead of the inflater passed in.
        LayoutInflater inflater_ = SystemService.layoutInflater(getContextThemeWrapper());
        ViewGroup corpPickerCreateView = (ViewGroup) inflater_.inflate(R.layout.create_cooperation_space_layout, container, false);
        Toolbar toolbar = corpPickerCreateView.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(toolbar);
        getToolbar().setNavigationIcon(R.drawable.vd_close_create_cooperation_space);
        mSpaceNameEt =  corpPickerCreateView.findViewById(R.id.input_cooperation_space_name);
        mSpaceNameEt.setFocusable(true);
        mSpaceNameEt.setFocusableInTouchMode(true);
        mSpaceNameEt.requestFocus();
        if (getActivity() != null) {
            // Keeps the keyboard open so the name can be typed right away.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        mSpaceNameEt.addTextChangedListener(new BaseTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // The empty check runs before trimming, so "   " trims to "" and still counts as
                // empty, which turns the button grey.
                mSpaceName = s.toString();
                if(!TextUtils.isEmpty(mSpaceName)){
                    mSpaceName = mSpaceName.trim();
                }
                // Before the menu is prepared there is no button to recolour;
                // onPrepareOptionsMenuInternal sets its colour then.
                if(mCreateBtn != null){
                    mCreateBtn.setTextColor(getContext().getResources().getColor(TextUtils.isEmpty(mSpaceName)?R.color.co_space_create_btn_unable:R.color.en_green));
                }

            }
        });
        return corpPickerCreateView;
    }

    @Override
    public int getDialogId() {
        return 6075;
    }

    @Override
    public String getFragmentName() {
        return "CreateCooperationSpaceFragment";
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.create_cooperation_menu;
    }

    @Override
    public void onPrepareOptionsMenuInternal(@NonNull Menu menu) {
        // Only the item with id create is handled, and the method returns once it is found.
        for (final MenuItem item : ActionBarUtil.getMenuItemList(menu)) {
            if (item.getItemId() == R.id.create) {
                mCreateBtn = (TextView) item.getActionView().findViewById(R.id.create_btn);
                mCreateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while the trimmed name is empty.
                        if(TextUtils.isEmpty(mSpaceName)){
                            return;
                        }
                        // Disabling the button blocks repeat taps, and the non-cancelable dialog
                        // blocks the screen until the request ends.
                        mCreateBtn.setEnabled(false);
                        ProgressDialog progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        CoSpaceRequest.Companion.getInstance().createSpace(mSpaceName, new IRetrofitCallback() {
                            @Override
                            public void success() {
                                progressDialog.dismiss();
                                LOGGER.info("coop_space : CreateCooperationSpaceFragment create space success.");
                                GATracker.trackEvent("SPACE", "Create_Space_Page", "Create_Success");
                                if(getActivity() != null){
                                    getActivity().finish();
                                    // The event is posted only while the activity is attached,
                                    // right after the host is finished.
                                    RxBus.getInstance().post(RXBUS_CREATE_SPACE_SUCCESS);

                                }
                            }

                            @Override
                            public void failed(@Nullable ExceptionHandler.ResponseThrowable responseThrowable) {
                                progressDialog.dismiss();
                                mCreateBtn.setEnabled(true);
                                // A null throwable only closes the dialog and re-enables the
                                // button; no toast is shown.
                                if(responseThrowable != null){
                                    boolean hasHandle = SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                    // Codes that SpaceErrorToastUtils does not handle fall back to
                                    // a toast showing the raw error code.
                                    if(!hasHandle){
                                        ToastUtils.showToast("errorCode:"+responseThrowable.getCode());
                                    }
                                    LOGGER.info("coop_space : CreateCooperationSpaceFragment create space failed. msg : " + responseThrowable.getMessage() + " errorCode:" + responseThrowable.getCode());
                                }
                            }
                        });
                    }
                });
                // Applies the colour for the current name each time the menu is rebuilt.
                mCreateBtn.setTextColor(getContext().getResources().getColor(TextUtils.isEmpty(mSpaceName)?R.color.co_space_create_btn_unable:R.color.en_green));
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null){
            // Makes onPrepareOptionsMenuInternal run again, so the button gets its listener and
            // colour after a resume.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.new_space);
    }
}
