/*
 * Client-side stubs for a remote authentication service built on the Thrift protocol classes: each
 * call's arguments are serialized, sent, and the reply is decoded into a return value or a thrown
 * exception. Each public Client method runs a send_ step and then the matching recv_ step. The
 * send_ step increments seqid_, writes a CALL message wrapping an _args struct, and flushes. The
 * recv_ step reads the reply, checks its type and sequence id, fills a _result struct, and returns
 * its success value or throws the first exception field that is set. The _args classes only write
 * and the _result classes only read. Client keeps both protocols and seqid_ across calls, so each
 * send must be followed by its own receive before the next call starts.
 */
package com.evernote.authenticationservice;

import com.evernote.authenticationservice.error.BadOpenIDException;
import com.evernote.authenticationservice.error.SystemException;
import com.evernote.authenticationservice.error.UserNotFoundException;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Groups the client stub with one argument struct and one result struct per remote method. It
 * holds no state itself; all mutable state lives in Client instances.
 */
public class AuthenticationService {
    /**
     * Client implements this. It declares no members of its own, so a Client can be used wherever
     * AuthenticationServiceIface is expected.
     */
    public interface Iface extends AuthenticationServiceIface {
    }

    /**
     * Request body for associateOpenIDWithUser. send_associateOpenIDWithUser builds one and calls
     * write once. Nothing in this class reads it back, so it only holds the field descriptors and
     * the two values to send.
     */
    public static class associateOpenIDWithUser_args {
        public static final TStruct STRUCT_DESC = new TStruct("associateOpenIDWithUser_args");
        /**
         * The id is what the server matches on, so the id must agree with the service definition.
         * The name is informational for binary protocols.
         */
        public static final TField CREDENTIAL_FIELD_DESC = new TField("credential", TType.STRUCT, (short) 1);
        /**
         * Field id 2 carries the token as a Thrift string. The reading side matches fields by id,
         * not by the order in which write emits them.
         */
        public static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 2);
        /**
         * Both value fields are public and may be null; a null value makes write leave that field
         * out of the message.
         */
        public String authenticationToken;
        public OpenIdCredential credential;

        /**
         * Stores the references as given, with no checks, so null arguments are accepted here and
         * handled only by write.
         */
        public associateOpenIDWithUser_args(OpenIdCredential openIdCredential, String authenticationToken) {
            this.credential = openIdCredential;
            this.authenticationToken = authenticationToken;
        }

