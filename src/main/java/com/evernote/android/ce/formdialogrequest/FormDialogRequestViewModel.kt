package com.evernote.android.ce.formdialogrequest

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.evernote.android.ce.binding.FormSubmitResult
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.formdialogrequest.FormDialogRequestUiEvent.SaveClicked
import com.evernote.android.ce.formdialogrequest.FormDialogRequestUiEvent.TextChanged
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * View model for a form dialog request.
 */
class FormDialogRequestViewModel
@Inject constructor(
    val request: FormDialogRequest
) : ObservableViewModel<FormDialogRequestState, FormDialogRequestUiEvent>() {

    // Each text input starts with its initial value, so the element map and a first non-closing
    // state are emitted at once. With no text inputs, an empty element map is used instead.
    override fun onCreate() {
        // Map elements to their `TextChanged` events with initial values.
        val elementIdToTextChanged = request.formElements.filterIsInstance<FormDialogElementTextInput>()
            .map { element ->
                // Filter to make sure we only react to events from the right element.
                uiEvents().ofType(TextChanged::class.java)
                    .filter { it.id == element.id }
                    .distinctUntilChanged()
                    .startWith(TextChanged(element.id, element.initialValue))
            }

        // Convert list of `TextChanged` events to an Element map when any of those events happen.
        val idToElementMapObservable = if (elementIdToTextChanged.isEmpty()) Observable.just(emptyMap<String, Element>()) else Observable.combineLatest(elementIdToTextChanged) { objects ->
            objects.filterIsInstance<TextChanged>().associate { textChangedEvent ->
                textChangedEvent.id to Element(textChangedEvent.text)
            }
        }

        // Convert submit and Element map to a state when any of those events happen.
        val submitAndElementMapObservable =
            Observable.combineLatest(
                uiEvents()
                    .ofType(SaveClicked::class.java)
                    .map { true } // Map to 'should close'.
                    .startWith(false), // Start with just non-closing state.
                idToElementMapObservable
            ) { close, idToElementMap ->
                val elements = HashMap(idToElementMap)

                // Add default element.
                elements["access"] = Element("private")

                // The response reads CANCELLED until a save click. The "access" entry always
                // overrides any input with that id, but submit eligibility is checked without it.
                FormDialogRequestState(
                    FormDialogResponse(
                        request.correlationId,
                        if (close) FormSubmitResult.SUBMITTED else FormSubmitResult.CANCELLED,
                        elements
                    ),
                    close,
                    shouldAllowToSubmit(idToElementMap)
                )
            }.scan { previousState, newState ->
                // Scan for the moment the 'close' flag is set. What happens after that isn't important.
                if (previousState.close) previousState else newState
            }.throttleLatest(200, TimeUnit.MILLISECONDS, true)

        subscribeUntilDestroyed(submitAndElementMapObservable)
    }

    // Required inputs need a non-empty value, and blank text counts as filled. Optional inputs are
    // ignored, and with no text inputs the result is true.
    fun shouldAllowToSubmit(values: Map<String, Element>): Boolean {
        // Check if any values that are required have been filled.
        return request.formElements.asSequence()
            .filterIsInstance<FormDialogElementTextInput>()
            .all { if (it.isRequired) values[it.id]?.value?.isNotEmpty() ?: false else true }
    }
}
