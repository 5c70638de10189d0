/*
 * Hosts the screen that shows and edits the recognized text of one OCR image.
 * launchOcrDetailActivity packs an OcrImage and the note/snapshot flags into the intent and starts
 * this activity for a result under REQUEST_CODE_OCR. onCreate sets the layout, then initView
 * places one OcrIdentifyDetailFragment in the content container. The back key is routed to that
 * fragment, which puts the edited image into the result.
 */
package com.obnevio.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.bean.OcrImage;

/**
 * OCR详情的Activity，初步识别识别结果展示
 */
public class OcrIdentifyDetailActivity extends EvernoteFragmentActivity {

    public static final Logger LOGGER = Logger.getLogger(
	    OcrIdentifyDetailActivity.class);

    /**
     * Request code that callers receive in onActivityResult for results from this screen.
     */
    public static final int REQUEST_CODE_OCR = 0x01;

    /**
     * Custom result code set by the fragment. It is not RESULT_OK, so callers must compare against
     * this value.
     */
    public static final int RESULT_CODE_OCR = 0x02;

    public OcrIdentifyDetailFragment mDetailFragment;

    public static void launchOcrDetailActivity(Activity activity,
	    OcrImage ocrImage, boolean isFromNote, boolean isFromSnapshot) {
	Intent intent = new Intent(activity, OcrIdentifyDetailActivity.class);
	// The transition is applied through the calling activity, not through this one.
	activity.overridePendingTransition(R.anim.push_left_in,
		R.anim.push_left_out);
	intent.putExtra("EXTRA_OCR_ONE_IMG", ocrImage);
	intent.putExtra("EXTRA_FROM_NOTE", isFromNote);
	intent.putExtra("EXTRA_FROM_SNAPSHOT", isFromSnapshot);
	activity.startActivityForResult(intent, REQUEST_CODE_OCR);
    }

    @Override
    public boolean isPinLockable() {
	return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	// Only the key-up half of back is intercepted. The key-down half still reaches super.
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_UP) {
	    if (mDetailFragment != null) {
		mDetailFragment.onBackPressed();
	    }
	    // Consumed even when no fragment exists, so super never runs its default back handling for
	    // this event.
	    return true;
	}
	return super.dispatchKeyEvent(event);
    }

    public final void initView() {
	if (mDetailFragment == null) {
	    mDetailFragment = (OcrIdentifyDetailFragment) getSupportFragmentManager()
		    .findFragmentByTag(OcrIdentifyDetailFragment.TAG);
	    // After the activity is recreated, the fragment manager has already restored the tagged
	    // fragment, so it is reused and not added a second time.
	    if (mDetailFragment != null) {
		return;
	    }
	    mDetailFragment = new OcrIdentifyDetailFragment();
	}
	// commitAllowingStateLoss lets this run after state is saved, at the risk that the add is
	// lost.
	getSupportFragmentManager().beginTransaction().add(
		R.id.ocr_content_container,
		mDetailFragment,
		OcrIdentifyDetailFragment.TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ocr_identify_detail_layout);
	initView();
    }
}
