/*
 * Collects recipients, a subject and a message for a note named by intent extras, and sends them
 * through the account's session off the UI thread. onCreate checks the account, init binds the
 * layout and seeds the subject, and setListeners wires the buttons, the contact autocomplete and a
 * text watcher. The watcher keeps the recipient text split at the cursor in mText1 and mText2. The
 * adapter's filter reads those fields to query contacts for the fragment being typed, then
 * rebuilds the field around the chosen address. email() validates each address, shows a progress
 * dialog and always ends with an EmailActivityResult. Errors reach the user through
 * msDialogMessage and the managed error dialog.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BaseSession;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.DialogUtil;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ossupport.ContactsHelper;
import com.evernote.util.ossupport.ContactsHelper.ContactHolder;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Allow user to email note to another user.
 */
public class EmailActivity extends ENActivity {

    /**
     * Intent extra keys read by init and by the sending thread; EXTRA_RESULT is the key under
     * which exit returns the EmailActivityResult to the caller.
     */
    public static final class Extra {
        public static final String EXTRA_NOTE_GUID = "GUID";
        public static final String EXTRA_NOTE_GUID_LIST = "GUID_LIST";
        public static final String EXTRA_NOTE_LINKED_NOTEBOOK = "LINKED";
        public static final String EXTRA_NOTE_TITLE = "NOTE_TITLE";
        public static final String EXTRA_NOTE_TITLE_LIST = "NOTE_TITLE_LIST";
        @NonNull
        public static final String EXTRA_RESULT = "EXTRA_RESULT";
        public static final String EXTRA_SHOW_RESULT_TOAST = "EXTRA_SHOW_RESULT_TOAST";
    }

    public static final Logger LOGGER = Logger.getLogger(EmailActivity.class);


    /**
     * Recipient field; it stays null when init returns before setContentView, and onCreate checks
     * for that before wiring listeners.
     */
    public AutoCompleteTextView mAutoCmpTo = null;

    public View          mBtnSend                   = null;
    public View          mBtnDiscard                = null;

    public EditText      mEditTextSubject           = null;
    public EditText      mEditTextMesg              = null;

    /**
     * Text for the DLG_ERROR dialog; it must be set before showDialog(DLG_ERROR) because the
     * dialog reads it when built, and it survives recreation through SI_DLG_ERROR.
     */
    public String        msDialogMessage            = null;

    public static final String SI_EMAIL_TO      = "SI_EMAIL_TO";
    public static final String SI_EMAIL_SUB     ="SI_EMAIL_SUB";
    public static final String SI_EMAIL_MSG     = "SI_EMAIL_MSG";
    public static final String SI_DLG_ERROR     = "SI_DLG_ERROR";

	/**
	 * Ids for the managed dialogs built in onCreateDialog.
	 */
	public static final int DLG_EXIT_CONF = 1;
	public static final int DLG_ERROR     = 2;
	public static final int DLG_PROGRESS  = 3;        

	/**
	 * Used with matches(), so a token must be exactly one address: dot-separated atoms, an @,
	 * dot-separated labels that do not end in a hyphen, and a final label of at least two letters.
	 */
	public static final Pattern EMAIL_PATTERN =  Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$");

    /**
     * Recipient text before and after the cursor, written by mTextWatcher on each edit; the
     * contact filter reads both and cuts mText1 down to the kept prefix.
     */
    public String mText1 = "";
    public String mText2 = "";

    /**
     * Suggestion adapter for the recipient field; it starts with an empty list and its filter
     * refills it from the contacts provider.
     */
    public class ContactListAdapter extends BaseAdapter implements Filterable {

        public LayoutInflater  mInflater = null;
        public List<ContactHolder> mContacts  = null;

        public ContactListAdapter(Context ctx, List<ContactHolder> contacts) {
            mContacts = contacts;
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return mContacts == null ? 0 : mContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the contact row id as the item id.
            return ((ContactHolder)getItem(position)).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Reuses the recycled row when given; the layout's root view is cast to TextView
                // below.
                convertView = mInflater.inflate(R.layout.simple_list_item_1, parent, false);
            }

            String email = mContacts.get(position).email;
            String name = mContacts.get(position).name;
            String text = email;

            // Shows "name email" when a name exists, otherwise the bare address.
            if (!TextUtils.isEmpty(name)) {
                text = name + " " + email;
            }
            
            ((TextView)convertView).setText(text);

            return convertView;
        }

