/*
 * Lets the user pick a default business notebook and then confirms the choice. Tapping the
 * notebook name opens NotebookPickerActivity for a result. onActivityResult stores the returned
 * GUID, title and permissions in fields, and onResume then shows the name and enables Next. Next
 * saves the GUID in the account, swaps the setup layout for the confirmation layout, sets
 * mNotebookChosen and starts a sync. Done, or Back once a notebook is chosen, returns the GUID and
 * permissions with RESULT_OK, and the choice survives recreation through the saved-instance
 * Bundle.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.obnevio.everconnection.R;

public class DefaultBusinessNotebookActivity extends ENActivity {

    /**
     * Category label for every analytics event this activity sends.
     */
    public static final String GA_NAME = "DefaultBusinessNotebookActivity";

    /**
     * Passed to startActivityForResult when opening the picker; onActivityResult does not check
     * it, so any OK result with data is taken as a notebook choice.
     */
    public static final int REQUEST_CODE_CHOOSE_NOTEBOOK = 1;

    /**
     * Bundle keys for the selection state written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String SI_NOTEBOOK_GUID = "SI_NOTEBOOK_GUID";
    public static final String SI_NOTEBOOK_NAME = "SI_NOTEBOOK_NAME";
    public static final String SI_NOTEBOOK_PERMISSIONS = "SI_NOTEBOOK_PERMISSIONS";
    public static final String SI_NOTEBOOK_CHOSEN = "SI_NOTEBOOK_CHOSEN";

    /**
     * True once Next has saved the choice; from then on the confirmation layout is shown and Back
     * returns a result instead of cancelling.
     */
    public boolean mNotebookChosen = false;

    /**
     * GUID picked in NotebookPickerActivity; null until a pick, so onResume leaves Next as the
     * layout defines it and nothing is saved across recreation.
     */
    public String mNotebookGuid;

    public String mNotebookName;

    /**
     * Falls back to LinkedNotebookRestrictionsUtil's default value when the picker extra or the
     * saved value is absent.
     */
    public int mNotebookPermissions;

    public TextView mNotebookNameArea;

    public Button mNextButton;

    public TextView mSuccessTitle;

    public View mSetupLayout;

    public View mConfirmationLayout;

    /**
     * Hands the GUID and permissions back to the caller with RESULT_OK and closes the activity;
     * the notebook name is not returned.
     */
    public void success() {
        Intent data = new Intent();
        data.putExtra("EXTRA_NB_GUID", mNotebookGuid);
        data.putExtra("EXTRA_NB_PERMISSIONS", mNotebookPermissions);
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or missing data leaves the earlier selection untouched. The fields are
        // set here but only shown by onResume, which runs after this callback when the activity
        // returns to the front.
        if (resultCode == RESULT_OK && intent != null) {
            mNotebookGuid = intent.getStringExtra("EXTRA_NB_GUID");
            mNotebookName = intent.getStringExtra("EXTRA_NB_TITLE");
            mNotebookPermissions = intent.getIntExtra("EXTRA_NB_PERMISSIONS", LinkedNotebookRestrictionsUtil.getDefaultNotebookRestrictionsDBValue());
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Once the choice is saved, Back behaves like Done so the caller still gets the result;
        // before that it cancels as usual.
        if (mNotebookChosen){
            GATracker.trackEvent("internal_android_click", GA_NAME,
                    "backPressedButSetup", 0L);
            success();   
        } else {
            GATracker.trackEvent("internal_android_click", GA_NAME,
                                 "backPressed", 0L);
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.default_business_nb);

        // Restores a selection made before recreation; the Bundle carries these keys only when a
        // GUID was set, so otherwise the field defaults stay.
        if (savedInstanceState != null) {
            mNotebookGuid = savedInstanceState.getString(SI_NOTEBOOK_GUID);
            mNotebookName = savedInstanceState.getString(SI_NOTEBOOK_NAME);
            mNotebookChosen = savedInstanceState.getBoolean(SI_NOTEBOOK_CHOSEN, false);
            mNotebookPermissions = savedInstanceState.getInt(SI_NOTEBOOK_PERMISSIONS, LinkedNotebookRestrictionsUtil.getDefaultNotebookRestrictionsDBValue());
        }

        mSetupLayout = findViewById(R.id.setup_layout);

        mNextButton = (Button) findViewById(R.id.next_button);

        mNotebookNameArea = (TextView) findViewById(R.id.notebook);

        mConfirmationLayout = findViewById(R.id.confirmation_layout);

        final Button doneButton = (Button) findViewById(R.id.done_button);

        mSuccessTitle = (TextView) findViewById(R.id.success_title);

        // Reopens straight on the confirmation screen if Next had already been pressed before
        // recreation.
        if (mNotebookChosen){
            mSetupLayout.setVisibility(View.GONE);
            mConfirmationLayout.setVisibility(View.VISIBLE);
        }

        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing without a logged-in account, since every step below goes through
                // getAccount().
                if (!getAccount().isLoggedIn()) {
                    return;
                }

                // The GUID is always stored as the local default; business-only accounts also set
                // it through notebooks(), started by subscribe() with no handlers, while others
                // record it in account info. The preference update time is then stamped with the
                // current time.
                getAccount().info().setLocalDefaultBusinessNotebook(mNotebookGuid);
                if (getAccount().info().isUserBusinessOnlyAccount()) {
                    getAccount().notebooks().setDefaultBusinessNotebook(mNotebookGuid).subscribe();
                } else {
                    getAccount().info().setDefaultBusinessNotebook(mNotebookGuid);
                }
                getAccount().info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());

                mSetupLayout.setVisibility(View.GONE);
                mConfirmationLayout.setVisibility(View.VISIBLE);
                mNotebookChosen = true;

                // mNotebookName comes from the picker result and is inserted into the format
                // string; String.format prints a null name as the text null.
                String starString = String.format(getString(R.string.preferred_business_nb_choose_done), mNotebookName);

                mSuccessTitle.setText(starString);
                GATracker.trackEvent("internal_android_click", GA_NAME,
                        "nextClicked", 0L);

                // Starts a sync right after saving; the string passed names the trigger and this
                // class.
                SyncService.startSync(getApplicationContext(), null,
                        "Default biz notebook," + getClass().getName());
            }
        });

        mNotebookNameArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The event label tells a first pick apart from changing an existing one.
                GATracker.trackEvent("internal_android_click", GA_NAME,
                                     TextUtils.isEmpty(mNotebookGuid) ? "notebookClicked"
                                             : "differentNotebookClicked", 0L);
                Intent i = new Intent();
                i.setClass(DefaultBusinessNotebookActivity.this, NotebookPickerActivity.class);
                // The picker stays on the current account, leaves out joined notebooks, runs in
                // default-business-notebook mode and preselects the current GUID when there is
                // one.
                i.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                i.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
                i.putExtra("EXTRA_PICK_DEFAULT_BIZ_NB", true);

                if (mNotebookGuid != null) {
                    i.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookGuid);
                }
                startActivityForResult(i, REQUEST_CODE_CHOOSE_NOTEBOOK);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                success();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first show and after each picker return: with a GUID the name is shown and Next
        // enabled; without one only the page view differs.
        if (!TextUtils.isEmpty(mNotebookGuid)) {
            mNotebookNameArea.setText(mNotebookName);
            mNextButton.setEnabled(true);
            GATracker.trackPageView("/businessSetupDone");
        } else {
            GATracker.trackPageView("/buisnessSelectNotebook");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves nothing until a notebook is picked, so onCreate then keeps its field defaults.
        if (!TextUtils.isEmpty(mNotebookGuid)) {
            outState.putString(SI_NOTEBOOK_GUID, mNotebookGuid);
            outState.putString(SI_NOTEBOOK_NAME, mNotebookName);
            outState.putInt(SI_NOTEBOOK_PERMISSIONS, mNotebookPermissions);
            outState.putBoolean(SI_NOTEBOOK_CHOSEN, mNotebookChosen);
        }

        super.onSaveInstanceState(outState);
    }

}
