/*
 * Marks decrypted text while keeping the encrypted payload, cipher, cipher length and hint it came
 * from attached to the span. updateDrawState is empty, so the span does not change how the text
 * looks. writeToParcel writes each of the four strings as a presence byte followed by the string
 * when it is non-null, and the Parcel constructor reads them back in the same order. mPersisted is
 * not parcelled, so a restored span has it false.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class EvernoteDecryptedTextSpan extends CharacterStyle implements EvernoteCustomSpan {
	
	public static final int BACKGROUND_COLOR = Color.parseColor("#dfdfdf");
	
	public String mEncryptedText;
	
	public String mCipher;
	
	public String mCipherLen;
	
	public String mHint;
	
	public boolean mPersisted;
	
	public EvernoteDecryptedTextSpan(String encryptedText, String cipher, String cipherLen, String hint) {
		mEncryptedText = encryptedText;
		mCipher = cipher;
		mCipherLen = cipherLen;
		mHint = hint;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Write order must match the Parcel constructor: encrypted text, cipher, cipher length,
		// hint. For example, when only the hint is set this writes 0, 0, 0, 1 and then the hint.
		if (mEncryptedText != null) {
			parcel.writeByte((byte) 1);
			parcel.writeString(mEncryptedText);
		} else {
			parcel.writeByte((byte) 0);
		}
		
		if (mCipher != null) {
			parcel.writeByte((byte) 1);
			parcel.writeString(mCipher);
		} else {
			parcel.writeByte((byte) 0);
		}
		
		if (mCipherLen != null) {
			parcel.writeByte((byte) 1);
			parcel.writeString(mCipherLen);
		} else {
			parcel.writeByte((byte) 0);
		}
		
		if (mHint != null) {
			parcel.writeByte((byte) 1);
			parcel.writeString(mHint);
		} else {
			parcel.writeByte((byte) 0);
		}
	}

	public static final Parcelable.Creator<EvernoteDecryptedTextSpan> CREATOR =
			new Parcelable.Creator<EvernoteDecryptedTextSpan>() {

				@Override
				public EvernoteDecryptedTextSpan createFromParcel(Parcel parcel) {
					return new EvernoteDecryptedTextSpan(parcel);
				}

				@Override
				public EvernoteDecryptedTextSpan[] newArray(int size) {
					return new EvernoteDecryptedTextSpan[size];
				}
			};
	
	public EvernoteDecryptedTextSpan(Parcel parcel) {
		// Each flag byte is read before its string; any byte other than 1 leaves that field null.
		if (parcel.readByte() == (byte) 1) {
			mEncryptedText = parcel.readString();
		}
		if (parcel.readByte() == (byte) 1) {
			mCipher = parcel.readString();
		}
		if (parcel.readByte() == (byte) 1) {
			mCipherLen = parcel.readString();
		}
		if (parcel.readByte() == (byte) 1) {
			mHint = parcel.readString();
		}
	}
	
	@Override
	public int getSpanId() {
		return DECRYPTED_SPAN_ID;
	}
	
}
