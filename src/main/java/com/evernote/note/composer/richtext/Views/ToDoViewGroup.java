package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.undo.UndoAction;
import com.evernote.note.composer.undo.UndoActionCheckChange;
import com.evernote.note.composer.undo.UndoManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

public class ToDoViewGroup extends RichViewGroupImpl {

    public RelativeLayout mRelativeLyt;
    public CheckBox mCheckBox;
    /**
     * This flag is true only while setChecked runs, so that programmatic toggles skip undo
     * recording in onCheckedChanged.
     */
    public boolean mIgnoreCheckBoxChanges = false;
    public static final Logger LOGGER = Logger.getLogger("ToDoViewGroup");
    public static final String VIEW_TYPE = "ToDoViewGroup";

    public ToDoViewGroup(Context context, ViewGroup parent) {
        super(context, parent);

        mRelativeLyt = (RelativeLayout) SystemService.layoutInflater(context).inflate(R.layout.todo_richtext_view, parent, false);
        mCheckBox = (CheckBox) mRelativeLyt.findViewById(R.id.checkbox_mini);
        mTextEditor = (EvernoteEditText) mRelativeLyt.findViewById(com.radaee.R.id.text);
        initEvernoteEditTextFilters(true);
    }

    @Override
    public boolean doRedoAction(UndoAction action) {
        UndoAction.UndoActionType type = action.getUndoActionType();
        if (type == UndoAction.UndoActionType.CheckChanged) {
            UndoActionCheckChange checkAction = (UndoActionCheckChange) action;
            if (checkAction.doRedo(this)) {
                requestFocus();
                return true;
            } else {
                return false;
            }
        } else {
            return super.doRedoAction(action);
        }
    }

    @Override
    public boolean doUndoAction(UndoAction action) {
        UndoAction.UndoActionType type = action.getUndoActionType();
        if (type == UndoAction.UndoActionType.CheckChanged) {
            UndoActionCheckChange checkAction = (UndoActionCheckChange) action;
            if (checkAction.doUndo(this)) {
                requestFocus();
                return true;
            } else {
                return false;
            }
        } else {
            return super.doUndoAction(action);
        }
    }

    @Override
    public RVGSavedInstance getSavedInstance() {
        EvernoteEditText editText = mTextEditor;
        Spannable span = editText.getText();
        return new ToDoRVGSavedInstance(mGroupTempId, mRelativeLyt.hasFocus(),
                span.subSequence(0, span.length()), editText.getSelectionEnd(), mCheckBox.isChecked());
    }

    @Override
    public String getViewType() {
        return "ToDoViewGroup";
    }

    @Override
    public View getRootView() {
        return mRelativeLyt;
    }

    @Override
    public void getENML(boolean selectionOnly, StringBuilder enmlFragment) {
        enmlFragment.append("<").append("div").append(">").append("<");
        enmlFragment.append("en-todo");
        if (mCheckBox.isChecked()) {
            enmlFragment.append(" ").append("checked").append("=\"true\"");
        }
        enmlFragment.append("/>");
        mTextEditor.getHTML(enmlFragment);
        enmlFragment.append("</").append("div").append(">");
    }