		@Override
		public Filter getFilter() {

			return new Filter() {

				@Override
				public Filter.FilterResults performFiltering(CharSequence constraint) {

					final FilterResults results = new FilterResults();

					// Queries only when there is text before the cursor; otherwise it returns
					// empty results, and publishResults keeps the previous list.
					if (null != constraint && !TextUtils.isEmpty(mText1)) {

						int seperatorCount= mText1.lastIndexOf(">,");
						String value1 = "";
		                if (seperatorCount > 0) {
		                    value1 = mText1.substring(seperatorCount + 2);
		                    mText1 = mText1.substring(0, seperatorCount + 2);
		                } else {
		                	value1 = mText1;
		                	mText1 = "";
		                }
		                
						Cursor contactsCursor = null;

						ArrayList<ContactHolder> colors = new ArrayList<ContactHolder>();

						// A query failure is logged and yields an empty list; the finally block
						// closes the cursor on every path.
						try {

							Uri uri = ContactsHelper.getUri(value1);

							contactsCursor = EmailActivity.this.getContentResolver()
									.query(uri,
											ContactsHelper.getProjection(),
											ContactsHelper.getSelection(value1), null, null);

							if ((null != contactsCursor) && (contactsCursor.moveToFirst())) {
								do {
									ContactHolder cnt = new ContactHolder();
									// Reads columns by position, so ContactsHelper.getProjection()
									// must list them as id, name, email.
									cnt.id = contactsCursor.getInt(0);
									cnt.name  = contactsCursor.getString(1);
									cnt.email = contactsCursor.getString(2);
									colors.add(cnt);
								} while (contactsCursor.moveToNext());
							}
						} catch (Exception e) {
							LOGGER.error("exception while trying to query contacts...", e);
						} finally {
							if (contactsCursor != null) {
								contactsCursor.close();
							}
						}

						results.values = colors;
						results.count = colors.size();
					}
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				public void publishResults(
						CharSequence value1, FilterResults results) {

					// An empty result leaves the current suggestions in place rather than clearing
					// them.
					if ((results != null) && (results.count > 0)) {
						mContacts = (List<ContactHolder>) results.values;
						notifyDataSetChanged();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {

					if (resultValue instanceof ContactHolder) {
						// Rebuilds the whole field: the kept prefix, the chosen address in angle
						// brackets with a trailing comma, then the text after the cursor. email()
						// later splits on that comma and strips the brackets.
						return mText1 + "<" + ((ContactHolder) resultValue).email + ">," + mText2;
					}

	                return null;
				}
			};
		}
    }


    public TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s,  int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {	
				// Splits at the end of the change, start + count, so mText1 holds what precedes
				// the cursor after typing.
				if (s.length() > 0) {
					int end = start + count;
					mText1 = s.toString().substring(0, end);
					mText2 = s.toString().substring(end + 1);
				}
			} catch (Exception ex) {
			}
		}
    };
    
