/*
 * Records one replacement of text: _fromText at _position became _toText, along with the cursor
 * positions before and after. doUndo and doRedo swap the two texts in an Editable after checking
 * that it is long enough, clearing composing and styling spans around the edit. mergeWithNext
 * folds a following small edit on the same target into this action, so a run of typed characters
 * undoes as one step. Static helpers strip input-method composing spans and adjust spans at the
 * end of a text, and the state round-trips through a Bundle with the texts wrapped in
 * ParcelableSpannedText.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.Utils;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;

/**
 * Undo action for changed text.
 */
public class UndoActionTextReplace extends UndoAction {

    public static final String TAG = "TextReplaceUndoAction";
    public static final Logger LOGGER = Logger.getLogger("UndoActionTextReplace");
    public static final boolean DEBUG = false;

    public static final String SI_TEXTACTION_FROM = "SI_TEXTACTION_FROM";
    public static final String SI_TEXTACTION_TO = "SI_TEXTACTION_TO";
    public static final String SI_TEXTACTION_POSITION = "SI_TEXTACTION_POSITION";
    public static final String SI_TEXTACTION_MERGED = "SI_TEXTACTION_MERGED";

    /**
     * Text that was replaced; undo puts it back.
     */
    public CharSequence _fromText;
    /**
     * Replacement text; undo removes this many characters starting at _position.
     */
    public CharSequence _toText;
    /**
     * Start offset of the replacement in the edited text.
     */
    public int _position;
    /**
     * Cursor offset restored by undo; _toSelPos is the one restored by redo.
     */
    public int _fromSelPos;
    public int _toSelPos;
    /**
     * Becomes true once another action has been folded in, which relaxes the length rule in
     * mergeWithNext.
     */
    public boolean _bMerged = false;

    public static final String SI_TEXTACTION_FROM_SEL_POS = "SI_TEXTACTION_FROM_SEL_POS";
    public static final String SI_TEXTACTION_TO_SEL_POS = "SI_TEXTACTION_TO_SEL_POS";

    public UndoActionTextReplace(IRichViewGroup vg, int targetViewIndex, CharSequence fromText, CharSequence toText, int fromSelPos, int toSelPos, int position, boolean bNewLastInGroupState) {
        super(UndoActionType.TextReplace, true, vg.getViewGroupId(), bNewLastInGroupState);
        _fromText = fromText;
        _toText = toText;
        _viewIndex = targetViewIndex;

        // Both texts must be non-null Spannables because of these casts, and the spans are removed
        // from the caller's own objects since the texts are stored without copying.
        removeComposingSpans((Spannable) _fromText);
        removeComposingSpans((Spannable) _toText);

        _position = position;
        _fromSelPos = fromSelPos;
        _toSelPos = toSelPos;
    }

    @SuppressWarnings("ConstantConditions")
    public static void removeComposingSpans(Spannable spannableText) {
        spannableText.removeSpan(Spanned.SPAN_COMPOSING);

        // Any span whose flags include the SPAN_COMPOSING bit is removed, whatever its type.
        Object[] spans = spannableText.getSpans(0, spannableText.length(), Object.class);

        if (spans != null) {
            for (int i = spans.length - 1; i >= 0; --i) {
                Object span = spans[i];
                int flags = spannableText.getSpanFlags(span);

                if ((flags & Spanned.SPAN_COMPOSING) != 0) {
                    spannableText.removeSpan(span);
                }
            }
        }
    }

    public static void removeStylingSpans(Spannable text, int start, int end) {
        Utils.removeAllStylingSpans(text, start, end);
    }

