/*
 * Gives the message system the welcome cards' behaviour through CardProducer: whether each card
 * wants to show, and what its action buttons do. The lifecycle callbacks do nothing, and the text,
 * icon and custom-card getters return null or zero. Only the widget card is ever suppressed, by a
 * pref. getCardActions builds a one-button action set for the notebooks, camera, widget and
 * clipper cards, each capturing the activity and account. The notebooks and camera actions also
 * mark their card COMPLETE through MessageManager, while the widget and clipper actions change no
 * card state.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.common.util.MarketUtils;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CardUI;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class WelcomeCards implements CardProducer {

    public static final Logger LOGGER = Logger.getLogger(WelcomeCards.class);

    @Override
    public void shown(Context context, AppAccount account, Messages.Card card) {
    }

    @Override
    public void dismissed(Context context, AppAccount account, Messages.Card card, boolean userAction) {
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
    }

    /**
     * Returns true for every card except WELCOME_WIDGET once Pref.WIDGET_FLE_USER_HAS_ADDED_WIDGET
     * is set; cards not named in the switch fall through to true.
     */
    @Override
    public boolean wantToShow(final Context context, final AppAccount account, final Messages.Card card) {
        switch (card) {
            case WELCOME_WIDGET:
                // The widget card is shown only while the pref records that the user has not added
                // the widget.
                if (Pref.WIDGET_FLE_USER_HAS_ADDED_WIDGET.getValue()) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Supplies no title; with the null body texts, zero icon and null custom card below, this
     * producer contributes only visibility and actions.
     */
    @Override
    public String getTitle(final Context context, final AppAccount account, final Messages.Card card) {
        return null;
    }

    @Override
    public String getBody(final Context context, final AppAccount account, final Messages.Card card) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(final Context context, final AppAccount account, final Messages.Card card) {
        return null;
    }

    @Override
    public int getIcon(final Context context, final AppAccount account, final Messages.Card card) {
        return 0;
    }

    @Override
    public CardUI getCustomCard(final Activity activity, final AppAccount account, final Messages.Card card) throws Exception {
        return null;
    }

    /**
     * Each action set below reports one action; any card other than these four gets null from this
     * producer.
     */
    @Override
    public CardUI.CardActions getCardActions(final Activity activity, final AppAccount account, final Messages.Card card) {
        switch (card) {
            case WELCOME_USE_NOTEBOOKS:
                return new CardUI.CardActions() {
                    @Override public int size() {
                        return 1;
                    }

                    @Override public String getText(int position) {
                        return activity.getString(R.string.show_me_how);
                    }

                    // Loads the OPEN_DRAWER step; only when it loads is it shown and the card
                    // marked COMPLETE, so a missing step leaves the card's state as it was, yet
                    // the result is true either way.
                    @Override public boolean actionTaken(int position) {
                        Tutorial.StepImpl step = TutorialManager.INSTANCE.loadStep(Tutorial.StepRef.OPEN_DRAWER);
                        if (step != null) {
                            step.show();
                            MessageManager.getInstance().setMessageState(card, Messages.State.COMPLETE);
                        }
                        return true;
                    }
                };
            case WELCOME_CAMERA:
                return new CardUI.CardActions() {
                    @Override public int size() {
                        return 1;
                    }

                    // Any position other than 0 yields null, matching the single action that
                    // size() reports.
                    @Override public String getText(int position) {
                        switch (position) {
                            case 0:
                                return activity.getString(R.string.take_a_snapshot);
                        }
                        return null;
                    }

                    // The CreateSnapshot tutorial is started for the account before the new-note
                    // activity launches, and the card is marked COMPLETE after startActivity;
                    // other positions do nothing, and every position returns false.
                    @Override public boolean actionTaken(int position) {
                        switch (position) {
                            case 0:
                                // Launch the Camera tutorial
                                TutorialManager.INSTANCE.startTutorial(account, TutorialManager.TutorialId.CreateSnapshot);

                                // Create a note
                                Intent intent = new Intent(activity, NewNoteActivity.class);
                                intent.putExtra("NOTE_TYPE", 1);
                                intent.putExtra("ACTION_CAUSE", 3);
                                activity.startActivity(intent);
                                MessageManager.getInstance().setMessageState(Messages.Card.WELCOME_CAMERA, Messages.State.COMPLETE);
                                break;
                        }
                        return false;
                    }
                };
            case WELCOME_WIDGET:
                return new CardUI.CardActions() {
                    @Override public int size() {
                        return 1;
                    }

                    @Override public String getText(int position) {
                        return activity.getString(R.string.card_widget_action_0);
                    }

                    // Shows a long toast, then hands off to MarketUtils to install the widget app;
                    // the card's state is not changed here, so whether it shows again rests on the
                    // pref checked in wantToShow.
                    @Override public boolean actionTaken(int position) {
                        ToastUtils.showToast(R.string.card_widget_installing, Toast.LENGTH_LONG);
                        MarketUtils.installApp(activity, MarketUtils.App.EVERNOTE_WIDGET);
                        return false;
                    }
                };
            case WELCOME_CLIPPER:
                return new CardUI.CardActions() {
                    @Override public int size() {
                        return 1;
                    }

                    @Override public String getText(int position) {
                        return activity.getString(R.string.card_web_clipper_action_0);
                    }

                    // Opens the clipper web page for this account and leaves the card's state
                    // unchanged.
                    @Override public boolean actionTaken(int position) {
                        ClipperEducationDialogActivity.openClipperWebPage(activity, account);
                        return false;
                    }
                };
        }
        return null;
    }
}