    @Override
    public void initWithText(CharSequence text) {
        if(TextUtils.isEmpty(text)) {
            return;
        }

        // Each encrypted span gets a ClickableSpan over the same range, so tapping hidden text
        // asks the rich-text watcher to decrypt it. Any error during the click is logged rather
        // than thrown.
        if(text instanceof Spannable) {
            mEncryptedSpansHandled = true;
            Spannable spball = (Spannable)text;
            EvernoteEncryptedTextSpan[] encSpans = spball.getSpans(0, text.length(), EvernoteEncryptedTextSpan.class);
            if(encSpans != null && encSpans.length > 0) {
                for (final EvernoteEncryptedTextSpan encryptedSpan : encSpans) {
                    int start = spball.getSpanStart(encryptedSpan);
                    int end = spball.getSpanEnd(encryptedSpan);
                    spball.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (mRTEWatcher != null) {
                                    EvernoteEditText editText = getSmartEditTextView();
                                    Spannable span = editText.getText();

                                    // The positions are read from the editor's current text at
                                    // click time instead of reusing the range captured during
                                    // setup.
                                    int start = span.getSpanStart(encryptedSpan);
                                    int end = span.getSpanEnd(encryptedSpan);
                                    mRTEWatcher.decryptText(ToDoViewGroup.this, encryptedSpan, start, end);
                                }
                            } catch (Throwable e) {
                                LOGGER.error("onClick", e);
                            }
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        CharSequence newTodo = null;
        CharSequence newText = null;

        // Any character other than a space clears allSpace, and a newline clears it too. For
        // "a\nb", the line becomes "a" and newText becomes "b". For "a\n", the newline is the last
        // character, so newText stays null.
        boolean allSpace = true;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c != ' ') {
                allSpace = false;
            }
            if (c == '\n') {
                newTodo = text.subSequence(0, i);
                if (i < (len - 1)) {
                    newText = text.subSequence(i + 1, len);
                }
                text = newTodo;
                break;
            }
        }
        // Only text made entirely of spaces with no newline, such as "   ", reaches this return.
        // Nothing is set in that case.
        if (allSpace) {
            return;
        }

        // For "\nabc", the first line is empty, so the field is left untouched, but "abc" still
        // moves into a new view below.
        if (text != null && text.length() > 0) {
            EvernoteEditText content = getSmartEditTextView();
            // The factory's watcher is detached while the text is set and then reattached, so
            // loading the text is not reported to it as an edit.
            TextWatcher textWatcher = getFactory().getTextWatcher();
            if (textWatcher != null) {
                content.removeTextChangedListener(textWatcher);
            }
            content.setText(text);
            if (textWatcher != null) {
                content.addTextChangedListener(textWatcher);
            }
        }

        // The remainder goes into a new default-factory view placed immediately after this one,
        // and that view's own initWithText receives it.
        if (newText != null) {
            IRichViewGroup newRvg = mDefaultViewFactory.createNewView(mContext);
            mParentVG.addView(newRvg.getRootView(), mParentVG.indexOfChild(getRootView()) + 1);
            newRvg.initWithText(newText);
        }
    }

    /**
     * The checked flag is added on top of the text state. writeToParcel writes it after the
     * superclass fields, and the Parcel constructor reads it after super(in), so the two orders
     * have to stay matched.
     */
    public static class ToDoRVGSavedInstance extends EditTextViewGroup.EditTextRVGSavedInstance {
        public boolean mIsChecked;

        public ToDoRVGSavedInstance(long groupTempId, boolean hasFocus,
                CharSequence spanText, int selectStart, boolean isChecked) {
            super(groupTempId, hasFocus, spanText, selectStart);
            mViewType = "ToDoViewGroup";
            mIsChecked = isChecked;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The flag is stored as 1 or 0, and the reader treats any positive int as checked.
            dest.writeInt(mIsChecked ? 1 : 0);
        }

        public ToDoRVGSavedInstance(Parcel in) {
            super(in);
            int tmp = in.readInt();
            mIsChecked = (tmp > 0);
        }

        /**
         * Android's Parcelable contract uses CREATOR to rebuild instances and arrays of this class
         * from a Parcel.
         */
        public static final Parcelable.Creator CREATOR
                = new Parcelable.Creator() {
            @Override
            public ToDoRVGSavedInstance createFromParcel(Parcel in) {
                return new ToDoRVGSavedInstance(in);
            }

            @Override
            public ToDoRVGSavedInstance[] newArray(int size) {
                return new ToDoRVGSavedInstance[size];
            }
        };
    }

    @Override
    public void initToolbar(ToolbarManager toolbarManager) {
        super.initToolbar(toolbarManager);
        // The checkbox control is activated only after the base toolbar setup has run.
        toolbarManager.activateCheckbox();
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * CheckBox.setChecked calls its listener synchronously when the state changes, so the flag
     * must be set around that call to keep onCheckedChanged from recording an undo.
     */
    public void setChecked(boolean checked) {
        mIgnoreCheckBoxChanges = true;
        mCheckBox.setChecked(checked);
        mIgnoreCheckBoxChanges = false;
    }

    /**
     * This records an UndoActionCheckChange holding this group's current position among the
     * parent's children and the new state. It does so only when an undo manager exists and is
     * accepting undos.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!mIgnoreCheckBoxChanges) {
            UndoManager undoManager = mStateManager.getUndoManager();
            if ((undoManager != null) && (undoManager.canRegisterUndos())) {
                int viewGroupIndex = mParentVG.indexOfChild(getRootView());
                undoManager.addUndoAction(
                        new UndoActionCheckChange(this, viewGroupIndex, isChecked));
            }
        }
    }

    public CheckBox getCheckBoxView() {
        return mCheckBox;
    }
}
