/*
 * Saves StateFragment's @State field mPosition into a bundle under the key Position and restores
 * it, through the public getter and setter.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class StateFragment$$StateSaver<T extends StateFragment> extends Injector.Object<T>
{
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.StateFragment$$StateSaver", BUNDLERS);

  @Override
  public void restore(T fragment, Bundle bundle)
  {
    // Restores through setPosition, which also moves the pager if the fragment's view already
    // exists.
    fragment.setPosition(HELPER.getInt(bundle, "Position"));
  }

  @Override
  public void save(T fragment, Bundle bundle)
  {
    HELPER.putInt(bundle, "Position", fragment.getPosition());
  }
}
