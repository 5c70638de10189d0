/*
 * Base fragment whose whole view is a RangedViewPager filled by the subclass's createAdapter. The
 * selected page index lives in mPosition: swipes update it, the generated state saver saves and
 * restores it, and it is applied to the pager when the view is created or setPosition is called.
 * Visibility and profile-selection notices are passed on to the fragment on the current page when
 * it implements the matching interface.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.support.v4.view.RangedViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.state.State;
import com.evernote.ui.landing.BaseAuthFragment;
import com.obnevio.everconnection.R;

public abstract class StateFragment
  extends BaseAuthFragment
{
  public EvernoteFragmentPagerAdapter mAdapter;

  /**
   * Read and written by the state saver through getPosition and setPosition; if no pager exists
   * yet, onCreateView applies the value later.
   */
  @State
  private int mPosition;
  public EvernoteFragmentPagerAdapter.ItemLifeCycleCallback mItemLifeCycleCallback;
  public RangedViewPager mViewPager;

  @Override
  public void bootstrapProfileSelectionUpdated()
  {
    super.bootstrapProfileSelectionUpdated();
    // getFragment returns null before onCreateView creates the adapter, and instanceof is false
    // for null, so nothing is forwarded then.
    Fragment fragment = getFragment(getPosition());
    if ((fragment instanceof BaseAuthFragment))
      ((BaseAuthFragment)fragment).bootstrapProfileSelectionUpdated();
  }

  public Fragment getFragment(int position)
  {
    if (this.mAdapter != null)
      return this.mAdapter.getFragmentAtPosition(position);
    return null;
  }

  public int getPosition()
  {
    return this.mPosition;
  }

  @Override
  public void notifyVisible()
  {
    super.notifyVisible();
    Fragment fragment = getFragment(getPosition());
    if ((fragment instanceof ViewPagerSelectedInterface))
      ((ViewPagerSelectedInterface)fragment).notifyVisible();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    // The inflated layout root is the pager itself. The adapter is created before setItemCallback
    // so that a callback stored earlier reaches it.
    this.mViewPager = ((RangedViewPager)inflater.inflate(R.layout.state_fragment_layout, container, false));
    this.mAdapter = createAdapter();
    setItemCallback(this.mItemLifeCycleCallback);
    this.mViewPager.setAdapter(this.mAdapter);
    this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrollStateChanged(int state)
      {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
      }

      @Override
      public void onPageSelected(int position)
      {
        // Records swipes so that saved state and notifyVisible target the page actually shown.
        StateFragment.this.mPosition = position;
        Fragment fragment = StateFragment.this.getFragment(position);
        if ((fragment instanceof ViewPagerSelectedInterface))
          ((ViewPagerSelectedInterface)fragment).notifyVisible();
      }
    });
    super.onCreateView(inflater, container, savedInstanceState);
    // Moves to the recorded page, which is 0 unless setPosition or a state restore changed it.
    this.mViewPager.setCurrentItem(this.mPosition);
    return this.mViewPager;
  }

  /**
   * Stores the callback even when no adapter exists yet, so onCreateView can hand it to the
   * adapter it creates.
   */
  public void setItemCallback(EvernoteFragmentPagerAdapter.ItemLifeCycleCallback callback)
  {
    if (this.mAdapter != null)
      this.mAdapter.setItemLifeCycleCallback(callback);
    this.mItemLifeCycleCallback = callback;
  }

  public void setPosition(int position)
  {
    LOGGER.debug("setPosition(): " + position);
    this.mPosition = position;
    // Passing false turns off smooth scrolling, so the pager jumps straight to the page.
    if (this.mViewPager != null)
      this.mViewPager.setCurrentItem(position, false);
  }

  public abstract EvernoteFragmentPagerAdapter createAdapter();

  @Override
  public int getDialogId()
  {
    return 0;
  }
}
