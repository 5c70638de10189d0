/*
 * Typed wrapper around a Bundle that carries the data for a business card flow: note GUID, image
 * result, cooperation space GUID, tags and notebook metadata. Each setter writes into the single
 * backing bundle and returns this, so calls can be chained, and each getter reads from that
 * bundle. Instances can start empty, be copied from a MagicIntent, or wrap an Intent's extras, and
 * they are parcelled as that one bundle.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.util.ArrayList;
import java.util.List;

public final class MagicBusinessCardIntent implements Parcelable {

    // bundle keys
    public static final String NOTE_GUID = "NOTE_GUID";
    public static final String MAGIC_IMAGE_RESULT = "MAGIC_IMAGE_RESULT";
    public static final String COOPERATION_SPACE_GUID = "COOPERATION_SPACE_GUID";
    public static final String TAG_LIST = "TAG_LIST";

    public static MagicBusinessCardIntent createEmpty() {
        return new MagicBusinessCardIntent(new Bundle());
    }

    /**
     * Copies four fields only; the image result is not part of MagicIntent and must be added later
     * with setImageResult.
     */
    public static MagicBusinessCardIntent fromMagicIntent(@NonNull MagicIntent magicIntent) {
        return createEmpty()
                .setNotebookMetaData(magicIntent.getNotebookMetaData())
                .setTags(magicIntent.getTags())
                .setNoteGuid(magicIntent.getNoteGuid())
                .setCooperationSpaceGuid(magicIntent.getCooperationSpaceGuid());
    }

    public static MagicBusinessCardIntent wrap(@NonNull Intent intent) {
        // An intent without extras yields a null bundle here, which the constructor replaces with
        // an empty one.
        return new MagicBusinessCardIntent(intent.getExtras());
    }

    public static final Creator<MagicBusinessCardIntent> CREATOR = new Creator<MagicBusinessCardIntent>() {
        @Override
        public MagicBusinessCardIntent createFromParcel(Parcel source) {
            // Reads the bundle with the Creator's class loader so that Parcelable values inside
            // it, such as MagicImageResult, can be recreated.
            return new MagicBusinessCardIntent(source.readBundle(getClass().getClassLoader()));
        }

        @Override
        public MagicBusinessCardIntent[] newArray(int size) {
            return new MagicBusinessCardIntent[size];
        }
    };

    /**
     * The only state; getBundle hands out this same object, so changes made through it are seen by
     * every getter.
     */
    private final Bundle mBundle;

    private MagicBusinessCardIntent(Bundle bundle) {
        // Substituting an empty bundle means no getter or setter ever works on null.
        if (bundle == null) {
            bundle = new Bundle();
        }

        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getCooperationSpaceGuid() {
        return mBundle.getString(COOPERATION_SPACE_GUID);
    }

    public MagicImageResult getImageResult() {
        return mBundle.getParcelable(MAGIC_IMAGE_RESULT);
    }

    public String getNoteGuid() {
        return mBundle.getString(NOTE_GUID);
    }

    public NotebookMetaData getNotebookMetaData() {
        // Notebook metadata is stored under keys chosen by NotebookMetaData itself, not by
        // constants of this class.
        return NotebookMetaData.fromBundle(mBundle);
    }

    public ArrayList<String> getTags() {
        // Returns null when no tags were set or setTags(null) removed them.
        return mBundle.getStringArrayList(TAG_LIST);
    }

    public MagicBusinessCardIntent setCooperationSpaceGuid(@Nullable String cooperationSpaceGuid) {
        mBundle.putString(COOPERATION_SPACE_GUID, cooperationSpaceGuid);
        return this;
    }

    public MagicBusinessCardIntent setImageResult(@NonNull MagicImageResult imageResult) {
        mBundle.putParcelable(MAGIC_IMAGE_RESULT, imageResult);
        return this;
    }

    public MagicBusinessCardIntent setNoteGuid(@Nullable String noteGuid) {
        mBundle.putString(NOTE_GUID, noteGuid);
        return this;
    }

    public MagicBusinessCardIntent setNotebookMetaData(@Nullable NotebookMetaData data) {
        NotebookMetaData.putInBundle(mBundle, data);
        return this;
    }

    public MagicBusinessCardIntent setTags(@Nullable List<String> tags) {
        // Removing the key on null makes getTags return null instead of a stale list.
        if (tags == null) {
            mBundle.remove(TAG_LIST);
        } else {
            ArrayList<String> list;
            // putStringArrayList needs an ArrayList, so an ArrayList is stored as given and any
            // other list, for example a LinkedList, is first copied into one.
            if (tags instanceof ArrayList) {
                list = (ArrayList<String>) tags;
            } else {
                list = new ArrayList<>(tags); // ensure the right type
            }
            mBundle.putStringArrayList(TAG_LIST, list);
        }

        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole state as a single bundle, which matches what CREATOR reads back.
        dest.writeBundle(mBundle);
    }
}
