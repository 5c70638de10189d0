/*
 * Declares the calls of a message store service, each taking an authentication token first and
 * returning Thrift structs, lists, numbers or nothing. Every method can throw EDAMUserException,
 * EDAMSystemException and TException. Apart from getThreads, getMessageSyncChunk and findMessages,
 * each also throws exactly one of EDAMInvalidContactsException or EDAMNotFoundException, never
 * both.
 */
package com.evernote.edam.messagestore;

import com.evernote.edam.error.EDAMInvalidContactsException;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;

import java.util.List;

public abstract interface MessageStoreIface
{
  /**
   * validateContacts and validateRecipients share the same parameters and exception list.
   */
  public abstract void validateContacts(String authToken, List<Contact> contacts)
    throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException;

  public abstract void validateRecipients(String authToken, List<Contact> contacts)
    throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException;

  public abstract CreateMessageThreadResult createMessageThread(String authToken, CreateMessageThreadSpec spec)
    throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException;

  /**
   * Same parameters, result type and exceptions as createMessageThread.
   */
  public abstract CreateMessageThreadResult createMessageThreadWithoutEmails(String authToken, CreateMessageThreadSpec spec)
    throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException;

  /**
   * The MessageFilter's startMessageId and direction are both optional on the wire.
   */
  public abstract UserThreadInfo getMessages(String authToken, long threadId, MessageFilter filter)
    throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public abstract long getThreadIdWithUser(String authToken, User user)
    throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public abstract UserMessagingInfo getThreads(String authToken)
    throws EDAMUserException, EDAMSystemException, TException;

  public abstract void updateBlockStatus(String authToken, int userId, boolean blocked)
    throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  /**
   * updateDeleteStatus and updateReadStatus share the same parameters, long result and exceptions.
   */
  public abstract long updateDeleteStatus(String authToken, long threadId, long messageId)
    throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public abstract long updateReadStatus(String authToken, long threadId, long messageId)
    throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public abstract void renameMessageThread(String authToken, long threadId, String threadName)
    throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public abstract UpdateParticipantsResult updateParticipants(String authToken, UpdateParticipantsSpec spec)
    throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException;

  public abstract ReinviteContactResult reinviteContact(String authToken, long threadId, Contact contact)
    throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException;

  public abstract List<Message> getAttachmentMessagesReceived(String authToken)
    throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public abstract Message sendMessage(String authToken, Message message, Destination destination)
    throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException;

  /**
   * Differs from sendMessage only by the int senderId placed before the message.
   */
  public abstract Message sendMessageWithSenderId(String authToken, int senderId, Message message, Destination destination)
    throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException;

  public abstract Message sendMessageToThread(String authToken, Message message)
    throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  /**
   * Same parameters, result type and exceptions as sendMessageToThread.
   */
  public abstract Message sendMessageToThreadWithoutEmails(String authToken, Message message)
    throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public abstract MessageSyncChunk getMessageSyncChunk(String authToken, MessageSyncFilter filter)
    throws EDAMUserException, EDAMSystemException, TException;

  /**
   * The only call with five parameters: a filter, a result spec, an int maxMessages and a
   * pagination struct after the token.
   */
  public abstract FindMessagesResult findMessages(String authToken, FindMessagesFilter filter, FindMessagesResultSpec resultSpec, int maxMessages, FindMessagesPagination pagination)
    throws EDAMUserException, EDAMSystemException, TException;
}
