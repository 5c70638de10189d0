/*
 * Sends a chat message that carries a note or notebook attachment to a list of recipients, after
 * validating them. send copies the recipient items, and getValidatedRecipients converts them to
 * MessageContacts on the IO scheduler, then runs validateRecipients and, when warnings are
 * allowed, validateThatRecipientsHaveAccess as Rx filters. A rejected check throws a
 * ValidationError subclass, which reaches the subscriber as an error of the returned Maybe. Once
 * recipients pass, send clears the warning the caller passed in, looks up threads for the
 * recipients, and sendWorkChat builds the Destination and Message, hands them to the
 * MessageSyncServiceCaller and stores the returned id on the message. Failure subclasses block a
 * send whatever allowWarnings is, while Warning subclasses are raised only when allowWarnings is
 * true.
 */
package com.evernote.sharing;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.messaging.FindThreadTask;
import com.evernote.messaging.IdentityUtil;
import com.evernote.messaging.MessageContact;
import com.evernote.messaging.MessageSyncServiceCaller;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.provider.UserProfileProvider;
import com.evernote.note.composer.richtext.EvernoteHtml;
import com.evernote.ui.helper.NotesHelper;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class NewSharingWorkChatClient {

  public static final Logger LOGGER = Logger.getLogger(MessageSendPresenter.class);
  /**
   * Byte length of the "<msg></msg>" wrapper that normalizeMessageText adds: 11 in UTF-8, with 10
   * kept only if encoding throws. getMaxMessageLength subtracts it so the body leaves room for the
   * wrapper.
   */
  public static final int MSG_TAGS_LENGTH;

  static {
    int tagsLengthTmp = 10;
    try {
      tagsLengthTmp = "<msg></msg>".getBytes("UTF-8").length;
    } catch (Exception ignored) {
    }
    MSG_TAGS_LENGTH = tagsLengthTmp;
  }

  /**
   * Used only by toContact, for a blocking profile fetch when business membership cannot be
   * settled locally.
   */
  public UserProfileProvider mUserProfileProvider;
  public final AppAccount mAccount;
  /**
   * Delivers built messages in sendWorkChat and starts the sync action in clearWarning.
   */
  public MessageSyncServiceCaller mSyncCaller;

  /**
   * Root of every validation outcome; these are thrown from inside the Rx filters in
   * getValidatedRecipients, so callers receive them as Maybe errors, not as return values.
   */
  public static class ValidationError extends Exception {}

  public static class Failure extends ValidationError {}

  public static class ContactsEmpty extends Failure {}

  public static class SendingToSelf extends Failure {}

  public static class TooManyRecipients extends Failure {}

  public static class NullAccountInfo extends Failure {}

  /**
   * Subclasses are thrown only when allowWarnings is true: RecipientIsExternalToBiz and
   * RecipientIsBlocked from validateRecipients, HasRecipientsWithoutAccess from
   * validateThatRecipientsHaveAccess.
   */
  public static class Warning extends ValidationError {}

  /**
   * Carries the single recipient found blocked; clearWarning reads mBlockedContact to unblock that
   * user when this warning is passed back to send.
   */
  public static class RecipientIsBlocked extends Warning {

    public MessageContact mBlockedContact = null;

    public RecipientIsBlocked(MessageContact recipient) {
      mBlockedContact = recipient;
    }
  }

  /**
   * Holds the display names of recipients outside the user's business, as gathered by
   * getNamesOfExternalUsers.
   */
  public static class RecipientIsExternalToBiz extends Warning {

    public List<String> mNamesOfExternalUsers;

    @SuppressWarnings("unused")
    public List<String> getNamesOfExternalUsers() {
      return mNamesOfExternalUsers;
    }

    public RecipientIsExternalToBiz(List<String> namesOfExternalUsers) {
      mNamesOfExternalUsers = namesOfExternalUsers;
    }
  }

  /**
   * Holds trimmed names, or contact ids where the name is null, of recipients lacking privilege
   * for the attachment; the list may be empty.
   */
  public static class HasRecipientsWithoutAccess extends Warning {
    public List<String> recipients;

    public HasRecipientsWithoutAccess(List<String> recipients) {
      this.recipients = recipients;
    }

    public List<String> getRecipients() {
      return recipients;
    }
  }

  /**
   * Thrown by normalizeMessageText; it passes out of buildMessage and sendWorkChat, so inside send
   * it ends the Maybe with an error.
   */
  public static class MessageTooLong extends Failure {}

  public NewSharingWorkChatClient(AppAccount account, UserProfileProvider profileProvider, MessageSyncServiceCaller syncCaller) {
    mUserProfileProvider = profileProvider;
    mAccount = account;
    mSyncCaller = syncCaller;
  }

  @NonNull
  public final String normalizeMessageText(String text) throws UnsupportedEncodingException, MessageTooLong {
    // check if message size is ok

    // replace all
    // - "<br/>" with a newline
    // - then replace all that newline back to a "<br/>"
    // - then replace &nbsp; with &#160; which is a better representation for the same thing.
    // The text in between is XML-escaped.
    if (text == null) {
      // A null text is sent as an empty body, giving "<msg></msg>".
      text = "";
    }
    String escapedMessageText =
        EvernoteHtml.escapeXmlAndroid(text.replaceAll("<br/>", "\n"))
            .replaceAll("\n", "<br/>")
            .replaceAll("&nbsp;", "&#160;");

    // The limit counts UTF-8 bytes of the escaped text, so multi-byte characters and entities such
    // as "&#160;" count in full. With the 11-byte wrapper an escaped body of 2037 bytes passes and
    // 2038 throws MessageTooLong.
    byte[] messageTextEncoded;
    messageTextEncoded = escapedMessageText.getBytes("UTF-8");
    if (messageTextEncoded != null) {
      if (messageTextEncoded.length > getMaxMessageLength()) {
        throw new MessageTooLong();
      }
    }
    return "<msg>" + escapedMessageText + "</msg>";
  }

  /**
   * Byte budget for the escaped body so that the wrapped body stays within 2048 bytes; normally
   * 2048 - 11 = 2037.
   */
  public int getMaxMessageLength() {
    return 2048 - MSG_TAGS_LENGTH;
  }

  /**
   * A negative thread id addresses a new conversation by listing each recipient's Contact;
   * otherwise only the thread id is set and the recipients are ignored.
   */
  @NonNull
  public final Destination buildDestination(List<MessageContact> verifiedRecipients, long outboundThreadId) {
    Destination destination = new Destination();
    if (outboundThreadId < 0) {
      // Couldn't find the thread id was make the type recipients
      ArrayList<Contact> contacts = new ArrayList<>(verifiedRecipients.size());
      for (MessageContact recipient : verifiedRecipients) {
        contacts.add(recipient.contact);
      }
      destination.setRecipients(contacts);
    } else {
      destination.setMessageThreadId(outboundThreadId);
    }
    return destination;
  }

  /**
   * Stamps sender and current time, normalizes the body (which may throw MessageTooLong) and sets
   * the thread id only when it is non-negative. The attachment must be non-null, since its type
   * and guid are read unconditionally.
   */
  @NonNull
  public final Message buildMessage(String messageText, long outboundThreadId, MessageAttachment attachment, SharedNotePrivilegeLevel notePrivilegeLevel, SharedNotebookPrivilegeLevel notebookPrivilegeLevel)
      throws UnsupportedEncodingException, MessageTooLong {
    Message toSend = new Message();
    toSend.setSenderId(mAccount.getUserId());
    toSend.setSentAt(System.currentTimeMillis());
    toSend.setBody(normalizeMessageText(messageText));
    if (outboundThreadId >= 0) {
      toSend.setMessageThreadId(outboundThreadId);
    }
    MessageAttachmentType attachmentType = attachment.getType();
    String attachmentGuid = attachment.getGuid();
    if (attachmentType == MessageAttachmentType.NOTEBOOK) {
      // If we are sharing a shard of business notebook, replace the linked notebook guid with the
      // guid of the original notebook.
      String originalNotebookGuid = mAccount.notebooks().getOriginalNotebookGuid(attachmentGuid);
      if (originalNotebookGuid != null) {
        attachmentGuid = originalNotebookGuid;
      }
    }
    String attachmentTitle = attachment.getTitle();
    // A null attachment type yields a message with no attachment at all.
    if (attachmentType != null) {
      MessageSyncService.OutboundMessageAttachment current = new MessageSyncService.OutboundMessageAttachment();
      current.setGuid(attachmentGuid);
      current.setType(attachmentType);
      current.setTitle(attachmentTitle);

      // A privilege is set only when its level matches the attachment type; for example, a NOTE
      // with only a notebook level leaves the privilege unset.
      if (current.getType() == MessageAttachmentType.NOTE && notePrivilegeLevel != null) {
        current.privilege = notePrivilegeLevel.getValue();
      } else if (current.getType() == MessageAttachmentType.NOTEBOOK && notebookPrivilegeLevel != null) {
        current.privilege = notebookPrivilegeLevel.getValue();
      }
      // The fill calls complete the attachment details from the account's message store; the
      // attachment is added only if a user id was filled in, otherwise it is logged and the
      // message is sent without it.
      if (attachmentType == MessageAttachmentType.NOTE) {
        mAccount.messages().fillAttachmentInfoForNote(current, attachmentGuid);
      } else if (attachmentType == MessageAttachmentType.NOTEBOOK) {
        mAccount.messages().fillAttachmentInfoForNotebook(current, attachmentGuid);
      } else {
        LOGGER.error("Don't know how to attach type: " + attachmentType);
      }
      if (current.isSetUserId() && current.isSetUserId()) {
        toSend.addToAttachments(current);
      } else {
        LOGGER.error("Couldn't attach to message because didn't find the shard id");
      }
    }
    return toSend;
  }

  /**
   * Nothing runs until the returned Maybe is subscribed. Conversion is subscribed on
   * Schedulers.io(), and since map does not switch schedulers, clearing the warning, the thread
   * lookup and the send run on that same IO thread.
   */
  public Maybe<Message> send(
      List<RecipientItem> recipients,
      MessageAttachment attachment,
      String shardId,
      SharedNotePrivilegeLevel notePrivilegeLevel,
      SharedNotebookPrivilegeLevel notebookPrivilegeLevel,
      String messageText,
      boolean allowWarnings,
      Warning warningToClear) {

    // work on a copy of the recipients
    ArrayList<RecipientItem> recipientsCopy = new ArrayList<>(recipients);

    Maybe<List<MessageContact>> validatedRecipientsMaybe = getValidatedRecipients(recipientsCopy, allowWarnings, attachment, shardId);

    return validatedRecipientsMaybe.map(new Function<List<MessageContact>, Message>() {
      @Override public Message apply(List<MessageContact> verifiedRecipients) throws Exception {
        // Unblocking happens only after validation has passed, so a retry that still fails
        // validation leaves the block in place.
        clearWarning(warningToClear);
        // The lookup supplies both threadId and outboundThreadId; sendWorkChat chooses between
        // them.
        FindThreadTask.Result findThreadResult = mAccount.messages().findThreadForRecipients(verifiedRecipients);
        final Message message = sendWorkChat(verifiedRecipients, messageText, findThreadResult.threadId, findThreadResult.outboundThreadId, attachment, notePrivilegeLevel, notebookPrivilegeLevel);
        return message;
      }
    });
  }

  /**
   * messageThreadId feeds both the destination and the message, so when it is negative the message
   * has no thread id and the destination lists the recipients. In that case a non-negative
   * outboundThreadId routes the send to the outbound thread and the built destination goes unused.
   * The id returned by the sync caller becomes the message id.
   */
  public final Message sendWorkChat(
      final List<MessageContact> verifiedRecipients,
      String messageText,
      long messageThreadId,
      long outboundThreadId,
      MessageAttachment attachment,
      SharedNotePrivilegeLevel notePrivilegeLevel,
      SharedNotebookPrivilegeLevel notebookPrivilegeLevel) throws Exception {
    Destination destination = buildDestination(verifiedRecipients, messageThreadId);
    Message message = buildMessage(messageText, messageThreadId, attachment, notePrivilegeLevel, notebookPrivilegeLevel);

    long finalId;
    if (messageThreadId < 0 && outboundThreadId >= 0) {
      // No thread id is known yet, but there is an outbound thread for these recipients
      finalId = mSyncCaller.send(message, outboundThreadId);
    } else {
      finalId = mSyncCaller.send(message, destination);
    }
    message.setId(finalId);
    return message;
  }

  /**
   * Only RecipientIsBlocked has an effect; null or any other warning does nothing. A contact whose
   * userId is zero or negative is not unblocked and no sync is started; otherwise the block is
   * lifted and the sync action is started.
   */
  public final void clearWarning(Warning warning) {
    if (warning instanceof RecipientIsBlocked) {
      RecipientIsBlocked cast = (RecipientIsBlocked) warning;
      NewSharingWorkChatClient.RecipientIsBlocked gromit = cast;
      MessageContact blockedContact = gromit.mBlockedContact;
      if (blockedContact == null) {
        return;
      }
      if (blockedContact.userId > 0) {
        mAccount.identityUtil().setRecipientBlocked(blockedContact.userId, false);

        String action = "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION";
        mSyncCaller.startSync(action);
      }
    }
  }

  /* START VALIDATION CODE */

  public final Maybe<List<MessageContact>> getValidatedRecipients(
      final List<RecipientItem> recipientsCopy,
      final boolean allowWarnings,
      final MessageAttachment attachment,
      final String shardId) {
    // Collects every converted contact into one list before validating. validateRecipients throws
    // rather than returning false, so the Maybe either emits the list with the current user
    // removed or ends in error. The access check runs only with allowWarnings, after the first
    // filter, on that trimmed list.
    Maybe<List<MessageContact>> verifiedRecipients =
        toContacts(recipientsCopy)
            .toList()
            .filter(new Predicate<List<MessageContact>>() {
              @Override public boolean test(List<MessageContact> contacts) throws Exception {
                return validateRecipients(contacts, recipientsCopy, attachment, allowWarnings);
              }
            });

    if (allowWarnings) {
      return verifiedRecipients.filter(new Predicate<List<MessageContact>>() {
        @Override public boolean test(List<MessageContact> contacts) throws Exception {
          return validateThatRecipientsHaveAccess(contacts, attachment, shardId);
        }
      });
    } else {
      return verifiedRecipients;
    }
  }

  /**
   * Items with a null or empty contact id are dropped silently, so a list made only of such items
   * reaches validateRecipients empty and fails with ContactsEmpty.
   */
  public final Flowable<MessageContact> toContacts(List<RecipientItem> recipients) {
    return Flowable.fromIterable(recipients).filter(new Predicate<RecipientItem>() {
      @Override public boolean test(RecipientItem item) throws Exception {
        return !TextUtils.isEmpty(item.mContactId);
      }
    }).map(new Function<RecipientItem, MessageContact>() {
      @Override public MessageContact apply(RecipientItem item) throws Exception {
        return toContact(item);
      }
    }).subscribeOn(Schedulers.io());
  }

  /**
   * For ContactType.EVERNOTE the contact id is parsed as the user id; a non-numeric id is logged
   * and the userId stays as MessageContact set it.
   */
  public final MessageContact toContact(RecipientItem item) {
    final ContactType contactType = item.mContactType;
    final String contactName = item.mName;
    Contact contact = new Contact();
    contact.setName(contactName);
    contact.setId(item.mContactId);
    contact.setType(contactType);
    MessageContact c = new MessageContact(contact);

    if (contact.getType() == ContactType.EVERNOTE) {
      try {
        c.userId = Integer.parseInt(item.mContactId);
      } catch (NumberFormatException e) {
        LOGGER.warn("Tried to add non evernote user to chat", e);
      }
    }

    // If the contact isn't known to be in the same business, fall back to the business name
    // of the recipient or to the user profile
    if (mAccount != null && mAccount.info().isUserBusiness()) {
      c.sameBusiness = mAccount.identityUtil().isContactInSameBusiness(item.mContactId, item.mContactType);
      if (!c.sameBusiness) {
        final String userBusinessName = mAccount.info().getBusinessName();
        if (!TextUtils.isEmpty(item.mExtra) && item.mExtra.equals(userBusinessName)) {
          c.sameBusiness = true;
        } else if (item.mContactType == ContactType.EVERNOTE) {
          UserProfileProvider.DataHolder holder = mUserProfileProvider.fetchUserProfileBlocking(mAccount, item.mContactId);
          if (holder != null) {
            c.sameBusiness = holder.sameBusiness;
          }
        }
      }
    }

    return c;
  }

  /**
   * checks to see if we should show a warning
   * if we are in a business account with a business note
   *
   * @param recipients THIS SHOULD BE A VALIDATED RECIPIENTS LIST
   */
  public final boolean shouldShowExternalChatWarning(List<MessageContact> recipients, final List<RecipientItem> recipientsCopy, MessageAttachment attachment) {

    // Only a NOTE attachment with a guid can set this, so notebook attachments never trigger the
    // external warning.
    boolean hasABusinessNote = false;

    final String attachmentGuid = attachment.getGuid();
    if (attachmentGuid != null && attachment.getType() == MessageAttachmentType.NOTE) {
      try {
        NotesHelper.NoteType noteType = mAccount.notes().getNoteType(attachment.getGuid());
        hasABusinessNote = (noteType == NotesHelper.NoteType.BUSINESS)
            || (noteType == NotesHelper.NoteType.UNKNOWN); // best to be conservative in this case
      } catch (Exception e) {
        LOGGER.error(e);
        hasABusinessNote = true; //best to be conservative and say true
      }
    }
    boolean warn = isExternalChat(recipients, recipientsCopy) && hasABusinessNote;
    return warn;
  }

  /**
   * True only when the account can access business and at least one counted contact is external
   * (counts[1] > 0).
   */
  public final boolean isExternalChat(List<MessageContact> recipients, List<RecipientItem> recipientsCopy) {
    int[] counts = countInternalExternalContacts(recipients, recipientsCopy);
    return (mAccount != null && mAccount.info().canAccessBusiness()) && (counts[1] > 0);
  }

  /**
   * Performs some validation on recipients
   * If there is a problem throws a ValidationError
   *
   * @param recipients      VALIDATED RECIPIENTS
   * @param recipientsCopy  UNVALIDATED RECIPIENTS
   * @return true if validated
   */
  public final boolean validateRecipients(
      List<MessageContact> recipients,
      List<RecipientItem> recipientsCopy,
      MessageAttachment attachment,
      boolean allowWarnings) throws ValidationError {
    // Checks run in this order: empty, only-self, too many, then the warnings; the first to fail
    // decides which error is thrown.
    if (recipients.isEmpty()) {
      throw new ContactsEmpty();
    }

    boolean hasOtherRecipient = false;
    // Removes every contact that matches the current user from the list itself, so the later
    // checks and the sent message exclude the sender.
    for (ListIterator<MessageContact> iterator = recipients.listIterator(); iterator.hasNext();) {
      MessageContact recipient = iterator.next();
      IdentityUtil.IdentitySearch identity = new IdentityUtil.IdentitySearch();
      identity.contactType = recipient.contact.getType();
      identity.contactId = recipient.contact.getId();
      if (mAccount.identityUtil().isMe(identity)) {
        iterator.remove();
      } else {
        hasOtherRecipient = true;
      }
    }
    // For example, 49 other contacts plus the sender pass, while 50 others throw
    // TooManyRecipients.
    if (!hasOtherRecipient) {
      throw new SendingToSelf();
    }
    // 50 total participants, not 50 excluding yourself
    if (recipients.size() > 49) {
      LOGGER.warn("Thread can't have greater than 50 participants (including you)");
      throw new TooManyRecipients();
    }
    // check warnings
    if (allowWarnings) {
      // if we've got an external recipient
      if (shouldShowExternalChatWarning(recipients, recipientsCopy, attachment)) {
        // get de usernames
        List<String> externalUsers = getNamesOfExternalUsers(recipients, recipientsCopy);
        // throw it
        throw new RecipientIsExternalToBiz(externalUsers);
      }

      // the blocked check is only done for a single recipient
      if (recipients.size() == 1) {
        int recipientUserId = recipients.get(0).userId;
        boolean isBlocked = mAccount.identityUtil().isRecipientBlocked(recipientUserId);
        if (isBlocked) {
          throw new RecipientIsBlocked(recipients.get(0));
        }
      }
    }
    return true;
  }

  /**
   * Returns an empty list unless isExternalChat holds. Converted contacts are preferred and
   * missing names are looked up by id and type; the raw items are used only when the converted
   * list is empty or null. One IdentitySearch is reused, with its fields overwritten on each pass.
   */
  public final List<String> getNamesOfExternalUsers(List<MessageContact> recipients, List<RecipientItem> error_recipients) {
    ArrayList<String> recipientNames = new ArrayList<>();
    if (isExternalChat(recipients, error_recipients)) {
      IdentityUtil.IdentitySearch identity = new IdentityUtil.IdentitySearch();

      if (recipients != null && !recipients.isEmpty()) {
        for (MessageContact recipient : recipients) {
          if (!recipient.sameBusiness) {
            String contactName = recipient.contact.getName();
            if (TextUtils.isEmpty(contactName)) {
              identity.contactId = "" + recipient.contact.getId();
              identity.contactType = recipient.contact.getType();
              contactName = mAccount.identityUtil().findName(identity);
            }
            recipientNames.add(contactName);
          }
        }
      } else if (error_recipients != null && !error_recipients.isEmpty()) {
        for (RecipientItem recipient : error_recipients) {
          boolean sameBiz = mAccount.identityUtil().isContactInSameBusiness(recipient.mContactId, recipient.mContactType);
          if (!sameBiz) {
            identity.contactId = "" + recipient.mContactId;
            identity.contactType = recipient.mContactType;
            recipientNames.add(mAccount.identityUtil().findName(identity));
          }
        }
      }
    }
    return recipientNames;
  }

  /**
   * Returns an array containing the counts for the internal and external contacts respectively.
   *
   * @return An two ints array containing the counts of contacts. The first int represents
   * internal contacts, second represents external contacts.
   */
  public final int[] countInternalExternalContacts(List<MessageContact> recipients, List<RecipientItem> recipientItems) {

    int internalContacts = 0;
    int externalContacts = 0;
    if (!recipients.isEmpty()) {
      for (MessageContact recipient : recipients) {
        if (recipient.sameBusiness) {
          internalContacts++;
        } else {
          externalContacts++;
        }
      }
    } else if (!recipientItems.isEmpty()) {
      for (RecipientItem recipient : recipientItems) {
        boolean sameBiz = mAccount.identityUtil().isContactInSameBusiness(recipient.mContactId, recipient.mContactType);
        if (sameBiz) {
          internalContacts++;
        } else {
          externalContacts++;
        }
      }
    }

    return new int[]{internalContacts, externalContacts};
  }

  /**
   * Asks whether the attachment may be shared within the shard; if not, it throws with the
   * recipients lacking privilege, a list that may be empty.
   */
  @WorkerThread
  public final boolean validateThatRecipientsHaveAccess(List<MessageContact> recipients, MessageAttachment attachment, String shardId) throws HasRecipientsWithoutAccess {
    MessageUtil.CanShareNoteResult result = mAccount.messages().canShareNote(
        attachment.getType(),
        attachment.getGuid(),
        shardId);
    if (!result.canShare) {
      throw new HasRecipientsWithoutAccess(getRecipientsWithoutAccess(recipients, result.notebookGuid, attachment));
    }
    return true;
  }

  public final List<String> getRecipientsWithoutAccess(List<MessageContact> recipients, String notebookGuid, MessageAttachment attachment) {
    String guid = attachment.getGuid();
    final MessageAttachmentType type = attachment.getType();
    ArrayList<String> recipientsWithoutAccessUserNames = new ArrayList<>();
    // A null attachment guid skips the lookup, leaving the list empty.
    if (guid != null) {
      List<MessageContact> recipientsWithoutAccess = mAccount.messages().getUnprivilegedContacts(recipients, guid, type, notebookGuid);
      if (!recipientsWithoutAccess.isEmpty()) {
        recipientsWithoutAccessUserNames = new ArrayList<>();
        for (MessageContact contact : recipientsWithoutAccess) {
          Contact c = contact.contact;
          // The name is preferred and the contact id is the fallback; either is trimmed before
          // display.
          String username = c.getName() != null ? c.getName() : c.getId();
          recipientsWithoutAccessUserNames.add(username.trim());
        }
      }
    }
    return recipientsWithoutAccessUserNames;
  }
}
