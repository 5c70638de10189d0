/*
 * Implements a blocking Thrift client for two remote calls, getMessages and syncMessages. Each
 * call is split into a send step that writes a CALL message and a recv step that reads the reply.
 * Client holds the input and output protocols and one sequence counter shared by both calls. Send
 * increments the counter and recv checks the reply against it, so every send must be followed by
 * its own recv before the next send. The *_args classes serialize the parameters, and the *_result
 * classes decode either the success value or one of two declared exceptions; getMessages uses the
 * types package and syncMessages the typesv2 package.
 */
package com.evernote.edam.communicationengine;

import com.evernote.edam.communicationengine.typesv2.MessageRequest;
import com.evernote.edam.communicationengine.typesv2.MessageResponse;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;

public class CommunicationEngine {

    /**
     * Adds no members of its own; because Client implements it, Client must provide both methods
     * declared in CommunicationEngineIface.
     */
    public interface Iface extends com.evernote.edam.communicationengine.CommunicationEngineIface {

    }

    /**
     * One instance owns one protocol pair and one seqid_, so calls on the same instance must not
     * overlap: interleaved sends would mix messages on the wire and make recv reject the reply as
     * out of sequence.
     */
    public static class Client implements com.evernote.thrift.TServiceClient, Iface {
        public Client(com.evernote.thrift.protocol.TProtocol prot) {
            // Uses the same protocol object for reading and writing, which suits a transport that
            // carries both directions.
            this(prot, prot);
        }

        public Client(com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot) {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        public com.evernote.thrift.protocol.TProtocol iprot_;
        public com.evernote.thrift.protocol.TProtocol oprot_;

        /**
         * Pre-incremented by every send, so the first call on a new Client carries id 1 and the
         * second carries 2. After Integer.MAX_VALUE it wraps to a negative value, which still
         * works because recv only tests equality. It is public, so changing it between a send and
         * its recv makes that recv fail with BAD_SEQUENCE_ID.
         */
        public int seqid_;

        public com.evernote.thrift.protocol.TProtocol getInputProtocol() {
            return this.iprot_;
        }

        public com.evernote.thrift.protocol.TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        public com.evernote.edam.communicationengine.types.MessageResponse getMessages(String authenticationToken, com.evernote.edam.communicationengine.types.MessageRequest request) throws EDAMUserException, EDAMSystemException, com.evernote.thrift.TException
        {
            // Synchronous round trip: the request is fully written and flushed, then the call
            // blocks in recv until the reply arrives.
            send_getMessages(authenticationToken, request);
            return recv_getMessages();
        }

        public void send_getMessages(String authenticationToken, com.evernote.edam.communicationengine.types.MessageRequest request) throws com.evernote.thrift.TException
        {
            // The pre-increment makes the id written here equal to the value recv_getMessages
            // later compares against. The method name string must match what the server dispatches
            // on.
            oprot_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getMessages", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
            getMessages_args args = new getMessages_args(authenticationToken, request);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            // Flushing pushes any buffered request bytes to the peer before recv starts blocking
            // on the reply; without it a buffered transport could wait forever.
            oprot_.getTransport().flush();
        }

        public com.evernote.edam.communicationengine.types.MessageResponse recv_getMessages() throws EDAMUserException, EDAMSystemException, com.evernote.thrift.TException
        {
            com.evernote.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
            // A server-side application error arrives as an EXCEPTION message rather than a result
            // struct. The message end is consumed before throwing so the input stream is
            // positioned at the next message. This check comes before the sequence check, so such
            // an error is thrown whatever its id.
            if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
                com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // Example: if this Client sent call 3 but the reply carries id 2, the reply belongs to
            // an earlier exchange and the call fails instead of returning the wrong data.
            if (msg.seqid != seqid_) {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getMessages failed: out of sequence response");
            }
            getMessages_result result = new getMessages_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // Precedence is success, then userException, then systemException; a server reply sets
            // only one of them.
            if (result.success != null) {
                return result.success;
            }
            if (result.userException != null) {
                throw result.userException;
            }
            if (result.systemException != null) {
                throw result.systemException;
            }
            // Reached when the reply struct carried none of the three known fields, for example an
            // empty struct or only unknown field ids.
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getMessages failed: unknown result");
        }

        /**
         * Same round trip as getMessages, but under the method name syncMessages and with the
         * typesv2 request and response types. It shares seqid_ with getMessages, so the two calls
         * count in one sequence.
         */
        public MessageResponse syncMessages(String authenticationToken, MessageRequest request) throws EDAMUserException, EDAMSystemException, com.evernote.thrift.TException
        {
            send_syncMessages(authenticationToken, request);
            return recv_syncMessages();
        }

        public void send_syncMessages(String authenticationToken, MessageRequest request) throws com.evernote.thrift.TException
        {
            oprot_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("syncMessages", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
            syncMessages_args args = new syncMessages_args(authenticationToken, request);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        public MessageResponse recv_syncMessages() throws EDAMUserException, EDAMSystemException, com.evernote.thrift.TException
        {
            com.evernote.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
            if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
                com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "syncMessages failed: out of sequence response");
            }
            syncMessages_result result = new syncMessages_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            if (result.userException != null) {
                throw result.userException;
            }
            if (result.systemException != null) {
                throw result.systemException;
            }
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "syncMessages failed: unknown result");
        }

    }

