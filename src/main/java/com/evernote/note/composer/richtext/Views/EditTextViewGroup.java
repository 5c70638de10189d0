/*
 * A plain text row whose single inflated EvernoteEditText is both root and editor.
 * EditTextRVGSavedInstance writes the parent's fields, the caret, a text-present flag, the text
 * through TextUtils, and then Evernote custom spans as records of id, start, end and span payload.
 * Its Parcel constructor reads these back in the same order and rebuilds each span from its id.
 * Enter is left to the parent layout by returning null, and split also returns null.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.EvernoteAbsoluteSizeSpan;
import com.evernote.note.composer.richtext.EvernoteAlignmentSpan;
import com.evernote.note.composer.richtext.EvernoteBlockQuoteSpan;
import com.evernote.note.composer.richtext.EvernoteCustomSpan;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.EvernoteRelativeSizeSpan;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

/**
 * Default rich text view group whose layout is a single EvernoteEditText. This is the most basic rich text view edit
 * group that layers on top of an EvernoteEditText view for text edits.
 */
public class EditTextViewGroup extends RichViewGroupImpl {

    static final public Logger LOGGER = Logger.getLogger(EditTextViewGroup.class.getSimpleName());

    static public final String VIEW_TYPE = "EditTextViewGroup";

    static public class EditTextRVGSavedInstance extends RVGSavedInstance {
        static final public Parcelable.Creator CREATOR = new Parcelable.Creator(){
            @Override
            public EditTextRVGSavedInstance createFromParcel(Parcel source) {
                return new EditTextRVGSavedInstance(source);
            }

            @Override
            public EditTextRVGSavedInstance[] newArray(int size) {
                return new EditTextRVGSavedInstance[size];
            }
        };

        /**
         * Null means the saved row had no text; the parcel then stores a 0 flag and no text or
         * spans.
         */
        public CharSequence mSpanText = null;
        public int mSelectStart;

        public EditTextRVGSavedInstance(long tmpID, boolean hasFocus, CharSequence spanText, int selectStart) {
            super(tmpID, hasFocus);

            mViewType = VIEW_TYPE;
            mSpanText = spanText;
            mSelectStart = selectStart;
        }

