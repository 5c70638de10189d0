/*
 * Extends FragmentPagerAdapter to track the fragments the pager holds and to tell a listener when
 * every page is instantiated and when the next finishUpdate completes. instantiateItem records
 * each fragment by position and, once the map's size equals getCount, sets ALL_INSTANTIATED.
 * finishUpdate then advances that to ALL_CREATED, and destroyItem drops the position's entry. Map
 * reads and writes are synchronized on the adapter.
 */
package com.evernote.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemUtils;

import java.util.HashMap;

/**
 * Utility class to wrap FragmentPagerAdapter methods to effectively
 * manage the lifecycle of the items in the view pager - instantiating
 * and finishing.
 */
public abstract class EvernoteFragmentPagerAdapter extends FragmentPagerAdapter {
  public static final Logger LOGGER = Logger.getLogger(EvernoteFragmentPagerAdapter.class.getSimpleName());

  /**
   * May be null; every callback site checks for that before calling it.
   */
  public ItemLifeCycleCallback mItemLifeCycleCallback;
  /**
   * Fragments keyed by pager position; its size compared with getCount is how completion is
   * detected.
   */
  public HashMap<Integer, Fragment> mFragmentMap = new HashMap<>();
  /**
   * instantiateItem sets ALL_INSTANTIATED whenever the map fills, even from ALL_CREATED, so the
   * completion callbacks can fire again after pages are destroyed and recreated.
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
     * Lets setItemLifeCycleCallback compare states numerically, so a later state counts as having
     * passed the earlier ones.
     */
    public final int order;

    State(int order) {
      this.order = order;
    }
  }

  public EvernoteFragmentPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    super.destroyItem(container, position, object);
    synchronized(this) {
      // Removing the entry shrinks the map, so a later instantiateItem at this position can make
      // it full again.
      mFragmentMap.remove(position);
    }
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
    synchronized(this) {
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

    // With getCount 3, the third distinct position makes the size 3 and triggers
    // allItemsInstantiated; instantiating a position already stored leaves the size unchanged.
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
      // A listener set late is replayed what it missed: in ALL_CREATED it gets
      // allItemsInstantiated then allItemsCreated; itemInstantiated is not replayed.
      if (mItemState.order >= State.ALL_INSTANTIATED.order) {
        mItemLifeCycleCallback.allItemsInstantiated();
      }

      if (mItemState.order >= State.ALL_CREATED.order) {
        mItemLifeCycleCallback.allItemsCreated();
      }
    }
  }
}
