/*
 * Holds one message record of twelve optional fields and converts it to and from a Thrift
 * protocol. Seven primitive fields (the ids, sentAt and the reshare flag) record presence in a
 * shared boolean array. The five reference fields (body, attachments, destination ids, special tag
 * and audit status) count as present when non-null. Setters and read mark presence, write emits
 * only present fields in id order, and equals compares only present fields, so presence must be
 * set for a value to travel or count. Attachments are nested structs that are read and written
 * through MessageAttachment's own read and write.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A single chat-style message. */
public class Message implements TBase<Message>  {

	/**
	 * 
	 * <dl>
	 * <dt>id</dt>
	 * <dd>The ID of this message.</dd>
	 * </dl>
	 */
	private long id;

	/**
	 * 
	 * <dl>
	 * <dt>senderId</dt>
	 * <dd>The userId for the sender of this message</dd>
	 * </dl>
	 */
	private int senderId;

	/**
	 * 
	 * <dl>
	 * <dt>messageThreadId</dt>
	 * <dd>The ID of the message thread that contains this message</dd>
	 * </dl>
	 */
	private long messageThreadId;

	/**
	 * 
	 * <dl>
	 * <dt>sentAt</dt>
	 * <dd>The time at which the message was sent.</dd>
	 * </dl>
	 */
	private long sentAt;

	/**
	 * 
	 * <dl>
	 * <dt>body</dt>
	 * <dd>The body of the message.</dd>
	 * </dl>
	 */
	private String body;

	/**
	 * Ordered list of attachments, sent as field 6; null means absent. read replaces it with a new
	 * list, while addToAttachments creates one on first use.
	 */
	private List<MessageAttachment> attachments;

	/**
	 * 
	 * <dl>
	 * <dt>eventId</dt>
	 * <dd>The ID of the event associated with this message.</dd>
	 * </dl>
	 */
	private long eventId;

	/**
	 * 
	 * <dl>
	 * <dt>reshareMessage</dt>
	 * <dd>Whether this message is a reshare message.</dd>
	 * </dl>
	 */
	private boolean reshareMessage;

	/**
	 * 
	 * <dl>
	 * <dt>destinationIdentityIds</dt>
	 * <dd>The identity IDs of the intended recipients of this message.</dd>
	 * </dl>
	 */
	private Set<Long> destinationIdentityIds;

	/**
	 * 
	 * <dl>
	 * <dt>sumId</dt>
	 * <dd>The ID of the Sum feed update associated with this message.</dd>
	 * </dl>
	 */
	private long sumId;

	/**
	 * 
	 * <dl>
	 * <dt>specialTag</dt>
	 * <dd>The special tag of this message, if any.</dd>
	 * </dl>
	 */
	private MessageSpecialTag specialTag;

	/**
	 * 
	 * <dl>
	 * <dt>auditStatus</dt>
	 * <dd>The audit status of this message.</dd>
	 * </dl>
	 */
	private MessageAuditStatus auditStatus;

  /**
   * Presence slots for the seven primitive fields only, indexed by the constants below; the five
   * reference fields use null instead and have no slot here.
   */
  private boolean[] __isset_vector = new boolean[7];

  /**
   * Each constant is a distinct index in 0..6; a new primitive field would need a new index and a
   * larger array.
   */
  public static final int __ID_ISSET_ID = 0;
  public static final int __SENDERID_ISSET_ID = 1;
  public static final int __MESSAGETHREADID_ISSET_ID = 2;
  public static final int __SENTAT_ISSET_ID = 3;
  public static final int __EVENTID_ISSET_ID = 4;
  public static final int __RESHAREMESSAGE_ISSET_ID = 5;
  public static final int __SUMID_ISSET_ID = 6;

	public static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("Message");

