/*
 * Declares the lookups an account needs for message participants: names, profile pictures,
 * same-business checks, blocked users and the user's own identity. create picks the implementation
 * by account validity, and subclasses supply the abstract methods. The final helpers here turn
 * convenience forms, such as a bare user id or a Contact, into those abstract calls. The static
 * formatNames and formatName turn names into display text without needing an instance.
 */
package com.evernote.messaging;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.util.SearchUtil;
import com.obnevio.everconnection.R;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class IdentityUtil {

    public static final Logger LOGGER = Logger.getLogger("IdentityUtil");

    /**
     * An account that is not valid gets IdentityUtilNoOp; every valid one gets IdentityUtilImpl.
     */
    public static IdentityUtil create(@NonNull AppAccount account) {
        if (!account.isValid()) {
            return new IdentityUtilNoOp();
        }

        return new IdentityUtilImpl(account);
    }

    public static final class NameSearchResult {
        /**
         * Shared empty result with no names and zero unknowns.
         */
        public static final NameSearchResult EMPTY = new NameSearchResult(Collections.emptyList(), 0);
        public final List<String> names;
        public final int unknownNames;

        public NameSearchResult(List<String> names, int unknownNames) {
            this.names = names;
            this.unknownNames = unknownNames;
        }
    }

    /**
     * Field initializers run before the constructor body, so mContext is already set when the
     * constructor uses it to find the Plurr component.
     */
    public final Context mContext = Evernote.getEvernoteApplicationContext();
    public Plurr mPlurr;

    public IdentityUtil() {
        mPlurr = Components.INSTANCE.find(mContext, PlurrComponent.class).plurr();
    }

    public enum NameType {FULL, FIRST, LAST, FIRST_AND_INITIAL}

    public static class IdentitySearch {
        public String contactId;
        public ContactType contactType;

        public IdentitySearch() {
        }

        public IdentitySearch(String contactId, ContactType contactType) {
            this.contactId = contactId;
            this.contactType = contactType;
        }

        /**
         * Stores the user id as a decimal string, so user 42 becomes contactId "42" with
         * ContactType.EVERNOTE.
         */
        public static IdentitySearch newEvernoteUserSearch(int userId) {
            final IdentitySearch search = new IdentitySearch();

            search.contactId = Long.toString(userId);
            search.contactType = ContactType.EVERNOTE;

            return search;
        }

    }

    /**
     * Participant built from a name alone: a fresh Contact goes to the MessageContact constructor
     * and then gets only its name set.
     */
    public static class UnknownMessageContact extends MessageContact {
        public UnknownMessageContact(String name) {
            super(new Contact());
            contact.setName(name);
        }
    }

    public abstract void initUsersContactsCache();

    public abstract void refreshUsersContactsCache();

    public abstract void initBlockedCache();

    public abstract String findName(IdentitySearch search, String contactName);

    public abstract Drawable findProfilePicture(IdentitySearch identitySearch);

    public abstract String findProfilePictureUrl(IdentitySearch identitySearch);

    @NonNull
    public abstract Maybe<Integer> findUserId(@Nullable final String participantContactId);

    /**
     * Given the contact Id and Type, determines if this person's account is in same business as the user
     *
     * @param contactId   id of the recipient
     * @param contactType type of the person (Evernote / Email)
     * @return true if the user is in same business as the passed Id, false otherwise
     */
    public abstract boolean isContactInSameBusiness(String contactId, ContactType contactType);

    /**
     * Given the recipient user id, determines if this person's account is in same business as the user
     *
     * @param userId user id of the recipient
     * @return true if the user is in same business as the passed Id, false otherwise
     */
    public abstract boolean isRecipientInSameBusiness(int userId);

    public abstract boolean isMe(String contactId, ContactType contactType);

    public final boolean isMe(Contact contact) {
        return isMe(contact.getId(), contact.getType());
    }

    public abstract boolean isRecipientBlocked(int userId);

    public abstract boolean hasBlockedRecipients();

    public abstract long getBlockedTime(int userId);

    public abstract boolean setRecipientBlocked(int userId, boolean isBlocked);

    public abstract int setRecipientsBlocked(List<Integer> userIds, List<Boolean> isBlocked);

    public abstract void setRecipientBlockedCache(int userId, boolean isBlocked);

    public abstract void clearIdentityInfo();

    public abstract void setFullName(String firstName, String lastName) throws Exception;

    public abstract boolean uploadProfilePicture(byte[] byteArray);

    public abstract void filterUnknownContacts(List<MessageContact> participants, boolean newMessage, boolean addMe, final NameType nameType);

    public abstract NameSearchResult findNames(List<MessageContact> participants, final NameType nameType, boolean fallbackToEmails);

    /**
     * @param userId - identity id of the user
     * @return user id
     */
    public abstract int resolveIdentityToUserId(long userId);

    public abstract Single<String> emitProfileUrl();

    public abstract Single<SparseArray<String>> findMissingNames(Set<Integer> userIds);

    public final boolean isMe(IdentitySearch identitySearch) {
        return isMe(identitySearch.contactId, identitySearch.contactType);
    }

    public final String findName(String contactId, ContactType contactType) {
        return findName(new IdentitySearch(contactId, contactType));
    }

    public final String findName(IdentitySearch identitySearch) {
        // Uses the unknown-user string resource as the fallback name.
        return findName(identitySearch, mContext.getString(R.string.unknown_evernote_user));
    }

    public final String findEvernoteUserName(int userId) {
        return findEvernoteUserName(userId, null);
    }

    /**
     * A zero or negative id returns defaultName without a lookup. An empty found name also yields
     * defaultName, which is null when called through the one-argument overload.
     */
    public final String findEvernoteUserName(int userId, String defaultName) {
        if (userId <= 0) {
            return defaultName;
        }

        final String name = findName(IdentitySearch.newEvernoteUserSearch(userId), defaultName);
        return !TextUtils.isEmpty(name) ? name : defaultName;
    }

    public final String findEvernoteUserProfilePictureUrl(int userId) {
        return findProfilePictureUrl(IdentitySearch.newEvernoteUserSearch(userId));
    }

    //joins the names with commas and "and"; empty names are counted and appended as "others"
    public static String formatNames(@NonNull final Context context, List<String> names) {
        // Example: for ["Ann", "", "Bob"] the loop appends "Ann" and counts the empty entry. It
        // then joins "Bob" with ", ", because an unknown was already counted, giving "Ann, Bob",
        // and the tail adds the and string plus the plural text for one other. For ["Ann", "Bob"],
        // the last name is joined with the and string instead.
        int unknownNames = 0;
        final StringBuilder sb = new StringBuilder();
        String sep;

        boolean nameFound = false;
        int size = names.size();

        for (int i = 0; i < size; i++) {
            String name = names.get(i);

            // The first non-empty name gets no separator, even when empty names came before it.
            if (!nameFound) {
                sep = "";
            } else if ((i == size - 1) && (unknownNames == 0)) {
                sep = " " + Evernote.getEvernoteApplicationContext().getString(R.string.and) + " ";
            } else {
                sep = ", ";
            }

            if (!TextUtils.isEmpty(name)) {
                sb.append(sep).append(name);
                nameFound = true;
            } else {
                unknownNames++;
            }
        }
        if (unknownNames > 0) {
            // The and joiner is skipped when every entry was empty, so the result is just the
            // plural others text; an empty list gives an empty string.
            if (size > unknownNames) {
                sb.append(" ").append(context.getString(R.string.and)).append(" ");
            }
            sb.append(Components.INSTANCE.find(context, PlurrComponent.class).plurr()
                    .format(R.string.plural_others, "N", Integer.toString(unknownNames)));
        }
        return sb.toString();
    }
    /**
     * Splits on single spaces. For "Mary Ann Smith", FIRST gives "Mary", LAST gives "Ann Smith"
     * (everything after the first space), FIRST_AND_INITIAL gives "Mary A." and FULL returns the
     * name unchanged. A one-word name stays whole except for LAST, which makes it empty. An empty
     * or null name returns the unknown-user string whatever the type.
     */
    public static String formatName(String name, NameType nameType) {
        if (TextUtils.isEmpty(name)) {
            return Evernote.getEvernoteApplicationContext().getString(R.string.unknown_evernote_user);
        }

        final String[] nameParts = name.split(" ");
        switch (nameType) {
            case FIRST:
                if (nameParts.length > 1) {
                    name = nameParts[0];
                }
                break;
            case LAST:
                if (nameParts.length > 1) {
                    name = name.substring(name.indexOf(" ") + 1);
                } else {
                    name = "";
                }
                break;
            case FIRST_AND_INITIAL:
                // Names with CJK characters, or with an empty second part caused by a double
                // space, are kept whole.
                if (!SearchUtil.hasCJKChar(name) && nameParts.length > 1 && !nameParts[1].isEmpty()) {
                    name = nameParts[0] + " " + nameParts[1].substring(0, 1) + ".";
                }
                break;
            default:
                break;
        }
        return name;
    }

    public final String getDefaultAvatarUri() {
        return "android.resource://" + mContext.getPackageName() + "/" + R.drawable.ic_list_avatar;
    }


}
