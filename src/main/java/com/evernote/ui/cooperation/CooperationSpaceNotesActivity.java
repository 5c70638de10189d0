/*
 * Hosts a CooperationSpaceNotesFragment for one cooperation space notebook. Callers put the space
 * id, space name, notebook guid, notebook name and a hide-skittle flag into the launching intent
 * through start. createFragment copies all five extras into the fragment arguments under the same
 * keys, and it also records the space id so getCoSpaceId can return it. Activity results with
 * request codes 401, 404 or 1001 go to the shared OcrEngine after the superclass has handled them.
 */
package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittlesOwner;
import com.obnevio.ocr.OcrEngine;

public class CooperationSpaceNotesActivity extends EvernoteFragmentActivity implements SkittlesOwner {

    public String mSpaceId;

    @Override
    public EvernoteFragment createFragment() {
        CooperationSpaceNotesFragment coSpaceNotesFragment = new CooperationSpaceNotesFragment();
        Bundle bundle = new Bundle();
        // mSpaceId is assigned only here, so getCoSpaceId returns null until createFragment has
        // run.
        mSpaceId = getIntent().getStringExtra("co_space_id");
        bundle.putString("co_space_id",mSpaceId);
        bundle.putString("co_space_name",getIntent().getStringExtra("co_space_name"));
        bundle.putString("co_notebook_guid",getIntent().getStringExtra("co_notebook_guid"));
        bundle.putString("co_notebook_name",getIntent().getStringExtra("co_notebook_name"));
        // A missing extra reads as false, so the skittle stays visible unless the caller asked to
        // hide it.
        bundle.putBoolean("co_space_hide_skittle",getIntent().getBooleanExtra("co_space_hide_skittle",false));
        coSpaceNotesFragment.setArguments(bundle);
        return coSpaceNotesFragment;
    }

    @Override
    public String getGAName() {
        return "CooperationSpaceNotesActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Same launch as the full overload, with hideSkittle set to false.
     */
    public static void start(Context context, String spaceId, String spaceName, String notebookGuid, String notebookName){
        start(context,spaceId,spaceName,notebookGuid,notebookName,false);
    }

    public static void start(Context context, String spaceId, String spaceName, String notebookGuid, String notebookName, boolean hideSkittle){
        Intent intent = new Intent(context, CooperationSpaceNotesActivity.class);
        intent.putExtra("co_space_id",spaceId);
        intent.putExtra("co_space_name",spaceName);
        intent.putExtra("co_notebook_guid",notebookGuid);
        intent.putExtra("co_notebook_name",notebookName);
        intent.putExtra("co_space_hide_skittle", hideSkittle);
        context.startActivity(intent);
    }

    @Override
    public ISkittles getSkittle(EvernoteFragment fragment) {
        // Returns null for every fragment, so this activity supplies no skittle.
        return null;
    }

    public String getCoSpaceId(){
        return mSpaceId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these three codes reach the OCR engine; any other result is handled by the
        // superclass alone.
        if(requestCode == 401 || requestCode == 404 || requestCode == 1001){
            OcrEngine.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
