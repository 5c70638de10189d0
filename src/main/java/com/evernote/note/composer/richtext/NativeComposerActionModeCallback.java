/*
 * Replaces the text-selection action menu with the composer's own menu and opens the rich text
 * toolbar while selection mode is active. The Runnable returned when the toolbar opens is kept and
 * run when the mode ends, to close it again.
 */
package com.evernote.note.composer.richtext;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obnevio.everconnection.R;

public class NativeComposerActionModeCallback implements ActionMode.Callback {

    public final ToolbarManager toolbarManager;
    public Runnable closeToolbarAction;

    public NativeComposerActionModeCallback(ToolbarManager toolbarManager) {
        this.toolbarManager = toolbarManager;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Paste visibility has to be read before menu.clear removes the system items.
        MenuItem item = menu.findItem(android.R.id.paste);
        boolean showPaste = item != null && item.isVisible();

        // remove the initial actions
        mode.setTitle("");
        menu.clear();
        inflater.inflate(R.menu.edittext_selection, menu);

        // Paste from the inflated menu is kept only when the system had offered it.
        if (!showPaste)
            menu.removeItem(android.R.id.paste);
        // Show the rich text toolbar automatically
        closeToolbarAction = toolbarManager.autoShowRichTextToolbar(false);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.format:
                toolbarManager.toggleShowRichTextToolbar();
                return true;
        }
        // Items other than format are not handled here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (closeToolbarAction != null) {
            closeToolbarAction.run();
        }
    }
}
