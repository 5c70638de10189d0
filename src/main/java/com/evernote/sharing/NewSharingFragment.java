/*
 * Drives the Android screen for sharing one note or one notebook. onCreate reads the fragment
 * arguments into the attachment fields. providePresenter then builds a compound presenter: the
 * note or notebook sharing presenter sits at index 0 and the message-send presenter at index 1,
 * and the typed getters rely on that order. onCreateView inflates a header with the recipient
 * field, the permissions spinner and the message box, and the RecyclerView shows that header as
 * row 0, then the people with access, then a footer. Presenters call back through the view
 * methods, which map warnings and failures to dialog ids that buildDialog turns into dialogs. For
 * single notes, the public-link icon's drawable level (0 or 1) holds the on/off state that the
 * toggle, animation and text code read and write.
 */
package com.evernote.sharing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.PresenterIntent;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.rx.Transformers;
import com.evernote.client.MessageSyncService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.notestore.InvitationShareRelationship;
import com.evernote.edam.notestore.MemberShareRelationship;
import com.evernote.edam.notestore.ShareRelationshipPrivilegeLevel;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.messaging.IdentityUtil;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.messaging.MessageContact;
import com.evernote.messaging.MessageSyncServiceCaller;
import com.evernote.messaging.MessageThread;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.provider.UserProfileProvider;
import com.evernote.messaging.ui.NewShareRecipientField;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.sharing.wechatminiprogram.IWeChatMiniProgramBindingPhone;
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramPresenter;
import com.evernote.thirtyinch.TiEvernoteFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EmailActivityResult;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.InterceptableLinearLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.notebook.NotebookPublishedActivity;
import com.evernote.ui.notebook.NotebookShareUtil;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.Mutable;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.c2t.C2tUtil;
import com.obnevio.everconnection.R;
import com.obnevio.login.LoginUtils;

import ext.android.content.ContextKt;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.grandcentrix.thirtyinch.TiCompoundPresenter;
import net.grandcentrix.thirtyinch.TiView;