        /**
         * Writes the struct start, then each non-null field framed by writeFieldBegin and
         * writeFieldEnd, then the STOP marker, then the struct end. For example, with a credential
         * set and a null token, only field 1 precedes STOP, so the token arrives as unset.
         */
        public void write(TProtocol tProtocol) throws TException {
            tProtocol.writeStructBegin(STRUCT_DESC);
            if (this.credential != null) {
                tProtocol.writeFieldBegin(CREDENTIAL_FIELD_DESC);
                // The nested credential struct is serialized by its own write, placed between this
                // field's begin and end frames.
                this.credential.write(tProtocol);
                tProtocol.writeFieldEnd();
            }
            if (this.authenticationToken != null) {
                tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                tProtocol.writeString(this.authenticationToken);
                tProtocol.writeFieldEnd();
            }
            // Readers loop over field headers until they meet STOP, as the result classes below
            // do. Without this marker they would run on past the end of this struct.
            tProtocol.writeFieldStop();
            tProtocol.writeStructEnd();
        }
    }

    /**
     * Reply body for associateOpenIDWithUser. The call returns nothing, so there is no id-0
     * success slot, only the declared exceptions: id 1 system, id 2 format, id 3 user.
     */
    public static class associateOpenIDWithUser_result {
        public BadOpenIDException formatException;
        public SystemException systemException;
        public UserNotFoundException userException;

        /**
         * Private, so only code inside AuthenticationService can create one;
         * recv_associateOpenIDWithUser does so and then calls read on it.
         */
        private associateOpenIDWithUser_result() {
        }

        /**
         * Reads one field header at a time until STOP and dispatches on the field id. Each
         * recognized field gets a fresh exception object that reads its own body. A field absent
         * from the reply stays null, which the receiving method treats as not thrown.
         */
        public void read(TProtocol tProtocol) throws TException {
            tProtocol.readStructBegin();
            while (true) {
                TField field = tProtocol.readFieldBegin();
                // The STOP marker ends a struct. No readFieldEnd follows it.
                if (field.type == TType.STOP) {
                    tProtocol.readStructEnd();
                    return;
                }
                // Dispatch uses only the numeric id; the field name from the header is never
                // consulted.
                switch (field.id) {
                    case (byte) 1:
                        // A field with the expected id but another type is skipped rather than
                        // misread, so the field stays null.
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        // If the same id appears twice, a new object replaces the earlier one, so
                        // the last occurrence wins.
                        this.systemException = new SystemException();
                        this.systemException.read(tProtocol);
                        break;
                    case (byte) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.formatException = new BadOpenIDException();
                        this.formatException.read(tProtocol);
                        break;
                    case (byte) 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.userException = new UserNotFoundException();
                        this.userException.read(tProtocol);
                        break;
                    // Unknown ids are skipped whole, including any nested content. That keeps the
                    // loop aligned on the next field header and lets a reply that carries extra
                    // fields still be read.
                    default:
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                }
                // Runs after every non-STOP field, whether it was read or skipped, to close the
                // frame opened by readFieldBegin.
                tProtocol.readFieldEnd();
            }
        }
    }

    /**
     * Request body for authenticate: a single struct field, the plain credential, under id 1.
     */
    public static class authenticate_args {
        public static final TStruct STRUCT_DESC = new TStruct("authenticate_args");
        public static final TField CREDENTIAL_FIELD_DESC = new TField("credential", TType.STRUCT, (short) 1);
        public PlainCredential credential;

        /**
         * Keeps the reference as passed; a null credential is allowed and simply produces an empty
         * struct on the wire.
         */
        public authenticate_args(PlainCredential plainCredential) {
            this.credential = plainCredential;
        }

        /**
         * Same framing as the other args writers: with a null credential, only the STOP marker
         * sits between the struct start and end.
         */
        public void write(TProtocol tProtocol) throws TException {
            tProtocol.writeStructBegin(STRUCT_DESC);
            if (this.credential != null) {
                tProtocol.writeFieldBegin(CREDENTIAL_FIELD_DESC);
                this.credential.write(tProtocol);
                tProtocol.writeFieldEnd();
            }
            tProtocol.writeFieldStop();
            tProtocol.writeStructEnd();
        }
    }

    /**
     * Reply body for authenticate. Id 0 holds the return value, id 1 the user exception and id 2
     * the system exception. This numbering differs from the OpenID association results, where id 1
     * is the system exception.
     */
    public static class authenticate_result {
        public AuthenticationRequestResult success;
        public SystemException systemException;
        public UserNotFoundException userException;

        /**
         * Only recv_authenticate creates instances, immediately before reading into them.
         */
        private authenticate_result() {
        }

        /**
         * Same loop as the other result readers. success, userException and systemException stay
         * null unless their id arrives with the struct type.
         */
        public void read(TProtocol tProtocol) throws TException {
            tProtocol.readStructBegin();
            while (true) {
                TField field = tProtocol.readFieldBegin();
                if (field.type == TType.STOP) {
                    tProtocol.readStructEnd();
                    return;
                }
                switch (field.id) {
                    // Id 0 is the return-value slot. Because the value is a struct, an id-0 field
                    // of any other type is skipped, leaving success null.
                    case (byte) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.success = new AuthenticationRequestResult();
                        this.success.read(tProtocol);
                        break;
                    case (byte) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.userException = new UserNotFoundException();
                        this.userException.read(tProtocol);
                        break;
                    case (byte) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.systemException = new SystemException();
                        this.systemException.read(tProtocol);
                        break;
                    default:
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                }
                tProtocol.readFieldEnd();
            }
        }
    }

    /**
     * Request body for authenticateOpenID: the OpenID credential under id 1, omitted when null.
     */
    public static class authenticateOpenID_args {
        public static final TStruct STRUCT_DESC = new TStruct("authenticateOpenID_args");
        public static final TField CREDENTIAL_FIELD_DESC = new TField("credential", TType.STRUCT, (short) 1);
        public OpenIdCredential credential;

        /**
         * Stores the credential reference without checks.
         */
        public authenticateOpenID_args(OpenIdCredential openIdCredential) {
            this.credential = openIdCredential;
        }

        /**
         * Writes the optional credential field followed by the mandatory STOP marker.
         */
        public void write(TProtocol tProtocol) throws TException {
            tProtocol.writeStructBegin(STRUCT_DESC);
            if (this.credential != null) {
                tProtocol.writeFieldBegin(CREDENTIAL_FIELD_DESC);
                this.credential.write(tProtocol);
                tProtocol.writeFieldEnd();
            }
            tProtocol.writeFieldStop();
            tProtocol.writeStructEnd();
        }
    }

    /**
     * Reply body for authenticateOpenID: id 0 success, id 1 user, id 2 system, id 3 format. Ids
     * are assigned per method, so this mapping applies only to this class.
     */
    public static class authenticateOpenID_result {
        public BadOpenIDException formatException;
        public AuthenticationRequestResult success;
        public SystemException systemException;
        public UserNotFoundException userException;

        private authenticateOpenID_result() {
        }

        /**
         * Fills whichever of the four slots arrive with the struct type; all others stay null.
         */
        public void read(TProtocol tProtocol) throws TException {
            tProtocol.readStructBegin();
            while (true) {
                TField field = tProtocol.readFieldBegin();
                if (field.type == TType.STOP) {
                    tProtocol.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (byte) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.success = new AuthenticationRequestResult();
                        this.success.read(tProtocol);
                        break;
                    case (byte) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.userException = new UserNotFoundException();
                        this.userException.read(tProtocol);
                        break;
                    case (byte) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.systemException = new SystemException();
                        this.systemException.read(tProtocol);
                        break;
                    // Here the format exception is id 3, while in associateOpenIDWithUser_result
                    // it is id 2. Copying a case between result classes without adjusting the id
                    // would misroute exceptions.
                    case (byte) 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.formatException = new BadOpenIDException();
                        this.formatException.read(tProtocol);
                        break;
                    default:
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                }
                tProtocol.readFieldEnd();
            }
        }
    }

    /**
     * Blocking stub. Each public method writes a call, flushes, and then reads the reply from the
     * same instance. Calls share iprot_, oprot_ and seqid_, so two calls must not overlap on one
     * Client. If two sends run before a receive, the first reply's seqid no longer equals seqid_,
     * and the receive fails with BAD_SEQUENCE_ID.
     */
    public static class Client implements TServiceClient, Iface {
        /**
         * The protocol every recv_ method reads replies from.
         */
        public TProtocol iprot_;
        /**
         * The protocol every send_ method writes calls to and flushes.
         */
        public TProtocol oprot_;
        /**
         * Sequence id of the most recently sent call. It starts at 0, so the first call carries 1.
         * For example, after send_authenticate sets it to 5, a reply with seqid 4 raises
         * BAD_SEQUENCE_ID. Past Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE; sender
         * and checker still agree because both use this field.
         */
        public int seqid_;

        /**
         * Uses one protocol for both directions, which suits a transport that carries requests and
         * replies over the same channel.
         */
        public Client(TProtocol tProtocol) {
            this(tProtocol, tProtocol);
        }

        /**
         * Keeps separate protocols for replies and requests; seqid_ starts at its default of 0.
         */
        public Client(TProtocol inputProtocol, TProtocol outputProtocol) {
            this.iprot_ = inputProtocol;
            this.oprot_ = outputProtocol;
        }

        /**
         * Void call: it returns normally only when the reply's result struct has none of its
         * exception fields set.
         */
        public void associateOpenIDWithUser(OpenIdCredential openIdCredential, String authenticationToken) throws SystemException, BadOpenIDException, UserNotFoundException, TException {
            send_associateOpenIDWithUser(openIdCredential, authenticationToken);
            recv_associateOpenIDWithUser();
        }

        /**
         * Returns the decoded AuthenticationRequestResult, or throws the declared or application
         * exception found in the reply.
         */
        public AuthenticationRequestResult authenticate(PlainCredential plainCredential) throws UserNotFoundException, SystemException, TException {
            send_authenticate(plainCredential);
            return recv_authenticate();
        }

        /**
         * Same send-then-receive pattern as authenticate, with BadOpenIDException as a third
         * possible declared failure.
         */
        public AuthenticationRequestResult authenticateOpenID(OpenIdCredential openIdCredential) throws UserNotFoundException, SystemException, BadOpenIDException, TException {
            send_authenticateOpenID(openIdCredential);
            return recv_authenticateOpenID();
        }

        /**
         * Void call built like associateOpenIDWithUser, using the dissociate argument and result
         * structs.
         */
        public void dissociateOpenIDFromUser(OpenIdCredential openIdCredential, String authenticationToken) throws SystemException, BadOpenIDException, UserNotFoundException, TException {
            send_dissociateOpenIDFromUser(openIdCredential, authenticationToken);
            recv_dissociateOpenIDFromUser();
        }

        /**
         * Returns the object passed to the constructor, which is the same object as the output
         * protocol when the one-argument constructor was used.
         */
        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        /**
         * Checks in a fixed order: an application-level EXCEPTION message first, then the sequence
         * id, then the declared exceptions in the result struct.
         */
        public void recv_associateOpenIDWithUser() throws SystemException, BadOpenIDException, UserNotFoundException, TException {
            TMessage message = this.iprot_.readMessageBegin();
            // The server sends an EXCEPTION reply when the call failed outside the declared
            // exceptions, for example an unknown method, so its body is a TApplicationException
            // rather than a result struct.
            if (message.type == TMessageType.EXCEPTION) {
                TApplicationException exception = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw exception;
            } else if (message.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "associateOpenIDWithUser failed: out of sequence response");
            } else {
                // The result struct starts with all fields null, so only fields present in the
                // reply become non-null.
                associateOpenIDWithUser_result result = new associateOpenIDWithUser_result();
                result.read(this.iprot_);
                // The message is closed before any declared exception is thrown, so the protocol
                // has finished this reply before control leaves.
                this.iprot_.readMessageEnd();
                // If several fields are set, the system exception wins over format, and format
                // over user. With none set, the method returns normally.
                if (result.systemException != null) {
                    throw result.systemException;
                } else if (result.formatException != null) {
                    throw result.formatException;
                } else if (result.userException != null) {
                    throw result.userException;
                }
            }
        }

        /**
         * The header is read first because its type tells whether the body is a
         * TApplicationException or an authenticate_result.
         */
        public AuthenticationRequestResult recv_authenticate() throws UserNotFoundException, SystemException, TException {
            TMessage message = this.iprot_.readMessageBegin();
            if (message.type == TMessageType.EXCEPTION) {
                TApplicationException exception = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw exception;
            } else if (message.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authenticate failed: out of sequence response");
            } else {
                authenticate_result result = new authenticate_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // success is checked before any exception, so a reply carrying both a value and an
                // exception returns the value.
                if (result.success != null) {
                    return result.success;
                }
                // When there is no value, the user exception takes precedence over the system
                // exception.
                if (result.userException != null) {
                    throw result.userException;
                } else if (result.systemException != null) {
                    throw result.systemException;
                } else {
                    // MISSING_RESULT is raised when the reply set neither a return value nor a
                    // declared exception, because a non-void call has nothing to return in that
                    // case.
                    throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticate failed: unknown result");
                }
            }
        }

        /**
         * Follows recv_authenticate, with a third declared exception checked last.
         */
        public AuthenticationRequestResult recv_authenticateOpenID() throws UserNotFoundException, SystemException, BadOpenIDException, TException {
            TMessage message = this.iprot_.readMessageBegin();
            if (message.type == TMessageType.EXCEPTION) {
                TApplicationException exception = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw exception;
            } else if (message.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authenticateOpenID failed: out of sequence response");
            } else {
                authenticateOpenID_result result = new authenticateOpenID_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                // Precedence is user, then system, then format; MISSING_RESULT is thrown only when
                // all four slots are null.
                if (result.userException != null) {
                    throw result.userException;
                } else if (result.systemException != null) {
                    throw result.systemException;
                } else if (result.formatException != null) {
                    throw result.formatException;
                } else {
                    throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateOpenID failed: unknown result");
                }
            }
        }

        /**
         * Void receive with the same exception precedence as recv_associateOpenIDWithUser: system,
         * then format, then user.
         */
        public void recv_dissociateOpenIDFromUser() throws SystemException, BadOpenIDException, UserNotFoundException, TException {
            TMessage message = this.iprot_.readMessageBegin();
            if (message.type == TMessageType.EXCEPTION) {
                TApplicationException exception = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw exception;
            } else if (message.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "dissociateOpenIDFromUser failed: out of sequence response");
            } else {
                dissociateOpenIDFromUser_result result = new dissociateOpenIDFromUser_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.systemException != null) {
                    throw result.systemException;
                } else if (result.formatException != null) {
                    throw result.formatException;
                } else if (result.userException != null) {
                    throw result.userException;
                }
            }
        }

        /**
         * Receives the reply for registerOpenIdUser. It returns the registration result when
         * present, or otherwise the first set exception.
         */
        public RegistrationRequestResult recv_registerOpenIdUser() throws SystemException, BadOpenIDException, TException {
            TMessage message = this.iprot_.readMessageBegin();
            if (message.type == TMessageType.EXCEPTION) {
                TApplicationException exception = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw exception;
            } else if (message.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerOpenIdUser failed: out of sequence response");
            } else {
                registerOpenIdUser_result result = new registerOpenIdUser_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                // System takes precedence over format, and MISSING_RESULT follows when neither is
                // set.
                if (result.systemException != null) {
                    throw result.systemException;
                } else if (result.formatException != null) {
                    throw result.formatException;
                } else {
                    throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerOpenIdUser failed: unknown result");
                }
            }
        }

        /**
         * Only one declared exception exists for registerUser, so the fallback after the system
         * check is always MISSING_RESULT.
         */
        public RegistrationRequestResult recv_registerUser() throws SystemException, TException {
            TMessage message = this.iprot_.readMessageBegin();
            if (message.type == TMessageType.EXCEPTION) {
                TApplicationException exception = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw exception;
            } else if (message.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerUser failed: out of sequence response");
            } else {
                registerUser_result result = new registerUser_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                if (result.systemException != null) {
                    throw result.systemException;
                }
                // Reached only when both success and systemException are null, because each
                // earlier branch returns or throws.
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerUser failed: unknown result");
            }
        }

        /**
         * Void receive for updatePassword. It returns normally when neither exception field is
         * set, and the user exception takes precedence over the system exception.
         */
        public void recv_updatePassword() throws UserNotFoundException, SystemException, TException {
            TMessage message = this.iprot_.readMessageBegin();
            if (message.type == TMessageType.EXCEPTION) {
                TApplicationException exception = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw exception;
            } else if (message.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updatePassword failed: out of sequence response");
            } else {
                updatePassword_result result = new updatePassword_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.userException != null) {
                    throw result.userException;
                } else if (result.systemException != null) {
                    throw result.systemException;
                }
            }
        }

        /**
         * Sends userId and the credential, then blocks for the registration result.
         */
        public RegistrationRequestResult registerOpenIdUser(int userId, OpenIdCredential openIdCredential) throws SystemException, BadOpenIDException, TException {
            send_registerOpenIdUser(userId, openIdCredential);
            return recv_registerOpenIdUser();
        }

        /**
         * Sends only the plain credential and returns the server's registration result.
         */
        public RegistrationRequestResult registerUser(PlainCredential plainCredential) throws SystemException, TException {
            send_registerUser(plainCredential);
            return recv_registerUser();
        }

        /**
         * Increments seqid_, writes the CALL header carrying it, writes the args struct, closes
         * the message, then flushes. The flush pushes buffered bytes out before the paired recv_
         * blocks waiting for a reply.
         */
        public void send_associateOpenIDWithUser(OpenIdCredential openIdCredential, String authenticationToken) throws TException {
            TProtocol tProtocol = this.oprot_;
            // seqid_ is updated before anything is written, so a write that throws still uses up
            // this id, and the next call carries the following number.
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            // The method name must match the server's name exactly.
            tProtocol.writeMessageBegin(new TMessage("associateOpenIDWithUser", TMessageType.CALL, seqid));
            // oprot_ is the same object as tProtocol here, so the header and the body go to the
            // same protocol.
            new associateOpenIDWithUser_args(openIdCredential, authenticationToken).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * Same send sequence as send_associateOpenIDWithUser, with the authenticate name and
         * argument struct.
         */
        public void send_authenticate(PlainCredential plainCredential) throws TException {
            TProtocol tProtocol = this.oprot_;
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            tProtocol.writeMessageBegin(new TMessage("authenticate", TMessageType.CALL, seqid));
            new authenticate_args(plainCredential).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * Same send sequence, carrying only the OpenID credential.
         */
        public void send_authenticateOpenID(OpenIdCredential openIdCredential) throws TException {
            TProtocol tProtocol = this.oprot_;
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            tProtocol.writeMessageBegin(new TMessage("authenticateOpenID", TMessageType.CALL, seqid));
            new authenticateOpenID_args(openIdCredential).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * Same send sequence, carrying the credential and token in dissociateOpenIDFromUser_args.
         */
        public void send_dissociateOpenIDFromUser(OpenIdCredential openIdCredential, String authenticationToken) throws TException {
            TProtocol tProtocol = this.oprot_;
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            tProtocol.writeMessageBegin(new TMessage("dissociateOpenIDFromUser", TMessageType.CALL, seqid));
            new dissociateOpenIDFromUser_args(openIdCredential, authenticationToken).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * Same send sequence. userId is a primitive, so it is always part of the arguments
         * written.
         */
        public void send_registerOpenIdUser(int userId, OpenIdCredential openIdCredential) throws TException {
            TProtocol tProtocol = this.oprot_;
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            tProtocol.writeMessageBegin(new TMessage("registerOpenIdUser", TMessageType.CALL, seqid));
            new registerOpenIdUser_args(userId, openIdCredential).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * Same send sequence, carrying only the plain credential.
         */
        public void send_registerUser(PlainCredential plainCredential) throws TException {
            TProtocol tProtocol = this.oprot_;
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            tProtocol.writeMessageBegin(new TMessage("registerUser", TMessageType.CALL, seqid));
            new registerUser_args(plainCredential).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * Same send sequence. A null oldPassword or newPassword is left out of the message by
         * updatePassword_args.write.
         */
        public void send_updatePassword(int userId, String oldPassword, String newPassword) throws TException {
            TProtocol tProtocol = this.oprot_;
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            tProtocol.writeMessageBegin(new TMessage("updatePassword", TMessageType.CALL, seqid));
            new updatePassword_args(userId, oldPassword, newPassword).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * Void call: sends the three arguments, then throws if the reply sets either declared
         * exception.
         */
        public void updatePassword(int userId, String oldPassword, String newPassword) throws UserNotFoundException, SystemException, TException {
            send_updatePassword(userId, oldPassword, newPassword);
            recv_updatePassword();
        }
    }

    /**
     * Request body for dissociateOpenIDFromUser, laid out like associateOpenIDWithUser_args:
     * credential under id 1, token under id 2.
     */
    public static class dissociateOpenIDFromUser_args {
        public static final TStruct STRUCT_DESC = new TStruct("dissociateOpenIDFromUser_args");
        public static final TField CREDENTIAL_FIELD_DESC = new TField("credential", TType.STRUCT, (short) 1);
        public static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 2);
        public String authenticationToken;
        public OpenIdCredential credential;

        /**
         * Stores both references as passed, so nulls are accepted and simply omitted by write.
         */
        public dissociateOpenIDFromUser_args(OpenIdCredential openIdCredential, String authenticationToken) {
            this.credential = openIdCredential;
            this.authenticationToken = authenticationToken;
        }

        /**
         * Writes only the non-null fields, then STOP. For example, a null credential with a set
         * token sends only field 2.
         */
        public void write(TProtocol tProtocol) throws TException {
            tProtocol.writeStructBegin(STRUCT_DESC);
            if (this.credential != null) {
                tProtocol.writeFieldBegin(CREDENTIAL_FIELD_DESC);
                this.credential.write(tProtocol);
                tProtocol.writeFieldEnd();
            }
            if (this.authenticationToken != null) {
                tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                tProtocol.writeString(this.authenticationToken);
                tProtocol.writeFieldEnd();
            }
            tProtocol.writeFieldStop();
            tProtocol.writeStructEnd();
        }
    }

    /**
     * Reply body for dissociateOpenIDFromUser, with the same ids as the associate result: 1
     * system, 2 format, 3 user.
     */
    public static class dissociateOpenIDFromUser_result {
        public BadOpenIDException formatException;
        public SystemException systemException;
        public UserNotFoundException userException;

        private dissociateOpenIDFromUser_result() {
        }

        /**
         * Leaves every slot null unless its id arrives with the struct type, so a plain STOP means
         * success for this void call.
         */
        public void read(TProtocol tProtocol) throws TException {
            tProtocol.readStructBegin();
            while (true) {
                TField field = tProtocol.readFieldBegin();
                if (field.type == TType.STOP) {
                    tProtocol.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (byte) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.systemException = new SystemException();
                        this.systemException.read(tProtocol);
                        break;
                    case (byte) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.formatException = new BadOpenIDException();
                        this.formatException.read(tProtocol);
                        break;
                    case (byte) 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.userException = new UserNotFoundException();
                        this.userException.read(tProtocol);
                        break;
                    default:
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                }
                tProtocol.readFieldEnd();
            }
        }
    }

    /**
     * Request body for registerOpenIdUser: userId as a 32-bit integer under id 1, and the
     * credential under id 2.
     */
    public static class registerOpenIdUser_args {
        public static final TStruct STRUCT_DESC = new TStruct("registerOpenIdUser_args");
        public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 1);
        public static final TField CREDENTIAL_FIELD_DESC = new TField("credential", TType.STRUCT, (short) 2);
        public OpenIdCredential credential;
        public int userId;

        /**
         * userId is copied by value; the credential reference is stored unchecked and may be null.
         */
        public registerOpenIdUser_args(int userId, OpenIdCredential openIdCredential) {
            this.userId = userId;
            this.credential = openIdCredential;
        }

        /**
         * Field 1 is always written, and field 2 only when the credential is non-null. For
         * example, userId 0 with a null credential sends just the integer 0 before STOP.
         */
        public void write(TProtocol tProtocol) throws TException {
            tProtocol.writeStructBegin(STRUCT_DESC);
            // userId is a primitive int, so it is always written, even when it is 0.
            tProtocol.writeFieldBegin(USER_ID_FIELD_DESC);
            tProtocol.writeI32(this.userId);
            tProtocol.writeFieldEnd();
            if (this.credential != null) {
                tProtocol.writeFieldBegin(CREDENTIAL_FIELD_DESC);
                this.credential.write(tProtocol);
                tProtocol.writeFieldEnd();
            }
            tProtocol.writeFieldStop();
            tProtocol.writeStructEnd();
        }
    }

    /**
     * Reply body for registerOpenIdUser: id 0 success, id 1 system, id 2 format.
     */
    public static class registerOpenIdUser_result {
        public BadOpenIDException formatException;
        public RegistrationRequestResult success;
        public SystemException systemException;

        private registerOpenIdUser_result() {
        }

        /**
         * Same reading loop as the other result classes; a RegistrationRequestResult is built only
         * for an id-0 struct field.
         */
        public void read(TProtocol tProtocol) throws TException {
            tProtocol.readStructBegin();
            while (true) {
                TField field = tProtocol.readFieldBegin();
                if (field.type == TType.STOP) {
                    tProtocol.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (byte) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.success = new RegistrationRequestResult();
                        this.success.read(tProtocol);
                        break;
                    case (byte) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.systemException = new SystemException();
                        this.systemException.read(tProtocol);
                        break;
                    case (byte) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.formatException = new BadOpenIDException();
                        this.formatException.read(tProtocol);
                        break;
                    default:
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                }
                tProtocol.readFieldEnd();
            }
        }
    }

    /**
     * Request body for registerUser: the plain credential under id 1.
     */
    public static class registerUser_args {
        public static final TStruct STRUCT_DESC = new TStruct("registerUser_args");
        public static final TField CREDENTIAL_FIELD_DESC = new TField("credential", TType.STRUCT, (short) 1);
        public PlainCredential credential;

        /**
         * Keeps the reference without checks.
         */
        public registerUser_args(PlainCredential plainCredential) {
            this.credential = plainCredential;
        }

        /**
         * Writes the optional credential, then the STOP marker that ends the struct.
         */
        public void write(TProtocol tProtocol) throws TException {
            tProtocol.writeStructBegin(STRUCT_DESC);
            if (this.credential != null) {
                tProtocol.writeFieldBegin(CREDENTIAL_FIELD_DESC);
                this.credential.write(tProtocol);
                tProtocol.writeFieldEnd();
            }
            tProtocol.writeFieldStop();
            tProtocol.writeStructEnd();
        }
    }

    /**
     * Reply body for registerUser: id 0 success, id 1 system exception.
     */
    public static class registerUser_result {
        public RegistrationRequestResult success;
        public SystemException systemException;

        private registerUser_result() {
        }

        /**
         * Any id other than 0 or 1 is skipped, so only these two slots can become non-null.
         */
        public void read(TProtocol tProtocol) throws TException {
            tProtocol.readStructBegin();
            while (true) {
                TField field = tProtocol.readFieldBegin();
                if (field.type == TType.STOP) {
                    tProtocol.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (byte) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.success = new RegistrationRequestResult();
                        this.success.read(tProtocol);
                        break;
                    case (byte) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.systemException = new SystemException();
                        this.systemException.read(tProtocol);
                        break;
                    default:
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                }
                tProtocol.readFieldEnd();
            }
        }
    }

    /**
     * Request body for updatePassword: userId under id 1, old password under id 2, new password
     * under id 3; both passwords are Thrift strings.
     */
    public static class updatePassword_args {
        public static final TStruct STRUCT_DESC = new TStruct("updatePassword_args");
        public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 1);
        public static final TField OLD_PASSWORD_FIELD_DESC = new TField("oldPassword", TType.STRING, (short) 2);
        public static final TField NEW_PASSWORD_FIELD_DESC = new TField("newPassword", TType.STRING, (short) 3);
        public String newPassword;
        public String oldPassword;
        public int userId;

        /**
         * Stores the values as given, with no checks on the id or the strings.
         */
        public updatePassword_args(int userId, String oldPassword, String newPassword) {
            this.userId = userId;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        /**
         * The integer field is always emitted, and each password only when non-null. For example,
         * arguments (7, null, "x") produce fields 1 and 3 followed by STOP.
         */
        public void write(TProtocol tProtocol) throws TException {
            tProtocol.writeStructBegin(STRUCT_DESC);
            tProtocol.writeFieldBegin(USER_ID_FIELD_DESC);
            tProtocol.writeI32(this.userId);
            tProtocol.writeFieldEnd();
            if (this.oldPassword != null) {
                tProtocol.writeFieldBegin(OLD_PASSWORD_FIELD_DESC);
                tProtocol.writeString(this.oldPassword);
                tProtocol.writeFieldEnd();
            }
            if (this.newPassword != null) {
                tProtocol.writeFieldBegin(NEW_PASSWORD_FIELD_DESC);
                tProtocol.writeString(this.newPassword);
                tProtocol.writeFieldEnd();
            }
            tProtocol.writeFieldStop();
            tProtocol.writeStructEnd();
        }
    }

    /**
     * Reply body for updatePassword: id 1 user exception, id 2 system exception, with no success
     * slot because the call returns nothing.
     */
    public static class updatePassword_result {
        public SystemException systemException;
        public UserNotFoundException userException;

        private updatePassword_result() {
        }

        /**
         * Both slots stay null unless their id arrives with the struct type; recv_updatePassword
         * treats that as a successful call.
         */
        public void read(TProtocol tProtocol) throws TException {
            tProtocol.readStructBegin();
            while (true) {
                TField field = tProtocol.readFieldBegin();
                if (field.type == TType.STOP) {
                    tProtocol.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (byte) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.userException = new UserNotFoundException();
                        this.userException.read(tProtocol);
                        break;
                    case (byte) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        }
                        this.systemException = new SystemException();
                        this.systemException.read(tProtocol);
                        break;
                    default:
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                }
                tProtocol.readFieldEnd();
            }
        }
    }
}
