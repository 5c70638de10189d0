/*
 * Presents a compact note editor with title and body fields, an account picker and save/cancel
 * buttons, built on an auto-saving note base class. onCreate checks sign-in, then runs bindViews,
 * styleViews, setupViewsWithData and setListeners in that order, since each later step relies on
 * fields the earlier ones assign. Text edits flow through afterTextChanged so saving is enabled
 * only while either field holds text, and getUIValues and setUIValues exchange the two fields with
 * the base class as TITLE and CONTENT values. Choosing a business account with no default notebook
 * detours through a notebook-picker activity whose result returns through onActivityResult.
 */
package com.evernote.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.preferences.QuickNotePreferences;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.util.ActivityUtil;
import com.evernote.util.EditTextUtil;
import com.evernote.util.Global;
import com.evernote.widget.AccountSpinnerAdapter;
import com.obnevio.everconnection.R;

public class QuickNoteDialogActivity extends AutoSavingNoteActivity implements TextWatcher
{
    public static final Logger LOGGER = Logger.getLogger("QuickNoteDialogActivity");
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * Request code for the business-notebook picker; onActivityResult matches on it to restore the
     * business row in the spinner.
     */
    public static final int SELECT_BIZ_NOTEBOOK = 1003;

    public LinearLayout mDialog;
    public ScrollView mScrollView;
    public EditText mTitle;
    public EditText mText;
    public Button mSaveButton;
    public Button mCancelButton;
    public Spinner mAccountSpinner;
    public AccountSpinnerAdapter mAccountAdapter;

    /**
     * Optional intent extras; when present, their strings replace the default hints of the title
     * and body fields.
     */
    public static final String EXTRA_TITLE_HINT = "EXTRA_TITLE_HINT";
    public static final String EXTRA_TEXT_HINT = "EXTRA_TEXT_HINT";

    @Override
    public String getGAName()
    {
        return "QuickNoteDialogActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Stops before any view is bound when the account is signed out, so none of the later
        // setup runs for it.
        if (!getAccount().isLoggedIn()) {
            LOGGER.error("Current account not signed in");
            finish();
            return;
        }

        // Counted only on first creation, so a recreation with saved state, such as after
        // rotation, does not log a second open.
        if (savedInstanceState == null && isStartQuickNoteFromNotificationWidget(intent)) {
            GATracker.trackEvent("notification", "quick_note_widget", "opened", 0L);
        }

        bindViews();
        styleViews();
        setupViewsWithData(intent);
        setListeners();
    }

    /**
     * A null intent counts as not coming from the notification widget.
     */
    public final boolean isStartQuickNoteFromNotificationWidget(Intent intent) {
        return intent != null
                && "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET".equals(intent.getAction());
    }

    @Override
    public void onNotebookDataUpdated() {
    }

    @Override
    public QuickNotePreferences.QType[] getActivityTypes() {
        return new QuickNotePreferences.QType[] {
                QuickNotePreferences.QType.TITLE,
                QuickNotePreferences.QType.CONTENT
        };
    }

    @Override
    public QuickNotePreferences.QValues getUIValues() {
        QuickNotePreferences.QValues values = new QuickNotePreferences.QValues();
        // The null checks let the base class call this before bindViews has run; an unbound field
        // just leaves its key out of the values.
        if (mTitle != null) {
            values.put(QuickNotePreferences.QType.TITLE, mTitle.getText().toString());
        }
        if (mText != null) {
            values.put(QuickNotePreferences.QType.CONTENT, mText.getText().toString());
        }
        return values;
    }

    @Override
    public void setUIValues(QuickNotePreferences.QValues values) {
        String title = values.getString(QuickNotePreferences.QType.TITLE, "");
        String content = values.getString(QuickNotePreferences.QType.CONTENT, "");

        // Focus goes to the title only when the title is empty and content exists; every other
        // case, including both fields empty, focuses the body. In multi-window mode focus is left
        // unchanged.
        if (!ActivityUtil.isInMultiWindowMode(this)) {
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                mTitle.requestFocus();
            } else {
                mText.requestFocus();
            }
        }

