/*
 * A header bar with a search field and three entrance icons (shortcut, tags, reminders) that the
 * view itself listens to. Each constructor inflates the layout, registers the clicks and sets the
 * reminder icon's visibility. It then labels the search field with the personal text, or with the
 * business name when the account is in business context. onClick routes taps by view id to an
 * activity and logs a tracker event. The owner calls onAccountChanged or setNoteBookName to keep
 * the icon and label current, and startSeacrh scopes the search to the latest selected notebook
 * guid.
 */
package com.obnevio.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.client.AppAccount
import com.evernote.client.tracker.GATracker
import com.evernote.ui.SearchActivity
import com.evernote.util.Global
import com.obnevio.everconnection.R
import com.obnevio.notebook.constant.NotebookConstant
import com.obnevio.reminder.ReminderListActivity
import com.obnevio.shortcut.ShortcutListActivity
import com.obnevio.tags.TagsListActivity

class HomeHeaderSelectBarView : RelativeLayout, View.OnClickListener {
    /**
     * Set by the owner and read only on a reminder tap, where it is written into bundle under
     * "IS_LINKED".
     */
    var linked = false
    /**
     * The same instance is reused for every reminder tap, so extras put in by the owner and
     * earlier IS_LINKED values stay in it until overwritten.
     */
    var bundle = Bundle()

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.home_header_select_bar_view, this, true)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.shortcut_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.tags_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.reminder_entrance).setOnClickListener(this)
        // Both this call and the label below read the account manager's current account rather
        // than a passed-in one.
        refreshReminderEntrance(Global.accountManager().account)
        // The personal text is the default, so a business context with an empty business name
        // still shows it.
        findViewById<TextView>(R.id.home_header_select_bar_view_search).text = context.getString(R.string.search_personal)
        val account = Global.accountManager().account
        if (account.isBusinessContext) {
            val info = account.info()
            val businessName = info.businessName
            if (TextUtils.isEmpty(businessName).not()) {
                findViewById<TextView>(R.id.home_header_select_bar_view_search).text =
                    context.getString(R.string.search_business,(businessName))
            }
        }
    }

    /**
     * The layout-inflation constructor runs the same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.home_header_select_bar_view, this, true)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.shortcut_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.tags_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.reminder_entrance).setOnClickListener(this)
        refreshReminderEntrance(Global.accountManager().account)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).text = context.getString(R.string.search_personal)
        val account = Global.accountManager().account
        if (account.isBusinessContext) {
            val info = account.info()
            val businessName = info.businessName
            if (TextUtils.isEmpty(businessName).not()) {
                findViewById<TextView>(R.id.home_header_select_bar_view_search).text =
                    context.getString(R.string.search_business, businessName)
            }
        }
    }

    /**
     * The same setup again, for a style attribute passed by a subclass or inflater.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.home_header_select_bar_view, this, true)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.shortcut_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.tags_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.reminder_entrance).setOnClickListener(this)
        refreshReminderEntrance(Global.accountManager().account)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).text = context.getString(R.string.search_personal)
        val account = Global.accountManager().account
        if (account.isBusinessContext) {
            val info = account.info()
            val businessName = info.businessName
            if (TextUtils.isEmpty(businessName).not()) {
                findViewById<TextView>(R.id.home_header_select_bar_view_search).text =
                    context.getString(R.string.search_business, businessName)
            }
        }
    }

    /**
     * The icon uses the passed account, but refreshSearchBar reads the manager's current account,
     * so the two can disagree if the manager has not switched yet.
     */
    fun onAccountChanged(account: AppAccount) {
        refreshReminderEntrance(account)
        refreshSearchBar()
    }

    override fun onClick(v: View?) {
        v?.let {
            // Ids with no branch here are ignored.
            when (v.id) {
                R.id.home_header_select_bar_view_search -> {
                    startSeacrh()
                }
                R.id.shortcut_entrance -> {
                    startShortcut()

                    GATracker.trackEvent("redesign", "homepage", "shortcut_list_click")
                }
                R.id.tags_entrance -> {
                    TagsListActivity.start(context)
                    GATracker.trackEvent(
                        "internal_android_click",
                        "HomeDrawerFragment",
                        "TagsList",
                        0.toLong()
                    )
                }
                R.id.reminder_entrance -> {
                    // apply changes the shared bundle and returns it, so the activity receives
                    // whatever the bundle already holds plus the current linked value.
                    ReminderListActivity.start(context, bundle.apply {
                        putBoolean("IS_LINKED", linked)
                    })
                    GATracker.trackEvent("reminder", "reminder_organization", "collapse_header", 0.toLong())
                }
            }
        }
    }

    /**
     * The icon is hidden only when both conditions hold. For example, a business user in personal
     * context, or a non-business user, still sees it.
     */
    fun refreshReminderEntrance(account: AppAccount) {
        findViewById<ImageView>(R.id.reminder_entrance).visibility =
            if (account.info().isUserBusiness && account.isBusinessContext) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    fun refreshSearchBar() {
        findViewById<TextView>(R.id.home_header_select_bar_view_search).text = context.getString(R.string.search_personal)
        val account = Global.accountManager().account
        if (account.isBusinessContext) {
            val info = account.info()
            val businessName = info.businessName
            if (TextUtils.isEmpty(businessName).not()) {
                findViewById<TextView>(R.id.home_header_select_bar_view_search).text =
                    context.getString(R.string.search_business, businessName)
            }
        }
    }

    fun setNoteBookName(noteBookName: String) {
        // An empty name, or one equal to the localized all-notes string, falls back to the same
        // account-based label that refreshSearchBar builds.
        if (TextUtils.isEmpty(noteBookName) || noteBookName == resources.getString(R.string.all_notes)) {
            findViewById<TextView>(R.id.home_header_select_bar_view_search).text = context.getString(R.string.search_personal)
            val account = Global.accountManager().account
            if (account.isBusinessContext) {
                val info = account.info()
                val businessName = info.businessName
                if (TextUtils.isEmpty(businessName).not()) {
                    findViewById<TextView>(R.id.home_header_select_bar_view_search).text =
                        context.getString(R.string.search_business, businessName)
                }
            }
        } else {
            // Any other notebook name is shown through the search_business template, the same
            // string used for the business name.
            findViewById<TextView>(R.id.home_header_select_bar_view_search).text =
                context.getString(R.string.search_business, noteBookName)
        }
    }

    /**
     * 点击搜索栏，启动搜索界面
     */
    fun startSeacrh() {
        val searc_intent = Intent()
        // With CLEAR_TOP, an existing SearchActivity in the task has the activities above it
        // cleared instead of a second copy being stacked.
        searc_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        searc_intent.setClass(context, SearchActivity::class.java)
        // -1 is the default for when no notebook guid is stored, and it is overwritten with 1
        // below. For example, an empty guid gives an intent whose only extra is SEARCH_CONTEXT=-1.
        searc_intent.putExtra("SEARCH_CONTEXT", -1)
        if (TextUtils.isEmpty(NotebookConstant.getLatestSelectNotebookGuid()).not()) {
            searc_intent.putExtra("SEARCH_CONTEXT", 1)
            // Whether the guid is a linked notebook decides both how its name is looked up and
            // which extra key carries the guid.
            val linked = Global.accountManager().account.notebooks()
                .linkedNotebookExists(NotebookConstant.getLatestSelectNotebookGuid())
            searc_intent.putExtra(
                "SEARCH_CONTEXT_QUERY", Global.accountManager().account.notebooks()
                    .getNotebookName(NotebookConstant.getLatestSelectNotebookGuid(), linked)
            )
            // Exactly one of LINKED_NB or NB_GUID is set, depending on linked.
            if (linked) {
                searc_intent.putExtra("LINKED_NB", NotebookConstant.getLatestSelectNotebookGuid())
            } else {
                searc_intent.putExtra("NB_GUID", NotebookConstant.getLatestSelectNotebookGuid())
            }
        }
        context.startActivity(searc_intent)
    }

    fun startShortcut() {
        // Opens the shortcut list with no extras and no flags.
        val shortcut = Intent()
        shortcut.setClass(context, ShortcutListActivity::class.java)
        context.startActivity(shortcut)
    }
}
