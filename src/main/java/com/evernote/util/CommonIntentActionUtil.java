/*
 * Builds an insert-contact intent from scanned contact data, plus click listeners that hand email
 * addresses, links, map queries, handles and phone numbers to other apps. getAddToContactsIntent
 * walks the fields once, mapping each type to an insert extra and spreading repeated emails and
 * phones over primary, secondary and tertiary slots with two counters. Each listener captures its
 * string and, when clicked, starts an activity through the constructor's context.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.evernote.cardscan.ContactNoteData;
import com.evernote.cardscan.ContactNoteDataField;

public class CommonIntentActionUtil {
    public Context context;

    public CommonIntentActionUtil(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Intent getAddToContactsIntent(final ContactNoteData data) {
        // Creates a new Intent to insert a contact
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // Sets the MIME type to match the Contacts Provider
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        /*
         * Inserts new data into the Intent. This data is passed to the
         * contacts app's Insert screen
         */
        int phoneCounter = 0;
        // The counters are independent: emails count only EMAIL fields, while PHONE, MOBILE and
        // FAX share phoneCounter because they fill the same three phone slots.
        int emailCounter = 0;
        for (ContactNoteDataField field : data.getFields()) {
            switch (field.getType()) {
                case EMAIL:
                    // Emails fill slots in field order, e.g. three EMAIL fields go to EMAIL,
                    // SECONDARY_EMAIL and TERTIARY_EMAIL; a fourth or later email adds nothing,
                    // though the counter still grows.
                    if (emailCounter == 0) {
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, field.getValue());
                    } else if (emailCounter == 1) {
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, field.getValue());
                    } else if (emailCounter == 2) {
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, field.getValue());
                    }
                    emailCounter++;
                    break;
                case NAME:
                    // Single-value types overwrite: if NAME appears twice, putExtra replaces the
                    // earlier value, so the last one wins.
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, field.getValue());
                    break;
                case TITLE:
                    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, field.getValue());
                    break;
                case COMPANY:
                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, field.getValue());
                    break;
                case ADDRESS:
                    intent.putExtra(ContactsContract.Intents.Insert.POSTAL, field.getValue());
                    break;
                case NOTE:
                    intent.putExtra(ContactsContract.Intents.Insert.NOTES, field.getValue());
                    break;
                case PHONE:
                    // Each phone-like field takes the next phone slot with its own type, e.g.
                    // PHONE then MOBILE gives PHONE typed work and SECONDARY_PHONE typed mobile.
                    addPhoneToIntent(intent, phoneCounter, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, field.getValue());
                    phoneCounter++;
                    break;
                case MOBILE:
                    addPhoneToIntent(intent, phoneCounter, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, field.getValue());
                    phoneCounter++;
                    break;
                case FAX:
                    addPhoneToIntent(intent, phoneCounter, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, field.getValue());
                    phoneCounter++;
                    break;
            }
        }

        return intent;
    }

    /**
     * Counters 0, 1 and 2 map to the primary, secondary and tertiary phone with matching type
     * extras; any higher counter adds nothing, so at most three numbers reach the contacts screen.
     */
    public final void addPhoneToIntent(Intent intent, int phoneCounter, int type, String value) {
        if (phoneCounter == 0) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, value);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, type);
        } else if (phoneCounter == 1) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, value);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, type);
        } else if (phoneCounter == 2) {
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, value);
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, type);
        }
    }

    public View.OnClickListener getEmailOnClickListener(final String address) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.setType("message/rfc822");

                // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
                // one-element array.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});

                // The chooser asks the user to pick the mail app on each click instead of using a
                // saved default.
                getContext().startActivity(Intent.createChooser(intent, "Send Email"));

            }
        };

    }

    public View.OnClickListener getWebClickListener(final String link) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app registered for the link's scheme can handle this view intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                getContext().startActivity(intent);
            }
        };
    }

    public View.OnClickListener getMapsClickListener(final String query) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is appended after q= exactly as given, with no encoding step in
                // between.
                String uriString = "https://maps.google.com/maps?q=" + query;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                getContext().startActivity(intent);
            }
        };
    }

    public View.OnClickListener getTwitterClickListener(final String handle) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handle becomes the path of the profile address, which is opened with a plain
                // view intent.
                String uriString = "https://www.twitter.com/" + handle;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uriString));
                getContext().startActivity(intent);
            }
        };
    }

    public View.OnClickListener getPhoneClickListener(final String phoneNumber) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneUri = "tel:" + phoneNumber;
                // ACTION_DIAL only fills the dialer with the number; the user still places the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(phoneUri));
                getContext().startActivity(intent);
            }
        };
    }

    public View.OnClickListener getSMSClickListener(final String phoneNumber) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The sms scheme opens a messaging app addressed to the number, with no message
                // body set.
                intent.setData(Uri.parse("sms:" + phoneNumber));
                getContext().startActivity(intent);
            }
        };
    }
}