        EditTextUtil.setTextAndSetSelectionToEnd(mTitle, title);
        EditTextUtil.setTextAndSetSelectionToEnd(mText, content);
    }

    @Override
    public boolean isEmpty() {
        // True only when both fields are empty or unbound; a single non-empty field makes the note
        // non-empty.
        return (mTitle == null || mTitle.getText().length() == 0) && (mText == null || mText.getText().length() == 0);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed business-notebook choice reselects the business row, which onItemSelected
        // had moved back to personal; the bounds check skips this when the adapter reports a
        // negative or out-of-range position.
        if (requestCode == SELECT_BIZ_NOTEBOOK && resultCode == Activity.RESULT_OK) {

            int bizListPosition = mAccountAdapter.getBusinessItemListPos();
            if (bizListPosition >= 0  && bizListPosition < mAccountAdapter.getCount()) {
                mAccountSpinner.setSelection(bizListPosition);
            }

        } else {
            // Other request codes and cancelled picks are handled by the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.quick_note_dialog_layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // resize popup
        int sidesMargin = (int) getResources().getDimension(R.dimen.quick_note_widget_sides_margin);
        // The dimensions are read again because the new configuration may supply different
        // resource values.
        int minHeight = (int) getResources().getDimension(R.dimen.quick_note_widget_min_dlg_height);

        if (mDialog != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDialog.getLayoutParams();
            params.leftMargin = sidesMargin;
            params.rightMargin = sidesMargin;
            mDialog.setLayoutParams(params);
            mDialog.setMinimumHeight(minHeight);
        }

        if(mText != null ){
            int maxHeight =(int) getResources().getDimension(R.dimen.quick_note_widget_max_text_height);
            mText.setMaxHeight(maxHeight);
        }
    }

    public final void bindViews() {
        // Must run before styleViews, setupViewsWithData and setListeners, which use these fields
        // without null checks.
        mDialog = (LinearLayout) findViewById(R.id.date_picker_dialog);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mScrollView.setVisibility(View.VISIBLE);
        mTitle = (EditText) findViewById(com.radaee.R.id.title);
        mText = (EditText) findViewById(com.radaee.R.id.message);
        mSaveButton = (Button) findViewById(R.id.positiveButton);
        mCancelButton = (Button) findViewById(R.id.negativeButton);
        mAccountSpinner = (Spinner) findViewById(R.id.account_spinner);

        // Builds the account list with false passed to getAccountsAsList; personal and business
        // rows each get their own closed and dropdown layouts.
        mAccountAdapter = new AccountSpinnerAdapter(this,
                Global.accountManager().getAccountsAsList(false),
                R.layout.account_spinner_item_personal_quick_note,
                R.layout.account_spinner_item_personal_dropdown,
                R.layout.account_spinner_item_business_quick_note,
                R.layout.account_spinner_item_business_dropdown);
        mAccountSpinner.setAdapter(mAccountAdapter);
    }

    public final void setupViewsWithData(Intent intent) {
        // Restores the account last chosen in this dialog, which onItemSelected stores under
        // QUICK_NOTIFICATION_NOTE_CONTEXT.
        AppAccount lastSelectedAccount = Global.accountManager().getAccount(Pref.QUICK_NOTIFICATION_NOTE_CONTEXT.getValue());
        int position = mAccountAdapter.getPositionByAccount(lastSelectedAccount);
        mAccountSpinner.setSelection(position);

        String titleHint = intent.getStringExtra(EXTRA_TITLE_HINT);
        if (titleHint != null) {
            mTitle.setHint(titleHint);
        }
        String textHint = intent.getStringExtra(EXTRA_TEXT_HINT);
        if (textHint != null) {
            mText.setHint(textHint);
        }

        // The picker is shown only for launches from the notification widget with a signed-in
        // account and more than one account; otherwise it is removed from the layout.
        boolean isVisible = isStartQuickNoteFromNotificationWidget(intent)
                && getAccount().isLoggedIn()
                && Global.accountManager().hasMultipleAccounts();
        mAccountSpinner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public final void styleViews() {
        // Lets the title wrap onto as many lines as it needs instead of scrolling sideways.
        mTitle.setHorizontallyScrolling(false);
        mTitle.setMaxLines(Integer.MAX_VALUE);

        Typeface typeface = EvernoteFont.ROBOTO_MEDIUM.getTypeface(this);
        mSaveButton.setTypeface(typeface);
        mCancelButton.setTypeface(typeface);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setListeners() {
        mTitle.addTextChangedListener(this);
        mText.addTextChangedListener(this);

        mText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Disallow interception if there is text to scroll
                if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                    } else {
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return false;
            }
        });

        mTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the title moves focus to the body; other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mText.requestFocus();
                    return true;
                }
                return false;
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveRequested();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelRequested();
            }
        });

        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppAccount selectedAccount = mAccountAdapter.getItem(position);
                LOGGER.debug("onItemSelected(): switch from " + getAccount().getUserId()
                        + " to " + selectedAccount.getUserId());

                // Personal accounts save to their default personal notebook; business accounts
                // save to their default business notebook, flagged as both business and linked.
                if (selectedAccount.isPersonalContext()) {
                    mNotebookGuid = selectedAccount.info().getDefaultPersonalNotebook();
                    mNotebookIsBusiness = false;
                    mNotebookIsLinked = false;
                } else {
                    String stack = selectedAccount.info().getDefaultBusinessNotebook();
                    // With no default business notebook, and unless the test preference suppresses
                    // it, this launches the picker, moves the spinner back to the personal row,
                    // and returns without storing the preference or switching account; the outcome
                    // arrives in onActivityResult.
                    if (TextUtils.isEmpty(stack) &&
                            !Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getValue()) {

                        Intent intent = new Intent(QuickNoteDialogActivity.this, DefaultBusinessNotebookActivity.class);
                        Global.accountManager().putAccount(intent, selectedAccount);
                        startActivityForResult(intent, SELECT_BIZ_NOTEBOOK);

                        int personalListPosition = mAccountAdapter.getPersonalItemListPos();
                        if (personalListPosition >= 0 && personalListPosition < mAccountAdapter.getCount()) {
                            mAccountSpinner.setSelection(personalListPosition);
                        }
                        return;
                    } else {
                        mNotebookGuid = stack;
                        mNotebookIsBusiness = true;
                        mNotebookIsLinked = true;
                    }
                }

                // Stores the choice for the next setupViewsWithData and switches the activity to
                // the selected account.
                Pref.QUICK_NOTIFICATION_NOTE_CONTEXT.setValue(AppAccountManagerUtil.getUserIdCompat(selectedAccount));
                setAccount(selectedAccount, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * TextWatcher
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after edits in either field, so the Save button follows isEmpty across both.
        mSaveButton.setEnabled(!isEmpty());
    }
}
