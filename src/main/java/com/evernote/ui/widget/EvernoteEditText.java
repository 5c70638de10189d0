/*
 * An editable text view for note content that adds input filters, clipboard hooks, tappable links,
 * a password show/hide toggle and guards around measuring. initFilters installs filters that turn
 * a typed newline, or an empty edit at offset 0, into Enter or Delete key events for the listener
 * given to setOnKeyListener, and that stop edits inside EvernoteReadOnlySpan ranges. Context-menu
 * cut, copy and paste go to a ClipboardListener first and fall back to the platform when it
 * declines. Watchers added through addTextChangedListener are tracked so
 * setTextWithoutTriggeringTextChangedListeners can detach them for one setText. init reads layout
 * attributes and, when password show/hide is enabled, masks the text and manages an indicator
 * drawable that onTouchEvent toggles.
 */
package com.evernote.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.autofill.AutofillValue;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.CustomTypefaceSpan;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.composer.richtext.EvernoteAlignmentSpan;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteHtml;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.EvernoteRelativeSizeSpan;
import com.evernote.note.composer.richtext.EvernoteTemporarySpan;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.Utils;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements an editable text area that is used in notes.
 */
public class EvernoteEditText extends AppCompatEditText {

    public static final Logger LOGGER = Logger.getLogger("EvernoteEditText");
    /**
     * Shared empty filter array, handed to setFilters when initFilters ends up with no filters.
     */
    public static final InputFilter[] NO_FILTERS = new InputFilter[0];
    public static final int DIRECTION_UP = -1;
    public static final int DIRECTION_DOWN = 1;

    /**
     * Set by the paste-detecting watcher just before it calls onTextPaste, so the next text change
     * is skipped once; that watcher clears it again on that change.
     */
    public boolean mIgnoreNextOnTextChanged;
    /**
     * Becomes true the first time onTextContextMenuItem runs with a clipboard listener set. After
     * that the watcher's paste detection returns at once, and later setClipboardListener calls add
     * no new watcher.
     */
    public boolean sOnTextContextMenuItemWorks;
    /**
     * When null, onTextContextMenuItem hands every item straight to the platform.
     */
    public ClipboardListener mExternalClipboardListener;

    public JellyBeanSpanFix mJellyBeanSpanFix;

    /**
     * The same listener passed to View; charFilter and beginDelFilter read it here to report
     * synthetic key events.
     */
    public View.OnKeyListener mOnKeyListener;
    // Watchers added through addTextChangedListener
    public List<TextWatcher> mTextWatcherList;

    /**
     * Each constructor calls init only after super, so the view's text, hint and input type from
     * XML are already applied when init reads them.
     */
    public EvernoteEditText(Context context) {
        super(context);
        init(context, null);
    }

    public EvernoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EvernoteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    // Notified when the back key is released, before the IME handles it
    public interface BackListeningInterface {
        public void onBackPressed();
    }

    /**
     * Bound to the looper of the thread that constructs the view; the filters post key events
     * through it when they run on any other thread.
     */
    public Handler mHandler = new Handler();

    public BackListeningInterface mBackInterface;
    /**
     * Size in pixels, refreshed by init and setTextSize.
     */
    public float mTextSize;
    public OnSelectionChangedListner mOnSelectionChangedListner;

    // max width of this view
    public int mMaxWidth = -1;

    // For puck rendering
    public int splitHintFontStart = -1;
    /**
     * Together with splitHintFontStart, this is the character range of the hint that setPuckHint
     * restyles; it is used only when both ends are not -1.
     */
    public int splitHintFontEnd = -1;

    /**
     * Turns on the password visibility toggle; init sets it back to false if setting up the
     * indicator throws.
     */
    public boolean mPasswordHideShow = false;
    /**
     * True while the transformation method is removed and the password shows as plain text.
     */
    public boolean mIsShowingPassword = false;
    @DrawableRes
    public int mVisibilityIndicatorShow;
    @DrawableRes
    public int mVisibilityIndicatorHide;
    /**
     * A value of 0 means showPasswordVisibilityIndicator applies no tint.
     */
    @ColorInt
    public int mPasswordRevealTint = 0;
    /**
     * False under an RTL layout direction. This picks the side the indicator is drawn on and the
     * side onTouchEvent treats as the toggle area.
     */
    public boolean mLeftToRight = true;
    /**
     * Filled in by setCompoundDrawables; onTouchEvent uses its bounds to size the toggle area.
     */
    public Drawable mShowPasswordDrawableEnd;

    public void setOnSelectionChangedListner(OnSelectionChangedListner listner) {
        mOnSelectionChangedListner = listner;
    }

