/*
 * Holds one message thread participant for an account and converts it into a MessageContact that
 * wraps a Contact for display. The caller fills the public fields directly. The picture URL is
 * looked up on demand and then cached in picUrl, which toMessageContact also reads.
 */
package com.evernote.messaging;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.AppAccount;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;

public class MessageThreadParticipant {
    public final AppAccount account;

    public long identityId;
    public String contactId;
    public int contactType;
    public String picUrl;
    public String name;
    public boolean sameBusiness;
    public int userId;
    public boolean removed;

    public MessageThreadParticipant(@NonNull AppAccount account) {
        this.account = account;
    }

    /**
     * When picUrl is null or empty, it is looked up through the passed account's identity helper
     * and saved in the field, so later calls reuse it.
     */
    public String getPicUrl(AppAccount account) {
        if (TextUtils.isEmpty(picUrl)) {
            IdentityUtil.IdentitySearch identitySearch = new IdentityUtil.IdentitySearch();
            identitySearch.contactId = contactId;
            identitySearch.contactType = ContactType.findByValue(contactType);
            picUrl = account.identityUtil().findProfilePictureUrl(identitySearch);
        }

        return picUrl;
    }

    public boolean isLoginUser() {
        // A userId of zero or less never matches, even if the account's id is also zero.
        return userId > 0 && account.getUserId() == userId;
    }

    public MessageContact toMessageContact() {
        Contact contact = new Contact();
        contact.setType(ContactType.findByValue(contactType));
        contact.setId(contactId);
        contact.setPhotoUrl(picUrl);

        MessageContact messageContact = new MessageContact(contact);
        // Only a positive userId is copied; otherwise the MessageContact keeps its own default.
        if (userId > 0) {
            messageContact.userId = userId;
        }
        // A null or empty name leaves the Contact's name unset.
        if (!TextUtils.isEmpty(name)) {
            contact.setName(name);
        }

        messageContact.sameBusiness = this.sameBusiness;
        messageContact.identityId = this.identityId;

        return messageContact;
    }
}
