/*
 * Shows a form built from the FormDialogRequest in the launching intent, sends user input to a
 * view model, and returns the view model's response as the activity result. onCreate injects the
 * fields through a subcomponent and sets up the toolbar. onStart builds the input views,
 * subscribes each text input and the view model's state, and onStop clears those subscriptions.
 * The state stream sets whether the submit menu item is enabled, stores the result and closes the
 * screen. The view model can only be read after injection, because its delegate needs the injected
 * factory.
 */
package com.evernote.android.ce.formdialogrequest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.R
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput

import ext.android.app.hideKeyboard
import ext.io.reactivex.disposables.plusAssign

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FormDialogRequestActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun intent(context: Context, formDialogRequest: FormDialogRequest): Intent {
            // The request travels as a parcelable extra. The activity module reads it back and
            // fails if it is absent, so launchers should build the intent here.
            return Intent(context, FormDialogRequestActivity::class.java).apply {
                this.formDialogRequest = formDialogRequest
            }
        }
    }

    // Creates the view model on first access and binds it to the activity lifecycle
    private val viewModelDelegate = object : ReadOnlyProperty<FragmentActivity, FormDialogRequestViewModel> {
        // The instance is cached so the lifecycle observer is added only once, even though the
        // provider would return the same view model on every call.
        private var instance: FormDialogRequestViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FormDialogRequestViewModel {
            if (instance == null) {
                // factory is a lateinit set in onCreate, so reading viewModel before inject throws
                // UninitializedPropertyAccessException.
                instance = ViewModelProviders.of(thisRef, factory)
                    .get(FormDialogRequestViewModel::class.java)
                    .also { thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it)) }
            }
            return instance!!
        }
    }

    private val viewModel: FormDialogRequestViewModel by viewModelDelegate
    private val startDisposable = CompositeDisposable()

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    @Inject
    lateinit var request: FormDialogRequest

    @Inject
    lateinit var viewConverter: FormDialogViewConverter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Components.findAny(this, FormDialogRequestActivityComponentCreator::class.java)
            .plusFormDialogRequestComponentBuilder()
            .activity(this)
            .build()
            .inject(this)
        setContentView(R.layout.ce_activity_save_as_template)

        val toolbar = findViewById<Toolbar>(R.id.ce_save_toolbar)
        toolbar.title = request.titleText
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ce_save_template_menu, menu)
        return true
    }

    /**
     * Any selected item counts as save, since the item id is not checked. The toolbar's navigation
     * button is handled by its own listener in onCreate.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        viewModel.accept(FormDialogRequestUiEvent.SaveClicked)
        return true
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    /**
     * Mirrors state.allowSubmit. It starts false, so the submit item stays disabled until a state
     * enables it.
     */
    private var allowToSubmit = false
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Item 0 is the submit item from the inflated menu. It takes its label from the request.
        menu.getItem(0)?.apply {
            isEnabled = allowToSubmit
            title = request.submitText
        }
        return true
    }

    override fun onStart() {
        super.onStart()

        val container = findViewById<LinearLayout>(R.id.form_input_container)
        val viewCount = container.childCount
        // onStart runs every time the activity returns to the foreground, so views are built only
        // while the container is empty; otherwise they would be added again.
        if (viewCount == 0) {
            val views = request.formElements
            viewConverter.convertToViews(this, views, findViewById(R.id.form_input_container))
        }

        findViewById<ViewGroup>(R.id.form_input_container)?.apply {
            val count = childCount
            (0 until count).forEach { index ->
                val child = getChildAt(index)
                if (index == 0) {
                    child.requestFocus()
                }
                when (child) {
                    is FormDialogTextInput -> {
                        // Each text change becomes TextChanged(view id, current text), and the
                        // view model consumes it directly. The subscription goes into
                        // startDisposable so onStop drops it.
                        startDisposable += child.textChanges()
                            .map { FormDialogRequestUiEvent.TextChanged(child.id, child.text) }
                            .subscribe(viewModel)
                    }
                }
            }
        }
        startDisposable += viewModel.observeState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                if (allowToSubmit != state.allowSubmit) {
                    allowToSubmit = state.allowSubmit
                    invalidateOptionsMenu()
                }
                // The result is stored before finish, so the caller receives the response when
                // close arrives in the same state.
                state.response?.let { saveResult(it) }
                if (state.close) {
                    finish()
                }
            }
    }

    override fun onStop() {
        // clear, not dispose, keeps the container usable for the subscriptions made in the next
        // onStart.
        startDisposable.clear()
        super.onStop()
    }

    private fun saveResult(response: FormDialogResponse) {
        // Callers read this back through formDialogResponse or formDialogResponseOf.
        val data = Intent().apply {
            formDialogResponse = response
        }
        setResult(Activity.RESULT_OK, data)
    }
}
