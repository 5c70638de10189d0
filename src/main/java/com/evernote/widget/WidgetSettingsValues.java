/*
 * Holds the settings of one home-screen widget and moves them between three forms: public fields,
 * a per-widget SharedPreferences file, and a flat Bundle using the same keys. Each constructor
 * fills the fields from preferences or a Bundle and then calls applyDefaults, which rebuilds the
 * five action-button slots. generateBundle and restoreFromBundle mirror each other, and
 * onSaveInstanceState and onRestoreInstanceState nest that Bundle under one key. save writes every
 * field plus the account's user id. saveFilterByKey and saveSaveInNotebook fetch the settings for
 * the same widget id from AppWidgetSettings, copy one group of fields onto them and pass them
 * back.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.util.Global;

import java.util.LinkedHashSet;
import java.util.Set;

public class WidgetSettingsValues {

	public static final Logger LOGGER = Logger.getLogger(WidgetSettingsValues.class);

	public static final String WIDGET_ID = "WIDGET_ID";
	/**
	 * The preferences file for a widget is this prefix plus the widget id, so widget 42 reads and
	 * writes "pref_widget_file_42".
	 */
	public static final String PREF_WIDGET_FILE_NAME = "pref_widget_file_";
	public static final String WIDGET_TYPE = "WIDGET_TYPE";
	public static final String WIDGET_SIZE = "WIDGET_SIZE";
	public static final String WIDGET_SAVE_IN_NOTEBOOK = "WIDGET_SAVE_IN_NOTEBOOK";
	public static final String WIDGET_FILTER_BY_KEY = "WIDGET_FILTER_BY_KEY";

	public static final String WIDGET_FILTER_BY_NOTEBOOK_NAME = "WIDGET_FILTER_BY_NOTEBOOK_NAME";
	public static final String WIDGET_SAVE_IN_NOTEBOOK_NAME = "WIDGET_SAVE_IN_NOTEBOOK_NAME";
	public static final String WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED = "WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED";
	public static final String WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED = "WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED";

	public static final String WIDGET_REMINDER_SORT_OPTIONS = "WIDGET_REMINDER_SORT_OPTIONS";
	public static final String WIDGET_LIST_OPTIONS = "WIDGET_LIST_OPTIONS";
	public static final String WIDGET_LIST_VIEW_SHOWS = "WIDGET_LIST_VIEW_SHOWS";
	public static final String WIDGET_VIEW_OPTIONS = "WIDGET_VIEW_OPTIONS";
	public static final String WIDGET_THEME = "WIDGET_THEME";
	public static final String WIDGET_BUTTON_1 = "WIDGET_BUTTON_1";
	public static final String WIDGET_BUTTON_2 = "WIDGET_BUTTON_2";
	public static final String WIDGET_BUTTON_3 = "WIDGET_BUTTON_3";
	public static final String WIDGET_BUTTON_4 = "WIDGET_BUTTON_4";
	public static final String WIDGET_BUTTON_5 = "WIDGET_BUTTON_5";
	public static final String WIDGET_NOTE_LIST_TYPE = "WIDGET_NOTE_LIST_TYPE";
	public static final String WIDGET_USER_ID = "WIDGET_USER_ID";

	public static final String WIDGET_SETTINGS_VALUE_BUNDLE = "WIDGET_SETTINGS_VALUE_BUNDLE";

	/**
	 * Entry i is the key for mWidgetButtons[i]; every loader and saver indexes both by
	 * mWidgetButtons.length, so the two arrays must keep the same length.
	 */
	public static final String[] WIDGET_BUTTONS = {
		WIDGET_BUTTON_1,
		WIDGET_BUTTON_2,
		WIDGET_BUTTON_3,
		WIDGET_BUTTON_4,
		WIDGET_BUTTON_5
	};

	/**
	 * A button slot holding -1 counts as empty and is skipped by applyDefaults; restoreFromBundle
	 * also uses it as the widget id when none is stored.
	 */
	public static final int MIN_ONE_DEFAULT = -1;
	public static final int ZERO_DEFAULT = 0;

	/**
	 * Number of action slots applyDefaults fills: MAX_1x1_ACTIONS_COUNT for 1x1 widgets,
	 * MAX_ACTIONS_COUNT for all others.
	 */
	public static int MAX_ACTIONS_COUNT = 5;
	public static int MAX_LIST_ACTIONS_COUNT = 4;
	public static int MAX_1x1_ACTIONS_COUNT = 1;

	public int mAppVersion;
	public int mWidgetId;
	public int mWidgetTheme;
	public int mWidgetType;
	public int mWidgetSize;
	public int mWidgetListOptions;
	public int mWidgetListViewShows;
	public int mNoteListType;
	public String mWidgetSaveInNotebook;
	public int[] mWidgetButtons = new int[5];
	public boolean mWidgetSaveInNotebookIsLinked;
	public String mWidgetFilterByKey;

	public String mFilterByNotebookName;
	public String mSaveInNotebookName;
	public boolean mWidgetFilterByNotebookIsLinked;
	public int mWidgetReminderSortOptions;
	public int mWidgetListViewOptions;
	public AppAccount mAccount;

	/**
	 * Values for mWidgetReminderSortOptions; both loaders fall back to NOTEBOOK.
	 */
	public class ReminderSortOptions {

		public static final int NOTEBOOK = 0;
		public static final int DATE = 1;
	}

	/**
	 * The bundle must not be null, because restoreFromBundle reads from it without a check.
	 */
	public WidgetSettingsValues(Bundle bundle) {
		restoreFromBundle(bundle);
		applyDefaults();
	}

	public WidgetSettingsValues ( Context context, int appWidgetId ) {
		// Type and size 0 are used only when the preferences file lacks those keys.
		this(context, appWidgetId, 0, 0);
	}

	public WidgetSettingsValues(Context context, int appWidgetId, int widgetType, int widgetSize) {
		mWidgetId = appWidgetId;
		try {
			SharedPreferences settings = context.getSharedPreferences(PREF_WIDGET_FILE_NAME + mWidgetId, Context.MODE_PRIVATE);
			if (settings == null) {
				LOGGER.error("preferences is null:" + PREF_WIDGET_FILE_NAME + mWidgetId);
			}

			if (settings != null) {
				// Uses the stored user id, or the current account's id when none is stored; if no
				// account matches that id, the current account is taken instead.
				int userId = settings.getInt(WIDGET_USER_ID,
					AppAccountManagerUtil.getUserIdCompat(Global.accountManager().getAccount()));
				mAccount = Global.accountManager().getAccount(userId);
				if (mAccount == null) {
					mAccount = Global.accountManager().getAccount();
				}
				mWidgetTheme = settings.getInt(WIDGET_THEME, ZERO_DEFAULT);
				mWidgetType = settings.getInt(WIDGET_TYPE, widgetType);
				mWidgetSize = settings.getInt(WIDGET_SIZE, widgetSize);
				mWidgetListOptions = settings.getInt(WIDGET_LIST_OPTIONS, ZERO_DEFAULT);
				mWidgetListViewShows = settings.getInt(WIDGET_LIST_VIEW_SHOWS, ZERO_DEFAULT);
				for (int i = 0; i < mWidgetButtons.length; i++) {
					mWidgetButtons[i] = settings.getInt(WIDGET_BUTTONS[i], MIN_ONE_DEFAULT);
				}
				mNoteListType = settings.getInt(WIDGET_NOTE_LIST_TYPE, ZERO_DEFAULT);
				// Computed only after mAccount is set, since getDefaultNotebookGuid returns null
				// while mAccount is null.
				String defaultNotebookGuid = getDefaultNotebookGuid();
				mWidgetSaveInNotebook = settings.getString(WIDGET_SAVE_IN_NOTEBOOK, defaultNotebookGuid);
				mWidgetFilterByKey = settings.getString(WIDGET_FILTER_BY_KEY, defaultNotebookGuid);
				mFilterByNotebookName = settings.getString(WIDGET_FILTER_BY_NOTEBOOK_NAME, "");
				mSaveInNotebookName = settings.getString(WIDGET_SAVE_IN_NOTEBOOK_NAME, "");
				// With no stored value, the linked flags follow the account's business context;
				// the Bundle path defaults them to false instead.
				mWidgetSaveInNotebookIsLinked = settings.getBoolean(WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED, mAccount.isBusinessContext());
				mWidgetFilterByNotebookIsLinked = settings.getBoolean(
					WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED, mAccount.isBusinessContext());
				mWidgetReminderSortOptions = settings.getInt(WIDGET_REMINDER_SORT_OPTIONS, ReminderSortOptions.NOTEBOOK);
				// Defaults to 6, the same fallback restoreFromBundle uses.
				mWidgetListViewOptions = settings.getInt(WIDGET_VIEW_OPTIONS, 6);
			}
		} catch (Exception e) {
			// Any exception, including a null mAccount at the isBusinessContext calls, leaves the
			// remaining fields at their Java defaults; button slots not yet read stay 0, not -1.
			LOGGER.error("error while querying for widget settings for widget id=" + mWidgetId, e);
		}
		// Runs even after a failed load, so the button slots are rebuilt either way.
		applyDefaults();
	}

	public final void applyDefaults ( ) {
		//append valid values
		int size = mWidgetSize == SettingsTable.WidgetSize.SIZE_1x1 ? MAX_1x1_ACTIONS_COUNT : MAX_ACTIONS_COUNT;
		// A LinkedHashSet drops duplicate ids but keeps the first-seen slot order, e.g. slots
		// [3,-1,3,5,-1] become {3,5}.
		Set<Integer> set = new LinkedHashSet<>(size);
		for (int value : mWidgetButtons) {
			if (value != -1) {
				set.add(value);
			}
		}
		//remove forbidden action ids
		set.remove(10);
		set.remove(7);
		set.remove(8);
		set.remove(13);
		//fill up with the default actions in their declared order
		int i = 0;
		// Adds enum ids in declaration order until the target count is reached. An id already
		// present adds nothing and only costs a step. Ids are removed before this loop, so the
		// fill itself is not filtered. If the enum runs out of new ids first, values()[i++] throws
		// ArrayIndexOutOfBoundsException.
		while (set.size() < size) {
			set.add(WidgetActionsSettingsActivity.ActionBarIconType.values()[i++].getId());
		}

		// Overwrites only the first set.size() slots. A 1x1 widget with one stored action ends
		// with a one-element set, so slots 1 to 4 keep their earlier values, including -1. The set
		// is never trimmed, so a 1x1 widget with three stored actions keeps all three.
		i = 0;
		for (Integer value : set) {
			mWidgetButtons[i++] = value;
		}
		//force the settings action on the last place for widget type 3
		if (mWidgetType == SettingsTable.WidgetType.WIDGET_LIST) {
			// Replaces slot 4 whatever the set put there, so SETTINGS can appear in an earlier
			// slot as well.
			mWidgetButtons[MAX_ACTIONS_COUNT - 1] = WidgetActionsSettingsActivity.ActionBarIconType.SETTINGS.getId();
		}
	}

	/**
	 * Does not call applyDefaults; the Bundle constructor and onRestoreInstanceState call it
	 * afterwards.
	 */
	public void restoreFromBundle(Bundle savedInstanceState) {
		mWidgetId = savedInstanceState.getInt(WIDGET_ID, MIN_ONE_DEFAULT);
		mWidgetTheme = savedInstanceState.getInt(WIDGET_THEME, ZERO_DEFAULT);
		mWidgetType = savedInstanceState.getInt(WIDGET_TYPE, ZERO_DEFAULT);
		mWidgetSize = savedInstanceState.getInt(WIDGET_SIZE, ZERO_DEFAULT);
		mWidgetListOptions = savedInstanceState.getInt(WIDGET_LIST_OPTIONS, ZERO_DEFAULT);
		mWidgetListViewShows = savedInstanceState.getInt(WIDGET_LIST_VIEW_SHOWS, ZERO_DEFAULT);
		for (int i = 0; i < mWidgetButtons.length; i++) {
			mWidgetButtons[i] = savedInstanceState.getInt(WIDGET_BUTTONS[i], MIN_ONE_DEFAULT);
		}
		mNoteListType = savedInstanceState.getInt(WIDGET_NOTE_LIST_TYPE, ZERO_DEFAULT);

		// The account is read before the notebook fields, because their defaults come from
		// getDefaultNotebookGuid, which needs mAccount.
		mAccount = Global.accountManager().getAccount(savedInstanceState);
		if (mAccount == null) {
			mAccount = Global.accountManager().getAccount();
		}

		mWidgetSaveInNotebook = savedInstanceState.getString(WIDGET_SAVE_IN_NOTEBOOK, getDefaultNotebookGuid());
		mFilterByNotebookName = savedInstanceState.getString(WIDGET_FILTER_BY_NOTEBOOK_NAME, "");
		mSaveInNotebookName = savedInstanceState.getString(WIDGET_SAVE_IN_NOTEBOOK_NAME, "");
		mWidgetSaveInNotebookIsLinked = savedInstanceState.getBoolean(WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED, false);

		mWidgetFilterByKey = savedInstanceState.getString(WIDGET_FILTER_BY_KEY, getDefaultNotebookGuid());
		mWidgetFilterByNotebookIsLinked = savedInstanceState.getBoolean(WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED, false);
		mWidgetReminderSortOptions = savedInstanceState.getInt(WIDGET_REMINDER_SORT_OPTIONS, ReminderSortOptions.NOTEBOOK);
		mWidgetListViewOptions = savedInstanceState.getInt(WIDGET_VIEW_OPTIONS, 6);
	}

	@NonNull
	public Bundle generateBundle() {
		Bundle savedInstanceState = new Bundle();
		savedInstanceState.putInt(WIDGET_ID, mWidgetId);
		savedInstanceState.putInt(WIDGET_THEME, mWidgetTheme);
		savedInstanceState.putInt(WIDGET_TYPE, mWidgetType);
		savedInstanceState.putInt(WIDGET_SIZE, mWidgetSize);
		savedInstanceState.putInt(WIDGET_LIST_OPTIONS, mWidgetListOptions);
		savedInstanceState.putInt(WIDGET_LIST_VIEW_SHOWS, mWidgetListViewShows);
		for (int i = 0; i < mWidgetButtons.length; i++) {
			savedInstanceState.putInt(WIDGET_BUTTONS[i], mWidgetButtons[i]);
		}
		savedInstanceState.putInt(WIDGET_NOTE_LIST_TYPE, mNoteListType);
		savedInstanceState.putString(WIDGET_SAVE_IN_NOTEBOOK, mWidgetSaveInNotebook);
		savedInstanceState.putString(WIDGET_FILTER_BY_KEY, mWidgetFilterByKey);
		savedInstanceState.putString(WIDGET_FILTER_BY_NOTEBOOK_NAME, mFilterByNotebookName);
		savedInstanceState.putString(WIDGET_SAVE_IN_NOTEBOOK_NAME, mSaveInNotebookName);
		savedInstanceState.putBoolean(WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED, mWidgetSaveInNotebookIsLinked);
		savedInstanceState.putBoolean(WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED, mWidgetFilterByNotebookIsLinked);
		savedInstanceState.putInt(WIDGET_REMINDER_SORT_OPTIONS, mWidgetReminderSortOptions);
		savedInstanceState.putInt(WIDGET_VIEW_OPTIONS, mWidgetListViewOptions);

		Global.accountManager().putAccount(savedInstanceState, mAccount);
		return savedInstanceState;
	}

	/**
	 * Picks the personal or business default notebook according to the account's context; returns
	 * null when there is no account.
	 */
	public final String getDefaultNotebookGuid() {
		if (mAccount == null) {
			return null;
		}
		return mAccount.isPersonalContext() ? mAccount.info().getDefaultPersonalNotebook() : mAccount.info().getDefaultBusinessNotebook();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBundle(WIDGET_SETTINGS_VALUE_BUNDLE, generateBundle());
	}

	/**
	 * A null state is ignored. A non-null state must contain the nested values Bundle, because
	 * restoreFromBundle dereferences it.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Bundle valuesBundle = savedInstanceState.getBundle(WIDGET_SETTINGS_VALUE_BUNDLE);
			restoreFromBundle(valuesBundle);
			applyDefaults();
		}
	}

	/**
	 * SharedPreferences.apply commits in memory at once and writes to disk in the background, so
	 * this returns without waiting for the file.
	 */
	public void save(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_WIDGET_FILE_NAME + mWidgetId, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < mWidgetButtons.length; i++) {
			editor.putInt(WIDGET_BUTTONS[i], mWidgetButtons[i]);
		}
		StringBuilder buttons = new StringBuilder("Saving widgetId: " + mWidgetId + " [");
		for (int i : mWidgetButtons) {
			buttons.append(i);
			buttons.append(",");
		}
		buttons.append("]");
		LOGGER.debug(buttons.toString());

		// WIDGET_USER_ID is written so the context constructor can find this account again.
		editor.putInt(WIDGET_ID, mWidgetId)
			.putInt(WIDGET_THEME, mWidgetTheme)
			.putInt(WIDGET_TYPE, mWidgetType)
			.putInt(WIDGET_SIZE, mWidgetSize)
			.putInt(WIDGET_LIST_OPTIONS, mWidgetListOptions)
			.putInt(WIDGET_LIST_VIEW_SHOWS, mWidgetListViewShows)
			.putInt(WIDGET_NOTE_LIST_TYPE, mNoteListType)
			.putString(WIDGET_SAVE_IN_NOTEBOOK, mWidgetSaveInNotebook)
			.putString(WIDGET_FILTER_BY_KEY, mWidgetFilterByKey)
			.putString(WIDGET_FILTER_BY_NOTEBOOK_NAME, mFilterByNotebookName)
			.putString(WIDGET_SAVE_IN_NOTEBOOK_NAME, mSaveInNotebookName)
			.putBoolean(WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED, mWidgetSaveInNotebookIsLinked)
			.putBoolean(WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED, mWidgetFilterByNotebookIsLinked)
			.putInt(WIDGET_VIEW_OPTIONS, mWidgetListViewOptions)
			.putInt(WIDGET_REMINDER_SORT_OPTIONS, mWidgetReminderSortOptions)
			.putInt(WIDGET_USER_ID, AppAccountManagerUtil.getUserIdCompat(mAccount))
			.apply();
	}

	/**
	 * Updates only the stored user id and leaves every other key in the file as it is.
	 */
	public void persistAccount(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_WIDGET_FILE_NAME + mWidgetId, Context.MODE_PRIVATE).edit();
		editor.putInt(WIDGET_USER_ID, AppAccountManagerUtil.getUserIdCompat(mAccount)).apply();
	}

	/**
	 * Copies only the three filter fields onto the stored settings; if getWidgetSettings returns
	 * null, nothing is written.
	 */
	public void saveFilterByKey(Context context) {
		WidgetSettingsValues ws = AppWidgetSettings.getWidgetSettings(context, mWidgetId);
		if (ws != null) {
			ws.mWidgetFilterByKey = mWidgetFilterByKey;
			ws.mWidgetFilterByNotebookIsLinked = mWidgetFilterByNotebookIsLinked;
			ws.mFilterByNotebookName = mFilterByNotebookName;
			AppWidgetSettings.setWidgetSettings(context, ws);
		}
	}

	/**
	 * Copies the three save-in-notebook fields, and also the filter notebook name, onto the stored
	 * settings; nothing is written when none are found.
	 */
	public void saveSaveInNotebook(Context context) {
		WidgetSettingsValues ws = AppWidgetSettings.getWidgetSettings(context, mWidgetId);
		if (ws != null) {
			ws.mWidgetSaveInNotebook = mWidgetSaveInNotebook;
			ws.mWidgetSaveInNotebookIsLinked = mWidgetSaveInNotebookIsLinked;
			ws.mSaveInNotebookName = mSaveInNotebookName;

			// Only the filter name is carried over here; the filter key and its linked flag stay
			// as stored.
			ws.mFilterByNotebookName = mFilterByNotebookName;
			AppWidgetSettings.setWidgetSettings(context, ws);
		}
	}

	@Override
	public String toString() {
		String systemEOL = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		sb.append("WidgetSettingsValues {").append(systemEOL);
		sb.append("  mAppVersion=").append(mAppVersion).append(systemEOL);
		sb.append("  mWidgetId=").append(mWidgetId).append(systemEOL);
		sb.append("  mWidgetType=").append(mWidgetType).append(systemEOL);
		sb.append("  mWidgetSize=").append(mWidgetSize).append(systemEOL);
		sb.append("  mWidgetTheme=").append(mWidgetTheme).append(" ")
			.append("(").append(mWidgetTheme == 0 ? "Classic" : "Dark").append(")").append(systemEOL);
		sb.append("  mWidgetButton1=").append(mWidgetButtons[0]).append(systemEOL);
		sb.append("  mWidgetButton2=").append(mWidgetButtons[1]).append(systemEOL);
		sb.append("  mWidgetButton3=").append(mWidgetButtons[2]).append(systemEOL);
		sb.append("  mWidgetButton4=").append(mWidgetButtons[3]).append(systemEOL);
		sb.append("  mWidgetButton5=").append(mWidgetButtons[4]).append(systemEOL);
		sb.append("  mNoteListType=").append(mNoteListType)
			.append(" (").append(SettingsTable.NoteListType.getNoteListType(mNoteListType)).append(")").append(systemEOL);
		sb.append("  mWidgetFilterByKey=").append(mWidgetFilterByKey).append(systemEOL);
		sb.append("  mFilterByNotebookName=").append(mFilterByNotebookName).append(systemEOL);
		sb.append("  mWidgetSaveInNotebook=").append(mWidgetSaveInNotebook).append(systemEOL);
		sb.append("  mSaveInNotebookName=").append(mSaveInNotebookName).append(systemEOL);
		sb.append("  mWidgetSaveInNotebookIsLinked=").append(mWidgetSaveInNotebookIsLinked).append(systemEOL);
		sb.append("  mAccount=").append(mAccount).append(systemEOL);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Sets only the GUID; the linked flag and notebook name keep their values until set
	 * separately.
	 */
	public void setSaveInNotebookGuid(String guId) {
		mWidgetSaveInNotebook = guId;
	}
}