    /**
     * Wire form of the getMessages parameters. Field ids 1 and 2 and their types identify the
     * fields on the wire and must agree with what the server reads.
     */
    public static class getMessages_args {
        public static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getMessages_args");
        public static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", com.evernote.thrift.protocol.TType.STRING, (short)1);
        public static final com.evernote.thrift.protocol.TField REQUEST_FIELD_DESC = new com.evernote.thrift.protocol.TField("request", com.evernote.thrift.protocol.TType.STRUCT, (short)2);

        public getMessages_args(
                String authenticationToken,
                com.evernote.edam.communicationengine.types.MessageRequest request)
        {
            this.authenticationToken = authenticationToken;
            this.request = request;
        }

        public String authenticationToken;
        public com.evernote.edam.communicationengine.types.MessageRequest request;

        public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {

            oprot.writeStructBegin(getMessages_args.STRUCT_DESC);
            // A null field is left out of the message altogether, so the server sees it as unset
            // rather than empty.
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
                oprot.writeFieldEnd();
            }
            if (this.request != null) {
                oprot.writeFieldBegin(REQUEST_FIELD_DESC);
                this.request.write(oprot);
                oprot.writeFieldEnd();
            }
            // The stop marker tells the reader the struct has ended; without it the reader would
            // treat the following bytes as another field header.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Decoded reply of getMessages; after read at most the fields present on the wire are
     * non-null, and recv_getMessages decides what to return or throw.
     */
    public static class getMessages_result {
        public com.evernote.edam.communicationengine.types.MessageResponse success;
        public EDAMUserException userException;
        public EDAMSystemException systemException;

        /**
         * Private, so it is only created inside CommunicationEngine, by Client when it reads a
         * reply.
         */
        private getMessages_result() {
        }

        public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
            com.evernote.thrift.protocol.TField __field;
            iprot.readStructBegin();
            // Fields may arrive in any order; the loop reads field headers until the STOP marker.
            while (true)
            {
                __field = iprot.readFieldBegin();
                if (__field.type == com.evernote.thrift.protocol.TType.STOP) {
                    break;
                }
                switch (__field.id) {
                    // Id 0 holds the return value; ids 1 and 2 hold the declared exceptions.
                    case 0:
                        if (__field.type == com.evernote.thrift.protocol.TType.STRUCT) {
                            this.success = new com.evernote.edam.communicationengine.types.MessageResponse();
                            this.success.read(iprot);
                        } else {
                            // A field whose id is known but whose wire type is not a struct is
                            // skipped rather than failing the whole read.
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
                        }
                        break;
                    case 1:
                        if (__field.type == com.evernote.thrift.protocol.TType.STRUCT) {
                            this.userException = new EDAMUserException();
                            this.userException.read(iprot);
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
                        }
                        break;
                    case 2:
                        if (__field.type == com.evernote.thrift.protocol.TType.STRUCT) {
                            this.systemException = new EDAMSystemException();
                            this.systemException.read(iprot);
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
                        }
                        break;
                    // Unknown ids are skipped by type, so a reply with extra fields still decodes.
                    default:
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
                        break;
                }
                // Each field, whether decoded or skipped, is closed before the next header is
                // read.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }
    }

    /**
     * Same layout and field ids as getMessages_args, but the request is the typesv2
     * MessageRequest.
     */
    public static class syncMessages_args {
        public static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("syncMessages_args");
        public static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", com.evernote.thrift.protocol.TType.STRING, (short)1);
        public static final com.evernote.thrift.protocol.TField REQUEST_FIELD_DESC = new com.evernote.thrift.protocol.TField("request", com.evernote.thrift.protocol.TType.STRUCT, (short)2);

        public syncMessages_args(
                String authenticationToken,
                MessageRequest request)
        {
            this.authenticationToken = authenticationToken;
            this.request = request;
        }
        public String authenticationToken;
        public MessageRequest request;

        public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {

            oprot.writeStructBegin(syncMessages_args.STRUCT_DESC);
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(syncMessages_args.AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
                oprot.writeFieldEnd();
            }
            if (this.request != null) {
                oprot.writeFieldBegin(syncMessages_args.REQUEST_FIELD_DESC);
                this.request.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Same decoding rules as getMessages_result, with a typesv2 MessageResponse in field 0.
     */
    public static class syncMessages_result {
        public MessageResponse success;
        public EDAMUserException userException;
        public EDAMSystemException systemException;

        private syncMessages_result() {
        }

        public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
            com.evernote.thrift.protocol.TField __field;
            iprot.readStructBegin();
            while (true)
            {
                __field = iprot.readFieldBegin();
                if (__field.type == com.evernote.thrift.protocol.TType.STOP) {
                    break;
                }
                switch (__field.id) {
                    case 0:
                        if (__field.type == com.evernote.thrift.protocol.TType.STRUCT) {
                            this.success = new MessageResponse();
                            this.success.read(iprot);
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
                        }
                        break;
                    case 1:
                        if (__field.type == com.evernote.thrift.protocol.TType.STRUCT) {
                            this.userException = new EDAMUserException();
                            this.userException.read(iprot);
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
                        }
                        break;
                    case 2:
                        if (__field.type == com.evernote.thrift.protocol.TType.STRUCT) {
                            this.systemException = new EDAMSystemException();
                            this.systemException.read(iprot);
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
                        }
                        break;
                    default:
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }
    }
}
