/*
 * Holds a radio-button form element: an id, a label and an array of value/label options,
 * parcelable and JSON-serializable.
 */
package com.evernote.android.ce.binding

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import java.util.Arrays
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class FormDialogElementRadioInput(
  override val type: String = "radioInput",
  val id: String,
  val label: String,
  val options: Array<Option>
) : FormDialogElement(type) {

  @Parcelize
  data class Option(
    val value: String,
    val label: String
  ) : Parcelable

  /**
   * Overridden because arrays compare by identity; this compares options by content and ignores
   * type.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FormDialogElementRadioInput) return false
    if (id != other.id) return false
    if (label != other.label) return false
    if (!Arrays.equals(options, other.options)) return false
    return true
  }

  /**
   * Mixes the same three fields as equals, so equal instances hash alike.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + label.hashCode()
    result = 31 * result + Arrays.hashCode(options)
    return result
  }
}
