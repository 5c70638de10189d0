/*
 * Holds a support ticket as optional fields: six strings, a nested Data log file and a list of
 * string tags, each present when non-null. read decodes fields by id from a Thrift protocol,
 * handing the log file to Data's own read, and write encodes only present fields in id order,
 * ending with a stop marker. equals compares presence first and then values, so an absent field
 * and a set one never match.
 */
package com.evernote.edam.utility;

import com.evernote.edam.type.Data;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * A support ticket, with an optional log file.
 */
public class SupportTicket implements TBase<SupportTicket> {
  public static final TStruct STRUCT_DESC = new TStruct("SupportTicket");
  public static final TField APPLICATION_VERSION_FIELD_DESC = new TField("applicationVersion", TType.STRING, (short)1);
  public static final TField SUBJECT_FIELD_DESC = new TField("subject", TType.STRING, (short)2);
  public static final TField ISSUE_DESCRIPTION_FIELD_DESC = new TField("issueDescription", TType.STRING, (short)3);
  public static final TField OS_INFO_FIELD_DESC = new TField("osInfo", TType.STRING, (short)4);
  public static final TField DEVICE_INFO_FIELD_DESC = new TField("deviceInfo", TType.STRING, (short)5);
  public static final TField CARRIER_INFO_FIELD_DESC = new TField("carrierInfo", TType.STRING, (short)6);
  public static final TField LOG_FILE_FIELD_DESC = new TField("logFile", TType.STRUCT, (short)7);
  /**
   * Ids 1 to 8 are fixed wire identifiers that read's switch cases must agree with; the tags
   * descriptor declares only a list, and its element type is given separately when writing.
   */
  public static final TField TAGS_FIELD_DESC = new TField("tags", TType.LIST, (short)8);

  private String applicationVersion;
  private String subject;
  private String issueDescription;
  private String osInfo;
  private String deviceInfo;
  private String carrierInfo;
  /**
   * Held by reference: setLogFile stores the given object and getLogFile returns it, so edits made
   * through either affect the same instance.
   */
  private Data logFile;
  /**
   * Null means absent, while an empty list is present and is written as a list of size zero.
   */
  private List<String> tags;

  public SupportTicket() {
  }

  public String getApplicationVersion() {
    return this.applicationVersion;
  }

  /**
   * Stores the reference as given; null makes the field absent, so write will leave it out.
   */
  public void setApplicationVersion(String applicationVersion) {
    this.applicationVersion = applicationVersion;
  }

  /** Returns true if field applicationVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetApplicationVersion() {
    return this.applicationVersion != null;
  }

  /**
   * Only false has an effect, clearing the value; true cannot make a null string present.
   */
  public void setApplicationVersionIsSet(boolean value) {
    if (!value) {
      this.applicationVersion = null;
    }
  }

