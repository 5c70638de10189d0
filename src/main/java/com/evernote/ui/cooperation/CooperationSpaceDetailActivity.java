/*
 * Hosts the detail screen of one cooperation space. start launches it with a space id, name and a
 * flag to hide the skittle. createFragment copies those extras into the arguments of a
 * CooperationSpaceDetailFragment and caches the id and name. The rename and settings dialog
 * fragments reuse the cached id and name together with the launch extras. The last shown dialog
 * fragment is remembered so buildDialog can delegate to the settings screen. New intents are
 * forwarded to the detail fragment, and OCR activity results are forwarded to the OCR engine.
 */
package com.evernote.ui.cooperation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.cooperation.member.CooperationSpaceRenameFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceSettingFragment;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittlesOwner;
import com.obnevio.ocr.OcrEngine;

public class CooperationSpaceDetailActivity extends EvernoteFragmentActivity implements SkittlesOwner {

    public static final String CO_SPACE_ID = "co_space_id";
    
    @Deprecated
    public static final String CO_SPACE_NAME = "co_space_name";

    /**
     * Read as arguments by CooperationSearchFragment; when absent there, its search covers the
     * whole space.
     */
    public static final String CO_NOTEBOOK_GUID= "co_notebook_guid";
    public static final String CO_NOTEBOOK_NAME= "co_notebook_name";
    public static final String CO_SPACE_HIDE_SKITTLE= "co_space_hide_skittle";

    /**
     * Filled in createFragment; remains null before that runs, which getCoSpaceId and the dialog
     * helpers depend on.
     */
    public String mCoSpaceId;
    public String mCoSpaceName;
    /**
     * The dialog fragment most recently shown by showRenameSpace or showSpaceSetting, used by
     * buildDialog.
     */
    public Fragment mCurrentFragment;
    public CooperationSpaceDetailFragment mCooperationSpaceDetailFragment;

    public static void start(Context context, String spaceId, String spaceName){
        start(context, spaceId, spaceName, false);
    }

    /**
     * A null or empty space id launches nothing. The two-argument overload passes false for
     * hideSkittle.
     */
    public static void start(Context context, String spaceId, String spaceName, boolean hideSkittle){
        if(TextUtils.isEmpty(spaceId)){
            return;
        }
        Intent intent = new Intent(context, CooperationSpaceDetailActivity.class);
        intent.putExtra(CO_SPACE_ID, spaceId);
        intent.putExtra(CO_SPACE_NAME, spaceName);
        intent.putExtra(CO_SPACE_HIDE_SKITTLE, hideSkittle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public EvernoteFragment createFragment() {
        mCooperationSpaceDetailFragment = new CooperationSpaceDetailFragment();
        Bundle args = new Bundle();

        mCoSpaceId = getIntent().getStringExtra(CO_SPACE_ID);
        mCoSpaceName = getIntent().getStringExtra(CO_SPACE_NAME);
        args.putString(CO_SPACE_ID, mCoSpaceId);
        args.putString(CO_SPACE_NAME, mCoSpaceName);
        // The skittle flag defaults to false when the intent lacks it.
        args.putBoolean(CO_SPACE_HIDE_SKITTLE, getIntent().getBooleanExtra(CO_SPACE_HIDE_SKITTLE, false));
        mCooperationSpaceDetailFragment.setArguments(args);
        return mCooperationSpaceDetailFragment;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "CooperationSpaceDetailActivity";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mMainFragment instanceof CooperationSpaceDetailFragment) {
            ((CooperationSpaceDetailFragment)mMainFragment).handleNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 931 finishes this screen whatever the request code, and it is checked before
        // any request-code routing.
        if (resultCode == 931) {
            finish();
        }else if(requestCode == 401
                || requestCode == 404
                || requestCode == 1001){
            // OCR request codes are handled by the OCR engine
            OcrEngine.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public ISkittles getSkittle(EvernoteFragment f) {
        return null;
    }

    @Override
    public Dialog buildDialog(int id) {
        // Only the settings fragment builds dialogs here; with no dialog fragment shown, or the
        // rename fragment shown, no dialog is created.
        if(mCurrentFragment == null){
            return null;
        }
        if(mCurrentFragment instanceof CooperationSpaceSettingFragment){
            return ((CooperationSpaceSettingFragment)mCurrentFragment).buildDialog(id);
        }
        return null;
    }

    /**
     * Does nothing until createFragment has created the detail fragment.
     */
    public void setIsActive(int type) {
        if(mCooperationSpaceDetailFragment != null){
            mCooperationSpaceDetailFragment.mIsActiveEnter = type;
        }
    }

    public String getCoSpaceId(){
        return mCoSpaceId;
    }

    public void showRenameSpace(){
        CooperationSpaceRenameFragment cooperationSpaceRenameFragment = new CooperationSpaceRenameFragment();
        // The dialog's arguments are the launch extras plus the cached space id and name under the
        // rename fragment's own keys.
        Bundle args = getIntent().getExtras();
        args.putString("EXTRA_SPACE_ID", mCoSpaceId);
        args.putString("EXTRA_SPACE_NAME", mCoSpaceName);
        cooperationSpaceRenameFragment.setArguments(args);
        showDialogFragment(cooperationSpaceRenameFragment);
        mCurrentFragment = cooperationSpaceRenameFragment;
    }

    public void showSpaceSetting(){
        CooperationSpaceSettingFragment settingFragment = new CooperationSpaceSettingFragment();
        Bundle settingArgs = getIntent().getExtras();
        settingArgs.putString("EXTRA_SPACE_ID", mCoSpaceId);
        settingArgs.putString("EXTRA_SPACE_NAME", mCoSpaceName);
        // Same argument building as showRenameSpace, with an extra flag set to true.
        settingArgs.putBoolean("EXTRA_SPACE_SETTING_SHOW_ALL", true);
        settingFragment.setArguments(settingArgs);
        showDialogFragment(settingFragment);
        // Recorded after showing so buildDialog routes dialog ids to this settings fragment.
        mCurrentFragment = settingFragment;
    }
}