	/**
	 * Ids 1 to 12 and the types declared here must agree with the case labels and type checks in
	 * read. specialTag and auditStatus travel as I32 numbers, not as names.
	 */
	public static final com.evernote.thrift.protocol.TField ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("id", com.evernote.thrift.protocol.TType.I64, (short)1);
	public static final com.evernote.thrift.protocol.TField SENDER_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("senderId", com.evernote.thrift.protocol.TType.I32, (short)2);
	public static final com.evernote.thrift.protocol.TField MESSAGE_THREAD_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("messageThreadId", com.evernote.thrift.protocol.TType.I64, (short)3);
	public static final com.evernote.thrift.protocol.TField SENT_AT_FIELD_DESC = new com.evernote.thrift.protocol.TField("sentAt", com.evernote.thrift.protocol.TType.I64, (short)4);
	public static final com.evernote.thrift.protocol.TField BODY_FIELD_DESC = new com.evernote.thrift.protocol.TField("body", com.evernote.thrift.protocol.TType.STRING, (short)5);
	public static final com.evernote.thrift.protocol.TField ATTACHMENTS_FIELD_DESC = new com.evernote.thrift.protocol.TField("attachments", com.evernote.thrift.protocol.TType.LIST, (short)6);
	public static final com.evernote.thrift.protocol.TField EVENT_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("eventId", com.evernote.thrift.protocol.TType.I64, (short)7);
	public static final com.evernote.thrift.protocol.TField RESHARE_MESSAGE_FIELD_DESC = new com.evernote.thrift.protocol.TField("reshareMessage", com.evernote.thrift.protocol.TType.BOOL, (short)8);
	public static final com.evernote.thrift.protocol.TField DESTINATION_IDENTITY_IDS_FIELD_DESC = new com.evernote.thrift.protocol.TField("destinationIdentityIds", com.evernote.thrift.protocol.TType.SET, (short)9);
	public static final com.evernote.thrift.protocol.TField SUM_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("sumId", com.evernote.thrift.protocol.TType.I64, (short)10);
	public static final com.evernote.thrift.protocol.TField SPECIAL_TAG_FIELD_DESC = new com.evernote.thrift.protocol.TField("specialTag", com.evernote.thrift.protocol.TType.I32, (short)11);
	public static final com.evernote.thrift.protocol.TField AUDIT_STATUS_FIELD_DESC = new com.evernote.thrift.protocol.TField("auditStatus", com.evernote.thrift.protocol.TType.I32, (short)12);

	public long getId() {
		return this.id;
	}

	/**
	 * Setting also marks presence, so an id of 0 is still written and compared.
	 */
	public void setId(long id) {
		this.id = id;
		setIdIsSet(true);
	}

	public boolean isSetId() {
		return this.__isset_vector[__ID_ISSET_ID];
	}

	/**
	 * Clearing presence leaves the stored id in place. getId still returns it, but write omits it
	 * and equals ignores it.
	 */
	public void setIdIsSet(boolean __value) {
		this.__isset_vector[__ID_ISSET_ID] = __value;
	}

	public int getSenderId() {
		return this.senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
		setSenderIdIsSet(true);
	}

	public boolean isSetSenderId() {
		return this.__isset_vector[__SENDERID_ISSET_ID];
	}

	public void setSenderIdIsSet(boolean __value) {
		this.__isset_vector[__SENDERID_ISSET_ID] = __value;
	}

	public long getMessageThreadId() {
		return this.messageThreadId;
	}

	public void setMessageThreadId(long messageThreadId) {
		this.messageThreadId = messageThreadId;
		setMessageThreadIdIsSet(true);
	}

	public boolean isSetMessageThreadId() {
		return this.__isset_vector[__MESSAGETHREADID_ISSET_ID];
	}

	public void setMessageThreadIdIsSet(boolean __value) {
		this.__isset_vector[__MESSAGETHREADID_ISSET_ID] = __value;
	}

	public long getSentAt() {
		return this.sentAt;
	}

	public void setSentAt(long sentAt) {
		this.sentAt = sentAt;
		setSentAtIsSet(true);
	}

	public boolean isSetSentAt() {
		return this.__isset_vector[__SENTAT_ISSET_ID];
	}

	public void setSentAtIsSet(boolean __value) {
		this.__isset_vector[__SENTAT_ISSET_ID] = __value;
	}

	public String getBody() {
		return this.body;
	}

	/**
	 * There is no presence slot: passing null makes the body absent, and any other string makes it
	 * present.
	 */
	public void setBody(String body) {
		this.body = body;
	}

