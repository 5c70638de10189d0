/*
 * Shows the gallery's bottom bar with save and ignore buttons and a two-tab document/photo mode
 * switcher, and forwards clicks and tab selections to the host, which must be a
 * CollectGalleryActivity. The image mode and screenshot flag come from create's arguments or, on
 * recreation, from saved state, and are applied once the view exists. A pre-draw listener fades
 * and disables the switcher while the button container overlaps it.
 */
package com.evernote.android.collect.gallery;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.evernote.android.collect.R;
import com.evernote.android.collect.app.CollectImageTypeCopyGroup;
import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.collect.view.ModeSwitcherLayout;

import ext.android.content.ContextExtensionsKt;

public class CollectBottomBarFragment extends Fragment {

  public static final String TAG = "CollectBottomBarFragment";

  public static final String EXTRA_MODE = "EXTRA_MODE";
  public static final String IS_SCREENSHOT = "IS_SCREENSHOT";

  public CollectGalleryActivity mActivity;

  public ModeSwitcherLayout mModeSwitcherTabLayout;

  public ViewGroup mButtonContainer;
  public CollectImageMode mImageMode;
  public TextView mDocumentTab;
  public final OverlapListener mOverlapListener = new OverlapListener();
  public boolean mIsScreenshot;

  public CollectBottomBarFragment() {
    // required constructor for instantiation by the system
  }