    /**
     * Keeps the listener so that the input filters can forward Enter and Delete key events to it.
     */
    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // Stored before the call to super, so the filters can reach the listener as soon as it is
        // set.
        mOnKeyListener = l;
        super.setOnKeyListener(l);
    }

    public void setBackListeningInterface(BackListeningInterface backInterface) {
        mBackInterface = backInterface;
    }

    /**
     * Called from onSelectionChanged before the superclass handles the change.
     */
    public interface OnSelectionChangedListner {
        public void OnSelectionChange(View view, int start, int end);
    }

    /**
     * Passes the text length as the cursor, so the cursor test in the overload matches and a space
     * is always appended.
     */
    public void ensureExtraSpaceAtEnd() {
        ensureExtraSpaceAtEnd(getText().length());
    }

    /**
     * Appends one space when the text is empty, when cursorLocation is at the end, or when the
     * last character is not a space, and then puts the caret back at cursorLocation. For "ab "
     * (length 3) with the cursor at 1, nothing is added. With the cursor at 3, the text becomes
     * "ab  " and the caret stays at 3.
     */
    public void ensureExtraSpaceAtEnd(int cursorLocation) {
        Spannable content = getText();
        int endLoc = content.length();

        if (endLoc == 0 || (cursorLocation == endLoc || !(content.charAt(endLoc - 1) == ' '))) {
            append(" ");
            setSelection(cursorLocation);
        }
    }

    /**
     * Works on a copy, so removing composing spans leaves the displayed text alone. The copy
     * shares the same span objects, so the flag resets in clearTransientInfo also reach the spans
     * in the view. Empty text appends nothing to html.
     */
    public void getHTML(StringBuilder html) {
        SpannableStringBuilder contentBuffer = new SpannableStringBuilder(getText());

        int length = contentBuffer.length();
        if(length > 0) {
            clearTransientInfo(contentBuffer);
            removeComposingSpans(contentBuffer);
            EvernoteHtml.toHtml(contentBuffer, html);
        }
    }

    public static void removeComposingSpans(Spannable text) {
        text.removeSpan(Spanned.SPAN_COMPOSING);

        // Walks every span from last to first and drops those whose flags include SPAN_COMPOSING,
        // so IME composing regions do not reach the HTML output.
        Object sps[] = text.getSpans(0, text.length(), Object.class);
        if (sps != null) {
            // Drop every span still flagged as composing
            for (int i = sps.length - 1; i >= 0; i--) {
                Object o = sps[i];
                if ((text.getSpanFlags(o) & Spanned.SPAN_COMPOSING) != 0) {
                    text.removeSpan(o);
                }
            }
        }
    }

    /**
     * Resets the persisted flags on every decrypted, encrypted, alignment and relative-size span
     * before HTML conversion. Relative-size spans carry two such flags, one for the start and one
     * for the end.
     */
    public final void clearTransientInfo(Spannable contentBuffer) {
        EvernoteDecryptedTextSpan[] decryptedTextSpans = contentBuffer.getSpans(0, contentBuffer.length(),
                EvernoteDecryptedTextSpan.class);
        if (decryptedTextSpans != null) {
            for (EvernoteDecryptedTextSpan span : decryptedTextSpans) {
                span.mPersisted = false;
            }
        }

        EvernoteEncryptedTextSpan[] encryptedTextSpans = contentBuffer.getSpans(0, contentBuffer.length(),
                EvernoteEncryptedTextSpan.class);
        if (encryptedTextSpans != null) {
            for (EvernoteEncryptedTextSpan span : encryptedTextSpans) {
                span.mPersisted = false;
            }
        }

        EvernoteAlignmentSpan[] alignmentSpans = contentBuffer.getSpans(0, contentBuffer.length(),
                EvernoteAlignmentSpan.class);
        if (alignmentSpans != null) {
            for (EvernoteAlignmentSpan span : alignmentSpans) {
                span.mPersisted = false;
            }
        }

        EvernoteRelativeSizeSpan[] sizeSpans = contentBuffer.getSpans(0, contentBuffer.length(),
                EvernoteRelativeSizeSpan.class);
        if (sizeSpans != null) {
            for (EvernoteRelativeSizeSpan span : sizeSpans) {
                span.mPersistedStart = false;
                span.mPersistedEnd = false;
            }
        }
    }

    /**
     * Acts only when the inserted text is exactly one newline. It returns "" to drop the newline
     * and reports an Enter key-down instead. The newline is dropped even when no key listener is
     * set. Any other input returns null, which keeps the edit unchanged; an exception is reported
     * and the edit is also kept.
     */
    public InputFilter charFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            try {
                if (source != null && source.length() == 1 && source.charAt(0) == '\n') {
                    if (mOnKeyListener != null) {
                        final KeyEvent keyEnter = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_ENTER);
                        Looper looper = Looper.myLooper();
                        // Off the main looper, the listener call is posted to mHandler so the key
                        // listener runs on the handler's thread rather than inside the filter
                        // call.
                        if (looper != Looper.getMainLooper()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mOnKeyListener.onKey(EvernoteEditText.this,
                                            KeyEvent.KEYCODE_ENTER, keyEnter);
                                }
                            });
                        } else {
                            mOnKeyListener.onKey(EvernoteEditText.this, KeyEvent.KEYCODE_ENTER,
                                    keyEnter);
                        }
                    }
                    return "";
                }
            } catch (Exception e) {
                // don't crash.
                try {
                    SystemUtils.reportException(e);
                } catch (Exception ex) {
                }
            }
            return null;
            // keep original
        }
    };
    /**
     * Matches only an edit with an empty source whose source and destination ranges are both 0..0,
     * meaning nothing replaced at the very start of the text. That edit becomes a Delete key-down
     * for the key listener, with the same thread handling as charFilter. Returning "" keeps the
     * text as it is.
     */
    public InputFilter beginDelFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            try {
                if (source != null && source.length() == 0 && start == 0 && end == 0 && dstart == 0
                        && dend == 0) {
                    if (mOnKeyListener != null) {
                        final KeyEvent keyDel = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL);
                        Looper looper = Looper.myLooper();
                        if (looper != Looper.getMainLooper()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mOnKeyListener.onKey(EvernoteEditText.this,
                                            KeyEvent.KEYCODE_DEL, keyDel);
                                }
                            });
                        } else {
                            mOnKeyListener.onKey(EvernoteEditText.this, KeyEvent.KEYCODE_DEL,
                                    keyDel);
                        }
                    }
                    return "";
                }
            } catch (Exception e) {
                // don't crash.
                try {
                    SystemUtils.reportException(e);
                } catch (Exception ex) {

                }
            }
            // keep original
            return null;

        }
    };

    /**
     * Styles the hint range [splitHintFontStart, splitHintFontEnd) with the PUCK typeface and an
     * absolute size equal to the current text size in pixels. The rest of the hint keeps the
     * view's own font. If the range runs past the hint, setSpan throws, a tracker event is sent,
     * and the previous hint stays. For hint "Search notes" with the range 0..6, only "Search" is
     * restyled.
     */
    public void setPuckHint(CharSequence text) {
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            if (splitHintFontStart != -1 && splitHintFontEnd != -1) {
                CustomTypefaceSpan span = new CustomTypefaceSpan(EvernoteFont.PUCK.getTypeface(getContext()));
                builder.setSpan(span,
                        splitHintFontStart,
                        splitHintFontEnd,
                        0);
                builder.setSpan(new AbsoluteSizeSpan((int) getTextSize(), false),
                        splitHintFontStart,
                        splitHintFontEnd,
                        0);
            }
            super.setHint(builder);
        } catch (Exception e) {
            GATracker.trackEvent("internal_android_exception", "EvernoteEditText", "evernote_puck_font_err", 0L);
        }
    }

    /**
     * Rebuilds the filter chain in this order: charFilter (when asked for), beginDelFilter, the
     * existing filters, then mReadOnlyFilter last. Existing filters are kept as they are,
     * including those added by an earlier call, so a second call lists this class's filters again.
     */
    public void initFilters(boolean addCharFilter) {
        try {
            List<InputFilter> filterList = new ArrayList<>();
            if (addCharFilter) {
                filterList.add(charFilter);
            }
            filterList.add(beginDelFilter);

            InputFilter[] filters = this.getFilters();
            if (filters != null && filters.length > 0) {
                for (InputFilter filter : filters) {
                    // Max-length filters are left out, so once the filters are reinstalled the
                    // view has no length limit.
                    if (filter instanceof InputFilter.LengthFilter) {
                        LOGGER.debug("initEvernoteEditTextFilters()::skipping max length filter");
                    } else {
                        filterList.add(filter);
                    }
                }
            }

            filterList.add(mReadOnlyFilter);
            if (filterList.size() > 0) {
                InputFilter[] filtersArray = new InputFilter[filterList.size()];
                filterList.toArray(filtersArray);
                this.setFilters(filtersArray);
            } else {
                this.setFilters(NO_FILTERS);
            }
        } catch (Exception e) {
            LOGGER.debug("initEvernoteEditTextFilters()", e);
        }
    }

    /**
     * Guards the text covered by EvernoteReadOnlySpan. With no such span at the edit range, it
     * returns null and the edit goes through. A failure is logged and reported, and the edit also
     * goes through.
     */
    public InputFilter mReadOnlyFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            try {

                EvernoteReadOnlySpan[] spans =
                        dest.getSpans(dstart, dend, EvernoteReadOnlySpan.class);

                if (spans != null && spans.length > 0) {
                    // When replacing a non-empty range, the typed source is ignored. The filter
                    // returns the range's current characters wrapped in one EvernoteTemporarySpan.
                    // That span records each read-only span and each overlapping image, encrypted,
                    // decrypted, clickable or background-colour span, together with the original
                    // start and end of each.
                    if (dstart != dend) {
                        // apply temporary span
                        EvernoteTemporarySpan temporarySpan = new EvernoteTemporarySpan();
                        for (EvernoteReadOnlySpan span : spans) {
                            int spanStart = dest.getSpanStart(span);
                            int spanEnd = dest.getSpanEnd(span);
                            temporarySpan.mSpanStart.add(spanStart);
                            temporarySpan.mSpanEnd.add(spanEnd);
                            temporarySpan.mSpans.add(span);
                            Object[] overlappingSpans = dest.getSpans(spanStart, spanEnd, Object.class);
                            if (overlappingSpans != null && overlappingSpans.length > 0) {
                                for (Object overlappingSpan : overlappingSpans) {
                                    if (overlappingSpan instanceof EvernoteImageSpan ||
                                            overlappingSpan instanceof EvernoteEncryptedTextSpan ||
                                            overlappingSpan instanceof EvernoteDecryptedTextSpan ||
                                            overlappingSpan instanceof ClickableSpan ||
                                            overlappingSpan instanceof BackgroundColorSpan) {
                                        temporarySpan.mSpanStart.add(dest.getSpanStart(overlappingSpan));
                                        temporarySpan.mSpanEnd.add(dest.getSpanEnd(overlappingSpan));
                                        temporarySpan.mSpans.add(overlappingSpan);
                                    }
                                }
                            }
                        }
                        // Copies only the plain characters of dest[dstart, dend); the spans travel
                        // as records inside the temporary span.
                        char[] sourceChars = new char[dend - dstart];
                        TextUtils.getChars(dest, dstart, dend, sourceChars, 0);
                        String data = new String(sourceChars);
                        final SpannableStringBuilder builder =
                                new SpannableStringBuilder(data);
                        builder.setSpan(temporarySpan, 0, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return builder;
                    }

                    // Count the read-only spans that touch the edit position. Returning null keeps the edit,
                    // returning the existing text rejects it.
                    int preceedingReadingOnlySpanCount = 0;
                    // For a plain insertion, dstart equals dend and the returned subsequence is
                    // empty, so returning it rejects the typed text. Take a read-only span at
                    // 5..10: typing at 5 or 10 hits an edge with no earlier counted span, so it
                    // returns null and the text is inserted. Typing at 7 matches no edge, and the
                    // loop ends by rejecting the input.
                    for (int i = 0; i < spans.length; i++) {
                        int spanStart = dest.getSpanStart(spans[i]);
                        int spanEnd = dest.getSpanEnd(spans[i]);

                        if (spanStart == dstart || spanEnd == dend) {
                            if (i == spans.length - 1) {
                                // The edit is kept only when no earlier span touched the edit position.
                                if (preceedingReadingOnlySpanCount == 0) {
                                    // Reached only when the last span touches an edge and no span
                                    // before it in the array did.
                                    return null;
                                } else {
                                    return dest.subSequence(dstart, dend);
                                }
                            }
                            preceedingReadingOnlySpanCount++;
                        }
                    }
                    return dest.subSequence(dstart, dend);
                }
            } catch (Throwable t) {
                LOGGER.error("read only filter exception", t);
                SystemUtils.reportException(t);
            }
            return null;
        }
    };

    /**
     * The listener sees the new range before TextView's own selection handling runs.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (mOnSelectionChangedListner != null) {
            mOnSelectionChangedListner.OnSelectionChange(this, selStart, selEnd);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public void onAttachedToWindow() {
        // The cursor is turned on at attach and off again at detach.
        setCursorVisible(true);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        setCursorVisible(false);
        super.onDetachedFromWindow();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Read back after super so the field holds the pixel result of the unit conversion. For
        // example, 16 sp at a scaled density of 2 gives 32.
        mTextSize = getTextSize();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mBackInterface != null) {
                    mBackInterface.onBackPressed();
                }
            }
        }
        boolean eat = false;
        try {
            eat = super.onKeyPreIme(keyCode, event);
        } catch (Throwable e) {

        }
        return eat;
    }

    @Override
    public void beginBatchEdit() {
        // beginBatchEdit and endBatchEdit swallow exceptions from the superclass, so an IME batch
        // never crashes the view.
        try {
            super.beginBatchEdit();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void endBatchEdit() {
        try {
            super.endBatchEdit();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Ignore restoring text data since we do not need this information been restored.
        // Passing null directly will ignore all restoring request.
        super.onRestoreInstanceState(null);
    }

    /**
     * Returns null when the superclass throws; onRestoreInstanceState never reads the saved state
     * anyway.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = null;
        try {
            p = super.onSaveInstanceState();
        } catch (Exception e) {
            LOGGER.error("onSaveInstanceState()::", e);
        }

        return p;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            SystemUtils.reportException(e);
        }

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int correctWidth = mMaxWidth > 0 && measuredWidth > mMaxWidth ? mMaxWidth : measuredWidth;
        if (correctWidth != measuredWidth) {
            setMeasuredDimension(correctWidth, measuredHeight);
        }
    }

    /**
     * Each call made while sOnTextContextMenuItemWorks is still false adds another watcher. Each
     * one passes any single change of more than 20 inserted characters that holds a note web link
     * to onTextPaste, with the inserted range as start and end. A 45-character link inserted at 10
     * gives onTextPaste(text, 10, 55).
     */
    public void setClipboardListener(ClipboardListener listener) {
        mExternalClipboardListener = listener;

        // While onTextContextMenuItem has not been used, a text watcher handles
        // newly entered text that contains an Evernote link as a paste.
        if (!sOnTextContextMenuItemWorks) {
            addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (sOnTextContextMenuItemWorks) {
                        return;
                    }
                    if (mIgnoreNextOnTextChanged) {
                        mIgnoreNextOnTextChanged = false;
                        return;
                    }
                    if (count > 20) {
                        int end = start + count;
                        CharSequence newtext = s.subSequence(start, end);
                        if (NoteLinkHelper.containsEvernoteWebNoteLink(newtext)) {
                            // Set whether or not the listener takes the paste, so the next text
                            // change of any kind is skipped once.
                            mIgnoreNextOnTextChanged = true;
                            onTextPaste(newtext, start, end);
                        }
                    }
                }

            });
        }
    }

    /**
     * Paste sends the clipboard contents and the current selection to the listener. Copy and cut
     * send the selected spanned text. Each action falls back to the platform when the listener
     * returns false, and other items always go to the platform. A Throwable is logged, and the
     * value gathered so far is returned.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (mExternalClipboardListener == null) {
            return super.onTextContextMenuItem(id);
        }

        sOnTextContextMenuItemWorks = true;
        boolean consume = false;

        try {
            switch (id) {
                case android.R.id.paste:
                    consume = onTextPaste(Utils.getClipBoard(), getSelectionStart(),
                            getSelectionEnd());
                    if (!consume) {
                        consume = super.onTextContextMenuItem(id);
                    }
                    break;
                case android.R.id.copy:
                    consume = onTextCutCopy(id);
                    if (!consume) {
                        consume = super.onTextContextMenuItem(id);
                    }
                    break;
                case android.R.id.cut:
                    consume = onTextCutCopy(id);
                    if (!consume) {
                        consume = super.onTextContextMenuItem(id);
                    }
                    break;
                default:
                    consume = super.onTextContextMenuItem(id);
                    break;
            }
        } catch (Throwable t) {
            LOGGER.error("onTextContextMenuItem", t);
        }

        return consume;
    }

    /**
     * Empty or null content returns false, so the context-menu path runs the platform paste. With
     * no listener set, the resulting exception is logged and false is returned.
     */
    public boolean onTextPaste(CharSequence content, int start, int end) {
        try {
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            return mExternalClipboardListener.paste(content, this, start, end);
        } catch (Exception e) {
            LOGGER.error("onTextPaste", e);
        }

        return false;
    }

    /**
     * The Editable's subSequence normally is a SpannableStringBuilder, so the listener receives
     * the text with its spans. Any other type returns false and the platform handles the item. If
     * the selection start lies after its end, subSequence throws, the error is logged and false is
     * returned.
     */
    public final boolean onTextCutCopy(int id) {
        try {
            int start = getSelectionStart();
            int end = getSelectionEnd();
            CharSequence text = this.getText().subSequence(start, end);
            if (!(text instanceof SpannableStringBuilder)) {
                return false;
            }

            if (id == android.R.id.copy) {
                return mExternalClipboardListener.copy((SpannableStringBuilder) text, this);
            } else {
                return mExternalClipboardListener.cut((SpannableStringBuilder) text, this);
            }
        } catch (Exception e) {
            LOGGER.error("onTextCutCopy", e);
        }

        return false;

    }

    /**
     * Each method returns true when it has handled the action; false lets the platform default
     * run.
     */
    public interface ClipboardListener {
        boolean copy(SpannableStringBuilder ssb, EvernoteEditText view);

        boolean cut(SpannableStringBuilder ssb, EvernoteEditText view);

        boolean paste(CharSequence text, EvernoteEditText editor, int start, int end);

    }

    /**
     * Result of addSpacesAroundSpansUntilFixed. The lists name the spans that got a space inserted
     * before or after them; notFixed carries null lists.
     */
    public static class FixingResult {

        public final boolean fixed;
        public final List<Object> spansWithSpacesBefore;
        public final List<Object> spansWithSpacesAfter;

        public FixingResult(boolean fixed, List<Object> spansWithSpacesBefore, List<Object> spansWithSpacesAfter) {
            this.fixed = fixed;
            this.spansWithSpacesBefore = spansWithSpacesBefore;
            this.spansWithSpacesAfter = spansWithSpacesAfter;
        }

        public static FixingResult fixed(List<Object> spansWithSpacesBefore, List<Object> spansWithSpacesAfter) {
            return new FixingResult(true, spansWithSpacesBefore, spansWithSpacesAfter);
        }

        public static FixingResult notFixed() {
            return new FixingResult(false, null, null);
        }

    }

    /**
     * Works around IndexOutOfBoundsException during measuring by padding spans with spaces. It
     * copies the text, adds spaces around one span after another, and re-measures after each until
     * the superclass measure succeeds. It then tries to remove each added space again, and falls
     * back to the unspanned string if padding never helps. It replaces the view's text with the
     * version it settles on.
     */
    public class JellyBeanSpanFix {

        /**
         * A null Editable skips straight to measuring an empty string.
         */
        public void fixOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final Editable editable = getText();
            if (editable != null) {
                fixSpannedWithSpaces(new SpannableStringBuilder(editable), widthMeasureSpec, heightMeasureSpec);
            } else {
                LOGGER.debug("The text isn't a Spanned");
                fallbackToString(widthMeasureSpec, heightMeasureSpec);
            }
        }

        public final void fixSpannedWithSpaces(SpannableStringBuilder biggerSpannableStringBuilder,
                                  final int widthMeasureSpec,
                                  final int heightMeasureSpec) {
            // Wall-clock time of the whole attempt, logged at debug level.
            final long start = System.currentTimeMillis();

            final FixingResult fixingResult = addSpacesAroundSpansUntilFixed(biggerSpannableStringBuilder, widthMeasureSpec, heightMeasureSpec);
            if (fixingResult.fixed) {
                removeUnneededSpaces(widthMeasureSpec, heightMeasureSpec, biggerSpannableStringBuilder, fixingResult);
            } else {
                fallbackToString(widthMeasureSpec, heightMeasureSpec);
            }

            final long duration = System.currentTimeMillis() - start;
            LOGGER.debug("fixSpannedWithSpaces() duration in ms: " + duration);
        }

        /**
         * Spaces build up span by span and are never undone inside this loop. After each span's
         * insertions the text is measured once, and the first measure that does not throw ends the
         * loop with the spans padded so far. If every span has been tried and measuring still
         * throws, notFixed is returned.
         */
        public final FixingResult addSpacesAroundSpansUntilFixed(SpannableStringBuilder biggerSpannableStringBuilder, int widthMeasureSpec, int heightMeasureSpec) {
            final Object[] spans = biggerSpannableStringBuilder.getSpans(0, biggerSpannableStringBuilder.length(), Object.class);

            final List<Object> spansWithSpacesBefore = new ArrayList<>(spans.length);
            final List<Object> spansWithSpacesAfter = new ArrayList<>(spans.length);
            for (final Object span : spans) {
                int start = biggerSpannableStringBuilder.getSpanStart(span);
                if (isNotSpace(biggerSpannableStringBuilder, start - 1)) {
                    biggerSpannableStringBuilder.insert(start, " ");
                    spansWithSpacesBefore.add(span);
                }

                // The end is read after the space before the span may have been inserted, so it
                // reflects any shift that insertion caused.
                int end = biggerSpannableStringBuilder.getSpanEnd(span);
                if (isNotSpace(biggerSpannableStringBuilder, end)) {
                    biggerSpannableStringBuilder.insert(end, " ");
                    spansWithSpacesAfter.add(span);
                }

                try {
                    setTextAndMeasure(biggerSpannableStringBuilder, widthMeasureSpec, heightMeasureSpec);
                    return FixingResult.fixed(spansWithSpacesBefore, spansWithSpacesAfter);
                } catch (IndexOutOfBoundsException ignored) {
                }
            }

            LOGGER.debug("Could not fix the Spanned by adding spaces around spans");
            return FixingResult.notFixed();
        }

        /**
         * Returns false for a null text or an out-of-range position, so no space is added before a
         * span at offset 0 or after one that ends at the end of the text.
         */
        public final boolean isNotSpace(CharSequence biggerSpannableStringBuilder, int position) {
            if (biggerSpannableStringBuilder == null || position < 0 || position >= biggerSpannableStringBuilder.length()) {
                LOGGER.warn("isNotSpace - bad inputs detected; returning false");
                return false;
            }

            return biggerSpannableStringBuilder.charAt(position) != ' ';
        }

        /**
         * Measures the text as a plain string, dropping every span; a null Editable becomes "".
         */
        public final void fallbackToString(int widthMeasureSpec, int heightMeasureSpec) {
            LOGGER.debug("Fallback to unspanned text");
            final Editable editable = getText();
            setTextAndMeasure(editable == null ? "" : editable.toString(), widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * Tries to remove each space added after a span, then each space added before one,
         * measuring after every removal. A removal that makes the measure throw puts its space
         * back in the builder.
         */
        @SuppressLint("WrongCall")
        public final void removeUnneededSpaces(int widthMeasureSpec, int heightMeasureSpec, SpannableStringBuilder biggerSpannableStringBuilder, FixingResult fixingResult) {
            // first remove unneeded spaces at the end
            for (final Object span : fixingResult.spansWithSpacesAfter) {
                int end = biggerSpannableStringBuilder.getSpanEnd(span);
                biggerSpannableStringBuilder.delete(end, end + 1);
                try {
                    setTextAndMeasure(biggerSpannableStringBuilder, widthMeasureSpec, heightMeasureSpec);
                } catch (IndexOutOfBoundsException ignored) {
                    // restore the space, as it's needed now
                    biggerSpannableStringBuilder.insert(end, " ");
                }
            }

            // then remove unneeded spaces at the beginning; the text has to be set again
            // unless the last measuring succeeded with the current builder
            boolean needToReplaceBiggestSpannableStringBuilder = true;
            for (final Object span : fixingResult.spansWithSpacesBefore) {
                int start = biggerSpannableStringBuilder.getSpanStart(span);
                // Deletes the character just before the span start, which is the space added in
                // front of it.
                biggerSpannableStringBuilder.delete(start - 1, start);
                try {
                    setTextAndMeasure(biggerSpannableStringBuilder, widthMeasureSpec, heightMeasureSpec);
                    needToReplaceBiggestSpannableStringBuilder = false;
                } catch (IndexOutOfBoundsException ignored) {
                    // restore the space, as it's needed now
                    biggerSpannableStringBuilder.insert(start - 1, " ");
                    needToReplaceBiggestSpannableStringBuilder = true;
                }
            }

            // Set again when the builder changed after its last successful measure: after a
            // restored space, or when no leading spaces were tried. This way the view ends up
            // showing the builder's final text.
            if (needToReplaceBiggestSpannableStringBuilder) {
                EvernoteEditText.this.setText(biggerSpannableStringBuilder);
                EvernoteEditText.super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        /**
         * Calls the superclass onMeasure directly, skipping this class's clamp and catch, so an
         * IndexOutOfBoundsException reaches the caller. Every attempt goes through setText, so
         * input filters and text watchers see each trial text.
         */
        @SuppressLint("WrongCall")
        public final void setTextAndMeasure(CharSequence biggerSpannableStringBuilder, int widthMeasureSpec, int heightMeasureSpec) {
            EvernoteEditText.this.setText(biggerSpannableStringBuilder);
            EvernoteEditText.super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Lazily creates the tracking list under a lock on this view, then records the watcher
     * alongside registering it.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        synchronized (this) {
            if (null == mTextWatcherList) {
                mTextWatcherList = new ArrayList<TextWatcher>();
            }
        }
        mTextWatcherList.add(watcher);
    }

    /**
     * Creates the list if it is missing, so removing before any add is a no-op on the list.
     */
    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        synchronized (this) {
            if (null == mTextWatcherList) {
                mTextWatcherList = new ArrayList<TextWatcher>();
            }
        }
        mTextWatcherList.remove(watcher);
    }

    /**
     * Detaches every tracked watcher through super, so the list is unchanged, then sets the text
     * and reattaches them in the same order. mTextWatcherList must already exist, which happens
     * after the first add or remove call. The password watcher added in init is not tracked and
     * still fires.
     */
    public void setTextWithoutTriggeringTextChangedListeners(String text) {
        for (TextWatcher t : mTextWatcherList) {
            super.removeTextChangedListener(t);
        }
        setText(text);
        for (TextWatcher t : mTextWatcherList) {
            super.addTextChangedListener(t);
        }
    }

    /**
     * Does nothing in a layout preview. Otherwise it sets direction, attributes, password masking,
     * the indicator watcher, and the restyled hint.
     */
    private void init(Context context, AttributeSet attrs) {
        if (this.isInEditMode()) {
            return;
        }
        mTextSize = getTextSize();
        this.mLeftToRight = true;
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            this.mLeftToRight = false;
            // Only an input type exactly equal to the password variation, alone or with the text
            // class, gets RTL direction and right gravity. For example, the class plus the
            // password variation gives 0x81 and matches; adding any other flag does not.
            if (super.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                    super.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                setTextDirection(TEXT_DIRECTION_RTL);
                setGravity(Gravity.RIGHT);
            }
        }
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StretchView);
            // The dimension is truncated to whole pixels; the default of -1 leaves the width
            // uncapped.
            mMaxWidth = (int) typedArray.getDimension(1, -1);
            splitHintFontStart = typedArray.getInt(3, -1);
            splitHintFontEnd = typedArray.getInt(2, -1);
            typedArray.recycle();
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.EvernoteEditText);
            mPasswordHideShow = typedArray.getBoolean(0, false);
            // Read as a plain int colour; the default of 0 means no tint.
            mPasswordRevealTint = typedArray.getInt(1, 0);
            typedArray.recycle();
        }
        try {
            if (mPasswordHideShow) {
                mVisibilityIndicatorShow = R.drawable.ic_visibility_grey_900_24dp;
                mVisibilityIndicatorHide = R.drawable.ic_visibility_off_grey_900_24dp;
                mIsShowingPassword = false;
                maskPassword();
                if (!TextUtils.isEmpty(getText())) {
                    showPasswordVisibilityIndicator(false);
                }
            }
        } catch (Exception e) {
            mPasswordHideShow = false;
        }
        // Registered through super, so it stays out of mTextWatcherList and is never detached. It
        // shows the indicator when the text is non-empty and hides it when empty.
        super.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mPasswordHideShow) {
                    if (s.length() > 0) {
                        showPasswordVisibilityIndicator(true);
                    } else {
                        showPasswordVisibilityIndicator(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // don't do anything
            }

            @Override
            public void afterTextChanged(Editable s) {
                // don't do anything
            }
        });
        // Puts the current text through setText again after the watcher is in place.
        setText(this.getText());
        // Restyles the hint only when XML gave a non-empty one.
        if (!TextUtils.isEmpty(super.getHint())) {
            setPuckHint(super.getHint());
        }
    }

    /**
     * An out-of-range index, such as 10 on a 5-character text, is logged instead of thrown, and
     * the selection stays as it was.
     */
    @Override
    public void setSelection(int index) {
        try {
            super.setSelection(index);
        } catch (Exception ex) {
            LOGGER.debug("setSelection::error" + ex.toString(), ex);
        }
    }

    @Override
    public void setSelection(int start, int stop) {
        try {
            super.setSelection(start, stop);
        } catch (Exception ex) {
            LOGGER.debug("setSelection::error" + ex.toString(), ex);
        }
    }

    /**
     * Never returns null; a missing hint reads as "".
     */
    @Override
    public CharSequence getHint() {
        CharSequence hint = super.getHint();
        return hint == null ? "" : hint;
    }

    @Nullable
    public OnAutofillListener mAutofillListener = null;

    /**
     * Both overloads call super first, so the listener runs after the value has been applied to
     * the view.
     */
    @Override
    public void autofill(@NonNull SparseArray<AutofillValue> values) {
        super.autofill(values);
        if (mAutofillListener != null) {
            mAutofillListener.onAutofill(values);
        }
    }

    /**
     * This will be called when the Autofill framework decides to fill in one field, while ignoring the others.
     */
    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);

        if (mAutofillListener != null) {
            // A single value is wrapped in a one-entry array at key 0, so the listener sees the
            // same type in both cases.
            SparseArray<AutofillValue> map = new SparseArray<>(1);
            map.append(0, value);
            mAutofillListener.onAutofill(map);
        }
    }

    public void setOnAutofillListener(@Nullable OnAutofillListener onAutofillListener) {
        mAutofillListener = onAutofillListener;
    }

    public void setTintColor(@ColorInt int tintColor) {
        mPasswordRevealTint = tintColor;
    }

    /**
     * Handles the password toggle first, then tappable links, and otherwise defers to the
     * superclass. Any Throwable, for example when no layout exists yet, returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {
            int action = event.getAction();

            // The toggle area is measured from the view's end edge in screen pixels. It is 40,
            // plus the end padding, plus the indicator width. For a view at screen x 100 that is
            // 500 wide, with right padding 16 and a 48-wide icon, deltaX is 104, and an ACTION_UP
            // at raw x 520 or more toggles.
            if (mPasswordHideShow && event.getAction() == MotionEvent.ACTION_UP && mShowPasswordDrawableEnd != null) {
                Rect bounds = mShowPasswordDrawableEnd.getBounds();
                final int x = (int) event.getRawX();
                int deltaX = 40;
                final int wPadding = mLeftToRight ? getPaddingRight() : getPaddingLeft();
                deltaX += wPadding;
                deltaX += bounds.width();
                final int[] location = new int[2];
                this.getLocationOnScreen(location);

                if (mLeftToRight && (x >= (location[0] + this.getWidth() - deltaX)) ||
                        (!mLeftToRight && (x <= (location[0] + deltaX)))) {
                    togglePasswordVisibility();
                    // The event is turned into a cancel before the superclass sees it, so the tap
                    // does not also move the cursor or count as a click.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return super.onTouchEvent(event);
                }
            }

            // The touch point is turned into a text offset by removing padding and adding scroll,
            // then querying the layout.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= this.getTotalPaddingLeft();
                y -= this.getTotalPaddingTop();

                x += this.getScrollX();
                y += this.getScrollY();

                Layout layout = this.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                Editable editableText = this.getEditableText();
                ClickableSpan link[] = editableText.getSpans(off, off, ClickableSpan.class);
                // The x-range check stops a tap past the end of a line, which maps to that line's
                // last offset, from hitting a link there.
                if (link != null && link.length > 0 && (x >= 0) && x <= layout.getLineWidth(line)) {
                    if (action == MotionEvent.ACTION_UP) {
                        // A link is opened on release and the event is consumed. On press, the
                        // link's text is selected and the press still reaches the superclass.
                        link[0].onClick(this);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // Select the text that belongs to the touched clickable span
                        Selection.setSelection(editableText,
                                editableText.getSpanStart(link[0]),
                                editableText.getSpanEnd(link[0]));
                        return super.onTouchEvent(event);
                    }
                    return true;
                }
            }
            return super.onTouchEvent(event);
        } catch (Throwable e) {
            return false;
        }
    }

    public final void maskPassword() {
        this.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * The selection is saved before changing the transformation and put back afterwards. The flag
     * is flipped before the icon is redrawn, so the icon always offers the opposite state.
     */
    public final void togglePasswordVisibility() {
        int start = this.getSelectionStart();
        int end = this.getSelectionEnd();
        if (mIsShowingPassword) {
            maskPassword();
        } else {
            unmaskPassword();
        }
        this.setSelection(start, end);
        mIsShowingPassword = !mIsShowingPassword;
        showPasswordVisibilityIndicator(true);
    }

    public final void unmaskPassword() {
        this.setTransformationMethod(null);
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom. The indicator takes the right slot
     * in LTR and the left slot in RTL, and the other three are kept. When showing, the "hide" icon
     * is used if the password is visible and the "show" icon if not. mutate() keeps tinting from
     * changing other users of the same drawable.
     */
    public void showPasswordVisibilityIndicator(final boolean show) {
        Drawable[] compoundDrawables = this.getCompoundDrawables();
        Drawable startOfText = compoundDrawables[0];
        Drawable topOfText = compoundDrawables[1];
        Drawable end = compoundDrawables[2];
        Drawable bottomOfText = compoundDrawables[3];
        Drawable visibilityIndicator;

        if (show) {
            visibilityIndicator = ContextCompat.getDrawable(this.getContext(),
                    mIsShowingPassword ? mVisibilityIndicatorHide : mVisibilityIndicatorShow);
            //then set the tint
            visibilityIndicator.mutate();
            if (mPasswordRevealTint == 0) {
                setCompoundDrawablesWithIntrinsicBounds(mLeftToRight ? startOfText : visibilityIndicator, topOfText,
                        mLeftToRight ? visibilityIndicator : end, bottomOfText);
            } else {
                visibilityIndicator = DrawableCompat.wrap(visibilityIndicator);
                DrawableCompat.setTint(visibilityIndicator, mPasswordRevealTint);
                setCompoundDrawablesWithIntrinsicBounds(mLeftToRight ? startOfText : visibilityIndicator, topOfText,
                        mLeftToRight ? visibilityIndicator : end, bottomOfText);
            }
        } else {
            setCompoundDrawablesWithIntrinsicBounds(mLeftToRight ? startOfText : null, topOfText,
                    mLeftToRight ? null : end, bottomOfText);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Records the drawable on the end side whenever one is set, including through
        // setCompoundDrawablesWithIntrinsicBounds. A null on that side leaves the previous value
        // in place.
        if (mLeftToRight && right != null) {
            mShowPasswordDrawableEnd = right;
        } else if(!mLeftToRight && left != null) {
            mShowPasswordDrawableEnd = left;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

} //EvernoteEditText
