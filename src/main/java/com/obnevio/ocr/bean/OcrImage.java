/*
 * Holds one image's recognition state: the file path, the recognized text, a type code from
 * OcrIdentifyType, and two view-only fields for the thumbnail and the selection flag. The object
 * can cross process or component boundaries through a Parcel. Only path, text and type are
 * parceled, so the thumbnail and selection are lost on the way and must be restored by the
 * receiver.
 */
package com.obnevio.ocr.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Objects;

public class OcrImage implements Parcelable {
    private String imagePath;
    private String text;
    /**
     * transient keeps thumbnail and selected out of Java and Gson serialization, and the parcel
     * methods skip them too, so an unparceled copy has a null thumbnail and selected false.
     */
    private transient Bitmap thumbnail;
    private transient boolean selected;

    /**
     * 识别状态{@link com.obnevio.ocr.identify.OcrIdentifyType}
     */
    private int type = 0;

    public OcrImage() {
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(this == obj) {
            return true;
        }

        if(!(obj instanceof OcrImage)) {
            return false;
        }

        OcrImage o = (OcrImage) obj;
        // Equality uses only path, text and type, so two objects that differ only in thumbnail or
        // selection compare equal.
        return Objects.equals(imagePath, o.getImagePath()) && Objects.equals(text, o.getText()) && type == o.getType();
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getText() {
        return text;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in OcrImage(Parcel): path, then text, then
        // type. Adding a field means changing both in the same position.
        dest.writeString(imagePath);
        dest.writeString(text);
        dest.writeInt(type);
    }

    public OcrImage(Parcel in) {
        imagePath = in.readString();
        text = in.readString();
        type = in.readInt();
    }

    public static final Parcelable.Creator<OcrImage> CREATOR = new Parcelable.Creator<OcrImage>() {
        @Override
        public OcrImage createFromParcel(Parcel in) {
            return new OcrImage(in);
        }

        @Override
        public OcrImage[] newArray(int size) {
            return new OcrImage[size];
        }
    };
}