  public static CollectBottomBarFragment create(CollectImageMode mode, boolean isScreenshot) {
    Bundle arguments = new Bundle();
    arguments.putParcelable(EXTRA_MODE, mode);
    arguments.putBoolean(IS_SCREENSHOT, isScreenshot);

    CollectBottomBarFragment fragment = new CollectBottomBarFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  public ViewGroup getButtonContainer() {
    return mButtonContainer;
  }

  /**
   * Tab position 0 is DOCUMENT and 1 is PHOTO, matching getTabIndex below; any other index throws.
   */
  public final CollectImageMode getModeFromIndex(int index) {
    switch (index) {
      case 0:
        return CollectImageMode.DOCUMENT;
      case 1:
        return CollectImageMode.PHOTO;
      default:
        throw new IllegalStateException("not implemented");
    }
  }

  public final int getTabIndex(CollectImageMode imageMode) {
    switch (imageMode) {
      case DOCUMENT:
        return 0;
      case PHOTO:
        return 1;
      default:
        throw new IllegalStateException("not implemented");
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws if the host is not a CollectGalleryActivity, and the clicks and tab labels
    // depend on that host.
    mActivity = (CollectGalleryActivity) context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved state wins over the arguments, because onSaveInstanceState writes the current values
    // under the same keys; this is how a mode changed via setImageMode survives recreation.
    Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;

    if (args != null) {
      mImageMode = args.getParcelable(EXTRA_MODE);
      mIsScreenshot = args.getBoolean(IS_SCREENSHOT);
    }
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.collect_fragment_bottom_bar, container, false);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Without a mode, a restored fragment keeps mImageMode null and onViewCreated preselects no
    // tab.
    if (mImageMode != null) {
      outState.putParcelable(EXTRA_MODE, mImageMode);
    }

    outState.putBoolean(IS_SCREENSHOT, mIsScreenshot);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    View container = view.findViewById(R.id.collect_container);
    mButtonContainer = view.findViewById(R.id.collect_button_container);
    TextView saveBtn = view.findViewById(R.id.collect_save_button);
    saveBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mActivity.onSaveClick();
      }
    });

    TextView ignoreBtn = view.findViewById(R.id.collect_ignore_button);
    ignoreBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mActivity.onIgnoreClick();
      }
    });

    mModeSwitcherTabLayout = view.findViewById(R.id.collect_mode_switcher_layout);
    mModeSwitcherTabLayout.setTabSelectedListener(new ModeSwitcherLayout.TabSelectedListener() {
      @Override
      public void tabSelected(int index) {
        mActivity.onImageModeChanged(getModeFromIndex(index));
      }
    });
    // Needs mModeSwitcherTabLayout assigned just above, and reads the copy group through the
    // activity's adapter.
    setTabStringsForSplitTest();
    mDocumentTab = mModeSwitcherTabLayout.findViewById(R.id.image_mode_switcher_tab_1);
    // Must follow the mDocumentTab lookup, since refreshTabViews colours that tab; for a
    // screenshot it selects the photo tab, which the saved mode below may then override.
    setIsScreenshot(mIsScreenshot);
    if (mImageMode != null) {
      mModeSwitcherTabLayout.setSelectedIndex(getTabIndex(mImageMode));
    }

    ((CoordinatorLayout.LayoutParams) container.getLayoutParams())
        .setBehavior(new SnackbarBehavior(mButtonContainer, null));
    mButtonContainer.getViewTreeObserver()
        .addOnPreDrawListener(mOverlapListener);
    // Posted to the main looper, so the undo option shows on a later message, after onViewCreated
    // returns.
    final int pendingDeletedImagesCount = mActivity.getPendingDeletedImagesCount();
    if (pendingDeletedImagesCount > 0) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          mActivity.showUndoOptionImage(pendingDeletedImagesCount);
        }
      });
    }
  }

  /**
   * Does nothing before the view exists. The screenshot branch forces the photo tab and disables
   * the left tab; the other branch re-enables it without changing the selection.
   */
  public final void refreshTabViews(boolean isScreenshot) {
    if (mModeSwitcherTabLayout != null) {
      if (isScreenshot) {
        mDocumentTab.setTextColor(ContextExtensionsKt.getThemeColor(mActivity, R.attr.typeTertiary));
        mModeSwitcherTabLayout.setSelectedIndex(getTabIndex(CollectImageMode.PHOTO));
        mModeSwitcherTabLayout.setLeftViewEnabled(false);
      } else {
        mDocumentTab.setTextColor(ContextExtensionsKt.getThemeColor(mActivity, R.attr.typeSecondary));
        mModeSwitcherTabLayout.setLeftViewEnabled(true);
      }
    }
  }

  public void setImageMode(CollectImageMode mode) {
    // Ignored before the view exists or when the mode is unchanged, so a mode set that early is
    // not recorded.
    if (mModeSwitcherTabLayout != null && mImageMode != mode) {
      mImageMode = mode;
      mModeSwitcherTabLayout.setSelectedIndex(getTabIndex(mode));
    }
  }

  /**
   * Refreshes the tabs on every call, whether or not the flag changed.
   */
  public void setIsScreenshot(boolean isScreenshot) {
    if (mIsScreenshot != isScreenshot) {
      mIsScreenshot = isScreenshot;
    }
    refreshTabViews(mIsScreenshot);
  }

  public final void setTabStringsForSplitTest() {
    // For example, B_SCANNED_PHOTO labels the left tab with the scanned string and the right tab
    // with the photo-tab string.
    CollectImageTypeCopyGroup imageTypeGroup = mActivity.getCollectAdapter().getCollectImageTypeGroup();
    TextView leftTab = mModeSwitcherTabLayout.findViewById(R.id.image_mode_switcher_tab_1);
    leftTab.setText(imageTypeGroup.getFirstTabStringRes());
    TextView rightTab = mModeSwitcherTabLayout.findViewById(R.id.image_mode_switcher_tab_2);
    rightTab.setText(imageTypeGroup.getSecondTabStringRes());
  }

  /**
   * Keeps the last overlap state so the fade runs only when that state flips, not on every
   * pre-draw.
   */
  public class OverlapListener implements ViewTreeObserver.OnPreDrawListener {

    public boolean mOverlap;
    public ObjectAnimator mAnimator;

    private OverlapListener() {
    }

    @Override
    public boolean onPreDraw() {
      final boolean overlap = UiLocationUtil.doViewsOverlap(mButtonContainer, mModeSwitcherTabLayout);
      if (mOverlap != overlap) {
        mOverlap = overlap;

        mModeSwitcherTabLayout.setEnabled(!overlap);

        // A running fade is cancelled so two animators never drive alpha together; the new one
        // starts from the current alpha and moves toward 0 when overlapping or 1 otherwise, over
        // 250 ms.
        if (mAnimator != null && mAnimator.isRunning()) {
          mAnimator.cancel();
        }

        mAnimator = ObjectAnimator.ofFloat(mModeSwitcherTabLayout, View.ALPHA, overlap ? 0f : 1f);
        mAnimator.setDuration(250L);
        mAnimator.setInterpolator(SnackbarBehavior.INTERPOLATOR);
        mAnimator.start();
      }
      return true;
    }
  }
}
