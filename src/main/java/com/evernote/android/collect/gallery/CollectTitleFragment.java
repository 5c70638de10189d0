/*
 * Top bar of the gallery: a toolbar with menu actions and an editable title for the image the
 * gallery currently shows. When its view is created, it pushes the gallery's images container down
 * by a height built from the theme's action bar size plus a spacing dimension, and sizes the title
 * scroll area from the same value, either at once or through ResizeAnimation. Title edits are
 * written to the current image's note title, and text set before the view exists is held until
 * onViewCreated. Menu items forward to the activity, and save and rotate are hidden while the
 * gallery is empty.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuKt;
import androidx.fragment.app.Fragment;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.R;
import com.evernote.android.collect.app.IntentWrapper;
import com.evernote.android.collect.view.TitleEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CollectTitleFragment extends Fragment {

    public static final String TAG = "CollectTitleFragment";

    public TitleEditText mTitleView;
    /**
     * Text passed to setText before the view existed; onViewCreated applies it, and setText then
     * clears it.
     */
    public CharSequence mText;

    public ScrollView mTitleScrollView;

    /**
     * Set in onAttach by casting the context, so the host must be a CollectGalleryActivity.
     */
    public CollectGalleryActivity mActivity;

    public CollectTitleFragment() {
        // Without this, the options-menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (CollectGalleryActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_fragment_title, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            //Hides keyboard if visible
            View focusedChild = mActivity.getCurrentFocus();
            if (focusedChild != null) {
                InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(focusedChild.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View imagesContainer = mActivity.findViewById(R.id.collect_gallery_images_container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imagesContainer.getLayoutParams();
        // Leaves room above the images for the title bar, sized by getContainerHeight.
        layoutParams.topMargin = getContainerHeight();
        imagesContainer.setLayoutParams(layoutParams);

        mTitleView = view.findViewById(R.id.collect_editText_title);
        mTitleScrollView = view.findViewById(R.id.collect_scrollView);
        mTitleView.setRawInputType(InputType.TYPE_CLASS_TEXT);

        Toolbar toolbar = view.findViewById(R.id.collect_toolbar);
        mActivity.setSupportActionBar(toolbar);
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The menu width is only known after the toolbar lays out, so this registers a layout
        // listener instead of setting insets now.
        updateContentInsets(toolbar);

        // Gives the title area its base height at once; it must come after the findViewById above,
        // because it uses mTitleScrollView.
        animateHeightOffset(0, 0, false);

        mTitleView.setTextChangeListener(new TitleEditText.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Newlines become spaces one for one, which keeps the length the same, so the
                // saved selection is still in range when restored.
                if (text.indexOf('\n') >= 0) {
                    //Never allow to add new lines, replace all of them with spaces.
                    String replaced = text.replaceAll("\n", " ");
                    int start = mTitleView.getSelectionStart();
                    int end = mTitleView.getSelectionEnd();
                    mTitleView.setText(replaced);
                    mTitleView.setSelection(start, end);
                } else if (!mActivity.isEmptyState() && mTitleView.hasFocus()) {
                    mActivity.getImage(mActivity.getUiPosition())
                            .edit()
                            .setNoteTitle(text)
                            .apply();
                }
            }
        });

        mTitleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false so the editor action still gets its default handling after editing
                // stops.
                mTitleView.stopEditing();

                return false;
            }
        });

        if (mText != null) {
            setText(mText);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.collect_fragment_title, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled action forwards to the activity and returns true; any other item falls
        // through to the default handling.
        int id = item.getItemId();
        if (id == R.id.collect_action_save_all) {
            mActivity.onSaveAllClick();
            return true;
        }
        if (id == R.id.collect_action_notification_settings) {
            IntentWrapper settingsIntent = CollectManager.instance().getAppAdapter().createCollectSettingsIntent(mActivity);
            settingsIntent.send(mActivity, mActivity.getIntent());
            return true;
        }
        if (id == R.id.collect_action_rotate_left) {
            mActivity.onImageRotated(-90);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuKt.forEach(menu, new Function1<MenuItem, Unit>() {
            @Override
            public Unit invoke(MenuItem menuItem) {
                // Save-all and rotate-left are hidden while the gallery is empty; other items keep
                // their visibility.
                if (menuItem.getItemId() == R.id.collect_action_save_all || menuItem.getItemId() == R.id.collect_action_rotate_left) {
                    menuItem.setVisible(!mActivity.isEmptyState());
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Before onViewCreated the text is only stored in mText; afterwards it is applied, editing is
     * stopped and the buffer is cleared.
     */
    public void setText(CharSequence text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
            mTitleView.requestLayout();
            mTitleView.stopEditing();
            mText = null;
        } else {
            mText = text;
        }
    }

    public View getTouchInterceptor(MotionEvent ev) {
        // Returns the title scroll view when UiLocationUtil.isInBounds accepts the event,
        // otherwise null.
        return UiLocationUtil.isInBounds(mTitleScrollView, ev) ? mTitleScrollView : null;
    }

    /**
     * Cached result of getContainerHeight; 0 until it is first computed.
     */
    public int mContainerHeight;

    public final int getContainerHeight() {
        // Recomputed while not positive; for example, a 168 px action bar plus 48 px spacing gives
        // 216, which is then kept.
        if (mContainerHeight <= 0) {
            TypedArray ta = mActivity.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
            int actionbarHeight = ta.getDimensionPixelSize(0, 0);
            ta.recycle();

            mContainerHeight = actionbarHeight + mActivity.getResources().getDimensionPixelSize(R.dimen.collect_gallery_spacing_large);
        }

        return mContainerHeight;
    }


    /**
     * Sets the title scroll view's height to the container height plus offset, minus the view's
     * own top and bottom margins.
     */
    public void animateHeightOffset(int offset, long duration, boolean animate) {
        // Cancels any resize in progress before applying the new height.
        mTitleScrollView.clearAnimation();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTitleScrollView.getLayoutParams();

        // Example: container 216, offset 40, and margins of 8 and 8 give a target of 240.
        int targetHeight = getContainerHeight() + offset - layoutParams.topMargin - layoutParams.bottomMargin;
        if (animate) {
            // Animates from the current laid-out height to the target; the constructor takes the
            // target before the start.
            ResizeAnimation animation = new ResizeAnimation(mTitleScrollView, targetHeight, mTitleScrollView.getHeight());
            animation.setDuration(duration);
            mTitleScrollView.startAnimation(animation);
        } else {
            layoutParams.height = targetHeight;
            // Minimum height is set as well, matching what ResizeAnimation sets on every frame.
            mTitleScrollView.setMinimumHeight(targetHeight);

            mTitleScrollView.requestLayout();
        }
    }


    /**
     * Changes a view's height over time by rewriting its layout height and minimum height on every
     * frame.
     */
    public static class ResizeAnimation extends Animation {

        public static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

        public final View mView;
        public final int mTargetHeight;
        public final int mStartHeight;

        public ResizeAnimation(View view, int targetHeight, int startHeight) {
            mView = view;
            mTargetHeight = targetHeight;
            mStartHeight = startHeight;

            setInterpolator(INTERPOLATOR);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Interpolates between the two heights; for example, start 200, target 240 and
            // interpolated time 0.5 give 220.
            int newHeight = (int) (mStartHeight + ((mTargetHeight - mStartHeight) * interpolatedTime));

            mView.setMinimumHeight(newHeight);
            mView.getLayoutParams().height = newHeight;
            mView.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }


    /**
     * Once the toolbar's action menu has a width, sets the start inset to that width so the title
     * can stay centred, then removes the listener.
     */
    public final void updateContentInsets(final Toolbar toolbar) {
        final ViewTreeObserver vto = toolbar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Scans children from last to first; a menu view that is still 0 wide is skipped,
                // and the listener stays for the next layout pass.
                for (int i = toolbar.getChildCount() - 1; i >= 0; --i) {
                    View child = toolbar.getChildAt(i);
                    if (child instanceof ActionMenuView) {
                        int childWidth = child.getWidth();
                        if (childWidth > 0) {
                            int left = 0;
                            // The end inset is 0, or also the menu width when the menu view's id
                            // equals the rotate-left action id.
                            if (child.getId() == R.id.collect_action_rotate_left) {
                                left += childWidth; // only 1 button
                            }

                            // the contentInsetRight is too small, let's add the width of actionMenuView so the title stays in the center
                            toolbar.setContentInsetsAbsolute(childWidth, left);
                            toolbar.requestLayout();

                            // remove the listener
                            toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            }
        });
    }

}
