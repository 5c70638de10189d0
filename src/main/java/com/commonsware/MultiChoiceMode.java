/*
 * Checked state lives in one sparse boolean array keyed by position. Unchecking stores false
 * instead of removing the entry, which is why the count loops over the values rather than using
 * the size.
 */
package com.commonsware;

import android.os.Bundle;

/**
 * A ChoiceMode where any number of positions can be checked; the checked positions are saved in the
 * instance state.
 */
public class MultiChoiceMode implements ChoiceMode {

    public static final String STATE_CHECK_STATES = "checkStates";

    public ParcelableSparseBooleanArray checkStates = new ParcelableSparseBooleanArray();

    @Override
    public void setChecked(int position, boolean isChecked) {
        checkStates.put(position, isChecked);
    }

    @Override
    public boolean isChecked(int position) {
        // Positions that were never set read as unchecked.
        return checkStates.get(position, false);
    }

    @Override
    public int getCheckedCount() {
        int count = 0;
        for (int i = 0; i < checkStates.size(); i++) {
            if (checkStates.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putParcelable(STATE_CHECK_STATES, checkStates);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        ParcelableSparseBooleanArray restored = state.getParcelable(STATE_CHECK_STATES);
        // A bundle without the key leaves the current states in place rather than clearing them.
        if (restored != null) {
            checkStates = restored;
        }
    }
}
