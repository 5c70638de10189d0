/*
 * Shows a scanned business card's contact inside a note fragment, either read-only or as an
 * editable form. setRichText parses ENML into ContactNoteData, validates it and pushes it into
 * CardscanFieldHelper, and populateFields then rebuilds the field rows. In viewing mode, name,
 * title, company and note are written into fixed views of the inflated cardscan_editor layout. In
 * that mode, rows also get action icons, and a LinkedIn row stays hidden until an asynchronous
 * profile lookup succeeds. Text edits reach a containing CardscanNoteFragment through one shared
 * TextWatcher, and the mode flag, image URIs and ENML content round-trip through a Bundle via
 * onSaveInstanceState and initializeFromSavedState.
 */
package com.evernote.cardscan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.cardscan.linkedin.LinkedInError;
import com.evernote.cardscan.linkedin.LinkedInProfileInfo;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.util.CommonIntentActionUtil;
import com.evernote.util.DraftFileUtils;
import com.evernote.util.SystemService;
import com.evernote.util.ViewUtil;
import com.evernote.util.ossupport.BitmapHelper;
import com.obnevio.everconnection.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class CardscanBizCardView extends FrameLayout {

    /**
     * Bundle keys shared by onSaveInstanceState and initializeFromSavedState; the content key
     * holds ENML generated from mContactData, and the viewing key holds the mode flag.
     */
    public static final String CARDSCAN_CONTENT = "cardscanContent";
    public static final String CARDSCAN_VIEWING = "cardscanviewing";
    /**
     * Keys for the front card, back card and profile image URIs, stored as strings and written
     * only when the URI is set.
     */
    public static final String CARD_URI = "carduri";
    public static final String CARD_BACK_URI = "cardbackuri";
    public static final String PROFILE_URI = "profileuri";

    /**
     * Contact parsed from ENML by setRichText; null until then, and getENML and
     * getAddToContactIntent return null while it is.
     */
    public ContactNoteData mContactData;
    /**
     * Created lazily by getFieldHelper from the current mContactData; setRichText with newCardData
     * clears it so the next access rebuilds it for the new contact.
     */
    public CardscanFieldHelper mFieldHelper;
    /**
     * True for the read-only viewer: empty-string fields are skipped, name, title, company and
     * note go to fixed views, and rows get action icons. It is read when rows are built, so it
     * must be set before populateFields runs.
     */
    public boolean mViewingMode;
    /**
     * Created in init for the account the view belongs to; it generates ENML and supplies the
     * social search manager for LinkedIn lookups, while setRichText parses with a separate manager
     * of its own.
     */
    public CardScanManager mCardScanManager;

    /**
     * URIs last given to setPhotos or restored from a saved Bundle; setRichText shows them again
     * when it is given no attachments or the ENML names no card images.
     */
    public Uri mProfileUri;
    public Uri mBizCardUri;
    public Uri mBizCardBackUri;
    /**
     * The host's type changes behaviour: a CardscanNoteFragment gets change notifications, a
     * NoteViewFragment disables change watchers and enables the image gallery and
     * loadHiddenWebViewContent, and a NewNoteFragment skips the minimum-height logic.
     */
    public EvernoteFragment mContainingFragment;
    public static Logger LOGGER = Logger.getLogger("CardscanBizCardView");

    /**
     * Starts at -10, which no real view height equals, so the first changed layout always
     * schedules a minimum-height update.
     */
    public int mLastMinHeight = -10;

    /**
     * One watcher shared by every editable field; any text change marks the note changed when the
     * host is a CardscanNoteFragment and does nothing for other hosts.
     */
    public TextWatcher mChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mContainingFragment instanceof CardscanNoteFragment) {
                ((CardscanNoteFragment) mContainingFragment).setNoteChanged();
            }
        }
    };

    /**
     * Each constructor ends with init so the editor layout exists before any findViewById in this
     * class runs.
     */
    public CardscanBizCardView(Context context) {
        super(context);
        init();
    }

    public CardscanBizCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardscanBizCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Built on first use with the contact held at that moment; later contact changes reach it only
     * through update, or through a rebuild after setRichText clears it.
     */
    public CardscanFieldHelper getFieldHelper() {
        if (mFieldHelper == null) {
            mFieldHelper = new CardscanFieldHelper(getContext(), mContactData);
        }
        return mFieldHelper;
    }

    /**
     * Inflates cardscan_editor without a parent and adds it as a child, so the findViewById calls
     * in this class search that tree.
     */
    public final void init() {
        final LayoutInflater layoutInflater = SystemService.layoutInflater(getContext());
        addView(
                layoutInflater.inflate(R.layout.cardscan_editor, null)
        );
        mCardScanManager = CardscanManagerHelper.create(getContext(), ViewUtil.getAccountInView(this));
    }

    /**
     * Clears the viewer layout first, so repeated calls from setRichText do not duplicate rows. In
     * viewing mode only fields whose value is the empty string are skipped, and a null value
     * passes this check. A null row is left out, but handleFieldSpecial has already run for it.
     */
    public final void populateFields(ContactNoteData contactData) {
        final LayoutInflater layoutInflater = SystemService.layoutInflater(getContext());
        View editItemView;
        final LinearLayout cardLayout = (LinearLayout) findViewById(R.id.cardscan_viewer_layout);
        cardLayout.removeAllViews();
        for (ContactNoteDataField field : contactData.getFields()) {
            if (mViewingMode && isFieldValueEmpty(field)) {
                continue;
            }
            editItemView = createCardscanItemView(layoutInflater, field);
            if (editItemView != null) {
                cardLayout.addView(editItemView);
            }
        }

        // The notes view is editable only outside viewing mode.
        setNotesFieldEnabled(mViewingMode);
    }

    /**
     * The parameter disables when true; the view's enabled and focus states are all set to its
     * opposite.
     */
    private void setNotesFieldEnabled(boolean disable) {
        final TextView field = (TextView) findViewById(R.id.cardscan_viewer_notes_special);
        field.setEnabled(!disable);
        field.setFocusable(!disable);
        field.setFocusableInTouchMode(!disable);
    }

    /**
     * Looks the resource hash up in lower case, so the map must be keyed by lower-case hashes; a
     * null key or a hash with no attachment gives null.
     */
    public final Uri getUriFromAttachment(Map<String, Attachment> attachments, String key) {
        if (key == null) {
            return null;
        }
        final Attachment attachment = attachments.get(key.toLowerCase());
        return attachment == null ? null : attachment.getUri();
    }

    /**
     * Builds the row from the layout chosen for the field type and the shared label and text ids,
     * then applies type-specific handling and the change watcher before returning it to
     * populateFields.
     */
    public final View createCardscanItemView(final LayoutInflater layoutInflater, final ContactNoteDataField field) {
        final View cardField = getFieldHelper().getFieldView(
                layoutInflater,
                field,
                getLayoutForFieldType(field.getType()),
                R.id.cardscan_viewer_label,
                R.id.cardscan_viewer_text);
        handleFieldSpecial(field, cardField);
        addChangeWatcher(cardField);
        return cardField;
    }

    /**
     * Attaches mChangeListener to the row's text field, falling back to the notes id when the row
     * has none. Passing the notes view itself works because findViewById matches a view's own id.
     * It is skipped for a NoteViewFragment host or a null view, and a view with neither id is only
     * logged.
     */
    public final void addChangeWatcher(View cardFieldView) {
        if (!(mContainingFragment instanceof NoteViewFragment) && cardFieldView != null) {
            EditText field = (EditText) cardFieldView.findViewById(R.id.cardscan_viewer_text);
            if (field == null) {
                field = (EditText) cardFieldView.findViewById(R.id.cardscan_viewer_notes_special);
                if (field == null) {
                    LOGGER.error("couldn't add textwatcher for field");
                    return;
                }
            }
            field.addTextChangedListener(mChangeListener);
        }
    }

    /**
     * Null means the type gets no row. When viewing, LINKEDIN gets its own row layout and other
     * non-fixed types the generic viewer row; when editing, NOTE (edited in the fixed notes view)
     * and LINKEDIN get no row, and every other type gets the editor row.
     */
    public final Integer getLayoutForFieldType(ContactNoteDataField.ContactNoteDataFieldType type) {
        if (mViewingMode) {
            switch (type) {
                case NAME:
                case TITLE:
                case COMPANY:
                case NOTE:
                    // Return null so no item view is created; these fields have their own views.
                    return null;
                case LINKEDIN:
                    return R.layout.cardscan_viewer_item_linkedin;
                default:
                    return R.layout.cardscan_viewer_item;
            }
        }

        switch (type) {
            case NOTE:
            case LINKEDIN:
                return null;
        }
        return R.layout.cardscan_editor_item;
    }

    /**
     * Handles what a plain row cannot. When viewing, header and notes fields fill fixed views, and
     * rows with a non-empty value get icons for email, dialer, SMS, maps or Twitter. When editing,
     * the fixed name header is hidden, and the notes view is filled and bound to the field.
     */
    public final void handleFieldSpecial(final ContactNoteDataField field, final View cardscanItem) {
        final CommonIntentActionUtil actionUtil = new CommonIntentActionUtil(getContext());

        if (mViewingMode) {
            switch (field.getType()) {
                case NAME:
                    // An empty name leaves the header hidden, while a title or company shows it
                    // even when its value is empty.
                    if (checkFieldValue(field.getValue())) {
                        showNameFields();
                        final TextView viewerName = (TextView) findViewById(R.id.cardscan_viewer_name_special);
                        viewerName.setText(field.getValue());
                    }
                    break;
                case TITLE:
                    showNameFields();
                    final TextView viewerTitle = (TextView) findViewById(R.id.cardscan_viewer_title_special);
                    viewerTitle.setText(field.getValue());
                    // Re-checked after both title and company, since either may come first; the
                    // comma shows only once both are non-empty.
                    checkTitleNameForSeperator();
                    break;
                case COMPANY:
                    showNameFields();
                    final TextView viewerCompany = (TextView) findViewById(R.id.cardscan_viewer_company_special);
                    viewerCompany.setText(field.getValue());
                    checkTitleNameForSeperator();
                    break;
                case NOTE:
                    final TextView viewerNote = (TextView) findViewById(R.id.cardscan_viewer_notes_special);
                    viewerNote.setText(field.getValue());
                    // Disabled so it can't be edited here; it still gets the change watcher unless
                    // the host is a NoteViewFragment.
                    viewerNote.setEnabled(false);
                    addChangeWatcher(viewerNote);
                    break;
                case EMAIL:
                    if (checkFieldValue(field.getValue())) {
                        addIcon(cardscanItem, R.drawable.vd_email_ic,
                                actionUtil.getEmailOnClickListener(field.getValue()));
                    }
                    break;
                case PHONE:
                case FAX:
                case MOBILE:
                    if (checkFieldValue(field.getValue())) {
                        addIcon(cardscanItem, R.drawable.vd_phone_ic,
                                actionUtil.getPhoneClickListener(field.getValue()));
                        // Fax numbers get a call icon only; phone and mobile also get an SMS icon,
                        // placed after the call icon.
                        if (field.getType() != ContactNoteDataField.ContactNoteDataFieldType.FAX) {
                            addIcon(cardscanItem, R.drawable.vd_sms_ic,
                                    actionUtil.getSMSClickListener(field.getValue()));
                        }
                    }
                    break;
                case LINKEDIN:
                    if (checkFieldValue(field.getValue())) {
                        // The row is hidden until the profile lookup succeeds.
                        startLinkedinProfileUpdate(cardscanItem, field.getValue());
                    }
                    break;
                case ADDRESS:
                    if (checkFieldValue(field.getValue())) {
                        addIcon(cardscanItem, R.drawable.vd_gps_ic,
                                actionUtil.getMapsClickListener(field.getValue()));
                    }
                    break;
                case TWITTER:
                    if (checkFieldValue(field.getValue())) {
                        addIcon(cardscanItem, R.drawable.vd_location_ic,
                                actionUtil.getTwitterClickListener(field.getValue()));
                    }
            }
        } else {
            switch (field.getType()) {
                case NAME:
                    // When editing, the name has its own editor row, so the fixed name header is
                    // hidden.
                    final View viewerNameField = findViewById(R.id.cardscan_viewer_namefield_special);
                    viewerNameField.setVisibility(GONE);
                    break;
                case NOTE:
                    final TextView editNote = (TextView) findViewById(R.id.cardscan_viewer_notes_special);
                    editNote.setText(field.getValue());
                    editNote.setEnabled(true);
                    // Binds the helper's text watcher to this field and the first stored NOTE
                    // value, or to null when the helper holds no NOTE values.
                    List<CardscanFieldHelper.ContactHashValue> values = getFieldHelper()
                            .getValues(ContactNoteDataField.ContactNoteDataFieldType.NOTE);
                    CardscanFieldHelper.ContactHashValue value =
                            values == null || values.isEmpty() ? null : values.get(0);
                    editNote.addTextChangedListener(
                            getFieldHelper().getFieldTextWatcher(field, value));
                    // The notes view then carries two watchers: the helper's field watcher and the
                    // shared change listener.
                    addChangeWatcher(editNote);
                    break;
            }
        }
    }

    /**
     * True for a non-null, non-empty string; TextUtils.isEmpty already treats null as empty.
     */
    public final boolean checkFieldValue(String value) {
        return !(value == null || TextUtils.isEmpty(value));
    }

    /**
     * A missing view counts as empty, which keeps the comma hidden if a title or company view is
     * absent.
     */
    public boolean isFieldEmpty(int id) {
        final TextView field = (TextView) findViewById(id);
        if (field == null) {
            return true;
        }
        return TextUtils.isEmpty(field.getText());
    }

    /**
     * True only when the value is the empty string; a null field or null value returns false, so
     * populateFields keeps such fields in viewing mode.
     */
    public final boolean isFieldValueEmpty(ContactNoteDataField field) {
        return field != null && field.getValue() != null && TextUtils.isEmpty(field.getValue());
    }

    /**
     * Appends a divider and then the icon to the row's extra-buttons strip, so each icon is
     * preceded by a divider in the order added. The row layout must contain
     * cardscan_item_extra_buttons.
     */
    public final void addIcon(View view, int id, OnClickListener onClickListener) {
        final LinearLayout parent = (LinearLayout) view.findViewById(R.id.cardscan_item_extra_buttons);
        ImageView iconView = getIcon(id);
        iconView.setOnClickListener(onClickListener);
        parent.addView(getDividerView());
        parent.addView(iconView);
    }

    /**
     * A 1-pixel-wide line as tall as the strip, drawn in the gray text colour.
     */
    private View getDividerView() {
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        View divider = new View(getContext());
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(getResources().getColor(R.color.cardscan_gray_text));
        return divider;
    }

    /**
     * Horizontal padding comes from cardscan_item_padding, truncated to whole pixels; there is no
     * vertical padding, so the icon spans the strip's height.
     */
    public final ImageView getIcon(int id) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView icon = new ImageView(getContext());
        int padding = (int) getResources().getDimension(R.dimen.cardscan_item_padding);
        icon.setImageResource(id);
        icon.setLayoutParams(layoutParams);
        icon.setPadding(padding, 0, padding, 0);
        return icon;
    }

    /**
     * Example: a title of Engineer with an empty company hides the comma, and once both are set it
     * is shown.
     */
    public final void checkTitleNameForSeperator() {
        if (isFieldEmpty(R.id.cardscan_viewer_title_special) ||
                isFieldEmpty(R.id.cardscan_viewer_company_special)) {
            findViewById(R.id.cardscan_viewer_comma_special).setVisibility(GONE);
        } else {
            findViewById(R.id.cardscan_viewer_comma_special).setVisibility(VISIBLE);
        }
    }

    public final void showNameFields() {
        final View viewerNameField = findViewById(R.id.cardscan_viewer_namefield_special);
        viewerNameField.setVisibility(VISIBLE);
    }

    /**
     * Looks the button up from this view's root rather than from a given row.
     */
    public void hideLinkedinConnectButton() {
        final View connectButton = findViewById(R.id.cardscan_viewer_linkedin_connect_special);
        connectButton.setVisibility(GONE);
    }

    /**
     * Hides the row, then fetches the profile for the public URL; an error is logged and a null
     * profile ignored, and both leave the row hidden. On success the row is shown, its profile
     * view opens the URL, and a second async check sets up the connect button: a true result gives
     * it a listener that sends a request, and false hides it.
     */
    public final void startLinkedinProfileUpdate(final View cardscanItem, final String linkedinProfileUrl) {
        cardscanItem.setVisibility(GONE);
        final SocialSearchManager socialSearchManager = mCardScanManager.getSocialSearchManager();
        socialSearchManager.fetchLinkedInProfileByPublicURLAsync(linkedinProfileUrl,
                new SocialSearchManager.ILinkedInGetProfileCallback() {
                    @Override
                    public void onLinkedInProfileFetched(final LinkedInProfileInfo linkedInProfileInfo,
                                                         final LinkedInError linkedInError) {
                        if (linkedInError != null) {
                            LOGGER.error(linkedInError.message);
                            return;
                        }
                        if (linkedInProfileInfo == null) {
                            return;
                        }
                        // Built from the profile's member id, header name, header value and
                        // distance; this is the value the connect listener later sends.
                        final String formattedID = LinkedInProfileInfo.getFormattedID(linkedInProfileInfo.memberID,
                                linkedInProfileInfo.headerName,
                                linkedInProfileInfo.headerValue,
                                linkedInProfileInfo.distance);
                        cardscanItem.setVisibility(VISIBLE);
                        cardscanItem.findViewById(R.id.cardscan_viewer_linkedin_profile_special)
                                .setOnClickListener(
                                        getLinkedInProfileClickListener(linkedinProfileUrl));

                        mCardScanManager.getSocialSearchManager().
                                checkLinkedInConnectionStatusAsync(linkedInProfileInfo.email, linkedinProfileUrl,
                                        new SocialSearchManager.LinkedInConnectionStatusCheckCallback() {
                                            @Override
                                            public void onConnectionStatusCheckResult(boolean areConnected) {
                                                final View connectButton = cardscanItem
                                                        .findViewById(R.id.cardscan_viewer_linkedin_connect_special);
                                                if (areConnected) {
                                                    connectButton.setOnClickListener(getLinkedInConnectClickListener(
                                                            formattedID, connectButton));
                                                } else {
                                                    hideLinkedinConnectButton();
                                                }
                                            }
                                        });
                    }
                });
    }

    /**
     * Returns the string resource with the given id from this view's resources.
     */
    public String getPuck(int id) {
        return getResources().getString(id);
    }

    /**
     * Null when no contact is loaded, or when generation throws FileNotFoundException, which is
     * logged.
     */
    public String getENML() {
        if (mContactData == null) {
            return null;
        } else {
            try {
                return mCardScanManager.generateContactNoteENML(mContactData);
            } catch (FileNotFoundException e) {
                LOGGER.error("getENML()", e);
                return null;
            }
        }
    }

    /**
     * Asks the field helper for a URI holding the current contact's ENML; an IOException is
     * printed and gives null.
     */
    public Uri getCompleteENML() {
        try {
            return mFieldHelper.getUriForENML(mCardScanManager, mContactData);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when no contact is loaded; otherwise an intent that adds the contact to the device
     * contacts.
     */
    public Intent getAddToContactIntent() {
        return mContactData != null
                ? new CommonIntentActionUtil(getContext()).getAddToContactsIntent(mContactData) : null;
    }

    /**
     * Always null: the card reports no inline draft resources.
     */
    public List<DraftResource> getInlineResources() {
        return null;
    }

    /**
     * Always false, whatever the fields hold.
     */
    public boolean isEmpty() {
        return false;
    }

    /**
     * Always true, so callers treat the card as changed whether or not anything was edited.
     */
    public boolean isChanged() {
        return true;
    }

    /*
        Ensure the height of this view will always be at least the height of its parent.
      */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when the bounds changed and the host is not a NewNoteFragment; the view must
        // have a View parent for the cast.
        if (changed && !(mContainingFragment instanceof NewNoteFragment)) {
            final int parentHeight = ((View) getParent()).getHeight();
            if (mLastMinHeight != parentHeight) {
                // Deferred to a posted task because setMinimumHeight requests a new layout, which
                // is not applied inside the current pass.
                post(new Runnable() {
                    public void run() {
                        synchronized (CardscanBizCardView.this) {
                            // Checked again in the task because several layouts may post before
                            // any task runs; only the first one with a given height applies it.
                            // Example: two layouts with a parent of 1200 result in a single
                            // setMinimumHeight(1200).
                            if (mLastMinHeight != parentHeight) {
                                mLastMinHeight = parentHeight;
                                findViewById(R.id.biz_card_content_container).setMinimumHeight(parentHeight);
                                LOGGER.debug("onLayout(): setMinimumHeight to " + parentHeight);
                            }
                        }
                    }
                });
            }
        }
    }

    /*
        Restores the state saved by onSaveInstanceState
     */
    public void initializeFromSavedState(final Bundle savedInstanceState, CardscanNoteFragment newNoteFragment) {
        // The front URI uses a null check, while back and profile use containsKey; both match
        // onSaveInstanceState, which writes a key only for a non-null URI.
        final String carduri = savedInstanceState.getString(CARD_URI);
        if (carduri != null) {
            mBizCardUri = Uri.parse(carduri);
        }
        if (savedInstanceState.containsKey(CARD_BACK_URI)) {
            mBizCardBackUri = Uri.parse(savedInstanceState.getString(CARD_BACK_URI));
        }
        if (savedInstanceState.containsKey(PROFILE_URI)) {
            mProfileUri = Uri.parse(savedInstanceState.getString(PROFILE_URI));
        }
        // The mode must be set before setRichText, because populateFields reads it to choose
        // layouts.
        boolean viewingMode = savedInstanceState.getBoolean(CARDSCAN_VIEWING);
        setViewingMode(viewingMode);
        final String content = savedInstanceState.getString(CARDSCAN_CONTENT);
        if (content != null) {
            // The fragment is the callback, so it hears whether the saved ENML parsed; with no
            // saved content the fields stay as they are.
            setRichText(content, null, newNoteFragment);
        }
    }

    /**
     * Writes into the given Bundle and always returns null. ENML is generated first, so when it
     * throws FileNotFoundException the exception is printed and nothing, including the mode and
     * URIs, is stored.
     */
    public Parcelable onSaveInstanceState(Bundle newNoteFragmentTemp) {
        try {

            newNoteFragmentTemp.putString(CARDSCAN_CONTENT, mCardScanManager.generateContactNoteENML(mContactData));
            newNoteFragmentTemp.putBoolean(CARDSCAN_VIEWING, mViewingMode);
            if (mBizCardUri != null) {
                newNoteFragmentTemp.putString(CARD_URI, mBizCardUri.toString());
            }
            if (mBizCardBackUri != null) {
                newNoteFragmentTemp.putString(CARD_BACK_URI, mBizCardBackUri.toString());
            }
            if (mProfileUri != null) {
                newNoteFragmentTemp.putString(PROFILE_URI, mProfileUri.toString());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null profile URI keeps the current profile image and field, while a null front or back URI
     * hides that card view but keeps the stored field. Each shown card is fitted to the view
     * width, opens the gallery on tap, and is drawn in a software layer when it exceeds the
     * maximum texture size the hardware renderer can upload.
     */
    public final void setPhotos(Uri profileImageUri, Uri bizCardImageUri, Uri bizCardImageBackUri) {

        final ImageView profileImage = (ImageView) findViewById(R.id.cardscan_profile_picture);
        if (profileImageUri != null) {
            mProfileUri = profileImageUri;
            profileImage.setImageURI(profileImageUri);
        }

        final ImageView bizCard = (ImageView) findViewById(R.id.cardscan_bizcard_view);
        if (bizCardImageUri != null) {
            mBizCardUri = bizCardImageUri;
            bizCard.setImageURI(bizCardImageUri);
            CardscanFieldHelper.fitImageViewToWidth(bizCard, mBizCardUri);
            bizCard.setOnClickListener(getImageClickListener());
            if (BitmapHelper.isImageSizeLargerThanMaxTextureSize(getContext(), mBizCardUri)) {
                bizCard.setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
            bizCard.setVisibility(VISIBLE);
        } else {
            bizCard.setVisibility(GONE);
        }

        final ImageView bizCardBack = (ImageView) findViewById(R.id.cardscan_bizcard_back_view);
        if (bizCardImageBackUri != null) {
            mBizCardBackUri = bizCardImageBackUri;
            bizCardBack.setImageURI(bizCardImageBackUri);
            CardscanFieldHelper.fitImageViewToWidth(bizCardBack, mBizCardBackUri);
            bizCardBack.setOnClickListener(getImageClickListener());
            if (BitmapHelper.isImageSizeLargerThanMaxTextureSize(getContext(), mBizCardBackUri)) {
                bizCardBack.setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
            bizCardBack.setVisibility(VISIBLE);
        } else {
            bizCardBack.setVisibility(GONE);
        }
    }

    /**
     * Treats the text as existing card data, so a helper that already exists is kept.
     */
    public void setRichText(CharSequence text, Map<String, Attachment> resources,
            RichTextComposer.SetRichTextCallback callback) {
        setRichText(text, resources, callback, false);
    }

    /**
     * Parses with a fresh CardScanManager for the view's account, then validates, updates the
     * field helper and rebuilds the rows. When parsing fails, the callback is told, no photos
     * change, and mContactData keeps its previous value because the assignment never happens.
     */
    public void setRichText(CharSequence text, Map<String, Attachment> resources,
            RichTextComposer.SetRichTextCallback callback, boolean newCardData) {
        try {

            final CardScanManager cardScanManager = CardscanManagerHelper.create(getContext(),
                    ViewUtil.getAccountInView(this));
            mContactData = cardScanManager.parseContactNoteENML(text.toString());

            // Dropping the old helper makes getFieldHelper rebuild it from the new contact instead
            // of keeping the previous one's state.
            if (newCardData) {
                mFieldHelper = null;
            }
            getFieldHelper().validateFields(mContactData);
            getFieldHelper().update(getContext(), mContactData);
            populateFields(mContactData);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.setRichTextFailed(e.toString());
            }
            return;
        }

        // The callback reports success only when the ENML parsed.
        if (callback != null) {
            callback.setRichTextSuccess();
        }

        // Images come from the attachment map only when a map is given and the ENML names card
        // images: the first hash is the front and a second, if present, the back. Otherwise the
        // URIs already held are shown again.
        if (resources != null && !mContactData.getCardImageResourceHashes().isEmpty()) {
            final Iterator<String> cardImages = mContactData.getCardImageResourceHashes().iterator();
            setPhotos(getUriFromAttachment(resources, mContactData.getProfileImageResourceHash()),
                    getUriFromAttachment(resources, cardImages.next()),
                    cardImages.hasNext() ? getUriFromAttachment(resources, cardImages.next()) : null);
        } else {
            setPhotos(mProfileUri, mBizCardUri, mBizCardBackUri);
        }
    }

    /**
     * Saves on the thread pool, so the caller doesn't block and separate calls may run in
     * parallel; an IOException is only logged and the caller is not told.
     */
    public void writeENMLToFile(final String accountUid, final File enmlFile, final String enml) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    DraftFileUtils.saveToFile(accountUid, enmlFile.getPath(), enml);
                } catch (IOException e) {
                    LOGGER.error(e.getLocalizedMessage(), e);

                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Only a NoteViewFragment host opens the gallery; a tap on the back image view uses the back
     * URI, and any other view uses the front URI.
     */
    private OnClickListener getImageClickListener() {
        return new OnClickListener() {
            public void onClick(View view) {
                if (mContainingFragment instanceof NoteViewFragment) {
                    final Uri imageUri;
                    if (findViewById(R.id.cardscan_bizcard_back_view) == view) {
                        imageUri = mBizCardBackUri;
                    } else {
                        imageUri = mBizCardUri;
                    }
                    ((NoteViewFragment) mContainingFragment).startGalleryActivity(imageUri.toString(), 1);
                }
            }
        };
    }

    /**
     * Hides the button at once, then loads the invite subject and body templates and sends the
     * request on the thread pool, passing a runnable that hides the connect button. The email
     * parameter receives the formatted ID from startLinkedinProfileUpdate.
     */
    public OnClickListener getLinkedInConnectClickListener(final String email, final View button) {
        return new OnClickListener() {
            @Override
            public void onClick(final View v) {
                button.setVisibility(GONE);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        final String subjectTemplate = getResources()
                                .getString(R.string.cardscan_linkedin_invite_subject);
                        final String messageTemplate =
                                getResources().getString(R.string.cardscan_linkedin_invite_body);

                        getFieldHelper().sendLinkedInConnectRequest(
                                mCardScanManager,
                                email,
                                subjectTemplate,
                                messageTemplate,
                                onLinkedinConnectSuccess()
                        );
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
    }

    /**
     * Runnable handed to the field helper with the connect request; it hides the connect button
     * found from this view.
     */
    public Runnable onLinkedinConnectSuccess() {
        return new Runnable() {
            @Override
            public void run() {
                CardscanBizCardView.this.hideLinkedinConnectButton();
            }
        };
    }

    /**
     * Opens the profile URL in whatever activity handles ACTION_VIEW for it.
     */
    public OnClickListener getLinkedInProfileClickListener(final String linkedinProfileUrl) {
        return new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedinProfileUrl));
                getContext().startActivity(openUrlIntent);
            }
        };
    }

    /**
     * Fills the card from the note its NoteViewFragment shows: the note's ENML is read (downloaded
     * first when it is not on the device) and parsed into the fields, and the card and profile
     * images are the note's resources with the hashes the ENML names. Reads on the calling worker
     * thread and fills the views on the main thread. A note that cannot be read is only logged.
     */
    public void loadHiddenWebViewContent() {
        if (!(mContainingFragment instanceof NoteViewFragment)) {
            return;
        }
        final NoteViewFragment fragment = (NoteViewFragment) mContainingFragment;
        final AppAccount account = fragment.getAccount();
        final String noteGuid = fragment.getGuid();
        final boolean isLinked = fragment.mIsLinked;
        final String enml;
        // Try-with-resources closes the ENML stream whether reading succeeds or fails.
        try (InputStream in = account.getFileHelper().readNoteEnml(noteGuid, isLinked)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1, and decodes as UTF-8 only once every
            // byte is in, so a multi-byte character split across two chunks still decodes
            // correctly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            enml = out.toString("UTF-8");
        } catch (IOException e) {
            LOGGER.error("loadHiddenWebViewContent(): the note cannot be read", e);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // newCardData true rebuilds the field helper for this note; with null resources
                // setRichText first shows the held URIs, which the setPhotos call below then
                // replaces.
                setRichText(enml, null, null, true);
                // Null only when nothing has ever parsed; a failed parse after an earlier success
                // keeps the old contact.
                if (mContactData == null) {
                    return;
                }
                int userId = account.info().getUserId();
                String profileHash = mContactData.getProfileImageResourceHash();
                List<String> cardHashes = mContactData.getCardImageResourceHashes();
                // Each URI addresses the note's resource data by user id, linked flag, note GUID
                // and hash; the first card hash is the front and the second, if any, the back.
                setPhotos(profileHash == null ? null : EvernoteContract.ResourceDataUris.data(userId, isLinked, noteGuid, profileHash),
                        cardHashes.isEmpty() ? null : EvernoteContract.ResourceDataUris.data(userId, isLinked, noteGuid, cardHashes.get(0)),
                        cardHashes.size() < 2 ? null : EvernoteContract.ResourceDataUris.data(userId, isLinked, noteGuid, cardHashes.get(1)));
            }
        });
    }

    /**
     * Takes effect only on the next populateFields, which setRichText calls.
     */
    public void setViewingMode(boolean viewingMode) {
        mViewingMode = viewingMode;
    }

    /**
     * Read by type when rows are built, so set it before fields are populated to attach or skip
     * change watchers as intended.
     */
    public void setContainingFragment(EvernoteFragment fragment) {
        mContainingFragment = fragment;
    }
}
