package com.evernote.cardscan;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.cardscan.linkedin.LinkedInError;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.downloadmanager.DownloadManagerImpl;
import com.evernote.client.downloadmanager.IDownloadNotification;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.NotImplementedError;

/**
 * A helper class for constructing the views used in the cardscan/editor activities
 * and for validating the values/input in the underlying {@link ContactNoteData} model.
 */
public class CardscanFieldHelper
{
    // This key is used to store information about the field in the tag of the field view
    public static final int CARDSCAN_META = -7325299;

    // The minimum fields that must be present.  If these are not present, they'll be added
    // when the ContactNoteData object is validated.
    public static final ContactNoteDataField.ContactNoteDataFieldType[]
        MINIMUM_FIELDS = new ContactNoteDataField.ContactNoteDataFieldType[] {
            ContactNoteDataField.ContactNoteDataFieldType.NAME,
            ContactNoteDataField.ContactNoteDataFieldType.TITLE,
            ContactNoteDataField.ContactNoteDataFieldType.COMPANY,
            ContactNoteDataField.ContactNoteDataFieldType.EMAIL,
            ContactNoteDataField.ContactNoteDataFieldType.PHONE,
            ContactNoteDataField.ContactNoteDataFieldType.NOTE,
    };

    // This comparator is used for sorting the fields.  Since there may be many multiple
    // values for fields (ie: multiple phones or emails), we want to keep the preferred
    // order.
    public static final int[] FIELD_ORDER = new int[ContactNoteDataField.ContactNoteDataFieldType.values().length];
    static {
        // Higher numbers sort first. Types not listed here, such as NOTE and FAX, keep the default
        // 0 and sort after ADDRESS.
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.NAME.ordinal()] = 6;
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.TITLE.ordinal()] = 5;
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.COMPANY.ordinal()] = 4;
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.EMAIL.ordinal()] = 3;
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.PHONE.ordinal()] = 2;
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.ADDRESS.ordinal()] = 1;
    }

    public static final Comparator<ContactNoteDataField> FIELD_ORDER_COMPARATOR =
            new Comparator<ContactNoteDataField>() {
                @Override
                public int compare(final ContactNoteDataField lhs, final ContactNoteDataField rhs) {
                    // Subtracting lhs from rhs puts higher ranks first. NAME (6) against PHONE (2)
                    // gives 2 - 6 = -4, so NAME comes first. Ranks stay within 0..6, so the
                    // subtraction cannot overflow.
                    return FIELD_ORDER[rhs.getType().ordinal()] - FIELD_ORDER[lhs.getType().ordinal()];
                }
            };

    // This list of labels is used when creating new ContactNoteDataFields - if they aren't set,
    // the label for the type will be initialized to the label on the view.  However, when creating
    // a new field, there is no view instance, so we'll initialize them to the values here.
    public static final Map<ContactNoteDataField.ContactNoteDataFieldType, String>
            DEFAULT_LABELS;

    static {
        // Types missing here, such as NAME, TITLE and COMPANY, look up as null, so
        // isDefaultLabelForType never matches them.
        HashMap<ContactNoteDataField.ContactNoteDataFieldType, String> labels =
                new HashMap<>();
        labels.put(ContactNoteDataField.ContactNoteDataFieldType.EMAIL, "email");
        labels.put(ContactNoteDataField.ContactNoteDataFieldType.PHONE, "phone");
        labels.put(ContactNoteDataField.ContactNoteDataFieldType.FAX, "fax");
        labels.put(ContactNoteDataField.ContactNoteDataFieldType.MOBILE, "mobile");
        labels.put(ContactNoteDataField.ContactNoteDataFieldType.TWITTER, "Twitter");
        labels.put(ContactNoteDataField.ContactNoteDataFieldType.WEIBO, "Weibo");
        labels.put(ContactNoteDataField.ContactNoteDataFieldType.LINKEDIN, "LinkedIn");
        labels.put(ContactNoteDataField.ContactNoteDataFieldType.FACEBOOK, "Facebook");
        labels.put(ContactNoteDataField.ContactNoteDataFieldType.ADDRESS, "Address");
        // Wrapped as unmodifiable so callers cannot change this shared static map.
        DEFAULT_LABELS = Collections.unmodifiableMap(labels);
    }

    /**
     * Holds the displayed value and state of a single contact field.
     */
    public class ContactHashValue
    {
        /**
         * Falls back to the enum name when no string resource exists for the type.
         */
        public String localizedName;
        /**
         * Null only while an entry is new. update() assigns it before the entry is read.
         */
        public ContactNoteDataField originalField;
        public String value;
        /**
         * Set by the text watcher on any edit. Once true, shouldKeepField() keeps this entry
         * through later update() calls.
         */
        public boolean userModified;
    }

    // maintain a map of these fields, so we can eliminate duplicates and
    // only allow values WE want to be displayed.
    public final Map<ContactNoteDataField.ContactNoteDataFieldType, List<ContactHashValue>> mContactHash;

    /**
     * Construct a helper for the given context/contact note data
     * @param ctx The context whence the creation happens
     * @param contactNoteData The underlying model containing the contact information
     */
    public CardscanFieldHelper(Context ctx, ContactNoteData contactNoteData) {
        // EnumMap iterates in enum declaration order, so the flattening in update() is
        // deterministic before the sort.
        mContactHash = new EnumMap<>(ContactNoteDataField.ContactNoteDataFieldType.class);
        // A null model or null field list leaves the map empty.
        update(ctx, contactNoteData);
    }

    public interface ProfilePictureCallback {
        void onProfilePictureDownloaded(Uri uri);
    }

    /**
     * Download the profile picture at the given url and send a callback when the download
     * has completed.
     * @param callback Callback to invoke with the location of the downloaded picture.
     */
    public final void downloadProfileImage(final @NonNull String url, final ProfilePictureCallback callback) {

        // The timestamp gives every download its own file, so earlier pictures are not
        // overwritten.
        final Uri downloadLocation = Utils.createNewFile("profilePic" + System.currentTimeMillis() + ".jpg",
                "image/jpeg", false);

        // Any failure here is only printed, and the callback is then never invoked.
        try {
            DownloadManagerImpl downloadManager = new DownloadManagerImpl(Global.defaultAccount(), 1,
                    getClass().getName());
            IDownloadNotification callback1 = getDownloadNotification(downloadLocation, callback);
            downloadManager.startAsyncDownloadExternalUrl(Uri.parse(url), downloadLocation.getPath(), callback1,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Get a notification object that filters on download progress and invokes the callback with
     * the expected information.
     * @param downloadLocation Download location of the picture
     * @param callback Callback to invoke when the downloading has completed
     * @return New IDownloadNotification object
     */
    public final IDownloadNotification getDownloadNotification(final Uri downloadLocation, final ProfilePictureCallback callback) {
        return new IDownloadNotification() {
            @Override
            public void notifyEvent(Uri downloadUri, int status, Object additionalData, long lastModified, Object[] arguments) {
                // 20 signals a completed download
                if (status == 20) {
                    // Every other status is ignored, so a download that never completes produces
                    // no callback.
                    callback.onProfilePictureDownloaded(downloadLocation);
                }
            }
        };
    }

    public class CardscanFieldMetaData {
        public ContactNoteDataField.ContactNoteDataFieldType type;
        public TextView valueText;
        public TextView labelView;

        private CardscanFieldMetaData() {}
    }

    public final CardscanFieldMetaData getMetaData(View v) {
        // Returns null for views whose tag was not set by getFieldView().
        return (CardscanFieldMetaData) v.getTag(CARDSCAN_META);
    }

    public final CardscanFieldMetaData getCardscanFieldMetaData(View v, int labelId, int valueId, ContactNoteDataField.ContactNoteDataFieldType type) {
        CardscanFieldMetaData md = new CardscanFieldMetaData();
        // findViewById() returns null when the id is absent, leaving the field null.
        md.labelView = (TextView) v.findViewById(labelId);
        md.valueText = (TextView) v.findViewById(valueId);
        md.type = type;

        return md;
    }

    /**
     * Is a label translated to the current language and can be compared directly
     * to a value in the DEFAULT_LABELS map?
     * @param label Label to compare
     * @param type Label type
     * @return True if the label matches the default label for the type, ignoring case.
     */
    public final boolean isDefaultLabelForType(String label, ContactNoteDataField.ContactNoteDataFieldType type) {
        // A null label never matches. Neither does any type with no entry in DEFAULT_LABELS.
        return label != null && label.equalsIgnoreCase(DEFAULT_LABELS.get(type));
    }

    /**
     * Does this field type allow multiple values?  Fields such as name allow only
     * one value, whereas things like email allow multiple values.
     */
    public static boolean allowsMultipleItems (ContactNoteDataField.ContactNoteDataFieldType type) {

        // A null type is treated as single-valued.
        if (type == null) {
            return false;
        }

        switch (type) {
            case NAME:
            case COMPANY:
            case TITLE:
            case LINKEDIN:
            case FACEBOOK:
            case NOTE:
                return false;
            case ADDRESS:
            case EMAIL:
            case PHONE:
            case FAX:
            case MOBILE:
            case WEB:
            case URL:
            case TWITTER:
            case PICTURE_URL:
            case WEIBO:
                return true;
            default:
                // New enum constants must be added to one of the groups above. Otherwise update()
                // and findContactHashValueInList() throw for them.
                throw new NotImplementedError("Type " + type + " not implemented");
        }
    }

    /**
     * Determine if the field should be preserved, such as during a rebuild operation.
     */
    public static boolean shouldKeepField (ContactHashValue chv) {

        // User edits always survive a rebuild.
        if (chv.userModified) {
            return true;
        }

        ContactNoteDataField f = chv.originalField;

        // Card-scan results are kept too. A fresh entry has a null originalField and is not kept,
        // so update() fills it in.
        return f instanceof ContactNoteDataCardScanField
                || (f != null && f.getSource() == ContactNoteDataField.ContactNoteDataFieldSourceType.BUSINESS_CARD);

    }

    public static boolean shouldOverrideField (ContactNoteDataField originalField, ContactNoteDataField newField) {
        // The replacement needs card-scan fields on both sides, a single-valued type and a
        // strictly higher new weight. With equal weights the original stays.
        return originalField instanceof ContactNoteDataCardScanField &&
                newField instanceof ContactNoteDataCardScanField &&
                newField.getType() == newField.getType() &&
                !allowsMultipleItems(newField.getType()) &&
                ((ContactNoteDataCardScanField) originalField).getWeight() < ((ContactNoteDataCardScanField) newField).getWeight();
    }

    /**
     * Find the contact hash value in the given list.  If the field type does not allow
     * multiple values, the first item in the list will be returned.
     * @param list List to search in.
     * @param field Field to find
     */
    public static ContactHashValue findContactHashValueInList(@NonNull List<ContactHashValue> list, @NonNull ContactNoteDataField field) {
        // An empty list yields null, which makes update() create a new entry.
        if (list.isEmpty()) {
            return null;
        }

        if (!allowsMultipleItems(field.getType())) {
            // Single-valued types hold at most one entry, so that entry is the match whatever the
            // field's value.
            return list.get(0);
        } else {
            for (ContactHashValue node : list) {
                // Multi-valued types match by equals() on the stored field. Entries without a
                // field are skipped.
                if (node.originalField != null && node.originalField.equals(field)) {
                    return node;
                }
            }
        }

        return null;
    }

    /**
     * Add a profile picture to the given view.
     * @param ctx Context
     * @param v View to add the picture to
     * @return The resulting profile picture view
     */
    public static AvatarImageView addProfilePicture(Context ctx, View v) {
        // The view must contain this id as a LinearLayout, or the cast or addView() fails.
        LinearLayout container = (LinearLayout) v.findViewById(R.id.cardscan_editor_item_container);
        int size = ctx.getResources().getDimensionPixelSize(R.dimen.cardscan_profile_picture_size);
        int padding = ctx.getResources().getDimensionPixelOffset(R.dimen.cardscan_item_padding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // Weight 0 keeps the picture at its fixed size instead of taking leftover width.
        layoutParams.weight = 0;
        layoutParams.setMargins(padding, 0, 0, 0);
        AvatarImageView profilePicture = new AvatarImageView(ctx);
        profilePicture.setId(R.id.cardscan_profile_picture);
        profilePicture.setOval(true);
        profilePicture.setLayoutParams(layoutParams);

        container.addView(profilePicture);

        return profilePicture;
    }

    /**
     * Fit the given image view's height to match the content aspect ratio, for a max height of
     * half the view's width
     * @param v View to change
     * @param loc Location of the image
     */
    public static void fitImageViewToWidth(final View v, final Uri loc) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The width is still 0 before the first layout pass, so wait for a later pass.
                if (v.getMeasuredWidth() == 0) {
                    return;
                }

                // Removed once a width is known, so the resize runs only once.
                ViewUtil.removeOnGlobalLayoutListener(v.getViewTreeObserver(), this);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decodes only the dimensions, without allocating the bitmap's pixels.
                opts.inJustDecodeBounds = true;

                ContentResolver resolver = v.getContext().getContentResolver();
                InputStream stream = null;

                try {
                    stream = resolver.openInputStream(loc);
                    BitmapFactory.decodeStream(stream, null, opts);

                    // A 400x300 image gives 0.75, capped to 0.5. A 1000 px wide view then gets
                    // height 500. A 400x100 image gives 0.25, so height 250.
                    float h = ((float) opts.outHeight / (float) opts.outWidth);
                    if (h > 0.5f) {
                        h = 0.5f;
                    }

                    int newH = (int) (v.getMeasuredWidth() * h);
                    // Leaves the height unchanged when the result is not positive.
                    if (newH > 0) {
                        ViewGroup.LayoutParams p = v.getLayoutParams();
                        p.height = newH;
                        v.requestLayout();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    IoUtil.close(stream);
                }
            }
        });
    }

    /**
     * Create a contact note data model with the minimum value list.
     * Mostly used for manual entry.
     */
    public static ContactNoteData getEmptyContactNoteData() {

        ArrayList<ContactNoteDataField> fields = new ArrayList<>();
        for (ContactNoteDataField.ContactNoteDataFieldType type : MINIMUM_FIELDS) {
            // Every minimum field starts with an empty value and no label.
            fields.add(new ContactNoteDataField(type, null, null, ""));
        }
        return new ContactNoteData(fields);
    }

    public static String getFieldTypeLabel(Context ctx, ContactNoteDataField.ContactNoteDataFieldType type) {

        Resources r = ctx.getResources();
        switch (type) {
            case NAME:
                return r.getString(R.string.cardscan_contactfield_name);
            case ADDRESS:
                return r.getString(R.string.cardscan_contactfield_address);
            case COMPANY:
                return r.getString(R.string.cardscan_contactfield_company);
            case EMAIL:
                return r.getString(R.string.cardscan_contactfield_email);
            case PHONE:
                return r.getString(R.string.cardscan_contactfield_phone);
            case FAX:
                return r.getString(R.string.cardscan_contactfield_fax);
            case MOBILE:
                return r.getString(R.string.cardscan_contactfield_mobile);
            case TITLE:
                return r.getString(R.string.cardscan_contactfield_title);
            case WEB:
                return r.getString(R.string.cardscan_contactfield_web);
            case URL:
                return r.getString(R.string.cardscan_contactfield_url);
            case TWITTER:
                return r.getString(R.string.cardscan_contactfield_twitter);
            case PICTURE_URL:
                return r.getString(R.string.cardscan_contactfield_picture_url);
            case WEIBO:
                return r.getString(R.string.cardscan_contactfield_weibo);
            case LINKEDIN:
                return r.getString(R.string.cardscan_contactfield_linkedin);
            case FACEBOOK:
                return r.getString(R.string.cardscan_contactfield_facebook);
            case NOTE:
                return r.getString(R.string.cardscan_contactfield_note);
            default:
                // Unlisted types return null, and update() then uses the enum name.
                return null;
        }
    }

    /**
     * Send a LinkedIn connect request.  If successful, invoke the Runnable.
     */
    public void sendLinkedInConnectRequest(@NonNull CardScanManager csm, String formattedId, String firstName, String lastName, final Runnable onSuccess) {
        SocialSearchManager socialSearchManager = csm.getSocialSearchManager();
        // Without a social search manager nothing happens: no toast and no callback.
        if (socialSearchManager != null) {
            socialSearchManager.sendInvitationByFormattedID(formattedId, firstName, lastName, new SocialSearchManager.ILinkedInInvitationCallback() {
                @Override
                public void onLinkedInInvitationSent(boolean success, LinkedInError error) {
                    // Success needs both the flag and the absence of an error. Anything else shows
                    // the failure toast.
                    if (success && error == null) {
                        ToastUtils.showToast(R.string.linkedin_connect_sent, Toast.LENGTH_SHORT);
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    } else {
                        ToastUtils.showToast(R.string.linkedin_connect_failed, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Create a new TextWatcher for the given field that sets its value on the given
     * field param when text is changed.
     * @return New TextWatcher
     */
    public TextWatcher getFieldTextWatcher (
            final ContactNoteDataField field,
            final ContactHashValue chv) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Writes straight into the model field on every change. Marking the entry as
                // user-modified stops update() from overwriting the edit.
                field.setValue(text);
                if (chv != null) {
                    chv.value = text;
                    chv.userModified = true;
                }
            }
        };
    }

    public View getFieldView (
            LayoutInflater inflater,
            ContactNoteDataField field,
            Integer layoutId,
            int labelId,
            int valueId) {

        // A null layout id produces no view.
        if (layoutId == null ) {
            return null;
        }

        View v = inflater.inflate(layoutId, null);
        TextView label = (TextView) v.findViewById(labelId);
        TextView value = (TextView) v.findViewById(valueId);

        // A single-valued type maps to its only entry even when that entry holds a different field
        // than the one passed in.
        ContactHashValue chv = findContactHashValueInList(mContactHash.get(field.getType()), field);
        if (chv != null && label != null) {
            // A custom label is shown lowercased. A default label is replaced by the localized
            // type name.
            if (field.getLabel() != null && !isDefaultLabelForType(field.getLabel(), field.getType())) {
                label.setText(field.getLabel().toLowerCase());
            } else {
                label.setText(chv.localizedName);
            }
        }

        if (value != null && chv != null) {
            // The value is also set as the hint, so clearing the text still shows the original
            // value greyed out.
            value.setHint(chv.value);
            value.setText(chv.value);
            // The watcher edits the entry's stored field, which may not be the field passed in.
            value.addTextChangedListener(getFieldTextWatcher(chv.originalField, chv));
        }

        // getMetaData() and setTextFocusListener() depend on this tag.
        v.setTag(CARDSCAN_META, getCardscanFieldMetaData(v, labelId, valueId, field.getType()));
        return v;
    }

    /**
     * Get the value for the given field type.
     * @param type Field type to look up
     * @return List of hash values associated with the field type (will be length one for single items)
     */
    public List<ContactHashValue> getValues(ContactNoteDataField.ContactNoteDataFieldType type) {
        // Returns the map's own list, or null for a type never added.
        return mContactHash.get(type);
    }

    /**
     * Get the resulting URI for the ENML content.  It will be stored in the unsaved
     * notes path.
     * @param csm Cardscan manager to generate the ENML
     * @param contactNoteData Model containing the ENML's data
     * @return Uri for the generated ENML
     * @throws IOException
     */
    public Uri getUriForENML(@NonNull CardScanManager csm, ContactNoteData contactNoteData) throws IOException {
        String enmlTxt = csm.generateContactNoteENML(contactNoteData);
        String f = Global.file().getUnsavedNotesPath();
        // The fixed file name means each call overwrites the previous output.
        File outFile = new File(f, "bizcard.xml");
        FileUtils.saveToFile(outFile.getAbsolutePath(), enmlTxt);
        return Uri.fromFile(outFile);
    }

    /**
     * Pick out a profile picture from the profile image urls of the given model.
     * @param contactNoteData Model containing the profile image urls
     * @param callback Download file when the callback is invoked
     */
    public void getProfilePictureUri(ContactNoteData contactNoteData, ProfilePictureCallback callback) {
        final List<String> profileImageUrls = contactNoteData.getProfileImageUrls();

        String url = null;
        // The first non-empty url wins. Later ones are ignored.
        for (String potentialUrl : profileImageUrls) {
            if (!TextUtils.isEmpty(potentialUrl)) {
                url = potentialUrl;
                break;
            }
        }

        if (url != null) {
            downloadProfileImage(url, callback);
        } else {
            // Callers get null when there is nothing to download.
            callback.onProfilePictureDownloaded(null);
        }
    }

    /**
     * Add the minimum fields that are uniquely present in
     * minimumFields.
     */
    public final void checkMinimumFields (ContactNoteData contactNoteData) {

        // Add minimum fields if need be
        boolean add;
        // A type counts as present even if its value is empty. Only fully absent types are added.
        for (ContactNoteDataField.ContactNoteDataFieldType type : MINIMUM_FIELDS) {

            add = true;

            if (contactNoteData != null) {

                for (ContactNoteDataField field : contactNoteData.getFields()) {
                    if (field.getType() == type) {
                        add = false;
                        break;
                    }
                }
            }

            if (add) {
                ContactNoteDataField field = new ContactNoteDataField(type, null, null, "");
                // A null model gets nothing.
                if (contactNoteData != null) {
                    contactNoteData.addField(field);
                }
            }
        }
    }

    public final void validateDuplicateFields(ContactNoteData contactNoteData) {
        // Validate weights and remove duplicate fields.
        Map<ContactNoteDataField.ContactNoteDataFieldType, ContactNoteDataCardScanField> validateMap = new HashMap<>();

        List<ContactNoteDataField> toRemove = new ArrayList<>();
        for (ContactNoteDataField f : contactNoteData.getFields()) {
            if (f instanceof ContactNoteDataCardScanField) {
                ContactNoteDataCardScanField csf = (ContactNoteDataCardScanField) f;

                // Only NAME, COMPANY and TITLE card-scan fields are deduplicated. Plain fields and
                // other types are left as they are.
                switch (f.getType()) {
                    case NAME:
                    case COMPANY:
                    case TITLE:
                        // Preserve the highest weight.
                        ContactNoteDataCardScanField old = validateMap.get(f.getType());
                        if (old != null) {
                            // On a tie the earlier field stays and the later one is dropped.
                            if (csf.getWeight() > old.getWeight()) {
                                toRemove.add(old);
                                validateMap.put(f.getType(), csf);
                            } else {
                                toRemove.add(csf);
                            }
                        } else {
                            validateMap.put(f.getType(), csf);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Removal happens after the loop so the field list is not changed while it is iterated.
        contactNoteData.removeFields(toRemove);
    }

    public void validateFields(ContactNoteData contactNoteData) {
        // Added minimum fields are plain fields, so the dedupe step never removes them.
        checkMinimumFields(contactNoteData);
        validateDuplicateFields(contactNoteData);
    }

    /**
     * Set the given view's value text focus change listener.
     * @param view View that contains the value text.
     */
    public void setTextFocusListener(View view, View.OnFocusChangeListener l) {
        CardscanFieldMetaData md = getMetaData(view);
        // The view must come from getFieldView(). Otherwise the metadata is null.
        md.valueText.setOnFocusChangeListener(l);
    }

    /**
     * Update the ContactNoteData object and the mContactHash object with the given
     * ContactNoteData instance.
     * @param context Context for retrieving localized names
     * @param contactNoteData Model that will be set for mContactHash's values
     */
    public void update(Context context, ContactNoteData contactNoteData) {
        // A null model or null field list leaves both the model and the map unchanged.
        if (contactNoteData == null || contactNoteData.getFields() == null) {
            return;
        }

        // Add all hadn't-been-added values to set
        for (ContactNoteDataField field : contactNoteData.getFields()) {

            List<ContactHashValue> values = mContactHash.get(field.getType());
            if (values == null) {
                values = new ArrayList<>();
                mContactHash.put(field.getType(), values);
            }

            ContactHashValue chv = findContactHashValueInList(values, field);
            if (chv == null) {
                chv = new ContactHashValue();
                values.add(chv);
            }

            // Preserve fields that are user-modified
            if (!shouldKeepField(chv) || shouldOverrideField(chv.originalField, field)) {

                // This branch runs for new entries, unkept entries and card-scan fields with a
                // higher weight.
                chv.value = field.getValue();
                chv.localizedName = getFieldTypeLabel(context, field.getType());
                if (TextUtils.isEmpty(chv.localizedName)) {
                    chv.localizedName = field.getType().toString();
                }

                // Unlabelled fields take the localized name, which is what getFieldView() later
                // shows.
                if (field.getLabel() == null) {
                    field.setLabel(chv.localizedName);
                }

                chv.originalField = field;
            }
        }

        // Flatten the field array.
        ArrayList<ContactNoteDataField> fields = new ArrayList<>(mContactHash.size());
        // Only each entry's stored field is emitted. Two NAME fields collapse into one, and
        // entries from earlier update() calls stay in the output.
        for (List<ContactHashValue> hashValues : mContactHash.values()) {
            for (ContactHashValue hashValue : hashValues) {
                fields.add(hashValue.originalField);
            }
        }

        // Collections.sort is stable, so fields of equal rank keep their map order, for example
        // several emails.
        Collections.sort(fields, FIELD_ORDER_COMPARATOR);

        // The model is rewritten to match the hash exactly.
        contactNoteData.replaceAllFields(fields);
    }
}
