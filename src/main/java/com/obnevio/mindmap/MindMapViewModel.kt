/*
 * Holds the mind map screen's current display mode and toolbar state as LiveData for the UI to
 * observe. A mode switch is only requested from the editor through the JavaScript bridge. The
 * shown mode changes only when updateDisplayMode is later called with the mode string. Toolbar
 * status events are turned into JSON and back into a map of flags on the IO dispatcher, then
 * posted together with the event's relatedUrl.
 */
package com.obnevio.mindmap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.exec
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.Moshi
import com.obnevio.audiotranscribe.functional.Either
import com.obnevio.audiotranscribe.functional.getOrElse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MindMapViewModel : ViewModel() {

    val displayModeData: MutableLiveData<DisplayMode> by lazy { MutableLiveData(DisplayMode.MINDMAP) }

    val toolBarItemState : MutableLiveData<Pair<OpenNodeLinkEvent?,Map<String, Boolean>?>> by lazy {
        MutableLiveData()
    }

    val displayModes = arrayOf(
        DisplayMode.OUTLINE,DisplayMode.MINDMAP
    )

    fun toggleModel(jsBridge: CeJavascriptBridge) {
        val currentMode = displayModeData.value
        // Removing the current mode from the two entries leaves the other one, so MINDMAP yields
        // [OUTLINE] and OUTLINE yields [MINDMAP].
        val nextMode = displayModes.filter {
            it != currentMode
        }.first()
        toggleModel(jsBridge,nextMode)
    }

    fun toggleModel(jsBridge: CeJavascriptBridge,newDisplayMode: DisplayMode) {
        viewModelScope.launch{
            // The mode is passed to the editor as a quoted JavaScript string literal
            jsBridge.exec(CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_MODE, data = "'${newDisplayMode.value}'")
        }
    }

    fun updateDisplayMode(mode: String) {
        // first throws NoSuchElementException when the string matches no DisplayMode value.
        displayModeData.value = displayModes.first {
            it.value == mode
        }
    }

    fun updateToolbar(event: MindMapToolbarStatusEvent) {
        viewModelScope.launch(Dispatchers.IO){
            val relatedUrl = event.relatedUrl
            val either = try {
                val adapter = Moshi.Builder().build().adapter(MindMapToolbarStatusEvent::class.java)
                val jsonObj = adapter.toJson(event)
                val toolbarJsonData = Gson().fromJson<HashMap<String, Any>>(
                    jsonObj,
                    object : TypeToken<HashMap<String, Any>>() {}.type
                ).apply {
                    // The URL is dropped so that every value left can be cast to Boolean below.
                    remove("relatedUrl")
                }
                Either.Right(toolbarJsonData.mapValues {
                    // A non-Boolean value throws ClassCastException here, which the catch turns
                    // into Left.
                    it.value as Boolean
                })
            } catch (e: Throwable) {
                Either.Left(e)
            }
            // On any failure the flag map becomes null, while the URL is still posted.
            val toolbarState = either.getOrElse(null)

            // postValue is used because this runs off the main thread.
            toolBarItemState.postValue(Pair(relatedUrl,toolbarState))

        }
    }

}
