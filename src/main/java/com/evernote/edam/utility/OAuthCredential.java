/*
 * Holds one OAuth credential record as a Thrift struct with nine optional fields, and converts it
 * to and from a TProtocol stream. read fills fields by numeric field id until a STOP marker. write
 * emits only the fields currently present, in id order, and equals compares fields pairwise by
 * presence and then by value. Presence is tracked two ways: the six numeric fields use flags in
 * __isset_vector, while the three String fields count as present whenever they are non-null.
 * Setting a numeric field through its setter marks its flag, and the IsSet setters can clear
 * presence afterwards.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class OAuthCredential implements TBase<OAuthCredential>
{
  /**
   * Each descriptor pairs a field name with its wire type and id for write; read matches ids 1 to
   * 9 through literal case labels, so changing an id or type here must be mirrored in read.
   */
  public static final TStruct STRUCT_DESC = new TStruct("OAuthCredential");
  public static final TField SERVICE_ID_FIELD_DESC = new TField("serviceId", TType.I16, (short)1);
  public static final TField O_AUTH_VERSION_FIELD_DESC = new TField("oAuthVersion", TType.I16, (short)2);
  public static final TField ACCESS_TOKEN_FIELD_DESC = new TField("accessToken", TType.STRING, (short)3);
  public static final TField SCOPE_FIELD_DESC = new TField("scope", TType.STRING, (short)4);
  public static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short)5);
  public static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short)6);
  public static final TField EXPIRES_FIELD_DESC = new TField("expires", TType.I64, (short)7);
  public static final TField REFRESH_AFTER_FIELD_DESC = new TField("refreshAfter", TType.I64, (short)8);
  public static final TField INSTANCE_URL_FIELD_DESC = new TField("instanceUrl", TType.STRING, (short)9);
  /**
   * Numeric fields start at 0 and their getters return that 0 when unset, so callers must use the
   * isSet methods to tell an absent value from a real zero.
   */
  private short serviceId;
  private short oAuthVersion;
  private String accessToken;
  private String scope;
  private long created;
  private long updated;
  private long expires;
  private long refreshAfter;
  private String instanceUrl;
  /**
   * Positions in __isset_vector; the isSet and IsSet-setter methods index the array with the same
   * literal numbers 0 to 5 rather than these constants, so the two must stay in step.
   */
  public static final int __SERVICEID_ISSET_ID = 0;
  public static final int __OAUTHVERSION_ISSET_ID = 1;
  public static final int __CREATED_ISSET_ID = 2;
  public static final int __UPDATED_ISSET_ID = 3;
  public static final int __EXPIRES_ISSET_ID = 4;
  public static final int __REFRESHAFTER_ISSET_ID = 5;
  /**
   * One presence flag per numeric field; the length of 6 matches the six indices above, and all
   * flags start false.
   */
  private boolean[] __isset_vector = new boolean[6];

  /**
   * For each field, absent on both sides counts as a match, present on only one side fails, and
   * values are compared only when both are present. For example, two fresh instances are equal,
   * but after setServiceId((short)0) on one they differ even though both getServiceId() calls
   * return 0. The instanceof test makes a null argument return false.
   */
  public boolean equals(Object that)
  {
    if (!(that instanceof OAuthCredential))
      return false;
    if (this == that)
      return true;
    OAuthCredential that_OAuthCredential = (OAuthCredential)that;

    boolean this_present_serviceId = isSetServiceId();
    boolean that_present_serviceId = that_OAuthCredential.isSetServiceId();
    if ((this_present_serviceId) || (that_present_serviceId)) {
      if ((!this_present_serviceId) || (!that_present_serviceId)) return false;
      if (this.serviceId != that_OAuthCredential.serviceId) return false;
    }

    boolean this_present_oAuthVersion = isSetOAuthVersion();
    boolean that_present_oAuthVersion = that_OAuthCredential.isSetOAuthVersion();
    if ((this_present_oAuthVersion) || (that_present_oAuthVersion)) {
      if ((!this_present_oAuthVersion) || (!that_present_oAuthVersion)) return false;
      if (this.oAuthVersion != that_OAuthCredential.oAuthVersion) return false;
    }

    boolean this_present_accessToken = isSetAccessToken();
    boolean that_present_accessToken = that_OAuthCredential.isSetAccessToken();
    if ((this_present_accessToken) || (that_present_accessToken)) {
      if ((!this_present_accessToken) || (!that_present_accessToken)) return false;
      if (!this.accessToken.equals(that_OAuthCredential.accessToken)) return false;
    }

    boolean this_present_scope = isSetScope();
    boolean that_present_scope = that_OAuthCredential.isSetScope();
    if ((this_present_scope) || (that_present_scope)) {
      if ((!this_present_scope) || (!that_present_scope)) return false;
      if (!this.scope.equals(that_OAuthCredential.scope)) return false;
    }

    boolean this_present_created = isSetCreated();
    boolean that_present_created = that_OAuthCredential.isSetCreated();
    if ((this_present_created) || (that_present_created)) {
      if ((!this_present_created) || (!that_present_created)) return false;
      if (this.created != that_OAuthCredential.created) return false;
    }

    boolean this_present_updated = isSetUpdated();
    boolean that_present_updated = that_OAuthCredential.isSetUpdated();
    if ((this_present_updated) || (that_present_updated)) {
      if ((!this_present_updated) || (!that_present_updated)) return false;
      if (this.updated != that_OAuthCredential.updated) return false;
    }

    boolean this_present_expires = isSetExpires();
    boolean that_present_expires = that_OAuthCredential.isSetExpires();
    if ((this_present_expires) || (that_present_expires)) {
      if ((!this_present_expires) || (!that_present_expires)) return false;
      if (this.expires != that_OAuthCredential.expires) return false;
    }

    boolean this_present_refreshAfter = isSetRefreshAfter();
    boolean that_present_refreshAfter = that_OAuthCredential.isSetRefreshAfter();
    if ((this_present_refreshAfter) || (that_present_refreshAfter)) {
      if ((!this_present_refreshAfter) || (!that_present_refreshAfter)) return false;
      if (this.refreshAfter != that_OAuthCredential.refreshAfter) return false;
    }

    boolean this_present_instanceUrl = isSetInstanceUrl();
    boolean that_present_instanceUrl = that_OAuthCredential.isSetInstanceUrl();
    if ((this_present_instanceUrl) || (that_present_instanceUrl)) {
      if ((!this_present_instanceUrl) || (!that_present_instanceUrl)) return false;
      if (!this.instanceUrl.equals(that_OAuthCredential.instanceUrl)) return false;
    }

    return true;
  }

  /**
   * Returns the same value for every instance, which stays consistent with equals whatever fields
   * are set.
   */
  public int hashCode()
  {
    return 0;
  }

  public String getAccessToken() {
    return this.accessToken;
  }

  public long getCreated()
  {
    return this.created;
  }

  public long getExpires()
  {
    return this.expires;
  }

  public String getInstanceUrl()
  {
    return this.instanceUrl;
  }

  public short getOAuthVersion()
  {
    return this.oAuthVersion;
  }

  public long getRefreshAfter()
  {
    return this.refreshAfter;
  }

  public String getScope()
  {
    return this.scope;
  }

  public short getServiceId()
  {
    return this.serviceId;
  }

  public long getUpdated()
  {
    return this.updated;
  }

  /**
   * Presence of the String fields is just non-null, so setAccessToken(null) unsets the token and
   * no flag is involved.
   */
  public boolean isSetAccessToken()
  {
    return this.accessToken != null;
  }

  /**
   * Flag index 2 is the one setCreated and read both set.
   */
  public boolean isSetCreated()
  {
    return this.__isset_vector[2];
  }

  public boolean isSetExpires()
  {
    return this.__isset_vector[4];
  }

  public boolean isSetInstanceUrl()
  {
    return this.instanceUrl != null;
  }

  public boolean isSetOAuthVersion()
  {
    return this.__isset_vector[1];
  }

  public boolean isSetRefreshAfter()
  {
    return this.__isset_vector[5];
  }

  public boolean isSetScope()
  {
    return this.scope != null;
  }

  public boolean isSetServiceId()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetUpdated()
  {
    return this.__isset_vector[3];
  }

  /**
   * Loops over incoming fields until STOP. A known id is accepted only if its wire type matches;
   * otherwise the field is skipped, as are unknown ids, so unexpected data is passed over rather
   * than failing. Fields missing from the stream keep whatever values and flags the object already
   * had, so reading into a reused instance can mix old and new data.
   */
  public void read(TProtocol iprot)
    throws TException
  {
    TField field;

    iprot.readStructBegin();
    while (true)
    {
      // The STOP check must come before the switch, because a STOP marker has no id or body to
      // dispatch on.
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      case 1:
        if (field.type == TType.I16) {
          this.serviceId = iprot.readI16();
          // Numeric reads must set their flag explicitly; without it, write and equals would treat
          // the value just read as absent.
          setServiceIdIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 2:
        if (field.type == TType.I16) {
          this.oAuthVersion = iprot.readI16();
          setOAuthVersionIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 3:
        if (field.type == TType.STRING) {
          // String fields need no flag: a non-null result from readString is what marks them
          // present.
          this.accessToken = iprot.readString(); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 4:
        if (field.type == TType.STRING) {
          this.scope = iprot.readString(); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 5:
        if (field.type == TType.I64) {
          this.created = iprot.readI64();
          setCreatedIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 6:
        if (field.type == TType.I64) {
          this.updated = iprot.readI64();
          setUpdatedIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 7:
        if (field.type == TType.I64) {
          this.expires = iprot.readI64();
          setExpiresIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 8:
        if (field.type == TType.I64) {
          this.refreshAfter = iprot.readI64();
          setRefreshAfterIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 9:
        if (field.type == TType.STRING) {
          this.instanceUrl = iprot.readString(); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      // Ids this struct does not define are skipped by wire type, so the rest of the stream stays
      // aligned.
      default:
        TProtocolUtil.skip(iprot, field.type);
      }

      // Called for every field, skipped or not, to close the field that readFieldBegin opened.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void setAccessToken(String accessToken)
  {
    this.accessToken = accessToken;
  }

  /**
   * Passing false nulls the token; passing true changes nothing, because presence follows the
   * value alone.
   */
  public void setAccessTokenIsSet(boolean __value) {
    if (!__value)
      this.accessToken = null;
  }

  /**
   * Stores the value and raises flag index 2, so the value becomes visible to write and equals.
   */
  public void setCreated(long created)
  {
    this.created = created;
    setCreatedIsSet(true);
  }

  /**
   * Clearing the flag leaves the stored number in place, so getCreated still returns it while
   * write omits it and equals treats it as absent.
   */
  public void setCreatedIsSet(boolean __value) {
    this.__isset_vector[2] = __value;
  }

  public void setExpires(long expires)
  {
    this.expires = expires;
    setExpiresIsSet(true);
  }

  public void setExpiresIsSet(boolean __value) {
    this.__isset_vector[4] = __value;
  }

  public void setInstanceUrl(String instanceUrl)
  {
    this.instanceUrl = instanceUrl;
  }

  public void setInstanceUrlIsSet(boolean __value) {
    if (!__value)
      this.instanceUrl = null;
  }

  public void setOAuthVersion(short oAuthVersion)
  {
    this.oAuthVersion = oAuthVersion;
    setOAuthVersionIsSet(true);
  }

  public void setOAuthVersionIsSet(boolean __value) {
    this.__isset_vector[1] = __value;
  }

  public void setRefreshAfter(long refreshAfter)
  {
    this.refreshAfter = refreshAfter;
    setRefreshAfterIsSet(true);
  }

  public void setRefreshAfterIsSet(boolean __value) {
    this.__isset_vector[5] = __value;
  }

  public void setScope(String scope)
  {
    this.scope = scope;
  }

  public void setScopeIsSet(boolean __value) {
    if (!__value)
      this.scope = null;
  }

  public void setServiceId(short serviceId)
  {
    this.serviceId = serviceId;
    setServiceIdIsSet(true);
  }

  public void setServiceIdIsSet(boolean __value) {
    this.__isset_vector[0] = __value;
  }

  public void setUpdated(long updated)
  {
    this.updated = updated;
    setUpdatedIsSet(true);
  }

  public void setUpdatedIsSet(boolean __value) {
    this.__isset_vector[3] = __value;
  }

  /**
   * Writes each present field in ascending id order from 1 to 9, each wrapped in writeFieldBegin
   * and writeFieldEnd. An instance with nothing set produces only the struct begin, the stop
   * marker and the struct end.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);

    if (isSetServiceId()) {
      oprot.writeFieldBegin(SERVICE_ID_FIELD_DESC);
      oprot.writeI16(this.serviceId);
      oprot.writeFieldEnd();
    }

    if (isSetOAuthVersion()) {
      oprot.writeFieldBegin(O_AUTH_VERSION_FIELD_DESC);
      oprot.writeI16(this.oAuthVersion);
      oprot.writeFieldEnd();
    }

    if (isSetAccessToken()) {
      oprot.writeFieldBegin(ACCESS_TOKEN_FIELD_DESC);
      oprot.writeString(this.accessToken);
      oprot.writeFieldEnd();
    }

    if (isSetScope()) {
      oprot.writeFieldBegin(SCOPE_FIELD_DESC);
      oprot.writeString(this.scope);
      oprot.writeFieldEnd();
    }

    if (isSetCreated()) {
      oprot.writeFieldBegin(CREATED_FIELD_DESC);
      oprot.writeI64(this.created);
      oprot.writeFieldEnd();
    }

    if (isSetUpdated()) {
      oprot.writeFieldBegin(UPDATED_FIELD_DESC);
      oprot.writeI64(this.updated);
      oprot.writeFieldEnd();
    }

    if (isSetExpires()) {
      oprot.writeFieldBegin(EXPIRES_FIELD_DESC);
      oprot.writeI64(this.expires);
      oprot.writeFieldEnd();
    }

    if (isSetRefreshAfter()) {
      oprot.writeFieldBegin(REFRESH_AFTER_FIELD_DESC);
      oprot.writeI64(this.refreshAfter);
      oprot.writeFieldEnd();
    }

    if (isSetInstanceUrl()) {
      oprot.writeFieldBegin(INSTANCE_URL_FIELD_DESC);
      oprot.writeString(this.instanceUrl);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the field loop in read, so it must follow the last field.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
