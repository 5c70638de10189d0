/*
 * Hosts the workspace editing fragment on a screen whose toolbar shows a close glyph drawn from a
 * font, with the bar's title taken from that fragment. Callers launch it through createIntent,
 * which picks the tablet subclass or this class and passes the workspace GUID as an extra.
 */
package com.evernote.ui.workspace.manage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evernote.android.font.EvernoteFont
import com.evernote.android.font.TextDrawable
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.TabletUtil
import com.obnevio.album.R
import ext.android.content.getThemeColor

open class ManageWorkspaceActivity : EvernoteFragmentActivity() {

    override fun isPinLockable() = true

    override fun getGAName(): String = "CreateWorkspaceActivity"
    override fun getLayoutId(): Int = com.obnevio.everconnection.R.layout.activity_create_workspace
    override fun createFragment(): ManageWorkspaceFragment = ManageWorkspaceFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The close icon is the puck_x glyph from the PUCK font, tinted with the theme's
        // iconsPrimaryState color and capped at 24dp, converted to pixels.
        val closeIcon = TextDrawable(this, EvernoteFont.PUCK, getString(com.obnevio.everconnection.R.string.puck_x), getThemeColor(R.attr.iconsPrimaryState))
            .also {
                it.maxSize = ViewUtil.dpToPixels(this, 24f)
            }
        toolbar.navigationIcon = closeIcon

        // The title comes from the hosted fragment, not from a fixed string resource.
        supportActionBar?.title = mMainFragment.titleText
    }

    companion object {

        const val EXTRA_WORKSPACE_GUID = "EXTRA_WORKSPACE_GUID"

        fun createIntent(context: Context, workspaceGuid: String): Intent {
            // Tablets get the tablet subclass and other devices get this class, and both receive
            // the GUID under EXTRA_WORKSPACE_GUID.
            val activity = if (TabletUtil.isTablet()) {
                ManageWorkspaceTabletActivity::class.java
            } else {
                ManageWorkspaceActivity::class.java
            }
            return Intent(context, activity).putExtra(EXTRA_WORKSPACE_GUID, workspaceGuid)
        }

    }

}
