/*
 * Base fragment for full-screen first-launch style screens. It inflates one shared layout and
 * binds its image, title, message, legal text, button and container views into fields that
 * subclasses fill in. Subclasses overriding onViewCreated must call super first, because the
 * fields are null until it runs. The container gets a SnackbarBehavior tied to the button
 * container and the scroll view.
 */
package com.evernote.android.collect.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.evernote.android.collect.R;

public abstract class CollectFleFragment extends Fragment {

  public ImageView mImageView;
  public TextView mTitleView;
  public TextView mMessageView;
  public TextView mLegalView;
  public TextView mYesView;

  public ViewGroup mContainer;

  public CoordinatorLayout mCoordinatorLayout;

  public SnackbarBehavior mSnackbarBehavior;

  @Override
  @Nullable
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.collect_fragment_fle, container, false);
  }

  @CallSuper
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    mTitleView = view.findViewById(R.id.collect_textView_title);
    mMessageView = view.findViewById(R.id.collect_textView_description);
    mLegalView = view.findViewById(R.id.collect_textView_legal);
    mYesView = view.findViewById(R.id.collect_textView_yes);
    mImageView = view.findViewById(R.id.collect_svgImageView);
    mContainer = view.findViewById(R.id.collect_container);
    mCoordinatorLayout = view.findViewById(R.id.collect_coordinator_layout);
    View buttonContainer = view.findViewById(R.id.collect_button_container);
    View scrollView = view.findViewById(R.id.collect_scrollView);
    // Unlike the bottom bar, which passes null, the behavior here also gets the scroll view, and
    // it is kept in a field for subclasses.
    mSnackbarBehavior = new SnackbarBehavior(buttonContainer, scrollView);
    ((CoordinatorLayout.LayoutParams) mContainer.getLayoutParams()).setBehavior(mSnackbarBehavior);
  }

  public CoordinatorLayout getCoordinatorLayout() {
    return mCoordinatorLayout;
  }
}