    public View.OnClickListener mBtnClickListner = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch(v.getId()) {
                // Disabled while validating and sending; each early return re-enables it, and on
                // the send path it stays off until the activity exits.
                case R.id.btn_send:
                    // Send the note
                    mBtnSend.setEnabled(false);
                    String to = mAutoCmpTo.getText().toString().trim();
                    if (TextUtils.isEmpty(to)) {
                        mAutoCmpTo.requestFocus();
                        msDialogMessage = getString(R.string.no_email_found);
                        showDialog(EmailActivity.DLG_ERROR);
                        mBtnSend.setEnabled(true);
                        return;
                    }

                    if (Utils.isNetworkUnreachable(EmailActivity.this)) {
                        msDialogMessage = getString(R.string.network_is_unreachable);
                        showDialog(EmailActivity.DLG_ERROR);
                        mBtnSend.setEnabled(true);
                        return;
                    }

                    email();
                    break;

                case R.id.btn_discard:
                    // Calls the onDiscard hook first, then asks for confirmation only when
                    // recipients have been entered.
                    onDiscard(false);
                    String toAddresses = mAutoCmpTo.getText().toString().trim();
                    if (!TextUtils.isEmpty(toAddresses)) {
                        showDialog(DLG_EXIT_CONF);
                    } else {
                        exitDiscarded();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Hook run on discard and on back; isBackEvent tells which. It does nothing here.
     */
    public void onDiscard(boolean isBackEvent) {
    }

    
    /**
     * Validates each recipient token on the UI thread and stops at the first invalid one. It then
     * sends on a worker thread and reports the outcome back on the UI thread.
     */
    public void email() {
        List<String> tos = new ArrayList<String>();

        // Splits on whitespace, comma or semicolon. Trailing empty pieces are dropped by split,
        // and the empty token from two separators in a row, as in ", ", is skipped.
        final String[] toArray = mAutoCmpTo.getText()
                .toString()
                .trim()
                .split("\\s|,|;");

        for (String item : toArray) {
            if (item.isEmpty()) {
                continue;
            }
            final String toAdd;
            LOGGER.info("splitter :: toAdd="+item);
            
            if (item.endsWith(">") && item.startsWith("<")) {
            	toAdd = item.substring(1, item.length() - 1);
            	LOGGER.info("splitter changed:: toAdd="+toAdd);
            } else {
            	toAdd = item;
            }
            
            
            Matcher m = EMAIL_PATTERN.matcher(toAdd); // this pattern matches the complete email address
            if (m.matches()) {
                tos.add(toAdd);
                LOGGER.info("matched toAdd="+toAdd);
                continue;
            }
            // User entered an invalid email address.
            msDialogMessage = getResources()
                    .getString(R.string.email_add_invalid, toAdd);
            mAutoCmpTo.requestFocus();
            showDialog(EmailActivity.DLG_ERROR);
            mBtnSend.setEnabled(true);
            return;
        }

        // The non-cancelable progress dialog stays up until the result handler finishes the
        // activity.
        showDialog(DLG_PROGRESS);

        new Thread(new Runnable() {

            @Override
            public void run() {

                String postError = null;
                try {

                    String noteGUID = getIntent()
                            .getStringExtra(Extra.EXTRA_NOTE_GUID);

                    // Resolves the session allowed to email this note; null means the account may
                    // not share it.
                    BaseSession s = PermissionsHelper.getSession(PermissionsHelper.getPermissions(getAccount(), noteGUID)
                            .mEmailSession, noteGUID, getAccount());

                    if (s == null) {
                        LOGGER.error("Current user does not have permissions to share this note.");
                        postError = "Current user does not have permissions to share this note.";
                        // Returning here still runs the finally block, so the permission error
                        // reaches the UI as a failure.
                        return;
                    }

                    s.emailNote(getIntent().getStringExtra(Extra.EXTRA_NOTE_GUID),
                            tos, null,
                            mEditTextSubject.getText().toString().trim(),
                            mEditTextMesg.getText().toString().trim());

                } catch (EDAMUserException | EDAMNotFoundException | EDAMSystemException ex) {
                    LOGGER.error("error=" + ex.toString(), ex);
                    postError = ex.toString();
                } catch (Exception exception) {
                    LOGGER.error("error=" + exception.toString(), exception);
                    postError = exception.toString();
                } finally {
                    // Copied to a final local so the UI runnable can read it; a null or empty
                    // value means success.
                    final String postMesg = postError;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips reporting when the activity is already finishing.
                            if (isFinishing()) {
                                return;
                            }
                            // A toast is shown unless the caller passed false for
                            // EXTRA_SHOW_RESULT_TOAST; the result is returned either way.
                            boolean showResultToast = getIntent().getBooleanExtra(Extra.EXTRA_SHOW_RESULT_TOAST, true);
                            if (!TextUtils.isEmpty(postMesg)) {
                                if (showResultToast) {
                                    ToastUtils.showToast(getResources().getString(R.string.email_failed) + "\n" +
                                            postMesg, Toast.LENGTH_SHORT);
                                }
                                // Failure, success and discard are told apart by the flag pairs
                                // (true, false), (false, true) and (false, false).
                                exit(new EmailActivityResult(true, false));
                            } else {
                                if (showResultToast) {
                                    ToastUtils.showToast(R.string.email_success, Toast.LENGTH_SHORT);
                                }
                                exit(new EmailActivityResult(false, true));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Every outcome ends here with RESULT_OK; callers read the EmailActivityResult under
     * EXTRA_RESULT to learn what happened.
     */
    public void exit(@NonNull EmailActivityResult result) {
        Intent i = new Intent();
        i.putExtra(Extra.EXTRA_RESULT, result);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    public void exitDiscarded() {
        exit(new EmailActivityResult(false, false));
    }

    public void init(Bundle savedInstance) {

        Bundle bundle = getIntent().getExtras();

        // Without extras the activity finishes before any layout is set, so the view fields stay
        // null.
        if (bundle == null) {
            LOGGER.error("init()::bundle is empty");
            exitDiscarded();
            return;
        }
        String noteTitle = bundle.getString(Extra.EXTRA_NOTE_TITLE);
        String noteGuid = bundle.getString(Extra.EXTRA_NOTE_GUID);
        if (TextUtils.isEmpty(noteGuid) ||
                TextUtils.isEmpty(bundle.getString(Extra.EXTRA_NOTE_TITLE))) {
            LOGGER.error("init()::Extra is not populated");
            exitDiscarded();
        }

        // Both layouts must provide the ids looked up below; hdr_title may be missing, as the null
        // check allows.
        if (TabletUtil.isTablet()) {
            setContentView(R.layout.email_layout_tablet);
        } else {
            setContentView(R.layout.email_layout);
        }

        mAutoCmpTo = (AutoCompleteTextView)findViewById(R.id.ac_to);
        mBtnSend = findViewById(R.id.btn_send);
        mBtnDiscard = findViewById(R.id.btn_discard);

        mEditTextSubject = (EditText)findViewById(R.id.subject);
        mEditTextMesg = (EditText)findViewById(R.id.mesg);

        // A fresh start fills the subject from the note title. A restored state puts back the
        // saved subject and message, and onCreate restores the recipients.
        if (savedInstance == null || savedInstance.isEmpty()) {
            mEditTextSubject.setText(getResources()
                    .getString(R.string.evernote_subject, noteTitle));
            TextView tv = (TextView)findViewById(R.id.hdr_title);
            if (tv != null) {
                tv.setText(getString(R.string.email_note)+":"+noteTitle);
            }
        } else {
            mEditTextSubject.setText(savedInstance.getString(EmailActivity.SI_EMAIL_SUB));
            mEditTextMesg.setText(savedInstance.getString(EmailActivity.SI_EMAIL_MSG));
        }
    }

    @Override
    public void onBackPressed() {
        // Back always discards without the confirmation shown by the discard button.
        onDiscard(true);
        exitDiscarded();
    }    
    

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An invalid account finishes the activity before any layout is inflated.
        if (!getAccount().isValid()) {
            exitDiscarded();
            return;
        }

        init(savedInstanceState);

        // Null when init exited early, in which case no listeners are wired.
        if (mAutoCmpTo == null) {
            return;
        }

        if (savedInstanceState != null) {
            mAutoCmpTo.setText(savedInstanceState.getString(EmailActivity.SI_EMAIL_TO));
            msDialogMessage = savedInstanceState.getString(EmailActivity.SI_DLG_ERROR);
        }

        setListeners();
    }
    
    @Override
    public Dialog onCreateDialog(int id) {

        switch (id) {
            case DLG_EXIT_CONF:

                // Confirming finishes with the discard result; cancelling only closes the prompt
                // and keeps the draft.
                return DialogUtil.getAlertDialogBuilder(this)
                .setTitle(R.string.discard_email_prompt)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        LOGGER.info("MSG_EXIT_ACTIVITY");
                        exitDiscarded();
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

            case DLG_ERROR:

                // The message is read once when the dialog is built. OK and cancel remove it so
                // the next showDialog rebuilds it with the current msDialogMessage; cancel also
                // clears that message.
                return DialogUtil.getAlertDialogBuilder(this)
                .setTitle(R.string.email_failed)
                .setMessage(msDialogMessage)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        removeDialog(EmailActivity.DLG_ERROR);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                	@Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(EmailActivity.DLG_ERROR);
                        msDialogMessage = null;
                    }
                })
                .create();

            case DLG_PROGRESS:

                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.sending_email));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);

                return progressDialog;
        }

        return null;
    }


    
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Stores trimmed text; onCreate and init read these keys back after recreation.
        outState.putString(SI_EMAIL_TO, mAutoCmpTo.getText().toString().trim());

        if (mEditTextSubject != null) {
            outState.putString(SI_EMAIL_SUB, mEditTextSubject.getText().toString().trim());
        }

        if (mEditTextMesg!= null) {
            outState.putString(SI_EMAIL_MSG, mEditTextMesg.getText().toString().trim());
        }

        outState.putString(EmailActivity.SI_DLG_ERROR, msDialogMessage);
        
        super.onSaveInstanceState(outState);
    }
    
    
    /**
     * Must run after init has bound the views; the recipient field gets an empty adapter that its
     * filter fills as the user types.
     */
    public final void setListeners() {

        if (mBtnSend != null) {
            mBtnSend.setOnClickListener(mBtnClickListner);
        }

        if (mBtnDiscard != null) {
            mBtnDiscard.setOnClickListener(mBtnClickListner);
        }

        List<ContactHolder> emptyList = new ArrayList<ContactHolder>();
        mAutoCmpTo.setAdapter(new ContactListAdapter(this, emptyList));

       	mAutoCmpTo.addTextChangedListener(mTextWatcher);
    }

}