    /**
     * Underline and style spans ending at the end of the text are made exclusive at that end, so
     * text appended later no longer picks up the style. An empty EXCLUSIVE_INCLUSIVE span is
     * dropped entirely.
     */
    public static void repairTailingSpans0(Spannable text) {
        int len = text.length();
        // Querying the zero-length range at len returns spans that touch the end; the end == len
        // check below keeps only those that actually end there.
        Object[] spans = text.getSpans(len, len, Object.class);

        if (spans != null) {
            for (int i = spans.length - 1; i >= 0; --i) {
                if (spans[i] instanceof UnderlineSpan || spans[i] instanceof StyleSpan) {
                    int flags = text.getSpanFlags(spans[i]);
                    int end = text.getSpanEnd(spans[i]);

                    if (end == len) {
                        if (flags == Spanned.SPAN_EXCLUSIVE_INCLUSIVE) {
                            int start = text.getSpanStart(spans[i]);

                            if (start == end) {
                                text.removeSpan(spans[i]);
                            } else {
                                text.setSpan(spans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else if (flags == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
                            int start = text.getSpanStart(spans[i]);
                            text.setSpan(spans[i], start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
    }

    /**
     * The text must hold at least _position + toLength characters. For example, with _position 5
     * and _toText "ab" it needs length 7 or more; characters 5 to 7 are then replaced by _fromText
     * and the cursor moves to _fromSelPos.
     */
    public boolean doUndo(Editable editText) {
        boolean status = false;
        int curTextLength = editText.length();
        int toLength = _toText == null ? 0 : _toText.length();
        int fromLength = _fromText == null ? 0 : _fromText.length();

        if (curTextLength < _position + toLength) {
            status = false;
        } else {
            removeComposingSpans(editText);
            // Styling spans over the range being swapped out are cleared before the replacement.
            removeStylingSpans(editText, _position, _position + toLength);
            editText.replace(_position, _position + toLength, _fromText);
            Selection.setSelection(editText, _fromSelPos);
            // Composing spans are stripped both before and after the replace, so none remain
            // whatever the inserted text carried.
            removeComposingSpans(editText);
            status = true;
        }

        return status;
    }

    /**
     * Mirrors doUndo: it needs _position + fromLength characters, puts _toText in place of the
     * restored text and moves the cursor to _toSelPos.
     */
    public boolean doRedo(Editable editText) {
        boolean status = false;
        int curTextLength = editText.length();
        int fromLength = _fromText == null ? 0 : _fromText.length();
        int toLength = _toText == null ? 0 : _toText.length();

        if (curTextLength < _position + fromLength) {
            status = false;
        } else {
            removeComposingSpans(editText);
            removeStylingSpans(editText, _position, _position + fromLength);
            editText.replace(_position, _position + fromLength, _toText);
            Selection.setSelection(editText, _toSelPos);
            removeComposingSpans(editText);
            status = true;
        }

        return status;
    }

    public Bundle getSavedInstance() {
        Bundle b = getSavedInstanceBase();

        if (b != null) {
            // Texts are wrapped in ParcelableSpannedText so they can be stored as Parcelables.
            b.putParcelable(SI_TEXTACTION_FROM, parcelableForText(_fromText));
            b.putParcelable(SI_TEXTACTION_TO, parcelableForText(_toText));
            b.putInt(SI_TEXTACTION_POSITION, _position);
            b.putInt(SI_TEXTACTION_FROM_SEL_POS, _fromSelPos);
            b.putInt(SI_TEXTACTION_TO_SEL_POS, _toSelPos);
            b.putBoolean(SI_TEXTACTION_MERGED, _bMerged);
        }

        return b;
    }

    public UndoActionTextReplace(Bundle b) {
        super(UndoActionType.TextReplace, b);
        // Both text entries must be present, because textFromParcelable reads a field of the
        // unwrapped object.
        _fromText = textFromParcelable(b.getParcelable(SI_TEXTACTION_FROM));
        _toText = textFromParcelable(b.getParcelable(SI_TEXTACTION_TO));
        _position = b.getInt(SI_TEXTACTION_POSITION);
        _fromSelPos = b.getInt(SI_TEXTACTION_FROM_SEL_POS);
        _toSelPos = b.getInt(SI_TEXTACTION_TO_SEL_POS);
        _bMerged = b.getBoolean(SI_TEXTACTION_MERGED);
    }

    @Override
    public boolean isInTemporaryState() {
        return (_viewIndex < 0);
    }

    @Override
    public boolean resolveTemporaryState(IUndoManagerOwner owner) {
        // Don't do anything in the IUndoManagerOwner implementation.
        return !isInTemporaryState();
    }

    @Override
    public boolean resolveTemporaryState(IRichViewGroup richViewGroup) {
        return !isInTemporaryState();
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" from='%s' to='%s' pos=%d", _fromText, _toText, _position);
    }

    @Override
    public boolean mergeWithNext(UndoAction nextAction) {
        boolean bMerged = false;

        // Only two mergeable TextReplace actions can merge; the cast below relies on this type
        // check.
        if (nextAction._actionType == UndoActionType.TextReplace && _bMergeable && nextAction._bMergeable) {
            UndoActionTextReplace nextTextAction = (UndoActionTextReplace) nextAction;

            // Targets must match on view group, table row and table column.
            if (isSameTextTarget(nextTextAction)) {

                boolean bPauseMerge = false;

                // A group boundary is kept: when this action closed a group and the next one opens
                // another, nothing merges.
                if (isLastInGroup() && !nextTextAction.isLastInGroup()) {
                    bPauseMerge = true;
                }

                if (!bPauseMerge) {
                    int nextLenTo = nextTextAction.getLenTo();
                    int nextLenFrom = nextTextAction.getLenFrom();
                    int thisLenTo = getLenTo();
                    int thisLenFrom = getLenFrom();

                    // An action whose result is a single space never absorbs the next one, so a
                    // typed space ends the run.
                    if (!(thisLenTo == 1 && _toText.charAt(0) == ' ')) {

                        int diffAbsOfLenChange = Math.abs(nextLenFrom - nextLenTo);

                        // Single-character insertion into nothing. It merges only if this action
                        // grew the text and the new character lands right after it. For example,
                        // "ab" inserted at 10 followed by "c" at 12 makes _toText "abc".
                        if (diffAbsOfLenChange == 1 && nextLenFrom == 0) {
                            // insertion
                            if (thisLenTo - thisLenFrom > 0 && nextTextAction._position == _position + thisLenTo) {
                                // A space is not appended, and appending happens only when _toText
                                // is a SpannableStringBuilder; otherwise no merge occurs.
                                if (!(nextTextAction._toText.charAt(0) == ' ')) {
                                    // merge: add the single character to the existing range
                                    if (_toText instanceof SpannableStringBuilder) {
                                        SpannableStringBuilder ssbToText = (SpannableStringBuilder) _toText;
                                        bMerged = true;
                                        ssbToText.append(nextTextAction._toText.toString());
                                    }
                                }
                            }
                        } else if (diffAbsOfLenChange == 1 && nextLenTo == 0) {
                            // deletion
                        } else {
                            // Other edits must start where this one did. A same-length replacement
                            // with identical text and length thisLenTo merges as a no-op. A
                            // one-character length change merges if it matches this action's
                            // change exactly, or, once _bMerged is set, if it only has the same
                            // sign. For example, "ab"→"abc" followed by "abc"→"abcd" merges.
                            if (nextTextAction._position == _position) {
                                if (nextLenFrom == nextLenTo && nextLenFrom == thisLenTo) {
                                    if (nextTextAction._toText.toString().equals(nextTextAction._fromText.toString())) {
                                        bMerged = true;
                                    }
                                } else if (diffAbsOfLenChange == 1 && (_bMerged ? (nextLenTo - nextLenFrom) * (thisLenTo - thisLenFrom) > 0 : (nextLenTo - nextLenFrom == thisLenTo - thisLenFrom))) {
                                    bMerged = true;
                                }
                            }

                            if (bMerged) {
                                // Only _toText is taken over, so undo still restores the original
                                // _fromText.
                                _toText = nextTextAction._toText;
                            }
                        }
                    }

                    if (bMerged) {
                        // On any merge, the redo cursor and the group flag come from the next
                        // action, and _bMerged switches later merges to the sign rule.
                        _toSelPos = nextTextAction._toSelPos;
                        _bLastInGroup = nextTextAction._bLastInGroup;
                        _bMerged = true;
                    }
                }
            }
        }
        // True means this action now also covers nextAction's change.
        return bMerged;
    }

    /**
     * -1 marks a target that is not a table cell; the table subclass overrides both getters.
     */
    public int getTargetRow() {
        return -1;
    }

    public int getTargetColumn() {
        return -1;
    }

    public boolean isSameTextTarget(UndoActionTextReplace nextTextAction) {
        return (getViewGroupId() == nextTextAction.getViewGroupId() && getTargetRow() == nextTextAction.getTargetRow() && getTargetColumn() == nextTextAction.getTargetColumn());
    }

    public int getLenTo() {
        return (_toText == null ? 0 : _toText.length());
    }

    public int getLenFrom() {
        return (_fromText == null ? 0 : _fromText.length());
    }

    /**
     * True for an empty change, or one that only inserts, deletes or replaces a single space.
     */
    public boolean isSingleSpaceAction() {
        int fLen = getLenFrom();
        int tLen = getLenTo();
        return ((fLen == 0 && tLen == 0) ||
                (fLen == 0 && tLen == 1 && _toText.charAt(0) == ' ') ||
                (fLen == 1 && tLen == 0 && _fromText.charAt(0) == ' ') ||
                (fLen == 1 && tLen == 1 && _toText.charAt(0) == ' ' && _fromText.charAt(0) == ' '));
    }

    public final CharSequence textFromParcelable(Parcelable parcelable) {
        // The parcel must be a non-null ParcelableSpannedText, or the cast or the field read
        // fails.
        return ((ParcelableSpannedText) parcelable).mSpanText;
    }

    public final Parcelable parcelableForText(CharSequence text) {
        return new ParcelableSpannedText(text);
    }
}
