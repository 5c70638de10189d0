/*
 * Records a text replacement inside one table cell by adding a row and column to the inherited
 * text action. The overridden getTargetRow and getTargetColumn feed the inherited
 * isSameTextTarget, so two edits merge only when they hit the same view group and the same cell.
 * Row and column are written into the Bundle from getSavedInstanceBase and read back by the Bundle
 * constructor.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.IRichViewGroup;

public class UndoActionTableTextReplace extends UndoActionTextReplace {

    public static final String SI_TABLETEXTACTION_ROW = "SI_TABLETEXTACTION_ROW";
    public static final String SI_TABLETEXTACTION_COLUMN = "SI_TABLETEXTACTION_COLUMN";
    /**
     * -1 is the value the parent class returns for actions that are not in a table cell.
     */
    public int _iRow = -1;
    public int _iColumn = -1;

    public UndoActionTableTextReplace(IRichViewGroup vg, int targetViewIndex, int iRow, int iColumn, CharSequence fromText, CharSequence toText, int fromSelPos, int toSelPos, int position, boolean bNewLastInGroupState) {
        super(vg, targetViewIndex, fromText, toText, fromSelPos, toSelPos, position, bNewLastInGroupState);
        _iRow = iRow;
        _iColumn = iColumn;
    }

    @Override
    public Bundle getSavedInstance() {
        Bundle b = getSavedInstanceBase();

        if (b != null) {
            b.putInt(SI_TABLETEXTACTION_ROW, _iRow);
            b.putInt(SI_TABLETEXTACTION_COLUMN, _iColumn);
        }

        return b;
    }

    @SuppressWarnings("unused")
    public UndoActionTableTextReplace(Bundle b) {
        super(b);
        // Bundle.getInt yields 0 when a key is missing.
        _iRow = b.getInt(SI_TABLETEXTACTION_ROW);
        _iColumn = b.getInt(SI_TABLETEXTACTION_COLUMN);
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" row=%d column%d", _iRow, _iColumn);
    }

    @Override
    public int getTargetRow() {
        return _iRow;
    }

    @Override
    public int getTargetColumn() {
        return _iColumn;
    }
}
