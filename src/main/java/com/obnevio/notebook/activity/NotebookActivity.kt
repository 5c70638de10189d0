/*
 * Shows the notebook list as a NotebookFragment inside a full-screen activity, with rows for all
 * notes and shared-with-me, plus workspaces when that feature is available for the account. The
 * current selection lives in NotebookConstant.latestSelectNotebookGuid, where a null or empty
 * value means all notes. That value colours the all-notes row and is checked again on finish. The
 * activity registers with RxBus in onCreate and unregisters in onDestroy, so rxBusEvent runs only
 * between those calls. Choosing all notes posts a HomeRxBusBean that carries the all-notes intent,
 * then closes the screen.
 */
package com.obnevio.notebook.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.evernote.AppComponent
import com.evernote.android.arch.dagger.component.Components
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.phone.FragmentFactory
import com.evernote.ui.phone.NavigationManager
import com.evernote.util.ActionBarUtil
import com.evernote.util.FeatureUtil
import com.evernote.util.Global
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.base.BaseActivity
import com.obnevio.everconnection.R
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.notebook.constant.NotebookConstant
import com.obnevio.notebook.viewmodel.NotebookViewModel
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.ViewUtils
import com.obnevio.workspace.WorkSpaceActivity
import org.jetbrains.anko.AnkoLogger

class NotebookActivity : BaseActivity(),AnkoLogger, View.OnClickListener{
    /**
     * Set in initDataModel, which onCreate calls last, so reading it before then throws.
     */
    lateinit var  notebookViewModel: NotebookViewModel
    // Views of R.layout.activity_notebook, looked up by id (in place of the synthetic properties).
    private val mNotebookClose: View get() = findViewById(R.id.mNotebookClose)
    /**
     * Each getter calls findViewById on every access, so the views resolve only after
     * setContentView and are looked up again each time.
     */
    private val notebook_allnote_item: View get() = findViewById(R.id.notebook_allnote_item)
    private val notebook_allnote_text: TextView get() = findViewById(R.id.notebook_allnote_text)
    private val share_with_me: View get() = findViewById(R.id.share_with_me)
    private val space: View get() = findViewById(R.id.space)
    private val mAppBarLayout: AppBarLayout get() = findViewById(R.id.mAppBarLayout)
    companion object{
        fun startActivity(context: Context) {
            if (ViewUtils.doubleClick()) {
               return
            }
            val intent = Intent()
            intent.setClass(context, NotebookActivity::class.java)
            intent.putExtra("FRAGMENT_ID", 75)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getInstance().register(this)
        ActionBarUtil.setStatusBarColor(this,resources.getColor(com.obnevio.album.R.color.yxcommon_day_fffcfcfc_1))
        setContentView(R.layout.activity_notebook)
        // The fragment gets the current account in its arguments and handles the launch-notebooks
        // intent before showFragment attaches it.
        val fragment = FragmentFactory.getNotebookFragment(Global.accountManager().putAccount(Bundle(),account))
        fragment.handleIntent(NavigationManager.getLaunchNotebooksIntent(this))
        showFragment(fragment)
        initView()
        initDataModel()
    }

    fun initView(){
        mNotebookClose.setOnClickListener(this)
        notebook_allnote_item.setOnClickListener(this)
        share_with_me.setOnClickListener(this)
        // Green marks all notes as selected, which holds when the stored guid is null or empty;
        // any selected notebook leaves the row gray.
        notebook_allnote_text.setTextColor(resources.getColor(if(TextUtils.isEmpty(NotebookConstant.latestSelectNotebookGuid)) R.color.new_evernote_green else R.color.gray_33))

        val isShowSpace: Boolean = Components.find(this, AppComponent::class.java).featureUtil().isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, account)
        space.visibility = if (isShowSpace) View.VISIBLE else View.GONE
        space.setOnClickListener(this)
    }

    fun initDataModel(){
        notebookViewModel =  ViewModelProviders.of(this).get(NotebookViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unregister(this)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.mNotebookClose -> finish()
                R.id.notebook_allnote_item -> showAllNote()
                R.id.share_with_me -> launchShareWithMe()
                R.id.space -> launchSpace()
            }
        }
    }

    override fun finish() {
        // Multi-select is backed out of first: while mMultiselectMode is nonzero, finishing only
        // dismisses the action mode and the activity stays open.
        if (mCurrentFragment is NotebookFragment){
            val notefragment = mCurrentFragment as NotebookFragment
            if (notefragment.mMultiselectMode != 0) {
                notefragment.dismissActionMode()
                return
            }
        }
        // When the remembered notebook exists neither as a linked nor as a personal notebook, the
        // home screen is switched to all notes. showAllNote clears the guid before it calls
        // finish, so that nested call skips this branch.
        if (!TextUtils.isEmpty(NotebookConstant.latestSelectNotebookGuid) && !account.notebooks().linkedNotebookExists(NotebookConstant.latestSelectNotebookGuid)
                && !account.notebooks().notebookExists(NotebookConstant.latestSelectNotebookGuid,false)) {
            showAllNote()
        }
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun handleSyncEvent(c: Context?, intent: Intent?): Boolean {
        // Forwards sync events to the fragment being shown and reports them as not handled by
        // returning false.
        mCurrentFragment?.handleSyncEvent(c,intent)
        return false
    }

    override fun onFragmentViewCreated(fm: FragmentManager?, fragment: EvernoteFragment?, view: View?, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(fm, fragment, view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }


    @RxBusSubscribe
    @Keep
    fun rxBusEvent(bean: HomeRxBusBean){
        if(TextUtils.isEmpty(bean.notebookGuid)){
            notebook_allnote_text.setTextColor(resources.getColor(if(TextUtils.isEmpty(NotebookConstant.latestSelectNotebookGuid)) R.color.new_evernote_green else R.color.gray_33))
        }
    }

    fun launchSpace(){
        WorkSpaceActivity.startActivity(this)
    }

    fun launchShareWithMe(){
        val intent = Intent()
        intent.setClass(this, SharedWithMeActivity::class.java)
        startActivity(intent)
    }

    fun showAllNote() {
        // Clearing the guid first makes initView and rxBusEvent treat all notes as selected.
        NotebookConstant.latestSelectNotebookGuid = ""
        val bean = HomeRxBusBean()
        bean.intent = NavigationManager.getLaunchAllNotesIntent(this)
        RxBus.getInstance().post(bean)
        finish()
    }

    fun expandedSearchHeader(){
        mAppBarLayout.setExpanded(false)
    }
}
