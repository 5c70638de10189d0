/*
 * Holds a user's public profile and converts it to and from a Thrift protocol stream, with the
 * same field-by-field presence rules as User. Strings count as present when non-null; id, joined
 * and photoLastUpdated are primitives whose presence sits in a three-slot boolean array. The copy
 * constructor, equals, read and write all go through those presence tests, so a field takes part
 * in comparison and output only once it has been set. Field ids differ from User's: name is 2 here
 * but 4 in User, and photoUrl is 7 here but 10 in User.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Public profile of a user.
 */
public class UserProfile implements TBase<UserProfile> {
  public static final TStruct STRUCT_DESC = new TStruct("UserProfile");

  /**
   * Ids and wire types here must match read's switch cases; the same name can carry a different id
   * than in User, for example username is 4 here and 2 there.
   */
  public static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
  public static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 3);
  public static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 4);
  public static final TField JOINED_FIELD_DESC = new TField("joined", TType.I64, (short) 5);
  public static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 6);
  public static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 7);

  private int id;
  private String name;
  private String email;
  private String username;
  private long joined;
  private long photoLastUpdated;
  private String photoUrl;

  // isset id assignments
  private static final int __ID_ISSET_ID = 0;
  /**
   * Slots for id, joined and photoLastUpdated; the array size must grow with any new primitive
   * field.
   */
  private static final int __JOINED_ISSET_ID = 1;
  private static final int __PHOTOLASTUPDATED_ISSET_ID = 2;
  private boolean[] __isset_vector = new boolean[3];

  public UserProfile() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public UserProfile(UserProfile other) {
    // Flags are copied first, then the primitives whatever their flags, since the flags decide
    // whether those values count. Every object field is a String, which is immutable, so sharing
    // the references keeps the copy independent of other.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetEmail()) {
      this.email = other.email;
    }
    if (other.isSetUsername()) {
      this.username = other.username;
    }
    this.joined = other.joined;
    this.photoLastUpdated = other.photoLastUpdated;
    if (other.isSetPhotoUrl()) {
      this.photoUrl = other.photoUrl;
    }
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
    // Marks id present; after setId(0) the field is still written, because presence does not
    // depend on the value.
    setIdIsSet(true);
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return __isset_vector[__ID_ISSET_ID];
  }

  public void setIdIsSet(boolean value) {
    __isset_vector[__ID_ISSET_ID] = value;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    // Passing null unsets the name, since presence for strings is the non-null check below.
    this.name = name;
  }

  /** Returns true if field name is set (has been assigned a value) and false otherwise */
  public boolean isSetName() {
    return this.name != null;
  }

  /**
   * Passing true leaves the field unchanged, so it cannot make a null name present.
   */
  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  public String getEmail() {
    return this.email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  /** Returns true if field email is set (has been assigned a value) and false otherwise */
  public boolean isSetEmail() {
    return this.email != null;
  }

  public void setEmailIsSet(boolean value) {
    if (!value) {
      this.email = null;
    }
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /** Returns true if field username is set (has been assigned a value) and false otherwise */
  public boolean isSetUsername() {
    return this.username != null;
  }

  public void setUsernameIsSet(boolean value) {
    if (!value) {
      this.username = null;
    }
  }

  public long getJoined() {
    return this.joined;
  }

  public void setJoined(long joined) {
    this.joined = joined;
    // joined is set together with its flag; a plain assignment to the field would leave write
    // skipping field 5.
    setJoinedIsSet(true);
  }

  /** Returns true if field joined is set (has been assigned a value) and false otherwise */
  public boolean isSetJoined() {
    return __isset_vector[__JOINED_ISSET_ID];
  }

  public void setJoinedIsSet(boolean value) {
    __isset_vector[__JOINED_ISSET_ID] = value;
  }

  public long getPhotoLastUpdated() {
    return this.photoLastUpdated;
  }

  public void setPhotoLastUpdated(long photoLastUpdated) {
    this.photoLastUpdated = photoLastUpdated;
    setPhotoLastUpdatedIsSet(true);
  }

  /** Returns true if field photoLastUpdated is set (has been assigned a value) and false otherwise */
  public boolean isSetPhotoLastUpdated() {
    return __isset_vector[__PHOTOLASTUPDATED_ISSET_ID];
  }

  public void setPhotoLastUpdatedIsSet(boolean value) {
    __isset_vector[__PHOTOLASTUPDATED_ISSET_ID] = value;
  }

  public String getPhotoUrl() {
    return this.photoUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  /** Returns true if field photoUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetPhotoUrl() {
    return this.photoUrl != null;
  }

  public void setPhotoUrlIsSet(boolean value) {
    if (!value) {
      this.photoUrl = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof UserProfile)
      return this.equals((UserProfile) that);
    return false;
  }

  /**
   * Compares field by field in id order: both absent matches, one absent fails, and both present
   * compares values. Example: two profiles with only name set to the same string are equal even if
   * one ran setJoined(100) then setJoinedIsSet(false), because joined is absent on both.
   */
  public boolean equals(UserProfile that) {
    if (that == null)
      return false;

    boolean this_present_id = this.isSetId();
    boolean that_present_id = that.isSetId();
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      if (this.id != that.id)
        return false;
    }

    boolean this_present_name = this.isSetName();
    boolean that_present_name = that.isSetName();
    if (this_present_name || that_present_name) {
      if (!(this_present_name && that_present_name))
        return false;
      if (!this.name.equals(that.name))
        return false;
    }

    boolean this_present_email = this.isSetEmail();
    boolean that_present_email = that.isSetEmail();
    if (this_present_email || that_present_email) {
      if (!(this_present_email && that_present_email))
        return false;
      if (!this.email.equals(that.email))
        return false;
    }

    boolean this_present_username = this.isSetUsername();
    boolean that_present_username = that.isSetUsername();
    if (this_present_username || that_present_username) {
      if (!(this_present_username && that_present_username))
        return false;
      if (!this.username.equals(that.username))
        return false;
    }

    boolean this_present_joined = this.isSetJoined();
    boolean that_present_joined = that.isSetJoined();
    if (this_present_joined || that_present_joined) {
      if (!(this_present_joined && that_present_joined))
        return false;
      if (this.joined != that.joined)
        return false;
    }

    boolean this_present_photoLastUpdated = this.isSetPhotoLastUpdated();
    boolean that_present_photoLastUpdated = that.isSetPhotoLastUpdated();
    if (this_present_photoLastUpdated || that_present_photoLastUpdated) {
      if (!(this_present_photoLastUpdated && that_present_photoLastUpdated))
        return false;
      if (this.photoLastUpdated != that.photoLastUpdated)
        return false;
    }

    boolean this_present_photoUrl = this.isSetPhotoUrl();
    boolean that_present_photoUrl = that.isSetPhotoUrl();
    if (this_present_photoUrl || that_present_photoUrl) {
      if (!(this_present_photoUrl && that_present_photoUrl))
        return false;
      if (!this.photoUrl.equals(that.photoUrl))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Always 0, so it never contradicts equals, but a hash set of profiles falls back to equals
    // for every lookup.
    return 0;
  }

  /**
   * Dispatches each incoming field by id until the stop marker; a wrong wire type or an unknown id
   * is skipped so the stream stays aligned. Nothing is cleared first, so fields absent from the
   * stream keep their earlier values.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // ID
          if (field.type == TType.I32) {
            this.id = iprot.readI32();
            // The flag must be set by hand because the value is assigned directly rather than
            // through setId.
            setIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NAME
          if (field.type == TType.STRING) {
            this.name = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // EMAIL
          if (field.type == TType.STRING) {
            this.email = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // USERNAME
          if (field.type == TType.STRING) {
            this.username = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // JOINED
          if (field.type == TType.I64) {
            this.joined = iprot.readI64();
            setJoinedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // PHOTO_LAST_UPDATED
          if (field.type == TType.I64) {
            this.photoLastUpdated = iprot.readI64();
            setPhotoLastUpdatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // PHOTO_URL
          if (field.type == TType.STRING) {
            this.photoUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Ids outside 1 to 7 are skipped rather than rejected.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Emits present fields in id order, then the stop marker; absent fields are left out entirely,
   * including primitives that still hold a leftover nonzero value.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeI32(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetEmail()) {
      oprot.writeFieldBegin(EMAIL_FIELD_DESC);
      oprot.writeString(this.email);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(USERNAME_FIELD_DESC);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetJoined()) {
      oprot.writeFieldBegin(JOINED_FIELD_DESC);
      oprot.writeI64(this.joined);
      oprot.writeFieldEnd();
    }
    if (isSetPhotoLastUpdated()) {
      oprot.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
      oprot.writeI64(this.photoLastUpdated);
      oprot.writeFieldEnd();
    }
    if (isSetPhotoUrl()) {
      oprot.writeFieldBegin(PHOTO_URL_FIELD_DESC);
      oprot.writeString(this.photoUrl);
      oprot.writeFieldEnd();
    }
    // The stop marker closes the field list that read loops over.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
