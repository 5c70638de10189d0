/*
 * Shows one messaging fragment, chosen by an int extra on the launching intent, inside a single
 * container. onCreate first stores the account in the intent. handleNewIntent then maps the extra
 * to a fragment class name, makes an instance and swaps it into the container with a back stack
 * entry. When the back stack changes, the main fragment is looked up by tag and the toolbar is
 * refreshed. Back and the home icon both close the whole activity.
 */
package com.obnevio.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.evernote.messaging.MessageThreadListFragment
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment
import com.evernote.sharing.profile.ProfileSharingUtil
import com.evernote.ui.EvernoteFragment
import com.evernote.util.Global
import com.obnevio.base.BaseActivity
import com.obnevio.everconnection.R

import java.util.logging.Logger

class MineMessageActivity: BaseActivity(), FragmentManager.OnBackStackChangedListener {

    @JvmField
    val LOGGER = Logger.getLogger("MineMessageActivity")

    @Override
    override fun getLayoutId(): Int {
        return R.layout.activity_redesign_my_message
    }

    /**
     * Any name other than the two supported class names, null included, gives null, so the caller
     * adds nothing.
     */
    fun getFragment(targetClassName: String?): EvernoteFragment? {
        var fragment: EvernoteFragment? = null
        if (targetClassName == ProfileMyMessageContainerFragment::class.java.name) {
            fragment = ProfileMyMessageContainerFragment()
        } else if (targetClassName == MessageThreadListFragment::class.java.name) {
            fragment = MessageThreadListFragment()
        }
        return fragment
    }

    fun getFragmentClassName(): String? {
        // A missing extra reads as 0, which matches no branch, so the result is null and no
        // fragment is shown.
        val fragmentId: Int = getIntent().getIntExtra(FRAGMENT_ID, 0)
        return when (fragmentId) {
            FRAGMENT_ID_MY_MESSAGE -> {
                // Uses the profile-based container when the current account supports profile
                // sharing, and falls back to the plain thread list otherwise.
                if (ProfileSharingUtil.isProfileSharingSupported(getAccount())) {
                    ProfileMyMessageContainerFragment::class.java.name
                } else {
                    MessageThreadListFragment::class.java.name
                }
            }
            else -> null
        }
    }

    fun handleFragmentIntent(fragment: EvernoteFragment) {
        val manager: FragmentManager = getSupportFragmentManager()
        val transaction: androidx.fragment.app.FragmentTransaction = manager.beginTransaction()
        transaction.replace(R.id.redesign_message_fragment_container, fragment)
        // Commits even after state is saved, so the transaction does not throw but can be lost if
        // the activity is later rebuilt from that saved state.
        transaction.addToBackStack("")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Ties the steps together: extra to class name, class name to instance, then instance into the
     * container.
     */
    fun handleNewIntent(isRelaunche: Boolean) {
        val fragmentClassName: String? = getFragmentClassName()
        val fragment: EvernoteFragment? = getFragment(fragmentClassName)
        if (fragment != null) {
            handleFragmentIntent(fragment)
        }
    }

    @Override
    override fun onActionBarHomeIconClicked() {
        onHomeIconClicked()
    }

    @Override
    override fun onBackPressed() {
        // Finishes the activity instead of popping the entry that handleFragmentIntent put on the
        // back stack.
        finish()
    }

    @Override
    override fun onBackStackChanged() {
        // The non-null cast expects a fragment tagged EVERNOTE_MAIN_FRAGMENT to be present
        // whenever the back stack changes.
        mMainFragment = getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT") as EvernoteFragment
        refreshToolbar()
    }

    @Override
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Done before super.onCreate, so the intent already carries the account when base setup
        // and getFragmentClassName run.
        Global.accountManager().putAccount(getIntent(), getAccount())
        super.onCreate(savedInstanceState)
        handleNewIntent(false)
    }

    fun onHomeIconClicked() {
        finish()
    }

    companion object {
        private const val FRAGMENT_ID = "FRAGMENT_ID"
        private const val FRAGMENT_ID_MY_MESSAGE = 3750
        /**
         * Builds the only intent this activity recognises: an explicit intent with
         * FRAGMENT_ID_MY_MESSAGE stored under FRAGMENT_ID.
         */
        fun getIntent(context: Context): Intent {
            val intent = Intent(context, MineMessageActivity::class.java)
            intent.putExtra(FRAGMENT_ID, FRAGMENT_ID_MY_MESSAGE)
            return intent
        }

        fun launch(context: Context) {
            context.startActivity(getIntent(context))
        }
    }
}
