/*
 * Carries an alignment style string as a parcelable custom span with span id 1008.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteAlignmentSpan implements EvernoteCustomSpan {
   public static final Parcelable.Creator<EvernoteAlignmentSpan> CREATOR = new Parcelable.Creator<EvernoteAlignmentSpan>() {
      public EvernoteAlignmentSpan createFromParcel(Parcel source) {
         return new EvernoteAlignmentSpan(source);
      }

      public EvernoteAlignmentSpan[] newArray(int size) {
         return new EvernoteAlignmentSpan[size];
      }
   };
   /**
    * Not written to the parcel, so a span restored from one has it set to false.
    */
   public boolean mPersisted;
   public String mStyle;

   public EvernoteAlignmentSpan(String style) {
      this.mStyle = style;
   }

   public int describeContents() {
      return 0;
   }

   /**
    * The flag byte before the string lets a null style round-trip: 0 alone for null, otherwise 1
    * followed by the string.
    */
   public void writeToParcel(Parcel out, int flags) {
      if (this.mStyle == null) {
         out.writeByte((byte)0);
      } else {
         out.writeByte((byte)1);
         out.writeString(this.mStyle);
      }

   }

   /**
    * Reads the flag byte and the string in writeToParcel's order; any flag other than 1 leaves
    * mStyle null.
    */
   public EvernoteAlignmentSpan(Parcel in) {
      if (in.readByte() == 1) {
         this.mStyle = in.readString();
      }

   }

   public int getSpanId() {
      return 1008;
   }
}
