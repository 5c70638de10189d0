/*
 * Looks up a device contact by email address through the Android contacts provider and gathers its
 * details into an AddressBookProfileInfo. The search takes two queries: the first turns the email
 * into a contact lookup key, and the second reads every data row under that key. Each row is then
 * dispatched on its MIME type to fill in names, phones, emails, organization, website, address and
 * avatar URIs. Both cursors are closed in finally blocks, and a miss yields an empty profile
 * rather than null.
 */
package com.evernote.cardscan.addressbook;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.evernote.cardscan.socialsearch.EmailItem;
import com.evernote.cardscan.socialsearch.PhoneNumber;
import com.evernote.cardscan.socialsearch.SocialSearchResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.vrallev.android.cat.Cat;

public class AddressBookSearcher {

    /**
     * Only the lookup key column is read from this projection; the id and contact id columns are
     * fetched but not used.
     */
    public static final String[] EMAIL_PROJECTION = new String[]{
            CommonDataKinds.Email._ID,
            CommonDataKinds.Email.LOOKUP_KEY,
            CommonDataKinds.Email.CONTACT_ID};

    /**
     * Data rows keep their payload in the generic DATA1 to DATA15 columns, whose meaning depends
     * on MIMETYPE, so all of them are fetched. The typed column constants in the switch below pick
     * out the right one for each kind.
     */
    public static final String[] ALL_DATA_PROJECTION = new String[]{
            Data._ID,
            Data.CONTACT_ID,
            Data.MIMETYPE,
            Data.DATA1,
            Data.DATA2,
            Data.DATA3,
            Data.DATA4,
            Data.DATA5,
            Data.DATA6,
            Data.DATA7,
            Data.DATA8,
            Data.DATA9,
            Data.DATA10,
            Data.DATA11,
            Data.DATA12,
            Data.DATA13,
            Data.DATA14,
            Data.DATA15
    };

    /**
     * Matches every data row of one aggregated contact; the lookup key is bound as the single
     * selection argument.
     */
    public static final String SELECTION = Data.LOOKUP_KEY + " = ?";

    /**
     * Used to reach the content resolver for both queries and the resources for localized type
     * labels.
     */
    public final Context mContext;

    public AddressBookSearcher(Context context) {
        mContext = context;
    }

