/*
 * Holds usage counts for a Thrift request and converts it to and from a Thrift protocol stream.
 * The four int counts record presence in a boolean vector, because a primitive cannot be null,
 * while the nested TeamStarterPackRequest counts as present whenever it is non-null. The setters,
 * the isSet checks, equals and write all read that presence, so a field set to 0 still travels and
 * compares, while one never set is left off the wire. read fills fields from a stream field by
 * field, and write emits only the present ones, in field id order, then a stop marker.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class TierSelectionDisplayEligibilityRequest implements TBase<TierSelectionDisplayEligibilityRequest>
{
  /**
   * One presence flag per int field, indexed by the ISSET_ID constants below; all four start
   * false, so a fresh object writes no int fields at all.
   */
  private boolean[] __isset_vector = new boolean[4];
  /**
   * Index into __isset_vector for each int field; the isSet and setXIsSet methods use the same
   * indices 0 to 3 as literals.
   */
  public static final int __NUMDAYSACTIVELAST30DAYS_ISSET_ID = 3;
  public static final int __NUMDAYSACTIVELAST7DAYS_ISSET_ID = 2;
  public static final int __NUMSESSIONSLAST30DAYS_ISSET_ID = 1;
  public static final int __NUMSESSIONSLAST7DAYS_ISSET_ID = 0;
  /**
   * The short in each TField is the field id that read switches on and write emits, so changing
   * one stops this class agreeing with peers that use the old id.
   */
  public static final TStruct STRUCT_DESC = new TStruct("TierSelectionDisplayEligibilityRequest");
  public static final TField NUM_SESSIONS_LAST7_DAYS_FIELD_DESC = new TField("numSessionsLast7Days", TType.I32, (short) 1);
  public static final TField NUM_SESSIONS_LAST30_DAYS_FIELD_DESC = new TField("numSessionsLast30Days", TType.I32, (short) 2);
  public static final TField NUM_DAYS_ACTIVE_LAST7_DAYS_FIELD_DESC = new TField("numDaysActiveLast7Days", TType.I32, (short) 3);
  public static final TField NUM_DAYS_ACTIVE_LAST30_DAYS_FIELD_DESC = new TField("numDaysActiveLast30Days", TType.I32, (short) 4);
  public static final TField TEAM_STARTER_PACK_REQUEST_FIELD_DESC = new TField("teamStarterPackRequest", TType.STRUCT, (short) 5);
  private int numDaysActiveLast30Days;
  private int numDaysActiveLast7Days;
  private int numSessionsLast30Days;
  private int numSessionsLast7Days;
  private TeamStarterPackRequest teamStarterPackRequest;

  /**
   * Fields match when both are absent, or when both are present with equal values; one present and
   * one absent makes the objects unequal. For example, two fresh objects are equal, but after
   * setNumSessionsLast7Days(0) on only one of them they differ, even though both hold 0.
   */
  public boolean equals(Object that)
  {
    boolean thisPresent;
    boolean thatPresent;
    // The instanceof test also rejects null before the cast below.
    if (!(that instanceof TierSelectionDisplayEligibilityRequest)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    TierSelectionDisplayEligibilityRequest other = (TierSelectionDisplayEligibilityRequest)that;
    thisPresent = isSetNumSessionsLast7Days();
    thatPresent = other.isSetNumSessionsLast7Days();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      if (this.numSessionsLast7Days != other.numSessionsLast7Days) {
        return false;
      }
    }
    thisPresent = isSetNumSessionsLast30Days();
    thatPresent = other.isSetNumSessionsLast30Days();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      if (this.numSessionsLast30Days != other.numSessionsLast30Days) {
        return false;
      }
    }
    thisPresent = isSetNumDaysActiveLast7Days();
    thatPresent = other.isSetNumDaysActiveLast7Days();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      if (this.numDaysActiveLast7Days != other.numDaysActiveLast7Days) {
        return false;
      }
    }
    thisPresent = isSetNumDaysActiveLast30Days();
    thatPresent = other.isSetNumDaysActiveLast30Days();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      if (this.numDaysActiveLast30Days != other.numDaysActiveLast30Days) {
        return false;
      }
    }
    thisPresent = isSetTeamStarterPackRequest();
    thatPresent = other.isSetTeamStarterPackRequest();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      // Reached only when both references are non-null, so the receiver here is never null.
      if (!this.teamStarterPackRequest.equals(other.teamStarterPackRequest)) {
        return false;
      }
    }
    return true;
  }

  public int getNumDaysActiveLast30Days()
  {
    return this.numDaysActiveLast30Days;
  }

  public int getNumDaysActiveLast7Days()
  {
    return this.numDaysActiveLast7Days;
  }

  public int getNumSessionsLast30Days()
  {
    return this.numSessionsLast30Days;
  }

  public int getNumSessionsLast7Days()
  {
    return this.numSessionsLast7Days;
  }

  public TeamStarterPackRequest getTeamStarterPackRequest()
  {
    return this.teamStarterPackRequest;
  }

  public int hashCode()
  {
    return 0;
  }

  public boolean isSetNumDaysActiveLast30Days()
  {
    return this.__isset_vector[3];
  }

  public boolean isSetNumDaysActiveLast7Days()
  {
    return this.__isset_vector[2];
  }

  public boolean isSetNumSessionsLast30Days()
  {
    return this.__isset_vector[1];
  }

  public boolean isSetNumSessionsLast7Days()
  {
    return this.__isset_vector[0];
  }

  /**
   * Presence for the struct field is just a non-null reference; no flag in the vector tracks it.
   */
  public boolean isSetTeamStarterPackRequest()
  {
    return this.teamStarterPackRequest != null;
  }

  /**
   * Reads fields until the STOP marker, dispatching on field id. Ids it does not know, and known
   * ids whose wire type is not the expected one, are skipped so the stream stays aligned. Fields
   * absent from the stream keep whatever value and flag they had before; nothing is cleared first.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 1: 
        if (field.type == TType.I32)
        {
          this.numSessionsLast7Days = protocol.readI32();
          // Setting the flag right after the value is what makes isSetNumSessionsLast7Days, equals
          // and write treat the field as present.
          setNumSessionsLast7DaysIsSet(true);
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 2: 
        if (field.type == TType.I32)
        {
          this.numSessionsLast30Days = protocol.readI32();
          setNumSessionsLast30DaysIsSet(true);
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 3: 
        if (field.type == TType.I32)
        {
          this.numDaysActiveLast7Days = protocol.readI32();
          setNumDaysActiveLast7DaysIsSet(true);
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 4: 
        if (field.type == TType.I32)
        {
          this.numDaysActiveLast30Days = protocol.readI32();
          setNumDaysActiveLast30DaysIsSet(true);
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 5: 
        if (field.type == TType.STRUCT)
        {
          // A fresh nested object is built for each occurrence, replacing any earlier one, and it
          // reads its own fields up to its own STOP.
          this.teamStarterPackRequest = new TeamStarterPackRequest();
          this.teamStarterPackRequest.read(protocol);
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      }
      // Called after every field, including skipped ones, to pair with each readFieldBegin.
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }

  /**
   * Also marks the field present, so even a value of 0 is written and compared.
   */
  public void setNumDaysActiveLast30Days(int numDaysActiveLast30Days)
  {
    this.numDaysActiveLast30Days = numDaysActiveLast30Days;
    setNumDaysActiveLast30DaysIsSet(true);
  }

  /**
   * Passing false makes the field absent again without touching the stored int, so write omits it
   * and equals ignores its value.
   */
  public void setNumDaysActiveLast30DaysIsSet(boolean value)
  {
    this.__isset_vector[3] = value;
  }

  public void setNumDaysActiveLast7Days(int numDaysActiveLast7Days)
  {
    this.numDaysActiveLast7Days = numDaysActiveLast7Days;
    setNumDaysActiveLast7DaysIsSet(true);
  }

  public void setNumDaysActiveLast7DaysIsSet(boolean value)
  {
    this.__isset_vector[2] = value;
  }

  public void setNumSessionsLast30Days(int numSessionsLast30Days)
  {
    this.numSessionsLast30Days = numSessionsLast30Days;
    setNumSessionsLast30DaysIsSet(true);
  }

  public void setNumSessionsLast30DaysIsSet(boolean value)
  {
    this.__isset_vector[1] = value;
  }

  public void setNumSessionsLast7Days(int numSessionsLast7Days)
  {
    this.numSessionsLast7Days = numSessionsLast7Days;
    setNumSessionsLast7DaysIsSet(true);
  }

  public void setNumSessionsLast7DaysIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }

  public void setTeamStarterPackRequest(TeamStarterPackRequest teamStarterPackRequest)
  {
    this.teamStarterPackRequest = teamStarterPackRequest;
  }

  /**
   * Only false has an effect, clearing the reference; true cannot make a null field present.
   */
  public void setTeamStarterPackRequestIsSet(boolean value)
  {
    if (!value) {
      this.teamStarterPackRequest = null;
    }
  }

  /**
   * Each present field is written as header, value, end; the nested struct writes its own begin,
   * fields and stop. writeFieldStop ends the field list, which the reading side needs in order to
   * leave its loop.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetNumSessionsLast7Days())
    {
      protocol.writeFieldBegin(NUM_SESSIONS_LAST7_DAYS_FIELD_DESC);
      protocol.writeI32(this.numSessionsLast7Days);
      protocol.writeFieldEnd();
    }
    if (isSetNumSessionsLast30Days())
    {
      protocol.writeFieldBegin(NUM_SESSIONS_LAST30_DAYS_FIELD_DESC);
      protocol.writeI32(this.numSessionsLast30Days);
      protocol.writeFieldEnd();
    }
    if (isSetNumDaysActiveLast7Days())
    {
      protocol.writeFieldBegin(NUM_DAYS_ACTIVE_LAST7_DAYS_FIELD_DESC);
      protocol.writeI32(this.numDaysActiveLast7Days);
      protocol.writeFieldEnd();
    }
    if (isSetNumDaysActiveLast30Days())
    {
      protocol.writeFieldBegin(NUM_DAYS_ACTIVE_LAST30_DAYS_FIELD_DESC);
      protocol.writeI32(this.numDaysActiveLast30Days);
      protocol.writeFieldEnd();
    }
    if (isSetTeamStarterPackRequest())
    {
      protocol.writeFieldBegin(TEAM_STARTER_PACK_REQUEST_FIELD_DESC);
      this.teamStarterPackRequest.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
