package com.evernote.ui;

import io.reactivex.functions.Action;

/**
 * Runs when insertAttachment completes. Because of onErrorComplete upstream, it also runs after a
 * failed insert.
 */
public class NewNoteFragment$107$3$2 implements Action
{
    public final NewNoteFragment$107$3 insertTask;

    public NewNoteFragment$107$3$2( NewNoteFragment$107$3 insertTask)
    {
        this.insertTask = insertTask;
    }

    @Override
    public void run() throws Exception
    {
        NewNoteFragment$107 recordTask = this.insertTask.recordTask;
        recordTask.fragment.onStopRecordActionEnd(recordTask.onDoneCallback);
    }
}
