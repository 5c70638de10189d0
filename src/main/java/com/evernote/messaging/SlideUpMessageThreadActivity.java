/*
 * Shows a MessageThreadFragment in a slide-up layout that closes when the user taps the dismiss
 * button or any of three empty areas around it. Each time the activity starts, it moves the
 * fragment's custom title view into its own title container. Fragments report changes in the
 * visibility of the to field through handleFragmentAction, and while that field is visible the
 * title area and green divider are hidden.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.everconnection.R;

public class SlideUpMessageThreadActivity extends EvernoteFragmentActivity {
	public static final Logger LOGGER = Logger.getLogger("SlideUpMessageThreadActivity");

	public static final String ACTION_TO_FIELD_VISIBILITY_CHANGED = "com.evernote.messaging.ACTION_TO_FIELD_VISIBILITY_CHANGED";
	public static final String EXTRA_VISIBLE = "EXTRA_VISIBLE";

	public ViewGroup mTitleContainer;
	public View mGreenDivider;
	public View mTitleArea;
	public View mDismissBtn;
	public View mEmptyArea1;
	public View mEmptyArea2;
	public View mEmptyArea3;
	public View.OnClickListener mDismissListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitleContainer = (ViewGroup) findViewById(R.id.title_container);
		mGreenDivider = findViewById(R.id.green_divider);
		mTitleArea = findViewById(R.id.title_area);
		mDismissBtn = findViewById(R.id.slide_up_dismiss_btn);
		mEmptyArea1 = findViewById(R.id.empty_area1);
		mEmptyArea2 = findViewById(R.id.empty_area2);
		mEmptyArea3 = findViewById(R.id.empty_area3);

		// One listener is shared by the button and all three empty areas, so every one of them
		// simply finishes the activity.
		mDismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		mDismissBtn.setOnClickListener(mDismissListener);
		mEmptyArea1.setOnClickListener(mDismissListener);
		mEmptyArea2.setOnClickListener(mDismissListener);
		mEmptyArea3.setOnClickListener(mDismissListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs each time the activity becomes visible, so the container is cleared first;
		// otherwise the same title view would be added again, and a view that already has a parent
		// cannot be added.
		if ((null == mTitleContainer) || (null == mMainFragment)) {
			LOGGER.warn("onStart - mTitleContainer or mMainFragment are null!");
		}
		else {
			mTitleContainer.removeAllViews();
			View customTitle = mMainFragment.getTitleCustomView();
			if (null != customTitle) {
				mTitleContainer.addView(customTitle);
			}
			else {
				LOGGER.warn("onStart - getTitleCustomView() returned a null view!");
			}
		}
	}

	public void onToFieldVisibilityChanged(boolean visible) {
		// The title views are always set to the opposite of the to field: visible true hides them,
		// false shows them.
		mTitleArea.setVisibility(visible ? View.GONE : View.VISIBLE);
		mGreenDivider.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	@Override
	public void handleFragmentAction(Fragment frag, Intent intent, int requestCode, Bundle result) {

		// The intent is consumed only when the action matches and EXTRA_VISIBLE is present, so the
		// default true is never used; every other intent, including a matching action without the
		// extra, goes to the superclass.
		if (ACTION_TO_FIELD_VISIBILITY_CHANGED.equals(intent.getAction())) {
			if (intent.hasExtra(EXTRA_VISIBLE)) {
				boolean isVis = intent.getBooleanExtra(EXTRA_VISIBLE, true);
				onToFieldVisibilityChanged(isVis);
				return;
			}
		}

		super.handleFragmentAction(frag, intent, requestCode, result);
	}

	@Override
	public EvernoteFragment createFragment() {
		return new MessageThreadFragment();
	}

	@Override
	public int getLayoutId() {
		return R.layout.slide_up_msg_thread;
	}

	@Override
	public Bundle provideExtraFragmentArgs() {
		Bundle b = new Bundle();
		// This theme value is passed to every fragment this activity creates.
		b.putInt("EXTRA_THEME", 1);
		return b;
	}

	@Override
	public String getGAName() {
		return "SlideUpMessageThreadActivity";
	}

	@Override
	public boolean isPinLockable() {
		return true;
	}
}
