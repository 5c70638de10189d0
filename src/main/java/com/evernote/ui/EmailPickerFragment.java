/*
 * Lets the user pick e-mail contacts from the device contacts provider, filtered by whatever is
 * typed in the search field or an optional external field. Each text change calls updateAdapter,
 * which runs queryContacts on a new thread and hands the resulting cursor back on the UI thread to
 * EmailAdapter. The adapter owns that cursor, closes it when replaced, and builds EmailContact
 * rows from it. A generation counter throws away cursors from queries that a newer one has
 * overtaken. Tapping a row records the contact, sets an OK result holding the chosen contacts, and
 * asks the activity to finish the fragment.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SystemService;
import com.evernote.util.TabletUtil;
import com.evernote.util.ossupport.ContactsHelper;
import com.evernote.ui.helper.FragmentIDs;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to loop up Contacts database and find contact with E-mail.
 */
public class EmailPickerFragment extends EvernoteFragment implements TouchInterceptor {

  public static final Logger LOGGER = Logger.getLogger(EmailPickerFragment.class);

  /**
   * Result extra keys: the first holds the parcelable list mContactsChosen, the second the most
   * recently added single contact.
   */
  public static final String EXTRA_EMAIL_CONTACTS = "EMAIL_CONTACTS";
  public static final String EXTRA_EMAIL_CONTACT = "EMAIL_CONTACT";

  public ViewGroup mLayout = null;
  public InterceptableRelativeLayout mBaseLayout = null;
  public ListView mListView = null;

  public EmailAdapter mEmailAdapter = null;

  public EditText mSearchField = null;
  /**
   * Read only in onCreateView, so setSearchFieldVisibility must be called before the view is
   * created to have any effect.
   */
  public int mSearchFieldVisibility = View.VISIBLE;

  public ViewGroup mButtonBar = null;
  public Button mCancelButton = null;

  /**
   * Optional second input set through setExternalSearchField; it is wired to the text watcher only
   * if it was set before onCreateView runs.
   */
  public EditText mExternalSearchField = null;

  /**
   * Incremented on each updateAdapter call and captured by that call's thread; when a query
   * finishes and its captured value no longer matches, the result is stale and its cursor is
   * closed instead of shown.
   */
  private int mQueryGeneration = 0;

  /**
   * Each listener is notified on the UI thread after a non-stale cursor has been handed to the
   * adapter.
   */
  public List<DataSetChangeListener> mDataSetChangeListeners = new ArrayList<DataSetChangeListener>();

  /**
   * Toggled by row clicks; EmailContact equality uses both name and e-mail, so clicking the same
   * contact twice removes it.
   */
  public ArrayList<EmailContact> mContactsChosen = new ArrayList<EmailPickerFragment.EmailContact>();
  public EmailContact mContactChosen = null;

  @Override
  public int getDialogId() {
    return 1350;
  }

  @Override
  public String getFragmentName() {
    return "EmailPickerFragment";
  }

  @Override
  public String getGAName() {
    return GA_NAME;
  }

  //-------------------------------
  // metadata
  //-------------------------------

  public static final String GA_NAME = "EmailPkrFrag";

  //-------------------------------
  // instance creation
  //-------------------------------

  public static EmailPickerFragment newInstance() {
    return new EmailPickerFragment();
  }

  public void addDataSetListener(DataSetChangeListener listener) {
    mDataSetChangeListeners.add(listener);
  }

