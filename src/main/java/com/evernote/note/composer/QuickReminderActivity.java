/*
 * Small screen for creating a reminder from a title and an optional due date, built on the
 * inherited auto-saving note activity. onCreate wires the title field and the OK, cancel, date and
 * notebook controls. getUIValues, setUIValues, getActivityTypes and isEmpty describe the values
 * the base class stores and restores. The date picker returns through onActivityResult into
 * setReminder, which keeps mReminderDate and the date button color in step, and notebook display
 * is refreshed through onNotebookDataUpdated.
 */
package com.evernote.note.composer;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.preferences.QuickNotePreferences;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.util.ActivityUtil;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.WidgetUtils;
import com.obnevio.everconnection.R;

public class QuickReminderActivity extends AutoSavingNoteActivity {

    public final static Logger LOGGER = Logger.getLogger(QuickReminderActivity.class);

    public static final boolean FINISH_ACTIVITY_BY_ENTER = true;

    /**
     * Request code matched in onActivityResult to recognise the date picker's result.
     */
    public static final int REQUEST_CODE_PICK_DATE_TIME = 1;
    /**
     * Due date from the picker; 0 means no reminder date is set.
     */
    public long mReminderDate;
    public EditText mTitle;
    public TextView mDateButton;
    public Button mReminderOkButton;
    public TextView mNotebookTextView;
    public ImageView mNotebookIconView;
    public View mNotebookSelector;
    public static int sColorGreen;
    public static int sColorBlack;
    static {
        // Colors are read once, when the class loads, from the application context, so that
        // context must be available before this class is first used.
        Resources r = Evernote.getEvernoteApplicationContext().getResources();
        sColorGreen = r.getColor(R.color.quick_reminder_green);
        sColorBlack = r.getColor(R.color.quick_reminder_black);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 as the enter animation and a shrink-fade as the exit animation replaces the
        // default closing transition on every finish.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    @Override
    public QuickNotePreferences.QValues getUIValues() {
        QuickNotePreferences.QValues values = new QuickNotePreferences.QValues();
        if (mTitle != null) {
            values.put(QuickNotePreferences.QType.TITLE, mTitle.getText().toString());
        }
        values.put(QuickNotePreferences.QType.REMINDER_DUE_DATE, mReminderDate);
        // The task order is the time at which the values are collected, not the time the reminder
        // was first entered.
        values.put(QuickNotePreferences.QType.REMINDER_TASK_ORDER, System.currentTimeMillis());
        return values;
    }

    @Override
    public boolean isEmpty() {
        // The screen counts as empty only when the title has no text and no date was picked;
        // either one alone makes it non-empty.
        return (mTitle == null || mTitle.getText().length() == 0) && mReminderDate == 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_DATE_TIME:
                if (resultCode == RESULT_OK) {
                    // A missing result extra yields 0, which setReminder treats as clearing the
                    // date.
                    setReminder(data.getLongExtra("EXTRA_RESULT_DATE", 0));
                    LOGGER.debug("QuickReminderActivity:quick reminder date = "+mReminderDate);
                }
                break;
            default:
                break;
        }
        // The base class still receives every result, including this one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOGGER.debug("QuickReminderActivity:onCreate()");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WidgetUtils.finishIfNotPlacedBySameUser(intent, this);
        if (intent == null) {
            LOGGER.error("QuickReminderActivity:intent is null");
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            finish();
            return;
        }
        mDateButton = (TextView) findViewById(R.id.reminder_date_picker);
        // display over lockscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // The dialog is offered only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            MessageManager.getInstance().showDialog(QuickReminderActivity.this,
                    getAccount(),
                    DialogProducer.ShowDialogCallOrigin.FROM_WIDGET);
        }
        if (ActivityUtil.isInMultiWindowMode(this)) {
            final View view = findViewById(R.id.root);
            if (view != null) {
                // In multi-window mode the root view is made focusable in touch mode, so it can
                // take focus.
                view.setFocusableInTouchMode(true);
            }
        }
        Button cancelButton = (Button) findViewById(R.id.reminder_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelRequested();
            }
        });
        mReminderOkButton = (Button) findViewById(R.id.reminder_ok);
        // The button stays disabled until the text watcher sees a non-empty title.
        mReminderOkButton.setEnabled(false);
        mReminderOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSaveRequested();
                Global.tracker().track("note-remindered", "note-remindered_entry_source", "skittle");
            }
        });

        mTitle = (EditText) findViewById(R.id.reminder_title);
        mTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, spaces included, enables OK, while the editor action below trims
                // before saving; clearing the field disables OK again.
                if (TextUtils.isEmpty(s.toString())) {
                    mReminderOkButton.setEnabled(false);
                } else {
                    mReminderOkButton.setEnabled(true);
                }
            }
        });

        if (FINISH_ACTIVITY_BY_ENTER)
            // Save when the editor action fires on a non-blank title
            mTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    try {
                        LOGGER.debug("====== AutoSave ----- onEditorAction   actionId=" + actionId);
                        // Whitespace-only titles do nothing. The action is consumed either way,
                        // and any exception from saving is logged instead of propagated.
                        if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
                            onSaveRequested();

                        }
                    } catch (Exception e) {
                        LOGGER.error("QuickReminderActivity:", e);
                    }
                    return true; // consume
                }
            });
        String title = null;
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        mDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuickReminderActivity.this, DateTimePickerActivity.class);
                long date = mReminderDate;
                // An existing date is passed so the picker opens on it; with 0 the picker gets no
                // EXTRA_DATE.
                if(date != 0) {
                    intent.putExtra("EXTRA_DATE", date);
                }
                QuickReminderActivity.this.startActivityForResult(intent, REQUEST_CODE_PICK_DATE_TIME);
            }
        });

        mNotebookTextView = (TextView) findViewById(R.id.nb_selector);
        mNotebookIconView = (ImageView) findViewById(R.id.nb_icon);
        mNotebookSelector = findViewById(R.id.nb_selector_container);
        // A non-empty coSpaceGuid hides the notebook selector, though its click listener is still
        // attached below.
        if(!TextUtil.isEmpty(coSpaceGuid)){
            mNotebookSelector.setVisibility(View.GONE);
        }
        mNotebookSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNotebookChooser();
            }
        });

        // When both a notebook guid and a name are already known, the name is shown directly;
        // otherwise the inherited asynchronous validation is started.
        if(mNotebookGuid != null && mNotebookName != null){
            mNotebookTextView.setText(mNotebookName);
        } else {
            asyncNotebookValidation();
        }
        LOGGER.debug("QuickReminderActivity:init done");
    }

    @Override
    public void onNotebookDataUpdated() {
        // Shows the spaces icon when mIsBackingNotebook is true and the notebook icon otherwise; a
        // null name shows as empty text.
        mNotebookIconView.setImageResource(mIsBackingNotebook ? R.drawable.vd_and_nav_spaces : R.drawable.vd_ic_notebook);
        mNotebookTextView.setText(mNotebookName == null ? "" : mNotebookName);
    }

    public void setReminder(long date) {
        mReminderDate = date;
        // Black marks no date and green marks a set date, so the button color shows whether a
        // reminder is set.
        if(date == 0) {
            mDateButton.setTextColor(sColorBlack);
        } else {
            mDateButton.setTextColor(sColorGreen);
        }
    }

    @Override
    public void setUIValues(QuickNotePreferences.QValues values) {
        // Missing values fall back to an empty title and date 0, which also resets the button
        // color to black.
        mTitle.setText(values.getString(QuickNotePreferences.QType.TITLE, ""));
        setReminder(values.getLong(QuickNotePreferences.QType.REMINDER_DUE_DATE, 0));
    }

    @Override
    public int getLayoutId() {
        return R.layout.quick_reminder_layout;
    }

    @Override
    public String getGAName() {
        return "QuickReminderActivity";
    }

    @Override
    public QuickNotePreferences.QType[] getActivityTypes() {
        // Lists the same three keys that getUIValues fills.
        return new QuickNotePreferences.QType[]{QuickNotePreferences.QType.TITLE, QuickNotePreferences.QType.REMINDER_DUE_DATE, QuickNotePreferences.QType.REMINDER_TASK_ORDER};
    }

    @Override
    public boolean requiresNotebookName() {
        return true;
    }
}
