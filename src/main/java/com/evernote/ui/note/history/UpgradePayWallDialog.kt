/*
 * Modal dialog that logs a paywall-shown event when created and then waits for one of two buttons.
 * onCreate must set the layout before initView runs, because initView finds both buttons in that
 * layout. The yes button logs a second event, opens the tier carousel activity at the business
 * service level and then dismisses; the no button only dismisses.
 */
package com.evernote.ui.note.history

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.evernote.client.AppAccount
import com.evernote.client.tracker.GATracker
import com.evernote.edam.type.ServiceLevel
import com.evernote.ui.NewTierCarouselActivity
import com.obnevio.album.R

class UpgradePayWallDialog(context: Context, var noteGuid: String, var account: AppAccount) : Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog), View.OnClickListener {


    /**
     * Assigned in initView; reading either button before onCreate throws, because lateinit is
     * still unset.
     */
    lateinit var upgradeYes: TextView
    lateinit var upgradeNo: TextView
    fun initView() {
        upgradeYes = findViewById(com.obnevio.everconnection.R.id.upgrade_yes) as TextView
        upgradeNo = findViewById(com.obnevio.everconnection.R.id.upgrade_no) as TextView
        upgradeYes.setOnClickListener(this)
        upgradeNo.setOnClickListener(this)
    }

    /**
     * A null view or any other id falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.obnevio.everconnection.R.id.upgrade_yes -> {
                GATracker.trackEvent("RTE", "show_pay_page", "from_notehistory_rte", "note_id=" + noteGuid + ",user_id=" + account.userId + ",offer_code: note_history")
                context.startActivity(NewTierCarouselActivity.generateIntent(account, context, true, ServiceLevel.BUSINESS, "everscan"))
                dismiss()
            }
            com.obnevio.everconnection.R.id.upgrade_no -> dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obnevio.everconnection.R.layout.dialog_upgrade_paywall)
        window?.setGravity(Gravity.CENTER)
        // Together with the next line, this keeps outside taps and the back press from closing the
        // dialog, so only the buttons dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        GATracker.trackEvent("RTE", "show_notehistory_paywall", "from_notehistory_rte", "note_id=" + noteGuid + ",user_id=" + account.userId + ",offer_code: note_history")
        initView()
    }


}
