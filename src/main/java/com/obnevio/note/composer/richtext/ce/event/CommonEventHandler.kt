/*
 * Keeps a process-wide registry of fragment callbacks keyed by event class, and acts as a router
 * handler for any class that has a registration. A fragment calls listenCeEvent or listen to get a
 * Mer, which watches that fragment's lifecycle. handle delivers an event only to live Mers whose
 * fragment is the context's current fragment. Registrations leave through cancel or the fragment's
 * ON_DESTROY, and keys left with no listeners are removed, so canHandle returns false for that
 * class again.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.ui.note.CeNoteFragment
import io.reactivex.functions.Cancellable
import timber.log.Timber

object CommonEventHandler : CeEventHandler {

    var helListen = HashMap<Class<out CeEvent>, MutableList<Mer<out CeEvent>>>()

    override fun canHandle(ceEvent: CeEvent): Boolean {
        // The key is the event's exact runtime class, so a listener registered for a supertype
        // does not match a subclass event.
        return helListen[ceEvent::class.java] != null
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "CeJavascriptBridge:  MindmapHandler:: ${ceEvent}")
        }
        helListen[ceEvent::class.java]?.let { list ->
            val finalList = ArrayList<Mer<out CeEvent>>()
            list.forEach { listener ->
                if (listener.isAlive && listener.fragment === context.editNoteFragment) {
                    finalList.add(listener)
                }
            }
            finalList.forEach {
                it.invokeEvent(ceEvent)
            }
        }
    }

    fun <T : CeEvent> listen(ceEvent: Class<T>, fragment: CeNoteFragment): Mer<T> {
        val listener = Mer<T>(fragment, ceEvent)
        if (helListen[ceEvent] == null) {
            helListen[ceEvent] = arrayListOf()
        }
        helListen[ceEvent]?.add(listener)
        return listener
    }

    // Registers a listener for events of type T delivered to this fragment.
    inline fun <reified T : CeEvent> CeNoteFragment.listenCeEvent(noinline l: (T) -> Unit): Mer<T> {
        val listener = listen(T::class.java, this)
        listener.onEvent(l)
        return listener
    }

    class Mer<T : CeEvent>(val fragment: CeNoteFragment, val ceEvent: Class<T>) : LifecycleObserver, Cancellable {

        internal var isAlive = true

        private var listeners = arrayListOf<(T) -> Unit>()

        init {
            fragment.lifecycle.addObserver(this)
        }

        override fun cancel() {
            isAlive = false
            helListen.forEach { entry ->
                entry.value.removeAll { !it.isAlive }
            }
            helListen.filter { it.value.isEmpty() }.keys.toList().forEach {
                helListen.remove(it)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun destroy() {
            // Removes every listener of this fragment at once, plus any already cancelled. Each
            // Mer of the fragment observes its lifecycle, so later calls find nothing left to
            // remove.
            helListen.forEach { entry ->
                entry.value.removeAll { it.fragment === fragment || !it.isAlive }
            }
            helListen.filter { it.value.isEmpty() }.keys.toList().forEach {
                helListen.remove(it)
            }
        }

        @Suppress("UNCHECKED_CAST")
        internal fun invokeEvent(ceEvent: Any) = listeners.forEach { it(ceEvent as T) }

        fun onEvent(l: (T) -> Unit) {
            listeners.add(l)
        }

    }
}
