package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.ViewUtil;

/**
 * Use EvernotePageFragment when nesting two Fragments. The nested
 * Fragment will maintain a reference to its parent Fragment, in
 * addition to the parent Activity, and various methods will use
 * the parent Fragment when one is set.
 */

public abstract class EvernotePageFragment extends EvernoteFragment
{
    public static final Logger LOGGER = Logger.getLogger(EvernotePageFragment.class);

    /**
     * Both parents are set through setParents.
     */
    public FragmentActivity mParentActivity;
    public EvernoteFragment mParentFragment;
    
    // The top view of the list; its visible height and global layout events are exposed below.
    public ViewGroup mSearchHeader;
    public ListView mListView;

    @Override
    public Toolbar getToolbar() {
        Toolbar common;
        // A nested page shows its parent's toolbar instead of its own.
        if (mParentFragment != null && mParentFragment != this) {
            common = mParentFragment.getToolbar();
        } else {
            common = super.getToolbar();
        }

        return common;
    }

    @Override
    public String getTitleText() {
        if (mParentFragment != null && mParentFragment != this) {
            return mParentFragment.getTitleText();
        }
        return super.getTitleText();
    }

    /**
     * Arguments take precedence: primaryKey is read from getArguments() first, and secondaryKey in
     * the given bundle is used only when that yields null. Returns null when neither has a value.
     */
    @Override
    public Object getBundleParameter(Bundle bundle, String primaryKey, String secondaryKey) {
        Bundle arguments = getArguments();
        Object result = (arguments != null) ? arguments.get(primaryKey) : null;
        if (result == null) {
            if (bundle != null) {
                result = bundle.get(secondaryKey);
            }
        }
        return result;
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // With a parent set, the request goes through the parent fragment, so the result is
        // delivered there rather than to this page.
        if (mParentFragment != null && mParentFragment != this) {
            mParentFragment.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }
    
    /**
     * By default Fragment returns THIS.getActivity() but if
     * there are Fragments in Fragments we may want the
     * child to use its parent's Activity.
     * 
     * @return the parent's Activity, or the parent Activity if there is no parent Fragment
     */
    public FragmentActivity getFragmentParentActivity() {
        // With a parent fragment, its mActivity is returned and mParentActivity is ignored.
        return (mParentFragment == null) ? mParentActivity : mParentFragment.mActivity;
    }
    
    public void setParents(FragmentActivity activity, EvernoteFragment parentFragment) {
        if (activity == null) {
            LOGGER.warn("isParentFragmentExited - argument activity is null");
        }
        if (parentFragment == null) {
            LOGGER.warn("isParentFragmentExited - argument parentFragment is null");
        }
        mParentActivity = activity;
        mParentFragment = parentFragment;
        // Without a parent the page becomes its own parent, so mParentFragment is non-null after
        // this call.
        if (mParentFragment == null) {
            mParentFragment = this;
        }
    }
    
    public EvernoteFragment getPageFragmentParent() {
        return mParentFragment;
    }

    /**
     * Ask whether the list can scroll vertically. The list view needs to exist as not null for this to
     * return true.
     */
    public boolean canScrollVertically(int direction) {
        // False until the list view has been assigned.
        return mListView != null && mListView.canScrollVertically(direction);
    }

    /**
     * Get the first visible position in list view.
     */
    public int getFirstVisiblePosition() {
        // 0 when there is no list view yet.
        return mListView != null ? mListView.getFirstVisiblePosition() : 0;
    }

    /**
     * Add the global layout listener to the search header.
     */
    public void addGlobalLayoutListenerToSearchHeader(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        if (mSearchHeader == null) {
            LOGGER.error("addGlobalLayoutListenerToSearchHeader(): mSearchHeader is null!");
        }

        // The listener is attached through ViewUtil so onDestroyView can remove it with a single
        // call.
        ViewUtil.addOnGlobalLayoutListener(mSearchHeader, onGlobalLayoutListener);
    }

    /**
     * Get the visible height of the view, in pixels.
     */
    public int getSearchHeaderViewVisibleHeight() {
        return ViewUtil.getVisibleHeight(mSearchHeader);
    }

    @Override
    public void onDestroyView() {
        // The header listener is detached before the view hierarchy is torn down by
        // super.onDestroyView.
        ViewUtil.removeOnGlobalLayoutListener(mSearchHeader);
        super.onDestroyView();
    }

    /**
     * Returns false if the mParentFragment is null.
     * @return true, if the parent fragment is on it's way to destruction (or is destroyed)
     */
    public boolean isParentFragmentExited() {
        // An unset parent counts as not exited.
        if (mParentFragment == null) {
            LOGGER.error("isParentFragmentExited - mParentFragment is null; returning false");
            return false;
        }

        return mParentFragment.mbIsExited;
    }
}
