/*
 * Holds the editor's current style state, values and enabled flags, replaces them from a JSON
 * payload and pushes them to registered listeners. update parses the "state", "value" and
 * "enabled" sub-objects with Gson, each one separately, then copies module and version if present.
 * Only after every field is set does it call notifyUpdate on each listener with this instance, so
 * listeners read the new values through the getters. A listener that throws is caught on its own,
 * so the rest are still notified.
 */
package com.obnevio.note.composer.richtext.ce

import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleEnabledState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleValue
import com.google.gson.Gson
import org.json.JSONObject
import timber.log.Timber

class CommonEditorStyle {
  private val mListeners = ArrayList<ICommonEditorStyleChangeListener>()
  var styleState: CommonEditorStyleState = CommonEditorStyleState()
    private set
  var styleValue: CommonEditorStyleValue = CommonEditorStyleValue()
    private set
  var styleEnabledState: CommonEditorStyleEnabledState = CommonEditorStyleEnabledState()
    private set
  var module: String = "content"
    private set
  var version: String = "1.0"
    private set
  /**
   * Duplicate registrations are ignored, so each listener is notified at most once per update.
   */
  fun register(listener: ICommonEditorStyleChangeListener) {
    if (mListeners.contains(listener)) return
    Timber.i("register: $listener")
    mListeners.add(listener)
  }

  fun removeAllListeners() {
    Timber.i("removeAllListeners")
    mListeners.clear()
  }

  fun unregister(listener: ICommonEditorStyleChangeListener) {
    Timber.i("unregister: $listener")
    mListeners.remove(listener)
  }

  fun update(jsonObject: JSONObject) {
    val gson = com.google.gson.Gson()
    Timber.i("start updating common editor styles.")
    val beginMills = System.currentTimeMillis()
    updateState(gson, jsonObject)
    updateValue(gson, jsonObject)
    updateEnabledState(gson, jsonObject)
    val endMills = System.currentTimeMillis()
    Timber.i("end updating common editor styles. costs ${endMills - beginMills} ms.")
    // A missing key leaves the previous value in place rather than resetting it to the default.
    if (jsonObject.has("module")) {
      module = jsonObject.optString("module")
    }
    if (jsonObject.has("version")) {
      version = jsonObject.optString("version")
    }
    mListeners.forEach {
      try {
        Timber.i("notify style update to $it")
        val beg = System.currentTimeMillis()
        it.notifyUpdate(this)
        Timber.i("notifyUpdate costs ${System.currentTimeMillis() - beg} ms.")
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  private fun updateEnabledState(gson: Gson, jsonObject: JSONObject) {
    try {
      styleEnabledState = gson.fromJson(jsonObject.getJSONObject("enabled").toString(), CommonEditorStyleEnabledState::class.java)
    } catch (e: Throwable) {
      Timber.d(e)
    }
  }

  /**
   * If the key is missing or not an object, or parsing fails, the error is logged at debug level
   * and the previous object stays. A partial payload therefore updates only the parts it carries.
   */
  private fun updateState(gson: Gson, jsonObject: JSONObject) {
    try {
      styleState = gson.fromJson(jsonObject.getJSONObject("state").toString(), CommonEditorStyleState::class.java)
    } catch (e: Throwable) {
      Timber.d(e)
    }
  }

  private fun updateValue(gson: Gson, jsonObject: JSONObject) {
    try {
      styleValue = gson.fromJson(jsonObject.getJSONObject("value").toString(), CommonEditorStyleValue::class.java)
    } catch (e: Throwable) {
      Timber.d(e)
    }
  }
}
