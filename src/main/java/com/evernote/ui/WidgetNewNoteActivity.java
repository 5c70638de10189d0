/*
 * Note-creation screen launched from a home-screen widget. Before the composer's own onCreate
 * runs, it marks the intent as coming from the widget, records analytics, and shows any pending
 * message dialog on first creation. It also rewrites widget-specific actions into the composer's
 * regular actions. Because super.onCreate runs last, the composer sees the rewritten action and
 * extras on the same intent.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.WidgetTracker;

public class WidgetNewNoteActivity extends NewNoteActivity {

    public static final Logger LOGGER = Logger.getLogger(WidgetNewNoteActivity.class);

    public static final String GA_NAME = "WidNewNote";

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first, so both the dialog shown below and the composer use the widget origin.
        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.FROM_WIDGET;

        LOGGER.info("onCreate()");

        final Intent intent = getIntent();
        // Written onto the same intent the composer reads.
        intent.putExtra("extra_from_widget", true);

        GATracker.trackEvent("note", "new_note", "widget", 0L);
        WidgetTracker.trackNewNote(intent);

        // Only on a fresh launch, so recreating the screen does not show the dialog again.
        if (savedInstanceState == null) {
            MessageManager.getInstance().showDialog(this, getAccount(), mShowDialogCallOrigin);
        }

        final String action = intent.getAction();
        // A null action leaves the intent unchanged; unknown actions pass through unchanged by the
        // default case.
        if (action != null) {
            String newAction;
            // Manage the creation of notes using specific actions
            switch (action) {
                // Auto-send adds QUICK_SEND and falls through. Both widget create-new-note
                // actions, with or without UI, map to the same regular action.
                case "com.google.android.gm.action.AUTO_SEND":
                    intent.putExtra("QUICK_SEND", true);
                    // fall through
                case "com.obnevio.everconnection.widget.action.CREATE_NEW_NOTE":
                case "com.obnevio.everconnection.widget.action.CREATE_NEW_NOTE_NO_UI":
                    newAction = "com.obnevio.everconnection.action.CREATE_NEW_NOTE";
                    break;
                // Quick snapshot adds QUICK_NOTE and falls through, so both snapshot actions
                // become the regular snapshot action.
                case "com.obnevio.everconnection.widget.action.NEW_QUICK_SNAPSHOT":
                    intent.putExtra("QUICK_NOTE", true);
                    // fall through
                case "com.obnevio.everconnection.widget.action.NEW_SNAPSHOT":
                    newAction = "com.obnevio.everconnection.action.NEW_SNAPSHOT";
                    break;
                case "com.obnevio.everconnection.widget.action.NEW_VOICE_NOTE":
                    newAction = "com.obnevio.everconnection.action.NEW_VOICE_NOTE";
                    break;
                case "com.obnevio.everconnection.widget.action.NEW_PAGE_CAMERA_SNAPSHOT":
                    newAction = "com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT";
                    break;
                case "com.obnevio.everconnection.widget.action.NEW_SPEECH_TO_TEXT_NOTE":
                    newAction = "com.obnevio.everconnection.action.NEW_SPEECH_TO_TEXT_NOTE";
                    break;
                case "com.obnevio.everconnection.widget.action.NEW_ATTACHMENT":
                    newAction = "com.obnevio.everconnection.action.NEW_ATTACHMENT_NOTE";
                    break;
                case "com.obnevio.everconnection.widget.action.NEW_HANDWRITING":
                    newAction = "com.obnevio.everconnection.action.NEW_HANDWRITING";
                    break;
                case "com.obnevio.everconnection.widget.action.WIDGET_NEW_BIZ_CARD_NOTE":
                    newAction = "com.obnevio.everconnection.action.NEW_BUSINESS_CARD_NOTE";
                    break;
                case "com.obnevio.everconnection.widget.action.WIDGET_OCR":
                    // The OCR action keeps its widget action string unchanged.
                    newAction = "com.obnevio.everconnection.widget.action.WIDGET_OCR";
                    break;
                default:
                    newAction = action;
                    break;
            }
            intent.setAction(newAction);
        }

        // Called last so the composer reads the rewritten intent.
        super.onCreate(savedInstanceState);
    }

}
