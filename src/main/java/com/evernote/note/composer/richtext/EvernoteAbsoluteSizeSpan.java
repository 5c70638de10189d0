/*
 * Carries a font size string as a parcelable custom span with span id 1007.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteAbsoluteSizeSpan implements EvernoteCustomSpan {
   public static final Parcelable.Creator<EvernoteAbsoluteSizeSpan> CREATOR = new Parcelable.Creator<EvernoteAbsoluteSizeSpan>() {
      public EvernoteAbsoluteSizeSpan createFromParcel(Parcel source) {
         return new EvernoteAbsoluteSizeSpan(source);
      }

      public EvernoteAbsoluteSizeSpan[] newArray(int size) {
         return new EvernoteAbsoluteSizeSpan[size];
      }
   };
   public String mSize;

   public EvernoteAbsoluteSizeSpan(String size) {
      this.mSize = size;
   }

   public int describeContents() {
      return 0;
   }

   /**
    * A leading flag byte records whether mSize is set, so a null size is written as a single 0 and
    * read back as null.
    */
   public void writeToParcel(Parcel out, int flags) {
      if (this.mSize == null) {
         out.writeByte((byte)0);
      } else {
         out.writeByte((byte)1);
         out.writeString(this.mSize);
      }

   }

   /**
    * Must read in the order writeToParcel writes: the flag byte, then the string only when the
    * flag is 1.
    */
   public EvernoteAbsoluteSizeSpan(Parcel in) {
      if (in.readByte() == 1) {
         this.mSize = in.readString();
      }

   }

   public int getSpanId() {
      return 1007;
   }
}
