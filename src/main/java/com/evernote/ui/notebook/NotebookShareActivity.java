/*
 * Runs the screen for inviting people by email to one notebook. onCreate calls init, which reads
 * the notebook extras and stops with an error dialog if the guid is empty or the network is
 * unreachable; otherwise it wires the views, loads invitation restrictions for linked notebooks,
 * attaches the contact picker fragment and installs the listeners. Addresses reach mInviteList
 * from typed text (Enter, comma, semicolon, IME Next), from picker results or from suggestion
 * clicks, and updateInviteList redraws them as bubbles. The share button calls sendShareInvite,
 * which sends one invitation per address on a worker thread through a lazily built
 * NotebookShareUtil. On success it returns RESULT_OK and finishes.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.notestore.InvitationShareRelationship;
import com.evernote.edam.notestore.ManageNotebookSharesParameters;
import com.evernote.edam.notestore.ManageNotebookSharesResult;
import com.evernote.edam.notestore.ShareRelationshipPrivilegeLevel;
import com.evernote.edam.notestore.ShareRelationshipRestrictions;
import com.evernote.edam.type.UserIdentity;
import com.evernote.edam.type.UserIdentityType;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.ui.EmailPickerFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotebookShareActivity extends EvernoteFragmentActivity
{
    public static final Logger LOGGER = Logger.getLogger(NotebookShareActivity.class);

    /**
     * Keys for the intent extras that init reads. EXTRA_UPDATE_SETTINGS is instead written into
     * the result intent after a successful send.
     */
    public static final String EXTRA_IS_LINKED = "EXTRA_IS_LINKED";
    public static final String EXTRA_NOTEBOOK_GUID = "EXTRA_NOTEBOOK_GUID";
    public static final String EXTRA_NOTEBOOK_NAME = "EXTRA_NOTEBOOK_NAME";
    public static final String EXTRA_UPDATE_SETTINGS = "EXTRA_UPDATE_SETTINGS";

    /**
     * Title text returned by getTitleText. It comes from the intent extra, or from
     * updateNotebookName when that extra is absent, so it can be null until that lookup finishes.
     */
    public String mNotebookName;

    public String          mNotebookGuid           = null;
    public boolean         mIsLinked               = false;
    /**
     * Addresses shown as bubbles and sent as invitations, in insertion order. Paths that go
     * through addString skip case-insensitive duplicates. onActivityResult and sendShareInvite
     * append directly.
     */
    public ArrayList<String> mInviteList             = new ArrayList<String>();


    // Views
    public EvernoteEditText mShareMessageEt;
    public LinearLayout         mShareButton;

    public TextView mPermissionPickerText;
    public RelativeLayout mPermissionPicker;
    public TextView mContactSearchButton;
    public BubbleField mEmailBubbleField;
    public FrameLayout mFleCardContainer;
    public FrameLayout mContactsContainer;
    public LinearLayout mBottomContainer;

    // Fragments
    public static final int CONTACT_PICKER_RESULT     = 1001;
    public EmailPickerFragment mEmailPickerFragment   = null;
    public final String        EMAIL_PICKER_FRAGMENT  = "EMAIL_PICKER_FRAGMENT";

    /**
     * Set before a send starts so further share-button taps return early. It is cleared in the
     * success callback on the UI thread.
     */
    public boolean mInvitationInProgress = false;
    /**
     * Loaded only for linked notebooks. While null, hideRestrictedPermissions leaves all three
     * permission options visible.
     */
    public ShareRelationshipRestrictions mInvitationRestrictions = null;
    /**
     * Privilege applied to every invitation in a send. It starts at FULL_ACCESS and is changed
     * only by the permission picker's positive button.
     */
    public ShareRelationshipPrivilegeLevel mActivePrivilege = ShareRelationshipPrivilegeLevel.FULL_ACCESS;

    /**
     * Built on first use by getShareUtilInstance, using double-checked locking on LOCK. Both the
     * restriction loader and the send thread can request it from background threads.
     */
    public NotebookShareUtil mNotebookShareUtil;
    public final Object LOCK = new Object();



    // Plurr
    public Plurr mPlurr;


    @Override
    public boolean isPinLockable()
    {
        return true;
    }

    /**
     * Looks up the name from the account's notebook data on a new thread, so the lookup does not
     * run on the UI thread. It then posts refreshToolbar back to the UI thread, because views may
     * only be touched there; getTitleText then returns the loaded name.
     */
    public final void updateNotebookName()
    {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Get Notebook name from provider
                mNotebookName = getAccount().notebooks().getNotebookName(mNotebookGuid, mIsLinked);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshToolbar();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate(savedInstanceState);
        init(savedInstanceState);

    }
    /**
     * Order matters here. An empty guid is checked before reachability, and each failure shows its
     * error dialog and leaves every view field unassigned. Only the success branch wires views and
     * listeners.
     */
    public final void init(Bundle args) {
        setContentView(R.layout.notebook_share_activity);

        Intent intent = getIntent();
        if (intent != null) {
            mNotebookGuid = intent.getStringExtra(EXTRA_NOTEBOOK_GUID);
            mNotebookName = intent.getStringExtra(EXTRA_NOTEBOOK_NAME);
            mIsLinked = intent.getBooleanExtra(EXTRA_IS_LINKED, false);
        }

        if(TextUtils.isEmpty(mNotebookGuid)){
            betterShowDialog(1276);
        } else if (Utils.isNetworkUnreachable(this)) {
            betterShowDialog(1279);
        } else {

            // The provider lookup runs only when the caller did not pass a name.
            if(mNotebookName == null){
                updateNotebookName();
            }

            mPermissionPicker = (RelativeLayout) findViewById(R.id.permission_picker);
            mPermissionPickerText = ((TextView)findViewById(R.id.permission_picker_text));
            mShareMessageEt = (EvernoteEditText) findViewById(com.radaee.R.id.message);

            mContactsContainer = (FrameLayout) findViewById(R.id.contacts_container);
            mBottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
            mEmailBubbleField = (BubbleField) findViewById(R.id.bubble_field);
            mEmailBubbleField.setInputType();
            mEmailBubbleField.setTextHint(getResources().getString(R.string.enter_email));
            mEmailBubbleField.setBubbleLayoutResource(R.layout.nb_share_bubble_item);

            mContactSearchButton = (TextView) findViewById(R.id.search);
            mContactSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmailPickerFragment();
                }
            });

            mFleCardContainer = (FrameLayout) findViewById(R.id.fle_card);
            // Must run after mFleCardContainer is assigned, because refreshCardViews adds to or
            // clears that container.
            mCardHolder.refreshCardViews();

            // Restrictions only exist for linked notebooks. Loading them shows dialog 1277, and
            // cancelling that dialog finishes the activity.
            if(mIsLinked){
                initShareRestrictions();
            }
            // Creates the picker before setListeners. The picker's data-set callback decides
            // whether the suggestion list is shown while the user types.
            initEmailPickerFragment();
            setListeners();
        }
    }

    /**
     * Maps dialog ids to dialogs. 1276 is the notebook-sharing load error, 1283 is the invitation
     * failure and 1279 is the network error. 1277 is the cancellable "loading settings" progress,
     * 1282 is the non-cancellable "sending invite" progress and 1281 is the settings-update error.
     * Other ids go to the superclass.
     */
    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1276:
                dialog = buildErrorDialog(getString(R.string.error),  getString(R.string.error_loading_notebook_sharing), getString(R.string.ok), true);
                break;
            case 1283:
                LOGGER.debug("Showing Error dialog");
                dialog  = buildErrorDialog(null, getString(R.string.invitation_failed), getString(R.string.close), true);
                break;
            case 1279:
                LOGGER.debug("Showing Error dialog");
                dialog  = buildErrorDialog(null, getString(R.string.notebook_sharing_error_network), getString(R.string.close), true);
                break;
            case 1277:
                LOGGER.debug("Showing Progress dialog");
                final ProgressDialog loadProgressDialog = new ProgressDialog(this);
                loadProgressDialog.setMessage(getString(R.string.loading_notebook_settings));
                loadProgressDialog.setIndeterminate(true);
                loadProgressDialog.setCancelable(true);

                // Cancelling while restrictions load closes the screen instead of leaving it open
                // with restrictions still unknown.
                loadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOGGER.debug("Dialog cancelled, so exit");
                        finish();
                    }
                });

                dialog = loadProgressDialog;
                break;
            case 1282:
                final ProgressDialog updateProgressDialog = new ProgressDialog(this);
                updateProgressDialog.setMessage(getString(R.string.sending_invite));
                updateProgressDialog.setIndeterminate(true);
                // Not cancellable, so it stays up until the send thread posts
                // removeAllDialogOnUiThread in its finally block.
                updateProgressDialog.setCancelable(false);
                dialog = updateProgressDialog;
                break;
            case 1281:
                dialog  = buildErrorDialog(getString(R.string.error), getString(R.string.updating_share_settings_error), getString(R.string.ok), true);
                break;
            case 1351:
                break;
            default:
                super.buildDialog(id);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/share_notebook");
    }

    @Override
    public String getTitleText() {
        return mNotebookName;
    }

    @Deprecated
    @Override
    public View getCustomView() {
        // Inflates the share button shown in the action bar. Its click is what starts
        // sendShareInvite.
        mShareButton = (LinearLayout) getLayoutInflater().inflate(R.layout.ab_nb_share_button, null);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShareInvite();
            }
        });
        return mShareButton;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the contact suggestions are showing, Back hides them and consumes the key instead
        // of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mContactsContainer.getVisibility() == View.VISIBLE) {
            hideEmailPickerFragment();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    /**
     * Can be called from any thread, because all its work is posted to the UI thread. It removes
     * every dialog, shows a long failure toast and closes the activity.
     */
    public final void failAndFinish(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                betterRemoveAllDialogs();
                // Show a toast saying we failed.
                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                // Close this activity
                finish();
            }
        });
    }

    /**
     * Shows the loading dialog, then fetches the restrictions on a worker thread. The finally step
     * posts removal of all dialogs whether the fetch succeeded or threw; an exception also
     * requests dialog 1276.
     */
    public final void initShareRestrictions(){
        betterShowDialog(1277);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // May be the first caller of getShareUtilInstance, so building the share util
                    // can also throw here.
                    mInvitationRestrictions = getShareUtilInstance().getNotebookShares().getInvitationRestrictions();

                } catch (Exception ex) {
                    betterShowDialog(1276);
                } finally {
                    removeAllDialogOnUiThread();
                }
            }
        }).start();
    }

    /**
     * Adds the picker under its tag into the contacts container and hides the picker's own search
     * field. It then feeds it the bubble field's text view as the external search field, so typing
     * in the bubble field filters the contacts. The data-set listener toggles the list's
     * visibility.
     */
    public final void initEmailPickerFragment(){
        mEmailPickerFragment = EmailPickerFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contacts_container, mEmailPickerFragment, EMAIL_PICKER_FRAGMENT);
        transaction.commit();
        mEmailPickerFragment.setSearchFieldVisibility(View.GONE);
        mEmailPickerFragment.setExternalSearchField(mEmailBubbleField.getTextView());
        mEmailPickerFragment.addDataSetListener(mEmailPickerDataSetListener);
    }

    /**
     * Nulling the field makes mEmailPickerDataSetListener ignore later callbacks.
     */
    public final void removeEmailPickerFragment(){
        if(mEmailPickerFragment != null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(mEmailPickerFragment);
            transaction.commit();
            mEmailPickerFragment = null;
        }
    }

    /**
     * The contact list and the bottom container are toggled as a pair by this method and by
     * hideEmailPickerFragment.
     */
    public void showEmailPickerFragment(){
        mContactsContainer.setVisibility(View.VISIBLE);
        mBottomContainer.setVisibility(View.GONE);
    }

    public void hideEmailPickerFragment(){
        mContactsContainer.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Double-checked creation: the unlocked check avoids taking LOCK once the util exists, and the
     * inner check stops two threads from both constructing it. Exceptions from the constructor
     * propagate to the caller's catch block.
     */
    public NotebookShareUtil getShareUtilInstance() throws Exception
    {
        if(mNotebookShareUtil == null) {
            synchronized (LOCK) {
                if(mNotebookShareUtil == null) {
                    mNotebookShareUtil = new NotebookShareUtil(this, getAccount(), mNotebookGuid, mIsLinked);
                }
            }
        }
        return mNotebookShareUtil;
    }

    public void removeAllDialogOnUiThread(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                betterRemoveAllDialogs();
            }
        });
    }

    public void sendShareInvite(){
        if(mInvitationInProgress) {
            return;
        }

        // Before sending the invitation we need to add the text in the bubbleField
        // as invitee
        Editable userText = mEmailBubbleField.getText();
        if(userText != null && !userText.toString().isEmpty()) {
            if(!TextUtil.isValidEmail(userText.toString())){
                ToastUtils.showToast(getResources().getString(R.string.invalid_email_format) + " " + userText.toString(), Toast.LENGTH_SHORT);
                return;
            } else {
                mInviteList.add(userText.toString());
            }
        }

        if(mInviteList == null || mInviteList.size() == 0)
            return;

        // The flag and the progress dialog are set on the UI thread before the worker starts, so a
        // second tap is rejected immediately.
        mInvitationInProgress = true;
        betterShowDialog(1282);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    ManageNotebookSharesParameters sharesParameters = new ManageNotebookSharesParameters();
                    InvitationShareRelationship invitation;
                    // Builds one invitation per address. Each uses the same privilege and the
                    // current user's id as sharer, names the recipient by an EMAIL-type identity,
                    // and uses the address itself as display name.
                    for(String inviteeEmail : mInviteList){
                        invitation = new InvitationShareRelationship();
                        invitation.setPrivilege(mActivePrivilege);
                        invitation.setDisplayName(inviteeEmail);
                        invitation.setSharerUserId(getAccount().info().getUserId());
                        UserIdentity idenity = new UserIdentity();
                        idenity.setType(UserIdentityType.EMAIL);
                        idenity.setStringIdentifier(inviteeEmail);
                        invitation.setRecipientUserIdentity(idenity);
                        sharesParameters.addToInvitationsToCreateOrUpdate(invitation);
                    }
                    // The optional message text is sent as one invite message for all invitations;
                    // it may be an empty string.
                    sharesParameters.setInviteMessage(mShareMessageEt.getText().toString());
                    ManageNotebookSharesResult updateResult = getShareUtilInstance().manageNotebookShares(sharesParameters);

                    // Success only when the result's error list is null or empty. Any reported
                    // error is turned into an exception, so it takes the same failure path as a
                    // thrown network error.
                    if(updateResult.getErrors() == null || updateResult.getErrors().size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mInvitationInProgress = false;
                                // The tracking event uses the visible permission label as its
                                // label and the number of invitees as its value.
                                GATracker.trackEvent("notebook", "invitation_sent", mPermissionPickerText.getText().toString(), mInviteList.size());
                                ToastUtils.showToast(mPlurr.format(R.string.plural_number_offline_notebooks,"N", Integer.toString(mInviteList.size())), Toast.LENGTH_SHORT);
                                // Starts a manual sync so that the shares just created are
                                // fetched.
                                SyncService.startSync(NotebookShareActivity.this, new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "auto sync after share invite," + getClass().getName());

                                // Tell upstream activity we updated the shares:
                                Intent extras = new Intent();
                                // The caller reads EXTRA_UPDATE_SETTINGS from the result to learn
                                // that the shares changed.
                                extras.putExtra(EXTRA_UPDATE_SETTINGS, true);
                                setResult(Activity.RESULT_OK, extras);
                                finish();
                            }
                        });
                    } else {
                        throw new Exception(getString(R.string.invitation_failed));
                    }

                } catch (Exception ex) {
                    failed = true;
                } finally {
                    removeAllDialogOnUiThread();
                }
                // The error dialog is shown only after the pending dialogs are removed
                if (failed) {
                    betterShowDialog(1283);
                }
            }
        }).start();
    }

    /**
     * Always hides "stop sharing", since this screen only creates invitations. Each restriction
     * flag hides the matching option: NoSetFullAccess hides edit-and-invite, NoSetModify hides
     * edit and NoSetReadPlusActivity hides view. Null restrictions hide nothing more.
     */
    public void hideRestrictedPermissions(SharePermissionPickerDialog dialog){
        dialog.setVisibility(R.id.stop_sharing, View.GONE);
        if(mInvitationRestrictions == null) {
            return;
        }
        if(mInvitationRestrictions.isNoSetFullAccess()){
            dialog.setVisibility(R.id.can_edit_n_invite, View.GONE);
        }
        if(mInvitationRestrictions.isNoSetModify()){
            dialog.setVisibility(R.id.can_edit, View.GONE);
        }
        if(mInvitationRestrictions.isNoSetReadPlusActivity()){
            dialog.setVisibility(R.id.can_view, View.GONE);
        }
    }

    @Override
    public void handleFragmentAction(Fragment fragment, Intent data, int method, Bundle nameValuePairs)
    {
        try
        {
            // When the picker reports a finished action, the list is hidden and the picker's
            // result code and data are forwarded to onActivityResult. A picked contact therefore
            // goes through the same handling as an activity result. Any exception thrown in this
            // method is caught and ignored.
            if((fragment instanceof EmailPickerFragment) && "ACTION_FRAGMENT_FINISHED".equals(data.getAction())){
                hideEmailPickerFragment();
                EmailPickerFragment emFragment = ((EmailPickerFragment) fragment);
                int resultCode = emFragment.getResultCode();
                Intent resultData = emFragment.getResultData();
                onActivityResult(CONTACT_PICKER_RESULT, resultCode, resultData);
            } else {
                super.handleFragmentAction(fragment, data, method, nameValuePairs);
            }
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK is handled. The contact is read from the "EMAIL_CONTACT" parcelable
        // extra; a null contact is ignored, and an invalid address only produces a toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONTACT_PICKER_RESULT:
                    Bundle extras  = data.getExtras();
                    EmailPickerFragment.EmailContact contact = (EmailPickerFragment.EmailContact) extras.getParcelable("EMAIL_CONTACT");
                    if(contact == null) return;
                    if (TextUtil.isValidEmail(contact.email)) {
                        mInviteList.add(contact.email);
                        updateInviteList();
                    } else {
                        ToastUtils.showToast(getResources().getString(R.string.invalid_email_format) + " " + contact.email, Toast.LENGTH_SHORT);
                    }
            }
        }
    }

    public static void addString(List<String> list, String string) {
        int index = containsString(list, string);
        if (index < 0) {
            list.add(string);
        }
    }

    /**
     * Returns the index of the first non-empty item that equals the string, ignoring case, or -1.
     * Null or empty items are skipped, and a null string never matches, giving -1.
     */
    public static int containsString(List<String> list, String string) {
        int index = 0;
        for (String item : list) {
            if (!TextUtils.isEmpty(item) && item.equalsIgnoreCase(string)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Removes only the first case-insensitive match. The string must be non-null because its
     * equalsIgnoreCase is called.
     */
    public static void removeString(List<String> list, String string) {
        for (Iterator<String> it = list.iterator(); it.hasNext(); ) {
            String item = it.next();
            if (string.equalsIgnoreCase(item)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * The bubble's cookie is its address. Closing a bubble removes that address and redraws the
     * field.
     */
    public BubbleField.BubbleActionListener<String> mOnCloseBubbleListener = new BubbleField.BubbleActionListener<String>() {
        @Override
        public void onAction(String cookie, View v) {
            removeString(mInviteList, cookie);
            updateInviteList();
        }
    };

    /**
     * IME Next turns the current text into a bubble. The key is consumed even when createBubble
     * rejects the text, and the text then stays for correction.
     */
    public TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    createBubble(v.getText().toString());
                    return true;
                default:
                    return false;
            }
        }
    };

    public EmailPickerFragment.DataSetChangeListener mEmailPickerDataSetListener = new EmailPickerFragment.DataSetChangeListener() {
        @Override
        public void notifyDataSetChanged() {
            if(mEmailPickerFragment == null) return;
            // Suggestions show only while the field has text and the picker has at least one
            // contact; otherwise they are hidden.
            if(TextUtils.isEmpty(mEmailBubbleField.getText().toString()) || (mEmailPickerFragment != null && mEmailPickerFragment.getContactCount() <= 0)){
                hideEmailPickerFragment();
            } else {
                showEmailPickerFragment();
            }
        }
    };

    /**
     * Hides suggestions, clears the typed text and pushes the whole list back into the bubble
     * field. Every listener that changes mInviteList calls this method afterwards.
     */
    public void updateInviteList() {
        hideEmailPickerFragment();
        mEmailBubbleField.setText("");
        mEmailBubbleField.setItems(mInviteList);
        mEmailBubbleField.update();
    }

    public boolean createBubble(String address) {
        address = address.trim();
        if (TextUtils.isEmpty(address)) {
            return true;
        } else if(!TextUtil.isValidEmail(address)){
            ToastUtils.showToast(getResources().getString(R.string.invalid_email_format) + " " + address, Toast.LENGTH_SHORT);
            return false;
        }

        addString(mInviteList, address);
        updateInviteList();
        return true;
    }

    /**
     * getActivity and getCardHolderId both return null. refreshCardViews asks MessageManager for
     * the single-show SHARE_NOTEBOOK_INVITE card and adds it to the card container, or empties the
     * container when there is no card.
     */
    public MessageManager.CardHolder mCardHolder = new MessageManager.CardHolder()
    {
        public Activity getActivity()
        {
            return null;
        }

        @Override
        public MessageManager.CardHolderId getCardHolderId()
        {
            return null;
        }

        public void refreshCardViews()
        {
            ViewGroup cardView = MessageManager.getInstance().getSingleShowCardView(NotebookShareActivity.this, getAccount(), mCardHolder, Messages.Card.SHARE_NOTEBOOK_INVITE);
            if (cardView != null)
            {
                mFleCardContainer.addView(cardView);
            } else
            {
                mFleCardContainer.removeAllViews();
            }
        }

    };

    public final void setListeners(){
        mEmailBubbleField.setActionListener(mOnCloseBubbleListener);
        mEmailBubbleField.setOnEditorActionListener(mOnEditorActionListener);
        mEmailBubbleField.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                TextView emailEditView = (TextView) v;

                // Enter is always consumed. Empty text does nothing, a valid address is added and
                // the field cleared, and an invalid one shows a toast and keeps the text.
                if ( ( event.getAction() == KeyEvent.ACTION_DOWN ))
                {
                    if (keyCode == KeyEvent.KEYCODE_ENTER)
                    {
                        String emailEnteredStr = emailEditView.getText().toString();
                        if (TextUtils.isEmpty(emailEnteredStr))
                        {
                            return true;
                        }
                        if (TextUtil.isValidEmail(emailEnteredStr))
                        {
                            NotebookShareActivity.addString(mInviteList, emailEnteredStr);
                            emailEditView.setText("");
                            updateInviteList();
                        }
                        else
                        {
                            ToastUtils.showToast(getResources().getString(R.string.invalid_email_format) + " " + emailEnteredStr, Toast.LENGTH_SHORT);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DEL)
                    {
                        // Backspace in an empty field removes the last bubble. In every other case
                        // the key is not consumed, so normal deletion runs.
                        if (TextUtils.isEmpty(emailEditView.getText()) && !mInviteList.isEmpty())
                        {
                            mInviteList.remove(mInviteList.size() - 1);
                            updateInviteList();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        mEmailBubbleField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Allow the user to hit comma or semicolon to create a bubble as well as the enter key
                int commaCount = -1;
                for(int i = 0; i < s.length(); i++){
                    if(s.charAt(i) == ',' || s.charAt(i) == ';'){
                        commaCount = i;
                        break;
                    }
                }
                if (commaCount >= 0)
                {
                    final TextView tv = mEmailBubbleField.getTextView();
                    String newString = tv.getText().toString().substring(0, commaCount);
                    if(createBubble(newString)) {
                        tv.setText("");
                    }
                }
            }
        });

        // A clicked suggestion's toString is used as the address without validation. Duplicates
        // are skipped through addString.
        mEmailBubbleField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                if (parent == null) {
                    return;
                }

                Object sourceEmail = parent.getItemAtPosition(position);
                String email =  sourceEmail == null ? null : sourceEmail.toString();
                if(email != null) {
                    addString(mInviteList, email);
                    updateInviteList();
                }
            }
        });

        mEmailBubbleField.getTextView().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Marks the surrounding email container activated while the text view has focus,
                // and clears it on blur.
                findViewById(R.id.email_container).setActivated(hasFocus);
            }
        });

        mPermissionPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Create and call permission picker dialog
                String permissionPickerHeading = getResources().getString(R.string.share_permissions);

                // Restricted options are hidden and the current privilege is preselected before
                // the dialog is shown. The button listeners are attached afterwards.
                final SharePermissionPickerDialog permissionPickerDialog = new SharePermissionPickerDialog(NotebookShareActivity.this, permissionPickerHeading);
                hideRestrictedPermissions(permissionPickerDialog);
                permissionPickerDialog.setActivePermission(mActivePrivilege);
                permissionPickerDialog.show();

                permissionPickerDialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Maps the chosen option to its privilege and label. An unrecognised id
                        // leaves both unchanged, but the dialog is still dismissed.
                        switch (permissionPickerDialog.getPermissionId()) {
                            case R.id.can_edit:
                                mActivePrivilege = ShareRelationshipPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                                mPermissionPickerText.setText(R.string.can_edit);
                                break;
                            case R.id.can_edit_n_invite:
                                mActivePrivilege = ShareRelationshipPrivilegeLevel.FULL_ACCESS;
                                mPermissionPickerText.setText(R.string.can_edit_and_invite);
                                break;
                            case R.id.can_view:
                                mActivePrivilege = ShareRelationshipPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
                                mPermissionPickerText.setText(R.string.can_view);
                                break;
                        }
                        permissionPickerDialog.dismiss();
                    }
                });

                permissionPickerDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionPickerDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public String getGAName() {
        return "NotebookShareActivity";
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only a share util that was actually built is closed, and closeSyncConnection runs on a
        // new thread rather than the UI thread.
        if(mNotebookShareUtil != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mNotebookShareUtil.closeSyncConnection();
                }
            }).start();
        }
    }

}
