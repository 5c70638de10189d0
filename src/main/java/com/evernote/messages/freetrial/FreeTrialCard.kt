/*
 * Builds a dismissible note-list card that promotes a free trial and logs split-test events when
 * it is shown, opened and dismissed. getView inflates the card layout and wires the learn-more
 * link to open FreeTrialInterstitialActivity. It wires the close icon to block and dismiss the
 * card, then fills the title and body text.
 */
package com.evernote.messages.freetrial

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evernote.Preferences
import com.evernote.client.AppAccount
import com.evernote.client.AppAccountInfo
import com.evernote.client.tracker.EventTracker
import com.evernote.edam.type.ServiceLevel
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.evernote.messages.Messages
import com.obnevio.everconnection.R

class FreeTrialCard(activity: Activity, account: AppAccount, card: Messages.Card, val messageManager: MessageManager, val tracker: EventTracker) : MessageCard(activity, account, card) {

    override fun getView(context: Context, accountInfo: AppAccountInfo, parent: ViewGroup): View {
        // The shown event is logged on every getView call, so each rebuild of the card's view logs
        // it again.
        tracker.trackDataWarehouseEvent(
            "split_test_action",
            "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
            "notelist_card_shown")

        val v = LayoutInflater.from(mActivity).inflate(R.layout.free_trials_card, parent, false)

        v.findViewById<TextView>(R.id.learn_more).setOnClickListener {

            tracker.trackDataWarehouseEvent(
                "split_test_action",
                "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                "notelist_card_learn_clicked")

            // The intent is built from the parent's context and started from mActivity, with a
            // fixed context label for the interstitial.
            mActivity.startActivity(InterstitialActivity.intent(parent.context, FreeTrialInterstitialActivity::class.java, "ctxt_free_trial_card"))
        }

        v.findViewById<ImageView>(R.id.close_icon).setOnClickListener {
            tracker.trackDataWarehouseEvent(
                "split_test_action",
                "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                "notelist_card_dismissed")
            // The card is marked BLOCKED in messageManager before dismissCard removes it for the
            // account taken from accountInfo.
            messageManager.setMessageState(mCard, Messages.State.BLOCKED)
            messageManager.dismissCard(accountInfo.account, mCard)
        }

        v.findViewById<TextView>(R.id.title).setText(R.string.free_trial_card_title)
        // The premium account upload limit, read from cached preferences, is the format argument
        // of the body string.
        v.findViewById<TextView>(R.id.body).text = mActivity.getString(R.string.free_trial_card_body, Preferences.CachedPreference.getAccountUploadLimitAsString(ServiceLevel.PREMIUM))
        return v
    }
}
