/*
 * Runs the actions behind message cards: opening the web clipper page, emailing a desktop link,
 * and highlighting a skittle entry for a note type. The camera attachment action goes through
 * showSkittleFeatureHighlight, which finds a skittle with getSkittle, completes the first-launch
 * skittle tutorial, opens the skittle and shows a tutorial prompt over it. All work is done
 * against the activity passed to the constructor.
 */
package com.evernote.messages.card

import android.app.Activity

import com.evernote.Pref
import com.evernote.client.AppAccount
import com.evernote.clipper.ClipperEducationDialogActivity
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messages.Messages
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.ISkittles
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesOwner
import com.evernote.util.SnackbarUtils
import com.evernote.util.UpsellUtil
import com.evernote.util.ViewUtil
import com.obnevio.everconnection.R

class CardActionsUtil(val activity: Activity, val account: AppAccount) {
  // Falls back to the first visible fragment that has a skittle when the main fragment has none.
  fun getSkittle(): ISkittles? {
    // Returns null unless the activity is both a SkittlesOwner and an EvernoteFragmentActivity, so
    // both casts succeed before any lookup.
    val owner = activity as? SkittlesOwner ?: return null
    val efa = activity as? EvernoteFragmentActivity ?: return null
    return owner.getSkittle(efa.mainFragment) ?: efa.visibleFragments
        .mapNotNull(owner::getSkittle).firstOrNull()
  }

  fun handleCameraAttachmentAction(noteType: NoteType, descriptionId: Int) {
    showSkittleFeatureHighlight(noteType, descriptionId)
  }

  fun handleClipperAction() {
    ClipperEducationDialogActivity.openClipperWebPage(activity, ViewUtil.getAccountInView(activity))
    // Opening the page also marks the web clipper tutorial card as complete in MessageManager.
    MessageManager.getInstance().setMessageState(Messages.Card.TUTORIAL_WEB_CLIPPER, Messages.State.COMPLETE)
  }

  fun handleDesktopAction() {
    val account = ViewUtil.getAccountInView(activity)
    UpsellUtil.sendDesktopEmail(activity, account, true)
    // The confirmation text is filled with the email address of the account in view, not of the
    // constructor's account.
    SnackbarUtils.showSnackbar(activity.getString(
        R.string.email_confirmation_toast,
        ViewUtil.getAccountInView(activity).info().userEvernoteEmail
    ))
  }

  fun markSkittleFleAsShown() {
    // The tutorial is only completed while this pref is absent, and a null tutorial from
    // getTutorial is skipped.
    if (!Pref.SKITTLE_FLE_COMPLETED.exists()) {
      TutorialManager.INSTANCE.getTutorial(
          TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE)?.tutorialComplete()
    }
  }

  fun showSkittleFeatureHighlight(noteType: NoteType, descriptionId: Int) {
    // Without a skittle nothing happens: no tutorial is marked and no prompt is shown.
    val skittle = getSkittle() ?: return
    markSkittleFleAsShown()
    skittle.toggleOpenState(true)
    val prompt = SkittleTutorialPrompt.show(activity as BetterFragmentActivity, noteType,
        descriptionId, true)
    // Any touch on the prompt closes the skittle and dismisses the prompt; returning false reports
    // the touch as not consumed.
    prompt.setOnTouchListener { _, _ ->
      skittle.toggleOpenState(false)
      prompt.dismiss(false, false)
      false
    }
  }
}
