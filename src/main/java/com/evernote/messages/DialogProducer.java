/*
 * Defines the contract for message-framework dialogs: whether a dialog wants to show, given where
 * the request came from, how to show it while reporting state to a listener, and how to update its
 * stored status. ShowDialogCallOrigin labels each entry point with a short string, and the two
 * constant lists split all twelve origins into regular and irregular groups, with each origin in
 * exactly one group.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.client.AppAccount;
import com.evernote.messages.Messages.Dialog;
import com.evernote.messages.Messages.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface DialogProducer
{
    /**
     * toString returns the label rather than the constant name: NOTE_DONE.toString() gives
     * "afterNote" while NOTE_DONE.name() still gives "NOTE_DONE".
     */
    enum ShowDialogCallOrigin
    {
        ACTIVITY_RESULT("activityResult"),
        BEFORE_FLE("beforeFLE"),
        AFTER_FLE("afterFLE"),
        OTHER("other"),
        IN_NOTE("inNote"),
        NOTE_DONE("afterNote"),
        FROM_BACKGROUND("immediately"),
        FROM_DEEP_LINK("fromDeeplink"),
        FROM_NOTIFICATIONS("fromNotification"),
        FROM_WIDGET("fromWidget"),
        EVERNOTE_OVERVIEW("evernoteOverview"),
        MAIN_ACTIVITY("mainActivity");

        public String name;

        ShowDialogCallOrigin(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Each list is built with an anonymous ArrayList subclass and wrapped as unmodifiable, so
     * callers get UnsupportedOperationException from add or remove.
     */
    List<ShowDialogCallOrigin> REGULAR_CALL_ORIGINS = Collections.unmodifiableList(new ArrayList<ShowDialogCallOrigin>()
    {{
        add(ShowDialogCallOrigin.ACTIVITY_RESULT);
        add(ShowDialogCallOrigin.OTHER);
        add(ShowDialogCallOrigin.NOTE_DONE);
        add(ShowDialogCallOrigin.FROM_WIDGET);
        add(ShowDialogCallOrigin.MAIN_ACTIVITY);

    }});

    List<ShowDialogCallOrigin> IRREGULAR_CALL_ORIGINS = Collections.unmodifiableList(new ArrayList<ShowDialogCallOrigin>()
    {{
        add(ShowDialogCallOrigin.FROM_BACKGROUND);
        add(ShowDialogCallOrigin.FROM_DEEP_LINK);
        add(ShowDialogCallOrigin.IN_NOTE);
        add(ShowDialogCallOrigin.FROM_NOTIFICATIONS);
        add(ShowDialogCallOrigin.EVERNOTE_OVERVIEW);
        add(ShowDialogCallOrigin.BEFORE_FLE);
        add(ShowDialogCallOrigin.AFTER_FLE);
    }});

    boolean showDialog(Context context, AppAccount account, Dialog.DialogStateListener dialogStateListener);
    /**
     * The origin is passed so that an implementation can decide per entry point whether to show.
     */
    boolean wantToShow(Context context, AppAccount account, ShowDialogCallOrigin callOrigin);
    void updateStatus(MessageManager messageManager, AppAccount account,  Message message, Context context);
}
