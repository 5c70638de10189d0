/*
 * Static helpers for assembling business-card contact data. mergeAndSort combines a previous and a
 * new ContactNoteData field by field, using shouldKeepField, shouldOverrideField and
 * canSourceBeOverwritten to pick the survivor when both hold the same type. It then fills empty
 * labels, orders the fields by FIELD_ORDER and runs validateFields, which adds missing
 * MINIMUM_FIELDS and drops duplicates. The remaining helpers map field types to localized labels
 * and IME input types, and hand contact data to the contacts app.
 */
package com.evernote.cardscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.CommonIntentActionUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

/**
 * Utility class to handle edge-cases in the creation Cardscan Drafts.
 */
public final class CardscanUtil {

    public static final Logger LOGGER = Logger.getLogger("CardscanUtil");

    /**
     * These are the minimum fields needed to create a business card. Make sure EmptyMinimumFields are added
     * to notes when needed.
     */
    public static final ContactNoteDataField.ContactNoteDataFieldType[] MINIMUM_FIELDS = new ContactNoteDataField
            .ContactNoteDataFieldType[] {
            ContactNoteDataField.ContactNoteDataFieldType.NAME,
            ContactNoteDataField.ContactNoteDataFieldType.TITLE,
            ContactNoteDataField.ContactNoteDataFieldType.COMPANY,
            ContactNoteDataField.ContactNoteDataFieldType.EMAIL,
            ContactNoteDataField.ContactNoteDataFieldType.PHONE,
            ContactNoteDataField.ContactNoteDataFieldType.NOTE};

    /**
     * Comparator to sort fields by a specified order
     */
    public static final Comparator<ContactNoteDataField> FIELD_ORDER_COMPARATOR = new Comparator<ContactNoteDataField>() {
        @Override
        public int compare(ContactNoteDataField first, ContactNoteDataField second) {
            // Subtracting first from second sorts in descending weight: NAME (6), TITLE (5),
            // COMPANY (4), EMAIL (3), PHONE (2), ADDRESS (1). Every type without a weight gets 0
            // and goes last. Collections.sort is stable, so fields of equal weight keep their
            // relative order.
            return (CardscanUtil.FIELD_ORDER[second.getType().ordinal()] - CardscanUtil.FIELD_ORDER[first.getType()
                    .ordinal()]);
        }
    };

    /**
     * The field order is calculated with this array, with higher numbers being higher on the note.
     */
    public static final int[] FIELD_ORDER = new int[ContactNoteDataField.ContactNoteDataFieldType
            .values().length];

