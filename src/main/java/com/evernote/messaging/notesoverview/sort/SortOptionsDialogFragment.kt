/*
 * Shows three sort options and marks the current one with a check icon and a green color. A tap
 * sends the chosen order back to the target fragment as an activity result. The current order
 * travels in the arguments, and the result travels in intent extras, both under one Bundle
 * property. The dialog view is inflated in onCreateDialog and handed back from onCreateView, so
 * view lookups in onViewCreated reach the same layout. An option's position (0 to 2) doubles as
 * the ordinal of the order type, which ties the view order to the enum's declaration order.
 */
package com.evernote.messaging.notesoverview.sort

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evernote.messaging.notesoverview.MessageAttachmentGroup
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import com.obnevio.everconnection.R
import org.jetbrains.anko.AnkoLogger

class SortOptionsDialogFragment : DialogFragment(), AnkoLogger, View.OnClickListener {

  companion object {
    const val TAG: String = "SortOptionsDialogFragment"

    fun create(currentOrder: MessageAttachmentGroupOrder): SortOptionsDialogFragment {
      return SortOptionsDialogFragment().also {
        it.arguments = Bundle().apply {
          messageAttachmentGroupOrder = currentOrder
        }
      }
    }
  }

  /**
   * This field is set in onCreateDialog and must be assigned before onCreateView or initData reads
   * it.
   */
  lateinit var rootView: View

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val layoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    rootView = layoutInflater.inflate(R.layout.redesign_sort_options_dialog, null)

    return AlertDialog.Builder(requireContext()).setView(rootView).create()
  }

  /**
   * Returning the view inflated for the dialog makes it the fragment's view, which initView
   * reaches through view!!.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    initView()
    initData()
  }

  fun initView() {
    // All three options share this fragment as their listener, and onClick tells them apart by
    // view id.
    view!!.findViewById<TextView>(R.id.options_sort_date_shared).setOnClickListener(this)
    view!!.findViewById<TextView>(R.id.options_title).setOnClickListener(this)
    view!!.findViewById<TextView>(R.id.options_shared_by).setOnClickListener(this)
  }

  fun initData() {
    // The stored order type's ordinal selects which option gets marked, through
    // getViewIdFromIndex.
    val currentOrder = arguments!!.messageAttachmentGroupOrder.orderType
    if (currentOrder.ordinal != -1) {
      val currentOptionView = rootView.findViewById<View>(getViewIdFromIndex(currentOrder.ordinal)) as TextView
      val check = resources.getDrawable(R.drawable.redesign_ic_mine_checked)
      currentOptionView.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null)

      currentOptionView.setTextColor(resources.getColor(R.color.task_green))
    }
  }

  /**
   * This is the inverse of getIndexFromView. For example, index 1 maps to options_title and back
   * to 1, and an unknown value maps to -1.
   */
  fun getViewIdFromIndex(index: Int): Int {
    return when (index) {
      0 -> R.id.options_sort_date_shared
      1 -> R.id.options_title
      2 -> R.id.options_shared_by
      else -> -1
    }
  }

  fun getIndexFromView(v: View): Int {
    return when (v.id) {
      R.id.options_sort_date_shared -> 0
      R.id.options_title -> 1
      R.id.options_shared_by -> 2
      else -> -1
    }
  }

  /**
   * Worked example: tapping options_title gives index 1, which becomes OrderType.values()[1]. The
   * reverse flag is copied unchanged from the arguments. When no target fragment is set, no result
   * is delivered, but the dialog still closes.
   */
  override fun onClick(v: View?) {
    val args = arguments!!

    v?.let {
      val order = getIndexFromView(it)
      if (order != -1) {
        val textView = v as TextView
        textView.setTextColor(resources.getColor(R.color.task_green))
        val check = resources
            .getDrawable(R.drawable.redesign_ic_mine_checked)
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null)
        targetFragment?.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            Intent().putExtras(
                Bundle().apply {
                  // Only the order type changes with the tap, and the reverse direction carries
                  // over from the current order.
                  messageAttachmentGroupOrder = MessageAttachmentGroupOrder(
                      MessageAttachmentGroup.OrderType.values()[order],
                      args.messageAttachmentGroupOrder.reverse)
                }))
        dismiss()
      }
    }
  }
}

/**
 * This single key serves both the incoming arguments and the outgoing result extras.
 */
private const val EXTRA_MESSAGE_ATTACHMENT_GROUP_ORDER = "EXTRA_MESSAGE_ATTACHMENT_GROUP_ORDER"

/**
 * The sort order carried in the dialog's arguments and in its result extras.
 */
var Bundle.messageAttachmentGroupOrder: MessageAttachmentGroupOrder
    get() = getParcelable(EXTRA_MESSAGE_ATTACHMENT_GROUP_ORDER)!!
    set(value) {
        // The getter reads this value back with !!, so a bundle without it throws instead of
        // returning null.
        putParcelable(EXTRA_MESSAGE_ATTACHMENT_GROUP_ORDER, value)
    }

/**
 * Function form of [messageAttachmentGroupOrder] for callers that read it as
 * getMessageAttachmentGroupOrder().
 */
@JvmName("messageAttachmentGroupOrderOf")
fun Bundle.getMessageAttachmentGroupOrder(): MessageAttachmentGroupOrder = messageAttachmentGroupOrder
