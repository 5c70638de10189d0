/*
 * Hosts the batch OCR result list. initView reuses a restored OcrIdentifyListFragment, or adds a
 * new one. Back presses, including the fragment's toolbar navigation, open a confirmation dialog
 * before finishing. Results from the detail screen arrive at this activity, because that screen is
 * started from an Activity. onActivityResult therefore forwards them to every attached fragment.
 */
package com.obnevio.ocr.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.everconnection.R;
import com.obnevio.profile.join.ApplyJoinDialogUtils;

import java.util.List;

/**
 * OCR识别列表的Activity，批量识别结果展示
 */
public class OcrIdentifyListActivity extends EvernoteFragmentActivity {

    public static final Logger LOGGER = Logger.getLogger(
	    OcrIdentifyListActivity.class);

    public OcrIdentifyListFragment mListFragment;

    @Override
    public boolean isPinLockable() {
	return true;
    }

    public final void initView() {
	Fragment restored = getSupportFragmentManager().findFragmentByTag(
		OcrIdentifyListFragment.TAG);
	// instanceof also rejects null, so a missing or differently typed fragment falls through to
	// the add below.
	if (restored instanceof OcrIdentifyListFragment) {
	    mListFragment = (OcrIdentifyListFragment) restored;
	    return;
	}
	if (mListFragment == null) {
	    mListFragment = new OcrIdentifyListFragment();
	}
	getSupportFragmentManager().beginTransaction().add(
		R.id.ocr_content_container,
		mListFragment,
		OcrIdentifyListFragment.TAG).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
	// Back never finishes directly. Only the dialog's confirm action calls finish.
	showOperationConfirmDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ocr_identify_list_layout);

	initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	List<Fragment> fragments = getSupportFragmentManager().getFragments();
	// Each fragment decides for itself whether the result applies. The list fragment only acts on
	// RESULT_CODE_OCR.
	if (fragments != null && fragments.size() > 0) {
	    for (Fragment fragment : fragments) {
		fragment.onActivityResult(requestCode, resultCode, data);
	    }
	}
    }

    public final void showOperationConfirmDialog() {
	// Confirm finishes the activity. Cancel only closes the dialog.
	ApplyJoinDialogUtils.createBaseDialog(
		R.string.ocr_dialog_operation_confirm_title,
		R.string.ocr_dialog_operation_confirm_message,
		R.string.ocr_dialog_btn_confirm,
		R.string.ocr_dialog_btn_cancel, new Runnable() {
		    @Override
		    public void run() {
			finish();
		    }
		}, new Runnable() {
		    @Override
		    public void run() {
			// do nothing
		    }
		}).show();
    }
}
