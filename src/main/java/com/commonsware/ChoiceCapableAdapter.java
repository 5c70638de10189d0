/*
 * Base RecyclerView adapter that hands checked-state queries, updates and Bundle save and restore
 * to the ChoiceMode given at construction.
 */
package com.commonsware;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ChoiceCapableAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T> {
    public final ChoiceMode choiceMode;

    public ChoiceCapableAdapter(ChoiceMode choiceMode) {
        super();

        this.choiceMode = choiceMode;
    }
    public int getCheckedCount() {
        return(choiceMode.getCheckedCount());
    }
    public boolean isChecked(int position) {
        return(choiceMode.isChecked(position));
    }


    /**
     * Both state methods only forward the Bundle, so what is kept depends on the ChoiceMode
     * implementation.
     */
    public void onSaveInstanceState(Bundle outState) {
        choiceMode.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        choiceMode.onRestoreInstanceState(savedInstanceState);
    }



    /**
     * Only records the state in the ChoiceMode, with no notify call, so redrawing the row is left
     * to the caller.
     */
    public void onChecked(int position, boolean isChecked) {
        choiceMode.setChecked(position, isChecked);
    }
}
