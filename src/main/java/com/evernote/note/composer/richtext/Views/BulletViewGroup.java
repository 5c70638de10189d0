/*
 * A bullet list row: an inflated layout that holds a bullet glyph TextView and an
 * EvernoteEditText, plus an integer indent level shown as the glyph's left margin. Text, caret and
 * indent are saved through BulletRVGSavedInstance. When text is loaded, encrypted spans become
 * clickable decrypt targets, and lines after the first newline move into a new row. Enter splits a
 * non-empty row, and on an empty row it outdents or replaces the row. The indent keys change the
 * level, and indenting left at level 0 replaces the row. Outdenting walks back through sibling
 * views, using their tags, to find an enclosing list row whose factory it reuses.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.undo.UndoManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

public class BulletViewGroup extends RichViewGroupImpl {

    static public final String VIEW_TYPE = "BulletViewGroup";
    static public final Logger LOGGER = Logger.getLogger(BulletViewGroup.class.getSimpleName());

    /**
     * The parcel holds the parent's fields followed by one int for the indent level. The Parcel
     * constructor reads them in the same order, so writer and reader must change together.
     */
    static public class BulletRVGSavedInstance extends EditTextViewGroup.EditTextRVGSavedInstance {
        static final public Parcelable.Creator CREATOR = new Parcelable.Creator(){
            @Override
            public BulletRVGSavedInstance createFromParcel(Parcel source) {
                return new BulletRVGSavedInstance(source);
            }

            @Override
            public BulletRVGSavedInstance[] newArray(int size) {
                return new BulletRVGSavedInstance[size];
            }
        };

        public int mIndentLevel;

        public BulletRVGSavedInstance(long tempID, boolean hasFocus, CharSequence spanText, int selectStart, int indentLevel) {
            super(tempID, hasFocus, spanText, selectStart);

            mViewType = VIEW_TYPE;
            mIndentLevel = indentLevel;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mIndentLevel);
        }

        public BulletRVGSavedInstance(Parcel in) {
            super(in);

            mIndentLevel = in.readInt();
        }
    }

    // margin in pixels per indentation level
    static public final int INDENTATION_LEVEL = 70;
    /**
     * The logical indent depth. The three level setters below keep it in step with the glyph's
     * left margin, which moves INDENTATION_LEVEL pixels per level.
     */
    public int mIndentationLevel = 0;

    public RelativeLayout mRelativeLyt = null;
    public TextView mTextView = null;

    public BulletViewGroup(Context context, ViewGroup parentVG) {
        super(context, parentVG);

        LayoutInflater inflater = SystemService.layoutInflater(context);
        mRelativeLyt = (RelativeLayout) inflater.inflate(R.layout.bullet_richtext_view, parentVG, false);
        mTextView = (TextView)mRelativeLyt.findViewById(R.id.text_mini);
        mTextView.setText(Html.fromHtml("&bull"));

        mTextEditor = (EvernoteEditText) mRelativeLyt.findViewById(R.id.text);
        initEvernoteEditTextFilters(true);
    }

    @Override
    public void getENML(boolean addDivTag, StringBuilder destStrBuilder) {
        // Unlike EditTextViewGroup, this appends the editor HTML with no div wrapper, whatever
        // addDivTag is.
        mTextEditor.getHTML(destStrBuilder);
    }

    @Override
    public View getRootView(){
        return mRelativeLyt;
    }

    @Override
    public RVGSavedInstance getSavedInstance() {
        Spannable text = (Spannable) mTextEditor.getText();
        // The selection end is saved as the caret. A range selection therefore comes back as a
        // collapsed caret at its end, because the factory restores it with setSelection(int).
        int selectionStart = mTextEditor.getSelectionEnd();
        return new BulletRVGSavedInstance(mGroupTempId, getRootView().hasFocus(), text.subSequence(0, text.length()), selectionStart, mIndentationLevel);
    }

    @Override
    public String getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public void initToolbar(ToolbarManager toolbarMgr) {
        super.initToolbar(toolbarMgr);
        toolbarMgr.activateBullet();
    }

    @Override
    public void initWithText(CharSequence text) {
        // Null or empty text returns at once and leaves the editor unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (text instanceof Spannable) {
            // The flag is set as soon as spannable text arrives, even when it holds no encrypted
            // spans.
            mEncryptedSpansHandled = true;
            final Spannable s = (Spannable) text;
            EvernoteEncryptedTextSpan[] spans = s.getSpans(0, text.length(), EvernoteEncryptedTextSpan.class);

            if (spans != null && spans.length > 0) {
                for (final EvernoteEncryptedTextSpan composingSpan : spans) {
                    int start = s.getSpanStart(composingSpan);
                    int end = s.getSpanEnd(composingSpan);
                    // The click handler looks up the span's bounds in the editor's current text
                    // when it is clicked, because later edits may have moved the span. The start
                    // and end captured here only place the ClickableSpan.
                    ClickableSpan clickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            try {
                                if (mRTEWatcher != null) {
                                    Editable editable = getSmartEditTextView().getText();
                                    int start = editable.getSpanStart(composingSpan);
                                    int end = editable.getSpanEnd(composingSpan);
                                    mRTEWatcher.decryptText(BulletViewGroup.this, composingSpan, start, end);
                                }
                            } catch (Throwable t) {
                                // Failures during decryption are logged instead of being thrown
                                // into the click dispatch.
                                LOGGER.error("onClick", t);
                            }
                        }
                    };
                    s.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Keep the text up to the first '\n' here; the rest goes into a new view
        // created by the default factory.
        int len = text.length();
        CharSequence myText = text;
        CharSequence nextText = null;
        boolean isWhitespace = true;
        char c;
        // '\n' is not a space, so it clears isWhitespace before the break. Example: "a\nb" gives
        // myText "a" and nextText "b". "a\n" gives myText "a" and nextText null, because the
        // newline is the last character.
        for (int i = 0; i < len; i++) {
            c = text.charAt(i);
            if (c != ' ') {
                isWhitespace = false;
            }

            if (c == '\n') {
                myText = text.subSequence(0, i);
                if (i < len - 1) {
                    nextText = text.subSequence(i + 1, len);
                }
                break;
            }
        }

        // This is true only for text made entirely of spaces with no newline, such as "   ".
        if (isWhitespace) {
            return;
        }

        // For "\nfoo", myText is empty: the editor is left unchanged and "foo" goes to the new
        // row.
        if (myText != null && myText.length() > 0) {
            getSmartEditTextView().setText(myText);
        }

        if (nextText != null) {
            // The overflow goes into a default-factory row placed right after this one. Its own
            // initWithText may split it again at the next newline. This row's root must already be
            // in mParentVG, or indexOfChild returns -1 and the new row lands at index 0.
            IRichViewGroup richViewGroup = mDefaultViewFactory.createNewView(mContext);
            mParentVG.addView(richViewGroup.getRootView(), mParentVG.indexOfChild(getRootView()) + 1);
            richViewGroup.initWithText(nextText);
        }
    }


    @Override
    public IRichViewGroup.KeyResult handleEnterKeyPress(RichViewGroupFactory factory) {
        // Any text in EditText? If so, split.
        if (!TextUtils.isEmpty(getSmartEditTextView().getText().toString().trim())) {
            // trim() makes a row of only whitespace count as empty, so it outdents instead of
            // splitting.
            IRichViewGroup splitVG = split(mContext, mParentVG);
            return new IRichViewGroup.KeyResult(true, splitVG);
        }

        // Enter on an empty bullet: outdent, or turn into a plain view at level 0
        IRichViewGroup newVG = null;
        // Example: Enter on an empty row at level 2 looks back for a list row at level 1 or lower.
        // If one is found, the replacement uses that row's factory (numbered or bullet) at level
        // 1. If none is found, it uses this row's own factory at level 1. At level 0 the row is
        // replaced by a view from the passed factory.
        int indentLevel = getLevel();
        if (indentLevel > 0) {
            View thisRootView = getRootView();
            int lastBulletIdx = mParentVG.indexOfChild(thisRootView);
            // The search starts at this row's own index, but this row's level is higher than
            // indentLevel - 1, so it never matches itself. Any list row found is cast to
            // BulletViewGroup.
            BulletViewGroup lastVG = (BulletViewGroup) getLastListRichViewGroup(lastBulletIdx, indentLevel - 1);
            if (lastVG != null) {
                newVG = replace(mContext, mParentVG, lastVG.getFactory()); // use last list group's factory
                ((BulletViewGroup)newVG).setIndentationLevel(indentLevel - 1);
            } else {
                newVG = replace(mContext, mParentVG, getFactory()); // use this group's factory
                ((BulletViewGroup)newVG).setIndentationLevel(indentLevel - 1);
            }
        } else {
            newVG = replace(mContext, mParentVG, factory); // replace bullet with the given factory's view
        }

        return new IRichViewGroup.KeyResult(true, newVG);
    }


    @Override
    public IRichViewGroup.KeyResult handleIndentLeft(RichViewGroupFactory factory) {
        IRichViewGroup newVG = null;
        // Above level 0 the row stays and only moves left. At level 0 it is swapped for a view
        // from the given factory.
        if (getLevel() > 0) {
            decreaseIndentationLevel();
            newVG = this;
        } else {
            newVG = replace(mContext, mParentVG, factory);
        }
        return new IRichViewGroup.KeyResult(true, newVG);
    }


    @Override
    public IRichViewGroup.KeyResult handleIndentRight(RichViewGroupFactory factory) {
        IRichViewGroup newVG = this;
        // There is no upper limit: each press adds another INDENTATION_LEVEL pixels of margin.
        increaseIndentationLevel();
        return new IRichViewGroup.KeyResult(true, newVG);
    }


    @Override
    public IRichViewGroup split(Context context, ViewGroup parentVG) {
        // The superclass split and the level copy are wrapped in one undo group so they undo as a
        // single step. The group is opened and closed only when an undo manager exists.
        UndoManager undoManager = mStateManager.getUndoManager();
        if (undoManager != null) {
            undoManager.startActionsGroup("BulletView_split");
        }

        BulletViewGroup splitVG = (BulletViewGroup) super.split(context, parentVG);
        // The new row inherits this row's level.
        splitVG.setIndentationLevel(mIndentationLevel);

        if (undoManager != null) {
            undoManager.endActionsGroup("BulletView_split");
        }
        return splitVG;
    }

    /**
     * Numbered and bullet rows both count as list rows, matched by their view type strings.
     */
    public final boolean isListRichViewGroupType(IRichViewGroup richViewGroupEle) {
        String viewType = richViewGroupEle.getViewType();
        return "NumBulletViewGroup".equals(viewType) || BulletViewGroup.VIEW_TYPE.equals(viewType);
    }

    /**
     * Scans backward from index, inclusive. It returns null at the first sibling that is not a
     * list row, so lists separated by other content are not joined. Otherwise it returns the first
     * list row whose level is at or below expectedLevel. Example: levels [0, 1, 2] with index 2
     * and expectedLevel 1 return the level-1 row. Null children are skipped, and each child's tag
     * must hold its IRichViewGroup.
     */
    public final IRichViewGroup getLastListRichViewGroup(int index, int expectedLevel) {
        for (int i = index; i >= 0; i--) {
            View child = mParentVG.getChildAt(i);
            if (child != null) {
                IRichViewGroup childVG = (IRichViewGroup) child.getTag();
                if (!isListRichViewGroupType(childVG)) {
                    return null;
                }
                int level = ((BulletViewGroup)childVG).getLevel();
                if (level <= expectedLevel) {
                    return childVG;
                }
            }
        }
        return null;
    }

    public int getLevel() {
        return mIndentationLevel;
    }

	/**
	 * Adds level × INDENTATION_LEVEL to the glyph's current left margin instead of replacing it.
	 * For example, level 2 on a margin of m gives m + 140. The callers shown here apply it to
	 * freshly created rows.
	 */
	public void setIndentationLevel(int level) {
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTextView.getLayoutParams();
		params.leftMargin = (level * INDENTATION_LEVEL) + params.leftMargin;
		mTextView.setLayoutParams(params);
		mIndentationLevel = level;
	}

	public void increaseIndentationLevel() {
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTextView.getLayoutParams();
		params.leftMargin = INDENTATION_LEVEL + params.leftMargin;
		mTextView.setLayoutParams(params);
		mIndentationLevel++;
	}

	/**
	 * There is no floor here; handleIndentLeft checks that the level is above 0 before calling it.
	 */
	public void decreaseIndentationLevel() {
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTextView.getLayoutParams();
		params.leftMargin = -INDENTATION_LEVEL + params.leftMargin;
		mTextView.setLayoutParams(params);
		mIndentationLevel--;
	}
}