  @Override
  public Dialog buildDialog(int id) {
    // Only the progress dialog id is handled; any other id returns null.
    Dialog dialog = null;
    switch (id) {
      case FragmentIDs.FragmentDialogs.EMAIL_PICKER_PROGRESS:
        LOGGER.debug("Showing PROGRESS dialog");
        dialog = new ProgressDialog(mActivity);
        ((ProgressDialog) dialog).setMessage(mActivity.getString(R.string.loading_contacts));
        ((ProgressDialog) dialog).setIndeterminate(true);
        dialog.setCancelable(true);
        // Cancelling the loading dialog finishes the whole fragment rather than leaving an empty
        // picker on screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            LOGGER.debug("Dialog cancelled, so exit");
            mActivity.handleFragmentAction(EmailPickerFragment.this, new Intent(
                "ACTION_FRAGMENT_FINISHED"));
          }
        });
        break;
    }
    return dialog;
  }

  public int getContactCount() {
    if (mEmailAdapter != null) {
      return mEmailAdapter.getCount();
    }

    return 0;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LOGGER.debug("onCreateView() start");

    mLayout = (ViewGroup) inflater.inflate(R.layout.email_picker_layout, container, false);
    mBaseLayout = (InterceptableRelativeLayout) mLayout.findViewById(R.id.base_layout);
    // The fragment sees touches first through onInterceptTouchEvent, which it uses to hide the
    // keyboard when the list is touched.
    mBaseLayout.setTouchInterceptor(this);

    mSearchField = (EditText) mLayout.findViewById(R.id.search_field);
    mSearchField.setVisibility(mSearchFieldVisibility);
    // One watcher serves both fields, so typing in either re-runs the query with that field's full
    // text.
    mSearchField.addTextChangedListener(mTextWatcher);
    if (mExternalSearchField != null) {
      mExternalSearchField.addTextChangedListener(mTextWatcher);
    }

    mListView = (ListView) mLayout.findViewById(R.id.list_view_email_picker);

    mButtonBar = (ViewGroup) mLayout.findViewById(R.id.btns);
    // The cancel button bar is shown only on tablets; elsewhere it is hidden and mCancelButton
    // stays null.
    if (TabletUtil.isTablet()) {
      mButtonBar.setVisibility(View.VISIBLE);
      mCancelButton = (Button) mLayout.findViewById(R.id.btn_cancel);
      mCancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mActivity.handleFragmentAction(EmailPickerFragment.this, new Intent(
              "ACTION_FRAGMENT_FINISHED"));
        }
      });
    } else {
      mButtonBar.setVisibility(View.GONE);
    }

    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LOGGER.debug("position " + position + " clicked");

        EmailContact contact = (EmailContact) mEmailAdapter.getItem(position);
        if (contact != null) {
          // Clicking a chosen contact again removes it, while a new one is appended and becomes
          // mContactChosen; a removal leaves mContactChosen unchanged.
          if (mContactsChosen.contains(contact)) {
            mContactsChosen.remove(contact);
          } else {
            mContactsChosen.add(contact);
            mContactChosen = contact;
          }
          // The result is sent whenever at least one contact remains chosen. For example, the
          // first click on a contact takes the list from 0 to 1, so that contact is returned and
          // the picker closes at once. A click that empties the list does nothing more.
          if (mContactsChosen.size() > 0) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_EMAIL_CONTACTS, mContactsChosen);
            data.putExtra(EXTRA_EMAIL_CONTACT, mContactChosen);
            setResult(Activity.RESULT_OK, data);

            mActivity.handleFragmentAction(EmailPickerFragment.this, new Intent(
                "ACTION_FRAGMENT_FINISHED"));
          }
        }
      }
    });

    // The adapter starts with no cursor and shows no rows until the first query returns.
    mEmailAdapter = new EmailAdapter(mActivity);

    mListView.setAdapter(mEmailAdapter);

    // The progress dialog shown here is removed by updateAdapter's UI-thread callback, whether or
    // not the query produced a cursor.
    mActivity.betterShowDialog(FragmentIDs.FragmentDialogs.EMAIL_PICKER_PROGRESS);
    updateAdapter("");

    LOGGER.debug("onCreateView() end");
    return mLayout;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes the adapter's current cursor, since the adapter owns every cursor handed to it.
    if (mEmailAdapter != null) {
      mEmailAdapter.clean();
    }
  }

  /**
   * List adapter backed directly by a contacts cursor that it owns. notifyDataSetChanged(Cursor)
   * closes the previous cursor before adopting the new one, and clean closes the last one. Rows
   * are read by moving the cursor to the requested position on every call.
   */
  public static class EmailAdapter extends BaseAdapter {

    public LayoutInflater mInflater;
    public int mTextColor;
    public Cursor mCursor = null;
    public int mNameColumn = 0;
    public int mEmailColumn = 0;

    public boolean mSingleLine = false;

    public EmailAdapter(Context context) {
      mInflater = SystemService.layoutInflater(context);
      mTextColor = context.getResources().getColor(android.R.color.black);

      // A negative name column index switches the adapter to single-line mode, where rows show
      // only the e-mail and items get an empty name.
      mNameColumn = ContactsHelper.getNameProjection();
      if (mNameColumn < 0) {
        mSingleLine = true;
      }

      mEmailColumn = ContactsHelper.getEmailProjection();
    }

    public void clean() {
      if (mCursor != null) {
        mCursor.close();
      }
    }

    @Override
    public int getCount() {
      if (mCursor == null) {
        LOGGER.debug("getCount() 0");
        return 0;
      }

      LOGGER.debug("getCount() " + mCursor.getCount());
      return mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
      // An out-of-range position, or a missing or closed cursor, gives null, and the click handler
      // ignores null.
      if (mCursor != null && !mCursor.isClosed() && position >= 0 && position < mCursor.getCount()) {
        mCursor.moveToPosition(position);
        if (mSingleLine) {
          return new EmailContact("", mCursor.getString(mEmailColumn));
        } else {
          return new EmailContact(mCursor.getString(mNameColumn), mCursor.getString(mEmailColumn));
        }
      }
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (mCursor != null && !mCursor.isClosed() && position >= 0 && position < mCursor.getCount()) {
        // A new view is inflated only when none is recycled. Its layout depends on mSingleLine,
        // which is set in the constructor, so a recycled view carries the holder for the matching
        // layout as long as mSingleLine is not changed afterwards.
        if (convertView == null) {
          ViewHolder holder;
          if (mSingleLine) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);

            holder = new ViewHolder();
            holder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
            holder.text1.setTextColor(mTextColor);
          } else {
            convertView = mInflater.inflate(R.layout.email_picker_item, null);

            holder = new ViewHolder();
            holder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
            holder.text2 = (TextView) convertView.findViewById(android.R.id.text2);
          }

          convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The position is moved on every call because getItem and the other rows share the same
        // cursor position.
        mCursor.moveToPosition(position);

        if (mSingleLine) {
          holder.text1.setText(mCursor.getString(mEmailColumn));
        } else {
          holder.text1.setText(mCursor.getString(mNameColumn));
          holder.text2.setText(mCursor.getString(mEmailColumn));
        }

        return convertView;
      }

      return null;
    }

    /**
     * The previous cursor is closed here, so nothing may keep using it after the swap. The call
     * comes from updateAdapter's UI-thread callback.
     */
    public synchronized void notifyDataSetChanged(Cursor cursor) {
      LOGGER.debug("notifyDataSetChanged");

      if (mCursor != null) {
        mCursor.close();
      }

      mCursor = cursor;
      super.notifyDataSetChanged();
    }

    public static class ViewHolder {
      public TextView text1;
      public TextView text2;

      private ViewHolder() {}
    }
  }

  /**
   * Name and e-mail pair that travels in the result intent as a Parcelable. equals and hashCode
   * both use both fields and accept nulls, which lets the picker's chosen list find and toggle a
   * contact by value.
   */
  public static class EmailContact implements Parcelable, Comparable {

    public String name;
    public String email;

    public String toString() {
      return "EmailContact: " + name + ", " + email;
    }

    public EmailContact(String name, String email) {
      this.name = name;
      this.email = email;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((email == null) ? 0 : email.hashCode());
      result = prime * result + ((name == null) ? 0 : name.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      EmailContact other = (EmailContact) obj;
      if (email == null) {
        if (other.email != null) {
          return false;
        }
      } else if (!email.equals(other.email)) {
        return false;
      }
      if (name == null) {
        if (other.name != null) {
          return false;
        }
      } else if (!name.equals(other.name)) {
        return false;
      }
      return true;
    }

    @Override
    public int compareTo(Object o) {
      // Orders by name, then by e-mail when the names are equal; a null name on this side compares
      // as equal to anything.
      EmailContact other = (EmailContact) o;
      if (name != null) {
        if (name.equals(other.name)) {
          if (email != null) {
            return email.compareTo(other.email);
          }
          return 0;
        }
        return name.compareTo(other.name);
      }
      return 0;
    }

    public static final Creator<EmailContact> CREATOR = new Creator<EmailPickerFragment.EmailContact>() {
      public EmailContact createFromParcel(Parcel source) {
        return new EmailContact(source);
      }

      public EmailContact[] newArray(int size) {
        return new EmailContact[size];
      }
    };

    /**
     * Reads the name and then the e-mail, the same order writeToParcel writes them, so the two
     * must stay in step.
     */
    public EmailContact(Parcel source) {
      this.name = source.readString();
      this.email = source.readString();
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.name);
      dest.writeString(this.email);
    }
  }

  /**
   * Only onTextChanged acts: every change starts a new query with the whole current text.
   */
  public TextWatcher mTextWatcher = new TextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
    } // EMPTY

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    } // EMPTY

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      EmailPickerFragment.this.updateAdapter(s.toString());
    }
  };

  /**
   * Converts the list's visible rectangle into base-layout coordinates by subtracting the base
   * layout's vertical window offset, then hides the keyboard if the touch falls inside it. For
   * example, with the base at window y 100 and the list's visible top at 300, the rectangle starts
   * at 200, so a touch at event y 250 hides the keyboard. Returning false lets the touch carry on
   * to the list.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    Rect listViewRect = new Rect();
    int[] baseLocation = new int[2];
    mBaseLayout.getLocationInWindow(baseLocation);
    mListView.getGlobalVisibleRect(listViewRect);
    listViewRect.offset(0, -baseLocation[1]);

    if (listViewRect.contains((int) event.getX(), (int) event.getY())) {
      KeyboardUtil.hideKeyboardWithToken(mActivity, mSearchField.getApplicationWindowToken(), 0);
    }

    return false;
  }

  /**
   * Runs on the background thread started by updateAdapter. If the primary selection throws, the
   * same query is retried once with the backup selection. If that also throws, or the provider
   * gives no cursor, the result is null and the adapter keeps its current cursor.
   */
  public Cursor queryContacts(String selectName) {
    Cursor cursor;
    try {
      cursor = mActivity.getContentResolver().query(
          ContactsHelper.getUri(selectName),
          ContactsHelper.getProjection(),
          ContactsHelper.getSelection(selectName), null, ContactsHelper.getSortOrder());
    } catch (Exception e) {
      try {
        LOGGER.debug("firstQuery failed, let's try the backup");
        cursor = mActivity.getContentResolver().query(
            ContactsHelper.getUri(selectName),
            ContactsHelper.getProjection(),
            ContactsHelper.getBackupSelection(selectName), null, ContactsHelper.getSortOrder());
      } catch (Exception exp) {
        LOGGER.error("Exception: ", exp);
        return null;
      }
    }

    // An exception while counting the rows also makes the method return null.
    try {
      if (cursor != null) {
        LOGGER.debug("number of contacts in cursor=" + cursor.getCount());
        return cursor;
      }

      LOGGER.debug("contacts cursor is null!!!!");
    } catch (Exception e) {
      LOGGER.error("Exception: ", e);
    }

    return null;
  }

  public void setExternalSearchField(EditText editText) {
    mExternalSearchField = editText;
  }

  public void setSearchFieldVisibility(int visibility) {
    this.mSearchFieldVisibility = visibility;
  }

  /**
   * Each call starts its own thread, so several queries can overlap. Only the one whose generation
   * is still current when it completes reaches the adapter and the listeners.
   */
  public void updateAdapter(final String filterText) {
    LOGGER.debug("updateAdapter: " + filterText);
    final int generation = ++mQueryGeneration;
    final Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        final Cursor cursor = queryContacts(filterText);
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // A stale cursor is closed here because no adapter will take ownership of it.
            if (cursor != null && generation != mQueryGeneration) {
              cursor.close();
            } else if (cursor != null) {
              if (mEmailAdapter != null) {
                mEmailAdapter.notifyDataSetChanged(cursor);
              }
              if (mDataSetChangeListeners != null && mDataSetChangeListeners.size() != 0) {
                for (DataSetChangeListener listener : mDataSetChangeListeners) {
                  listener.notifyDataSetChanged();
                }
              }
            }
            // Runs after every completed query, including stale and null results, so the dialog
            // from onCreateView does not stay open.
            mActivity.betterRemoveDialog(FragmentIDs.FragmentDialogs.EMAIL_PICKER_PROGRESS);
          }
        });
      }
    });

    thread.start();
  }

  /**
   * Lets other components react each time the picker's list is replaced.
   */
  public interface DataSetChangeListener {
    public void notifyDataSetChanged();
  }
}
