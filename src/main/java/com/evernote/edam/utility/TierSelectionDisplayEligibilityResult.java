/*
 * Holds a Thrift result describing whether and how a display should be shown, and converts it to
 * and from a Thrift protocol stream. The boolean and long fields track presence in a two-slot flag
 * vector, while the enum, set and struct fields count as present when non-null. Enum values travel
 * as int32 and come back through each enum's findByValue, so a number it does not know reads as
 * null and the field stays unset. read and write walk the same seven field ids, and equals
 * compares only what the isSet methods report as present.
 */
package com.evernote.edam.utility;

import com.evernote.edam.type.SubscriptionInfo;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TierSelectionDisplayEligibilityResult implements TBase<TierSelectionDisplayEligibilityResult>
{

  /**
   * Slot 0 is for shouldShowTsd and slot 1 for timeToLive, matching the ISSET_ID constants; both
   * start false.
   */
  private boolean[] __isset_vector = new boolean[2];
  public static final int __SHOULDSHOWTSD_ISSET_ID = 0;
  public static final int __TIMETOLIVE_ISSET_ID = 1;
  /**
   * The short in each descriptor is the wire field id; the cases 1 to 7 in read must agree with
   * it.
   */
  public static final TStruct STRUCT_DESC = new TStruct("TierSelectionDisplayEligibilityResult");
  public static final TField SHOULD_SHOW_TSD_FIELD_DESC = new TField("shouldShowTsd", TType.BOOL, (short) 1);
  public static final TField TIME_TO_LIVE_FIELD_DESC = new TField("timeToLive", TType.I64, (short) 2);
  public static final TField TSD_TYPE_FIELD_DESC = new TField("tsdType", TType.I32, (short) 3);
  public static final TField TSD_TIMING_FIELD_DESC = new TField("tsdTiming", TType.SET, (short) 4);
  public static final TField TSD_VARIATION_FIELD_DESC = new TField("tsdVariation", TType.I32, (short) 5);
  public static final TField SUBSCRIPTION_INFO_FIELD_DESC = new TField("subscriptionInfo", TType.STRUCT, (short) 6);
  public static final TField TEAM_STARTER_PACK_RESULT_FIELD_DESC = new TField("teamStarterPackResult", TType.STRUCT, (short) 7);
  private boolean shouldShowTsd;
  private SubscriptionInfo subscriptionInfo;
  private TeamStarterPackResult teamStarterPackResult;
  private long timeToLive;
  /**
   * Null means absent; an empty set is present and is written as a set of size zero.
   */
  private Set<TsdTiming> tsdTiming;
  private TsdType tsdType;
  private TsdVariation tsdVariation;

  /**
   * Creates the set on first use, so adding one value to an absent field makes the field present.
   * Adding a value already in the set leaves it unchanged.
   */
  public void addToTsdTiming(TsdTiming timing)
  {
    if (this.tsdTiming == null) {
      this.tsdTiming = new HashSet<TsdTiming>();
    }
    this.tsdTiming.add(timing);
  }

  /**
   * Each field follows the same rule: both absent is a match, exactly one present is a mismatch,
   * and both present compares values. The timing sets compare by contents, so the order in which
   * values were added does not matter.
   */
  public boolean equals(Object that)
  {
    boolean thisPresent;
    boolean thatPresent;
    if (!(that instanceof TierSelectionDisplayEligibilityResult)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    TierSelectionDisplayEligibilityResult other = (TierSelectionDisplayEligibilityResult)that;
    thisPresent = isSetShouldShowTsd();
    thatPresent = other.isSetShouldShowTsd();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      if (this.shouldShowTsd != other.shouldShowTsd) {
        return false;
      }
    }
    thisPresent = isSetTimeToLive();
    thatPresent = other.isSetTimeToLive();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      if (this.timeToLive != other.timeToLive) {
        return false;
      }
    }
    thisPresent = isSetTsdType();
    thatPresent = other.isSetTsdType();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      // Enum constants compare by identity, so equals here behaves like ==.
      if (!this.tsdType.equals(other.tsdType)) {
        return false;
      }
    }
    thisPresent = isSetTsdTiming();
    thatPresent = other.isSetTsdTiming();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      if (!this.tsdTiming.equals(other.tsdTiming)) {
        return false;
      }
    }
    thisPresent = isSetTsdVariation();
    thatPresent = other.isSetTsdVariation();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      if (!this.tsdVariation.equals(other.tsdVariation)) {
        return false;
      }
    }
    thisPresent = isSetSubscriptionInfo();
    thatPresent = other.isSetSubscriptionInfo();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      if (!this.subscriptionInfo.equals(other.subscriptionInfo)) {
        return false;
      }
    }
    thisPresent = isSetTeamStarterPackResult();
    thatPresent = other.isSetTeamStarterPackResult();
    if (!((!thisPresent) && (!thatPresent)))
    {
      if (!((thisPresent) && (thatPresent))) {
        return false;
      }
      if (!this.teamStarterPackResult.equals(other.teamStarterPackResult)) {
        return false;
      }
    }
    return true;
  }

  public SubscriptionInfo getSubscriptionInfo()
  {
    return this.subscriptionInfo;
  }

  public TeamStarterPackResult getTeamStarterPackResult()
  {
    return this.teamStarterPackResult;
  }

  /**
   * Returns 0 when the field was never set; check isSetTimeToLive to tell that apart from a real
   * 0.
   */
  public long getTimeToLive()
  {
    return this.timeToLive;
  }

  /**
   * Returns the stored set itself, so changes made through it alter this object.
   */
  public Set<TsdTiming> getTsdTiming()
  {
    return this.tsdTiming;
  }

  public TsdType getTsdType()
  {
    return this.tsdType;
  }

  public TsdVariation getTsdVariation()
  {
    return this.tsdVariation;
  }

  public int hashCode()
  {
    return 0;
  }

  public boolean isSetShouldShowTsd()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetSubscriptionInfo()
  {
    return this.subscriptionInfo != null;
  }

  public boolean isSetTeamStarterPackResult()
  {
    return this.teamStarterPackResult != null;
  }

  public boolean isSetTimeToLive()
  {
    return this.__isset_vector[1];
  }

  public boolean isSetTsdTiming()
  {
    return this.tsdTiming != null;
  }

  public boolean isSetTsdType()
  {
    return this.tsdType != null;
  }

  public boolean isSetTsdVariation()
  {
    return this.tsdVariation != null;
  }

  public boolean isShouldShowTsd()
  {
    return this.shouldShowTsd;
  }

  /**
   * Loops until STOP; ids outside 1 to 7, or ids with an unexpected wire type, are skipped. Fields
   * not in the stream keep their earlier values and flags.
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
        if (field.type == TType.BOOL)
        {
          this.shouldShowTsd = protocol.readBool();
          setShouldShowTsdIsSet(true);
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 2: 
        if (field.type == TType.I64)
        {
          this.timeToLive = protocol.readI64();
          setTimeToLiveIsSet(true);
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 3: 
        if (field.type == TType.I32)
        {
          // findByValue maps 1 and 2 to constants and any other number to null, which leaves
          // tsdType unset after reading an unknown code.
          this.tsdType = TsdType.findByValue(protocol.readI32());
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 4: 
        if (field.type == TType.SET)
        {
          TSet set = protocol.readSetBegin();
          // Replaces any earlier set. Capacity is twice the element count, e.g. 3 elements give an
          // initial capacity of 6, so the elements fit without the set growing.
          this.tsdTiming = new HashSet<TsdTiming>(set.size * 2);
          // The count comes from the set header; each element is an int32 turned into a TsdTiming
          // by findByValue, and repeated values collapse into one entry.
          for (int i = 0; i < set.size; i++)
          {
            TsdTiming timing = TsdTiming.findByValue(protocol.readI32());
            this.tsdTiming.add(timing);
          }
          protocol.readSetEnd();
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 5: 
        if (field.type == TType.I32)
        {
          this.tsdVariation = TsdVariation.findByValue(protocol.readI32());
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 6: 
        if (field.type == TType.STRUCT)
        {
          this.subscriptionInfo = new SubscriptionInfo();
          this.subscriptionInfo.read(protocol);
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 7: 
        if (field.type == TType.STRUCT)
        {
          this.teamStarterPackResult = new TeamStarterPackResult();
          this.teamStarterPackResult.read(protocol);
          break;
        }
        TProtocolUtil.skip(protocol, field.type);
        break;
      }
      // Pairs with every readFieldBegin, including the skipped fields.
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }

  /**
   * Also flags the field, so false is written and compared as a real value rather than treated as
   * absent.
   */
  public void setShouldShowTsd(boolean shouldShowTsd)
  {
    this.shouldShowTsd = shouldShowTsd;
    setShouldShowTsdIsSet(true);
  }

  /**
   * Passing false hides the field from write and equals without changing the stored boolean.
   */
  public void setShouldShowTsdIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }

  public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo)
  {
    this.subscriptionInfo = subscriptionInfo;
  }

  /**
   * Only false has an effect: it nulls the field. Presence comes back only by passing a non-null
   * value to setSubscriptionInfo.
   */
  public void setSubscriptionInfoIsSet(boolean value)
  {
    if (!value) {
      this.subscriptionInfo = null;
    }
  }

  public void setTeamStarterPackResult(TeamStarterPackResult teamStarterPackResult)
  {
    this.teamStarterPackResult = teamStarterPackResult;
  }

  public void setTeamStarterPackResultIsSet(boolean value)
  {
    if (!value) {
      this.teamStarterPackResult = null;
    }
  }

  public void setTimeToLive(long timeToLive)
  {
    this.timeToLive = timeToLive;
    setTimeToLiveIsSet(true);
  }

  public void setTimeToLiveIsSet(boolean value)
  {
    this.__isset_vector[1] = value;
  }

  /**
   * Stores the caller's set as it is, so later changes to that set show up here; passing null
   * makes the field absent.
   */
  public void setTsdTiming(Set<TsdTiming> tsdTiming)
  {
    this.tsdTiming = tsdTiming;
  }

  /**
   * Clearing drops the whole set; to keep the field present but empty, pass an empty set to
   * setTsdTiming instead.
   */
  public void setTsdTimingIsSet(boolean value)
  {
    if (!value) {
      this.tsdTiming = null;
    }
  }

  public void setTsdType(TsdType tsdType)
  {
    this.tsdType = tsdType;
  }

  public void setTsdTypeIsSet(boolean value)
  {
    if (!value) {
      this.tsdType = null;
    }
  }

  public void setTsdVariation(TsdVariation tsdVariation)
  {
    this.tsdVariation = tsdVariation;
  }

  public void setTsdVariationIsSet(boolean value)
  {
    if (!value) {
      this.tsdVariation = null;
    }
  }

  /**
   * Writes present fields in id order, then the stop marker. Enums go out as their int value, e.g.
   * TARGETED_UPSELL as 2.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetShouldShowTsd())
    {
      protocol.writeFieldBegin(SHOULD_SHOW_TSD_FIELD_DESC);
      protocol.writeBool(this.shouldShowTsd);
      protocol.writeFieldEnd();
    }
    if (isSetTimeToLive())
    {
      protocol.writeFieldBegin(TIME_TO_LIVE_FIELD_DESC);
      protocol.writeI64(this.timeToLive);
      protocol.writeFieldEnd();
    }
    if (isSetTsdType())
    {
      protocol.writeFieldBegin(TSD_TYPE_FIELD_DESC);
      protocol.writeI32(this.tsdType.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetTsdTiming())
    {
      protocol.writeFieldBegin(TSD_TIMING_FIELD_DESC);
      // The header declares int32 elements and the current size, so the loop must write exactly
      // that many values. HashSet iteration order is unspecified, so element order on the wire may
      // vary, which the reader's set ignores.
      protocol.writeSetBegin(new TSet(TType.I32, this.tsdTiming.size()));
      Iterator<TsdTiming> iterator = this.tsdTiming.iterator();
      while (iterator.hasNext())
      {
        TsdTiming timing = iterator.next();
        protocol.writeI32(timing.getValue());
      }
      protocol.writeSetEnd();
      protocol.writeFieldEnd();
    }
    if (isSetTsdVariation())
    {
      protocol.writeFieldBegin(TSD_VARIATION_FIELD_DESC);
      protocol.writeI32(this.tsdVariation.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetSubscriptionInfo())
    {
      protocol.writeFieldBegin(SUBSCRIPTION_INFO_FIELD_DESC);
      this.subscriptionInfo.write(protocol);
      protocol.writeFieldEnd();
    }
    if (isSetTeamStarterPackResult())
    {
      protocol.writeFieldBegin(TEAM_STARTER_PACK_RESULT_FIELD_DESC);
      this.teamStarterPackResult.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
