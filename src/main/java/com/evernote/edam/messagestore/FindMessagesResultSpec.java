/*
 * Holds three optional boolean flags and moves them to and from a Thrift protocol. Each flag is
 * paired with a slot in a shared presence array. Setters store the value and mark its slot, and
 * read marks a slot only when a matching BOOL field arrives. write emits only marked fields and
 * equals compares only marked ones, so whether a flag is present matters as much as its value. A
 * flag that was never set reads false through its getter but is left out of the wire form.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TBase;

/** Flags selecting which optional fields of each Message are included
 * in the results.
 */
public class FindMessagesResultSpec implements TBase<FindMessagesResultSpec>  {

	/**
	 * 
	 * <dl>
	 * <dt>includeBody</dt>
	 * <dd>Whether to include the body field of the Message</dd>
	 * </dl>
	 */
	private boolean includeBody;

	/**
	 * 
	 * <dl>
	 * <dt>includeAttachments</dt>
	 * <dd>Whether to include the attachments field of the Message</dd>
	 * </dl>
	 */
	private boolean includeAttachments;

	/**
	 * 
	 * <dl>
	 * <dt>includeDestinationIdentityIds</dt>
	 * <dd>Whether to include the destinationIdentityIds field of the Message</dd>
	 * </dl>
	 */
	private boolean includeDestinationIdentityIds;

  /**
   * Presence flags, one per boolean field, indexed by the three constants below. A primitive
   * boolean cannot be null, so this array is the only record of whether a value was supplied.
   * Clearing a slot keeps the stored value but hides it from write and equals.
   */
  private boolean[] __isset_vector = new boolean[3];

  /**
   * Indexes into __isset_vector; each must stay distinct and below the array length of 3.
   */
  public static final int __INCLUDEBODY_ISSET_ID = 0;
  public static final int __INCLUDEATTACHMENTS_ISSET_ID = 1;
  public static final int __INCLUDEDESTINATIONIDENTITYIDS_ISSET_ID = 2;

	/**
	 * Struct descriptor passed to writeStructBegin when this object is serialized.
	 */
	public static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("FindMessagesResultSpec");

	/**
	 * Field ids 1 to 3 and type BOOL must match the case labels and type checks in read, or
	 * written data would be skipped when read back.
	 */
	public static final com.evernote.thrift.protocol.TField INCLUDE_BODY_FIELD_DESC = new com.evernote.thrift.protocol.TField("includeBody", com.evernote.thrift.protocol.TType.BOOL, (short)1);
	public static final com.evernote.thrift.protocol.TField INCLUDE_ATTACHMENTS_FIELD_DESC = new com.evernote.thrift.protocol.TField("includeAttachments", com.evernote.thrift.protocol.TType.BOOL, (short)2);
	public static final com.evernote.thrift.protocol.TField INCLUDE_DESTINATION_IDENTITY_IDS_FIELD_DESC = new com.evernote.thrift.protocol.TField("includeDestinationIdentityIds", com.evernote.thrift.protocol.TType.BOOL, (short)3);

	public boolean isIncludeBody() {
		return this.includeBody;
	}

	/**
	 * Marks the field present, so even false is written and compared; for example,
	 * setIncludeBody(false) makes write emit field 1 with value false.
	 */
	public void setIncludeBody(boolean includeBody) {
		this.includeBody = includeBody;
		setIncludeBodyIsSet(true);
	}

	public boolean isSetIncludeBody() {
		return this.__isset_vector[__INCLUDEBODY_ISSET_ID];
	}

	/**
	 * Passing false leaves the stored includeBody value untouched; only write and equals stop
	 * seeing it.
	 */
	public void setIncludeBodyIsSet(boolean __value) {
		this.__isset_vector[__INCLUDEBODY_ISSET_ID] = __value;
	}

	public boolean isIncludeAttachments() {
		return this.includeAttachments;
	}

	public void setIncludeAttachments(boolean includeAttachments) {
		this.includeAttachments = includeAttachments;
		setIncludeAttachmentsIsSet(true);
	}

	public boolean isSetIncludeAttachments() {
		return this.__isset_vector[__INCLUDEATTACHMENTS_ISSET_ID];
	}

	public void setIncludeAttachmentsIsSet(boolean __value) {
		this.__isset_vector[__INCLUDEATTACHMENTS_ISSET_ID] = __value;
	}

	public boolean isIncludeDestinationIdentityIds() {
		return this.includeDestinationIdentityIds;
	}

