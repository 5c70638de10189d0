/*
 * Hosts the workspace-creation fragment in a pin-lockable activity with a toolbar close icon. The
 * action-bar title is taken from the hosted fragment's titleText once the layout is set up.
 */
package com.evernote.ui.workspace.create

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.evernote.android.font.EvernoteFont
import com.evernote.android.font.TextDrawable
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.album.R

import ext.android.content.getThemeColor

open class CreateWorkspaceActivity : EvernoteFragmentActivity() {

    override fun getLayoutId() = com.obnevio.everconnection.R.layout.activity_create_workspace

    override fun createFragment() = CreateWorkspaceFragment()

    override fun isPinLockable() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The navigation icon is a text glyph drawn in the PUCK font, tinted with the theme's
        // primary icon colour and capped at 24dp converted to pixels.
        toolbar.navigationIcon = TextDrawable(
            this,
            EvernoteFont.PUCK,
            getString(com.obnevio.everconnection.R.string.puck_x),
            getThemeColor(R.attr.iconsPrimaryState)
        ).apply { maxSize = ViewUtil.dpToPixels(this@CreateWorkspaceActivity, 24f) }

        supportActionBar ?.title = mMainFragment.titleText
    }

    override fun getGAName() = "CreateWorkspaceActivity"

}
