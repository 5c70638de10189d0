/*
 * Carries the outcome of an authentication call over a Thrift protocol: three primitive fields and
 * seven reference fields, each with getter, setter and presence accessors. Presence drives the
 * other methods: equals, write and toString consider only set fields. A reference field counts as
 * set when it is non-null, and a primitive counts as set through its flag in __isset_vector. read
 * fills fields from the stream by id, write emits them in id order followed by a STOP marker, and
 * both call validate.
 */
package com.evernote.edam.userstore;

import com.evernote.edam.type.User;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Result of an authentication: the token, its lifetime, the user and the service URLs.
 */
public class AuthenticationResult implements TBase<AuthenticationResult> {
  public static final TStruct STRUCT_DESC = new TStruct("AuthenticationResult");
  /**
   * Each descriptor pairs a wire id with its expected type. read matches the same ids 1 to 10 in
   * its switch while write uses these descriptors, so an id or type change must be made in both
   * places.
   */
  public static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", TType.I64, (short)1);
  public static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)2);
  public static final TField EXPIRATION_FIELD_DESC = new TField("expiration", TType.I64, (short)3);
  public static final TField USER_FIELD_DESC = new TField("user", TType.STRUCT, (short)4);
  public static final TField PUBLIC_USER_INFO_FIELD_DESC = new TField("publicUserInfo", TType.STRUCT, (short)5);
  public static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short)6);
  public static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short)7);
  public static final TField SECOND_FACTOR_REQUIRED_FIELD_DESC = new TField("secondFactorRequired", TType.BOOL, (short)8);
  public static final TField SECOND_FACTOR_DELIVERY_HINT_FIELD_DESC = new TField("secondFactorDeliveryHint", TType.STRING, (short)9);
  public static final TField URLS_FIELD_DESC = new TField("urls", TType.STRUCT, (short)10);

  /**
   * Primitive fields cannot be null, so whether currentTime, expiration and secondFactorRequired
   * hold a real value is tracked separately in __isset_vector. The other fields use null for
   * absent.
   */
  private long currentTime;
  private String authenticationToken;
  private long expiration;
  private User user;
  private PublicUserInfo publicUserInfo;
  private String noteStoreUrl;
  private String webApiUrlPrefix;
  private boolean secondFactorRequired;
  private String secondFactorDeliveryHint;
  private UserUrls urls;

  /**
   * These are indexes into __isset_vector, one per primitive field; the array length of 3 must
   * grow if another primitive field is added.
   */
  public static final int __CURRENTTIME_ISSET_ID = 0;
  public static final int __EXPIRATION_ISSET_ID = 1;
  public static final int __SECONDFACTORREQUIRED_ISSET_ID = 2;
  /**
   * All flags start false, so a new instance reports currentTime as unset even though
   * getCurrentTime returns 0.
   */
  private boolean[] __isset_vector = new boolean[3];

  public AuthenticationResult() {
  }

  public long getCurrentTime() {
    return this.currentTime;
  }

  /**
   * Setting the value also marks it present, so even setCurrentTime(0) makes the field count in
   * equals, write and toString.
   */
  public void setCurrentTime(long currentTime) {
    this.currentTime = currentTime;
    setCurrentTimeIsSet(true);
  }

  /** Returns true if field currentTime is set (has been assigned a value) and false otherwise */
  public boolean isSetCurrentTime() {
    return __isset_vector[__CURRENTTIME_ISSET_ID];
  }

  /**
   * Clearing the flag does not reset currentTime. The stale value stays readable through
   * getCurrentTime but is no longer written, compared or printed.
   */
  public void setCurrentTimeIsSet(boolean value) {
    __isset_vector[__CURRENTTIME_ISSET_ID] = value;
  }

  public String getAuthenticationToken() {
    return this.authenticationToken;
  }

  public void setAuthenticationToken(String authenticationToken) {
    // The token is stored as given; a null argument makes isSetAuthenticationToken false and drops
    // the field from write.
    this.authenticationToken = authenticationToken;
  }

  /** Returns true if field authenticationToken is set (has been assigned a value) and false otherwise */
  public boolean isSetAuthenticationToken() {
    return this.authenticationToken != null;
  }

  /**
   * Only false has an effect, nulling the token. True leaves it unchanged because presence of a
   * reference field is just non-null; the same holds for the other reference fields below.
   */
  public void setAuthenticationTokenIsSet(boolean value) {
    if (!value) {
      this.authenticationToken = null;
    }
  }

  public long getExpiration() {
    return this.expiration;
  }

  public void setExpiration(long expiration) {
    this.expiration = expiration;
    setExpirationIsSet(true);
  }

  /** Returns true if field expiration is set (has been assigned a value) and false otherwise */
  public boolean isSetExpiration() {
    return __isset_vector[__EXPIRATION_ISSET_ID];
  }

  public void setExpirationIsSet(boolean value) {
    __isset_vector[__EXPIRATION_ISSET_ID] = value;
  }

  public User getUser() {
    return this.user;
  }

  /**
   * Stores the reference given, so later changes to that User object show through this result;
   * passing null makes the field unset.
   */
  public void setUser(User user) {
    this.user = user;
  }

  /** Returns true if field user is set (has been assigned a value) and false otherwise */
  public boolean isSetUser() {
    return this.user != null;
  }

  public void setUserIsSet(boolean value) {
    if (!value) {
      this.user = null;
    }
  }

  public PublicUserInfo getPublicUserInfo() {
    return this.publicUserInfo;
  }

  public void setPublicUserInfo(PublicUserInfo publicUserInfo) {
    this.publicUserInfo = publicUserInfo;
  }

  /** Returns true if field publicUserInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetPublicUserInfo() {
    return this.publicUserInfo != null;
  }

  public void setPublicUserInfoIsSet(boolean value) {
    if (!value) {
      this.publicUserInfo = null;
    }
  }

  public String getNoteStoreUrl() {
    return this.noteStoreUrl;
  }

  public void setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
  }

  /** Returns true if field noteStoreUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteStoreUrl() {
    return this.noteStoreUrl != null;
  }

  public void setNoteStoreUrlIsSet(boolean value) {
    if (!value) {
      this.noteStoreUrl = null;
    }
  }

  public String getWebApiUrlPrefix() {
    return this.webApiUrlPrefix;
  }

  public void setWebApiUrlPrefix(String webApiUrlPrefix) {
    this.webApiUrlPrefix = webApiUrlPrefix;
  }

  /** Returns true if field webApiUrlPrefix is set (has been assigned a value) and false otherwise */
  public boolean isSetWebApiUrlPrefix() {
    return this.webApiUrlPrefix != null;
  }

  public void setWebApiUrlPrefixIsSet(boolean value) {
    if (!value) {
      this.webApiUrlPrefix = null;
    }
  }

  /**
   * Returns false both when the value is false and when it was never set;
   * isSetSecondFactorRequired tells the two apart.
   */
  public boolean isSecondFactorRequired() {
    return this.secondFactorRequired;
  }

  public void setSecondFactorRequired(boolean secondFactorRequired) {
    this.secondFactorRequired = secondFactorRequired;
    setSecondFactorRequiredIsSet(true);
  }

  /** Returns true if field secondFactorRequired is set (has been assigned a value) and false otherwise */
  public boolean isSetSecondFactorRequired() {
    return __isset_vector[__SECONDFACTORREQUIRED_ISSET_ID];
  }

  public void setSecondFactorRequiredIsSet(boolean value) {
    __isset_vector[__SECONDFACTORREQUIRED_ISSET_ID] = value;
  }

  public String getSecondFactorDeliveryHint() {
    return this.secondFactorDeliveryHint;
  }

  public void setSecondFactorDeliveryHint(String secondFactorDeliveryHint) {
    this.secondFactorDeliveryHint = secondFactorDeliveryHint;
  }

  /** Returns true if field secondFactorDeliveryHint is set (has been assigned a value) and false otherwise */
  public boolean isSetSecondFactorDeliveryHint() {
    return this.secondFactorDeliveryHint != null;
  }

  public void setSecondFactorDeliveryHintIsSet(boolean value) {
    if (!value) {
      this.secondFactorDeliveryHint = null;
    }
  }

  public UserUrls getUrls() {
    return this.urls;
  }

  public void setUrls(UserUrls urls) {
    this.urls = urls;
  }

  /** Returns true if field urls is set (has been assigned a value) and false otherwise */
  public boolean isSetUrls() {
    return this.urls != null;
  }

  public void setUrlsIsSet(boolean value) {
    if (!value) {
      this.urls = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Only AuthenticationResult instances, subclasses included, reach the typed overload; anything
    // else is unequal.
    if (that instanceof AuthenticationResult)
      return this.equals((AuthenticationResult)that);
    return false;
  }

  /**
   * Compares field by field in id order. A field present on only one side makes the results
   * unequal, and a field absent on both sides is ignored. For example, if this has currentTime set
   * to 0 and that has never set it, they differ even though both getters return 0.
   */
  public boolean equals(AuthenticationResult that) {
    if (that == null)
      return false;

    boolean this_present_currentTime = true && this.isSetCurrentTime();
    boolean that_present_currentTime = true && that.isSetCurrentTime();
    if (this_present_currentTime || that_present_currentTime) {
      if (!(this_present_currentTime && that_present_currentTime))
        return false;
      if (this.currentTime != that.currentTime)
        return false;
    }

    boolean this_present_authenticationToken = true && this.isSetAuthenticationToken();
    boolean that_present_authenticationToken = true && that.isSetAuthenticationToken();
    if (this_present_authenticationToken || that_present_authenticationToken) {
      if (!(this_present_authenticationToken && that_present_authenticationToken))
        return false;
      // Both tokens are non-null here, because presence for a reference field means non-null, so
      // String.equals is called on a real object.
      if (!this.authenticationToken.equals(that.authenticationToken))
        return false;
    }

    boolean this_present_expiration = true && this.isSetExpiration();
    boolean that_present_expiration = true && that.isSetExpiration();
    if (this_present_expiration || that_present_expiration) {
      if (!(this_present_expiration && that_present_expiration))
        return false;
      if (this.expiration != that.expiration)
        return false;
    }

    boolean this_present_user = true && this.isSetUser();
    boolean that_present_user = true && that.isSetUser();
    if (this_present_user || that_present_user) {
      if (!(this_present_user && that_present_user))
        return false;
      // Delegates to User.equals, so the result depends on how that class compares its own fields.
      if (!this.user.equals(that.user))
        return false;
    }

    boolean this_present_publicUserInfo = true && this.isSetPublicUserInfo();
    boolean that_present_publicUserInfo = true && that.isSetPublicUserInfo();
    if (this_present_publicUserInfo || that_present_publicUserInfo) {
      if (!(this_present_publicUserInfo && that_present_publicUserInfo))
        return false;
      if (!this.publicUserInfo.equals(that.publicUserInfo))
        return false;
    }

    boolean this_present_noteStoreUrl = true && this.isSetNoteStoreUrl();
    boolean that_present_noteStoreUrl = true && that.isSetNoteStoreUrl();
    if (this_present_noteStoreUrl || that_present_noteStoreUrl) {
      if (!(this_present_noteStoreUrl && that_present_noteStoreUrl))
        return false;
      if (!this.noteStoreUrl.equals(that.noteStoreUrl))
        return false;
    }

    boolean this_present_webApiUrlPrefix = true && this.isSetWebApiUrlPrefix();
    boolean that_present_webApiUrlPrefix = true && that.isSetWebApiUrlPrefix();
    if (this_present_webApiUrlPrefix || that_present_webApiUrlPrefix) {
      if (!(this_present_webApiUrlPrefix && that_present_webApiUrlPrefix))
        return false;
      if (!this.webApiUrlPrefix.equals(that.webApiUrlPrefix))
        return false;
    }

    // For the boolean, presence and value are checked separately, so a set false differs from an
    // unset field.
    boolean this_present_secondFactorRequired = true && this.isSetSecondFactorRequired();
    boolean that_present_secondFactorRequired = true && that.isSetSecondFactorRequired();
    if (this_present_secondFactorRequired || that_present_secondFactorRequired) {
      if (!(this_present_secondFactorRequired && that_present_secondFactorRequired))
        return false;
      if (this.secondFactorRequired != that.secondFactorRequired)
        return false;
    }

    boolean this_present_secondFactorDeliveryHint = true && this.isSetSecondFactorDeliveryHint();
    boolean that_present_secondFactorDeliveryHint = true && that.isSetSecondFactorDeliveryHint();
    if (this_present_secondFactorDeliveryHint || that_present_secondFactorDeliveryHint) {
      if (!(this_present_secondFactorDeliveryHint && that_present_secondFactorDeliveryHint))
        return false;
      if (!this.secondFactorDeliveryHint.equals(that.secondFactorDeliveryHint))
        return false;
    }

    boolean this_present_urls = true && this.isSetUrls();
    boolean that_present_urls = true && that.isSetUrls();
    if (this_present_urls || that_present_urls) {
      if (!(this_present_urls && that_present_urls))
        return false;
      if (!this.urls.equals(that.urls))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, so equal instances always have equal hash codes, as equals
    // requires.
    return 0;
  }

  /**
   * Reads fields until the STOP marker; fields may arrive in any order and each one overwrites the
   * current value. Fields absent from the input keep whatever this instance held before, so
   * reusing an instance can mix old and new values.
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
      switch (field.id)
      {
        case 1: // CURRENT_TIME
          // A known id with an unexpected wire type is skipped rather than misread, leaving the
          // field as it was.
          if (field.type == TType.I64) {
            this.currentTime = iprot.readI64();
            // Raising the flag is what lets write and equals treat the decoded value as present,
            // including a decoded 0.
            setCurrentTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // AUTHENTICATION_TOKEN
          if (field.type == TType.STRING) {
            // Strings and nested structs become present simply by becoming non-null; no flag is
            // touched.
            this.authenticationToken = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // EXPIRATION
          if (field.type == TType.I64) {
            this.expiration = iprot.readI64();
            setExpirationIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // USER
          if (field.type == TType.STRUCT) {
            // A fresh User is built for each occurrence and fills itself from the stream up to its
            // own STOP marker, replacing any earlier user.
            this.user = new User();
            this.user.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // PUBLIC_USER_INFO
          if (field.type == TType.STRUCT) {
            this.publicUserInfo = new PublicUserInfo();
            this.publicUserInfo.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // NOTE_STORE_URL
          if (field.type == TType.STRING) {
            this.noteStoreUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // WEB_API_URL_PREFIX
          if (field.type == TType.STRING) {
            this.webApiUrlPrefix = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // SECOND_FACTOR_REQUIRED
          if (field.type == TType.BOOL) {
            this.secondFactorRequired = iprot.readBool();
            setSecondFactorRequiredIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // SECOND_FACTOR_DELIVERY_HINT
          if (field.type == TType.STRING) {
            this.secondFactorDeliveryHint = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // URLS
          if (field.type == TType.STRUCT) {
            this.urls = new UserUrls();
            this.urls.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped whole by their type, so the stream stays aligned for the next
        // field.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd follows every field, whether read or skipped, to keep begin and end calls
      // paired for the protocol.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Only present fields are written, in ascending id order. An instance with nothing set writes
    // just the struct begin, the STOP marker and the struct end.
    if (isSetCurrentTime()) {
      oprot.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
      oprot.writeI64(this.currentTime);
      oprot.writeFieldEnd();
    }
    if (isSetAuthenticationToken()) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (isSetExpiration()) {
      oprot.writeFieldBegin(EXPIRATION_FIELD_DESC);
      oprot.writeI64(this.expiration);
      oprot.writeFieldEnd();
    }
    if (isSetUser()) {
      oprot.writeFieldBegin(USER_FIELD_DESC);
      // The nested struct writes its own begin, fields, STOP and end between this field's begin
      // and end markers.
      this.user.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetPublicUserInfo()) {
      oprot.writeFieldBegin(PUBLIC_USER_INFO_FIELD_DESC);
      this.publicUserInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetNoteStoreUrl()) {
      oprot.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
      oprot.writeString(this.noteStoreUrl);
      oprot.writeFieldEnd();
    }
    if (isSetWebApiUrlPrefix()) {
      oprot.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
      oprot.writeString(this.webApiUrlPrefix);
      oprot.writeFieldEnd();
    }
    if (isSetSecondFactorRequired()) {
      oprot.writeFieldBegin(SECOND_FACTOR_REQUIRED_FIELD_DESC);
      oprot.writeBool(this.secondFactorRequired);
      oprot.writeFieldEnd();
    }
    if (isSetSecondFactorDeliveryHint()) {
      oprot.writeFieldBegin(SECOND_FACTOR_DELIVERY_HINT_FIELD_DESC);
      oprot.writeString(this.secondFactorDeliveryHint);
      oprot.writeFieldEnd();
    }
    if (isSetUrls()) {
      oprot.writeFieldBegin(URLS_FIELD_DESC);
      this.urls.write(oprot);
      oprot.writeFieldEnd();
    }
    // The STOP marker ends the field list; read loops on readFieldBegin until it sees this type,
    // so a reader would run past the struct without it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // The first flag puts a separator only between printed fields. With currentTime 5 and
    // expiration 9 set and nothing else, the result is AuthenticationResult(currentTime:5,
    // expiration:9).
    StringBuilder sb = new StringBuilder("AuthenticationResult(");
    boolean first = true;

    if (isSetCurrentTime()) {
      if (!first) sb.append(", ");
      sb.append("currentTime:");
      sb.append(this.currentTime);
      first = false;
    }

    if (isSetAuthenticationToken()) {
      if (!first) sb.append(", ");
      sb.append("authenticationToken:");
      sb.append(this.authenticationToken);
      first = false;
    }

    if (isSetExpiration()) {
      if (!first) sb.append(", ");
      sb.append("expiration:");
      sb.append(this.expiration);
      first = false;
    }

    if (isSetUser()) {
      if (!first) sb.append(", ");
      sb.append("user:");
      // Nested structs are printed through their own toString.
      sb.append(this.user);
      first = false;
    }

    if (isSetPublicUserInfo()) {
      if (!first) sb.append(", ");
      sb.append("publicUserInfo:");
      sb.append(this.publicUserInfo);
      first = false;
    }

    if (isSetNoteStoreUrl()) {
      if (!first) sb.append(", ");
      sb.append("noteStoreUrl:");
      sb.append(this.noteStoreUrl);
      first = false;
    }

    if (isSetWebApiUrlPrefix()) {
      if (!first) sb.append(", ");
      sb.append("webApiUrlPrefix:");
      sb.append(this.webApiUrlPrefix);
      first = false;
    }

    if (isSetSecondFactorRequired()) {
      if (!first) sb.append(", ");
      sb.append("secondFactorRequired:");
      sb.append(this.secondFactorRequired);
      first = false;
    }

    if (isSetSecondFactorDeliveryHint()) {
      if (!first) sb.append(", ");
      sb.append("secondFactorDeliveryHint:");
      sb.append(this.secondFactorDeliveryHint);
      first = false;
    }

    if (isSetUrls()) {
      if (!first) sb.append(", ");
      sb.append("urls:");
      sb.append(this.urls);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