    static {
        // Any type not assigned here keeps the array default of 0. That includes NOTE, although
        // NOTE is one of MINIMUM_FIELDS.
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.NAME.ordinal()] = 6;
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.TITLE.ordinal()] = 5;
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.COMPANY.ordinal()] = 4;
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.EMAIL.ordinal()] = 3;
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.PHONE.ordinal()] = 2;
        FIELD_ORDER[ContactNoteDataField.ContactNoteDataFieldType.ADDRESS.ordinal()] = 1;
    }

    /**
     * Fields from these sources are allowed to be overwritten.
     */
    public static boolean canSourceBeOverwritten(final ContactNoteDataField.ContactNoteDataFieldSourceType s) {
        // only "low-fidelity" fields can be overwritten
        return s == ContactNoteDataField.ContactNoteDataFieldSourceType.ADDRESS_BOOK
                || s == ContactNoteDataField.ContactNoteDataFieldSourceType.SNS_LINKEDIN
                || s == ContactNoteDataField.ContactNoteDataFieldSourceType.SNS_FACEBOOK;
    }

    /**
     * Adds an empty, labelled field for every type of MINIMUM_FIELDS that the object does not have yet.
     */
    public static void checkMinimumFields(@NonNull final ContactNoteData result) {
        // A type counts as present if any field of that type exists, even one with an empty value.
        // Missing ones are appended at the end of the list with an empty value and the localized
        // label.
        for (ContactNoteDataField.ContactNoteDataFieldType typeToCheck : MINIMUM_FIELDS) {
            ContactNoteDataField foundField = findField(result, typeToCheck);

            if (foundField == null) {
                final ContactNoteDataField field = new ContactNoteDataField(
                        typeToCheck,
                        null,
                        CardscanUtil.getFieldTypeLabel(typeToCheck),
                        "");
                result.addField(field);
            }
        }
    }

    /**
     * A linear scan that returns the first field in list order with the given type, or null when
     * none matches.
     */
    public static ContactNoteDataField findField(ContactNoteData data,
                                                 ContactNoteDataField.ContactNoteDataFieldType fieldType) {
        Collection<ContactNoteDataField> allFields = data.getFields();
        for (ContactNoteDataField field : allFields) {
            if (field.getType() == fieldType) {
                return field;
            }
        }
        return null;
    }

    /**
     * This method returns a ContactNoteData object holding the empty minimum fields.
     */
    public static ContactNoteData getEmptyMinimumData() {
        return new ContactNoteData(getEmptyMinimumFields());
    }

    /**
     * These fields carry a null label, unlike the ones checkMinimumFields adds. mergeAndSort fills
     * them through getFieldTypeLabel.
     */
    public static Collection<ContactNoteDataField> getEmptyMinimumFields() {
        ArrayList<ContactNoteDataField> fields = new ArrayList<>();

        for (ContactNoteDataField.ContactNoteDataFieldType fieldType : MINIMUM_FIELDS) {
            fields.add(new ContactNoteDataField(fieldType, null, null, ""));
        }

        return fields;
    }

    public static String getFieldTypeLabel(ContactNoteDataField.ContactNoteDataFieldType ft) {
        // Labels come from the application context's resources, so they follow the app's current
        // locale.
        Context c = Evernote.getEvernoteApplicationContext();
        Resources r = c.getResources();

        switch (ft) {
            case NAME:
                return r.getString(R.string.cardscan_contactfield_name);
            case URL:
                return r.getString(R.string.cardscan_contactfield_url);
            case WEB:
                return r.getString(R.string.cardscan_contactfield_web);
            case COMPANY:
                return r.getString(R.string.cardscan_contactfield_company);
            case TITLE:
                return r.getString(R.string.cardscan_contactfield_title);
            case ADDRESS:
                return r.getString(R.string.cardscan_contactfield_address);
            case EMAIL:
                return r.getString(R.string.cardscan_contactfield_email);
            case PHONE:
                return r.getString(R.string.cardscan_contactfield_phone);
            case FAX:
                return r.getString(R.string.cardscan_contactfield_fax);
            case MOBILE:
                return r.getString(R.string.cardscan_contactfield_mobile);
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
                // Any type without a dedicated string falls back to its enum name, lowercased in
                // the default locale.
                return ft.toString().toLowerCase(Locale.getDefault());
        }
    }

    public static int getImeForType(@Nullable ContactNoteDataField.ContactNoteDataFieldType fieldType) {
        // A null type, and any type without a case below, gets TYPE_NULL.
        if (fieldType == null) {
            return EditorInfo.TYPE_NULL;
        }

        switch (fieldType) {
            case NAME:
            case COMPANY:
            case TITLE:
            case TWITTER:
            case WEIBO:
            case LINKEDIN:
            case FACEBOOK:
            case NOTE:
                return EditorInfo.TYPE_CLASS_TEXT;
            case EMAIL:
                // Combines the text class with a variation bit so the keyboard suits the field,
                // e.g. an email layout.
                return EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case PHONE:
            case FAX:
            case MOBILE:
                return EditorInfo.TYPE_CLASS_PHONE;
            case URL:
            case WEB:
            case PICTURE_URL:
                return EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_URI;
            case ADDRESS:
                return EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
        }

        return EditorInfo.TYPE_NULL;
    }

    /**
     * Returns a fresh minimum card when both inputs are null. With only newCard it reuses newCard,
     * and with only lastCard it reuses lastCard; in both cases it merges nothing. When both are
     * given, lastCard is the object mutated and returned.
     */
    public static ContactNoteData mergeAndSort(ContactNoteData lastCard, ContactNoteData newCard) {
        List<ContactNoteDataField> fields;
        ContactNoteData card;
        boolean simpleMerge = false;
        if (lastCard == null && newCard == null) {
            fields = new ArrayList<>(getEmptyMinimumFields());
            card = new ContactNoteData(fields);
            simpleMerge = true;
        } else if (lastCard == null) {
            fields = new ArrayList<>(newCard.getFields());
            card = newCard;
            simpleMerge = true;
        } else {
            fields = new ArrayList<>(lastCard.getFields());
            card = lastCard;
            simpleMerge = newCard == null;
        }
        //merge fields if necessary
        if (simpleMerge == false) {
            for (ContactNoteDataField newField : newCard.getFields()) {
                ContactNoteDataField existingField = findField(card, newField.getType());
                if (existingField == null) {
                    fields.add(newField);
                } else if (shouldKeepField(newField) || !shouldOverrideField(newField, existingField)) {
                    fields.remove(existingField);
                    fields.add(newField);
                }
            }
        }

        // if a Fields .getLabel() function returns the empty string, replace the label with
        //   a label based on the field type.
        for (ContactNoteDataField field : fields) {
            // TextUtils.isEmpty treats null and "" alike, so both kinds of unlabelled field get
            // the localized type label.
            if (TextUtils.isEmpty(field.getLabel())) {
                field.setLabel(getFieldTypeLabel(field.getType()));
            }
        }

        // The list is sorted before validateFields runs. Any minimum field that validateFields
        // adds is therefore appended after the sorted fields.
        Collections.sort(fields, FIELD_ORDER_COMPARATOR);
        card.replaceAllFields(fields);
        validateFields(card);
        return card;
    }
    public static void saveToContacts(@NonNull final Activity context, @NonNull final ContactNoteData data) {
        // Any Throwable from building or starting the intent is logged and shown as a short toast
        // rather than thrown.
        try {
            CommonIntentActionUtil intentUtil = new CommonIntentActionUtil(context);
            Intent intent = intentUtil.getAddToContactsIntent(data);
            context.startActivity(intent);
        } catch (Throwable t) {
            LOGGER.error("Error launching contacts app", t);
            ToastUtils.showToast(R.string.add_to_contacts_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns true if the field comes from a card scan, was modified by the user or has a business card source.
     */
    public static boolean shouldKeepField(@Nullable ContactNoteDataField oldField) {
        // A null field is never kept.
        if (oldField == null) {
            return false;
        }
        return (oldField instanceof ContactNoteDataCardScanField)
                || oldField.isUserModified()
                || oldField.getSource() == ContactNoteDataField.ContactNoteDataFieldSourceType.BUSINESS_CARD;
    }

    /**
     * Compares newField and oldField by value, field source and weight; a true result keeps oldField in
     * mergeAndSort.
     */
    public static boolean shouldOverrideField(@Nullable ContactNoteDataField newField,
                                              @Nullable ContactNoteDataField oldField) {
        // A true result means the old field wins. The checks run in order: no old field gives
        // false, no new field gives true, an empty old value gives false, and an empty new value
        // gives true. For example, old "" against new "x" gives false, while old "x" against new
        // "" gives true.
        if (oldField == null) {
            return false;
        }
        if (newField == null) {
            return true;
        }
        if (TextUtils.isEmpty(oldField.getValue())) {
            return false;
        }
        if (TextUtils.isEmpty(newField.getValue())) {
            return true;
        }
        // When both sources are low-fidelity (address book, LinkedIn or Facebook), the old value
        // stays.
        if (canSourceBeOverwritten(newField.getSource()) && canSourceBeOverwritten(oldField.getSource())) {
            return true;
        }
        // This applies only when both fields are card-scan fields. With weights new 2 and old 5,
        // the old field is kept; with equal weights the result falls through to false.
        if ((newField instanceof ContactNoteDataCardScanField && oldField instanceof ContactNoteDataCardScanField)
                && (((ContactNoteDataCardScanField) newField).getWeight()
                < ((ContactNoteDataCardScanField) oldField).getWeight())) {
            // the old detection has the higher weight
            return true;
        }
        return false;
    }

    /**
     * Keeps the first NAME in list order and removes every URL and WEB field. For COMPANY and
     * TITLE it compares only card-scan fields: with weights 2 then 5 the first is dropped, and on
     * a tie the earlier one stays. Other types, and non-card-scan company or title fields, are
     * never removed.
     */
    public static void validateDuplicateFields(@NonNull ContactNoteData contactNoteData) {
        EnumMap<ContactNoteDataField.ContactNoteDataFieldType, ContactNoteDataField> map = new EnumMap<>
                (ContactNoteDataField.ContactNoteDataFieldType.class);
        List<ContactNoteDataField> fieldsToRemove = new ArrayList<>();
        for (ContactNoteDataField field : contactNoteData.getFields()) {
            switch (field.getType()) {
                case NAME:
                    if (map.get(ContactNoteDataField.ContactNoteDataFieldType.NAME) == null) {
                        map.put(ContactNoteDataField.ContactNoteDataFieldType.NAME, field);
                    } else {
                        fieldsToRemove.add(field);
                    }
                    break;
                case URL:
                case WEB:
                    //Remove web fields
                    fieldsToRemove.add(field);
                    break;
                case COMPANY:
                case TITLE:
                    //If we get two different data fields for title/company, take the one with the highest weight
                    if (field instanceof ContactNoteDataCardScanField) {
                        ContactNoteDataCardScanField cardScanField = (ContactNoteDataCardScanField) field;
                        ContactNoteDataField mapField = map.get(field.getType());
                        if (mapField instanceof ContactNoteDataCardScanField) {
                            if (cardScanField.getWeight() > ((ContactNoteDataCardScanField) mapField).getWeight()) {
                                fieldsToRemove.add(mapField);
                                map.put(field.getType(), cardScanField);
                            } else {
                                fieldsToRemove.add(cardScanField);
                            }
                        } else {
                            map.put(field.getType(), cardScanField);
                        }
                    }
                    break;
            }
        }
        // Removal happens after the loop because getFields is an unmodifiable view that cannot be
        // changed while iterating. The actual removal uses equals-based removeAll.
        contactNoteData.removeFields(fieldsToRemove);
    }

    public static void validateFields(@NonNull ContactNoteData contactNoteData) {
        //Enforce the minimum field requirements
        checkMinimumFields(contactNoteData);

        // Minimum fields are added first. Since they are added only for absent types, the
        // duplicate pass never removes them.
        validateDuplicateFields(contactNoteData);
    }
}
