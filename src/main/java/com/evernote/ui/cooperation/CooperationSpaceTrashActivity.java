/*
 * Opens the trash view of one cooperation space by hosting a CooperationSpaceTrashFragment.
 * createFragment passes that fragment the space id and name taken from the launching intent. start
 * builds the intent, and it launches nothing when the space id is null or empty.
 */
package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class CooperationSpaceTrashActivity extends EvernoteFragmentActivity {

    public String mSpaceId;
    public String mSpaceName;


    @Override
    public EvernoteFragment createFragment() {
        CooperationSpaceTrashFragment coSpaceNotesFragment = new CooperationSpaceTrashFragment();
        Bundle bundle = new Bundle();
        // Both fields are filled only when the fragment is created, so they are null before then.
        mSpaceId = getIntent().getStringExtra("co_space_id");
        mSpaceName = getIntent().getStringExtra("co_space_name");
        bundle.putString("co_space_id",mSpaceId);
        bundle.putString("co_space_name",mSpaceName);
        coSpaceNotesFragment.setArguments(bundle);
        return coSpaceNotesFragment;
    }


    public static void start(Context context, String spaceId, String spaceName){
        // Without a space id no activity is started; the fragment would also finish its host on an
        // empty id.
        if (TextUtils.isEmpty(spaceId)){
            return;
        }
        Intent intent = new Intent(context, CooperationSpaceTrashActivity.class);
        intent.putExtra("co_space_id",spaceId);
        intent.putExtra("co_space_name",spaceName);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public String getGAName() {
        return "CooperationSpaceTrashActivity";
    }


    @Override
    public boolean isPinLockable() {
        return true;
    }
}
