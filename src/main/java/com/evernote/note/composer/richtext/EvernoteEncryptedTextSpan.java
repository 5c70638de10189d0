/*
 * Replaces encrypted note text with a fixed-width indicator image while keeping the encrypted
 * payload, cipher, cipher length and hint on the span. getSize reserves ENCRYPTED_VIEW_SIZE_IN_PX
 * whatever the covered text is. draw scales the indicator bitmap into that width and into the line
 * height minus padding. Parcelling writes a presence byte and the string for each of the four
 * values, in the same order as the decrypted span. mPersisted and mBitmap are not written.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ReplacementSpan;

import com.evernote.Evernote;
import com.obnevio.everconnection.R;

public class EvernoteEncryptedTextSpan extends ReplacementSpan implements EvernoteCustomSpan {
	
	/**
	 * Read from resources once, when the class loads, so the application context must be available
	 * before this class is first used.
	 */
	public static final int ENCRYPTED_VIEW_SIZE_IN_PX = (int) Evernote.getEvernoteApplicationContext().getResources().getDimension(
			R.dimen.encrypted_view_width);
	
	public static final String DEFAULT_STR = ". ";
	
	/**
	 * Pixels trimmed from both the top and the bottom of the line box when the image is drawn.
	 */
	public static final int PADDING = 3;
	
	public String mEncryptedText;
	
	public String mCipher;
	
	public String mCipherLen;
	
	public String mHint;
	
	public boolean mPersisted;
	
	/**
	 * Decoded on the first draw and then reused for every later draw of this span instance.
	 */
	public Bitmap mBitmap;
	
	public EvernoteEncryptedTextSpan(String encryptedText, String cipher, String cipherLen, String hint) {
		mEncryptedText = encryptedText;
		mCipher = cipher;
		mCipherLen = cipherLen;
		mHint = hint;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// fm is left untouched, so the span does not change line height, and its width is the same
		// however many characters it covers.
		return ENCRYPTED_VIEW_SIZE_IN_PX;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(Evernote.getEvernoteApplicationContext().getResources(), R.drawable.text_encryption_indicator);
		}
		
		// The whole bitmap is stretched into the destination box; for a line with top 0 and bottom
		// 40 it fills y 3 to 37 and runs ENCRYPTED_VIEW_SIZE_IN_PX pixels from x.
		Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		RectF dst = new RectF(x, top + PADDING, x + ENCRYPTED_VIEW_SIZE_IN_PX, bottom - PADDING);
		canvas.drawBitmap(mBitmap, src, dst, paint);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Field order must stay in step with the Parcel constructor below.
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

	public static final Parcelable.Creator<EvernoteEncryptedTextSpan> CREATOR =
			new Parcelable.Creator<EvernoteEncryptedTextSpan>() {

				@Override
				public EvernoteEncryptedTextSpan createFromParcel(Parcel parcel) {
					return new EvernoteEncryptedTextSpan(parcel);
				}

				@Override
				public EvernoteEncryptedTextSpan[] newArray(int size) {
					return new EvernoteEncryptedTextSpan[size];
				}
			};
	
	public EvernoteEncryptedTextSpan(Parcel parcel) {
		// Any byte other than 1 leaves that field null; mBitmap starts null and is decoded again
		// on the next draw.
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
		return ENCRYPTED_SPAN_ID;
	}
	
}
