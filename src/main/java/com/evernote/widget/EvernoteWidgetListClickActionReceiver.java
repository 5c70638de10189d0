/*
 * Turns a tap broadcast from a widget list row into one action, chosen by the first extra present
 * in this order: a wrapped original intent, a note to view, a note whose date to change, a
 * reminder to mark done or undone, or a quick-reminder request. Each new intent carries the
 * account resolved from the broadcast. The wrapped intent instead checks its own account. An
 * exception in any branch is caught and logged.
 */
package com.evernote.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.AppAccount;
import com.evernote.client.ReminderService;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.Global;
import com.evernote.util.WidgetUtils;

public class EvernoteWidgetListClickActionReceiver extends
		BroadcastReceiver {

	// to handle list view
	public static final String EXTRA_ORIGINAL_INTENT = "EXTRA_ORIGINAL_INTENT";

	public static final String EXTRA_VIEW_NOTE = "EXTRA_VIEW_NOTE";
	public static final String EXTRA_CHANGE_DATE = "EXTRA_CHANGE_DATE";
	public static final String EXTRA_REMINDER_MARK_COMPLETE = "EXTRA_REMINDER_MARK_COMPLETE";
	public static final String EXTRA_REMINDER_MARK_UNCOMPLETE = "EXTRA_REMINDER_MARK_UNCOMPLETE";
	public static final String EXTRA_REMINDER_DONE_UNDONE = "EXTRA_REMINDER_DONE_UNDONE";
	public static final String EXTRA_DATE = "EXTRA_DATE";
	public static final String EXTRA_NOTE_GUID = "EXTRA_NOTE_GUID";
	public static final String EXTRA_LINKED_NOTEBOOK_GUID = "EXTRA_LINKED_NOTEBOOK_GUID";
	public static final String EXTRA_QUICK_REMINDER = "EXTRA_QUICK_REMINDER";
	// end

	public static final String TAG = "ListClickActionService";

	public static final String DATE_PICKER_ACTION = "com.evernote.ui.datetimepicker.action.HEADLESS_MODE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		try {
			AppAccount account = Global.accountManager().getAccountOrActive(intent);
			Intent originalIntent = (Intent) intent.getParcelableExtra(EXTRA_ORIGINAL_INTENT);
			if (originalIntent != null) { // That's enough to check action
				// The wrapped intent is started only if it resolves to an activity in this app's
				// own package. Otherwise the broadcast is dropped with a warning.
				ComponentName target = originalIntent.resolveActivity(context.getPackageManager());
				if (target == null || !context.getPackageName().equals(target.getPackageName())) {
					Log.w(TAG, "original intent does not resolve to an activity of this application");
					return;
				}
				// Pinning the checked component keeps the start on that activity, and clearing the
				// URI grant flags stops the wrapped intent from handing on access to content URIs.
				originalIntent.setComponent(target);
				originalIntent.setFlags(originalIntent.getFlags()
						& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
				// The account switch happens only when the wrapped intent names an account other
				// than the one resolved from the broadcast, and it is done before the activity
				// starts.
				if (Global.accountManager().hasDifferentAccount(originalIntent, account)) {
					// change active user to proper one
					Global.accountManager().setActiveUser(Global.accountManager().getAccount(originalIntent));
				}
				context.startActivity(originalIntent);

			} else {
				// The extra is parsed as a URI and opened with ACTION_VIEW. NEW_TASK is required
				// because a receiver's context has no activity task to join.
				String noteGuid = intent.getStringExtra(EXTRA_VIEW_NOTE);
				if (!TextUtils.isEmpty(noteGuid)) {
					Uri newNoteUri = Uri.parse(noteGuid);
					Intent tapIntent = new Intent(Intent.ACTION_VIEW)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
							.setData(newNoteUri);
					Global.accountManager().putAccount(tapIntent, account);
					tapIntent.putExtra("EXTRA_DISMISS_KEYGUARD", true);

					// A value of -1 (absent) or 0 adds no list-type extra. Only positive types are
					// mapped to their broadcast name.
					int noteListType = intent.getIntExtra("WIDGET_NOTE_LIST_TYPE", -1);
					if (noteListType > 0) {
						tapIntent.putExtra("WIDGET_LIST_TYPES", new String[]{Utils.getNoteListTypeBroadcastValue(noteListType)});
					}

					ContentClass.of(intent).saveIn(tapIntent);

					context.startActivity(tapIntent);
				} else {
					noteGuid = intent.getStringExtra(EXTRA_CHANGE_DATE);
					if (!TextUtils.isEmpty(noteGuid)) {
						Intent dateChangeIntent = new Intent(DATE_PICKER_ACTION)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Global.accountManager().putAccount(dateChangeIntent, account);
						// get date
						long date = intent.getLongExtra(EXTRA_DATE, -1);
						// -1 marks an absent date, so the date picker gets a date only when the
						// broadcast supplied one.
						if (date != -1) {
							dateChangeIntent.putExtra(EXTRA_DATE, date);
						}
						dateChangeIntent.putExtra(EXTRA_NOTE_GUID, noteGuid);
						context.startActivity(dateChangeIntent);
					} else {
						// Check if we have reminder to mark done or undone
						noteGuid = intent.getStringExtra(EXTRA_REMINDER_DONE_UNDONE);
						if (!TextUtils.isEmpty(noteGuid)) {
							Intent reminderDoneIntent = new Intent();
							// A missing completion flag defaults to false, so the reminder is
							// marked undone. This work is queued to the reminder service rather
							// than started as an activity.
							boolean willMarkAsDone = intent.getBooleanExtra(EXTRA_REMINDER_MARK_COMPLETE, false);
							reminderDoneIntent
									.setAction(willMarkAsDone ? "com.evernote.client.ReminderService.action.MARK_DONE"
											: "com.evernote.client.ReminderService.action.MARK_UNDONE");
							Global.accountManager().putAccount(reminderDoneIntent, account);
							reminderDoneIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid);
							if (intent.hasExtra(EXTRA_LINKED_NOTEBOOK_GUID)) {
								reminderDoneIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID",
										intent.getStringExtra(EXTRA_LINKED_NOTEBOOK_GUID));
							}
							ReminderService.enqueue(reminderDoneIntent);
						} else {
							// check if we have to create new quick reminder
							boolean isQuickReminder = intent.getBooleanExtra(EXTRA_QUICK_REMINDER, false);
							// When no earlier extra matched and this flag is absent or false, the
							// broadcast does nothing.
							if (isQuickReminder) {
								Intent createNewQuickReminderIntent = new Intent(
										"com.obnevio.everconnection.widget.action.CREATE_NEW_QUICK_REMINDER")
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Global.accountManager().putAccount(createNewQuickReminderIntent, account);
								// we have EXTRA_WIDGET_TYPE passed -> put it to new intent
								createNewQuickReminderIntent.putExtra("WIDGET_TYPE",
										intent.getStringExtra("WIDGET_TYPE"));
								WidgetUtils.fillInNotebookGuid(intent, createNewQuickReminderIntent);
								context.startActivity(createNewQuickReminderIntent);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Because every exception stops here, a malformed broadcast does not escape onReceive,
			// and that tap is lost with only a log entry.
			Log.e(TAG, "exception in EvernoteWidgetListClickActionService", e);
		}
	}
}
