/*
 * Builds table rich-view groups for the note editor, either fresh or restored from saved state.
 * The fresh path constructs a TableViewGroup from the factory's shared managers and listeners,
 * wires key and focus listeners onto its root view and tags that root with the group. The restore
 * path goes through the two-argument createNewView, then loads the saved XML, row, column and text
 * into the group before inserting it into the parent. setSpanManager and setToolbarManager need to
 * run before createNewView, because the constructor receives whatever those fields hold at that
 * moment.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;

public class TableViewFactory extends RichViewGroupFactory {
    public ToolbarManager mToolbarManager;
    public SpanManager mSpanManager;

    public TableViewFactory(Context context, ViewGroup parentVG) {
        super(context, parentVG);
    }

    @Override
    public IRichViewGroup createNewView(Context context) {
        TableViewGroup rvg = new TableViewGroup(mContext, mParentVG, mStateManager, mToolbarManager, mSpanManager, mOnClickListener, mOnSelectionChangedListner, mCustomSelectionActionModeCallback);
        View root = rvg.getRootView();
        root.setOnKeyListener(mOnKeyListener);
        root.setOnFocusChangeListener(mOnFocusChangeListener);
        // Tagging the root lets code that holds only the view get the group back through getTag().
        root.setTag(rvg);
        rvg.setFactory(this, mDefaultViewFactory);
        return rvg;
    }

    public void setSpanManager(SpanManager spanManager) {
        mSpanManager = spanManager;
    }

    public void setToolbarManager(ToolbarManager mgr) {
        mToolbarManager = mgr;
    }

    @Override
    public IRichViewGroup createNewView(Context context, RVGSavedInstance instance, int index) {
        TableViewGroup rvg = (TableViewGroup) createNewView(context, instance);
        rvg.setTextWatcher(mTextWatcher);
        rvg.setFactory(this, mDefaultViewFactory);
        TableViewGroup.TableRVGSavedInstance savedInstance = (TableViewGroup.TableRVGSavedInstance) instance;
        rvg.setRichTextWatcher(mRTEWatcher);
        rvg.setData(savedInstance.mXml, savedInstance.mRow, savedInstance.mCol, savedInstance.mText);
        // A negative index appends the view after all existing children, while 0 or more inserts
        // it at that position; for example, 0 puts the table first.
        if (index < 0) {
            mParentVG.addView(rvg.getRootView());
        } else {
            mParentVG.addView(rvg.getRootView(), index);
        }
        return rvg;
    }
}
