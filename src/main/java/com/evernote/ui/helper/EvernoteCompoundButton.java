/*
 * ImageButton that keeps a checked flag and flips it on every click. It publishes the flag as
 * android's state_checked in its drawable state and carries it through saved instance state. A
 * click toggles first, then runs the normal click listener, then each extra listener. Drawable
 * state changes are pushed to mButtonDrawable, which the constructor takes from the image drawable
 * inflated by the superclass.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageButton;

import java.util.HashSet;

public class EvernoteCompoundButton extends ImageButton implements Checkable {

  public boolean mChecked;
  public Drawable mButtonDrawable;

  /**
   * A set, so adding the same listener twice keeps one entry, and listeners are called in no fixed
   * order.
   */
  public HashSet<View.OnClickListener> mExtraListeners = new HashSet<View.OnClickListener>();

  public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

  public EvernoteCompoundButton(Context context) {
    this(context, null);
  }

  public EvernoteCompoundButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EvernoteCompoundButton(Context context, AttributeSet attrs, int defStyle) {

    super(context, attrs, defStyle);

    setButtonDrawable(getDrawable());
    setChecked(false);
  }

  public void addExtraClickListener(View.OnClickListener e) {
    if (e == null) {
      // Null is rejected here, while removeExtraClickListener silently ignores null.
      throw new IllegalArgumentException();
    }
    mExtraListeners.add(e);
  }

  @Override public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    boolean populated = super.dispatchPopulateAccessibilityEvent(event);
    // Adds the spoken checked text only when the superclass did not already populate the event.
    if (!populated) {
      String text = mChecked ? "checked" : "not checked";
      event.getText().add(text);
      event.setChecked(mChecked);
    }
    return populated;
  }

  @Override public void drawableStateChanged() {
    super.drawableStateChanged();

    if (mButtonDrawable != null) {
      int[] myDrawableState = getDrawableState();
      mButtonDrawable.setState(myDrawableState);

      invalidate();
    }
  }

  public boolean isChecked() {
    return mChecked;
  }

  @Override public int[] onCreateDrawableState(int extraSpace) {
    // Reserves one extra slot so the single entry of CHECKED_STATE_SET can be merged without
    // overflowing the array.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override public void onRestoreInstanceState(Parcelable state) {
    SavedState ss = (SavedState) state;

    super.onRestoreInstanceState(ss.getSuperState());
    setChecked(ss.checked);
    requestLayout();
  }

  @Override public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SavedState ss = new SavedState(superState);

    ss.checked = isChecked();
    return ss;
  }

  @Override public boolean performClick() {
    // Toggling before super.performClick means the listeners already see the new checked value.
    toggle();

    final boolean handled = super.performClick();
    for (View.OnClickListener l : mExtraListeners) {
      l.onClick(this);
    }
    return handled;
  }

  public void removeExtraClickListener(View.OnClickListener e) {
    if (e == null) {
      return;
    }
    mExtraListeners.remove(e);
  }

  public void setButtonDrawable(Drawable d) {
    mButtonDrawable = d;
  }

  public void setChecked(boolean checked) {
    // Refreshes only on a real change. refreshDrawableState leads to onCreateDrawableState and
    // drawableStateChanged, which update mButtonDrawable.
    if (mChecked != checked) {
      mChecked = checked;
      refreshDrawableState();
    }
  }

  public void toggle() {
    setChecked(!mChecked);
  }

  @Override public boolean verifyDrawable(Drawable who) {
    // Treating mButtonDrawable as this view's own drawable lets its invalidations redraw the
    // button.
    return super.verifyDrawable(who) || (who == mButtonDrawable);
  }

  public static class SavedState extends BaseSavedState {

    public boolean checked;

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

      @Override public SavedState createFromParcel(Parcel source) {
        return new SavedState(source);
      }

      @Override public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };

    public SavedState(Parcelable superState) {
      super(superState);
    }

    @Override public String toString() {
      return "CompoundButton.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " checked="
          + checked + "}";
    }

    @Override public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      // The flag is written boxed after the super state. The Parcel constructor must read it in
      // the same order and unbox it from readValue.
      out.writeValue(checked);
    }

    public SavedState(Parcel in) {
      super(in);
      checked = (Boolean) in.readValue(null);
    }
  }
}
