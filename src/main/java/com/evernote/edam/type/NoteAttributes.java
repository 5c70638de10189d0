/*
 * Holds the optional descriptive data of a note as a Thrift struct of twenty-one fields, with the
 * same set/unset bookkeeping used for notes. Strings, the LazyMap and the classification map count
 * as set when non-null, while the twelve numeric fields each keep a flag in __isset_vector that
 * their setters raise. read pulls fields from a TProtocol until the stop marker, skipping unknown
 * or mistyped ids; write sends only set fields in id order, and equals compares only fields that
 * are set on both sides. The copy constructor gives the copy its own map and LazyMap.
 */
package com.evernote.edam.type;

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
 * Optional descriptive data of a note.
 */
public class NoteAttributes implements TBase<NoteAttributes> {
  /**
   * Struct name passed to writeStructBegin when this struct is written.
   */
  public static final TStruct STRUCT_DESC = new TStruct("NoteAttributes");

  /**
   * Field ids run from 1 to 21 with no gaps; each id and wire type must match its case in read, or
   * incoming values for it are skipped.
   */
  public static final TField SUBJECT_DATE_FIELD_DESC = new TField("subjectDate", TType.I64, (short) 1);
  /**
   * Latitude, longitude and altitude travel as DOUBLE values and are stored as Java doubles with
   * no range check, so setLatitude(91.0) is stored and sent as is.
   */
  public static final TField LATITUDE_FIELD_DESC = new TField("latitude", TType.DOUBLE, (short) 2);
  public static final TField LONGITUDE_FIELD_DESC = new TField("longitude", TType.DOUBLE, (short) 3);
  public static final TField ALTITUDE_FIELD_DESC = new TField("altitude", TType.DOUBLE, (short) 4);
  public static final TField AUTHOR_FIELD_DESC = new TField("author", TType.STRING, (short) 5);
  public static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 6);
  public static final TField SOURCE_URL_FIELD_DESC = new TField("sourceURL", TType.STRING, (short) 7);
  public static final TField SOURCE_APPLICATION_FIELD_DESC = new TField("sourceApplication", TType.STRING, (short) 8);
  public static final TField SHARE_DATE_FIELD_DESC = new TField("shareDate", TType.I64, (short) 9);
  public static final TField REMINDER_ORDER_FIELD_DESC = new TField("reminderOrder", TType.I64, (short) 10);
  public static final TField REMINDER_DONE_TIME_FIELD_DESC = new TField("reminderDoneTime", TType.I64, (short) 11);
  public static final TField REMINDER_TIME_FIELD_DESC = new TField("reminderTime", TType.I64, (short) 12);
  public static final TField PLACE_NAME_FIELD_DESC = new TField("placeName", TType.STRING, (short) 13);
  public static final TField CONTENT_CLASS_FIELD_DESC = new TField("contentClass", TType.STRING, (short) 14);
  public static final TField APPLICATION_DATA_FIELD_DESC = new TField("applicationData", TType.STRUCT, (short) 15);
  public static final TField CLASSIFICATIONS_FIELD_DESC = new TField("classifications", TType.MAP, (short) 16);
  public static final TField CREATOR_ID_FIELD_DESC = new TField("creatorId", TType.I32, (short) 17);
  public static final TField LAST_EDITOR_ID_FIELD_DESC = new TField("lastEditorId", TType.I32, (short) 18);
  public static final TField CONFLICT_SOURCE_NOTE_GUID_FIELD_DESC = new TField("conflictSourceNoteGuid", TType.STRING, (short) 19);
  public static final TField NOTE_TITLE_QUALITY_FIELD_DESC = new TField("noteTitleQuality", TType.I32, (short) 20);
  public static final TField FORMER_SERVICE_LEVEL_FIELD_DESC = new TField("formerServiceLevel", TType.I32, (short) 21);

  /**
   * Numeric fields hold meaningful data only while their flag is set; otherwise they keep 0 or a
   * stale value that write and equals ignore.
   */
  private long subjectDate;
  private double latitude;
  private double longitude;
  private double altitude;
  /**
   * String fields are set exactly when non-null; each has no flag slot.
   */
  private String author;
  private String source;
  private String sourceURL;
  private String sourceApplication;
  private long shareDate;
  private long reminderOrder;
  private long reminderDoneTime;
  private long reminderTime;
  private String placeName;
  private String contentClass;
  /**
   * Sent as a nested struct (STRUCT wire type) through LazyMap's own read and write rather than as
   * a Thrift map.
   */
  private LazyMap applicationData;
  /**
   * Sent as a Thrift map of string keys to string values; null means unset.
   */
  private Map<String, String> classifications;
  private int creatorId;
  private int lastEditorId;
  private String conflictSourceNoteGuid;
  private int noteTitleQuality;
  private int formerServiceLevel;

  // isset id assignments
  private static final int __SUBJECTDATE_ISSET_ID = 0;
  /**
   * Flag indices: 0 to 3 for subjectDate and the three coordinates, 4 to 7 for shareDate and the
   * three reminder values, 8 to 11 for creatorId, lastEditorId, noteTitleQuality and
   * formerServiceLevel.
   */
  private static final int __LATITUDE_ISSET_ID = 1;
  private static final int __LONGITUDE_ISSET_ID = 2;
  private static final int __ALTITUDE_ISSET_ID = 3;
  private static final int __SHAREDATE_ISSET_ID = 4;
  private static final int __REMINDERORDER_ISSET_ID = 5;
  private static final int __REMINDERDONETIME_ISSET_ID = 6;
  private static final int __REMINDERTIME_ISSET_ID = 7;
  private static final int __CREATORID_ISSET_ID = 8;
  private static final int __LASTEDITORID_ISSET_ID = 9;
  private static final int __NOTETITLEQUALITY_ISSET_ID = 10;
  private static final int __FORMERSERVICELEVEL_ISSET_ID = 11;
  /**
   * Twelve slots, one per numeric field; its length must cover the highest index above.
   */
  private boolean[] __isset_vector = new boolean[12];

  /**
   * Every field starts unset, so writing a fresh instance produces an empty struct.
   */
  public NoteAttributes() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public NoteAttributes(NoteAttributes other) {
    // Flags are copied first; numeric values are then copied regardless, since a value whose flag
    // is false stays unset in the copy too.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.subjectDate = other.subjectDate;
    this.latitude = other.latitude;
    this.longitude = other.longitude;
    this.altitude = other.altitude;
    if (other.isSetAuthor()) {
      this.author = other.author;
    }
    if (other.isSetSource()) {
      this.source = other.source;
    }
    if (other.isSetSourceURL()) {
      this.sourceURL = other.sourceURL;
    }
    if (other.isSetSourceApplication()) {
      this.sourceApplication = other.sourceApplication;
    }
    this.shareDate = other.shareDate;
    this.reminderOrder = other.reminderOrder;
    this.reminderDoneTime = other.reminderDoneTime;
    this.reminderTime = other.reminderTime;
    if (other.isSetPlaceName()) {
      this.placeName = other.placeName;
    }
    if (other.isSetContentClass()) {
      this.contentClass = other.contentClass;
    }
    if (other.isSetApplicationData()) {
      // The copy gets its own LazyMap through the LazyMap copy constructor rather than sharing the
      // source's.
      this.applicationData = new LazyMap(other.applicationData);
    }
    if (other.isSetClassifications()) {
      // A new HashMap is filled entry by entry, so the copy's map can change independently; the
      // key and value strings themselves are shared.
      Map<String, String> __this__classifications = new HashMap<String, String>();
      for (Map.Entry<String, String> other_element : other.classifications.entrySet()) {
        __this__classifications.put(other_element.getKey(), other_element.getValue());
      }
      this.classifications = __this__classifications;
    }
    // creatorId, lastEditorId and the last two ints are copied unconditionally; their flags came
    // over with the array copy.
    this.creatorId = other.creatorId;
    this.lastEditorId = other.lastEditorId;
    if (other.isSetConflictSourceNoteGuid()) {
      this.conflictSourceNoteGuid = other.conflictSourceNoteGuid;
    }
    this.noteTitleQuality = other.noteTitleQuality;
    this.formerServiceLevel = other.formerServiceLevel;
  }

  public long getSubjectDate() {
    return this.subjectDate;
  }

  /**
   * Storing the value raises flag 0, so write sends field 1 even for a value of 0.
   */
  public void setSubjectDate(long subjectDate) {
    this.subjectDate = subjectDate;
    setSubjectDateIsSet(true);
  }

  /** Returns true if field subjectDate is set (has been assigned a value) and false otherwise */
  public boolean isSetSubjectDate() {
    return __isset_vector[__SUBJECTDATE_ISSET_ID];
  }

  public void setSubjectDateIsSet(boolean value) {
    __isset_vector[__SUBJECTDATE_ISSET_ID] = value;
  }

  public double getLatitude() {
    return this.latitude;
  }

  /**
   * Any double is accepted, NaN and infinities included; the flag is raised alongside the value.
   */
  public void setLatitude(double latitude) {
    this.latitude = latitude;
    setLatitudeIsSet(true);
  }

  /** Returns true if field latitude is set (has been assigned a value) and false otherwise */
  public boolean isSetLatitude() {
    return __isset_vector[__LATITUDE_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored coordinate: after setLatitude(12.5) and
   * setLatitudeIsSet(false), getLatitude still returns 12.5, but write omits field 2.
   */
  public void setLatitudeIsSet(boolean value) {
    __isset_vector[__LATITUDE_ISSET_ID] = value;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
    setLongitudeIsSet(true);
  }

  /** Returns true if field longitude is set (has been assigned a value) and false otherwise */
  public boolean isSetLongitude() {
    return __isset_vector[__LONGITUDE_ISSET_ID];
  }

  public void setLongitudeIsSet(boolean value) {
    __isset_vector[__LONGITUDE_ISSET_ID] = value;
  }

  public double getAltitude() {
    return this.altitude;
  }

  public void setAltitude(double altitude) {
    this.altitude = altitude;
    setAltitudeIsSet(true);
  }

  /** Returns true if field altitude is set (has been assigned a value) and false otherwise */
  public boolean isSetAltitude() {
    return __isset_vector[__ALTITUDE_ISSET_ID];
  }

  public void setAltitudeIsSet(boolean value) {
    __isset_vector[__ALTITUDE_ISSET_ID] = value;
  }

  public String getAuthor() {
    return this.author;
  }

  /**
   * Passing null unsets the author, since non-null is the only marker of a set string field.
   */
  public void setAuthor(String author) {
    this.author = author;
  }

  /** Returns true if field author is set (has been assigned a value) and false otherwise */
  public boolean isSetAuthor() {
    return this.author != null;
  }

  /**
   * Only false does anything, clearing the string; true cannot mark a null author as set.
   */
  public void setAuthorIsSet(boolean value) {
    if (!value) {
      this.author = null;
    }
  }

  public String getSource() {
    return this.source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  /** Returns true if field source is set (has been assigned a value) and false otherwise */
  public boolean isSetSource() {
    return this.source != null;
  }

  public void setSourceIsSet(boolean value) {
    if (!value) {
      this.source = null;
    }
  }

  public String getSourceURL() {
    return this.sourceURL;
  }

  public void setSourceURL(String sourceURL) {
    this.sourceURL = sourceURL;
  }

  /** Returns true if field sourceURL is set (has been assigned a value) and false otherwise */
  public boolean isSetSourceURL() {
    return this.sourceURL != null;
  }

  public void setSourceURLIsSet(boolean value) {
    if (!value) {
      this.sourceURL = null;
    }
  }

  public String getSourceApplication() {
    return this.sourceApplication;
  }

  public void setSourceApplication(String sourceApplication) {
    this.sourceApplication = sourceApplication;
  }

  /** Returns true if field sourceApplication is set (has been assigned a value) and false otherwise */
  public boolean isSetSourceApplication() {
    return this.sourceApplication != null;
  }

  public void setSourceApplicationIsSet(boolean value) {
    if (!value) {
      this.sourceApplication = null;
    }
  }

  public long getShareDate() {
    return this.shareDate;
  }

  /**
   * shareDate and the three reminder values share this pattern: the long is stored and its flag,
   * at indices 4 to 7, is raised.
   */
  public void setShareDate(long shareDate) {
    this.shareDate = shareDate;
    setShareDateIsSet(true);
  }

  /** Returns true if field shareDate is set (has been assigned a value) and false otherwise */
  public boolean isSetShareDate() {
    return __isset_vector[__SHAREDATE_ISSET_ID];
  }

  public void setShareDateIsSet(boolean value) {
    __isset_vector[__SHAREDATE_ISSET_ID] = value;
  }

  public long getReminderOrder() {
    return this.reminderOrder;
  }

  public void setReminderOrder(long reminderOrder) {
    this.reminderOrder = reminderOrder;
    setReminderOrderIsSet(true);
  }

  /** Returns true if field reminderOrder is set (has been assigned a value) and false otherwise */
  public boolean isSetReminderOrder() {
    return __isset_vector[__REMINDERORDER_ISSET_ID];
  }

  public void setReminderOrderIsSet(boolean value) {
    __isset_vector[__REMINDERORDER_ISSET_ID] = value;
  }

  public long getReminderDoneTime() {
    return this.reminderDoneTime;
  }

  public void setReminderDoneTime(long reminderDoneTime) {
    this.reminderDoneTime = reminderDoneTime;
    setReminderDoneTimeIsSet(true);
  }

  /** Returns true if field reminderDoneTime is set (has been assigned a value) and false otherwise */
  public boolean isSetReminderDoneTime() {
    return __isset_vector[__REMINDERDONETIME_ISSET_ID];
  }

  public void setReminderDoneTimeIsSet(boolean value) {
    __isset_vector[__REMINDERDONETIME_ISSET_ID] = value;
  }

  public long getReminderTime() {
    return this.reminderTime;
  }

  public void setReminderTime(long reminderTime) {
    this.reminderTime = reminderTime;
    setReminderTimeIsSet(true);
  }

  /** Returns true if field reminderTime is set (has been assigned a value) and false otherwise */
  public boolean isSetReminderTime() {
    return __isset_vector[__REMINDERTIME_ISSET_ID];
  }

  public void setReminderTimeIsSet(boolean value) {
    __isset_vector[__REMINDERTIME_ISSET_ID] = value;
  }

  public String getPlaceName() {
    return this.placeName;
  }

  /**
   * A null argument unsets the place name; write then leaves out field 13.
   */
  public void setPlaceName(String placeName) {
    this.placeName = placeName;
  }

  /** Returns true if field placeName is set (has been assigned a value) and false otherwise */
  public boolean isSetPlaceName() {
    return this.placeName != null;
  }

  public void setPlaceNameIsSet(boolean value) {
    if (!value) {
      this.placeName = null;
    }
  }

  public String getContentClass() {
    return this.contentClass;
  }

  public void setContentClass(String contentClass) {
    this.contentClass = contentClass;
  }

  /** Returns true if field contentClass is set (has been assigned a value) and false otherwise */
  public boolean isSetContentClass() {
    return this.contentClass != null;
  }

  public void setContentClassIsSet(boolean value) {
    if (!value) {
      this.contentClass = null;
    }
  }

  /**
   * Returns the live LazyMap, not a copy, so changes through it affect what write sends.
   */
  public LazyMap getApplicationData() {
    return this.applicationData;
  }

  /**
   * Stores the reference given; a null argument unsets field 15.
   */
  public void setApplicationData(LazyMap applicationData) {
    this.applicationData = applicationData;
  }

  /** Returns true if field applicationData is set (has been assigned a value) and false otherwise */
  public boolean isSetApplicationData() {
    return this.applicationData != null;
  }

  public void setApplicationDataIsSet(boolean value) {
    if (!value) {
      this.applicationData = null;
    }
  }

  /**
   * Returns the live map; adding entries to it changes what this struct writes and compares.
   */
  public Map<String, String> getClassifications() {
    return this.classifications;
  }

  /**
   * The map is kept without copying, so the caller and this struct share it; null unsets it.
   */
  public void setClassifications(Map<String, String> classifications) {
    this.classifications = classifications;
  }

  /** Returns true if field classifications is set (has been assigned a value) and false otherwise */
  public boolean isSetClassifications() {
    return this.classifications != null;
  }

  public void setClassificationsIsSet(boolean value) {
    if (!value) {
      this.classifications = null;
    }
  }

  public int getCreatorId() {
    return this.creatorId;
  }

  /**
   * The four int fields follow the same pattern as the longs, each raising its own flag from index
   * 8 to 11.
   */
  public void setCreatorId(int creatorId) {
    this.creatorId = creatorId;
    setCreatorIdIsSet(true);
  }

  /** Returns true if field creatorId is set (has been assigned a value) and false otherwise */
  public boolean isSetCreatorId() {
    return __isset_vector[__CREATORID_ISSET_ID];
  }

  public void setCreatorIdIsSet(boolean value) {
    __isset_vector[__CREATORID_ISSET_ID] = value;
  }

  public int getLastEditorId() {
    return this.lastEditorId;
  }

  public void setLastEditorId(int lastEditorId) {
    this.lastEditorId = lastEditorId;
    setLastEditorIdIsSet(true);
  }

  /** Returns true if field lastEditorId is set (has been assigned a value) and false otherwise */
  public boolean isSetLastEditorId() {
    return __isset_vector[__LASTEDITORID_ISSET_ID];
  }

  public void setLastEditorIdIsSet(boolean value) {
    __isset_vector[__LASTEDITORID_ISSET_ID] = value;
  }

  public String getConflictSourceNoteGuid() {
    return this.conflictSourceNoteGuid;
  }

  public void setConflictSourceNoteGuid(String conflictSourceNoteGuid) {
    this.conflictSourceNoteGuid = conflictSourceNoteGuid;
  }

  /** Returns true if field conflictSourceNoteGuid is set (has been assigned a value) and false otherwise */
  public boolean isSetConflictSourceNoteGuid() {
    return this.conflictSourceNoteGuid != null;
  }

  /**
   * false clears the conflict source guid; true is a no-op, since only a non-null value marks it
   * set.
   */
  public void setConflictSourceNoteGuidIsSet(boolean value) {
    if (!value) {
      this.conflictSourceNoteGuid = null;
    }
  }

  public int getNoteTitleQuality() {
    return this.noteTitleQuality;
  }

  public void setNoteTitleQuality(int noteTitleQuality) {
    this.noteTitleQuality = noteTitleQuality;
    setNoteTitleQualityIsSet(true);
  }

  /** Returns true if field noteTitleQuality is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteTitleQuality() {
    return __isset_vector[__NOTETITLEQUALITY_ISSET_ID];
  }

  public void setNoteTitleQualityIsSet(boolean value) {
    __isset_vector[__NOTETITLEQUALITY_ISSET_ID] = value;
  }

  public int getFormerServiceLevel() {
    return this.formerServiceLevel;
  }

  public void setFormerServiceLevel(int formerServiceLevel) {
    this.formerServiceLevel = formerServiceLevel;
    setFormerServiceLevelIsSet(true);
  }

  /** Returns true if field formerServiceLevel is set (has been assigned a value) and false otherwise */
  public boolean isSetFormerServiceLevel() {
    return __isset_vector[__FORMERSERVICELEVEL_ISSET_ID];
  }

  public void setFormerServiceLevelIsSet(boolean value) {
    __isset_vector[__FORMERSERVICELEVEL_ISSET_ID] = value;
  }

  /**
   * A null or non-NoteAttributes argument gives false; otherwise the typed overload decides.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NoteAttributes)
      return this.equals((NoteAttributes) that);
    return false;
  }

  /**
   * Walks fields in id order: unset on both sides counts as a match, set on only one side returns
   * false, and set on both compares the values.
   */
  public boolean equals(NoteAttributes that) {
    if (that == null)
      return false;

    boolean this_present_subjectDate = this.isSetSubjectDate();
    boolean that_present_subjectDate = that.isSetSubjectDate();
    if (this_present_subjectDate || that_present_subjectDate) {
      if (!(this_present_subjectDate && that_present_subjectDate))
        return false;
      // Compared only when both flags are set, so stale values behind cleared flags never cause a
      // mismatch.
      if (this.subjectDate != that.subjectDate)
        return false;
    }

    boolean this_present_latitude = this.isSetLatitude();
    boolean that_present_latitude = that.isSetLatitude();
    if (this_present_latitude || that_present_latitude) {
      if (!(this_present_latitude && that_present_latitude))
        return false;
      // Doubles are compared with !=, so a set NaN never matches, not even in a copy of the same
      // object, while 0.0 and -0.0 count as equal.
      if (this.latitude != that.latitude)
        return false;
    }

    boolean this_present_longitude = this.isSetLongitude();
    boolean that_present_longitude = that.isSetLongitude();
    if (this_present_longitude || that_present_longitude) {
      if (!(this_present_longitude && that_present_longitude))
        return false;
      if (this.longitude != that.longitude)
        return false;
    }

    boolean this_present_altitude = this.isSetAltitude();
    boolean that_present_altitude = that.isSetAltitude();
    if (this_present_altitude || that_present_altitude) {
      if (!(this_present_altitude && that_present_altitude))
        return false;
      if (this.altitude != that.altitude)
        return false;
    }

    boolean this_present_author = this.isSetAuthor();
    boolean that_present_author = that.isSetAuthor();
    if (this_present_author || that_present_author) {
      if (!(this_present_author && that_present_author))
        return false;
      // Reached only when both authors are non-null, so the call cannot hit a null.
      if (!this.author.equals(that.author))
        return false;
    }

    boolean this_present_source = this.isSetSource();
    boolean that_present_source = that.isSetSource();
    if (this_present_source || that_present_source) {
      if (!(this_present_source && that_present_source))
        return false;
      if (!this.source.equals(that.source))
        return false;
    }

    boolean this_present_sourceURL = this.isSetSourceURL();
    boolean that_present_sourceURL = that.isSetSourceURL();
    if (this_present_sourceURL || that_present_sourceURL) {
      if (!(this_present_sourceURL && that_present_sourceURL))
        return false;
      if (!this.sourceURL.equals(that.sourceURL))
        return false;
    }

    boolean this_present_sourceApplication = this.isSetSourceApplication();
    boolean that_present_sourceApplication = that.isSetSourceApplication();
    if (this_present_sourceApplication || that_present_sourceApplication) {
      if (!(this_present_sourceApplication && that_present_sourceApplication))
        return false;
      if (!this.sourceApplication.equals(that.sourceApplication))
        return false;
    }

    boolean this_present_shareDate = this.isSetShareDate();
    boolean that_present_shareDate = that.isSetShareDate();
    if (this_present_shareDate || that_present_shareDate) {
      if (!(this_present_shareDate && that_present_shareDate))
        return false;
      if (this.shareDate != that.shareDate)
        return false;
    }

    boolean this_present_reminderOrder = this.isSetReminderOrder();
    boolean that_present_reminderOrder = that.isSetReminderOrder();
    if (this_present_reminderOrder || that_present_reminderOrder) {
      if (!(this_present_reminderOrder && that_present_reminderOrder))
        return false;
      if (this.reminderOrder != that.reminderOrder)
        return false;
    }

    boolean this_present_reminderDoneTime = this.isSetReminderDoneTime();
    boolean that_present_reminderDoneTime = that.isSetReminderDoneTime();
    if (this_present_reminderDoneTime || that_present_reminderDoneTime) {
      if (!(this_present_reminderDoneTime && that_present_reminderDoneTime))
        return false;
      if (this.reminderDoneTime != that.reminderDoneTime)
        return false;
    }

    boolean this_present_reminderTime = this.isSetReminderTime();
    boolean that_present_reminderTime = that.isSetReminderTime();
    if (this_present_reminderTime || that_present_reminderTime) {
      if (!(this_present_reminderTime && that_present_reminderTime))
        return false;
      if (this.reminderTime != that.reminderTime)
        return false;
    }

    boolean this_present_placeName = this.isSetPlaceName();
    boolean that_present_placeName = that.isSetPlaceName();
    if (this_present_placeName || that_present_placeName) {
      if (!(this_present_placeName && that_present_placeName))
        return false;
      if (!this.placeName.equals(that.placeName))
        return false;
    }

    boolean this_present_contentClass = this.isSetContentClass();
    boolean that_present_contentClass = that.isSetContentClass();
    if (this_present_contentClass || that_present_contentClass) {
      if (!(this_present_contentClass && that_present_contentClass))
        return false;
      if (!this.contentClass.equals(that.contentClass))
        return false;
    }

    boolean this_present_applicationData = this.isSetApplicationData();
    boolean that_present_applicationData = that.isSetApplicationData();
    if (this_present_applicationData || that_present_applicationData) {
      if (!(this_present_applicationData && that_present_applicationData))
        return false;
      // Delegates to LazyMap.equals once both sides are non-null.
      if (!this.applicationData.equals(that.applicationData))
        return false;
    }

    boolean this_present_classifications = this.isSetClassifications();
    boolean that_present_classifications = that.isSetClassifications();
    if (this_present_classifications || that_present_classifications) {
      if (!(this_present_classifications && that_present_classifications))
        return false;
      // Map.equals ignores ordering and compares key-value pairs, so {a=1, b=2} equals {b=2, a=1}.
      if (!this.classifications.equals(that.classifications))
        return false;
    }

    boolean this_present_creatorId = this.isSetCreatorId();
    boolean that_present_creatorId = that.isSetCreatorId();
    if (this_present_creatorId || that_present_creatorId) {
      if (!(this_present_creatorId && that_present_creatorId))
        return false;
      if (this.creatorId != that.creatorId)
        return false;
    }

    boolean this_present_lastEditorId = this.isSetLastEditorId();
    boolean that_present_lastEditorId = that.isSetLastEditorId();
    if (this_present_lastEditorId || that_present_lastEditorId) {
      if (!(this_present_lastEditorId && that_present_lastEditorId))
        return false;
      if (this.lastEditorId != that.lastEditorId)
        return false;
    }

    boolean this_present_conflictSourceNoteGuid = this.isSetConflictSourceNoteGuid();
    boolean that_present_conflictSourceNoteGuid = that.isSetConflictSourceNoteGuid();
    if (this_present_conflictSourceNoteGuid || that_present_conflictSourceNoteGuid) {
      if (!(this_present_conflictSourceNoteGuid && that_present_conflictSourceNoteGuid))
        return false;
      if (!this.conflictSourceNoteGuid.equals(that.conflictSourceNoteGuid))
        return false;
    }

    boolean this_present_noteTitleQuality = this.isSetNoteTitleQuality();
    boolean that_present_noteTitleQuality = that.isSetNoteTitleQuality();
    if (this_present_noteTitleQuality || that_present_noteTitleQuality) {
      if (!(this_present_noteTitleQuality && that_present_noteTitleQuality))
        return false;
      if (this.noteTitleQuality != that.noteTitleQuality)
        return false;
    }

    boolean this_present_formerServiceLevel = this.isSetFormerServiceLevel();
    boolean that_present_formerServiceLevel = that.isSetFormerServiceLevel();
    if (this_present_formerServiceLevel || that_present_formerServiceLevel) {
      if (!(this_present_formerServiceLevel && that_present_formerServiceLevel))
        return false;
      // Last field checked; reaching the return below means every set field matched.
      if (this.formerServiceLevel != that.formerServiceLevel)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until the stop marker, storing each one whose id and wire type match and skipping
   * the rest. Fields absent from the input keep their present values, so reading into a used
   * instance merges rather than resets; a repeated id overwrites the earlier value.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // The stop marker is the only way out of the loop.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // SUBJECT_DATE
          if (field.type == TType.I64) {
            // The flag is raised right after the value so write and equals see the field as
            // present.
            this.subjectDate = iprot.readI64();
            setSubjectDateIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // LATITUDE
          // Coordinates must arrive as DOUBLE; any other type is skipped and the previous value
          // and flag stay unchanged.
          if (field.type == TType.DOUBLE) {
            this.latitude = iprot.readDouble();
            setLatitudeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // LONGITUDE
          if (field.type == TType.DOUBLE) {
            this.longitude = iprot.readDouble();
            setLongitudeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // ALTITUDE
          if (field.type == TType.DOUBLE) {
            this.altitude = iprot.readDouble();
            setAltitudeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // AUTHOR
          if (field.type == TType.STRING) {
            // A string field needs no flag; storing a non-null value is enough to mark it set.
            this.author = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // SOURCE
          if (field.type == TType.STRING) {
            this.source = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // SOURCE_URL
          if (field.type == TType.STRING) {
            this.sourceURL = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // SOURCE_APPLICATION
          if (field.type == TType.STRING) {
            this.sourceApplication = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // SHARE_DATE
          if (field.type == TType.I64) {
            this.shareDate = iprot.readI64();
            setShareDateIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // REMINDER_ORDER
          if (field.type == TType.I64) {
            this.reminderOrder = iprot.readI64();
            setReminderOrderIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // REMINDER_DONE_TIME
          if (field.type == TType.I64) {
            this.reminderDoneTime = iprot.readI64();
            setReminderDoneTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // REMINDER_TIME
          if (field.type == TType.I64) {
            this.reminderTime = iprot.readI64();
            setReminderTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 13: // PLACE_NAME
          if (field.type == TType.STRING) {
            this.placeName = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 14: // CONTENT_CLASS
          if (field.type == TType.STRING) {
            this.contentClass = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 15: // APPLICATION_DATA
          if (field.type == TType.STRUCT) {
            // A fresh LazyMap reads its own fields from the stream and then replaces any earlier
            // value.
            LazyMap _s6 = new LazyMap();
            _s6.read(iprot);
            this.applicationData = _s6;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 16: // CLASSIFICATIONS
          if (field.type == TType.MAP) {
            // The map header gives the pair count; the HashMap starts at capacity 2 * count, which
            // keeps count entries within the default 0.75 load factor, e.g. 10 pairs give capacity
            // 20. A negative count, or one so large that doubling it overflows int, makes the
            // HashMap constructor throw IllegalArgumentException.
            TMap _map7 = iprot.readMapBegin();
            Map<String, String> _c7 = new HashMap<String, String>(2 * _map7.size);
            for (int _i7 = 0; _i7 < _map7.size; ++_i7) {
              String _k7 = iprot.readString();
              String _v7 = iprot.readString();
              // A duplicate key replaces the earlier value, so the map can end up with fewer
              // entries than the header count.
              _c7.put(_k7, _v7);
            }
            iprot.readMapEnd();
            // The built map replaces the whole field rather than merging into an existing map.
            this.classifications = _c7;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 17: // CREATOR_ID
          if (field.type == TType.I32) {
            this.creatorId = iprot.readI32();
            setCreatorIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 18: // LAST_EDITOR_ID
          if (field.type == TType.I32) {
            this.lastEditorId = iprot.readI32();
            setLastEditorIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 19: // CONFLICT_SOURCE_NOTE_GUID
          if (field.type == TType.STRING) {
            this.conflictSourceNoteGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 20: // NOTE_TITLE_QUALITY
          if (field.type == TType.I32) {
            this.noteTitleQuality = iprot.readI32();
            setNoteTitleQualityIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 21: // FORMER_SERVICE_LEVEL
          if (field.type == TType.I32) {
            this.formerServiceLevel = iprot.readI32();
            setFormerServiceLevelIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped according to their wire type, so the fields after them still
        // parse correctly.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // Paired with readFieldBegin for every field, whether it was stored or skipped.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Emits the set fields in ascending id order, each framed by field begin and end calls, then a
   * stop marker; unset fields are omitted rather than written as defaults.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetSubjectDate()) {
      oprot.writeFieldBegin(SUBJECT_DATE_FIELD_DESC);
      oprot.writeI64(this.subjectDate);
      oprot.writeFieldEnd();
    }
    // Written only when the flag is set, so a set latitude of 0.0 is sent but an unset stale value
    // is not.
    if (isSetLatitude()) {
      oprot.writeFieldBegin(LATITUDE_FIELD_DESC);
      oprot.writeDouble(this.latitude);
      oprot.writeFieldEnd();
    }
    if (isSetLongitude()) {
      oprot.writeFieldBegin(LONGITUDE_FIELD_DESC);
      oprot.writeDouble(this.longitude);
      oprot.writeFieldEnd();
    }
    if (isSetAltitude()) {
      oprot.writeFieldBegin(ALTITUDE_FIELD_DESC);
      oprot.writeDouble(this.altitude);
      oprot.writeFieldEnd();
    }
    if (isSetAuthor()) {
      oprot.writeFieldBegin(AUTHOR_FIELD_DESC);
      oprot.writeString(this.author);
      oprot.writeFieldEnd();
    }
    if (isSetSource()) {
      oprot.writeFieldBegin(SOURCE_FIELD_DESC);
      oprot.writeString(this.source);
      oprot.writeFieldEnd();
    }
    if (isSetSourceURL()) {
      oprot.writeFieldBegin(SOURCE_URL_FIELD_DESC);
      oprot.writeString(this.sourceURL);
      oprot.writeFieldEnd();
    }
    if (isSetSourceApplication()) {
      oprot.writeFieldBegin(SOURCE_APPLICATION_FIELD_DESC);
      oprot.writeString(this.sourceApplication);
      oprot.writeFieldEnd();
    }
    if (isSetShareDate()) {
      oprot.writeFieldBegin(SHARE_DATE_FIELD_DESC);
      oprot.writeI64(this.shareDate);
      oprot.writeFieldEnd();
    }
    if (isSetReminderOrder()) {
      oprot.writeFieldBegin(REMINDER_ORDER_FIELD_DESC);
      oprot.writeI64(this.reminderOrder);
      oprot.writeFieldEnd();
    }
    if (isSetReminderDoneTime()) {
      oprot.writeFieldBegin(REMINDER_DONE_TIME_FIELD_DESC);
      oprot.writeI64(this.reminderDoneTime);
      oprot.writeFieldEnd();
    }
    if (isSetReminderTime()) {
      oprot.writeFieldBegin(REMINDER_TIME_FIELD_DESC);
      oprot.writeI64(this.reminderTime);
      oprot.writeFieldEnd();
    }
    if (isSetPlaceName()) {
      oprot.writeFieldBegin(PLACE_NAME_FIELD_DESC);
      oprot.writeString(this.placeName);
      oprot.writeFieldEnd();
    }
    if (isSetContentClass()) {
      oprot.writeFieldBegin(CONTENT_CLASS_FIELD_DESC);
      oprot.writeString(this.contentClass);
      oprot.writeFieldEnd();
    }
    if (isSetApplicationData()) {
      oprot.writeFieldBegin(APPLICATION_DATA_FIELD_DESC);
      // LazyMap writes its own struct framing, stop marker included, inside this field.
      this.applicationData.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetClassifications()) {
      oprot.writeFieldBegin(CLASSIFICATIONS_FIELD_DESC);
      // The map header records both type tags and the current size; exactly that many key-value
      // pairs must follow.
      oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.classifications.size()));
      for (Map.Entry<String, String> _en8 : this.classifications.entrySet()) {
        // Each pair is written key then value, the same order read takes them back in.
        oprot.writeString(_en8.getKey());
        oprot.writeString(_en8.getValue());
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    if (isSetCreatorId()) {
      oprot.writeFieldBegin(CREATOR_ID_FIELD_DESC);
      oprot.writeI32(this.creatorId);
      oprot.writeFieldEnd();
    }
    if (isSetLastEditorId()) {
      oprot.writeFieldBegin(LAST_EDITOR_ID_FIELD_DESC);
      oprot.writeI32(this.lastEditorId);
      oprot.writeFieldEnd();
    }
    if (isSetConflictSourceNoteGuid()) {
      oprot.writeFieldBegin(CONFLICT_SOURCE_NOTE_GUID_FIELD_DESC);
      oprot.writeString(this.conflictSourceNoteGuid);
      oprot.writeFieldEnd();
    }
    if (isSetNoteTitleQuality()) {
      oprot.writeFieldBegin(NOTE_TITLE_QUALITY_FIELD_DESC);
      oprot.writeI32(this.noteTitleQuality);
      oprot.writeFieldEnd();
    }
    if (isSetFormerServiceLevel()) {
      oprot.writeFieldBegin(FORMER_SERVICE_LEVEL_FIELD_DESC);
      oprot.writeI32(this.formerServiceLevel);
      oprot.writeFieldEnd();
    }
    // The stop marker closes the field list; read relies on it to leave its loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
