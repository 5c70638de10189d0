/*
 * Lets a CharSequence, including this app's custom spans, travel in a Parcel. Writing puts a 1 or
 * 0 presence flag, then the text via TextUtils, then a block of custom spans, each with its id,
 * range and own payload. Reading mirrors that order. The span block is read only after text is
 * present, and spans are reattached only to Spannable text. Each span id selects one span class to
 * rebuild.
 */
package com.evernote.note.composer.undo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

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

public class ParcelableSpannedText implements Parcelable {

    public static final String TAG = "ParcelableSpannedText";

    /**
     * Null means no text; it travels as a 0 flag and reads back as null.
     */
    public CharSequence mSpanText = null;

    public ParcelableSpannedText(CharSequence spanText) {
        mSpanText = spanText;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ParcelableSpannedText createFromParcel(Parcel source) {
            return new ParcelableSpannedText(source);
        }

        @Override
        public ParcelableSpannedText[] newArray(int size) {
            return new ParcelableSpannedText[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (null != mSpanText) {
            dest.writeInt(1);
            TextUtils.writeToParcel(mSpanText, dest, flags);
            // Custom spans follow the text in the same parcel so the reader can reattach them by
            // their offsets.
            writeCustomSpans(dest, flags);

        } else {
            dest.writeInt(0);
        }
    }

    public final void writeCustomSpans(Parcel dest, int flags) {
        if (!(mSpanText instanceof Spanned)) {
            // A count of 0 is still written because the reader expects a count after the text,
            // keeping the stream aligned.
            dest.writeInt(0);
            return;
        }
        Spanned spannedText = (Spanned) mSpanText;
        EvernoteCustomSpan[] customSpans = spannedText.getSpans(0, spannedText.length(), EvernoteCustomSpan.class);
        if ((null == customSpans) || (0 == customSpans.length)) {
            dest.writeInt(0);
            return;
        }

        // For example one span over "hello" at 0..5 writes count 1, then its id, 0, 5, then the
        // span's own fields.
        dest.writeInt(customSpans.length);

        for (EvernoteCustomSpan currSpan : customSpans) {

            int spanId = currSpan.getSpanId();
            int startIndex = spannedText.getSpanStart(currSpan);
            int endIndex = spannedText.getSpanEnd(currSpan);

            dest.writeInt(spanId);
            dest.writeInt(startIndex);
            dest.writeInt(endIndex);
            currSpan.writeToParcel(dest, flags);
        }
    }

    public ParcelableSpannedText(Parcel in) {
        int hasText = in.readInt();
        if (1 == hasText) {
            // When the flag is not 1, mSpanText stays null and no span block is read, matching
            // what the writer emits for null text.
            mSpanText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            readCustomSpans(in);
        }
    }

    public final void readCustomSpans(Parcel in) {
        int customSpanCount = in.readInt();
        if (0 == customSpanCount) {
            return;
        }

        // Spans can be attached only when the text read back is Spannable.
        if (!(mSpanText instanceof Spannable)) {
            return;
        }
        Spannable spannedText = (Spannable) mSpanText;

        for (int i = 0; i < customSpanCount; ++i) {

            int spanId = in.readInt();
            int startIndex = in.readInt();
            int endIndex = in.readInt();

            Object span = null;

            // Each EvernoteCustomSpan id maps to one span class. Any other id yields no span; it is
            // logged and skipped.
            switch (spanId) {
                case EvernoteCustomSpan.ENCRYPTED_SPAN_ID:
                    span = new EvernoteEncryptedTextSpan(in);
                    break;

                case EvernoteCustomSpan.DECRYPTED_SPAN_ID:
                    span = new EvernoteDecryptedTextSpan(in);
                    break;

                case EvernoteCustomSpan.READ_ONLY_SPAN_ID:
                    span = new EvernoteReadOnlySpan(in);
                    break;

                case EvernoteCustomSpan.IMAGE_SPAN_ID:
                    span = new EvernoteImageSpan(in);
                    break;

                case EvernoteCustomSpan.RELATIVE_SPAN_ID:
                    span = new EvernoteRelativeSizeSpan(in);
                    break;

                case EvernoteCustomSpan.UNSUPPORTED_SPAN_ID:
                    span = new HtmlToSpannedConverter.UnsupportedSpan(in);
                    break;

                case EvernoteCustomSpan.BLOCKQUOTE_SPAN_ID:
                    span = new EvernoteBlockQuoteSpan(in);
                    break;

                case EvernoteCustomSpan.ABSOLUTE_SPAN_ID:
                    span = new EvernoteAbsoluteSizeSpan(in);
                    break;

                case EvernoteCustomSpan.ALIGNMENT_SPAN_ID:
                    span = new EvernoteAlignmentSpan(in);
                    break;
                default:
                    break;
            }

            if (null == span) {
                Logger.v("invalid custom span id:" + spanId);
                continue;
            }

            // If reading the EvernoteRelativeSizeSpan, and there is no additional size span applied,
            // also apply a plain RelativeSizeSpan with the same proportion.
            if (spanId == 1004) {
                // Checks the same range for existing size spans; a plain RelativeSizeSpan is added
                // only when neither relative nor absolute ones are there, so sizes do not stack.
                RelativeSizeSpan[] relativeSpans = spannedText.getSpans(startIndex, endIndex, RelativeSizeSpan.class);
                if (null == relativeSpans || relativeSpans.length == 0) {
                    AbsoluteSizeSpan[] absoluteSpans = spannedText.getSpans(startIndex, endIndex, AbsoluteSizeSpan.class);
                    if (null == absoluteSpans || absoluteSpans.length == 0) {
                        float proportion = ((EvernoteRelativeSizeSpan) span).mProportion;
                        spannedText.setSpan(new RelativeSizeSpan(proportion), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge from extending the span.
            spannedText.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
