/*
 * Extends FragmentStatePagerAdapter to track live page fragments in a SparseArray and to tell a
 * listener when all pages exist and when the following finishUpdate completes. instantiateItem
 * stores each fragment by position and sets ALL_INSTANTIATED once the array's size matches
 * getCount; finishUpdate then moves to ALL_CREATED, and destroyItem removes the position. All
 * array access is synchronized on the adapter.
 */
package com.evernote.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemUtils;

/**
 * Utility class to wrap FragmentStatePagerAdapter methods to effectively
 * manage the lifecycle of the items in the view pager - instantiating
 * and finishing.
 */
public abstract class EvernoteFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
  public static final Logger LOGGER = Logger.getLogger(EvernoteFragmentStatePagerAdapter.class.getSimpleName());

  /**
   * Optional listener; each call site checks it for null first.
   */
  public ItemLifeCycleCallback mItemLifeCycleCallback;
  /**
   * Maps pager position to fragment; get returns null for a position with no live fragment, and
   * remove on an absent position does nothing.
   */
  public SparseArray<Fragment> mFragmentMap = new SparseArray<>();
  /**
   * Reset to ALL_INSTANTIATED by instantiateItem whenever the array fills, even after ALL_CREATED,
   * so both completion callbacks may fire more than once.
   */
  public State mItemState = State.NOT_INSTANTIATED;

  public interface ItemLifeCycleCallback {
    void itemInstantiated(int position, Fragment fragment);
    void allItemsInstantiated();
    void allItemsCreated();
  }

  public enum State {
    NOT_INSTANTIATED(0),
    ALL_INSTANTIATED(1),
    ALL_CREATED(2);

    /**
     * Numeric rank used by setItemLifeCycleCallback so reaching a later state implies the earlier
     * ones.
     */
    public final int order;

    State(int order) {
      this.order = order;
    }
  }

  public EvernoteFragmentStatePagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    super.destroyItem(container, position, object);
    synchronized(this) {
      mFragmentMap.remove(position);
    }
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
    synchronized(this) {
      // Dropping the entry lowers the size, letting a later instantiateItem at this position fill
      // the array again.
      mFragmentMap.remove(position);
    }
  }

  public Fragment getFragmentAtPosition(int position) {
    synchronized(this) {
      return mFragmentMap.get(position);
    }
  }

  public int getFragmentMapSize() {
    synchronized (this) {
      return mFragmentMap.size();
    }
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    try {
      super.finishUpdate(container);
    } catch (Exception ex) {
      LOGGER.warn("finishUpdate - exception thrown on call to super: ", ex);
      SystemUtils.reportException(ex);
    }

    if (mItemState == State.ALL_INSTANTIATED) {
      if (mItemLifeCycleCallback != null) {
        mItemLifeCycleCallback.allItemsCreated();
      }

      mItemState = State.ALL_CREATED;
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Object object = super.instantiateItem(container, position);
    int numFragments;

    synchronized(this) {
      mFragmentMap.put(position, (Fragment)object);
      numFragments = mFragmentMap.size();
    }

    if (mItemLifeCycleCallback != null) {
      mItemLifeCycleCallback.itemInstantiated(position, (Fragment)object);
    }

    // With getCount 4, the fourth distinct position brings the size to 4 and fires
    // allItemsInstantiated; re-storing an existing position does not grow the size.
    if (numFragments == getCount()) {
      if (mItemLifeCycleCallback != null) {
        mItemLifeCycleCallback.allItemsInstantiated();
      }

      mItemState = State.ALL_INSTANTIATED;
    }

    return object;
  }

  public void setItemLifeCycleCallback(ItemLifeCycleCallback itemLifeCycleCallback) {
    this.mItemLifeCycleCallback = itemLifeCycleCallback;
    if (mItemLifeCycleCallback != null) {
      // Replays missed completion events to a listener attached late: in ALL_CREATED it receives
      // allItemsInstantiated and then allItemsCreated, while per-item itemInstantiated calls are
      // not replayed.
      if (mItemState.order >= State.ALL_INSTANTIATED.order) {
        mItemLifeCycleCallback.allItemsInstantiated();
      }

      if (mItemState.order >= State.ALL_CREATED.order) {
        mItemLifeCycleCallback.allItemsCreated();
      }
    }
  }
}
