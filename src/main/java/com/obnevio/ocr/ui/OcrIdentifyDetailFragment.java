/*
 * Shows one OcrImage's recognized text in an editable field and lets the user copy it. onCreate
 * reads the image and flags from the host activity's intent, using mActivity set earlier in
 * onAttach. onCreateView builds the toolbar, the footer and the text field. Toolbar navigation,
 * the host's back key and the save action all go through onBackPressed. That method writes the
 * edited text into the image, returns it under RESULT_CODE_OCR and finishes the host.
 */
package com.obnevio.ocr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.note.OcrNewNoteCreator;

public class OcrIdentifyDetailFragment extends Fragment implements View
        .OnClickListener {

    public static final String TAG = "OcrIdentifyDetailFragment";

    public static final Logger LOGGER = Logger.getLogger(
            OcrIdentifyDetailFragment.class);

    public OcrIdentifyDetailActivity mActivity;

    public View mRootView;

    public EditText mEditText;

    //入参的原始数据
    public OcrImage mOrgOcrImg = null;

    public boolean mIsFromNote = false;
    public boolean mIsFromSnapshot = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        this.mActivity = (OcrIdentifyDetailActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ocr_identify_detail_fragment,
                container, false);
        initToolbar();
        initFooter();
        initContent();
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on onAttach having set mActivity, which the fragment lifecycle does before
        // onCreate.
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            mOrgOcrImg = intent.getParcelableExtra(
                    "EXTRA_OCR_ONE_IMG");
            mIsFromNote = intent.getBooleanExtra("EXTRA_FROM_NOTE", false);
            mIsFromSnapshot = intent.getBooleanExtra("EXTRA_FROM_SNAPSHOT", false);
        }

        // The analytics label records whether the screen was opened from the batch list or from a
        // single identify.
        if (mIsFromSnapshot) {
            GATracker.trackEvent("ocr", "click_view", "batch_ocr");
        } else {
            GATracker.trackEvent("ocr", "success_ocr", "single_view");
        }
    }

    public void onBackPressed() {
        // Needs mEditText, which is only set once onCreateView has run initContent.
        String text = mEditText.getText().toString();
        // With no image passed in, the text is dropped and the result carries a null extra.
        if (mOrgOcrImg != null) {
            //将新的text放到原始对象里面，设置回到中部的activity
            mOrgOcrImg.setText(text);
        }
        Intent intent = new Intent();
        intent.putExtra("EXTRA_OCR_ONE_IMG", mOrgOcrImg);
        // OcrIdentifyListFragment.onActivityResult matches on this code to merge the edited text
        // back into its list.
        mActivity.setResult(OcrIdentifyDetailActivity.RESULT_CODE_OCR, intent);
        mActivity.finish();
    }

    public final void initToolbar() {
        // The toolbar lives in the activity's layout, not in this fragment's view.
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar_ocr_identify_detail);
        mActivity.setSupportActionBar(toolbar);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public final void initFooter() {
        TextView copyBtn = mRootView.findViewById(R.id.ocr_footer_btn_copy);
        TextView saveBtn = mRootView.findViewById(R.id.ocr_footer_btn_save);

        View divider = mRootView.findViewById(R.id.ocr_footer_divider);
        // The divider and save button are hidden, so only copy is reachable from the footer.
        // onClick still keeps a save branch.
        divider.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);

        copyBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    public final void initContent() {
        mEditText = mRootView.findViewById(R.id.ocr_detail_text);
        // A missing image shows an empty field rather than failing.
        mEditText.setText(mOrgOcrImg != null ? mOrgOcrImg.getText() : "");
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        String text;
        switch (id) {
            //复制到剪切板
            case R.id.ocr_footer_btn_copy:
                if (mIsFromSnapshot) {
                    GATracker.trackEvent("ocr", "copy_to_clipboard", "view_batch_ocr");
                } else {
                    GATracker.trackEvent("ocr", "copy_to_clipboard", "single_view");
                }
                text = mEditText.getText().toString();
                boolean result = Utils.copyTextToClipboard(getActivity(), text);
                // The toast reports whether the clipboard copy succeeded.
                if (result) {
                    ToastUtils.showToast(R.string.ocr_toast_copy_success);
                } else {
                    ToastUtils.showToast(R.string.ocr_toast_copy_fail);
                }
                break;
            //保存到笔记
            case R.id.ocr_footer_btn_save:
                if (mIsFromSnapshot) {
                    GATracker.trackEvent("ocr", "save_to_note", "view_batch_ocr");
                }
                // The note goes to the account's default notebook. Its name is looked up only for
                // the "saving" toast.
                String guid = Global.accountManager().getAccount().info()
                        .getDefaultNotebook();
                String name = Global.accountManager().getAccount()
                        .notebooks().getNotebookName(guid, false);
                ToastUtils.showToast(String.format(
                        getString(R.string.ocr_toast_detail_saving_note), name));
                // The text is read before onBackPressed finishes the activity. The note is then
                // created from that captured string.
                text = mEditText.getText().toString();
                onBackPressed();
                new OcrNewNoteCreator(guid, text).saveNote(false);
                break;
            default:
                break;
        }
    }

}
