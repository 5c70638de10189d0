/*
 * Shows a list of options in a bottom sheet and reports the tapped option, with the caller's
 * correlation id, to the parent fragment. newInstance stores the id and options as arguments, and
 * onCreate reads them back. onViewCreated then attaches the lazily built adapter to the
 * RecyclerView. onStart expands the sheet and closes the dialog when it is hidden or collapsed.
 * The adapter must not be touched before onCreate has filled options.
 */
package com.evernote.ui.templates.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.everconnection.R
import ext.android.fragment.support.withArguments

class TemplateOptionsBottomDialogFragment : BottomSheetDialogFragment() {
  /**
   * Lazy, so options is read only on first use in onViewCreated, after onCreate has set it. On a
   * tap, the parent is notified only if it implements TemplateOptionsListener, and the dialog is
   * dismissed either way.
   */
  val optionsAdapter by lazy {
    TemplateOptionsBottomSheetAdapter(options) { selectedOption ->
      (parentFragment as? TemplateOptionsListener)?.optionSelected(correlationId, selectedOption)
      dismiss()
    }
  }
  lateinit var correlationId: String
  lateinit var options: Array<OptionsPopupOption>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Both arguments are set by newInstance; if either is missing, the !! throws here.
    correlationId = arguments!!.getString(SI_CORRELATION_ID_KEY)!!
    // getParcelableArray gives Parcelable elements, so each one is cast back, and the cast throws
    // on any other type.
    options = arguments!!.getParcelableArray(SI_OPTIONS_KEY)!!.map { it as OptionsPopupOption }.toTypedArray()
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.template_options_layout, container, false)

  override fun onStart() { // allow swiping to dismiss
    super.onStart()
    (view?.parent as? View)?.let {
      val behavior = BottomSheetBehavior.from(it)
      behavior.state = BottomSheetBehavior.STATE_EXPANDED
      behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit

        override fun onStateChanged(bottomSheet: View, newState: Int) {
          when (newState) {
            // Collapsed also dismisses, so dragging the sheet down partway closes the dialog
            // instead of leaving it peeking.
            BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED -> {
              dismiss()
            }
          }
        }
      })
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    this.view?.findViewById<RecyclerView>(R.id.option_item_scroll_view)!!.apply {
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(context)
      adapter = optionsAdapter
    }
  }

  companion object {
    const val FRAGMENT_TAG = "template_options_bottom_dialog"
    const val SI_CORRELATION_ID_KEY = "SI_CORRELATION_ID_KEY"
    const val SI_OPTIONS_KEY = "SI_OPTIONS_KEY"

    fun newInstance(correlationId: String, options: Array<OptionsPopupOption>) = TemplateOptionsBottomDialogFragment().withArguments(
        SI_CORRELATION_ID_KEY to correlationId,
        SI_OPTIONS_KEY to options,
    )
  }
}
