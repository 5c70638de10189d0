/*
 * Copies thirteen annotated fields of a QuickSendFragment into a Bundle and back, each stored
 * under a key equal to the field name. save writes every field through the shared InjectionHelper,
 * and restore reads each one back with the matching typed getter. The two methods must list the
 * same keys and types, because a field added to only one of them is either never saved or never
 * restored. The NotebookInfo value travels as a Parcelable and is cast back to its concrete type
 * on restore.
 */
package com.evernote.note.composer;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class QuickSendFragment$$StateSaver
<T extends com.evernote.note.composer.QuickSendFragment>
        extends Injector.Object<T>
{
    /**
     * Bundlers keyed by property name; empty as no property needs a custom bundler.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    /**
     * Built once per generated class from its own name and the bundler map, and used by both save
     * and restore for every typed read and write.
     */
    private final static com.evernote.android.state.InjectionHelper HELPER =
        new com.evernote.android.state.InjectionHelper("com.evernote.note.composer.QuickSendFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state)
    {
        // Each field is assigned straight from the bundle, so restore overwrites whatever value
        // the fragment held before it ran.
        target.mResultPosted = HELPER.getBoolean(state, "mResultPosted");
        target.mShowShareText = HELPER.getBoolean(state, "mShowShareText");
        target.mKeyBoxesChecked = HELPER.getBoolean(state, "mKeyBoxesChecked");
        target.mShowTags = HELPER.getBoolean(state, "mShowTags");
        // The cast depends on save having stored a NotebookInfo under this key; the object is
        // rebuilt from the parcel by NotebookInfo.CREATOR.
        target.mNotebookInfo = (com.evernote.note.composer.QuickSendFragment.NotebookInfo) HELPER.getParcelable(state, "mNotebookInfo");
        target.mToastWithNotebookNameId = HELPER.getInt(state, "mToastWithNotebookNameId");
        target.mToastChecked = HELPER.getString(state, "mToastChecked");
        target.mCheckBoxText = HELPER.getString(state, "mCheckBoxText");
        target.mEducationTitle = HELPER.getString(state, "mEducationTitle");
        target.mInitialNotebookGuid = HELPER.getString(state, "mInitialNotebookGuid");
        target.mEducationMessage = HELPER.getString(state, "mEducationMessage");
        target.mToastUnchecked = HELPER.getString(state, "mToastUnchecked");
        target.mTags = HELPER.getStringArrayList(state, "mTags");
    }

    @Override
    public void save(T source, Bundle state)
    {
        // Every key written here must match, character for character, the string that restore
        // reads for the same field.
        HELPER.putBoolean(state, "mResultPosted", source.mResultPosted);
        HELPER.putBoolean(state, "mShowShareText", source.mShowShareText);
        HELPER.putBoolean(state, "mKeyBoxesChecked", source.mKeyBoxesChecked);
        HELPER.putBoolean(state, "mShowTags", source.mShowTags);
        HELPER.putParcelable(state, "mNotebookInfo", source.mNotebookInfo);
        HELPER.putInt(state, "mToastWithNotebookNameId", source.mToastWithNotebookNameId);
        HELPER.putString(state, "mToastChecked", source.mToastChecked);
        HELPER.putString(state, "mCheckBoxText", source.mCheckBoxText);
        HELPER.putString(state, "mEducationTitle", source.mEducationTitle);
        HELPER.putString(state, "mInitialNotebookGuid", source.mInitialNotebookGuid);
        HELPER.putString(state, "mEducationMessage", source.mEducationMessage);
        HELPER.putString(state, "mToastUnchecked", source.mToastUnchecked);
        HELPER.putStringArrayList(state, "mTags", source.mTags);
    }
}
