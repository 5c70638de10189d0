/*
 * Parcelable base state for any rich view group: its type key, whether it had focus, and an id.
 * The three fields are written and read in the same order, and subclasses append their own fields
 * after them.
 */
package com.evernote.note.composer.richtext.Views;

import android.os.Parcel;
import android.os.Parcelable;

public class RVGSavedInstance implements Parcelable {
	public String mViewType=null;
	public boolean mHasFocus=false;
	public long mViewGroupId=0;
	
	public RVGSavedInstance(long viewGroupId, boolean hasFocus) {
		super();
		this.mHasFocus = hasFocus;
		// An id of 0 is replaced with System.nanoTime(), so state created without an id still gets
		// a time-based one.
		this.mViewGroupId = viewGroupId!=0 ? viewGroupId : System.nanoTime();
	}
	
	public String getViewType() {
    	return mViewType;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mViewType);        
        out.writeInt(mHasFocus ? 1 : 0);
        out.writeLong(mViewGroupId);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public RVGSavedInstance createFromParcel(Parcel in) {
            return new RVGSavedInstance(in);
        }

        @Override
        public RVGSavedInstance[] newArray(int size) {
            return new RVGSavedInstance[size];
        }
    };

    public RVGSavedInstance(Parcel in) {
    	mViewType=in.readString();        
        // The Parcel constructor keeps the stored id as it is, even 0, because it does not go
        // through the nanoTime substitution.
        mHasFocus=in.readInt()>0 ? true : false;
        mViewGroupId=in.readLong();
    }

}
