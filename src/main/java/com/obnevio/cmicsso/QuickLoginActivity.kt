/*
 * loginAuth closes the activity only when finishPage is true; with false it returns without any
 * effect.
 */
package com.obnevio.cmicsso

import androidx.appcompat.app.AppCompatActivity

/**
 * One-click sign-in screen. The two-factor dialog shown during sign-in calls loginAuth(true) when
 * the user cancels it, which ends the sign-in and closes this screen.
 */
class QuickLoginActivity : AppCompatActivity() {

    fun loginAuth(finishPage: Boolean) {
        if (finishPage) {
            finish()
        }
    }
}
