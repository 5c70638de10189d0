/*
 * Holds a map from long participant ids to Contact structs and moves it across a Thrift protocol.
 * The map is the whole state, and null means unset, which is what isSet, equals and write all
 * test. putToParticipantIdsToContact creates a HashMap the first time it is called. read replaces
 * the map with a fresh one built entry by entry. write sends the field whenever it is set, so an
 * empty but non-null map is still sent.
 */
package com.evernote.edam.messagestore;

import com.evernote.edam.type.Contact;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of updating participants: the identity id of each added participant and its contact.
 */
public class UpdateParticipantsResult implements TBase<UpdateParticipantsResult> {
  public static final TStruct STRUCT_DESC = new TStruct("UpdateParticipantsResult");
  public static final TField PARTICIPANT_IDS_TO_CONTACT_FIELD_DESC = new TField("participantIdsToContact", TType.MAP, (short)1);

  /**
   * Null stands for unset. The getter and setter share this same map object, so changes made
   * through either one alter this struct.
   */
  private Map<Long,Contact> participantIdsToContact;

  public UpdateParticipantsResult() {
  }

  public int getParticipantIdsToContactSize() {
    // Gives 0 both when the map is unset and when it is set but empty, so this size cannot tell
    // those two states apart.
    return (this.participantIdsToContact == null) ? 0 : this.participantIdsToContact.size();
  }

  public void putToParticipantIdsToContact(Long key, Contact val) {
    if (this.participantIdsToContact == null) {
      this.participantIdsToContact = new HashMap<Long,Contact>();
    }
    this.participantIdsToContact.put(key, val);
  }

  public Map<Long,Contact> getParticipantIdsToContact() {
    return this.participantIdsToContact;
  }

  public void setParticipantIdsToContact(Map<Long,Contact> participantIdsToContact) {
    this.participantIdsToContact = participantIdsToContact;
  }

  /** Returns true if field participantIdsToContact is set (has been assigned a value) and false otherwise */
  public boolean isSetParticipantIdsToContact() {
    return this.participantIdsToContact != null;
  }

  /**
   * Passing true does nothing here; the field counts as set only once a map is assigned or an
   * entry is put.
   */
  public void setParticipantIdsToContactIsSet(boolean value) {
    if (!value) {
      this.participantIdsToContact = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof UpdateParticipantsResult)
      return this.equals((UpdateParticipantsResult)that);
    return false;
  }

  public boolean equals(UpdateParticipantsResult that) {
    if (that == null)
      return false;

    boolean this_present_participantIdsToContact = true && this.isSetParticipantIdsToContact();
    boolean that_present_participantIdsToContact = true && that.isSetParticipantIdsToContact();
    // Unset on both sides counts as equal, and set on only one side is unequal. When both are set,
    // the result comes from Map.equals, which compares each Contact through its own equals.
    if (this_present_participantIdsToContact || that_present_participantIdsToContact) {
      if (!(this_present_participantIdsToContact && that_present_participantIdsToContact))
        return false;
      if (!this.participantIdsToContact.equals(that.participantIdsToContact))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Always 0, which agrees with equals, but every instance falls in the same bucket of a
    // hash-based collection.
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // PARTICIPANT_IDS_TO_CONTACT
          if (field.type == TType.MAP) {
            {
              TMap _map1 = iprot.readMapBegin();
              // The capacity is twice the announced count so that filling the map does not trigger
              // a resize; a count of 3 asks for 6, which HashMap rounds up to a table of 8.
              this.participantIdsToContact = new HashMap<Long,Contact>(2*_map1.size);
              for (int _i2 = 0; _i2 < _map1.size; ++_i2)
              {
                // Each key arrives as an i64 and is autoboxed to Long. If a key repeats, the later
                // Contact replaces the earlier one.
                long _key3 = iprot.readI64();
                Contact _val4 = new Contact();
                _val4.read(iprot);
                this.participantIdsToContact.put(_key3, _val4);
              }
              iprot.readMapEnd();
            }
          } else { 
            // A field with id 1 but a non-map type is skipped, so any map already held is left as
            // it was.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetParticipantIdsToContact()) {
      oprot.writeFieldBegin(PARTICIPANT_IDS_TO_CONTACT_FIELD_DESC);
      {
        // The header gives the key type, the value type and the entry count before any entries.
        // Each entry is then written as the key followed by its nested Contact struct.
        oprot.writeMapBegin(new TMap(TType.I64, TType.STRUCT, this.participantIdsToContact.size()));
        for (Map.Entry<Long, Contact> _iter5 : this.participantIdsToContact.entrySet())
        {
          oprot.writeI64(_iter5.getKey());
          _iter5.getValue().write(oprot);
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
