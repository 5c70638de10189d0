/*
 * Holds, in public fields with no behavior, the views and data of one note snippet list row, so
 * the note's index, GUID, text and postIt flag travel with its views.
 */
package com.evernote.ui;

import android.text.Spannable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views and data of a note snippet list item.
 */
public class SnippetViewHolder {

	public LinearLayout innerLayout;
	public int         noteIndex;
	public String      guid;
	public Spannable   spannableText;
	public TextView    date, reminderDate, overlayDate, overlayTitle, overlayReminderDate, noteTitle, noteText;
	public ImageView   noteSyncStatus, pictureFull, videoOverlay, picture;
	public LinearLayout reminderLayout, overlayReminderLayout;
	public boolean postIt;

}
