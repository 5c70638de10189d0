package com.evernote.ui;

/**
 * Posted when the recorded file's length is 0 or less. It only hides the progress dialog.
 */
public class NewNoteFragment$107$2 implements Runnable
{
    public final NewNoteFragment$107 recordTask;

    public NewNoteFragment$107$2(NewNoteFragment$107 recordTask)
    {
        this.recordTask = recordTask;
    }

	/**
	 * Audio Attachment failed. File size was 0, so unable to add an attachment to the note.
	 */
	@Override
    public void run()
	{
		recordTask.fragment.hideProgressDialog();
	}
}
