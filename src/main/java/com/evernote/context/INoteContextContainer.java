/*
 * Contract for a view that receives context cards at a given index and forwards item clicks to a
 * listener.
 */
package com.evernote.context;

import android.view.View;

import java.util.ArrayList;

public interface INoteContextContainer {

    void addContextCards(ContextEducationCard contextEducationCard, ArrayList<ContextCard> listOfContextCards, boolean hasStoreBeenAnimated, int indexToAdd);

    void setOnContainerItemClickListener(View.OnClickListener onContainerItemClickListener);

}
