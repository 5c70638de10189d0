/*
 * Produces tutorial cards for the message system and keeps per-feature usage flags and counters in
 * a private preferences file, keyed by each feature's enum name. updateStatus blocks the message
 * when there is no account, and blocks the web clipper card once the clipper was used or the
 * account already holds clip notes. wantToShow then filters cards by the global tips-off
 * preference, the clipper usage flag and the account's notebook count. getCardActions supplies a
 * single button for each of the two cards, while the other content callbacks return null or 0.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.clipper.ClipperUtil;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CardUI;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.obnevio.everconnection.R;

public class TutorialCards implements CardProducer {
	/**
	 * All static helpers read and write this file, which is separate from the app preferences that
	 * wantToShow reads for the tips-off switch.
	 */
	public static final String PREF_FILE = "TutorialCards.pref";
	public static final Logger LOGGER = Logger.getLogger(TutorialCards.class);

	public enum Feature {
		SHOW_NEW_NOTE_TIP(5),
		SHOW_LONG_PRESS_TIP,
		NEW_NOTE_FROM_PLUS,
		SNAPSHOT,
		PAGECAMERA,
		CHECKLIST,
		NOTE_EDIT,
		WEB_CLIPPER;

		/**
		 * Only SHOW_NEW_NOTE_TIP sets this, to 5; the other constants use the no-argument
		 * constructor and keep 0.
		 */
		private int mCount;

		Feature(int count) {
			mCount = count;
		}

		Feature() {
		}

		/**
		 * SNAPSHOT, for example, gives "FeatureCount_SNAPSHOT", so renaming a constant loses its
		 * stored value.
		 */
		public String getCountPref() {
			return new StringBuilder("FeatureCount_").append(name()).toString();
		}

		public int getMaxCount() {
			return mCount;
		}

		public String getPref() {
			return new StringBuilder("FeaturePref_").append(name()).toString();
		}
	}

	/**
	 * Returns 0 for a feature whose count was never stored.
	 */
	public static int getCount(Context context, Feature feature) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		return prefs.getInt(feature.getCountPref(), 0);
	}

	public static boolean isFeatureUsed(Context context, Feature feature) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		return prefs.getBoolean(feature.getPref(), false);
	}

	public static void setCount(Context context, Feature feature, int count) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a following getCount sees the new value.
		prefs.edit().putInt(feature.getCountPref(), count).apply();
	}

	public static void updateFeatureUsed(Context context, Feature feature, boolean used) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		// Writes only when the stored flag differs, so repeated calls skip the edit; on a fresh
		// key, passing false writes nothing because the default is already false.
		if (pref.getBoolean(feature.getPref(), false) != used) {
			pref.edit().putBoolean(feature.getPref(), used).apply();
		}
	}
	
	/**
	 * Enabling moves only BLOCKED, COMPLETE or DISMISSED_FOREVER messages back to NOT_SHOWN and
	 * leaves other states alone; disabling always blocks and clears the count.
	 */
	private void setEnabled(Messages.Message m, boolean enabled) {
		MessageManager msgMgr = MessageManager.getInstance();
		Messages.State state = msgMgr.getState(m);
		if (enabled) {
			if (state == Messages.State.BLOCKED || state == Messages.State.COMPLETE || state==Messages.State.DISMISSED_FOREVER) {
				msgMgr.setMessageState(m, Messages.State.NOT_SHOWN);
			}
		} else {
			msgMgr.setMessageState(m, Messages.State.BLOCKED);
			// Also reset the count.
			msgMgr.setCount(m, 0);
		}
	}

	@Override
	public void updateStatus(MessageManager msgMgr, AppAccount account, Messages.Message m, Context context) {
		if (account == null) {
			msgMgr.setMessageState(m, Messages.State.BLOCKED);
			return;
		}

		if (m instanceof Messages.Card) {
			Messages.Card c = (Messages.Card) m;
			Messages.State state = msgMgr.getState(m);
			// Completed or blocked cards are left untouched, so a clipper card blocked below
			// returns here on every later call.
			if (state == Messages.State.COMPLETE || state == Messages.State.BLOCKED) {
				return;
			}
			switch (c) {
				case TUTORIAL_WEB_CLIPPER:
					// Either signal is enough: the stored usage flag or clip notes already in the
					// account.
					if (isFeatureUsed(context, Feature.WEB_CLIPPER) || ClipperUtil.accountHasClipNotes(account)) {
						setEnabled(m, false);
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public boolean wantToShow(Context context, AppAccount account, Messages.Card card) {
		boolean wantToShow;
		SharedPreferences prefs = Preferences.getPreferences(context);
		// The global opt-out is checked before any per-card rule, so no card is wanted while it is
		// on.
		if (prefs.getBoolean("USER_EDUCATION_TIPS_OFF", false)) {
			// User education tips are turned off
			return false;
		}

		switch (card) {
			case TUTORIAL_WEB_CLIPPER:
				wantToShow = !isFeatureUsed(context, TutorialCards.Feature.WEB_CLIPPER);
				break;

			case TUTORIAL_USE_NOTEBOOKS:
				// Only offer the notebook tutorial to accounts with few notebooks.
				final int notebookCount = account.info().getNumberOfNotebooks();
				// An account with 4 notebooks gets the card; one with 5 does not.
				wantToShow = notebookCount <= 4;
				break;

			default:
				// Cards this producer does not handle are never wanted.
				return false;
		}
		return wantToShow;
	}

	@Override
	public void shown(Context context, AppAccount account, Messages.Card card) {
		// Deliberately empty.
	}

	@Override
	public CardUI getCustomCard(Activity activity, AppAccount account, Messages.Card card) throws Exception {
		return null;
	}

	@Override
	public void dismissed(Context context, AppAccount account, Messages.Card card, boolean forever) {
	}

	@Override
	public String getTitle(Context context, AppAccount account, Messages.Card card) {
		return null; // Deliberate.
	}

	@Override
	public String getHighlightableBodyText(Context context, AppAccount account, Messages.Card card) {
		return null; // Deliberate.
	}

	@Override
	public String getBody(Context context, AppAccount account, Messages.Card card) {
		return null; // Deliberate.
	}

	@Override
	public int getIcon(Context context, AppAccount account, Messages.Card card) {
		return 0; // The default is fine.
	}

	@Override
	public CardUI.CardActions getCardActions(final Activity activity, final AppAccount account,
	                                         final Messages.Card card) {
		switch (card) {
			case TUTORIAL_USE_NOTEBOOKS:
				return new CardUI.CardActions() {
					@Override
					public int size() {
						return 1;
					}

					@Override
					public String getText(int customBtnIndex) {
						return activity.getString(R.string.show_me_how);
					}

					@Override
					public boolean actionTaken(int customBtnIndex) {
						Tutorial.StepImpl s =
								TutorialManager.INSTANCE.loadStep(Tutorial.StepRef.OPEN_DRAWER);
						// The card is marked COMPLETE only when the step loads and is shown; if it
						// is missing the card keeps its state, yet true is returned either way.
						if (s != null) {
							s.show();
							MessageManager.getInstance().setMessageState(card, Messages.State.COMPLETE);
						}
						return true;
					}
				};
			case TUTORIAL_WEB_CLIPPER:
				return new CardUI.CardActions() {
					@Override
					public int size() {
						return 1;
					}

					@Override
					public String getText(int customBtnIndex) {
						return activity.getString(R.string.card_web_clipper_action_0);
					}

					@Override
					public boolean actionTaken(int customBtnIndex) {
						ClipperEducationDialogActivity.openClipperWebPage(activity, account);
						// Opens the clipper page without changing the card's state, and returns
						// false where the notebook action returns true.
						return false;
					}
				};

			default:
				// Any other card gets no custom actions.
				return null;
		}
	}
}
