/*
 * Binds each option to a row that shows its label with a tinted leading icon, and passes row taps
 * to the callback supplied by the caller. The icon is chosen by option id from a fixed map, with a
 * generic icon for unknown ids.
 */
package com.evernote.ui.templates.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.obnevio.everconnection.R
import ext.android.content.getThemeColor
import kotlinx.android.extensions.LayoutContainer

class TemplateOptionsBottomSheetAdapter(
    private val options: Array<OptionsPopupOption>,
    val optionSelected: (OptionsPopupOption) -> Unit
) : RecyclerView.Adapter<TemplateOptionsBottomSheetAdapter.TemplateOptionsViewHolder>() {
  /**
   * Keys are matched against option.id, not the label.
   */
  private val nameToIconResourceMapping = mapOf(
      "apply" to R.drawable.vd_ic_apply,
      "rename" to R.drawable.vd_ic_rename,
      "delete" to R.drawable.vd_ic_trash
  )

  override fun getItemCount() = options.size

  override fun onBindViewHolder(viewHolder: TemplateOptionsViewHolder, pos: Int) {
    viewHolder.bind(options[pos])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateOptionsViewHolder {
    return LayoutInflater.from(parent.context).inflate(R.layout.template_bottom_option_item, parent, false).let {
      TemplateOptionsViewHolder(it)
    }
  }

  inner class TemplateOptionsViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(option: OptionsPopupOption) {
      // Set again on every bind, so a recycled row reports the option it now shows.
      itemView.setOnClickListener {
        optionSelected(option)
      }
      with(containerView.findViewById<TextView>(R.id.option_item_text)) {
        text = option.label

        // For example, id "rename" gives vd_ic_rename, while any id not in the map, such as
        // "share", gives vd_ic_note_info.
        val icon = (nameToIconResourceMapping[option.id] ?: R.drawable.vd_ic_note_info).let {
          AppCompatResources.getDrawable(itemView.context, it)
        }.also { it?.setTint(itemView.context.getThemeColor(com.obnevio.album.R.attr.iconsPrimary)) }
        // Places the icon at the start of the text, at its own size.
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
      }
    }
  }
}
