package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evernote.ui.widget.EvernoteEditText;

public class TodoViewFactory extends RichViewGroupFactory {
    public TodoViewFactory(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public IRichViewGroup createNewView(Context context) {
        final ToDoViewGroup toDoViewGroup = new ToDoViewGroup(mContext, mParentVG);
        EvernoteEditText content = toDoViewGroup.getSmartEditTextView();
        content.setOnSelectionChangedListner(mOnSelectionChangedListner);
        content.setCustomSelectionActionModeCallback(mCustomSelectionActionModeCallback);
        // The text watcher is optional and is attached only when one has been set on the factory.
        if (mTextWatcher != null) {
            content.addTextChangedListener(mTextWatcher);
        }
        content.setOnFocusChangeListener(mOnFocusChangeListener);
        content.setOnKeyListener(mOnKeyListener);
        content.setOnEditorActionListener(mOnEditorActionListener);
        content.setOnClickListener(mOnClickListener);
        content.setOnLongClickListener(mOnLongClickListener);
        content.setTag(toDoViewGroup);
        View rootView = toDoViewGroup.getRootView();
        rootView.setTag(toDoViewGroup);

        // The value-change listener always runs before undo recording, including for toggles made
        // through setChecked, because the ignore flag only suppresses the undo step.
        CompoundButton.OnCheckedChangeListener checkChanged = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (mOnValueChangeListener != null) {
                    mOnValueChangeListener.onChange(toDoViewGroup);
                }
                toDoViewGroup.onCheckedChanged(compoundButton, isChecked);
            }
        };
        CheckBox checkBox = toDoViewGroup.getCheckBoxView();
        checkBox.setOnCheckedChangeListener(checkChanged);

        toDoViewGroup.setRichTextWatcher(mRTEWatcher);
        toDoViewGroup.setFactory(this, mDefaultViewFactory);
        toDoViewGroup.setStateManager(mStateManager);
        return toDoViewGroup;
    }

    @Override
    public IRichViewGroup createNewView(Context context, RVGSavedInstance instance, int index) {
        final ToDoViewGroup.ToDoRVGSavedInstance savedInstance = (ToDoViewGroup.ToDoRVGSavedInstance) instance;
        final ToDoViewGroup todoViewGroup = (ToDoViewGroup) createNewView(context, instance);
        // A negative index appends the view at the end, and 0 or more inserts it at that position.
        if (index < 0) {
            mParentVG.addView(todoViewGroup.getRootView());
        } else {
            mParentVG.addView(todoViewGroup.getRootView(), index);
        }

        // The text is restored before the check state
        todoViewGroup.initWithText(savedInstance.mSpanText);

        // The check state is restored in a posted runnable
        mParentVG.post(new Runnable() {
            @Override
            public void run() {
                // Restoring through setChecked means this programmatic toggle adds no undo action.
                todoViewGroup.setChecked(savedInstance.mIsChecked);
            }
        });

        EvernoteEditText content = todoViewGroup.getSmartEditTextView();
        // The caret is restored only when the view had focus when it was saved. The saved value is
        // the old selection end.
        if (savedInstance.mHasFocus) {
            content.setSelection(savedInstance.mSelectStart);
        }
        return todoViewGroup;
    }
}
