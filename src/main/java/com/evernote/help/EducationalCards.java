/*
 * Drives the educational tip cards: for each card kind it decides whether the card may show,
 * recomputes stored card state, and builds the card's buttons and what they launch. Titles,
 * bodies, icons and custom views come back empty from here (null or 0), so only the logic and
 * actions live in this producer. The three offline-notebook upsell cards are kept mutually
 * exclusive: showing or dismissing any one of them dismisses the other two through MessageManager.
 * State shared across calls is the share-notebook debounce timestamp plus app preferences such as
 * the stored notebook guid for the offline upsell reminder, which is cleared once the reminder is
 * shown or dismissed.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.context.ContextManager;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CardUI;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messages.Messages.Card;
import com.evernote.messages.Messages.Message;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.notebook.NotebookQueryHelper.QueryResult;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.ChinaUtils;
import com.evernote.util.FeatureUtil.FeatureList;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EducationalCards implements CardProducer {

    public static final Logger LOGGER = Logger.getLogger(EducationalCards.class);

    /**
     * Time in milliseconds of the last accepted share-notebook tap, used to ignore repeat taps
     * within 3000 ms; it is reset to 0 once the notebook screen is launched, so the next tap is
     * accepted at once.
     */
    public volatile long mShareNotebookClicked;

    /**
     * Returns a pair containing the guid and the notebook name.  If there are no notebooks with notes
     * other than the default one, the default notebook is used instead.
     *
     * @return [0] guid [1] name
     */
    public static Pair<String, String> getMostRecentNotebookWithNotes(Context context, @NonNull AppAccountInfo info) {
        String defaultNotebook = info.getDefaultPersonalNotebook();
        QueryResult result = null;
        try {
            // Columns read below are index 1 name, 2 guid and 3 note count; any failure in the
            // query or the reads lands in the catch and falls back to the default notebook.
            result = info.getAccount().notebooks().getPersonalNotebooks(4, false, true, false);
            // The first row, in the order the query returns, that has at least one note and is not
            // the default notebook wins; if none qualifies the loop ends and the fallback below is
            // used.
            if (result.mCursor.moveToFirst()) {
                do {
                    int noteCount = result.mCursor.getInt(3);
                    String guid = result.mCursor.getString(2);
                    if (noteCount > 0 && !defaultNotebook.equals(guid)) {
                        return Pair.create(guid, result.mCursor.getString(1));
                    }
                } while (result.mCursor.moveToNext());
            }
        } catch (Exception e) {
            // fall back to the default notebook
        } finally {
            // result stays null when the query itself threw; otherwise the cursor is closed on
            // both the early return and the fallback path.
            if (result != null) {
                result.mCursor.close();
            }
        }

        // The name is looked up separately because no cursor row supplied it on this path.
        return Pair.create(defaultNotebook, info.getAccount().notebooks().getNotebookName(defaultNotebook, false));
    }

    @Override
    public boolean wantToShow(Context context, AppAccount account, Card msg) {
        // The global opt-out preference hides every card of this producer before any per-card rule
        // is checked.
        if (Preferences.getPreferences(context).getBoolean("USER_EDUCATION_TIPS_OFF", false)) {
            return false;
        }
        if (account == null) {
            return false;
        }
        // Card kinds with no case here, such as EMAIL_TO_EVERNOTE, fall through to the final
        // return and are always allowed.
        switch (msg) {
            case TUTORIAL_PIN_LOCK:
                return !PinLockHelper.isPinSet(context);
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP:
                return Global.features().isFeatureAvailable(FeatureList.CONTEXT, account);
            case WIDGET:
                return !Pref.WIDGET_FLE_USER_HAS_ADDED_WIDGET.getValue();
            case BUSINESS_CARD:
                return Global.features().isFeatureAvailable(FeatureList.BUSINESS_CARD_CAMERA, account);
            case SHARE_NB:
                // Example: 2 notebooks with 2 owned shared notebooks gives true; 2 notebooks with
                // 3 shared gives false, as does a single notebook.
                return account.info().getNumberOfNotebooks() > 1 &&
                        account.notebooks().getOwnedSharedNotebookCount() < 3;
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
                // The reminder also needs a stored notebook guid; since shown() and dismissed()
                // clear that guid, the reminder stops qualifying after one showing until the
                // preference is set again.
                return !Global.features().isFeatureAvailable(FeatureList.OFFLINE_NOTEBOOK, account) &&
                        !Utils.isNetworkUnreachable(context) &&
                        Pref.NB_GUID_FOR_OFFLINE_NB_UPSELL.getValue() != null;
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
                // Unlike the reminder, this variant is only offered while the network is
                // unreachable.
                return !Global.features().isFeatureAvailable(FeatureList.OFFLINE_NOTEBOOK, account) &&
                        Utils.isNetworkUnreachable(context);
            case OFFLINE_NOTEBOOK_UPSELL:
                // The plain upsell ignores network state; which of the three offline cards
                // actually stays up is settled by the mutual dismissal in shown().
                return !Global.features().isFeatureAvailable(FeatureList.OFFLINE_NOTEBOOK, account);
            case PIN_LOCK_FINGERPRINT:
                return Global.features().isFeatureAvailable(FeatureList.FINGERPRINT, account) &&
                        !Pref.PIN_LOCK_FINGERPRINT_ENABLED.getValue();
        }
        return true;
    }

    @Override
    public String getTitle(Context context, AppAccount account, Card msg) {
        // Returns null for every card kind.
        return null;
    }

    @Override
    public String getBody(Context context, AppAccount account, Card msg) {
        // Returns null for every card kind.
        return null;
    }


    @Override
    public String getHighlightableBodyText(Context context, AppAccount account, Card msg) {
        // Returns null for every card kind.
        return null;
    }


    @Override
    public int getIcon(Context context, AppAccount account, Card msg) {
        // Returns 0 for every card kind.
        return 0;
    }

    /**
     * Returns the offline upsell cards other than thisCard; for
     * OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER that is [OFFLINE_NOTEBOOK_UPSELL,
     * OFFLINE_NOTEBOOK_UPSELL_REMINDER], and for a card outside the group it returns all three, as
     * the 2 is only the initial capacity.
     */
    private List<Card> getOtherOfflineNotebookCards(Card thisCard) {
        List<Card> ret = new ArrayList<>(2);
        if (Card.OFFLINE_NOTEBOOK_UPSELL != thisCard) {
            ret.add(Card.OFFLINE_NOTEBOOK_UPSELL);
        }
        if (Card.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER != thisCard) {
            ret.add(Card.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER);
        }
        if (Card.OFFLINE_NOTEBOOK_UPSELL_REMINDER != thisCard) {
            ret.add(Card.OFFLINE_NOTEBOOK_UPSELL_REMINDER);
        }
        return ret;
    }

    private boolean isOfflineNotebookCard(Card card) {
        return (Card.OFFLINE_NOTEBOOK_UPSELL == card) ||
                (Card.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER == card) ||
                (Card.OFFLINE_NOTEBOOK_UPSELL_REMINDER == card);
    }

    /**
     * Does nothing for cards outside the offline group, so shown() and dismissed() can call it for
     * every card.
     */
    public void dismissOtherOfflineNbCards(AppAccount account, Card card) {
        if (isOfflineNotebookCard(card)) {
            // Dismiss other offline notebook cards
            List<Card> cards = getOtherOfflineNotebookCards(card);
            for (Card nextCard : cards) {
                // The two boolean arguments are passed as given; their meaning is defined by
                // MessageManager.
                MessageManager.getInstance().cardDismissed(account, nextCard, false, true);
            }
        }
    }

    @Override
    public void dismissed(Context context, AppAccount account, Card msg, boolean autoDismissed) {
        // Dismissing one offline upsell card dismisses its siblings, mirroring shown().
        dismissOtherOfflineNbCards(account, msg);
        if (msg == Card.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            // Clearing the stored guid makes wantToShow() return false for the reminder from then
            // on.
            Pref.NB_GUID_FOR_OFFLINE_NB_UPSELL.setValue(null);
        }
    }

    @Override
    public CardUI.CardActions getCardActions(final Activity activity, final AppAccount account, final Card msg) {
        // With no account there is nothing to launch against, so no actions are offered; the same
        // null comes back for card kinds without a case.
        if (account == null) {
            return null;
        }

        switch (msg) {
            case CONTEXT_INTRO_JP:
            case CONTEXT_INTRO:
                return new CardUI.CardActions() {
                    @Override
                    public String getText(int which) {
                        // Any index other than 0 or 1 falls back to the label of action 0.
                        switch (which) {
                            case 0:
                                return activity.getString(R.string.card_context_action_0);
                            case 1:
                                return activity.getString(R.string.card_context_action_1);
                            default:
                                return activity.getString(R.string.card_context_action_0);
                        }
                    }

                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public boolean actionTaken(int which) {
                        // Action 0 opens the context FAQ page and leaves the card state untouched;
                        // action 1 marks it USER_DISMISSED; any other index changes nothing and
                        // returns true.
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(ContextManager.getInstance().getContextFAQUrlString(account)));
                            Global.accountManager().putAccount(intent, account);
                            activity.startActivity(intent);
                            return false;
                        } else if (which == 1) {
                            MessageManager.getInstance().setMessageState(msg, Messages.State.USER_DISMISSED);
                            return true;
                        }
                        return true;
                    }
                };


            case WIDGET:
                return new CardUI.CardActions() {
                    @Override
                    public boolean actionTaken(int which) {
                        Intent intent = new Intent();
                        intent.setClass(activity, WidgetFleActivity.class);
                        Global.accountManager().putAccount(intent, account);
                        activity.startActivity(intent);
                        return false;
                    }

                    @Override
                    public String getText(int which) {
                        return activity.getString(R.string.card_widget_action_0);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };

            case BUSINESS_CARD:
                return new CardUI.CardActions() {
                    @Override
                    public boolean actionTaken(int which) {
                        // The camera asks for location permission only when the location
                        // preference is on, and is forced to start a new note.
                        Intent intent = new MagicIntent.Builder()
                                .setAskForLocationPermission(Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue())
                                .setForceStartNewNoteIntent(true)
                                .build()
                                .createIntent(activity);
                        // Marking COMPLETE before launching means updateStatus() returns early for
                        // this card from now on.
                        MessageManager.getInstance().setMessageState(msg, Messages.State.COMPLETE);
                        Global.accountManager().putAccount(intent, account);
                        activity.startActivity(intent);
                        return false;
                    }

                    @Override
                    public String getText(int which) {
                        return activity.getString(R.string.card_business_card_action_0);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };

            case SHARE_NB:
                return new CardUI.CardActions() {

                    @Override
                    public String getText(int which) {
                        return activity.getString(R.string.card_share_action_0);
                    }

                    @Override
                    public boolean actionTaken(int which) {
                        long currentTime = System.currentTimeMillis();
                        // Example: a tap at 10000 ms followed by one at 12500 ms differs by 2500,
                        // under 3000, so the second tap is ignored; the timestamp is set only for
                        // accepted taps.
                        if (currentTime - mShareNotebookClicked < 3000) {
                            return false;
                        }
                        mShareNotebookClicked = currentTime;
                        // The card is marked COMPLETE right away, before the background lookup
                        // finishes.
                        MessageManager.getInstance().setMessageState(msg, Messages.State.COMPLETE);

                        // the notebook lookup runs off the main thread
                        AsyncTask<Void, Void, Intent> task = new AsyncTask<Void, Void, Intent>() {

                            @Override
                            protected Intent doInBackground(Void... params) {
                                // The notebook query runs here because doInBackground is on a
                                // worker thread.
                                Pair<String, String> notebookInfo = getMostRecentNotebookWithNotes(activity, account.info());
                                Intent intent = account.notebooks().getViewPersonalNotebookIntent(notebookInfo.first, notebookInfo.second);
                                // Extra flag read by the notebook screen it launches.
                                intent.putExtra("fd_share_notebook", true);
                                Global.accountManager().putAccount(intent, account);
                                return intent;
                            }

                            @Override
                            protected void onPostExecute(Intent result) {
                                // onPostExecute runs on the main thread, so starting the activity
                                // and clearing the debounce happen there.
                                activity.startActivity(result);
                                mShareNotebookClicked = 0;
                            }
                        };
                        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing
                        // behind other AsyncTasks on the default serial executor.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };

            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
            case OFFLINE_NOTEBOOK_UPSELL:
                // The regular card and the reminder share one set of actions, but only the regular
                // card logs the saw_upsell event, and it logs it each time these actions are
                // built.
                if (msg == Card.OFFLINE_NOTEBOOK_UPSELL) {
                    GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "saw_upsell", "rglr_offline_card_intro");
                }
                return new CardUI.CardActions() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getText(int i) {
                        switch (i) {
                            case 0:
                                return activity.getString(R.string.card_not_now);
                            case 1:
                                String defaultText = activity.getString(R.string.upgrade);
                                String discountText = PayWallDiscountManager.INSTANCE.getDiscountText("paywall_discount_offline_notebook");
                                // A non-empty discount text from the paywall manager replaces the
                                // generic upgrade label.
                                return !TextUtils.isEmpty(discountText) ? discountText : defaultText;
                        }
                        // Indexes other than 0 and 1 get no label.
                        return null;
                    }

                    @Override
                    public boolean actionTaken(int i) {
                        switch (i) {
                            case 1:
                                if (msg == Card.OFFLINE_NOTEBOOK_UPSELL) {
                                    GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "accepted_upsell", "rglr_offline_card_intro");
                                }
                                String promoCode = PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_offline_notebook");
                                // A non-empty promo code is passed in place of the fixed card tag.
                                Intent intent = TierCarouselActivity.generateIntent(account, activity, true, ServiceLevel.PLUS, !TextUtils.isEmpty(promoCode) ? promoCode : "rglr_offline_card_intro");
                                // Highlights the offline feature in the tier carousel that opens.
                                TierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");
                                activity.startActivity(intent);
                                // Marked USER_DISMISSED after launching the upgrade screen, so the
                                // card leaves the list as the user moves on.
                                MessageManager.getInstance().setMessageState(msg, Messages.State.USER_DISMISSED);
                                return true;
                            case 0:
                                MessageManager.getInstance().setMessageState(msg, Messages.State.USER_DISMISSED);
                                return true;
                        }
                        return true;
                    }
                };

            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
                // Logged each time the actions for the offline-state card are built.
                GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "saw_upsell", "ctxt_offline_card_isOffline");
                return new CardUI.CardActions() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getText(int i) {
                        switch (i) {
                            case 0:
                                return activity.getString(R.string.got_it);
                            case 1:
                                return activity.getString(R.string.remind_me);
                        }
                        // Out-of-range indexes fall back to the remind-me label.
                        return activity.getString(R.string.remind_me);
                    }

                    @Override
                    public boolean actionTaken(int i) {
                        switch (i) {
                            // Remind-me turns on the offline-notebook upsell notifications,
                            // confirms with a toast and dismisses the card; action 0 only
                            // dismisses it.
                            case 1:
                                GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "accepted_reminder", "ctxt_offline_card_isOffline");
                                OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                                ToastUtils.showToast(R.string.toast_we_will_remind_you_later, Toast.LENGTH_LONG);
                                MessageManager.getInstance().setMessageState(msg, Messages.State.USER_DISMISSED);
                                return true;
                            case 0:
                                MessageManager.getInstance().setMessageState(msg, Messages.State.USER_DISMISSED);
                                return true;
                        }
                        return true;
                    }
                };

            case PIN_LOCK_FINGERPRINT:
                return new CardUI.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int i) {
                        return activity.getString(R.string.connect);
                    }

                    @Override
                    public boolean actionTaken(int i) {
                        // Opens the preferences screen directly on the security fragment via
                        // EXTRA_SHOW_FRAGMENT; the card state is not changed here, and
                        // wantToShow() hides the card once fingerprint unlock is enabled.
                        Intent intent = new Intent(activity, EvernotePreferenceActivity.class);
                        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                                SecurityPreferenceFragment.class.getName());
                        activity.startActivity(intent);
                        return false;
                    }
                };

            case EMAIL_TO_EVERNOTE:
                return new CardUI.CardActions() {

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int which) {
                        return activity.getString(R.string.card_email_action_0);
                    }

                    @Override
                    public boolean actionTaken(int which) {
                        // Prefills a new contact with the service name and the account's Evernote
                        // email address.
                        String to = account.info().getUserEvernoteEmail();
                        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, ChinaUtils.getServiceName(account));
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, to);
                        Global.accountManager().putAccount(intent, account);
                        // A negative request code means no result is delivered back, so this
                        // behaves like startActivity.
                        activity.startActivityForResult(intent, -1);
                        // Marked COMPLETE after launching, so updateStatus() leaves this card
                        // alone afterwards.
                        MessageManager.getInstance().setMessageState(msg, Messages.State.COMPLETE);
                        return false;
                    }
                };

            default:
                return null;
        }
    }

    @Override
    public void shown(Context context, AppAccount account, Card msg) {
        // Showing one offline upsell card dismisses the other two, so at most one of them remains.
        dismissOtherOfflineNbCards(account, msg);
        if (msg == Card.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            // Clearing the guid on show, not only on dismiss, keeps the reminder from qualifying
            // again in wantToShow().
            Pref.NB_GUID_FOR_OFFLINE_NB_UPSELL.setValue(null);
        }
        if (msg == Card.QUICK_NOTE_NOTIFICATION_CARD) {
            // Only the quick-note card logs a shown event here.
            GATracker.trackEvent("card_intro", "notification_quick_note_widget", "shown", 0);
        }
    }

    @Override
    public void updateStatus(MessageManager msgMgr, AppAccount account, Message msg, Context context) {
        // With no account nothing is recomputed, and stored states stay as they are.
        if (account == null) {
            return;
        }
        if (msg instanceof Card) {
            Card cardMsg = (Card) msg;
            final Messages.State state = msgMgr.getState(msg);
            // COMPLETE is final: no later check moves a card out of it.
            if (state == Messages.State.COMPLETE) {
                return;
            }

            // Example: with a max count of 3, a USER_DISMISSED card counted 3 times stays
            // dismissed, while one counted 2 times falls through and may be set back to NOT_SHOWN
            // below.
            if ((state == Messages.State.DISMISSED || state == Messages.State.USER_DISMISSED) &&
                    msgMgr.getCount(msg) >= cardMsg.getMaxCount()) {
                return;
            }

            switch (cardMsg) {
                case WIDGET:
                    final boolean hasAddedWidget = Pref.WIDGET_FLE_USER_HAS_ADDED_WIDGET.getValue();
                    // A card dismissed fewer than max-count times is re-offered as NOT_SHOWN until
                    // the widget preference turns true.
                    msgMgr.setMessageState(cardMsg, hasAddedWidget ? Messages.State.COMPLETE : Messages.State.NOT_SHOWN);
                    break;
                case BUSINESS_CARD:
                    long lastBusinessCard = account.notes().getLatestContentClassCreationDate(ContentClass.BIZ_CARD);
                    // a business card created within the last 30 days blocks the card
                    Messages.State newState = Messages.State.NOT_SHOWN;
                    // A date of 0 or less is treated as no business card found, so the state stays
                    // NOT_SHOWN.
                    if (lastBusinessCard > 0) {
                        // Example: a card created 10 days ago is within now minus 30 days, so
                        // BLOCKED; one from 40 days ago leaves NOT_SHOWN.
                        if (lastBusinessCard >= System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)) {
                            newState = Messages.State.BLOCKED;
                        }
                    }
                    msgMgr.setMessageState(cardMsg, newState);
                    break;
                case SHARE_NB:
                    // Uses the same rule as wantToShow(), so the stored state agrees with it;
                    // cases not handled here keep their stored state.
                    boolean shouldShow = account.info().getNumberOfNotebooks() > 1 &&
                            account.notebooks().getOwnedSharedNotebookCount() < 3;
                    msgMgr.setMessageState(cardMsg, shouldShow ? Messages.State.NOT_SHOWN : Messages.State.BLOCKED);
                    break;
            }
        }
    }

    @Override
    public CardUI getCustomCard(Activity activity, AppAccount account, Card card) throws Exception {
        // Returns null for every card kind.
        return null;
    }
}
