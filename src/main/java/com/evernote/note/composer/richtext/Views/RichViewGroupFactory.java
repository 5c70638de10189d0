/*
 * Holds the context, the parent view group and a shared set of listeners and collaborators that
 * subclasses hand to each view group they create. Setters return the factory so they can be
 * chained, for example setOnClickListener(a).setOnKeyListener(b). Subclasses supply the two
 * abstract createNewView overloads. The non-abstract overload that takes a saved instance builds a
 * fresh view and restores only its id.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerStateManager;
import com.evernote.ui.widget.EvernoteEditText;

public abstract class RichViewGroupFactory {

    public Context mContext;
    public ViewGroup mParentVG;

    /**
     * Every listener stays null until its setter is called. Only the long-click listener and the
     * text watcher have getters here; view groups such as ResourceViewGroup reach them through
     * their factory.
     */
    public View.OnLongClickListener mOnLongClickListener;
    public IRichViewGroup.OnValueChangeListener mOnValueChangeListener;
    public View.OnClickListener mOnClickListener;
    public View.OnFocusChangeListener mOnFocusChangeListener;
    public TextView.OnEditorActionListener mOnEditorActionListener;
    public TextWatcher mTextWatcher;
    public RichTextComposer.RichTextComposerWatcher mRTEWatcher;
    public View.OnKeyListener mOnKeyListener;
    public RichTextComposerStateManager mStateManager;
    public ActionMode.Callback mCustomSelectionActionModeCallback;
    public EvernoteEditText.OnSelectionChangedListner mOnSelectionChangedListner;
    public RichViewGroupFactory mDefaultViewFactory;

    public abstract IRichViewGroup createNewView(Context context);

    public abstract IRichViewGroup createNewView(Context context, RVGSavedInstance saved, int position);

    /**
     * Calls the one-argument abstract method and copies only mViewGroupId. Focus and any subclass
     * data in the saved state are not applied here.
     */
    public IRichViewGroup createNewView(Context context, RVGSavedInstance saved) {

        IRichViewGroup rvg = createNewView(context);

        rvg.setViewGroupId(saved.mViewGroupId);

        return rvg;
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return mOnLongClickListener;
    }

    public TextWatcher getTextWatcher() {
        return mTextWatcher;
    }

    /**
     * Stores the context and parent that subclasses use when they create views.
     */
    public RichViewGroupFactory(Context context, ViewGroup parent) {
        this.mContext = context;
        this.mParentVG = parent;
    }

    public RichViewGroupFactory setRichTextWatcher(RichTextComposer.RichTextComposerWatcher watcher) {
        this.mRTEWatcher = watcher;
        return this;
    }

    public RichViewGroupFactory setOnClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
        return this;
    }

    public RichViewGroupFactory setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        this.mOnFocusChangeListener = listener;
        return this;
    }

    public RichViewGroupFactory setOnLongClickListener(View.OnLongClickListener listener) {
        this.mOnLongClickListener = listener;
        return this;
    }

    public RichViewGroupFactory setValueChangeListner(IRichViewGroup.OnValueChangeListener listener) {
        this.mOnValueChangeListener = listener;
        return this;
    }

    public RichViewGroupFactory setTextWatcher(TextWatcher watcher) {
        this.mTextWatcher = watcher;
        return this;
    }

    public RichViewGroupFactory setStateManager(RichTextComposerStateManager manager) {
        this.mStateManager = manager;
        return this;
    }

    public RichViewGroupFactory setOnKeyListener(View.OnKeyListener keyListener) {
        this.mOnKeyListener = keyListener;
        return this;
    }

    public RichViewGroupFactory setCustomSelectionActionModeCallback(ActionMode.Callback callback) {
        this.mCustomSelectionActionModeCallback = callback;
        return this;
    }

    public RichViewGroupFactory setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        this.mOnEditorActionListener = editorActionListener;
        return this;
    }

    public RichViewGroupFactory setOnSelectionChangedListner(EvernoteEditText.OnSelectionChangedListner onSelectionChangedListner) {
        this.mOnSelectionChangedListner = onSelectionChangedListner;
        return this;
    }

    /**
     * Unlike the other setters, this returns nothing and so cannot be chained.
     */
    public void setDefaultFactory(RichViewGroupFactory defaultViewFactory) {
        mDefaultViewFactory = defaultViewFactory;
    }
}
