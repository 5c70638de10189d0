/*
 * Sends message-store requests and returns their decoded replies through a Client that extends
 * ServiceClient. Each method first calls sendCall with the method name and its arguments in
 * parameter order, then receiveReply with the same name, a reader for the result and the exception
 * kinds named in its throws clause, so a request is always written before its reply is read. The
 * protocols given to a constructor are handed to ServiceClient, and every method here reaches them
 * only through sendCall and receiveReply.
 */
package com.evernote.edam.messagestore;

import com.evernote.edam.ServiceClient;
import com.evernote.edam.error.EDAMInvalidContactsException;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

import java.util.List;

/**
 * Client of the message store service (work chat threads and messages), implementing
 * MessageStoreIface. Each call is one request and reply over the protocol's transport;
 * ServiceClient describes the wire layout.
 */
public class MessageStore {
    public static class Client extends ServiceClient implements MessageStoreIface {
        public Client(TProtocol prot) {
            // Passes the same protocol as both input and output, so requests and replies go
            // through one protocol object.
            this(prot, prot);
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            // The input protocol comes first and the output protocol second, in the same order as
            // the parameters handed to ServiceClient.
            super(iprot, oprot);
        }

        public void validateContacts(String authToken, List<Contact> contacts) throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException {
            // The request is written before the reply is read, and both calls must use the same
            // method name string.
            sendCall("validateContacts", authToken, contacts);
            // Passing null as the result reader matches the void return; the three exception
            // constants mirror the throws clause.
            receiveReply("validateContacts", null, USER_EXCEPTION, SYSTEM_EXCEPTION, INVALID_CONTACTS_EXCEPTION);
        }

        public void validateRecipients(String authToken, List<Contact> contacts) throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException {
            sendCall("validateRecipients", authToken, contacts);
            receiveReply("validateRecipients", null, USER_EXCEPTION, SYSTEM_EXCEPTION, INVALID_CONTACTS_EXCEPTION);
        }

        public CreateMessageThreadResult createMessageThread(String authToken, CreateMessageThreadSpec spec) throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException {
            sendCall("createMessageThread", authToken, spec);
            // struct(CreateMessageThreadResult::new) gives receiveReply a constructor reference
            // for the reply struct.
            return receiveReply("createMessageThread", struct(CreateMessageThreadResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, INVALID_CONTACTS_EXCEPTION);
        }

        public CreateMessageThreadResult createMessageThreadWithoutEmails(String authToken, CreateMessageThreadSpec spec) throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException {
            sendCall("createMessageThreadWithoutEmails", authToken, spec);
            // Shares the spec and result types with createMessageThread and differs only in the
            // method name sent.
            return receiveReply("createMessageThreadWithoutEmails", struct(CreateMessageThreadResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, INVALID_CONTACTS_EXCEPTION);
        }

        public UserThreadInfo getMessages(String authToken, long threadId, MessageFilter filter) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getMessages", authToken, threadId, filter);
            // NOT_FOUND_EXCEPTION replaces INVALID_CONTACTS_EXCEPTION here, matching the
            // EDAMNotFoundException this method declares.
            return receiveReply("getMessages", struct(UserThreadInfo::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public long getThreadIdWithUser(String authToken, User user) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getThreadIdWithUser", authToken, user);
            // The I64 reader matches the long return type.
            return receiveReply("getThreadIdWithUser", I64, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public UserMessagingInfo getThreads(String authToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getThreads", authToken);
            // Declares only user and system exceptions, so only those two kinds are passed to
            // receiveReply.
            return receiveReply("getThreads", struct(UserMessagingInfo::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public void updateBlockStatus(String authToken, int userId, boolean blocked) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            // userId is an int while thread and message ids elsewhere are long; it is sent as
            // given, followed by the blocked flag.
            sendCall("updateBlockStatus", authToken, userId, blocked);
            receiveReply("updateBlockStatus", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public long updateDeleteStatus(String authToken, long threadId, long messageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateDeleteStatus", authToken, threadId, messageId);
            return receiveReply("updateDeleteStatus", I64, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public long updateReadStatus(String authToken, long threadId, long messageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateReadStatus", authToken, threadId, messageId);
            return receiveReply("updateReadStatus", I64, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public void renameMessageThread(String authToken, long threadId, String threadName) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("renameMessageThread", authToken, threadId, threadName);
            // The void return pairs with a null result reader, as in validateContacts.
            receiveReply("renameMessageThread", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public UpdateParticipantsResult updateParticipants(String authToken, UpdateParticipantsSpec spec) throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException {
            sendCall("updateParticipants", authToken, spec);
            return receiveReply("updateParticipants", struct(UpdateParticipantsResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, INVALID_CONTACTS_EXCEPTION);
        }

        public ReinviteContactResult reinviteContact(String authToken, long threadId, Contact contact) throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException {
            sendCall("reinviteContact", authToken, threadId, contact);
            return receiveReply("reinviteContact", struct(ReinviteContactResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, INVALID_CONTACTS_EXCEPTION);
        }

        public List<Message> getAttachmentMessagesReceived(String authToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getAttachmentMessagesReceived", authToken);
            // list(struct(Message::new)) nests the struct reader inside a list reader, matching
            // the List<Message> return.
            return receiveReply("getAttachmentMessagesReceived", list(struct(Message::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Message sendMessage(String authToken, Message message, Destination destination) throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException {
            sendCall("sendMessage", authToken, message, destination);
            return receiveReply("sendMessage", struct(Message::new), USER_EXCEPTION, SYSTEM_EXCEPTION, INVALID_CONTACTS_EXCEPTION);
        }

        public Message sendMessageWithSenderId(String authToken, int senderId, Message message, Destination destination) throws EDAMUserException, EDAMSystemException, EDAMInvalidContactsException, TException {
            // senderId goes between authToken and message, in the same order as the parameters.
            sendCall("sendMessageWithSenderId", authToken, senderId, message, destination);
            return receiveReply("sendMessageWithSenderId", struct(Message::new), USER_EXCEPTION, SYSTEM_EXCEPTION, INVALID_CONTACTS_EXCEPTION);
        }

        public Message sendMessageToThread(String authToken, Message message) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("sendMessageToThread", authToken, message);
            return receiveReply("sendMessageToThread", struct(Message::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Message sendMessageToThreadWithoutEmails(String authToken, Message message) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("sendMessageToThreadWithoutEmails", authToken, message);
            // Pairs with sendMessageToThread the way createMessageThreadWithoutEmails pairs with
            // createMessageThread: same types, different method name.
            return receiveReply("sendMessageToThreadWithoutEmails", struct(Message::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public MessageSyncChunk getMessageSyncChunk(String authToken, MessageSyncFilter filter) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getMessageSyncChunk", authToken, filter);
            return receiveReply("getMessageSyncChunk", struct(MessageSyncChunk::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public FindMessagesResult findMessages(String authToken, FindMessagesFilter filter, FindMessagesResultSpec resultSpec, int maxMessages, FindMessagesPagination pagination) throws EDAMUserException, EDAMSystemException, TException {
            // All five arguments go out in parameter order, including the FindMessagesFilter and
            // FindMessagesPagination structs, which carry no fields, and the int maxMessages.
            sendCall("findMessages", authToken, filter, resultSpec, maxMessages, pagination);
            // Only user and system exceptions are expected, and the reply decodes into a
            // FindMessagesResult, whose read skips any fields it receives.
            return receiveReply("findMessages", struct(FindMessagesResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }
    }
}