  public String getSubject() {
    return this.subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  /** Returns true if field subject is set (has been assigned a value) and false otherwise */
  public boolean isSetSubject() {
    return this.subject != null;
  }

  public void setSubjectIsSet(boolean value) {
    if (!value) {
      this.subject = null;
    }
  }

  public String getIssueDescription() {
    return this.issueDescription;
  }

  public void setIssueDescription(String issueDescription) {
    this.issueDescription = issueDescription;
  }

  /** Returns true if field issueDescription is set (has been assigned a value) and false otherwise */
  public boolean isSetIssueDescription() {
    return this.issueDescription != null;
  }

  public void setIssueDescriptionIsSet(boolean value) {
    if (!value) {
      this.issueDescription = null;
    }
  }

  public String getOsInfo() {
    return this.osInfo;
  }

  public void setOsInfo(String osInfo) {
    this.osInfo = osInfo;
  }

  /** Returns true if field osInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetOsInfo() {
    return this.osInfo != null;
  }

  public void setOsInfoIsSet(boolean value) {
    if (!value) {
      this.osInfo = null;
    }
  }

  public String getDeviceInfo() {
    return this.deviceInfo;
  }

  public void setDeviceInfo(String deviceInfo) {
    this.deviceInfo = deviceInfo;
  }

  /** Returns true if field deviceInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetDeviceInfo() {
    return this.deviceInfo != null;
  }

  public void setDeviceInfoIsSet(boolean value) {
    if (!value) {
      this.deviceInfo = null;
    }
  }

  public String getCarrierInfo() {
    return this.carrierInfo;
  }

  public void setCarrierInfo(String carrierInfo) {
    this.carrierInfo = carrierInfo;
  }

  /** Returns true if field carrierInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetCarrierInfo() {
    return this.carrierInfo != null;
  }

  public void setCarrierInfoIsSet(boolean value) {
    if (!value) {
      this.carrierInfo = null;
    }
  }

  public Data getLogFile() {
    return this.logFile;
  }

  public void setLogFile(Data logFile) {
    this.logFile = logFile;
  }

  /** Returns true if field logFile is set (has been assigned a value) and false otherwise */
  public boolean isSetLogFile() {
    return this.logFile != null;
  }

  public void setLogFileIsSet(boolean value) {
    if (!value) {
      this.logFile = null;
    }
  }

  /**
   * Reports 0 both when tags is absent and when it is an empty list, so use isSetTags to tell them
   * apart.
   */
  public int getTagsSize() {
    return (this.tags == null) ? 0 : this.tags.size();
  }

  /**
   * Creates the list on first use, so adding a tag also makes the field present; for example, a
   * fresh ticket after addToTags("a") has getTagsSize() 1 and isSetTags() true.
   */
  public void addToTags(String elem) {
    if (this.tags == null) {
      this.tags = new ArrayList<String>();
    }
    this.tags.add(elem);
  }

  /**
   * Returns the live list, not a copy, so changes made through it change what write sends.
   */
  public List<String> getTags() {
    return this.tags;
  }

  /**
   * Stores the caller's list as is, so later changes the caller makes show up in this ticket;
   * passing null clears the field.
   */
  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  /** Returns true if field tags is set (has been assigned a value) and false otherwise */
  public boolean isSetTags() {
    return this.tags != null;
  }

  public void setTagsIsSet(boolean value) {
    if (!value) {
      this.tags = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SupportTicket)
      return this.equals((SupportTicket)that);
    return false;
  }

  /**
   * Checks fields in id order and stops at the first mismatch.
   */
  public boolean equals(SupportTicket that) {
    if (that == null)
      return false;

    // If only one ticket has applicationVersion the tickets differ; if neither has it, the field
    // is skipped.
    boolean this_present_applicationVersion = true && this.isSetApplicationVersion();
    boolean that_present_applicationVersion = true && that.isSetApplicationVersion();
    if (this_present_applicationVersion || that_present_applicationVersion) {
      if (!(this_present_applicationVersion && that_present_applicationVersion))
        return false;
      // Both sides are non-null here, so String.equals compares contents, case-sensitively.
      if (!this.applicationVersion.equals(that.applicationVersion))
        return false;
    }

    boolean this_present_subject = true && this.isSetSubject();
    boolean that_present_subject = true && that.isSetSubject();
    if (this_present_subject || that_present_subject) {
      if (!(this_present_subject && that_present_subject))
        return false;
      if (!this.subject.equals(that.subject))
        return false;
    }

    boolean this_present_issueDescription = true && this.isSetIssueDescription();
    boolean that_present_issueDescription = true && that.isSetIssueDescription();
    if (this_present_issueDescription || that_present_issueDescription) {
      if (!(this_present_issueDescription && that_present_issueDescription))
        return false;
      if (!this.issueDescription.equals(that.issueDescription))
        return false;
    }

    boolean this_present_osInfo = true && this.isSetOsInfo();
    boolean that_present_osInfo = true && that.isSetOsInfo();
    if (this_present_osInfo || that_present_osInfo) {
      if (!(this_present_osInfo && that_present_osInfo))
        return false;
      if (!this.osInfo.equals(that.osInfo))
        return false;
    }

    boolean this_present_deviceInfo = true && this.isSetDeviceInfo();
    boolean that_present_deviceInfo = true && that.isSetDeviceInfo();
    if (this_present_deviceInfo || that_present_deviceInfo) {
      if (!(this_present_deviceInfo && that_present_deviceInfo))
        return false;
      if (!this.deviceInfo.equals(that.deviceInfo))
        return false;
    }

    boolean this_present_carrierInfo = true && this.isSetCarrierInfo();
    boolean that_present_carrierInfo = true && that.isSetCarrierInfo();
    if (this_present_carrierInfo || that_present_carrierInfo) {
      if (!(this_present_carrierInfo && that_present_carrierInfo))
        return false;
      if (!this.carrierInfo.equals(that.carrierInfo))
        return false;
    }

    // Example: a ticket with a logFile and one without compare unequal before Data's equals is
    // ever called.
    boolean this_present_logFile = true && this.isSetLogFile();
    boolean that_present_logFile = true && that.isSetLogFile();
    if (this_present_logFile || that_present_logFile) {
      if (!(this_present_logFile && that_present_logFile))
        return false;
      // The nested comparison uses Data's own equals.
      if (!this.logFile.equals(that.logFile))
        return false;
    }

    boolean this_present_tags = true && this.isSetTags();
    boolean that_present_tags = true && that.isSetTags();
    if (this_present_tags || that_present_tags) {
      if (!(this_present_tags && that_present_tags))
        return false;
      // List equality is ordered: tags [a, b] and [b, a] differ, and so do [a] and [a, a].
      if (!this.tags.equals(that.tags))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash agrees with equals for every pair, since equal tickets always get the same
    // value.
    return 0;
  }

  /**
   * Decoding into an existing ticket overwrites only the fields found in the stream; the others
   * keep their earlier values.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP type ends the field list; its id is not used.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // APPLICATION_VERSION
          // Each case first checks the wire type; a mismatch skips the value and leaves the field
          // as it was.
          if (field.type == TType.STRING) {
            this.applicationVersion = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // SUBJECT
          if (field.type == TType.STRING) {
            this.subject = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // ISSUE_DESCRIPTION
          if (field.type == TType.STRING) {
            this.issueDescription = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // OS_INFO
          if (field.type == TType.STRING) {
            this.osInfo = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // DEVICE_INFO
          if (field.type == TType.STRING) {
            this.deviceInfo = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // CARRIER_INFO
          if (field.type == TType.STRING) {
            this.carrierInfo = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // LOG_FILE
          if (field.type == TType.STRUCT) {
            // A fresh Data is created for each log file field, so an earlier logFile object is
            // replaced, not updated.
            this.logFile = new Data();
            this.logFile.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // TAGS
          if (field.type == TType.LIST) {
            {
              // The list header gives the element count, and the loop reads exactly that many
              // strings.
              TList _list1 = iprot.readListBegin();
              // Presizes the list to that count; a repeated tags field replaces the earlier list
              // instead of appending to it.
              this.tags = new ArrayList<String>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                String _elem3 = iprot.readString();
                this.tags.add(_elem3);
              }
              // readListEnd must follow the elements so the protocol closes the list before the
              // field ends.
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped by type, so fields this class does not define do not stop
        // decoding.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // With no required fields, validate checks nothing, so every mix of present and absent fields
    // is written.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Fields go out in id order 1 to 8, each guarded by its presence check, so a ticket with only
    // subject set writes one field and then the stop marker.
    if (isSetApplicationVersion()) {
      oprot.writeFieldBegin(APPLICATION_VERSION_FIELD_DESC);
      oprot.writeString(this.applicationVersion);
      oprot.writeFieldEnd();
    }
    if (isSetSubject()) {
      oprot.writeFieldBegin(SUBJECT_FIELD_DESC);
      oprot.writeString(this.subject);
      oprot.writeFieldEnd();
    }
    if (isSetIssueDescription()) {
      oprot.writeFieldBegin(ISSUE_DESCRIPTION_FIELD_DESC);
      oprot.writeString(this.issueDescription);
      oprot.writeFieldEnd();
    }
    if (isSetOsInfo()) {
      oprot.writeFieldBegin(OS_INFO_FIELD_DESC);
      oprot.writeString(this.osInfo);
      oprot.writeFieldEnd();
    }
    if (isSetDeviceInfo()) {
      oprot.writeFieldBegin(DEVICE_INFO_FIELD_DESC);
      oprot.writeString(this.deviceInfo);
      oprot.writeFieldEnd();
    }
    if (isSetCarrierInfo()) {
      oprot.writeFieldBegin(CARRIER_INFO_FIELD_DESC);
      oprot.writeString(this.carrierInfo);
      oprot.writeFieldEnd();
    }
    if (isSetLogFile()) {
      oprot.writeFieldBegin(LOG_FILE_FIELD_DESC);
      // The nested struct writes itself between the field begin and end markers.
      this.logFile.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetTags()) {
      oprot.writeFieldBegin(TAGS_FIELD_DESC);
      {
        // The header declares string elements and the current size; for example, tags [x, y] write
        // a header of STRING with size 2, then "x" and "y".
        oprot.writeListBegin(new TList(TType.STRING, this.tags.size()));
        // isSetTags has already excluded a null list, so this loop always iterates a real list.
        for (String _iter4 : this.tags)
        {
          oprot.writeString(_iter4);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    // Terminates the field sequence; read's loop breaks when it meets this marker.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
