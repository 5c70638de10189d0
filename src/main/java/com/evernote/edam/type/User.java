/*
 * Holds a user account record and converts it to and from a Thrift protocol stream. Each of the
 * fifteen fields has a getter, setter, presence test and presence toggle. Object fields count as
 * present when non-null. The three primitive fields (id, photoLastUpdated, created) cannot be
 * null, so their presence lives in a shared boolean array. Presence drives everything else: write
 * emits only present fields, equals treats present and absent as different, and the copy
 * constructor carries presence over. read fills fields by field id and hands nested structs to
 * their own read; write mirrors it in id order and ends with a stop marker.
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
 * A user account.
 */
public class User implements TBase<User> {
  /**
   * Struct descriptor handed to writeStructBegin; read never consults it, because it matches
   * incoming fields by id alone.
   */
  public static final TStruct STRUCT_DESC = new TStruct("User");

  /**
   * Each descriptor pairs a field name with its wire type and id. write emits these, and the id
   * and type here must match the case and type check in read, or a round trip silently skips the
   * field.
   */
  public static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
  public static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
  public static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 3);
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 4);
  public static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 5);
  public static final TField SERVICE_LEVEL_FIELD_DESC = new TField("serviceLevel", TType.I32, (short) 6);
  public static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.STRUCT, (short) 7);
  public static final TField ACCOUNTING_FIELD_DESC = new TField("accounting", TType.STRUCT, (short) 8);
  public static final TField BUSINESS_USER_INFO_FIELD_DESC = new TField("businessUserInfo", TType.STRUCT, (short) 9);
  public static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 10);
  public static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 11);
  public static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 12);
  public static final TField SUBSCRIPTION_INFO_FIELD_DESC = new TField("subscriptionInfo", TType.STRUCT, (short) 13);
  public static final TField LOGIN_CHANNELS_FIELD_DESC = new TField("loginChannels", TType.STRUCT, (short) 14);
  public static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short) 15);

  /**
   * The object fields below use null to mean absent, so setting one to null unsets it; id,
   * photoLastUpdated and created are primitives and rely on __isset_vector instead.
   */
  private int id;
  private String username;
  private String email;
  private String name;
  private PrivilegeLevel privilege;
  private ServiceLevel serviceLevel;
  private UserAttributes attributes;
  private Accounting accounting;
  private BusinessUserInfo businessUserInfo;
  private String photoUrl;
  private long photoLastUpdated;
  private String shardId;
  private SubscriptionInfo subscriptionInfo;
  private UserLoginChannel loginChannels;
  private long created;

  // isset id assignments
  private static final int __ID_ISSET_ID = 0;
  /**
   * Indexes into __isset_vector, one per primitive field; adding a primitive field needs a new
   * index and a larger array.
   */
  private static final int __PHOTOLASTUPDATED_ISSET_ID = 1;
  private static final int __CREATED_ISSET_ID = 2;
  /**
   * Starts all false, so a fresh User has every primitive field unset even though getId,
   * getPhotoLastUpdated and getCreated return 0.
   */
  private boolean[] __isset_vector = new boolean[3];

  /**
   * Leaves every field unset; write on a fresh instance emits only the struct begin, the stop
   * marker and the struct end.
   */
  public User() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public User(User other) {
    // Presence flags are copied first and primitive values unconditionally, since the flags alone
    // decide whether those values count. Strings are immutable and enum constants are singletons,
    // so both are shared, while nested structs are rebuilt through their copy constructors so
    // edits to the copy do not reach other. A null other throws NullPointerException on this line.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    if (other.isSetUsername()) {
      this.username = other.username;
    }
    if (other.isSetEmail()) {
      this.email = other.email;
    }
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetPrivilege()) {
      this.privilege = other.privilege;
    }
    if (other.isSetServiceLevel()) {
      this.serviceLevel = other.serviceLevel;
    }
    if (other.isSetAttributes()) {
      this.attributes = new UserAttributes(other.attributes);
    }
    if (other.isSetAccounting()) {
      this.accounting = new Accounting(other.accounting);
    }
    if (other.isSetBusinessUserInfo()) {
      this.businessUserInfo = new BusinessUserInfo(other.businessUserInfo);
    }
    if (other.isSetPhotoUrl()) {
      this.photoUrl = other.photoUrl;
    }
    // Copied even when unset; the flag copied above keeps the value hidden from equals and write
    // in that case.
    this.photoLastUpdated = other.photoLastUpdated;
    if (other.isSetShardId()) {
      this.shardId = other.shardId;
    }
    if (other.isSetSubscriptionInfo()) {
      this.subscriptionInfo = new SubscriptionInfo(other.subscriptionInfo);
    }
    if (other.isSetLoginChannels()) {
      this.loginChannels = new UserLoginChannel(other.loginChannels);
    }
    this.created = other.created;
  }

  public int getId() {
    return this.id;
  }

  /**
   * Setting the value also marks it present; assigning the field directly would leave write and
   * equals ignoring it.
   */
  public void setId(int id) {
    this.id = id;
    setIdIsSet(true);
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return __isset_vector[__ID_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored number but hides it: setId(7) then setIdIsSet(false) leaves
   * getId returning 7 while isSetId is false and write omits field 1.
   */
  public void setIdIsSet(boolean value) {
    __isset_vector[__ID_ISSET_ID] = value;
  }

  public String getUsername() {
    return this.username;
  }

  /**
   * Passing null unsets the field, since presence for object fields is only a non-null check.
   */
  public void setUsername(String username) {
    this.username = username;
  }

  /** Returns true if field username is set (has been assigned a value) and false otherwise */
  public boolean isSetUsername() {
    return this.username != null;
  }

  /**
   * Only false has an effect, clearing the value; true cannot make a null field present, so a
   * value must be set instead. The same holds for every object field's IsSet method.
   */
  public void setUsernameIsSet(boolean value) {
    if (!value) {
      this.username = null;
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

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Returns true if field name is set (has been assigned a value) and false otherwise */
  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  public PrivilegeLevel getPrivilege() {
    return this.privilege;
  }

  /**
   * Stored as an enum constant; write sends its getValue integer and read maps the integer back
   * through PrivilegeLevel.findByValue.
   */
  public void setPrivilege(PrivilegeLevel privilege) {
    this.privilege = privilege;
  }

  /** Returns true if field privilege is set (has been assigned a value) and false otherwise */
  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public void setPrivilegeIsSet(boolean value) {
    if (!value) {
      this.privilege = null;
    }
  }

  public ServiceLevel getServiceLevel() {
    return this.serviceLevel;
  }

  public void setServiceLevel(ServiceLevel serviceLevel) {
    this.serviceLevel = serviceLevel;
  }

  /** Returns true if field serviceLevel is set (has been assigned a value) and false otherwise */
  public boolean isSetServiceLevel() {
    return this.serviceLevel != null;
  }

  public void setServiceLevelIsSet(boolean value) {
    if (!value) {
      this.serviceLevel = null;
    }
  }

  public UserAttributes getAttributes() {
    return this.attributes;
  }

  /**
   * Stores the given object itself, not a copy, so later changes to it show through this User;
   * only the copy constructor makes a separate copy.
   */
  public void setAttributes(UserAttributes attributes) {
    this.attributes = attributes;
  }

  /** Returns true if field attributes is set (has been assigned a value) and false otherwise */
  public boolean isSetAttributes() {
    return this.attributes != null;
  }

  public void setAttributesIsSet(boolean value) {
    if (!value) {
      this.attributes = null;
    }
  }

  public Accounting getAccounting() {
    return this.accounting;
  }

  public void setAccounting(Accounting accounting) {
    this.accounting = accounting;
  }

  /** Returns true if field accounting is set (has been assigned a value) and false otherwise */
  public boolean isSetAccounting() {
    return this.accounting != null;
  }

  public void setAccountingIsSet(boolean value) {
    if (!value) {
      this.accounting = null;
    }
  }

  public BusinessUserInfo getBusinessUserInfo() {
    return this.businessUserInfo;
  }

  public void setBusinessUserInfo(BusinessUserInfo businessUserInfo) {
    this.businessUserInfo = businessUserInfo;
  }

  /** Returns true if field businessUserInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetBusinessUserInfo() {
    return this.businessUserInfo != null;
  }

  public void setBusinessUserInfoIsSet(boolean value) {
    if (!value) {
      this.businessUserInfo = null;
    }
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

  public long getPhotoLastUpdated() {
    return this.photoLastUpdated;
  }

  /**
   * The flag is set along with the value, so even 0 counts as present and is written.
   */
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

  public String getShardId() {
    return this.shardId;
  }

  public void setShardId(String shardId) {
    this.shardId = shardId;
  }

  /** Returns true if field shardId is set (has been assigned a value) and false otherwise */
  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public void setShardIdIsSet(boolean value) {
    if (!value) {
      this.shardId = null;
    }
  }

  public SubscriptionInfo getSubscriptionInfo() {
    return this.subscriptionInfo;
  }

  public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
    this.subscriptionInfo = subscriptionInfo;
  }

  /** Returns true if field subscriptionInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetSubscriptionInfo() {
    return this.subscriptionInfo != null;
  }

  public void setSubscriptionInfoIsSet(boolean value) {
    if (!value) {
      this.subscriptionInfo = null;
    }
  }

  public UserLoginChannel getLoginChannels() {
    return this.loginChannels;
  }

  public void setLoginChannels(UserLoginChannel loginChannels) {
    this.loginChannels = loginChannels;
  }

  /** Returns true if field loginChannels is set (has been assigned a value) and false otherwise */
  public boolean isSetLoginChannels() {
    return this.loginChannels != null;
  }

  public void setLoginChannelsIsSet(boolean value) {
    if (!value) {
      this.loginChannels = null;
    }
  }

  public long getCreated() {
    return this.created;
  }

  /**
   * As with photoLastUpdated, the flag is set alongside the value, and write sends the value with
   * writeI64.
   */
  public void setCreated(long created) {
    this.created = created;
    setCreatedIsSet(true);
  }

  /** Returns true if field created is set (has been assigned a value) and false otherwise */
  public boolean isSetCreated() {
    return __isset_vector[__CREATED_ISSET_ID];
  }

  public void setCreatedIsSet(boolean value) {
    __isset_vector[__CREATED_ISSET_ID] = value;
  }

  /**
   * Returns false for null and for anything that is not a User, otherwise defers to the typed
   * overload below.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof User)
      return this.equals((User) that);
    return false;
  }

  /**
   * Compares fields in id order and stops at the first difference. For each field, both absent
   * counts as equal, one present and one absent as unequal, and both present compares the values.
   * Example: a.setId(0) with b untouched gives false, though both hold 0, because only a has id
   * marked present.
   */
  public boolean equals(User that) {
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

    boolean this_present_username = this.isSetUsername();
    boolean that_present_username = that.isSetUsername();
    if (this_present_username || that_present_username) {
      if (!(this_present_username && that_present_username))
        return false;
      // Both values are non-null here, since presence for object fields means non-null, so this
      // equals call cannot throw.
      if (!this.username.equals(that.username))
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

    boolean this_present_name = this.isSetName();
    boolean that_present_name = that.isSetName();
    if (this_present_name || that_present_name) {
      if (!(this_present_name && that_present_name))
        return false;
      if (!this.name.equals(that.name))
        return false;
    }

    boolean this_present_privilege = this.isSetPrivilege();
    boolean that_present_privilege = that.isSetPrivilege();
    if (this_present_privilege || that_present_privilege) {
      if (!(this_present_privilege && that_present_privilege))
        return false;
      if (!this.privilege.equals(that.privilege))
        return false;
    }

    boolean this_present_serviceLevel = this.isSetServiceLevel();
    boolean that_present_serviceLevel = that.isSetServiceLevel();
    if (this_present_serviceLevel || that_present_serviceLevel) {
      if (!(this_present_serviceLevel && that_present_serviceLevel))
        return false;
      if (!this.serviceLevel.equals(that.serviceLevel))
        return false;
    }

    boolean this_present_attributes = this.isSetAttributes();
    boolean that_present_attributes = that.isSetAttributes();
    if (this_present_attributes || that_present_attributes) {
      if (!(this_present_attributes && that_present_attributes))
        return false;
      // Nested structs compare through their own equals; UserAttributes, for one, applies the same
      // presence rules to its single field.
      if (!this.attributes.equals(that.attributes))
        return false;
    }

    boolean this_present_accounting = this.isSetAccounting();
    boolean that_present_accounting = that.isSetAccounting();
    if (this_present_accounting || that_present_accounting) {
      if (!(this_present_accounting && that_present_accounting))
        return false;
      if (!this.accounting.equals(that.accounting))
        return false;
    }

    boolean this_present_businessUserInfo = this.isSetBusinessUserInfo();
    boolean that_present_businessUserInfo = that.isSetBusinessUserInfo();
    if (this_present_businessUserInfo || that_present_businessUserInfo) {
      if (!(this_present_businessUserInfo && that_present_businessUserInfo))
        return false;
      if (!this.businessUserInfo.equals(that.businessUserInfo))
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

    boolean this_present_photoLastUpdated = this.isSetPhotoLastUpdated();
    boolean that_present_photoLastUpdated = that.isSetPhotoLastUpdated();
    if (this_present_photoLastUpdated || that_present_photoLastUpdated) {
      if (!(this_present_photoLastUpdated && that_present_photoLastUpdated))
        return false;
      if (this.photoLastUpdated != that.photoLastUpdated)
        return false;
    }

    boolean this_present_shardId = this.isSetShardId();
    boolean that_present_shardId = that.isSetShardId();
    if (this_present_shardId || that_present_shardId) {
      if (!(this_present_shardId && that_present_shardId))
        return false;
      if (!this.shardId.equals(that.shardId))
        return false;
    }

    boolean this_present_subscriptionInfo = this.isSetSubscriptionInfo();
    boolean that_present_subscriptionInfo = that.isSetSubscriptionInfo();
    if (this_present_subscriptionInfo || that_present_subscriptionInfo) {
      if (!(this_present_subscriptionInfo && that_present_subscriptionInfo))
        return false;
      if (!this.subscriptionInfo.equals(that.subscriptionInfo))
        return false;
    }

    boolean this_present_loginChannels = this.isSetLoginChannels();
    boolean that_present_loginChannels = that.isSetLoginChannels();
    if (this_present_loginChannels || that_present_loginChannels) {
      if (!(this_present_loginChannels && that_present_loginChannels))
        return false;
      if (!this.loginChannels.equals(that.loginChannels))
        return false;
    }

    boolean this_present_created = this.isSetCreated();
    boolean that_present_created = that.isSetCreated();
    if (this_present_created || that_present_created) {
      if (!(this_present_created && that_present_created))
        return false;
      if (this.created != that.created)
        return false;
    }

    return true;
  }

  /**
   * Every instance hashes to 0. Equal objects therefore always have equal hashes, as equals
   * requires, but hash-based collections put every User in one bucket and fall back to equals.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields in whatever order they arrive until the stop marker, dispatching on field id.
   * Fields missing from the stream keep their current values because nothing is reset first, so
   * reading into a used instance merges rather than replaces. A field whose wire type does not
   * match the expected one, and any unknown id, is skipped.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // The stop marker ends the struct; apart from an exception from the protocol, this is the
      // loop's only exit.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // ID
          if (field.type == TType.I32) {
            this.id = iprot.readI32();
            // Primitives need the flag set by hand, because the direct assignment above bypasses
            // setId.
            setIdIsSet(true);
          } else { 
            // Skipping consumes the mismatched value, so the next readFieldBegin starts at the
            // following field.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // USERNAME
          if (field.type == TType.STRING) {
            // The string is stored as read; any non-null value, an empty one included, counts as
            // present.
            this.username = iprot.readString();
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
        case 4: // NAME
          if (field.type == TType.STRING) {
            this.name = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // PRIVILEGE
          if (field.type == TType.I32) {
            // The looked-up constant is stored as returned; if the lookup gives null,
            // isSetPrivilege reports the field absent and write leaves it out.
            this.privilege = PrivilegeLevel.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // SERVICE_LEVEL
          if (field.type == TType.I32) {
            this.serviceLevel = ServiceLevel.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // ATTRIBUTES
          if (field.type == TType.STRUCT) {
            // Reads into a fresh object and assigns it only after read returns, so a failure part
            // way through leaves the previous attributes in place.
            UserAttributes _s35 = new UserAttributes();
            _s35.read(iprot);
            this.attributes = _s35;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // ACCOUNTING
          if (field.type == TType.STRUCT) {
            Accounting _s36 = new Accounting();
            _s36.read(iprot);
            this.accounting = _s36;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // BUSINESS_USER_INFO
          if (field.type == TType.STRUCT) {
            BusinessUserInfo _s37 = new BusinessUserInfo();
            _s37.read(iprot);
            this.businessUserInfo = _s37;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // PHOTO_URL
          if (field.type == TType.STRING) {
            this.photoUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // PHOTO_LAST_UPDATED
          if (field.type == TType.I64) {
            this.photoLastUpdated = iprot.readI64();
            setPhotoLastUpdatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // SHARD_ID
          if (field.type == TType.STRING) {
            this.shardId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 13: // SUBSCRIPTION_INFO
          if (field.type == TType.STRUCT) {
            SubscriptionInfo _s38 = new SubscriptionInfo();
            _s38.read(iprot);
            this.subscriptionInfo = _s38;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 14: // LOGIN_CHANNELS
          if (field.type == TType.STRUCT) {
            UserLoginChannel _s39 = new UserLoginChannel();
            _s39.read(iprot);
            this.loginChannels = _s39;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 15: // CREATED
          if (field.type == TType.I64) {
            this.created = iprot.readI64();
            setCreatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids outside 1 to 15 are skipped, so a stream carrying extra fields still reads.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // Called for every field, skipped or not, so that begin and end calls stay paired.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes only present fields, in ascending id order, each framed by field begin and end, then
   * the stop marker that read waits for. An absent field is omitted rather than written as a
   * default, so a reader keeps whatever value it had for it.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeI32(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(USERNAME_FIELD_DESC);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetEmail()) {
      oprot.writeFieldBegin(EMAIL_FIELD_DESC);
      oprot.writeString(this.email);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
      // The enum goes out as its integer value from getValue.
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetServiceLevel()) {
      oprot.writeFieldBegin(SERVICE_LEVEL_FIELD_DESC);
      oprot.writeI32(this.serviceLevel.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetAttributes()) {
      oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
      // The nested struct writes its own struct begin, fields, stop marker and struct end between
      // this field's begin and end.
      this.attributes.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetAccounting()) {
      oprot.writeFieldBegin(ACCOUNTING_FIELD_DESC);
      this.accounting.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetBusinessUserInfo()) {
      oprot.writeFieldBegin(BUSINESS_USER_INFO_FIELD_DESC);
      this.businessUserInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetPhotoUrl()) {
      oprot.writeFieldBegin(PHOTO_URL_FIELD_DESC);
      oprot.writeString(this.photoUrl);
      oprot.writeFieldEnd();
    }
    if (isSetPhotoLastUpdated()) {
      oprot.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
      oprot.writeI64(this.photoLastUpdated);
      oprot.writeFieldEnd();
    }
    if (isSetShardId()) {
      oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
      oprot.writeString(this.shardId);
      oprot.writeFieldEnd();
    }
    if (isSetSubscriptionInfo()) {
      oprot.writeFieldBegin(SUBSCRIPTION_INFO_FIELD_DESC);
      this.subscriptionInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetLoginChannels()) {
      oprot.writeFieldBegin(LOGIN_CHANNELS_FIELD_DESC);
      this.loginChannels.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetCreated()) {
      oprot.writeFieldBegin(CREATED_FIELD_DESC);
      oprot.writeI64(this.created);
      oprot.writeFieldEnd();
    }
    // Without this marker read would keep reading past the struct; it must come after the last
    // field and before writeStructEnd.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
