package com.evernote.ui.skittles;

import com.evernote.ui.EvernoteFragment;

/**
 * Skittles owner establishes connection between a container and the fragments
 * that may use it
 */
public interface SkittlesOwner {

    /**
     * Returns {@link ISkittles} associated with the given fragment
     */
    ISkittles getSkittle(EvernoteFragment evernoteFragment);
}