        /**
         * Only spans that implement EvernoteCustomSpan are written: first a count, then id, start,
         * end and the span's own payload for each one. Text that is not Spanned, or has no such
         * spans, writes a single 0, which the reader takes as a count of zero.
         */
        public final void writeCustomSpans(Parcel parcel, int flags) {
            if(!(mSpanText instanceof Spanned)) {
                parcel.writeInt(0);
                return;
            }
            Spanned spanText = (Spanned) mSpanText;
            EvernoteCustomSpan[] spans = spanText.getSpans(0, spanText.length(), EvernoteCustomSpan.class);
            if(spans == null || spans.length == 0) {
                parcel.writeInt(0);
                return;
            }
            parcel.writeInt(spans.length);
            for(EvernoteCustomSpan span : spans) {
                parcel.writeInt(span.getSpanId());
                int start = spanText.getSpanStart(span);
                int end = spanText.getSpanEnd(span);
                parcel.writeInt(start);
                parcel.writeInt(end);
                span.writeToParcel(parcel, flags);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is base fields, caret, flag, text, then custom spans. The Parcel
            // constructor must read in the same order.
            super.writeToParcel(dest, flags);
            dest.writeInt(mSelectStart);
            if(mSpanText != null) {
                dest.writeInt(1);
                TextUtils.writeToParcel(mSpanText, dest, flags);
                writeCustomSpans(dest, flags);
            } else {
                dest.writeInt(0);
            }
        }

        public final void readCustomSpans(Parcel parcel) {
            int spanCount = parcel.readInt();
            // A zero count returns before anything else is read, which matches the writer's single
            // 0.
            if(spanCount == 0) return;
            if(!(mSpanText instanceof Spannable)) return;
            Spannable spanText = (Spannable) mSpanText;

            for(int i = 0; i < spanCount; i++){
                int spanId = parcel.readInt();
                int start = parcel.readInt();
                int end = parcel.readInt();
                Object span = null;
                // Each id selects the span class whose Parcel constructor reads that span's
                // payload. An unknown id leaves span null, and it is logged and not attached.
                switch(spanId) {
                    case 1000:
                        span = new EvernoteEncryptedTextSpan(parcel);
                        break;
                    case 1001:
                        span = new EvernoteDecryptedTextSpan(parcel);
                        break;
                    case 1002:
                        span = new EvernoteReadOnlySpan(parcel);
                        break;
                    case 1003:
                        span = new EvernoteImageSpan(parcel);
                        break;
                    case 1004:
                        span = new EvernoteRelativeSizeSpan(parcel);
                        break;
                    case 1005:
                        span = new HtmlToSpannedConverter.UnsupportedSpan(parcel);
                        break;
                    case 1006:
                        span = new EvernoteBlockQuoteSpan(parcel);
                        break;
                    case 1007:
                        span = new EvernoteAbsoluteSizeSpan(parcel);
                        break;
                    case 1008:
                        span = new EvernoteAlignmentSpan(parcel);
                        break;
                    default:
                        break;
                }
                if(span == null) {
                    LOGGER.error("invalid custom span id:" + spanId);
                } else {
                    // Add a plain RelativeSizeSpan only when no size span covers the range yet
                    if(spanId == 1004) {
                        // For relative size spans, a plain RelativeSizeSpan with the same
                        // proportion is added only when nothing in the range already sets a
                        // relative or absolute size. This check runs before the restored span
                        // itself is attached below.
                        RelativeSizeSpan[] relSpans = spanText.getSpans(start, end, RelativeSizeSpan.class);
                        if(relSpans == null || relSpans.length == 0){
                            AbsoluteSizeSpan[] absSpans = spanText.getSpans(start, end, AbsoluteSizeSpan.class);
                            if(absSpans == null || absSpans.length == 0) {
                                float p = ((EvernoteRelativeSizeSpan)span).mProportion;
                                spanText.setSpan(new RelativeSizeSpan(p), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    spanText.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        public EditTextRVGSavedInstance(Parcel in) {
            super(in);
            mSelectStart = in.readInt();
            int hasText = in.readInt();
            if(hasText == 1) {
                // Reads back the text that TextUtils.writeToParcel wrote; the custom span records
                // follow it.
                mSpanText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                readCustomSpans(in);
            }
        }
    }

    public EditTextViewGroup(Context context, ViewGroup parentVG) {
        super(context, parentVG);
        LayoutInflater inflater = SystemService.layoutInflater(context);
        // The view is inflated without being attached; the factory adds it to the parent later.
        mTextEditor = (EvernoteEditText) inflater.inflate(R.layout.text_richtext_view, parentVG, false);
        initEvernoteEditTextFilters();
    }

    @Override
    public View getRootView() {
        // The EditText view is both the root and editor views
        return mTextEditor;
    }

    @Override
    public RVGSavedInstance getSavedInstance() {
        Spannable text = (Spannable) mTextEditor.getText();
        // The selection end is saved as the caret, so a range selection is restored collapsed at
        // its end.
        int selectionStart = mTextEditor.getSelectionEnd();
        return new EditTextRVGSavedInstance(mGroupTempId, getRootView().hasFocus(), text.subSequence(0, text.length()), selectionStart);
    }

    @Override
    public String getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public void getENML(boolean addDivTag, StringBuilder destStrBuilder) {
        // The div wrapper is written only on request, around the editor's HTML.
        if(addDivTag){
            destStrBuilder.append("<div>");
        }
        mTextEditor.getHTML(destStrBuilder);
        if(addDivTag) {
            destStrBuilder.append("</div>");
        }
    }

    @Override
    public IRichViewGroup.KeyResult handleEnterKeyPress(RichViewGroupFactory factory) {
        // By not consuming the event, let parent layout handle the event now.
        return null;
    }

    @Override
    public IRichViewGroup split(Context context, ViewGroup parentVG) {
        // No split for plain text views
        return null;
    }
}
