/*
 * Fills the shared first-launch layout with one of three end-of-flow screens, chosen by a mode
 * integer: the initial empty state, a count of saved photos, or nothing saved. The mode and count
 * come from create's arguments, and the host must be a CollectGalleryActivity. In both done modes
 * it logs a shown event, and its single button opens the note list and logs done before the
 * activity finishes; in the initial mode the button only finishes the activity.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.R;
import com.evernote.android.collect.tracking.CollectAnalyticsEvent;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;

import ext.android.content.ContextExtensionsKt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CollectEmptyStateFragment extends CollectFleFragment {

  public static final String TAG = "CollectEmptyStateFragment";

  public static final int MODE_INITIAL_EMPTY_STATE = 1;
  public static final int MODE_SAVED_PHOTOS = 2;
  public static final int MODE_NO_SAVED_PHOTOS = 3;

  /**
   * Source-only IntDef, so lint checks the values passed to create; at runtime mMode is a plain
   * int.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({MODE_INITIAL_EMPTY_STATE, MODE_SAVED_PHOTOS, MODE_NO_SAVED_PHOTOS})
  public @interface Mode {
  }

  public static final String EXTRA_MODE = "EXTRA_MODE";
  public static final String EXTRA_SAVED_PHOTOS = "EXTRA_SAVED_PHOTOS";

  public CollectGalleryActivity mActivity;

  public int mMode;
  public int mSavedPhotos;

  public Plurr mPlurr;

  public CollectEmptyStateFragment() {
    // required constructor for instantiation by the system
  }

  @NonNull
  public static CollectEmptyStateFragment create(@Mode int mode, int savedPhotos) {
    Bundle args = new Bundle();
    args.putInt(EXTRA_MODE, mode);
    args.putInt(EXTRA_SAVED_PHOTOS, savedPhotos);

    CollectEmptyStateFragment fragment = new CollectEmptyStateFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivity = (CollectGalleryActivity) context;
    // Plurr is looked up from the Components registry for this context and formats the count title
    // in the saved-photos mode.
    mPlurr = Components.INSTANCE.find(context, PlurrComponent.class).plurr();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // State is reread from the arguments only. Missing keys fall back to the initial empty state
    // and zero photos, but with no arguments at all mMode stays 0 and onViewCreated throws.
    Bundle args = getArguments();
    if (args != null) {
      mMode = args.getInt(EXTRA_MODE, MODE_INITIAL_EMPTY_STATE);
      mSavedPhotos = args.getInt(EXTRA_SAVED_PHOTOS, 0);
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Calling super binds the shared views first, so the fields used below are set.
    super.onViewCreated(view, savedInstanceState);

    switch (mMode) {
      case MODE_INITIAL_EMPTY_STATE:
        mTitleView.setText(R.string.collect_empty_state_title_no_action);
        mMessageView.setText(R.string.collect_empty_state_message_no_action);
        mYesView.setText(R.string.collect_got_it);
        mImageView.setImageResource(R.drawable.collect_vd_educate_no_photos);
        break;
      case MODE_SAVED_PHOTOS:
        // The count fills the N placeholder as a string; for example, 3 saved photos formats the
        // title resource with N = "3".
        mTitleView.setText(mPlurr.format(R.string.collect_empty_state_title, "N", String.valueOf(mSavedPhotos)));
        mMessageView.setText(R.string.collect_empty_state_message);
        mYesView.setText(R.string.collect_empty_state_view_in_evernote);
        mImageView.setImageResource(R.drawable.collect_vd_educate_all_done);
        break;
      case MODE_NO_SAVED_PHOTOS:
        mTitleView.setText(R.string.collect_empty_state_title_nothing_saved);
        mMessageView.setText(R.string.collect_empty_state_message_nothing_saved);
        mYesView.setText(R.string.collect_empty_state_view_in_evernote);
        mImageView.setImageResource(R.drawable.collect_vd_educate_found);
        break;
      default:
        throw new IllegalStateException("not implemented");
    }

    if (mMode == MODE_SAVED_PHOTOS || mMode == MODE_NO_SAVED_PHOTOS) {
      CollectManager.instance().trackEvent(new CollectAnalyticsEvent("done_screen", "shown"));
    }

    mContainer.setBackgroundColor(ContextExtensionsKt.getThemeColor(mActivity, R.attr.bgPrimary));

    mYesView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mMode == MODE_SAVED_PHOTOS || mMode == MODE_NO_SAVED_PHOTOS) {
          // The activity's own intent is passed as the original, so send applies copyAccount from
          // it to the note-list intent.
          CollectManager.instance().getAppAdapter().createOpenNoteListIntent(mActivity).send(
            mActivity, mActivity.getIntent());
          CollectManager.instance().trackEvent(new CollectAnalyticsEvent("done_screen", "done"));
        }

        mActivity.finish();
      }
    });
  }
}