	public void setIncludeDestinationIdentityIds(boolean includeDestinationIdentityIds) {
		this.includeDestinationIdentityIds = includeDestinationIdentityIds;
		setIncludeDestinationIdentityIdsIsSet(true);
	}

	public boolean isSetIncludeDestinationIdentityIds() {
		return this.__isset_vector[__INCLUDEDESTINATIONIDENTITYIDS_ISSET_ID];
	}

	public void setIncludeDestinationIdentityIdsIsSet(boolean __value) {
		this.__isset_vector[__INCLUDEDESTINATIONIDENTITYIDS_ISSET_ID] = __value;
	}

  /**
   * Compares field by field. A flag set on neither side is ignored, a flag set on only one side
   * makes the objects differ, and a flag set on both sides must hold equal values. So two fresh
   * instances are equal, while one with setIncludeBody(false) is not equal to a fresh one.
   */
  public boolean equals(Object __that) {
    if (!(__that instanceof FindMessagesResultSpec))
      return false;
    if (this == __that)
      return true;
    FindMessagesResultSpec __that_FindMessagesResultSpec = (FindMessagesResultSpec)__that;

		boolean __this_isset_includeBody = this.isSetIncludeBody();
		boolean __that_isset_includeBody = __that_FindMessagesResultSpec.isSetIncludeBody();
		if (__this_isset_includeBody || __that_isset_includeBody) {
			if (!(__this_isset_includeBody && __that_isset_includeBody))
				return false;
			if (this.includeBody != __that_FindMessagesResultSpec.includeBody)
				return false;
		}

		boolean __this_isset_includeAttachments = this.isSetIncludeAttachments();
		boolean __that_isset_includeAttachments = __that_FindMessagesResultSpec.isSetIncludeAttachments();
		if (__this_isset_includeAttachments || __that_isset_includeAttachments) {
			if (!(__this_isset_includeAttachments && __that_isset_includeAttachments))
				return false;
			if (this.includeAttachments != __that_FindMessagesResultSpec.includeAttachments)
				return false;
		}

		boolean __this_isset_includeDestinationIdentityIds = this.isSetIncludeDestinationIdentityIds();
		boolean __that_isset_includeDestinationIdentityIds = __that_FindMessagesResultSpec.isSetIncludeDestinationIdentityIds();
		if (__this_isset_includeDestinationIdentityIds || __that_isset_includeDestinationIdentityIds) {
			if (!(__this_isset_includeDestinationIdentityIds && __that_isset_includeDestinationIdentityIds))
				return false;
			if (this.includeDestinationIdentityIds != __that_FindMessagesResultSpec.includeDestinationIdentityIds)
				return false;
		}

    return true;
  }

  /**
   * A constant hash keeps equal objects at equal hashes whatever flags are set.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until STOP. An unknown id, or a known id with a non-BOOL type, is skipped rather
   * than raising an error. Flags absent from the input keep their earlier value and presence, so
   * reading into a used instance merges with it instead of replacing it.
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
          if (__field.type == com.evernote.thrift.protocol.TType.BOOL) {
            this.includeBody = iprot.readBool();
            setIncludeBodyIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == com.evernote.thrift.protocol.TType.BOOL) {
            this.includeAttachments = iprot.readBool();
            setIncludeAttachmentsIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == com.evernote.thrift.protocol.TType.BOOL) {
            this.includeDestinationIdentityIds = iprot.readBool();
            setIncludeDestinationIdentityIdsIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      // Each field is closed before the next readFieldBegin, including skipped ones.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
		// Unset flags are omitted entirely rather than written as false.
		if (this.isSetIncludeBody()) {
			oprot.writeFieldBegin(INCLUDE_BODY_FIELD_DESC);
			oprot.writeBool(this.includeBody);
			oprot.writeFieldEnd();
		}
		if (this.isSetIncludeAttachments()) {
			oprot.writeFieldBegin(INCLUDE_ATTACHMENTS_FIELD_DESC);
			oprot.writeBool(this.includeAttachments);
			oprot.writeFieldEnd();
		}
		if (this.isSetIncludeDestinationIdentityIds()) {
			oprot.writeFieldBegin(INCLUDE_DESTINATION_IDENTITY_IDS_FIELD_DESC);
			oprot.writeBool(this.includeDestinationIdentityIds);
			oprot.writeFieldEnd();
		}
    // The STOP marker ends the struct; the loop in read relies on it to exit.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
