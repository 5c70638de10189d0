package com.evernote.ui;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * This activity allows the user to select a notebook
 */
public class NotebookPickerActivity extends EvernoteFragmentActivity
{
	static
	{
		//Add support for Vector Drawables in AppCompat mode.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

    @Override
    public EvernoteFragment createFragment()
    {
        // The launching intent is handed to the fragment, which reads the picker's arguments from
        // it.
        return NotebookPickerFragment.newInstance(getIntent());
    }

    @Override
    public boolean isListeningToAccountChanges()
    {
        return false;
    }

    @Override
    public boolean isPinLockable()
    {
        return true;
    }

    /**
     * Left empty so the base class does not change the status bar colour.
     */
    @Override
    public void setStatusBarColor() {
        //do nothing
    }
}