public class NewSharingFragment extends TiEvernoteFragment<TiCompoundPresenter<TiView>, TiView> implements INewSharingView,
        ISendMessageView, RecipientField.ActivityInterface {
    /**
     * Shared logger for the fragment; providePresenter also hands it to whichever sharing
     * presenter it creates.
     */
    public static final Logger LOGGER = Logger.getLogger(NewSharingFragment.class);

    /**
     * Image levels for the public-link icon drawable, which hold its on/off state. In the
     * public-link settings dialog the selected row index runs the other way: an enabled link
     * starts on index LINK_DISABLED.
     */
    public static final int LINK_ENABLED = 1;
    public static final int LINK_DISABLED = 0;

    /**
     * Root of the inflated fragment layout. Snackbars anchor to it, and getInsetDrawable measures
     * its screen position.
     */
    public View mLayout;

    /**
     * The attachment fields below are filled from the fragment arguments in onCreate and read
     * later by providePresenter, the analytics calls and the activities this screen starts.
     */
    public String mAttachTitle;
    public String mAttachGuid;
    public String mAttachLNBGuid;
    public String mAttachParentNotebook;
    public String mAttachParentNotebookTitle;
    public String mNoteStoreUrl;

    /**
     * Chooses the presenter type and the note or notebook wording throughout. It stays null when
     * the arguments carry no attachment type.
     */
    public MessageAttachmentType mAttachmentType;
    public String mScreenTitle;
    public boolean mIsBusiness;

    /**
     * Request codes for startActivityForResult. onActivityResult routes each result back to the
     * sharing presenter.
     */
    public static final int REQUEST_EMAIL = 235;
    public static final int REQUEST_PUBLISH_RESULT = 839;
    public static final int REQUEST_PUBLISH_EDIT_RESULT = 849;

    /**
     * Privilege picker for the new recipients typed into the header. The people already in the
     * list each have their own spinner inside a PermissionsViewHolder.
     */
    public Spinner mPermissionsSpinner;
    public NewShareRecipientField mRecipientField;

    public View mRecipientArea;
    public StretchScrollView mRecipientScrollView;
    public InterceptableLinearLayout mHeaderLayout;
    public View mPrivateLinkView;
    public ViewStub mPrivateLinkStub;
    public TextView mPrivateLinkReason;
    public TextView mNoShareDetailsText;
    public TextView mShareWithinEvernoteText;

    public View mPublicLinkTextLayout;
    public ViewGroup mPublicLinkLayout;
    public TextView mPublicLinkEnabledText;
    public TextView mPublicLinkPermissionsText;
    public ImageView mPublicLinkIcon;
    public TextView mPublicLinkActionText;
    public ViewStub mPublicLinkStub;
    /**
     * The spinner's original popup background, captured once. Each touch then wraps this original
     * rather than an already inset copy, so the insets do not stack.
     */
    public Drawable mPopupDrawable;

    /**
     * Kept as a field so setSelectedPermission can detach it and attach it again.
     */
    public AdapterView.OnItemSelectedListener mPermissionSelectedListener;
    /**
     * A single instance is shared by the header spinner and by every row spinner, so all dropdown
     * popups get the same right inset.
     */
    public View.OnTouchListener mSpinnerOnTouchListener;

    public boolean mIsLinked;

    /**
     * The warning most recently passed to showWarning. The warning dialogs read it when they are
     * built, and their confirm buttons hand it back to the message-send presenter.
     */
    public NewSharingWorkChatClient.Warning mLastWarning;
    public EditText mMessageField;
    public View mMessageFieldDivider;

    public Plurr mPlurr;
    public RecyclerView mRecyclerView;
    /**
     * Starts with a null list. getItemCount treats that as empty, so only the header and footer
     * rows show until showPeopleWithAccess supplies data.
     */
    public MyRecyclerViewAdapter mAdapter = new MyRecyclerViewAdapter(null);
    public WeChatMiniProgramPresenter mWeChatMiniProgramPresenter;
    public TextView mTvShareWeChatMiniApp;
    /**
     * Read from the arguments in onCreate. The value 2100 hides the QQ Zone menu item.
     */
    public int fragmentId;

    /**
     * Sends the presenter's intent as an app broadcast. Nothing is sent when the fragment has no
     * activity or the intent is null.
     */
    @Override
    public void broadcastIntent(PresenterIntent intent) {
        if (mActivity != null && intent != null) {
            ContextKt.sendEvernoteBroadcast(mActivity, Utils.createIntentFromPresenterIntent(intent));
        }
    }

    /**
     * Reports New_Sharing_Dialog as this screen's dialog id to the base fragment.
     */
    @Override
    public int getDialogId() {
        return DialogId.New_Sharing_Dialog;
    }

    /**
     * Menu resource that onPrepareOptionsMenuInternal later adjusts item by item.
     */
    @Override
    public int getOptionMenuResId() {
        return R.menu.new_sharing_menu;
    }

    /**
     * Dialog ids passed to betterShowDialog and betterRemoveDialog. buildDialog switches on them
     * to create each dialog.
     */
    private interface DialogId {
        int New_Sharing_Dialog = 5475;
        int Public_Link_Dialog = 5476;
        int Updating_Share_Status_Dialog = 5477;
        int New_Sharing_Error_Dialog = 5478;
        int No_Valid_Contacts_Error_Dialog = 5479;
        int Trying_To_Send_To_Self_Error = 5480;
        int Too_Many_Contacts_error = 5481;
        int Business_Chat_Confirmation = 5482;
        int Unblock_On_Send = 5483;
        int Privilege_Is_Downgrade        = 5484;
        int Message_Too_Long = 5485;
        int Stop_Sharing = 5486;
    }

    /**
     * Builds the screen. The header is inflated on its own and later served as the RecyclerView's
     * first row, so it scrolls together with the list of people. The spinner and list listeners
     * are wired here, and the privilege for new recipients starts at full access.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mLayout = inflater.inflate(R.layout.new_sharing_fragment, container, false);
        Toolbar toolbar = (Toolbar) mLayout.findViewById(R.id.toolbar);
        setToolbar(toolbar);

        mRecyclerView = (RecyclerView) mLayout.findViewById(R.id.share_notebook_recycler_view);
        // Inflated without attaching it to a parent, because HeaderViewHolder adopts this exact
        // view for list position 0.
        mHeaderLayout = (InterceptableLinearLayout) inflater.inflate(R.layout.new_sharing_header,
                container, false);
        // When a touch starts while the recipient bubble field can scroll up or down, ancestors
        // are told not to intercept, so the bubble field scrolls instead of the list. Returning
        // false means the header itself never consumes the event.
        mHeaderLayout.setTouchInterceptor(new TouchInterceptor() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent e) {
                if (mRecipientScrollView != null &&
                        (mRecipientScrollView.canScrollVertically(-1) ||
                                mRecipientScrollView.canScrollVertically(1)) &&
                        e.getAction() == MotionEvent.ACTION_DOWN) {
                    mHeaderLayout.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        mRecipientArea = mHeaderLayout.findViewById(R.id.recipient_area);
        mNoShareDetailsText = (TextView) mHeaderLayout.findViewById(R.id.no_share_permissions_details);
        mShareWithinEvernoteText = (TextView) mHeaderLayout.findViewById(R.id.share_within_evernote_text);
        mMessageField = (EditText) mHeaderLayout.findViewById(R.id.message_input);

        mRecipientField = (NewShareRecipientField) mHeaderLayout.findViewById(R.id.recipient_field);
        // The recipient field anchors its suggestions to the recipient area and reports changes
        // back through this fragment's RecipientField.ActivityInterface methods.
        mRecipientField.setAnchorView(mRecipientArea);
        mRecipientField.setActivityInterface(this);

        mRecipientScrollView = (StretchScrollView) mHeaderLayout.findViewById(R.id.bubble_field_scroll_view);
        mPrivateLinkStub = (ViewStub) mHeaderLayout.findViewById(R.id.private_link_stub);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        // On every move event the list asks its parent not to intercept, so an enclosing scroll
        // container does not take over the drag. It returns false so the RecyclerView still
        // handles the touch itself.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        mPermissionsSpinner = (Spinner) mHeaderLayout.findViewById(R.id.permissions_spinner);
        // Captured before any touch listener swaps the popup background. See mPopupDrawable.
        mPopupDrawable = mPermissionsSpinner.getPopupBackground();
        PermissionsAdapter adapter = new PermissionsAdapter(mActivity, false);
        adapter.allowModificationAccess(true);
        mPermissionsSpinner.setAdapter(adapter);
        // On each touch, before the popup opens, the spinner gets an inset background computed
        // from the layout's current screen position. Returning false lets the spinner open its
        // popup as usual.
        mSpinnerOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof Spinner) {
                    Spinner spinner = (Spinner) v;
                    spinner.setPopupBackgroundDrawable(getInsetDrawable(mPopupDrawable));
                }
                return false;
            }
        };
        mPermissionsSpinner.setOnTouchListener(mSpinnerOnTouchListener);

        // Maps a spinner position to a privilege value in reverse order: position 0 sets 2,
        // position 1 sets 1 and position 2 sets 0. Any other position leaves the last value in
        // place.
        mPermissionSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        getMessageSendPresenter().setPrivilegeLevel(2);
                        break;
                    case 1:
                        getMessageSendPresenter().setPrivilegeLevel(1);
                        break;
                    case 2:
                        getMessageSendPresenter().setPrivilegeLevel(0);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        mPermissionsSpinner.setOnItemSelectedListener(mPermissionSelectedListener);

        // The selection is derived from the FULL_ACCESS ordinal through the sharing presenter. The
        // explicit level 2 on the next line gives the message presenter a value even before the
        // spinner reports a selection, because Spinner delivers onItemSelected later, during
        // layout.
        mPermissionsSpinner.setSelection(getNewSharingPresenter().getSelectionFromPrivilegeLevel(
                NewSharingPresenter.PrivilegeLevel.FULL_ACCESS.ordinal()));
        getMessageSendPresenter().setPrivilegeLevel(2);

        mPublicLinkStub = (ViewStub) mHeaderLayout.findViewById(R.id.public_link_stub);
        // Only the NOTE branch of onCreate fills the parent notebook, so a non-empty value marks a
        // note share and an empty one a notebook share for this analytics event.
        if (!TextUtil.isEmpty(mAttachParentNotebook)) {
            // share note
            GATracker.trackEvent("share_note", "share_single_note", "");
        } else {
            // share notebook
            GATracker.trackEvent("share_note", "share_single_notebook", "");
        }
        return mLayout;
    }

    /**
     * Builds both presenters from the fields onCreate set, so those fields must be filled first. A
     * NOTEBOOK share gets NotebookSharingPresenter; if building it throws, the share falls back to
     * SingleNoteSharingPresenter with the same fields. NOTE and any other type also get the
     * single-note presenter.
     */
    @NonNull
    @Override
    public TiCompoundPresenter<TiView> providePresenter() {
        MessageSyncService.OutboundMessageAttachment messageAttachment = new MessageSyncService.OutboundMessageAttachment();
        messageAttachment.setGuid(mAttachGuid);
        messageAttachment.setTitle(mAttachTitle);
        messageAttachment.setType(mAttachmentType);

        Context appContext = Evernote.getEvernoteApplicationContext();
        // The work-chat client checks recipients and sends the share message for the message-send
        // presenter, using the current account.
        NewSharingWorkChatClient newSharingWorkChatClient = new NewSharingWorkChatClient(getAccount(),
                new UserProfileProvider(), new MessageSyncServiceCaller(appContext, getAccount()));

        MessageSendPresenter messageSendPresenter =
                new MessageSendPresenter(Logger.getLogger(MessageSendPresenter.class),
                        newSharingWorkChatClient, messageAttachment, new Utils(mActivity), mAttachLNBGuid);

        NewSharingPresenter newSharingPresenter = null;
        switch (mAttachmentType) {
            case NOTEBOOK:
                try {
                    // A linked notebook is addressed by its linked-notebook guid. Otherwise the
                    // attachment guid is used.
                    String notebookGuid = mIsLinked ? mAttachLNBGuid : mAttachGuid;
                    NotebookShareUtil shareUtil = new NotebookShareUtil(mActivity, getAccount(), notebookGuid,
                            mIsLinked);
                    newSharingPresenter = new NotebookSharingPresenter(LOGGER, new ShareUtils(mActivity,
                            getAccount()), new Utils(mActivity), shareUtil, mAttachGuid, mAttachLNBGuid, mIsLinked,
                            mIsBusiness, getAccount());
                } catch (Exception e) {
                    LOGGER.error("createPresenter(): error encountered", e);
                    // fall back to the single note presenter
                    newSharingPresenter = new SingleNoteSharingPresenter(LOGGER, new ShareUtils(mActivity, getAccount()),
                            new Utils(mActivity), mPlurr, getAccount().singleNoteShareClient(), getAccount(), mAttachGuid,
                            mAttachParentNotebook, mAttachLNBGuid, mIsLinked, mIsBusiness);
                }
                break;
            case NOTE:
            default:
                newSharingPresenter = new SingleNoteSharingPresenter(LOGGER, new ShareUtils(mActivity, getAccount()),
                        new Utils(mActivity), mPlurr, getAccount().singleNoteShareClient(), getAccount(), mAttachGuid,
                        mAttachParentNotebook, mAttachLNBGuid, mIsLinked, mIsBusiness);
        }

        // The argument order fixes the indexes that getNewSharingPresenter (0) and
        // getMessageSendPresenter (1) cast from. Reordering these arguments breaks both getters.
        return new TiCompoundPresenter<>(newSharingPresenter, messageSendPresenter);
    }

    public MessageSendPresenter getMessageSendPresenter() {
        // Cast by position. It relies on the order set in providePresenter.
        return (MessageSendPresenter) getPresenter().getPresenters().get(1);
    }

    public NewSharingPresenter getNewSharingPresenter() {
        // Cast by position. It relies on the order set in providePresenter. After the NOTEBOOK
        // fallback this can be a SingleNoteSharingPresenter even for a notebook.
        return (NewSharingPresenter) getPresenter().getPresenters().get(0);
    }

    @Override
    @NonNull
    public List<RecipientItem> getRecipients() {
        return mRecipientField.getRecipients();
    }

    /**
     * Creates the dialog for each DialogId. Most plain alerts remove themselves with
     * betterRemoveDialog(id) when OK is tapped. The warning dialogs confirm by passing
     * mLastWarning back to the message-send presenter. Ids not handled here go to the base class.
     */
    @Override
    public Dialog buildDialog(final int id) {
        switch (id) {
            case DialogId.New_Sharing_Error_Dialog:
                ENAlertDialogBuilder dialogBuilder = new ENAlertDialogBuilder(mActivity);
                dialogBuilder.setTitle(R.string.new_sharing_error_title);
                dialogBuilder.setMessage(R.string.new_sharing_error_body);
                dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return dialogBuilder.create();
            case DialogId.Too_Many_Contacts_error:
                ENAlertDialogBuilder tooManyContactsDialog = new ENAlertDialogBuilder(mActivity);
                tooManyContactsDialog.setTitle(R.string.too_many_contacts_title);
                tooManyContactsDialog.setMessage(String.format(mActivity.getString(R.string.too_many_contacts_message),
                        49));
                tooManyContactsDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return tooManyContactsDialog.create();

            case DialogId.Trying_To_Send_To_Self_Error:
                ENAlertDialogBuilder trying_to_send_to_self = new ENAlertDialogBuilder(mActivity);
                trying_to_send_to_self.setTitle(R.string.trying_to_chat_with_self_title);
                trying_to_send_to_self.setMessage(R.string.trying_to_chat_with_self_message);
                trying_to_send_to_self.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return trying_to_send_to_self.create();

            case DialogId.No_Valid_Contacts_Error_Dialog:
                ENAlertDialogBuilder noValidContactsDialog = new ENAlertDialogBuilder(mActivity);
                noValidContactsDialog.setTitle(R.string.too_many_contacts_title);
                noValidContactsDialog.setMessage(R.string.no_valid_contacts_message);
                noValidContactsDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return noValidContactsDialog.create();

            case DialogId.Business_Chat_Confirmation:
                // getExternalUsersHtml returns an empty string unless mLastWarning is a
                // RecipientIsExternalToBiz, so this message is only filled when showWarning chose
                // this dialog for that reason.
                Spanned external_account_warning_string = Html.fromHtml(getExternalUsersHtml());
                ENAlertDialogBuilder bizChatConfirmation = new ENAlertDialogBuilder(mActivity);
                bizChatConfirmation.setTitle(R.string.business_chat_share_title);
                bizChatConfirmation.setMessage(external_account_warning_string);
                bizChatConfirmation.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the same warning back so the presenter can continue the send the
                        // user just approved.
                        getMessageSendPresenter().userApprovedSendAfterWarning(mLastWarning);
                        betterRemoveDialog(id);
                    }
                });
                bizChatConfirmation.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return bizChatConfirmation.create();
            case DialogId.Unblock_On_Send:
                ENAlertDialogBuilder unblockOnSendDialog = new ENAlertDialogBuilder(mActivity);
                unblockOnSendDialog.setTitle(R.string.unblock_contact_on_send_title);
                // If the stored warning is not a blocked-recipient warning, the generic error
                // dialog is built and returned under this id instead.
                if (!(mLastWarning instanceof NewSharingWorkChatClient.RecipientIsBlocked)) {
                    return buildDialog(DialogId.New_Sharing_Error_Dialog);
                }
                NewSharingWorkChatClient.RecipientIsBlocked recipientIsBlocked =
                        (NewSharingWorkChatClient.RecipientIsBlocked) mLastWarning;
                // The blocked contact's name is put into the HTML body, so the user sees whom
                // sending will unblock.
                MessageContact contact = recipientIsBlocked.mBlockedContact;
                unblockOnSendDialog.setMessage(Html.fromHtml(mActivity.getString(
                        R.string.unblock_contact_on_send_body, contact.contact.getName())));

                unblockOnSendDialog.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                        getMessageSendPresenter().userApprovedSendAfterWarning(mLastWarning);
                    }
                });

                unblockOnSendDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return unblockOnSendDialog.create();
            case DialogId.Privilege_Is_Downgrade:
                ENAlertDialogBuilder privilegeIsDowngradeDialog = new ENAlertDialogBuilder(mActivity);
                privilegeIsDowngradeDialog.setTitle(R.string.privilege_warning_dialog_title);
                // A null explanation means the warning held no names, so the generic error dialog
                // is shown instead.
                String explanation = recipientsHaveNoAccessExplanation();
                if (explanation == null) {
                    return buildDialog(DialogId.New_Sharing_Error_Dialog);
                }
                privilegeIsDowngradeDialog.setMessage(explanation);
                privilegeIsDowngradeDialog.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMessageSendPresenter().userApprovedSendAfterWarning(mLastWarning);
                        betterRemoveDialog(id);
                    }
                });

                privilegeIsDowngradeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return privilegeIsDowngradeDialog.create();
            // Single-choice list of public-link settings, built from two parallel string arrays.
            // The row only toggles the link when OK is pressed, and only if the chosen row differs
            // from the current state.
            case DialogId.Public_Link_Dialog:
                final String[] title = mActivity.getResources().getStringArray(R.array.public_link_settings_title);
                final String[] desc = mActivity.getResources().getStringArray(R.array.public_link_settings_desc);

                // The starting index is inverted against the link state. With the link on, row
                // LINK_DISABLED (0) starts checked; with it off, row LINK_ENABLED (1) starts
                // checked.
                final Mutable<Integer> selection = new Mutable<>(getNewSharingPresenter().isPublicLinkEnabled() ?
                        LINK_DISABLED : LINK_ENABLED);
                // Rows come from the title and desc arrays by index, so desc must be at least as
                // long as title. getItem returns null because rows are drawn from the arrays
                // directly.
                final BaseAdapter adapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return title.length;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = mActivity.getLayoutInflater().inflate(R.layout.sharing_public_settings_row, parent, false);
                        }

                        TextView titleText = (TextView) convertView.findViewById(R.id.title);
                        titleText.setText(title[position]);

                        TextView descText = (TextView) convertView.findViewById(R.id.desc);
                        RelativeLayout.LayoutParams titleTextParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                        // A row with a description shows it and centres the title vertically.
                        // Without one, the description is hidden and the centring rule is removed.
                        if (!TextUtil.isEmpty(desc[position])) {
                            descText.setText(desc[position]);
                            descText.setVisibility(View.VISIBLE);
                            titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        } else {
                            descText.setVisibility(View.GONE);
                            ViewUtil.removeRelativeLayoutRule(titleTextParams, RelativeLayout.CENTER_VERTICAL);
                        }
                        titleText.setLayoutParams(titleTextParams);

                        CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(R.id.check);
                        // A row is checked when its index equals the shared selection holder,
                        // which the click listener updates.
                        checkedTextView.setChecked(selection.value == position);
                        return convertView;
                    }
                };

                // A tap only records the index and redraws the check marks. The link changes only
                // after the positive button is pressed.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selection.value = which;
                        adapter.notifyDataSetChanged();
                    }
                };

                // The builder uses a context themed with FitsSystemWindowsFalse instead of the
                // bare activity.
                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(
                        new ContextThemeWrapper(mActivity, R.style.FitsSystemWindowsFalse));
                builder.setSingleChoiceItems(adapter, selection.value, dialogClickListener);
                builder.setTitle(R.string.shareable_link);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The icon is created lazily by showPublicLink. Until that has run, OK
                        // does nothing apart from a warning in the log.
                        if (mPublicLinkIcon == null) {
                            LOGGER.warn("Link icon is null, showPublicLink() not called, background thread too slow");
                            return;
                        }

                        // the selection index runs opposite to the icon level
                        if (mPublicLinkIcon.getDrawable().getLevel() == selection.value) {
                            // Toggles only when the chosen index equals the icon's current level,
                            // which under the inverted mapping means the user picked the opposite
                            // state. Example: link on, level 1, and row 1 is chosen, so 1 equals 1
                            // and the link toggles; keeping row 0 gives 0 against 1, so nothing
                            // happens.
                            togglePublicLink();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return builder.create();

            case DialogId.Updating_Share_Status_Dialog:
                // Indeterminate and not cancelable. It stays up until the presenter calls
                // dismissShareUpdateProgressDialog.
                ProgressDialog sharingProgressDialog = new ProgressDialog(mActivity);

                sharingProgressDialog.setMessage(mActivity.getString(R.string.updating_share_settings));
                sharingProgressDialog.setIndeterminate(true);
                sharingProgressDialog.setCancelable(false);

                return sharingProgressDialog;
            case DialogId.Message_Too_Long:
                ENAlertDialogBuilder messageTooLongDialog = new ENAlertDialogBuilder(mActivity);
                messageTooLongDialog.setTitle(R.string.new_sharing_too_long_title);
                // The limit shown comes from the message-send presenter, the same value its length
                // check uses.
                messageTooLongDialog.setMessage(mActivity.getString(R.string.new_sharing_too_long_body,
                        getMessageSendPresenter().getMaxMessageLength()));
                messageTooLongDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return messageTooLongDialog.create();

            case DialogId.Stop_Sharing:
                List<NewSharingPresenter.RecipientItem> recipients = getNewSharingPresenter().filterByActiveUser(getNewSharingPresenter().getSharedRecipients());
                getNewSharingPresenter().getSharedInfoListSize(recipients);
                // Title and body use the note strings only for NOTE attachments; every other type
                // gets the notebook wording.
                boolean isNote = mAttachmentType == MessageAttachmentType.NOTE;
                ENAlertDialogBuilder stopSharingBuilder = new ENAlertDialogBuilder(mActivity);
                stopSharingBuilder.setTitle(isNote
                        ? R.string.unshare_all_note_title
                        : R.string.unshare_all_notebook_title);
                stopSharingBuilder.setMessage(isNote
                        ? R.string.unshare_all_note_message
                        : R.string.unshare_all_notebook_message);
                stopSharingBuilder.setPositiveButton(R.string.stop_sharing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NewSharingPresenter presenter = getNewSharingPresenter();
                        // The analytics label follows the presenter's class rather than the
                        // attachment type, so a notebook that fell back to the single-note
                        // presenter is logged as a note.
                        if (presenter instanceof SingleNoteSharingPresenter) {
                            GATracker.trackDataWarehouseEvent("sharing", "share_note", "stop_share_everyone");
                        } else {
                            GATracker.trackDataWarehouseEvent("sharing", "share_notebook", "stop_share_everyone");
                        }
                        presenter.unshareAll();
                    }
                });
                // A null listener makes Cancel just close the dialog.
                stopSharingBuilder.setNegativeButton(R.string.cancel, null);
                return stopSharingBuilder.create();

            default:
                return super.buildDialog(id);
        }
    }

    /**
     * A spin from 0 to 180 degrees around the view's centre, 500 ms per cycle, repeated without
     * end. Callers stop it by setting the repeat count to 0, which lets the current cycle finish
     * and then fires onAnimationEnd.
     */
    @NonNull
    public final RotateAnimation createRotationAnimation() {
        RotateAnimation anim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(RotateAnimation.INFINITE);
        anim.setDuration(500);
        return anim;
    }

    /**
     * The email result is parsed from the returned intent and sent to the presenter. Both publish
     * request codes just ask the presenter to reload the publish info. The result code is not
     * checked for either.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_EMAIL:
                EmailActivityResult result = EmailActivityResult.fromIntent(data);
                getNewSharingPresenter().handleEmailResult(result);
                break;
            case REQUEST_PUBLISH_RESULT:
            case REQUEST_PUBLISH_EDIT_RESULT:
                getNewSharingPresenter().onPublishInfoChanged();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the arguments into fields before super.onCreate, so anything the base class does
     * during creation sees them. Plurr is looked up first because providePresenter and
     * getExternalUsersHtml both use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        Bundle arguments = getArguments();

        // -1 marks a missing type. The switch is then skipped, and the type, title and guids stay
        // unset.
        int attachType = arguments.getInt("ExtraAttachmentType", -1);
        fragmentId = arguments.getInt("FRAGMENT_ID");
        String COW_ACTION = null;
        mAttachLNBGuid = null;
        mNoteStoreUrl = arguments.getString("NOTE_STOREURL", "");
        if (attachType >= 0) {
            mAttachmentType = MessageAttachmentType.findByValue(attachType);
            switch (mAttachmentType) {
                case NOTEBOOK:
                    mScreenTitle = mActivity.getString(R.string.share_notebook_actionbar);
                    // The label for the load_share_screen analytics event, sent only on first
                    // creation.
                    COW_ACTION = "notebook";
                    mIsLinked = arguments.getBoolean("EXTRA_IS_LINKED", false);
                    mAttachLNBGuid = arguments.getString("ExtraAttachmentLinkedNBGuid");
                    // For a linked notebook, the attachment guid is replaced by the
                    // linked-notebook guid, so both fields hold the same value.
                    mAttachGuid = !mIsLinked ? arguments.getString("ExtraAttachmentGuid") : mAttachLNBGuid;
                    break;
                case NOTE:
                    mScreenTitle = mActivity.getString(R.string.share_note_actionbar);
                    COW_ACTION = "note";
                    mAttachGuid = arguments.getString("ExtraAttachmentGuid");
                    mAttachParentNotebook = arguments.getString("EXTRA_NOTEBOOK_GUID");
                    mAttachParentNotebookTitle = arguments.getString("ExtraNotebookTitle");
                    mIsLinked = arguments.getBoolean("EXTRA_IS_LINKED", false);
                    // For a note in a linked notebook, the parent notebook's guid serves as the
                    // linked-notebook guid.
                    if (mIsLinked) {
                        mAttachLNBGuid = mAttachParentNotebook;
                    }
                    mIsBusiness = arguments.getBoolean("EXTRA_IS_BUSINESS", false);
                    break;
                default:
                    LOGGER.error("onCreate(): incorrect attachment type. finishing activity");
                    // Ends the activity for types other than NOTE and NOTEBOOK. onCreate still
                    // runs to the end, including super.onCreate.
                    finishActivity();
                    break;
            }
        }
        // savedInstanceState is null only on first creation, so a recreated screen does not log
        // another load event.
        if (COW_ACTION != null && savedInstanceState == null) {
            GATracker.trackDataWarehouseEvent("sharing", "load_share_screen", COW_ACTION);
        }

        mAttachTitle = arguments.getString("ExtraAttachmentTitle");
        // Read again for every attachment type. This is the only place mIsBusiness is set for
        // notebooks.
        mIsLinked = arguments.getBoolean("EXTRA_IS_LINKED", false);
        mIsBusiness = arguments.getBoolean("EXTRA_IS_BUSINESS", false);

        // Offline, the screen shows a toast and closes right away. The rest of creation still
        // completes.
        if (Utils.isNetworkUnreachable(mActivity)) {
            ToastUtils.showToast(R.string.new_sharing_offline_error);
            finishActivity();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getFragmentName() {
        return "NewSharingFragment";
    }

    /**
     * Runs over every menu item and sets visibility or enabled state from the attachment type and
     * the presenter. Ids not listed are left alone.
     */
    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            switch (item.getItemId()) {
                case R.id.copy_to_email:
                    // Email copy appears only for notes whose presenter reports email permission.
                    boolean canEmail = mAttachmentType == MessageAttachmentType.NOTE
                            && getNewSharingPresenter().hasEmailPermission();
                    item.setVisible(canEmail);
                    break;
                case R.id.copy_private_link:
                    boolean canPull = mAttachmentType == MessageAttachmentType.NOTE;
                    item.setVisible(canPull);
                    break;
                case R.id.public_link_settings:
                    item.setVisible(getNewSharingPresenter().showLinkRelatedViewsAndOptions());
                    break;
                case R.id.share:
                    // Share is enabled only when at least one recipient is entered. The recipient
                    // callbacks refresh the toolbar so this is evaluated again.
                    item.setEnabled(!ArraysUtil.isEmpty(getRecipients()));
                    break;
                case R.id.stop_sharing:
                    item.setEnabled(getNewSharingPresenter().isUnshareAllEnabled());
                    break;
                case R.id.share_to_qqzone:
                    // The QQ Zone item is hidden only when the fragment id is 2100.
                    if (fragmentId == 2100) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                    break;
                // These items are always hidden on this screen.
                case R.id.cospace_stop_share_space:
                case R.id.profile_add_contact:
                case R.id.profile_clear_unread:
                case R.id.profile_config_link:
                case R.id.profile_message_setting:
                case R.id.profile_message_sync:
                    item.setVisible(false);
                    break;
            }
        }
    }

    /**
     * Handles the toolbar actions. Most return true right away. QQ Zone breaks out of the switch
     * and so also reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.share:
                    NewSharingPresenter presenter = getNewSharingPresenter();
                    if (presenter instanceof SingleNoteSharingPresenter) {
                        GATracker.trackDataWarehouseEvent("sharing", "share_note", "share_invite");
                    } else {
                        GATracker.trackDataWarehouseEvent("sharing", "share_notebook", "share_invite");
                    }
                    // Sends the typed message through the message-send presenter, which reports
                    // back via showWarning, showFailure or the messageSend callbacks.
                    getMessageSendPresenter().userTappedSend(mMessageField.getText().toString());
                    KeyboardUtil.hideKeyboardWithCurrentFocus(mActivity);
                    return true;
                case R.id.copy_to_email:
                    getNewSharingPresenter().emailNote(mAttachTitle);
                    return true;
                case R.id.public_link_settings:
                    betterShowDialog(DialogId.Public_Link_Dialog);
                    return true;
                case R.id.stop_sharing:
                    betterShowDialog(DialogId.Stop_Sharing);
                    return true;
                case R.id.copy_private_link:
                    GATracker.trackDataWarehouseEvent("sharing", "share_note", "share_internal_url");
                    getNewSharingPresenter().onUserClickPrivateLink();
                    return true;
                case R.id.share_to_qqzone:
                    // Result code 7 is returned to the calling activity before it finishes.
                    getActivity().setResult(7);
                    getActivity().finish();
                    GATracker.trackEvent("share", "click_share_qzone", "share_qzone", 1L);
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHomeIconClicked() {
        super.onHomeIconClicked();
        KeyboardUtil.hideKeyboardWithContentView(mActivity);
    }

    /**
     * Starts a sync when the screen is destroyed, after the base class is done.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncService.startSync(new SyncService.SyncOptions(), "NewSharingFragment Sync");
    }

    @Override
    public boolean isAttached() {
        return isAttachedToActivity();
    }

    /**
     * Removes the WeChat presenter's loop handler first; getWeChatMiniAppPresenter creates that
     * presenter if none exists yet. The activity finishes only when the fragment still has one.
     */
    @Override
    public void finishActivity() {
        getWeChatMiniAppPresenter().removeLoopHandlerFromCatch();
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Stores the warning first, because the dialog built next reads mLastWarning. The checks run
     * in order: external to the business, blocked recipient, recipients without access, and any
     * other warning gets the generic error.
     */
    @Override
    public void showWarning(NewSharingWorkChatClient.Warning warning) {
        mLastWarning = warning;
        if (mLastWarning instanceof NewSharingWorkChatClient.RecipientIsExternalToBiz) {
            betterShowDialog(DialogId.Business_Chat_Confirmation);
        } else if (mLastWarning instanceof NewSharingWorkChatClient.RecipientIsBlocked) {
            betterShowDialog(DialogId.Unblock_On_Send);
        } else if (mLastWarning instanceof NewSharingWorkChatClient.HasRecipientsWithoutAccess) {
            betterShowDialog(DialogId.Privilege_Is_Downgrade);
        } else {
            betterShowDialog(DialogId.New_Sharing_Error_Dialog);
        }
    }

    /**
     * Maps each failure type to its dialog. Unknown failures get the generic error.
     */
    @Override
    public void showFailure(NewSharingWorkChatClient.Failure failure) {
        if (failure instanceof NewSharingWorkChatClient.ContactsEmpty) {
            betterShowDialog(DialogId.No_Valid_Contacts_Error_Dialog);
        } else if (failure instanceof NewSharingWorkChatClient.SendingToSelf) {
            betterShowDialog(DialogId.Trying_To_Send_To_Self_Error);
        } else if (failure instanceof NewSharingWorkChatClient.TooManyRecipients) {
            betterShowDialog(DialogId.Too_Many_Contacts_error);
        } else if (failure instanceof NewSharingWorkChatClient.MessageTooLong) {
            betterShowDialog(DialogId.Message_Too_Long);
        } else {
            betterShowDialog(DialogId.New_Sharing_Error_Dialog);
        }
    }

    /**
     * Success needs a non-null message with at least one attachment; the first attachment's type
     * chooses the note or notebook toast. A manual sync starts and the screen closes. Any other
     * result shows the generic error.
     */
    @Override
    public void messageSendComplete(long messageId, Message message) {
        if (message != null && !ArraysUtil.isEmpty(message.getAttachments())) {
            MessageAttachmentType type = message.getAttachments().get(0).getType();
            ToastUtils.showToast(mActivity.getString(type == MessageAttachmentType.NOTE ? R.string.sending_note
                    : R.string.sending_notebook));
            SyncService.startSync(new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                    "auto sync after sending share " + getClass().getName());
            finishActivity();
        } else {
            betterShowDialog(DialogId.New_Sharing_Error_Dialog);
        }
    }

    /**
     * Offline sends end the screen too, with a toast saying the share goes out once back online.
     */
    @Override
    public void messageSendCompleteNoNetwork(MessageAttachment attachment) {
        ToastUtils.showToast(mActivity.getString(attachment.getType() == MessageAttachmentType.NOTE
                ? R.string.sending_after_online_note : R.string.sending_after_online_notebook));
        finishActivity();
    }

    @Override
    public void messageSendFailed(Exception e) {
        betterShowDialog(DialogId.New_Sharing_Error_Dialog);
    }

    @Override
    public void threadSelected(MessageThread thread) {
    }

    /**
     * Each recipient callback refreshes the toolbar, because the Share item's enabled state
     * depends on the recipient list.
     */
    @Override
    public void recipientAdded(RecipientItem item) {
        this.refreshToolbar();
    }

    @Override
    public void recipientAdded(List<RecipientItem> items) {
        this.refreshToolbar();
    }

    @Override
    public void recipientRemoved(RecipientItem item) {
        this.refreshToolbar();
    }

    @Override
    public void suggestionListVisibilityChanged(boolean visible) {

    }

    @Override
    public void onLinkedInConnectRequest() {

    }

    @Override
    public void onRecipientFieldDismiss() {

    }

    /**
     * Builds the downgrade warning text from the names in mLastWarning: one name, two names, or a
     * group message for three or more. It returns null when the warning is another type or names
     * no one, and buildDialog then falls back to the generic error.
     */
    @Nullable
    public final String recipientsHaveNoAccessExplanation() {
        List<String> nameList = null;
        if (mLastWarning instanceof NewSharingWorkChatClient.HasRecipientsWithoutAccess) {
            NewSharingWorkChatClient.HasRecipientsWithoutAccess warning =
                    (NewSharingWorkChatClient.HasRecipientsWithoutAccess) mLastWarning;
            nameList = warning.getRecipients();
        }
        if (nameList == null || nameList.isEmpty()) {
            return null;
        }

        Resources res = mActivity.getResources();
        if (nameList.size() == 1) {
            return res.getString(R.string.msg_attachment_does_not_have_permission_one, nameList.get(0));
        } else if (nameList.size() == 2) {
            return res.getString(R.string.msg_attachment_does_not_have_permission_two, nameList.get(0),
                    nameList.get(1));
        } else {
            return res.getString(R.string.msg_attachment_does_not_have_permission_group);
        }
    }

    /**
     * Returns an HTML string: the question, a <br/>, and a plural statement filled with N set to
     * the number of external users and USERLIST set to their formatted names. Two names give N
     * "2". Any other warning type yields an empty string.
     */
    public final String getExternalUsersHtml() {
        if (mLastWarning instanceof NewSharingWorkChatClient.RecipientIsExternalToBiz) {
            NewSharingWorkChatClient.RecipientIsExternalToBiz externalWarningMessage =
                    (NewSharingWorkChatClient.RecipientIsExternalToBiz) mLastWarning;
            List<String> nameList = externalWarningMessage.getNamesOfExternalUsers();
            String titleText = mActivity.getString(R.string.business_chat_share_question);
            String msgText = mPlurr.format(R.string.plural_business_chat_share_statement, "N",
                    Integer.toString(nameList.size()),
                    "USERLIST",
                    IdentityUtil.formatNames(mActivity, nameList));
            StringBuilder builder = new StringBuilder();
            builder.append(titleText);
            builder.append("<br/>"); //HTML break
            builder.append(msgText);

            return builder.toString();
        }
        return "";
    }

    /**
     * Insets only the right edge: display width minus the layout's right edge on screen, plus a
     * padding dimension. Example: on a 1080-pixel display, a layout at x 40 with width 1000 ends
     * at 1040, giving 40 plus the padding.
     */
    public final InsetDrawable getInsetDrawable(Drawable drawable) {
        int[] location = new int[2];
        mLayout.getLocationOnScreen(location);
        int rightX = Utils.getDisplayWidth() - (mLayout.getWidth() + location[0]) +
                (int) mActivity.getResources().getDimension(R.dimen.new_sharing_permissions_dropdown_left_right_padding);

        return new InsetDrawable(drawable, 0, 0, rightX, 0);
    }

    @Override
    public void onSharePrivateLinkError() {
        ToastUtils.showToast(R.string.operation_failed);
    }

    @Override
    public void sharePrivateLink(String publicLink) {
        // Copies the link to the clipboard first, then confirms with a snackbar on the root
        // layout.
        com.evernote.publicinterface.Utils.setClipBoard(publicLink, false);
        SnackbarUtils.showSnackbar(mLayout, R.string.internal_link_copy_success, Toast.LENGTH_SHORT);
    }

    /**
     * The list shown is filtered twice: to active users by the presenter, then to remove
     * unpublished notebooks, before it replaces the adapter's data.
     */
    @Override
    public void showPeopleWithAccess(List<NewSharingPresenter.RecipientItem> recipients) {
        List<NewSharingPresenter.RecipientItem> filteredList = getNewSharingPresenter().filterByActiveUser(recipients);
        LOGGER.debug("showPeopleWithAccess(): adapter != null " + (mAdapter != null) + ", recipients " + (recipients != null ? recipients.size() : null) + ", " +
                "filtered recipients " + filteredList.size());
        if (mAdapter != null) {
            mAdapter.setData(getNewSharingPresenter().filterUnpublishedNotebooks(filteredList));
        }
    }

    /**
     * Shows or hides the direct-share inputs as a group. When hidden, only notebooks show the
     * no-share-permission details text.
     */
    @Override
    public void showDirectShareUI(boolean shouldShow) {
        if (shouldShow) {
            mNoShareDetailsText.setVisibility(View.GONE);
            mRecipientArea.setVisibility(View.VISIBLE);
            mMessageField.setVisibility(View.VISIBLE);
            mShareWithinEvernoteText.setVisibility(View.VISIBLE);
        } else {
            if (mAttachmentType == MessageAttachmentType.NOTEBOOK) {
                mNoShareDetailsText.setVisibility(View.VISIBLE);
            } else {
                mNoShareDetailsText.setVisibility(View.GONE);
            }
            mRecipientArea.setVisibility(View.GONE);
            mMessageField.setVisibility(View.GONE);
            mShareWithinEvernoteText.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the private-link stub on the first call only; later calls just change the reason
     * text. Once inflated, refreshDividerVisibility also shows the first row's divider.
     */
    @Override
    public void showPrivateLink(@StringRes int reason) {
        if (mPrivateLinkView == null) {
            mPrivateLinkView = mPrivateLinkStub.inflate();
            mPrivateLinkReason = (TextView) mPrivateLinkView.findViewById(R.id.private_link_permissions_text);
            mPrivateLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getNewSharingPresenter().onUserClickPrivateLink();
                }
            });
        }
        mPrivateLinkReason.setText(reason);
    }

    /**
     * Shared by the public-link icon, its text block and its action text. The icon toggles the
     * link. The two text views create or fetch the link and open a share chooser, but only for
     * single-note shares after showPublicLink has inflated the section.
     */
    public View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.public_link_icon:
                    togglePublicLink();
                    break;
                case R.id.public_link_action_text:
                case R.id.public_link_text:
                    final NewSharingPresenter presenter = getNewSharingPresenter();
                    if (mPublicLinkLayout != null && presenter instanceof SingleNoteSharingPresenter) {
                        // Both controls are disabled while the request runs, and the result
                        // callback enables them again.
                        mPublicLinkIcon.setEnabled(false);
                        mPublicLinkActionText.setEnabled(false);

                        // The spinner animation runs only when the presenter has no link yet. With
                        // an existing link the chooser opens without animating.
                        final RotateAnimation rotateAnimation =
                                presenter.getPublicLink() == null ? createRotationAnimation() : null;
                        if (rotateAnimation != null) {
                            mPublicLinkIcon.startAnimation(rotateAnimation);
                        }
                        ((SingleNoteSharingPresenter) presenter).createPublicLink().
                                timeout(NewSharingPresenter.TIMEOUT_IN_MS, TimeUnit.MILLISECONDS).
                                compose(Transformers.takeWhileViewAttachedSingle(presenter)).
                                subscribe(new BiConsumer<String, Throwable>() {
                                    // Receives either the link or an error. The chain applies the
                                    // sharing timeout and stops delivery once the view is
                                    // detached, so this runs only while the screen is attached.
                                    @Override
                                    public void accept(String publicLink, Throwable throwable) throws Exception {

                                        mPublicLinkIcon.setEnabled(true);
                                        mPublicLinkActionText.setEnabled(true);
                                        if (throwable != null) {
                                            LOGGER.error("mPublicLinkIcon: error()", throwable);
                                            if (rotateAnimation != null) {
                                                // Repeat count 0 lets the current spin finish. No
                                                // listener is set on this path, so the icon level
                                                // stays the same.
                                                rotateAnimation.setRepeatCount(0);
                                            }
                                            ToastUtils.showToast(R.string.offline_check_your_connection);
                                        } else {
                                            if (rotateAnimation != null) {
                                                // Runs the success path without the clipboard
                                                // message. When the spin ends, the icon's level
                                                // flips to show the link that was just created.
                                                onPublicLinkToggleSuccess(rotateAnimation, false);
                                            }
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("text/plain");
                                            intent.putExtra(Intent.EXTRA_TEXT, publicLink);

                                            try {
                                                PackageManager pm = mActivity.getPackageManager();
                                                List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
                                                List<LabeledIntent> labeledIntents = new ArrayList<LabeledIntent>();
                                                for (ResolveInfo resolveInfo : resInfo) {
                                                    String packageName = resolveInfo.activityInfo.packageName;
                                                    // Apps whose package name contains com.evernote are
                                                    // left out of the chooser.
                                                    if (packageName.contains("com.evernote")) {
                                                        continue;
                                                    }
                                                    Intent labeledIntent = new Intent(intent);
                                                    labeledIntent.setComponent(new ComponentName(packageName,
                                                            resolveInfo.activityInfo.name));
                                                    labeledIntents.add(new LabeledIntent(labeledIntent, packageName,
                                                            resolveInfo.loadLabel(pm), resolveInfo.icon));
                                                }
                                                // Convert intentList to array
                                                Intent lastIntent = labeledIntents.remove(labeledIntents.size() - 1);
                                                // The last labelled intent becomes the chooser's
                                                // main target and the rest become extra initial
                                                // intents. When no app remains, remove throws and
                                                // the catch shows the no-activity toast.
                                                LabeledIntent[] extraIntents = labeledIntents
                                                        .toArray(new LabeledIntent[labeledIntents.size()]);

                                                Intent openInChooser = Intent.createChooser(lastIntent,
                                                        mActivity.getString(R.string.share_note_link));
                                                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                                                startActivity(openInChooser);
                                                Global.tracker().trackDataWarehouseEvent("sharing", "share_note", "share_public_url");
                                            } catch (Exception e) {
                                                ToastUtils.showToast(R.string.no_activity_found);
                                            }
                                        }
                                    }
                                });
                    }
                    break;
            }

        }
    };

    /**
     * Inflates the public-link stub on first use and wires all three click targets to
     * mOnClickListener. Each call then sets the icon level from the argument and refreshes the
     * text from that level.
     */
    @Override
    public void showPublicLink(boolean isPublicLinkEnabled) {
        int level = isPublicLinkEnabled ? LINK_ENABLED : LINK_DISABLED;
        if (mPublicLinkLayout == null) {
            mPublicLinkLayout = (ViewGroup) mPublicLinkStub.inflate();
            mPublicLinkIcon = (ImageView) mPublicLinkLayout.findViewById(R.id.public_link_icon);
            mPublicLinkTextLayout = mPublicLinkLayout.findViewById(R.id.public_link_text);
            mPublicLinkIcon.setOnClickListener(mOnClickListener);
            mPublicLinkTextLayout.setOnClickListener(mOnClickListener);
            mPublicLinkEnabledText = (TextView) mPublicLinkLayout.findViewById(R.id.public_link_enabled_text);
            mPublicLinkPermissionsText = (TextView) mPublicLinkLayout.findViewById(R.id.public_link_permissions_text);
            mPublicLinkActionText = (TextView) mPublicLinkLayout.findViewById(R.id.public_link_action_text);
            mPublicLinkActionText.setOnClickListener(mOnClickListener);
        }
        mPublicLinkIcon.setImageLevel(level);

        refreshPublicLinkText();
    }

    /**
     * The text follows the icon's current level, not any argument, so it stays in step after
     * onPublicLinkToggleSuccess flips the level. It does nothing before the section has been
     * inflated.
     */
    public void refreshPublicLinkText() {
        if (mPublicLinkLayout != null) {
            RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams)
                    mPublicLinkEnabledText.getLayoutParams();
            switch (mPublicLinkIcon.getDrawable().getLevel()) {
                case LINK_ENABLED:
                    mPublicLinkEnabledText.setText(R.string.shareable_link_on);
                    mPublicLinkPermissionsText.setText(R.string.shareable_link_on_desc);
                    break;
                case LINK_DISABLED:
                    mPublicLinkEnabledText.setText(R.string.shareable_link_off);
                    mPublicLinkPermissionsText.setText(R.string.shareable_link_off_desc);
                    break;
            }
            mPublicLinkEnabledText.setLayoutParams(textViewParams);
        }
    }

    /**
     * Only for single-note shares after the link section exists. It disables the controls, starts
     * the spin and asks the presenter to toggle within the timeout. Success hands the running
     * animation to onPublicLinkToggleSuccess with the clipboard message on. An error stops the
     * spin, enables the controls again and shows the connection toast.
     */
    public final void togglePublicLink() {
        final NewSharingPresenter presenter = getNewSharingPresenter();
        if (mPublicLinkLayout != null && presenter instanceof SingleNoteSharingPresenter) {
            mPublicLinkActionText.setEnabled(false);
            mPublicLinkIcon.setEnabled(false);
            final RotateAnimation rotateAnimation = createRotationAnimation();
            mPublicLinkIcon.startAnimation(rotateAnimation);
            SingleNoteSharingPresenter singleNoteSharingPresenter = (SingleNoteSharingPresenter) presenter;
            singleNoteSharingPresenter.
                    togglePublicLink().
                    timeout(NewSharingPresenter.TIMEOUT_IN_MS, TimeUnit.MILLISECONDS).
                    compose(Transformers.takeWhileViewAttachedCompletable(presenter)).
                    subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            onPublicLinkToggleSuccess(rotateAnimation, true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LOGGER.error("togglePublicLink: error()", throwable);
                            rotateAnimation.setRepeatCount(0);
                            mPublicLinkIcon.setEnabled(true);
                            mPublicLinkActionText.setEnabled(true);
                            ToastUtils.showToast(R.string.offline_check_your_connection);
                        }
                    });
        }
    }

    /**
     * The listener is set before the repeat count drops to 0, so it is in place when the current
     * cycle ends. At the end the level flips as (level + 1) % 2, so 0 becomes 1 and 1 becomes 0.
     * If the link is now on, the link is copied and confirmed only when the flag is set; if it is
     * now off, the disabled snackbar always shows. The controls are enabled at the end.
     */
    public final void onPublicLinkToggleSuccess(final RotateAnimation rotateAnimation, final boolean showToastOrSnackbar) {
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LOGGER.debug("onPublicLinkToggleSuccess.onAnimationStart()");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LOGGER.debug("onPublicLinkToggleSuccess.onAnimationEnd()");
                // link has been toggled
                mPublicLinkIcon.setImageLevel((mPublicLinkIcon.getDrawable().getLevel() + 1) % 2);
                refreshPublicLinkText();
                if (mPublicLinkIcon.getDrawable().getLevel() == LINK_ENABLED) {
                    if (showToastOrSnackbar) {
                        if (com.evernote.ui.helper.Utils.copyTextToClipboard(mActivity, getNewSharingPresenter().getPublicLink())) {
                            SnackbarUtils.showSnackbar(mPublicLinkIcon, R.string.link_created_and_copied_to_clipboard, Toast.LENGTH_SHORT);
                        } else {
                            ToastUtils.showToast(R.string.operation_failed);
                        }
                    }
                } else {
                    SnackbarUtils.showSnackbar(mPublicLinkIcon, R.string.public_link_disabled, Toast.LENGTH_SHORT);
                }
                mPublicLinkIcon.setEnabled(true);
                mPublicLinkActionText.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LOGGER.debug( "onPublicLinkToggleSuccess.onAnimationRepeat()");
            }
        });
        rotateAnimation.setRepeatCount(0);
    }

    /**
     * Starts the share-by-email activity for REQUEST_EMAIL. The intent uses the fragment's
     * mAttachTitle field rather than the attachTitle argument.
     */
    @Override
    public void showEmailDialog(String attachTitle, String additionalInfo, boolean driveNoteDeleted,
                                String payloadString) {
        Intent emailIntent = getAccount().notes().
                getShareViaEmailIntent(mActivity, mAttachTitle, additionalInfo, driveNoteDeleted, payloadString);
        // Tells the email activity not to show its own result toast. The outcome comes back
        // through onActivityResult to the presenter.
        emailIntent.putExtra("EXTRA_SHOW_RESULT_TOAST", false);
        startActivityForResult(emailIntent, REQUEST_EMAIL);
    }

    @Override
    public void showEmailResult(boolean isError) {
        // Falls back to the activity's content view when the fragment layout is missing, so the
        // snackbar still has an anchor.
        View view = mLayout;
        if (view == null) {
            if (mActivity != null) {
                view = mActivity.findViewById(android.R.id.content);
            }
        }

        SnackbarUtils.showSnackbar(view, isError ? R.string.email_failed : R.string.email_success,
                Toast.LENGTH_SHORT);
    }

    @Override
    public void showErrorMessage(@StringRes int strId) {
        ToastUtils.showToast(strId);
    }

    /**
     * Moves the header spinner to the privilege the presenter supplies. The item listener is
     * detached while the selection is set and attached again afterwards. It does nothing before
     * onCreateView has created the spinner.
     */
    @Override
    public void setSelectedPermission(int privilegeLevel) {
        if (mPermissionsSpinner != null) {
            mPermissionsSpinner.setOnItemSelectedListener(null);
            mPermissionsSpinner.setSelection(getNewSharingPresenter().getSelectionFromPrivilegeLevel(privilegeLevel));
            mPermissionsSpinner.setOnItemSelectedListener(mPermissionSelectedListener);
        }
    }

    @Override
    public void showShareUpdateProgressDialog() {
        // Logs up to five frames of the caller's stack along with the request.
        LOGGER.debug("showShareUpdateProgressDialog(): " + SystemUtils.getCurrentStackTraceAsString(5));

        betterShowDialog(DialogId.Updating_Share_Status_Dialog);
    }

    @Override
    public void dismissShareUpdateProgressDialog() {
        betterRemoveDialog(DialogId.Updating_Share_Status_Dialog);
    }

    /**
     * Refreshes the toolbar so the Stop sharing item picks up the presenter's current
     * isUnshareAllEnabled state.
     */
    @Override
    public void updateUnshare() {
        super.refreshToolbar();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        /*nop*/
    }

    @Override
    public void showSnackbar(@StringRes int resId) {
        SnackbarUtils.showSnackbar(resId);
    }

    @Override
    public void showSnackbar(String strId) {
        SnackbarUtils.showSnackbar(strId);
    }

    /**
     * Opens the publish-settings screen for the linked-notebook guid. Its result code makes
     * onActivityResult ask the presenter to reload the publish info.
     */
    public final void launchNotebookPublishedActivity() {
        Intent intent = new Intent();
        intent.setClass(mActivity, NotebookPublishedActivity.class);
        intent.putExtra("EXTRA_NOTEBOOK_GUID", mAttachLNBGuid);
        intent.putExtra("EXTRA_IS_LINKED", mIsLinked);
        startActivityForResult(intent, REQUEST_PUBLISH_EDIT_RESULT);
    }

    /**
     * Lays out the list as one header row at position 0, one row per recipient, and one footer row
     * at the end. Example: three recipients give five rows, where positions 1 to 3 show items 0 to
     * 2 and position 4 is the footer.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter {
        public List<NewSharingPresenter.RecipientItem> feedItemList;

        public MyRecyclerViewAdapter(List<NewSharingPresenter.RecipientItem> feedItemList) {
            this.feedItemList = feedItemList;
        }

        public void setData(List<NewSharingPresenter.RecipientItem> feedItemList) {
            this.feedItemList = feedItemList;
            notifyDataSetChanged();
        }

        public final int HEADER_COUNT = 1;
        public final int FOOTER_COUNT = 1;

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the count is never below 2.
            return (feedItemList != null ? feedItemList.size() : 0) + HEADER_COUNT + FOOTER_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Since the count is always at least 2, the last position always gets footer type 5
            // and position 0 always gets header type 2. Other rows take their type from the item,
            // and onCreateViewHolder turns each type into a holder.
            if (getItemCount() > 0 && position == getItemCount() - 1) {
                // footer
                return 5;
            }
            // 2 is the header
            return position == 0 ? 2 : feedItemList.get(position - HEADER_COUNT).getViewType();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Header and footer rows have no recipient item, so the header and footer branches
            // below handle them.
            NewSharingPresenter.RecipientItem recipientItem = position == 0 || position == getItemCount() - 1 ? null : feedItemList.get(position - HEADER_COUNT);

            Object data = recipientItem != null ? recipientItem.getBackingData() : null;
            // Each branch needs both the item or data type and the holder type to match. A
            // mismatch skips the row-specific binding.
            if (recipientItem instanceof BusinessPublishItem && holder instanceof BusinessItemViewHolder) {
                final BusinessPublishItem item = (BusinessPublishItem) recipientItem;
                final BusinessItemViewHolder itemHolder = (BusinessItemViewHolder) holder;

                refreshDividerVisibility(position, itemHolder.mDivider);

                // Icon and texts are filled only for published items. The primary text puts the
                // business name into a wording chosen by privilege level.
                if (item.isPublished()) {
                    itemHolder.mPublishedIcon.setVisibility(View.VISIBLE);
                    int stringId = notebookPrivilegeToText(item.getSharedPrivilegeLevel());
                    itemHolder.mPrimaryText.setText(mActivity.getString(stringId, item.getBusinessName()));
                    itemHolder.mSecondaryText.setText(item.getNotebookDesc());
                    itemHolder.mActionText.setText(R.string.edit);
                }

                // Casts the sharing presenter to NotebookSharingPresenter. The action text is
                // visible only when that presenter allows editing the publish state, and otherwise
                // it is invisible but keeps its space.
                boolean canEditPublishStatus = ((NotebookSharingPresenter) getNewSharingPresenter()).canEditPublishedStatus(item);

                itemHolder.mActionText.setVisibility(canEditPublishStatus ? View.VISIBLE : View.INVISIBLE);
                itemHolder.mActionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action opens the publish screen only for published items.
                        if (item.isPublished()) {
                            launchNotebookPublishedActivity();
                        }
                    }
                });
            } else if (data instanceof NotesHelper.SingleNoteShareRecipient && holder instanceof PermissionsViewHolder) {
                NotesHelper.SingleNoteShareRecipient noteItem = (NotesHelper.SingleNoteShareRecipient) data;
                final PermissionsViewHolder viewHolder = (PermissionsViewHolder) holder;

                refreshDividerVisibility(position, viewHolder.mDivider);

                // avatar
                viewHolder.mAvatarImageView.setUrl(noteItem.contact.getPhotoUrl());

                // name
                String user = IdentityUtil.formatName(noteItem.contact.getName(), IdentityUtil.NameType.FULL);
                // The name is shown in full-name format; the avatar is loaded from the contact's
                // photo URL.
                viewHolder.mNameText.setText(user);

                // email
                RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams)
                        viewHolder.mNameText.getLayoutParams();
                // Only email contacts show a second line, set to the contact id. The name then
                // loses its vertical centring; otherwise the name is centred alone.
                if (ContactType.EMAIL.equals(noteItem.contact.getType())) {
                    // email is optional: only make it visible
                    viewHolder.mEmailText.setText(noteItem.contact.getId());
                    viewHolder.mEmailText.setVisibility(View.VISIBLE);
                    // .. and remove the "center vertical" rule from the name
                    ViewUtil.removeRelativeLayoutRule(textViewParams, RelativeLayout.CENTER_VERTICAL);
                } else {
                    viewHolder.mEmailText.setVisibility(View.GONE);
                    // .. and add the "center vertical" rule to the name
                    textViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }
                viewHolder.mNameText.setLayoutParams(textViewParams);

                // spinner and adapter
                final boolean modifiable = getNewSharingPresenter().isModifiable(recipientItem);

                // The old listener is cleared before the selection is set, because a recycled
                // holder's listener still refers to the previous recipient. The new listener is
                // attached only after the row is fully bound.
                viewHolder.mPermissionsSpinner.setOnItemSelectedListener(null);
                viewHolder.mPermissionsSpinner.setEnabled(modifiable);
                viewHolder.mPermissionsSpinner.setClickable(modifiable);
                viewHolder.mPermissionsSpinner.setSelection(getNewSharingPresenter().
                        getSelectionFromPrivilegeLevel(noteItem.sharePrivilege), false);

                // The same modifiable flag drives the spinner's enabled and clickable state and
                // the adapter's modification access.
                viewHolder.mAdapter.allowModificationAccess(modifiable);
                viewHolder.mPermissionsSpinner.setOnTouchListener(mSpinnerOnTouchListener);

                // A final copy so the listener below can capture this row's item.
                final NewSharingPresenter.RecipientItem recipientItem2 = recipientItem;
                viewHolder.mPermissionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        NewSharingPresenter.PrivilegeLevel privilegeLevel =
                                getNewSharingPresenter().getPrivilegeLevelFromSelection(position);
                        getNewSharingPresenter().onPrivilegeChange(recipientItem2, privilegeLevel);
                        // Single-note rows start a sync after each privilege change; notebook rows
                        // below do not.
                        SyncService.startSync(new SyncService.SyncOptions(), "NewSharingFragment Sync");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // restrictions
                viewHolder.mAdapter.setRestrictions(getNewSharingPresenter().getRestrictions(recipientItem));

                // pending
                viewHolder.mPendingText.setVisibility(View.GONE);
            } else if (data instanceof ShareUtils.NotebookShareItem && holder instanceof PermissionsViewHolder) {
                // Notebook share rows read the name and privilege from the share relationship:
                // members who have joined use their best privilege, and invitations use the
                // invited privilege.
                PermissionsViewHolder viewHolder = (PermissionsViewHolder) holder;
                refreshDividerVisibility(position, viewHolder.mDivider);

                //name
                String user;
                // Set in both branches below, then turned into an ordinal and a spinner selection.
                ShareRelationshipPrivilegeLevel privilege;
                ShareUtils.NotebookShareItem notebookItem = (ShareUtils.NotebookShareItem) data;
                boolean modifiable = getNewSharingPresenter().isModifiable(recipientItem);
                if (notebookItem.hasJoined) {
                    MemberShareRelationship shareRelationship = (MemberShareRelationship) notebookItem.shareRelationship;
                    user = shareRelationship.getDisplayName();
                    privilege = shareRelationship.getBestPrivilege();
                } else {
                    InvitationShareRelationship shareRelationship = (InvitationShareRelationship) notebookItem.shareRelationship;
                    user = shareRelationship.getDisplayName();
                    privilege = shareRelationship.getPrivilege();
                }
                // The share privilege is turned into a presenter privilege, and its ordinal is
                // passed to getSelectionFromPrivilegeLevel for the spinner position.
                int index = NotebookSharingPresenter.getSharePrivilege(privilege).ordinal();

                viewHolder.mAvatarImageView.setUrl(notebookItem.photoUrl);
                user = IdentityUtil.formatName(user, IdentityUtil.NameType.FULL);
                viewHolder.mNameText.setText(user);

                RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams)
                        viewHolder.mNameText.getLayoutParams();
                viewHolder.mEmailText.setVisibility(View.GONE);
                textViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                viewHolder.mNameText.setLayoutParams(textViewParams);

                viewHolder.mPermissionsSpinner.setOnItemSelectedListener(null);
                viewHolder.mPermissionsSpinner.setEnabled(modifiable);
                viewHolder.mPermissionsSpinner.setClickable(modifiable);
                viewHolder.mPermissionsSpinner.setSelection(getNewSharingPresenter().getSelectionFromPrivilegeLevel(index), false);

                viewHolder.mAdapter.setRestrictions(getNewSharingPresenter().getRestrictions(recipientItem));

                // Pending is shown only for invitations that have not been joined yet.
                viewHolder.mPendingText.setVisibility(notebookItem.hasJoined ? View.GONE : View.VISIBLE);

                viewHolder.mAdapter.allowModificationAccess(modifiable);
                viewHolder.mPermissionsSpinner.setOnTouchListener(mSpinnerOnTouchListener);
                final NewSharingPresenter.RecipientItem recipientItem2 = recipientItem;

                viewHolder.mPermissionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        NewSharingPresenter.PrivilegeLevel privilegeLevel =
                                getNewSharingPresenter().getPrivilegeLevelFromSelection(position);
                        getNewSharingPresenter().onPrivilegeChange(recipientItem2, privilegeLevel);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else if (data instanceof SingleNoteSharingPresenter.ConsolidatedAnonymousShareData &&
                    holder instanceof PermissionsViewHolder) {
                // Consolidated anonymous rows show display text and an access level. Their spinner
                // is always disabled.
                PermissionsViewHolder viewHolder = (PermissionsViewHolder) holder;
                refreshDividerVisibility(position, viewHolder.mDivider);

                SingleNoteSharingPresenter.ConsolidatedAnonymousShareData dataObject =
                        (SingleNoteSharingPresenter.ConsolidatedAnonymousShareData) data;

                //name
                String user = dataObject.mDisplayText;
                viewHolder.mNameText.setText(user);

                RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams)
                        viewHolder.mNameText.getLayoutParams();
                viewHolder.mEmailText.setVisibility(View.GONE);
                textViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                viewHolder.mNameText.setLayoutParams(textViewParams);

                viewHolder.mPermissionsSpinner.setOnItemSelectedListener(null);
                viewHolder.mPermissionsSpinner.setEnabled(false);
                viewHolder.mPermissionsSpinner.setClickable(false);
                viewHolder.mPermissionsSpinner.setSelection(getNewSharingPresenter().
                        getSelectionFromPrivilegeLevel(dataObject.mAccessLevel), false);

                //Items that are anonymous are never pending
                viewHolder.mPendingText.setVisibility(View.GONE);
            } else if (data instanceof SingleNoteSharingPresenter.ParentNotebookShareData &&
                    holder instanceof ParentNotebookItemViewHolder) {
                // Parent-notebook rows show the presenter's text, and their action opens the
                // composer for sharing that notebook.
                ParentNotebookItemViewHolder itemViewHolder = (ParentNotebookItemViewHolder) holder;
                SingleNoteSharingPresenter.ParentNotebookShareData notebookShareData =
                        (SingleNoteSharingPresenter.ParentNotebookShareData) data;

                itemViewHolder.mPrimaryText.setText(notebookShareData.mStringToShow);
                refreshDividerVisibility(position, itemViewHolder.mDivider);

                itemViewHolder.mAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showParentNotebookShareScreen();
                    }
                });
            } else if (holder instanceof HeaderViewHolder) {
                // The who-has-access label is hidden when the list holds only the header and
                // footer.
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.mHasAccessText.setVisibility(getItemCount() <= 2 ? View.GONE : View.VISIBLE);
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // The footer text is handled by C2tUtil; the footer height is recalculated only
                // when that leaves the text visible.
                C2tUtil.handleC2tSingleText("shareNotebookPage", footerHolder.mC2tText, mActivity);
                if (footerHolder.mC2tText.getVisibility() == View.VISIBLE) {
                    calculateFooterHeight(holder);
                }
            }
        }

        /**
         * Sizes the footer from the list's top and bottom padding dimensions. It does nothing for
         * other holder types.
         */
        public void calculateFooterHeight(RecyclerView.ViewHolder holder) {
            if (holder instanceof FooterViewHolder) {
                int paddingTop = mActivity.getResources().getDimensionPixelSize(R.dimen.share_notebook_list_padding_top);
                int paddingBottom = mActivity.getResources().getDimensionPixelSize(R.dimen.share_notebook_list_padding_bottom);
                C2tUtil.calculateFooterHeight(mActivity, mRecyclerView, ((FooterViewHolder) holder).mC2tLayout,
                        ((FooterViewHolder) holder).mC2tText, paddingTop, paddingBottom);
            }
        }

        /**
         * Types 1, 2, 3 and 5 get dedicated holders. Every other type, including the recipients'
         * own types, gets a permissions row. The header holder reuses mHeaderLayout instead of
         * inflating a new view.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1: // published business notebook
                    View business = LayoutInflater.from(parent.getContext()).inflate(R.layout.sharing_published_settings_row, parent, false);
                    return new BusinessItemViewHolder(business);
                case 2: // header
                    return new HeaderViewHolder(mHeaderLayout);
                case 3: // parent notebook
                    View links = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_sharing_parent_notebook_layout, parent, false);
                    return new ParentNotebookItemViewHolder(links);
                case 5: // footer
                    View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_c2t, parent, false);
                    return new FooterViewHolder(footerView);
                default:
                    View permissions = LayoutInflater.from(parent.getContext()).inflate(R.layout.sharing_access_row, parent, false);
                    return new PermissionsViewHolder(permissions);
            }
        }

        /**
         * Every row except position 1 shows its divider. The first list row shows it only once the
         * private-link section has been inflated.
         */
        public void refreshDividerVisibility(int position, View divider) {
            divider.setVisibility(position != 1 ? View.VISIBLE : mPrivateLinkView != null ? View.VISIBLE : View.GONE);
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout mC2tLayout;
            public TextView mC2tText;

            public FooterViewHolder(View itemView) {
                super(itemView);
                mC2tLayout = itemView.findViewById(R.id.c2t_container);
                mC2tText = itemView.findViewById(R.id.tv_c2t_text);
                // Casts the activity to EvernoteFragmentActivity to read the padding dimensions,
                // which are applied to the footer text.
                int padding = ((EvernoteFragmentActivity)mActivity).getResources().getDimensionPixelSize(R.dimen.c2t_tv_padding_top);
                int padding_8 = ((EvernoteFragmentActivity)mActivity).getResources().getDimensionPixelSize(R.dimen.c2t_tv_padding_8_dp);
                mC2tText.setPadding(padding_8, padding, padding_8, padding);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public View mHasAccessText;

            public HeaderViewHolder(View rawView) {
                super(rawView);
                mHasAccessText = rawView.findViewById(R.id.who_has_access);
            }
        }

        /**
         * this is the ViewHolder used for each line in the list of recipients
         */
        public class PermissionsViewHolder extends RecyclerView.ViewHolder {
            public AvatarImageView mAvatarImageView;
            public Spinner mPermissionsSpinner;
            public TextView mNameText, mPendingText, mEmailText;
            public PermissionsAdapter mAdapter;
            public View mDivider;

            public PermissionsViewHolder(View rawView) {
                super(rawView);
                mAvatarImageView = (AvatarImageView) rawView.findViewById(R.id.avatar);
                mNameText = (TextView) rawView.findViewById(R.id.name);
                mEmailText = (TextView) rawView.findViewById(R.id.email);
                mPermissionsSpinner = (Spinner) rawView.findViewById(R.id.permissions_spinner);
                // Each row adapter is given its spinner, unlike the header spinner's adapter.
                mAdapter = new PermissionsAdapter(mActivity, true);
                mAdapter.setSpinner(mPermissionsSpinner);
                mPermissionsSpinner.setAdapter(mAdapter);
                mPendingText = (TextView) rawView.findViewById(R.id.permissions_pending);
                mDivider = rawView.findViewById(R.id.horizontal_rule);
            }
        }

        public class ParentNotebookItemViewHolder extends RecyclerView.ViewHolder {
            public TextView mPrimaryText;
            public View mAction;
            public View mDivider;

            public ParentNotebookItemViewHolder(View itemView) {
                super(itemView);
                mPrimaryText = (TextView) itemView.findViewById(R.id.parent_notebook_shared_text);
                mAction = itemView.findViewById(R.id.parent_notebook_shared_action);
                mDivider = itemView.findViewById(R.id.horizontal_rule);
            }
        }

        public class BusinessItemViewHolder extends RecyclerView.ViewHolder {
            public View mPublishedIcon;
            public View mDivider;
            public TextView mPrimaryText;
            public TextView mSecondaryText;
            public TextView mActionText;

            public BusinessItemViewHolder(View itemView) {
                super(itemView);
                mPublishedIcon = itemView.findViewById(R.id.published_icon);
                mPrimaryText = (TextView) itemView.findViewById(R.id.primary_text);
                mSecondaryText = (TextView) itemView.findViewById(R.id.secondary_text);
                mActionText = (TextView) itemView.findViewById(R.id.action_text);
                mDivider = itemView.findViewById(R.id.horizontal_rule);
            }
        }
    }

    /**
     * Opens the message composer as a new thread that shares the parent notebook, with its linked
     * and business flags. The title falls back to the generic share-notebook string when the
     * parent's title is missing.
     */
    public final void showParentNotebookShareScreen() {
        MessageComposerIntent.MessageComposerIntentBuilder intentBuilder =
                new MessageComposerIntent.MessageComposerIntentBuilder(mActivity);

        intentBuilder.setIsNewThread(true).
                setAttachmentType(MessageAttachmentType.NOTEBOOK.getValue()).
                setNotebookGuid(mAttachParentNotebook).
                setIsLinked(mIsLinked).
                setIsBusiness(mIsBusiness).
                setAttachmentTitle(mAttachParentNotebookTitle == null ?
                        mActivity.getResources().getString(R.string.share_notebook_actionbar) :
                        mAttachParentNotebookTitle).
                setForceDisableTabMode(false).
                setFragmentId(5475);

        startActivity(intentBuilder.build());
    }

    /**
     * Picks the wording for a published business notebook. MODIFY_NOTEBOOK_PLUS_ACTIVITY gives
     * "can edit", BUSINESS_FULL_ACCESS and FULL_ACCESS give "can edit and invite", and null or any
     * other level keeps "can view".
     */
    @StringRes
    public int notebookPrivilegeToText(SharedNotebookPrivilegeLevel privilegeLevel) {
        int stringId = R.string.anyone_in_x_can_view;
        if (privilegeLevel == null) {
            return stringId;
        }
        switch (privilegeLevel) {
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                stringId = R.string.anyone_in_x_can_edit;
                break;
            case BUSINESS_FULL_ACCESS: //fall through
            case FULL_ACCESS:
                stringId = R.string.anyone_in_x_can_edit_and_invite;
                break;
        }
        return stringId;
    }

    /**
     * Returns the title chosen in onCreate; it stays null when no attachment type was passed.
     */
    @Override
    public String getTitleText() {
        return mScreenTitle;
    }

    /**
     * Sharing needs a mobile number on the account. Without one, the presenter checks the binding:
     * if bound it shares, and if not it opens the phone-binding page with a long toast. With a
     * number it shares directly.
     */
    public final void clickWeChatMiniProgram() {
        if (TextUtils.isEmpty(getAccount().info().getUserMobile())) {
            getWeChatMiniAppPresenter().isBindingMobile(new IWeChatMiniProgramBindingPhone() {
                @Override
                public void bind() {
                    getWeChatMiniAppPresenter().startShare();
                }

                @Override
                public void unbind() {
                    LoginUtils.startBindMobileWebActivity(mActivity);
                    Toast.makeText(Evernote.getEvernoteApplicationContext(), R.string.share_wechat_miniprogram_binding_phone, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            getWeChatMiniAppPresenter().startShare();
        }
    }

    /**
     * Created on first use and then cached. The note guid comes from the sharing presenter at
     * index 0, or is empty when no presenter is available yet.
     */
    public final WeChatMiniProgramPresenter getWeChatMiniAppPresenter() {
        if (mWeChatMiniProgramPresenter == null) {
            String noteGuid;
            if (getPresenter() == null || getPresenter().getPresenters().isEmpty()) {
                noteGuid = "";
            } else {
                noteGuid = ((NewSharingPresenter) getPresenter().getPresenters().get(0)).getNoteGuid();
            }
            mWeChatMiniProgramPresenter = new WeChatMiniProgramPresenter(getContext(), noteGuid, mIsBusiness, mNoteStoreUrl);
        }
        return mWeChatMiniProgramPresenter;
    }
}