    /**
     * Never returns null: the caller gets an empty profile when the email matches no contact or
     * encoding fails, and a filled one otherwise.
     */
    public AddressBookProfileInfo searchContactsByEmail(String email) {
        AddressBookProfileInfo abpi = new AddressBookProfileInfo();

        // Get lookup key by email
        String lookupKey = null;
        try {
            // The email is URL-encoded before it is appended as a path segment, so characters such
            // as + or @ survive in the filter URI. UTF-8 is a charset every Java runtime must
            // support, so the catch below is not expected to fire.
            Uri emailUri = Uri.withAppendedPath(
                    ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                    URLEncoder.encode(email, "UTF-8"));
            Cursor emailCur = null;
            try {
                emailCur = mContext.getContentResolver()
                        .query(emailUri, EMAIL_PROJECTION, null, null, null);
                if (emailCur != null && emailCur.getCount() > 0) {
                    // If several rows match the email, the loop keeps overwriting, so the last
                    // row's lookup key is the one used.
                    while (emailCur.moveToNext()) {
                        lookupKey = emailCur.getString(emailCur.getColumnIndex(
                                CommonDataKinds.Email.LOOKUP_KEY));
                    }
                }
            } finally {
                if (emailCur != null) {
                    emailCur.close();
                }
            }
        } catch (UnsupportedEncodingException e) {
            Cat.e(e);
        }

        // With no lookup key the second query is skipped entirely and the empty profile is
        // returned.
        if (lookupKey == null) {
            return abpi;
        }

        // Get contact profile information by the given lookup key
        Cursor dataCur = null;
        try {
            dataCur = mContext.getContentResolver().query(Data.CONTENT_URI,
                    ALL_DATA_PROJECTION, SELECTION, new String[]{lookupKey}, null);
            if (dataCur != null && dataCur.getCount() > 0) {
                while (dataCur.moveToNext()) {
                    String mimeType = dataCur.getString(dataCur.getColumnIndex(
                            Data.MIMETYPE));
                    // Rows without a MIME type cannot be classified and are skipped.
                    if (TextUtils.isEmpty(mimeType)) {
                        continue;
                    }
                    switch (mimeType) {
                        // A contact with several name rows keeps only the last one read, because
                        // each row overwrites the field. The same holds for organization, website
                        // and address below.
                        case CommonDataKinds.StructuredName
                                .CONTENT_ITEM_TYPE:
                            abpi.firstName = dataCur.getString(dataCur.getColumnIndex(
                                    CommonDataKinds.StructuredName.GIVEN_NAME));
                            abpi.lastName = dataCur.getString(dataCur.getColumnIndex(
                                    CommonDataKinds.StructuredName.FAMILY_NAME));
                            break;
                        case CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                            String number = dataCur.getString(dataCur.getColumnIndex(
                                    CommonDataKinds.Phone.NUMBER));
                            // Numbers that containsPhoneNumber already reports as present are
                            // dropped, so the first row's label is the one kept.
                            if (!abpi.containsPhoneNumber(number)) {
                                int type = dataCur.getInt(dataCur.getColumnIndex(
                                        CommonDataKinds.Phone.TYPE));
                                String label = dataCur.getString(dataCur.getColumnIndex(
                                        CommonDataKinds.Phone.LABEL));
                                // getTypeLabel turns the numeric type into a localized label, and
                                // uses the stored custom label when the type is the custom one.
                                String label_string = (String) CommonDataKinds.Phone.getTypeLabel(
                                        mContext.getResources(), type, label);
                                abpi.phoneNumbers.add(new PhoneNumber(
                                        number, label_string,
                                        SocialSearchResult.SocialSearchSource.ADDRESSBOOK));
                            }
                            break;
                        case CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                            String emailAddr = dataCur.getString(dataCur.getColumnIndex(
                                    CommonDataKinds.Email.ADDRESS));
                            // Emails are de-duplicated the same way as phone numbers, through
                            // containsEmail.
                            if (!abpi.containsEmail(emailAddr)) {
                                int type = dataCur.getInt(dataCur.getColumnIndex(
                                        CommonDataKinds.Email.TYPE));
                                String label = dataCur.getString(dataCur.getColumnIndex(
                                        CommonDataKinds.Email.LABEL));
                                String label_string = (String) CommonDataKinds.Email.getTypeLabel(
                                        mContext.getResources(), type, label);
                                abpi.emails.add(new EmailItem(
                                        emailAddr, label_string,
                                        SocialSearchResult.SocialSearchSource.ADDRESSBOOK));
                            }
                            break;
                        case CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                            abpi.jobTitle = dataCur.getString(dataCur.getColumnIndex(
                                    CommonDataKinds.Organization.TITLE));
                            abpi.company = dataCur.getString(dataCur.getColumnIndex(
                                    CommonDataKinds.Organization.COMPANY));
                            break;
                        case CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                            abpi.website = dataCur.getString(dataCur.getColumnIndex(
                                    CommonDataKinds.Website.URL));
                            break;
                        case CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                            abpi.address = dataCur.getString(dataCur.getColumnIndex(
                                    CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                            break;
                        case CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                            // The contact id is parsed with Long.parseLong, so a null or
                            // non-numeric value would throw NumberFormatException out of this
                            // method.
                            String cid = dataCur.getString(dataCur.getColumnIndex(
                                    CommonDataKinds.Email.CONTACT_ID));
                            // First avatar URI: the contact id appended to the data content URI.
                            Uri photoUri = ContentUris.withAppendedId(Data.CONTENT_URI,
                                    Long.parseLong(cid));
                            abpi.avatarUris.add(photoUri);

                            // Second avatar URI: the display-photo path under the contact's entry
                            // in the contacts content URI.
                            photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                                    Long.parseLong(cid));
                            photoUri = Uri.withAppendedPath(photoUri,
                                    Contacts.Photo.DISPLAY_PHOTO);
                            abpi.avatarUris.add(photoUri);
                            break;
                        default:
                            break;
                    }
                }
            }
        } finally {
            if (dataCur != null) {
                dataCur.close();
            }
        }
        return abpi;
    }
}
