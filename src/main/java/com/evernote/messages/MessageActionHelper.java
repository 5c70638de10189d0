/*
 * Each helper either starts a tutorial through TutorialManager or opens NewNoteActivity directly.
 * For camera and text notes, a started tutorial means no note screen is opened here. For
 * checklists, starting the tutorial also opens a plain new note, and if no tutorial is started a
 * note with checklist extras opens instead. NOTE_TYPE and ACTION_CAUSE are passed as Integer
 * extras.
 */
package com.evernote.messages;

import android.app.Activity;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.help.TutorialManager;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.util.LogUtil;

public class MessageActionHelper {

    public static final Logger LOGGER = Logger.getLogger(MessageActionHelper.class.getSimpleName());

    public static void launchNewCameraNote(AppAccount account, Activity activity) {
        // A true result means the tutorial started, so no note screen is opened from this method.
        if (!TutorialManager.INSTANCE.startTutorialIfNeeded(account, TutorialManager.TutorialId.ShowNewCameraNote)) {
            LogUtil.logDebug(LOGGER, "Skip ShowNewCameraNote, start a new snapshot note");

            IntentHelper.forActivity(NewNoteActivity.class)
                    .withExtra("NOTE_TYPE", Integer.valueOf(1))
                    .withExtra("ACTION_CAUSE", Integer.valueOf(4))
                    .start(activity);
        }
    }

    /**
     * Shows the tutorial, or starts a new checklist note
     *
     * @param account  the account
     * @param activity the activity initiating the navigation
     */
    public static void launchNewChecklistNote(AppAccount account, Activity activity) {
        // Here the branches are reversed from the other helpers: starting the tutorial also opens
        // NewNoteActivity, but without NOTE_TYPE or ACTION_CAUSE extras.
        if (TutorialManager.INSTANCE.startTutorialIfNeeded(account, TutorialManager.TutorialId.CreateTodoList)) {
            IntentHelper.forActivity(NewNoteActivity.class).start(activity);
        } else {
            LogUtil.logDebug(LOGGER, "Skip CreateTodoList, start a new note with checklist");

            IntentHelper.forActivity(NewNoteActivity.class)
                    .withExtra("NOTE_TYPE", Integer.valueOf(13))
                    .withExtra("ACTION_CAUSE", Integer.valueOf(4))
                    .start(activity);
        }
    }

    public static void launchNewTextNote(AppAccount account, Activity activity) {
        if (!TutorialManager.INSTANCE.startTutorialIfNeeded(account, TutorialManager.TutorialId.ShowNewTextNote)) {
            LogUtil.logDebug(LOGGER, "Skip ShowNewTextNote, start a new text note");

            // Unlike the camera and checklist paths, the text note opens with no extras at all.
            IntentHelper.forActivity(NewNoteActivity.class).start(activity);
        }
    }
}
