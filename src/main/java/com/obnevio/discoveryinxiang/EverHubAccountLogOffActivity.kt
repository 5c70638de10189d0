/*
 * Shows a screen whose header carries the hub title and a back arrow that closes it; other code
 * opens it through the companion helper.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.evernote.ui.EvernoteActivity
import com.obnevio.everconnection.R
import org.jetbrains.anko.startActivity

class EverHubAccountLogOffActivity : EvernoteActivity() {
    companion object {
        /**
         * A null context makes this a no-op, so callers can pass one that may be missing.
         */
        fun start(ctx: Context?) {
            ctx?.startActivity<EverHubAccountLogOffActivity>()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_account_log_off)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.ever_hub)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
