/*
 * Contract for bulk selection and clearing, plus a count of selected items.
 */
package com.evernote.ui.helper;

public interface MultiSelectionHelper {

    void selectAll();

    void deselectAll();

    int getSelectedCount();
}
