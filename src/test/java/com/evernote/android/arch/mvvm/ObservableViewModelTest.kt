/*
 * Checks that ObservableViewModel turns UI events into states only between createInstruction and
 * destroyInstruction. It also checks that the streams are built once however often create is
 * called, and that the latest state is replayed to a new subscriber.
 */
package com.evernote.android.arch.mvvm

import org.junit.Assert.assertEquals
import org.junit.Test

class ObservableViewModelTest {

    /** Counts the UI events it receives and publishes the running count as its state. */
    private class CountingViewModel : ObservableViewModel<Int, String>() {
        var creations = 0

        /**
         * scan(0) emits the seed 0 first and then one more value per event, so two events give the
         * states 0, 1, 2.
         */
        override fun onCreate() {
            creations++
            subscribeUntilDestroyed(uiEvents().scan(0) { count, _ -> count + 1 })
        }
    }

    @Test
    fun eventsBecomeStatesUntilDestroyed() {
        val viewModel = CountingViewModel()
        viewModel.createInstruction()
        val states = viewModel.observeState().test()

        viewModel.accept("a")
        viewModel.accept("b")
        viewModel.destroyInstruction()
        viewModel.accept("c")

        states.assertValues(0, 1, 2)
    }

    @Test
    fun createBuildsTheStreamsOnlyOnce() {
        val viewModel = CountingViewModel()
        viewModel.createInstruction()
        viewModel.createInstruction()

        assertEquals(1, viewModel.creations)
        // A late subscriber gets the latest state at once.
        viewModel.accept("a")
        viewModel.observeState().test().assertValues(1)
    }
}
