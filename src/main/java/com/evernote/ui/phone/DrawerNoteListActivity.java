/*
 * Hosts a NoteListFragment as the main fragment of a drawer activity and lazily builds a single
 * skittles view that fragments obtain through getSkittle. The skittles instance is created on
 * first request and released in onDestroy. Activity results go to the superclass first, and then
 * results for three fixed request codes are also handed to the OCR engine singleton. In onCreate
 * the status bar gets a gray background and the drawer indicator is turned off after base setup.
 */
package com.evernote.ui.phone;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittlesFactory;
import com.evernote.ui.skittles.SkittlesOwner;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.OcrEngine;

/**
 * Phone activity for displaying a NoteListFragment.
 */
public class DrawerNoteListActivity extends DrawerAbstractActivity implements SkittlesOwner {

    public static final Logger LOGGER = Logger.getLogger("DrawerNoteListActivity");
    /**
     * Null until the first getSkittle call; after that, every caller shares it, because getSkittle
     * ignores its fragment argument.
     */
    public ISkittles mSkittles;

    @Override
    public EvernoteFragment createFragment() {
        return new NoteListFragment();
    }

    @Override
    public String getGAName() {
        return "DrawerNoteListActivity";
    }

    @Override
    public ISkittles getSkittle(final EvernoteFragment fragment) {
        // Inflates into the toolbar fragment container parent only on the first call; later calls
        // return the same instance.
        if (mSkittles == null) {
            mSkittles = SkittlesFactory.inflateSkittles(this, R.id.toolbar_fragment_container_parent);
        }
        return mSkittles;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The superclass sees every result before the OCR request-code check runs.
        super.onActivityResult(requestCode, resultCode, data);
        LOGGER.debug("onActivityResult" + data);

        // OCR request codes are handed on to the OCR engine
        if (requestCode == 401 ||
                requestCode == 404 ||
                requestCode == 1001) {
            OcrEngine.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarGrayBg();
        setDrawerIndicatorEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard is needed because getSkittle may never have been called, which leaves
        // mSkittles null.
        if (mSkittles != null) {
            mSkittles.onDestroy();
        }
    }
}
