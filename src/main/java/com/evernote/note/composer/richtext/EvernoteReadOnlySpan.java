/*
 * Marker span with id 1002 that changes nothing in how text is drawn and holds no state, so
 * parcelling writes nothing and reading back yields a fresh, equivalent instance.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class EvernoteReadOnlySpan extends CharacterStyle implements EvernoteCustomSpan {

    /**
     * Left empty so the span can sit in the text as a tag without altering its appearance.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        //no op
    }

    @Override
    public int getSpanId() {
        return 1002;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // nop
    }

    public static final Parcelable.Creator<EvernoteReadOnlySpan> CREATOR = new Parcelable.Creator<EvernoteReadOnlySpan>() {

        @Override
        public EvernoteReadOnlySpan createFromParcel(Parcel parcel) {
            return new EvernoteReadOnlySpan(parcel);
        }

        @Override
        public EvernoteReadOnlySpan[] newArray(int size) {
            return new EvernoteReadOnlySpan[size];
        }
    };

    public EvernoteReadOnlySpan() {

    }

    /**
     * Reads nothing, to match writeToParcel, which writes nothing.
     */
    public EvernoteReadOnlySpan(Parcel parcel) {
        // nop
    }
}