	public boolean isSetBody() {
		return this.body != null;
	}

	/**
	 * Only false has an effect, which sets body to null; true cannot make a null body present.
	 */
	public void setBodyIsSet(boolean __value) {
		if (!__value) {
			this.body = null;
		}
	}

	public java.util.List<MessageAttachment> getAttachments() {
		return this.attachments;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show up
	 * here and in write.
	 */
	public void setAttachments(List<MessageAttachment> attachments) {
		this.attachments = attachments;
	}

	public boolean isSetAttachments() {
		return this.attachments != null;
	}

	public void setAttachmentsIsSet(boolean __value) {
		if (!__value) {
			this.attachments = null;
		}
	}

	/**
	 * Creates an ArrayList on the first call, so this works whether or not attachments was already
	 * set.
	 */
	public void addToAttachments(MessageAttachment elem) {
    if (this.attachments == null) {
			this.attachments = new ArrayList<MessageAttachment>();
    }
		this.attachments.add(elem);
	}

	public long getEventId() {
		return this.eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
		setEventIdIsSet(true);
	}

	public boolean isSetEventId() {
		return this.__isset_vector[__EVENTID_ISSET_ID];
	}

	public void setEventIdIsSet(boolean __value) {
		this.__isset_vector[__EVENTID_ISSET_ID] = __value;
	}

	public boolean isReshareMessage() {
		return this.reshareMessage;
	}

	/**
	 * Marks presence, so false is written and compared just as true is.
	 */
	public void setReshareMessage(boolean reshareMessage) {
		this.reshareMessage = reshareMessage;
		setReshareMessageIsSet(true);
	}

	public boolean isSetReshareMessage() {
		return this.__isset_vector[__RESHAREMESSAGE_ISSET_ID];
	}

	public void setReshareMessageIsSet(boolean __value) {
		this.__isset_vector[__RESHAREMESSAGE_ISSET_ID] = __value;
	}

	public java.util.Set<Long> getDestinationIdentityIds() {
		return this.destinationIdentityIds;
	}

	/**
	 * Stores the given set itself; null makes the field absent.
	 */
	public void setDestinationIdentityIds(Set<Long> destinationIdentityIds) {
		this.destinationIdentityIds = destinationIdentityIds;
	}

	public boolean isSetDestinationIdentityIds() {
		return this.destinationIdentityIds != null;
	}

	public void setDestinationIdentityIdsIsSet(boolean __value) {
		if (!__value) {
			this.destinationIdentityIds = null;
		}
	}

	/**
	 * Creates a HashSet on first use. Adding an id that is already present leaves the set
	 * unchanged, so duplicates collapse into one entry.
	 */
	public void addToDestinationIdentityIds(long elem) {
    if (this.destinationIdentityIds == null) {
			this.destinationIdentityIds = new HashSet<Long>();
    }
		this.destinationIdentityIds.add(elem);
	}

	public long getSumId() {
		return this.sumId;
	}

	public void setSumId(long sumId) {
		this.sumId = sumId;
		setSumIdIsSet(true);
	}

	public boolean isSetSumId() {
		return this.__isset_vector[__SUMID_ISSET_ID];
	}

	public void setSumIdIsSet(boolean __value) {
		this.__isset_vector[__SUMID_ISSET_ID] = __value;
	}

	public MessageSpecialTag getSpecialTag() {
		return this.specialTag;
	}

	/**
	 * null marks the tag absent, and any enum value marks it present.
	 */
	public void setSpecialTag(MessageSpecialTag specialTag) {
		this.specialTag = specialTag;
	}

	public boolean isSetSpecialTag() {
		return this.specialTag != null;
	}

	public void setSpecialTagIsSet(boolean __value) {
		if (!__value) {
			this.specialTag = null;
		}
	}

	public MessageAuditStatus getAuditStatus() {
		return this.auditStatus;
	}

	public void setAuditStatus(MessageAuditStatus auditStatus) {
		this.auditStatus = auditStatus;
	}

	public boolean isSetAuditStatus() {
		return this.auditStatus != null;
	}

	public void setAuditStatusIsSet(boolean __value) {
		if (!__value) {
			this.auditStatus = null;
		}
	}

  /**
   * Applies the same rule to every field. A field absent on both sides is skipped, present on one
   * side only returns false, and present on both sides compares values. Primitives use != and
   * references use equals, so attachments compare in list order while destination ids compare as
   * sets, ignoring order. For example, a message with sumId set to 5 is unequal to one with sumId
   * unset, even if everything else matches.
   */
  public boolean equals(Object __that) {
    if (!(__that instanceof Message))
      return false;
    if (this == __that)
      return true;
    Message __that_Message = (Message)__that;

		boolean __this_isset_id = this.isSetId();
		boolean __that_isset_id = __that_Message.isSetId();
		if (__this_isset_id || __that_isset_id) {
			if (!(__this_isset_id && __that_isset_id))
				return false;
			if (this.id != __that_Message.id)
				return false;
		}

		boolean __this_isset_senderId = this.isSetSenderId();
		boolean __that_isset_senderId = __that_Message.isSetSenderId();
		if (__this_isset_senderId || __that_isset_senderId) {
			if (!(__this_isset_senderId && __that_isset_senderId))
				return false;
			if (this.senderId != __that_Message.senderId)
				return false;
		}

		boolean __this_isset_messageThreadId = this.isSetMessageThreadId();
		boolean __that_isset_messageThreadId = __that_Message.isSetMessageThreadId();
		if (__this_isset_messageThreadId || __that_isset_messageThreadId) {
			if (!(__this_isset_messageThreadId && __that_isset_messageThreadId))
				return false;
			if (this.messageThreadId != __that_Message.messageThreadId)
				return false;
		}

		boolean __this_isset_sentAt = this.isSetSentAt();
		boolean __that_isset_sentAt = __that_Message.isSetSentAt();
		if (__this_isset_sentAt || __that_isset_sentAt) {
			if (!(__this_isset_sentAt && __that_isset_sentAt))
				return false;
			if (this.sentAt != __that_Message.sentAt)
				return false;
		}

		boolean __this_isset_body = this.isSetBody();
		boolean __that_isset_body = __that_Message.isSetBody();
		if (__this_isset_body || __that_isset_body) {
			if (!(__this_isset_body && __that_isset_body))
				return false;
			// Both bodies are non-null at this point, because presence for a reference field means
			// non-null.
			if (!this.body.equals(__that_Message.body))
				return false;
		}

		boolean __this_isset_attachments = this.isSetAttachments();
		boolean __that_isset_attachments = __that_Message.isSetAttachments();
		if (__this_isset_attachments || __that_isset_attachments) {
			if (!(__this_isset_attachments && __that_isset_attachments))
				return false;
			// List.equals compares the sizes and then each element in order, using
			// MessageAttachment.equals.
			if (!this.attachments.equals(__that_Message.attachments))
				return false;
		}

		boolean __this_isset_eventId = this.isSetEventId();
		boolean __that_isset_eventId = __that_Message.isSetEventId();
		if (__this_isset_eventId || __that_isset_eventId) {
			if (!(__this_isset_eventId && __that_isset_eventId))
				return false;
			if (this.eventId != __that_Message.eventId)
				return false;
		}

		boolean __this_isset_reshareMessage = this.isSetReshareMessage();
		boolean __that_isset_reshareMessage = __that_Message.isSetReshareMessage();
		if (__this_isset_reshareMessage || __that_isset_reshareMessage) {
			if (!(__this_isset_reshareMessage && __that_isset_reshareMessage))
				return false;
			if (this.reshareMessage != __that_Message.reshareMessage)
				return false;
		}

		boolean __this_isset_destinationIdentityIds = this.isSetDestinationIdentityIds();
		boolean __that_isset_destinationIdentityIds = __that_Message.isSetDestinationIdentityIds();
		if (__this_isset_destinationIdentityIds || __that_isset_destinationIdentityIds) {
			if (!(__this_isset_destinationIdentityIds && __that_isset_destinationIdentityIds))
				return false;
			// Set.equals ignores order, so ids written in different orders still compare equal.
			if (!this.destinationIdentityIds.equals(__that_Message.destinationIdentityIds))
				return false;
		}

		boolean __this_isset_sumId = this.isSetSumId();
		boolean __that_isset_sumId = __that_Message.isSetSumId();
		if (__this_isset_sumId || __that_isset_sumId) {
			if (!(__this_isset_sumId && __that_isset_sumId))
				return false;
			if (this.sumId != __that_Message.sumId)
				return false;
		}

		boolean __this_isset_specialTag = this.isSetSpecialTag();
		boolean __that_isset_specialTag = __that_Message.isSetSpecialTag();
		if (__this_isset_specialTag || __that_isset_specialTag) {
			if (!(__this_isset_specialTag && __that_isset_specialTag))
				return false;
			if (!this.specialTag.equals(__that_Message.specialTag))
				return false;
		}

		boolean __this_isset_auditStatus = this.isSetAuditStatus();
		boolean __that_isset_auditStatus = __that_Message.isSetAuditStatus();
		if (__this_isset_auditStatus || __that_isset_auditStatus) {
			if (!(__this_isset_auditStatus && __that_isset_auditStatus))
				return false;
			if (!this.auditStatus.equals(__that_Message.auditStatus))
				return false;
		}

    return true;
  }

  /**
   * A constant hash keeps equal messages at equal hashes whatever fields are present.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until STOP. An unknown id, or a known id with an unexpected type, is skipped with
   * TProtocolUtil.skip. Fields missing from the input keep their earlier values and presence, so
   * reading into a reused Message merges with its old content.
   */
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == com.evernote.thrift.protocol.TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
        case 1:
          if (__field.type == com.evernote.thrift.protocol.TType.I64) {
            this.id = iprot.readI64();
            setIdIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == com.evernote.thrift.protocol.TType.I32) {
            this.senderId = iprot.readI32();
            setSenderIdIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == com.evernote.thrift.protocol.TType.I64) {
            this.messageThreadId = iprot.readI64();
            setMessageThreadIdIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 4:
          if (__field.type == com.evernote.thrift.protocol.TType.I64) {
            this.sentAt = iprot.readI64();
            setSentAtIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 5:
          if (__field.type == com.evernote.thrift.protocol.TType.STRING) {
            // No presence call is needed, because a non-null string is enough to mark body
            // present.
            this.body = iprot.readString();
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 6:
          if (__field.type == com.evernote.thrift.protocol.TType.LIST) {
            {
              com.evernote.thrift.protocol.TList _list4 = iprot.readListBegin();
              // Presizes the list to the declared count, then reads each element as a fresh
              // MessageAttachment, which consumes its own nested fields from the same protocol.
              this.attachments = new ArrayList<MessageAttachment>(_list4.size);
              for (int _i5 = 0; _i5 < _list4.size; ++_i5)
              {
                MessageAttachment _elem0;
                _elem0 = new MessageAttachment();
                _elem0.read(iprot);
                this.attachments.add(_elem0);
              }
              // The list end is read after exactly the declared number of elements.
              iprot.readListEnd();
            }
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 7:
          if (__field.type == com.evernote.thrift.protocol.TType.I64) {
            this.eventId = iprot.readI64();
            setEventIdIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 8:
          if (__field.type == com.evernote.thrift.protocol.TType.BOOL) {
            this.reshareMessage = iprot.readBool();
            setReshareMessageIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 9:
          if (__field.type == com.evernote.thrift.protocol.TType.SET) {
            {
              com.evernote.thrift.protocol.TSet _set6 = iprot.readSetBegin();
              // Initial capacity is twice the declared count; for example, 3 ids give a HashSet of
              // initial capacity 6. Duplicate ids on the wire collapse into one entry.
              this.destinationIdentityIds = new HashSet<Long>(2*_set6.size);
              for (int _i7 = 0; _i7 < _set6.size; ++_i7)
              {
                long _elem2;
                _elem2 = iprot.readI64();
                this.destinationIdentityIds.add(_elem2);
              }
              iprot.readSetEnd();
            }
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 10:
          if (__field.type == com.evernote.thrift.protocol.TType.I64) {
            this.sumId = iprot.readI64();
            setSumIdIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 11:
          if (__field.type == com.evernote.thrift.protocol.TType.I32) {
            // The raw number is mapped through MessageSpecialTag.findByValue; the field counts as
            // present only if the result is non-null.
            this.specialTag = MessageSpecialTag.findByValue(iprot.readI32());
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 12:
          if (__field.type == com.evernote.thrift.protocol.TType.I32) {
            // Same mapping as specialTag, here through MessageAuditStatus.findByValue.
            this.auditStatus = MessageAuditStatus.findByValue(iprot.readI32());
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

  /**
   * Writes the present fields in id order 1 to 12, then STOP.
   */
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
		if (this.isSetId()) {
			oprot.writeFieldBegin(ID_FIELD_DESC);
			oprot.writeI64(this.id);
			oprot.writeFieldEnd();
		}
		if (this.isSetSenderId()) {
			oprot.writeFieldBegin(SENDER_ID_FIELD_DESC);
			oprot.writeI32(this.senderId);
			oprot.writeFieldEnd();
		}
		if (this.isSetMessageThreadId()) {
			oprot.writeFieldBegin(MESSAGE_THREAD_ID_FIELD_DESC);
			oprot.writeI64(this.messageThreadId);
			oprot.writeFieldEnd();
		}
		if (this.isSetSentAt()) {
			oprot.writeFieldBegin(SENT_AT_FIELD_DESC);
			oprot.writeI64(this.sentAt);
			oprot.writeFieldEnd();
		}
		if (this.isSetBody()) {
			oprot.writeFieldBegin(BODY_FIELD_DESC);
			oprot.writeString(this.body);
			oprot.writeFieldEnd();
		}
		if (this.isSetAttachments()) {
			oprot.writeFieldBegin(ATTACHMENTS_FIELD_DESC);
			{
				// The list header carries the element type STRUCT and the current size, so the
				// list must not change between this header and the loop below.
				oprot.writeListBegin(new com.evernote.thrift.protocol.TList(com.evernote.thrift.protocol.TType.STRUCT, this.attachments.size()));
				for (MessageAttachment _iter8 : this.attachments)				{
					_iter8.write(oprot);
				}
				oprot.writeListEnd();
			}
			oprot.writeFieldEnd();
		}
		if (this.isSetEventId()) {
			oprot.writeFieldBegin(EVENT_ID_FIELD_DESC);
			oprot.writeI64(this.eventId);
			oprot.writeFieldEnd();
		}
		if (this.isSetReshareMessage()) {
			oprot.writeFieldBegin(RESHARE_MESSAGE_FIELD_DESC);
			oprot.writeBool(this.reshareMessage);
			oprot.writeFieldEnd();
		}
		if (this.isSetDestinationIdentityIds()) {
			oprot.writeFieldBegin(DESTINATION_IDENTITY_IDS_FIELD_DESC);
			{
				// The set header declares I64 elements. The set's iteration order decides the wire
				// order, which equals on a set does not depend on.
				oprot.writeSetBegin(new com.evernote.thrift.protocol.TSet(com.evernote.thrift.protocol.TType.I64, this.destinationIdentityIds.size()));
				for (long _iter9 : this.destinationIdentityIds)				{
					oprot.writeI64(_iter9);
				}
				oprot.writeSetEnd();
			}
			oprot.writeFieldEnd();
		}
		if (this.isSetSumId()) {
			oprot.writeFieldBegin(SUM_ID_FIELD_DESC);
			oprot.writeI64(this.sumId);
			oprot.writeFieldEnd();
		}
		if (this.isSetSpecialTag()) {
			oprot.writeFieldBegin(SPECIAL_TAG_FIELD_DESC);
			// Writes the enum's number from getValue, which read maps back through findByValue.
			oprot.writeI32(this.specialTag.getValue());
			oprot.writeFieldEnd();
		}
		if (this.isSetAuditStatus()) {
			oprot.writeFieldBegin(AUDIT_STATUS_FIELD_DESC);
			oprot.writeI32(this.auditStatus.getValue());
			oprot.writeFieldEnd();
		}
    // The STOP marker ends the struct and lets the loop in read exit.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
