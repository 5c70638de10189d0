/*
 * Hosts the template gallery screen. Callers build its launch Intent through the companion
 * helpers, which write every extra via newIntent. onCreate then reads those extras back in
 * startTemplateGalleryFragment and adds a single TemplateGalleryFragment to the full-screen
 * container. The fragment reports back through one of the saveResult overloads, and the launching
 * fragment unpacks the result with the matching get...FromResult helper under REQUEST_CODE or
 * SUPER_TEMPLATE_REQUEST_CODE. Back presses go to the hosted fragment before the activity's
 * default handling.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.javascript.templategallery.TemplateType
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.obnevio.everconnection.R
import ext.android.app.hideKeyboard

class TemplateGalleryActivity : EvernoteFragmentActivity() {

    companion object {
        /**
         * These are launch extra keys. newIntent writes each one and startTemplateGalleryFragment
         * reads the same key back, so a renamed key must change on both sides.
         */
        const val EXTRA_NOTE = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.ARG_NOTE_DATA"
        const val EXTRA_TEMPLATE_TYPE = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATE_TYPE"
        const val EXTRA_LAUNCH_FROM_NOTE = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.LAUNCH_FROM_NOTE"
        const val EXTRA_SERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SERIESID"
        const val EXTRA_SUBSERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SUBSERIESID"
        const val EXTRA_TEMPLATEID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATEID"
        // extra to represent when activity is launched via deeplink
        const val EXTRA_PROMO = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.PROMO"

        /**
         * These result extra keys are shared by the saveResult overloads, which write them, and
         * the get...FromResult helpers, which read them.
         */
        const val RESULT_EXTRA_ACTIVATEAPP_CE_EVENT = "TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP"
        const val RESULT_EXTRA_TEMPLATE_APPLY_RESULT_EVENT = "TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT"
        /**
         * The two request codes let the caller's onActivityResult tell a launchTemplates result
         * (1002) from a launchSupernoteTemplates result (1003).
         */
        const val REQUEST_CODE = 1002
        const val SUPER_TEMPLATE_REQUEST_CODE = 1003

        /**
         *
         * @param fragment EvernoteFragment
         * @param noteGuid It can either be empty string, or real noteGuid.
         */
        @JvmStatic
        fun launchTemplates(
            fragment: EvernoteFragment,
            noteGuid: String,
            notebookGuid: String,
            newNote: Boolean,
            templateType: TemplateType = TemplateType.UNO,
            isLinked: Boolean = false
        ) {
            // mActivity!! throws if the fragment is not attached to an activity. launchFromNote
            // and the promo and id extras fall back to newIntent's defaults.
            fragment.startActivityForResult(
                    newIntent(
                        fragment.mActivity!!,
                        NoteData(
                            guid = noteGuid,
                            notebookGuid = notebookGuid,
                            isNewNote = newNote,
                            isLinked = isLinked
                        ),
                            templateType
                    ),
                    REQUEST_CODE
            )
        }

        /**
         *
         * @param fragment EvernoteFragment
         * @param noteGuid It can either be empty string, or real noteGuid.
         */
        @JvmStatic
        fun launchSupernoteTemplates(
            fragment: EvernoteFragment,
            noteGuid: String,
            notebookGuid: String,
            spaceGuid: String? = null,
            spaceNotebookGuid: String? = null,
            newNote: Boolean,
            launchFromNote: Boolean,
            isLinked: Boolean? = false
        ) {
            // The template type is always SUPERNOTE here. The space guids may be null and travel
            // inside NoteData, and the result comes back under SUPER_TEMPLATE_REQUEST_CODE.
            fragment.startActivityForResult(
                    newIntent(
                        fragment.mActivity!!,
                        NoteData(
                            guid = noteGuid,
                            notebookGuid = notebookGuid,
                            isNewNote = newNote,
                            spaceGuid = spaceGuid,
                            spaceNotebookGuid = spaceNotebookGuid,
                            isLinked = isLinked
                        ),
                        TemplateType.SUPERNOTE,
                        launchFromNote
                    ),
                    SUPER_TEMPLATE_REQUEST_CODE
            )
        }

        /**
         * Launch Supernote TemplateActivity by deeplink with promo flag to differentiate.
         * This is launched in code without parentEvernoteFragment, so no needs to startActivityForResult(),
         * instead return intent to open TemplateGalleryActivity directly.
         */
        @JvmStatic
        fun launchSupernoteTemplatesByDeeplink(
            context: Context,
            promo: Boolean,
            seriesId: String? = "",
            subseriesId: String? = "",
            templateId: String? = ""
        ): Intent =
                newIntent(
                    context,
                    NoteData("", "", true, "", ""),
                    TemplateType.SUPERNOTE,
                    promo = promo,
                    seriesId = seriesId,
                    subseriesId = subseriesId,
                    templateId = templateId
                )

        /**
         * Returns null when the result Intent lacks this extra. That happens when
         * saveResult(TemplateApplyResult) produced the Intent, because each saveResult builds a
         * new Intent holding only its own key.
         */
        @JvmStatic
        fun getActivateAppCeEventFromResult(intent: Intent): ActivateAppCeEvent? =
                intent.getParcelableExtra(RESULT_EXTRA_ACTIVATEAPP_CE_EVENT)

        /**
         * The as? cast yields null both when the extra is absent and when it holds a value of
         * another type.
         */
        @JvmStatic
        fun getTemplateApplyResultFromResult(intent: Intent): TemplateApplyResult? =
                intent.getSerializableExtra(RESULT_EXTRA_TEMPLATE_APPLY_RESULT_EVENT) as? TemplateApplyResult

        /**
         * Puts all seven extras on every call, defaults included, because
         * startTemplateGalleryFragment casts the Boolean extras without null checks. The three id
         * strings may be null and are read back as String?.
         */
        fun newIntent(
            context: Context,
            note: NoteData,
            templateType: TemplateType = TemplateType.UNO,
            launchFromNote: Boolean = false,
            promo: Boolean = false,
            seriesId: String? = "",
            subseriesId: String? = "",
            templateId: String? = ""
        ): Intent = Intent(context, TemplateGalleryActivity::class.java).apply {
            putExtra(EXTRA_NOTE, note)
            putExtra(EXTRA_TEMPLATE_TYPE, templateType)
            putExtra(EXTRA_LAUNCH_FROM_NOTE, launchFromNote)
            putExtra(EXTRA_PROMO, promo)
            putExtra(EXTRA_SERIESID, seriesId)
            putExtra(EXTRA_SUBSERIESID, subseriesId)
            putExtra(EXTRA_TEMPLATEID, templateId)
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.full_screen_fragment_container)
        // Back goes to the default handler only when the fragment returns false; true means the
        // fragment consumed the press. A missing fragment, or one that does not implement
        // IOnBackPressed, gives null, which is not false, so super.onBackPressed() is skipped as
        // well.
        if ((fragment as? IOnBackPressed)?.onBackPressed() == false) {
            super.onBackPressed()
        }
    }

    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_template_gallery)

        // On recreation the fragment manager restores the earlier fragment. Adding one only on a
        // fresh start keeps two galleries from stacking in the container.
        if (savedInstanceState == null) {
            startTemplateGalleryFragment()
        }
    }

    override fun onPause() {
        // Hides the soft keyboard before the activity loses the foreground.
        hideKeyboard()
        super.onPause()
    }

    fun startTemplateGalleryFragment() {
        val transaction: FragmentTransaction =
                supportFragmentManager.beginTransaction()
        // Expects an Intent built by newIntent; a missing Boolean extra would make the non-null
        // casts below throw. Boolean and String values are Serializable, so getSerializableExtra
        // returns the values stored by the primitive putExtra overloads.
        val note = intent.getParcelableExtra<NoteData>(EXTRA_NOTE)
        val templateType = intent.getSerializableExtra(EXTRA_TEMPLATE_TYPE) as TemplateType
        val lauchFromNote = intent.getSerializableExtra(EXTRA_LAUNCH_FROM_NOTE) as Boolean
        val isPromo = intent.getSerializableExtra(EXTRA_PROMO) as Boolean
        val seriesId = intent.getSerializableExtra(EXTRA_SERIESID) as String?
        val subseriesId = intent.getSerializableExtra(EXTRA_SUBSERIESID) as String?
        val templateId = intent.getSerializableExtra(EXTRA_TEMPLATEID) as String?
        transaction.add(
                R.id.full_screen_fragment_container,
                TemplateGalleryFragment.newInstance(
                    noteData = note,
                    templateType = templateType,
                    launchFromNote = lauchFromNote,
                    promo = isPromo,
                    seriesid = seriesId,
                    subseriesid = subseriesId,
                    templateid = templateId
                )
        ).commit()
    }

    /**
     * Replaces any result set earlier, so only the latest saveResult call reaches the caller.
     */
    fun saveResult(applyResult: TemplateApplyResult) {
        val intent = Intent()
        intent.putExtra(RESULT_EXTRA_TEMPLATE_APPLY_RESULT_EVENT, applyResult)
        setResult(BetterFragmentActivity.RESULT_OK, intent)
    }

    fun saveResult(response: ActivateAppCeEvent) {
        val intent = Intent()
        intent.putExtra(RESULT_EXTRA_ACTIVATEAPP_CE_EVENT, response)
        setResult(BetterFragmentActivity.RESULT_OK, intent)
    }
}
