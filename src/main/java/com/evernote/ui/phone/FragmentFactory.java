/*
 * Static factories that build the notebook, shortcut, reminder, tag and cooperation-space list
 * fragments. Each one attaches the given bundle as arguments only when it is non-null. Separate
 * methods return fully qualified class names for the notebook, tag and cooperation-space
 * fragments, for callers that identify a fragment by class name rather than by instance.
 */
package com.evernote.ui.phone;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.cooperation.CooperationSpaceListFragment;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.tags.TagsListFragment;
import com.obnevio.reminder.ReminderListFragment;
import com.obnevio.shortcut.ShortcutListFragment;

public class FragmentFactory {

    /**
     * Each call creates a new fragment; the caller's bundle object is passed to setArguments as it
     * is.
     */
    public static EvernoteFragment  getNotebookFragment(Bundle bundle) {
        NotebookFragment fragment = new NotebookFragment();
        // With a null bundle setArguments is skipped, so the fragment has no arguments set.
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Returns Class.getName, the package-qualified binary name, without creating a fragment.
     */
    public static String getNotebookFragmentClassName() {
        return NotebookFragment.class.getName();
    }

    public static EvernoteFragment getShortcutFragment(Bundle bundle) {
        ShortcutListFragment fragment = new ShortcutListFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static EvernoteFragment getReminderFragment(Bundle bundle) {
        ReminderListFragment fragment = new ReminderListFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static EvernoteFragment getTagsFragment(Bundle bundle) {
        TagsListFragment fragment = new TagsListFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static String getTagsFragmentClassName() {
        return TagsListFragment.class.getName();
    }

    /**
     * Follows the same null rule as the other factories, written with the operands in the opposite
     * order.
     */
    public static EvernoteFragment getCooperationSpaceFragment(Bundle bundle) {
        CooperationSpaceListFragment fragment = new CooperationSpaceListFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static String getCooperationSpaceFragmentClassName() {
        return CooperationSpaceListFragment.class.getName();
    }


}
