/*
 * Carries an optional style string for a block-quote span and round-trips it through an Android
 * Parcel, reporting BLOCKQUOTE_SPAN_ID as its kind. writeToParcel writes a presence byte before
 * the string and the Parcel constructor reads that same byte first, so the two must change
 * together.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Evernote block quote span.
 */
public class EvernoteBlockQuoteSpan implements EvernoteCustomSpan {
	
	public String mStyle;
	
	public EvernoteBlockQuoteSpan(String style) {
		mStyle = style;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A 0 byte stands for a null style, so no string follows; for example null writes just 0,
		// while "x" writes 1 and then "x".
		if (mStyle == null) {
			parcel.writeByte((byte) 0);
		} else {
			parcel.writeByte((byte) 1);
			parcel.writeString(mStyle);
		}
	}
	
	@Override
	public int getSpanId() {
		return BLOCKQUOTE_SPAN_ID;
	}
	
	public static final Parcelable.Creator<EvernoteBlockQuoteSpan> CREATOR =
			new Parcelable.Creator<EvernoteBlockQuoteSpan>() {

				@Override
				public EvernoteBlockQuoteSpan createFromParcel(Parcel parcel) {
					return new EvernoteBlockQuoteSpan(parcel);
				}

				@Override
				public EvernoteBlockQuoteSpan[] newArray(int size) {
					return new EvernoteBlockQuoteSpan[size];
				}
			};
	
	public EvernoteBlockQuoteSpan(Parcel parcel) {
		// Any byte other than 1 leaves mStyle null.
		if (parcel.readByte() == (byte) 1) {
			mStyle = parcel.readString();
		}
	}

}
