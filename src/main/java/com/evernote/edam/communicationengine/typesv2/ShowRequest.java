/*
 * Holds one request to show a message (a placement, a priority and an HTML body) and converts it
 * to and from a Thrift protocol stream. Each field is optional and counts as unset while null.
 * read takes fields in whatever order the stream gives them, matches them by numeric id, and skips
 * unknown ids or wrong wire types. write emits only the set fields, in id order 1 to 3, followed
 * by a stop marker. The _Fields enum and metaDataMap let generic code get, set and test fields by
 * id or name through setFieldValue, getFieldValue and isSet, while equals, compareTo and toString
 * treat a null field as absent.
 */
package com.evernote.edam.communicationengine.typesv2;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.TReflectionBase;
import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Request from the engine to show a message in a placement.
 */
public class ShowRequest implements TReflectionBase<ShowRequest, ShowRequest._Fields>, Cloneable, Comparable<ShowRequest> {
  /**
   * STRUCT_DESC names the struct for writeStructBegin; the three field descriptors pair each
   * field's wire id with its wire type, and read checks those same ids and types before accepting
   * a value.
   */
  public static final TStruct STRUCT_DESC = new TStruct("ShowRequest");
  public static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short)1);
  public static final TField PRIORITY_FIELD_DESC = new TField("priority", TType.I32, (short)2);
  public static final TField HTML_FIELD_DESC = new TField("html", TType.STRING, (short)3);

  /**
   * A null in any of these three fields means the field is unset; there are no separate isSet
   * flags, so setting null and calling unset have the same effect.
   */
  private CommEnginePlacement placement;
  private CommEnginePriority priority;
  private String html;

  public enum _Fields implements TFieldIdEnum {
    PLACEMENT((short)1, "placement"),
    PRIORITY((short)2, "priority"),
    HTML((short)3, "html");

    /**
     * Filled once in the static block below from every constant, so findByName returns null for
     * any name that is not exactly placement, priority or html.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Maps a wire id to its constant; ids other than 1, 2 and 3 give null, which fieldForId passes
     * straight back to its caller.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return PLACEMENT;
        case 2:
          return PRIORITY;
        case 3:
          return HTML;
        default:
          return null;
      }
    }

    /**
     * Same lookup, but an unknown id such as 4 raises IllegalArgumentException naming the id
     * instead of returning null.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // Built in an EnumMap so iteration follows declaration order, then wrapped unmodifiable before
    // publishing so callers cannot alter the shared metadata.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.PLACEMENT, new FieldMetaData("placement", (byte) 2,
        new EnumMetaData(TType.ENUM, CommEnginePlacement.class)));
    tmpMap.put(_Fields.PRIORITY, new FieldMetaData("priority", (byte) 2,
        new EnumMetaData(TType.ENUM, CommEnginePriority.class)));
    tmpMap.put(_Fields.HTML, new FieldMetaData("html", (byte) 2,
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the finished map under ShowRequest.class with the library's FieldMetaData so the
    // struct's metadata can be looked up by class.
    FieldMetaData.addStructMetaDataMap(ShowRequest.class, metaDataMap);
  }

  public ShowRequest() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ShowRequest(ShowRequest other) {
    // Fields are assigned by reference, which is enough for a deep copy because enum constants and
    // Strings are immutable; unset fields stay null in the copy.
    if (other.isSetPlacement()) {
      this.placement = other.placement;
    }
    if (other.isSetPriority()) {
      this.priority = other.priority;
    }
    if (other.isSetHtml()) {
      this.html = other.html;
    }
  }

  public ShowRequest deepCopy() {
    return new ShowRequest(this);
  }

  public void clear() {
    this.placement = null;
    this.priority = null;
    this.html = null;
  }

  /**
   * 
   * @see CommEnginePlacement
   */
  public CommEnginePlacement getPlacement() {
    return this.placement;
  }

  public void setPlacement(CommEnginePlacement placement) {
    this.placement = placement;
  }

  public void unsetPlacement() {
    this.placement = null;
  }

  /** Returns true if field placement is set (has been assigned a value) and false otherwise */
  public boolean isSetPlacement() {
    return this.placement != null;
  }

  /**
   * Passing true does nothing, since a field only becomes set by being given a non-null value;
   * passing false clears it.
   */
  public void setPlacementIsSet(boolean value) {
    if (!value) {
      this.placement = null;
    }
  }

  /**
   * 
   * @see CommEnginePriority
   */
  public CommEnginePriority getPriority() {
    return this.priority;
  }

  public void setPriority(CommEnginePriority priority) {
    this.priority = priority;
  }

  public void unsetPriority() {
    this.priority = null;
  }

  /** Returns true if field priority is set (has been assigned a value) and false otherwise */
  public boolean isSetPriority() {
    return this.priority != null;
  }

  public void setPriorityIsSet(boolean value) {
    if (!value) {
      this.priority = null;
    }
  }

  public String getHtml() {
    return this.html;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  public void unsetHtml() {
    this.html = null;
  }

  /** Returns true if field html is set (has been assigned a value) and false otherwise */
  public boolean isSetHtml() {
    return this.html != null;
  }

  public void setHtmlIsSet(boolean value) {
    if (!value) {
      this.html = null;
    }
  }

  /**
   * Generic setter keyed by _Fields: null unsets the field, otherwise the value is cast to that
   * field's type, so a value of the wrong type raises ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case PLACEMENT:
      if (value == null) {
        unsetPlacement();
      } else {
        setPlacement((CommEnginePlacement)value);
      }
      break;

    case PRIORITY:
      if (value == null) {
        unsetPriority();
      } else {
        setPriority((CommEnginePriority)value);
      }
      break;

    case HTML:
      if (value == null) {
        unsetHtml();
      } else {
        setHtml((String)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case PLACEMENT:
      return getPlacement();

    case PRIORITY:
      return getPriority();

    case HTML:
      return getHtml();

    }
    // Reached only for a constant not handled above; a null field fails earlier with
    // NullPointerException when the switch reads it.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is reported as IllegalArgumentException before the switch
    // is reached.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case PLACEMENT:
      return isSetPlacement();
    case PRIORITY:
      return isSetPriority();
    case HTML:
      return isSetHtml();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ShowRequest)
      return this.equals((ShowRequest)that);
    return false;
  }

  public boolean equals(ShowRequest that) {
    if (that == null)
      return false;

    // The true && prefix does not change the result. A field matches only when both sides lack it,
    // or both have it with equal values; one set and one unset returns false.
    boolean this_present_placement = true && this.isSetPlacement();
    boolean that_present_placement = true && that.isSetPlacement();
    if (this_present_placement || that_present_placement) {
      if (!(this_present_placement && that_present_placement))
        return false;
      if (!this.placement.equals(that.placement))
        return false;
    }

    boolean this_present_priority = true && this.isSetPriority();
    boolean that_present_priority = true && that.isSetPriority();
    if (this_present_priority || that_present_priority) {
      if (!(this_present_priority && that_present_priority))
        return false;
      if (!this.priority.equals(that.priority))
        return false;
    }

    boolean this_present_html = true && this.isSetHtml();
    boolean that_present_html = true && that.isSetHtml();
    if (this_present_html || that_present_html) {
      if (!(this_present_html && that_present_html))
        return false;
      if (!this.html.equals(that.html))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns the same hash, which keeps the contract with equals: objects equal by
    // field always get equal hash codes.
    return 0;
  }

  public int compareTo(ShowRequest other) {
    // Objects of different runtime classes, such as a subclass, are ordered by class name before
    // any field is compared.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // For each field in id order, presence is compared first: an unset field sorts before a set
    // one because Boolean false compares below true. Values are compared only when both are set,
    // and the first nonzero result wins, so two requests with equal placement are ordered by
    // priority, then html.
    lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(other.isSetPlacement()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlacement()) {
      lastComparison = TBaseHelper.compareTo(this.placement, other.placement);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = Boolean.valueOf(isSetPriority()).compareTo(Boolean.valueOf(other.isSetPriority()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPriority()) {
      lastComparison = TBaseHelper.compareTo(this.priority, other.priority);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = Boolean.valueOf(isSetHtml()).compareTo(Boolean.valueOf(other.isSetHtml()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetHtml()) {
      lastComparison = TBaseHelper.compareTo(this.html, other.html);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Fills this object from iprot; fields absent from the stream keep whatever value they already
   * had, so call clear first when reusing an instance.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP field ends the struct and has no matching readFieldEnd, so the loop breaks before
      // that call.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // PLACEMENT
          if (field.type == TType.I32) {
            // The wire carries the enum's integer, and findByValue turns it back into a constant.
            this.placement = CommEnginePlacement.findByValue(iprot.readI32());
          } else { 
            // A known id with an unexpected wire type is skipped rather than failing, so the
            // stream stays aligned for the next field.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // PRIORITY
          if (field.type == TType.I32) {
            this.priority = CommEnginePriority.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // HTML
          if (field.type == TType.STRING) {
            this.html = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped whole so reading can continue with the following field.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // validate runs only after the whole struct is consumed; its body checks nothing, so any
    // combination of set fields is accepted.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // validate runs before any output, so an exception from it leaves the stream untouched.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetPlacement()) {
      oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
      // Enums go on the wire as their getValue integer, matching the I32 type that read expects
      // for ids 1 and 2.
      oprot.writeI32(this.placement.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetPriority()) {
      oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
      oprot.writeI32(this.priority.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetHtml()) {
      oprot.writeFieldBegin(HTML_FIELD_DESC);
      oprot.writeString(this.html);
      oprot.writeFieldEnd();
    }
    // The stop marker is required because read loops until it sees one.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Only set fields are printed, separated by commas; the first flag keeps a comma off the first
    // one, so a request with only html set prints as ShowRequest(html:...).
    StringBuilder sb = new StringBuilder("ShowRequest(");
    boolean first = true;

    if (isSetPlacement()) {
      if (!first) sb.append(", ");
      sb.append("placement:");
      sb.append(this.placement);
      first = false;
    }

    if (isSetPriority()) {
      if (!first) sb.append(", ");
      sb.append("priority:");
      sb.append(this.priority);
      first = false;
    }

    if (isSetHtml()) {
      if (!first) sb.append(", ");
      sb.append("html:");
      sb.append(this.html);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
