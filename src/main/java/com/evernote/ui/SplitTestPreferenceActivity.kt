/*
 * Builds a debug screen that lists each injected experiment and each TestId that has a base test,
 * with its groups, natural group, inclusion and override state, and lets the user set or clear
 * group overrides. refreshPreferenceScreen throws away the current PreferenceScreen and builds a
 * new one from the live test objects. It runs from onCreate, on every search text change, and from
 * the listeners that set or clear an override, so the screen shows the new state after each of
 * these. The query field is shared between the search subscription and the rebuild, and TestGroups
 * cached values are cleared on each rebuild and on stop.
 */
package com.evernote.ui

import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceScreen
import android.view.Menu
import android.view.View

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView

import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.experiment.Experiment
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.android.experiment.TargetedExperiment
import com.evernote.android.experiment.getGroupFromName
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId
import com.evernote.ui.pinlock.LockablePreferenceActivity
import com.evernote.util.ColorUtil
import com.evernote.util.SystemService
import com.jakewharton.rxbinding2.support.v7.widget.queryTextChangeEvents
import com.jakewharton.rxbinding2.view.clicks
import com.obnevio.everconnection.R

import ext.io.reactivex.disposables.plusAssign

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class SplitTestPreferenceActivity : LockablePreferenceActivity() {

    @Inject lateinit var experiments: Set<@JvmSuppressWildcards Experiment<out ExperimentGroup>>

    /**
     * Holds the search view subscriptions; disposed in onDestroy.
     */
    private val startDisposable = CompositeDisposable()

    /**
     * Latest search text, null until the first query event; a null or blank value lets every
     * TestId through, and experiments are never filtered by it.
     */
    private var query: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first because the lateinit experiments field is read by
        // refreshPreferenceScreen at the end of onCreate, and reading it unset would throw.
        Components.findAny(this, SplitTestPreferenceActivityComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)

        setSupportActionBar(mToolBar)
        // The action bar was set on the line above, so the non-null assertion holds here.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP)

        val navIcon = resources.getDrawable(R.drawable.ic_back_green)
        // Tints the back arrow drawable white before it becomes the navigation icon.
        ColorUtil.applyColorFilter(navIcon, resources.getColor(com.obnevio.album.R.color.white))
        mToolBar.setNavigationIcon(navIcon)

        refreshPreferenceScreen()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.test_pref_menu, menu)

        // The search view opens expanded with an empty query and no focus.
        val searchView = menu.findItem(R.id.search).actionView as SearchView
        searchView.isIconified = false
        searchView.setQuery("", false)
        searchView.clearFocus()

        // Each text change stores the new query and rebuilds the whole screen, so filtering
        // follows every keystroke.
        startDisposable += searchView.queryTextChangeEvents()
                .map { it.queryText().toString() }
                .subscribe { query ->
                    this.query = query
                    refreshPreferenceScreen()
                }

        // Pressing close submits an empty query, which fires a text change and rebuilds with all
        // tests shown, then hides the soft keyboard.
        startDisposable += searchView.findViewById<View>(com.radaee.R.id.search_close_btn)
                .clicks()
                .subscribe {
                    searchView.setQuery("", true)
                    runOnUiThread {
                        SystemService.inputMethodManager(this@SplitTestPreferenceActivity)
                                .hideSoftInputFromWindow(searchView.windowToken, 0)
                    }
                }

        return true
    }

    override fun onStop() {
        super.onStop()
        // Clears cached test values so they are read again on the next visit.
        TestGroups.clearCachedValues()
    }

    override fun onDestroy() {
        // Ends the search and close-button subscriptions before the activity is torn down.
        startDisposable.dispose()
        super.onDestroy()
    }

    fun refreshPreferenceScreen() {
        // Clearing the cache first makes every value below come from fresh reads rather than
        // earlier results.
        TestGroups.clearCachedValues()
        val root = preferenceManager.createPreferenceScreen(this)

        for (experiment in experiments) {
            // The set holds out-projected experiments, so the cast is unchecked; renderExperiment
            // needs the invariant type to pass groups back into overrideGroup.
            @Suppress("UNCHECKED_CAST")
            renderExperiment(experiment as Experiment<ExperimentGroup>, root)
        }

        for (id in TestId.values()) {

            // TestIds without a base test get no category at all.
            val gtm = id.baseTest ?: continue

            val testPrefCat = PreferenceCategory(this)
            val testId = gtm.testIdAsString

            // Only tests whose id matches the search query are shown
            if (!query.isNullOrBlank() && !testId.contains(query!!, true)) {
                continue
            }

            testPrefCat.title = testId
            root.addPreference(testPrefCat)

            val testGroupsPref = Preference(this).apply {
                title = "Groups = ${gtm.groupNames}"
            }

            testPrefCat.addPreference(testGroupsPref)

            // V2 tests add bucket, hash and whether VERSION_CODE feeds the bucket calculation.
            if (id.isV2Test) {
                val testBucketPref = Preference(this).apply {
                    title = "Bucket = ${gtm.getTestBucket(this@SplitTestPreferenceActivity)}; Hash = ${gtm.getTestHash(this@SplitTestPreferenceActivity)}"
                }

                testPrefCat.addPreference(testBucketPref)

                val useversionCodeCalculationPref = Preference(this).apply {
                    title = "Uses VERSION_CODE in hash = ${gtm.useVersionCodeInBucketCalculation()}"
                }

                testPrefCat.addPreference(useversionCodeCalculationPref)
            }

            val naturalGroupPref = Preference(this).apply {
                title = "Natural group = ${gtm.getEnabledTestGroup(false)}"
            }

            testPrefCat.addPreference(naturalGroupPref)

            val overridenPref = Preference(this).apply {
                title = "Test is currently overridden = ${gtm.isGroupOverridden}"
            }

            testPrefCat.addPreference(overridenPref)

            val includedInTestPref = Preference(this).apply {
                title = "Device is included in test = ${gtm.shouldIncludeDeviceInTest()}"
            }

            testPrefCat.addPreference(includedInTestPref)

            // The override value and the unset action appear only while an override is active.
            if (gtm.isGroupOverridden) {
                val overridenGroupPref = Preference(this).apply {
                    title = "Override group = ${gtm.overrideGroup}"
                }

                testPrefCat.addPreference(overridenGroupPref)

                val unsetOverridenGroupPref = Preference(this).apply {
                    title = "ACTION - Click here to unset overridden group"
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        gtm.clearGroupOverride()
                        refreshPreferenceScreen()
                        // Returning false leaves the click unreported as handled; the rebuild has
                        // already shown the cleared override.
                        false
                    }
                }

                testPrefCat.addPreference(unsetOverridenGroupPref)
            }

            // With known groups the override is picked from a list; otherwise any text can be
            // typed.
            if (!gtm.testGroups.isEmpty()) {
                val overridePref = ListPreference(this).apply {
                    // Stored under the test id; the change listener returns false, so the
                    // framework rejects and does not save the new value itself, and the override
                    // is applied through gtm instead.
                    key = testId
                    isPersistent = true
                    title = "ACTION - Click here to override your group"
                    dialogTitle = "Pick your override group"
                    entries = gtm.groupNamesArray
                    entryValues = gtm.groupNamesArray

                    if (gtm.isGroupOverridden) {
                        // Preselects the current override in the dialog.
                        value = gtm.overrideGroup
                    }

                    setOnPreferenceChangeListener { _, newValue ->
                        gtm.overrideGroup = newValue as String
                        refreshPreferenceScreen()
                        false
                    }
                }

                testPrefCat.addPreference(overridePref)
            } else {
                val overridePref = EditTextPreference(this).apply {
                    dialogTitle = "Set your override value"
                    title = "ACTION - Click here to override your group"
                    key = testId
                    isPersistent = true

                    if (gtm.isGroupOverridden) {
                        // Seeds the field with the current override through its default value.
                        setDefaultValue(gtm.overrideGroup)
                    }

                    setOnPreferenceChangeListener { _, newValue ->
                        gtm.overrideGroup = (newValue as String).trim()
                        refreshPreferenceScreen()
                        false
                    }
                }

                testPrefCat.addPreference(overridePref)
            }

            val clearStatePref = Preference(this).apply {
                title = "ACTION - Clear test state data"
            }
            testPrefCat.addPreference(clearStatePref)

            // Clears saved state without a rebuild, so the lines above keep their old values until
            // the next refresh.
            clearStatePref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                gtm.clearSavedTestState()
                true
            }
        }

        // Replaces the whole displayed screen with the new one.
        preferenceScreen = root
    }

    /**
     * Adds one category for an experiment; only a TargetedExperiment gets group, natural group and
     * override rows, while any other kind shows just an inclusion line that is always true.
     */
    fun renderExperiment(experiment: Experiment<ExperimentGroup>, root: PreferenceScreen) {
        val testPrefCat = PreferenceCategory(this)
        testPrefCat.title = experiment.experimentId
        root.addPreference(testPrefCat)

        val targeted = experiment is TargetedExperiment<*>

        if (targeted) {
            val testGroupsPref = Preference(this).apply {
                experiment as TargetedExperiment<ExperimentGroup>
                title = "Groups = ${experiment.allGroups.joinToString { it.groupName }}"
            }

            testPrefCat.addPreference(testGroupsPref)

            // The natural group is read with the override temporarily removed
            val naturalGroupPref = Preference(this).apply {
                experiment as TargetedExperiment<ExperimentGroup>
                // Trace: overridden to B with natural group A, it saves B, clears the override,
                // reads A, restores B and shows A.
                title = "Natural group = ${if (experiment.isGroupOverridden) {
                val overridenGroup = experiment.group
                experiment.overrideGroup(null)
                experiment.group.also { experiment.overrideGroup(overridenGroup) }
            } else {
                experiment.group
            }}"
            }

            testPrefCat.addPreference(naturalGroupPref)
        }

        val includedInTestPref = Preference(this).apply {
            // Non-targeted experiments count as included; targeted ones are included unless
            // excludeDevice returns true.
            title = "Device is included in test = ${!targeted || !(experiment as TargetedExperiment<ExperimentGroup>).excludeDevice()}"
        }

        testPrefCat.addPreference(includedInTestPref)

        if (targeted) {
            experiment as TargetedExperiment<ExperimentGroup>

            val overridenPref = Preference(this).apply {
                title = "Test is currently overridden = ${experiment.isGroupOverridden}"
            }

            testPrefCat.addPreference(overridenPref)

            if (experiment.isGroupOverridden) {
                val overridenGroupPref = Preference(this).apply {
                    title = "Overriden group = ${experiment.group}"
                }

                testPrefCat.addPreference(overridenGroupPref)

                val unsetOverridenGroupPref = Preference(this).apply {
                    title = "ACTION - Click here to unset overridden group"
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        experiment.overrideGroup(null)
                        refreshPreferenceScreen()
                        false
                    }
                }

                testPrefCat.addPreference(unsetOverridenGroupPref)
            }

            val overridePref = ListPreference(this).apply {
                key = experiment.experimentId
                isPersistent = true
                title = "ACTION - Click here to override your group"
                dialogTitle = "Pick your override group"
                // Entries and values are the same names, so the chosen value is a group name.
                entries = experiment.allGroups.map { it.groupName }.toTypedArray()
                entryValues = entries

                if (experiment.isGroupOverridden) {
                    value = experiment.group.groupName
                }

                setOnPreferenceChangeListener { _, newValue ->
                    experiment.overrideGroup(experiment.allGroups.getGroupFromName(newValue as String, experiment.defaultGroup))
                    refreshPreferenceScreen()
                    false
                }
            }

            testPrefCat.addPreference(overridePref)
        }
    }

    // No fragment may be loaded into this activity
    override fun isValidFragment(fragmentName: String) = false
}
