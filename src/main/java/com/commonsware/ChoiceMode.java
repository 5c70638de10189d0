/*
 * Contract for tracking which adapter positions are checked, with Bundle-based state saving and
 * restoring.
 */
package com.commonsware;

import android.os.Bundle;

public interface ChoiceMode {
    void onSaveInstanceState(Bundle bundle);
    void onRestoreInstanceState(Bundle bundle);
    void setChecked(int position, boolean isChecked);
    boolean isChecked(int position);
    int getCheckedCount();
}
