/*
 * Chooses enter, exit, reenter and return transitions for a pair of fragments being swapped.
 * setTransitions checks whether each side has a non-zero extended toolbar id or is a note list
 * with a notebook header. Depending on that, it clears transitions, applies fades, or gives the
 * side gaining the toolbar an ExtendedToolbarTransition as its enter transition. The helpers
 * accept null fragments, so either side may be missing.
 */
package com.evernote.ui.animation;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.ui.NoteListFragment;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FragmentTransitionManager {

    public interface ExtendedToolbarIface {
        int getExtendedToolbarId();
    }

    public static void removeTransitions(Fragment fragment) {
        setAllTransitions(fragment, null);
    }

    /**
     * One transition object is shared by all four slots, and passing null clears them.
     */
    public static void setAllTransitions(@Nullable Fragment fragment, Transition transition) {
        if (fragment == null) {
            return;
        }
        fragment.setEnterTransition(transition);
        fragment.setExitTransition(transition);
        fragment.setReenterTransition(transition);
        fragment.setReturnTransition(transition);
    }


    public final ExtendedToolbarTransition getExtendedToolbarTransition(Fragment fragment) {
        if (fragment instanceof ExtendedToolbarIface) {
            return new ExtendedToolbarTransition(((ExtendedToolbarIface) fragment).getExtendedToolbarId());
        }
        return null;
    }

    /**
     * A fragment that implements the interface but reports id 0 counts as having no extended
     * toolbar, and null gives false.
     */
    public final boolean hasExtendedToolbar(Fragment fragment) {
        return fragment instanceof ExtendedToolbarIface && ((ExtendedToolbarIface) fragment).getExtendedToolbarId() != 0;
    }

    public final boolean isNoteListFragmentWitHeader(Fragment fragment) {
        return fragment instanceof NoteListFragment && ((NoteListFragment) fragment).hasNotebookHeader();
    }

    public void setTransitions(@Nullable Fragment toFragment, @Nullable Fragment fromFragment) {
        if (toFragment == null && fromFragment == null) {
            return;
        }
        boolean toExtendedToolbar = hasExtendedToolbar(toFragment);
        boolean fromExtendedToolbar = hasExtendedToolbar(fromFragment);

        // note lists with a notebook header get no transitions at all
        if (isNoteListFragmentWitHeader(toFragment) || isNoteListFragmentWitHeader(fromFragment)) {
            removeTransitions(fromFragment);
            removeTransitions(toFragment);
        } else if (toExtendedToolbar && !fromExtendedToolbar) {
            // toFragment is non-null here because hasExtendedToolbar returned true for it. Only
            // its enter transition is set, and the other three stay cleared.
            removeTransitions(toFragment);
            toFragment.setEnterTransition(getExtendedToolbarTransition(toFragment));
            setAllTransitions(fromFragment, new ENFade());
        } else if (!toExtendedToolbar && fromExtendedToolbar) {
            setAllTransitions(toFragment, new ENFade());
            removeTransitions(fromFragment);
        } else if (toExtendedToolbar && fromExtendedToolbar) {
            // Both sides have a toolbar, so neither one animates.
            removeTransitions(fromFragment);
            removeTransitions(toFragment);
        } else {
            // Neither side has a toolbar, so both fade, each with its own ENFade.
            setAllTransitions(toFragment, new ENFade());
            setAllTransitions(fromFragment, new ENFade());
        }
    }

}
