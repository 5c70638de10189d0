package com.evernote.ui;

/**
 * Posted when stopRecording gives no file. It only hides the progress dialog.
 */
public class NewNoteFragment$107$1 implements Runnable
{
    public final NewNoteFragment$107 recordTask;

    public NewNoteFragment$107$1(NewNoteFragment$107 recordTask)
    {
        this.recordTask = recordTask;
    }

	/**
	 * Audio Attachment failed. The recorded audio file could not be retrieved.
	 */
	@Override
    public void run()
	{
		recordTask.fragment.hideProgressDialog();
	}
}
