/*
 * Holds the settings of one bootstrap profile: six strings, nine booleans and three
 * LocalizedString structs, each optional and each bound to a fixed Thrift field id from 1 to 18.
 * Reference fields count as present when non-null. The booleans cannot be null, so they keep their
 * presence in __isset_vector, one slot per flag. Setters and read raise those slots, and equals
 * and write consult them, so a flag holding false but never set is neither compared nor sent. read
 * and write both call validate, and write emits fields in ascending id order followed by a stop
 * marker.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Service settings of one bootstrap profile.
 */
public class BootstrapSettings implements TBase<BootstrapSettings> {
  /**
   * The name given here is what write passes to writeStructBegin for this struct.
   */
  public static final TStruct STRUCT_DESC = new TStruct("BootstrapSettings");
  /**
   * Each descriptor pairs a wire name and type with the id that read's switch matches. A stream
   * field whose id matches but whose type differs from the one declared here is skipped, so
   * changing a type here makes values sent under the old type disappear on read.
   */
  public static final TField SERVICE_HOST_FIELD_DESC = new TField("serviceHost", TType.STRING, (short)1);
  public static final TField MARKETING_URL_FIELD_DESC = new TField("marketingUrl", TType.STRING, (short)2);
  public static final TField SUPPORT_URL_FIELD_DESC = new TField("supportUrl", TType.STRING, (short)3);
  public static final TField ACCOUNT_EMAIL_DOMAIN_FIELD_DESC = new TField("accountEmailDomain", TType.STRING, (short)4);
  public static final TField CARDSCAN_URL_FIELD_DESC = new TField("cardscanUrl", TType.STRING, (short)5);
  public static final TField WEB_UI_URL_FIELD_DESC = new TField("webUiUrl", TType.STRING, (short)6);
  /**
   * Ids 7 to 15 are declared as BOOL, and read accepts only that wire type for them.
   */
  public static final TField ENABLE_FACEBOOK_SHARING_FIELD_DESC = new TField("enableFacebookSharing", TType.BOOL, (short)7);
  public static final TField ENABLE_GIFT_SUBSCRIPTIONS_FIELD_DESC = new TField("enableGiftSubscriptions", TType.BOOL, (short)8);
  public static final TField ENABLE_SHARED_NOTEBOOKS_FIELD_DESC = new TField("enableSharedNotebooks", TType.BOOL, (short)9);
  public static final TField ENABLE_SINGLE_NOTE_SHARING_FIELD_DESC = new TField("enableSingleNoteSharing", TType.BOOL, (short)10);
  public static final TField ENABLE_SPONSORED_ACCOUNTS_FIELD_DESC = new TField("enableSponsoredAccounts", TType.BOOL, (short)11);
  public static final TField ENABLE_TWITTER_SHARING_FIELD_DESC = new TField("enableTwitterSharing", TType.BOOL, (short)12);
  public static final TField IS_SHOW_ENLOGIN_FIELD_DESC = new TField("isShowENLogin", TType.BOOL, (short)13);
  public static final TField IS_SHOW_ENREGISTER_FIELD_DESC = new TField("isShowENRegister", TType.BOOL, (short)14);
  public static final TField IS_SHOW_YXLOGIN_FIELD_DESC = new TField("isShowYXLogin", TType.BOOL, (short)15);
  /**
   * Ids 16 to 18 are STRUCT fields, decoded into fresh LocalizedString objects by read.
   */
  public static final TField YXLOGIN_ENENTRANCE_MSG_FIELD_DESC = new TField("YXLoginENEntranceMsg", TType.STRUCT, (short)16);
  public static final TField YXLOGIN_VIEW_MSG_FIELD_DESC = new TField("YXLoginViewMsg", TType.STRUCT, (short)17);
  public static final TField ENLOGIN_VIEW_MSG_FIELD_DESC = new TField("ENLoginViewMsg", TType.STRUCT, (short)18);

  /**
   * The six string fields have no separate presence flag: null means absent. Setting one to null
   * through its setter therefore unsets it, and write then leaves it out.
   */
  private String serviceHost;
  private String marketingUrl;
  private String supportUrl;
  private String accountEmailDomain;
  private String cardscanUrl;
  private String webUiUrl;
  /**
   * Java booleans default to false and cannot be null, so the value alone cannot tell "absent"
   * from "set to false". The matching slot in __isset_vector carries that distinction.
   */
  private boolean enableFacebookSharing;
  private boolean enableGiftSubscriptions;
  private boolean enableSharedNotebooks;
  private boolean enableSingleNoteSharing;
  private boolean enableSponsoredAccounts;
  private boolean enableTwitterSharing;
  private boolean isShowENLogin;
  private boolean isShowENRegister;
  private boolean isShowYXLogin;
  /**
   * These nested structs, like the strings, are present exactly when non-null.
   */
  private LocalizedString YXLoginENEntranceMsg;
  private LocalizedString YXLoginViewMsg;
  private LocalizedString ENLoginViewMsg;

  /**
   * The slot constants 0 to 8 index __isset_vector in the same order as the boolean fields. A new
   * boolean field needs a new constant and a longer array, or its setter would throw
   * ArrayIndexOutOfBoundsException.
   */
  public static final int __ENABLEFACEBOOKSHARING_ISSET_ID = 0;
  public static final int __ENABLEGIFTSUBSCRIPTIONS_ISSET_ID = 1;
  public static final int __ENABLESHAREDNOTEBOOKS_ISSET_ID = 2;
  public static final int __ENABLESINGLENOTESHARING_ISSET_ID = 3;
  public static final int __ENABLESPONSOREDACCOUNTS_ISSET_ID = 4;
  public static final int __ENABLETWITTERSHARING_ISSET_ID = 5;
  public static final int __ISSHOWENLOGIN_ISSET_ID = 6;
  public static final int __ISSHOWENREGISTER_ISSET_ID = 7;
  public static final int __ISSHOWYXLOGIN_ISSET_ID = 8;
  /**
   * Each instance has its own array, and all nine slots start false. A freshly built object
   * therefore reports every flag as unset, and write sends none of them.
   */
  private boolean[] __isset_vector = new boolean[9];

  public BootstrapSettings() {
  }

  /**
   * Returns null when the field is unset; for strings, a null value and absence are the same
   * state.
   */
  public String getServiceHost() {
    return this.serviceHost;
  }

  public void setServiceHost(String serviceHost) {
    this.serviceHost = serviceHost;
  }

  /** Returns true if field serviceHost is set (has been assigned a value) and false otherwise */
  public boolean isSetServiceHost() {
    return this.serviceHost != null;
  }

  /**
   * true is ignored here because there is no flag to raise; presence follows from serviceHost
   * being non-null, so only false has an effect. The other string and LocalizedString IsSet
   * setters follow the same rule.
   */
  public void setServiceHostIsSet(boolean value) {
    if (!value) {
      this.serviceHost = null;
    }
  }

  public String getMarketingUrl() {
    return this.marketingUrl;
  }

  public void setMarketingUrl(String marketingUrl) {
    this.marketingUrl = marketingUrl;
  }

  /** Returns true if field marketingUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetMarketingUrl() {
    return this.marketingUrl != null;
  }

  public void setMarketingUrlIsSet(boolean value) {
    if (!value) {
      this.marketingUrl = null;
    }
  }

  public String getSupportUrl() {
    return this.supportUrl;
  }

  public void setSupportUrl(String supportUrl) {
    this.supportUrl = supportUrl;
  }

  /** Returns true if field supportUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetSupportUrl() {
    return this.supportUrl != null;
  }

  public void setSupportUrlIsSet(boolean value) {
    if (!value) {
      this.supportUrl = null;
    }
  }

  public String getAccountEmailDomain() {
    return this.accountEmailDomain;
  }

  public void setAccountEmailDomain(String accountEmailDomain) {
    this.accountEmailDomain = accountEmailDomain;
  }

  /** Returns true if field accountEmailDomain is set (has been assigned a value) and false otherwise */
  public boolean isSetAccountEmailDomain() {
    return this.accountEmailDomain != null;
  }

  public void setAccountEmailDomainIsSet(boolean value) {
    if (!value) {
      this.accountEmailDomain = null;
    }
  }

  public String getCardscanUrl() {
    return this.cardscanUrl;
  }

  public void setCardscanUrl(String cardscanUrl) {
    this.cardscanUrl = cardscanUrl;
  }

  /** Returns true if field cardscanUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetCardscanUrl() {
    return this.cardscanUrl != null;
  }

  public void setCardscanUrlIsSet(boolean value) {
    if (!value) {
      this.cardscanUrl = null;
    }
  }

  public String getWebUiUrl() {
    return this.webUiUrl;
  }

  public void setWebUiUrl(String webUiUrl) {
    this.webUiUrl = webUiUrl;
  }

  /** Returns true if field webUiUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetWebUiUrl() {
    return this.webUiUrl != null;
  }

  public void setWebUiUrlIsSet(boolean value) {
    if (!value) {
      this.webUiUrl = null;
    }
  }

  /**
   * Returns false both when the flag was set to false and when it was never set;
   * isSetEnableFacebookSharing tells the two apart.
   */
  public boolean isEnableFacebookSharing() {
    return this.enableFacebookSharing;
  }

  /**
   * Raising the bit is what makes the value count. After setEnableFacebookSharing(false), slot 0
   * is true, so write emits field 7 with false and equals compares it; a fresh object emits
   * nothing for field 7.
   */
  public void setEnableFacebookSharing(boolean enableFacebookSharing) {
    this.enableFacebookSharing = enableFacebookSharing;
    setEnableFacebookSharingIsSet(true);
  }

  /** Returns true if field enableFacebookSharing is set (has been assigned a value) and false otherwise */
  public boolean isSetEnableFacebookSharing() {
    return __isset_vector[__ENABLEFACEBOOKSHARING_ISSET_ID];
  }

  /**
   * Clearing the bit leaves enableFacebookSharing holding its old value. The value is only hidden
   * from write and equals, and isEnableFacebookSharing still returns it.
   */
  public void setEnableFacebookSharingIsSet(boolean value) {
    __isset_vector[__ENABLEFACEBOOKSHARING_ISSET_ID] = value;
  }

  public boolean isEnableGiftSubscriptions() {
    return this.enableGiftSubscriptions;
  }

  /**
   * Same pattern as the flag above, using slot 1 and field id 8.
   */
  public void setEnableGiftSubscriptions(boolean enableGiftSubscriptions) {
    this.enableGiftSubscriptions = enableGiftSubscriptions;
    setEnableGiftSubscriptionsIsSet(true);
  }

  /** Returns true if field enableGiftSubscriptions is set (has been assigned a value) and false otherwise */
  public boolean isSetEnableGiftSubscriptions() {
    return __isset_vector[__ENABLEGIFTSUBSCRIPTIONS_ISSET_ID];
  }

  public void setEnableGiftSubscriptionsIsSet(boolean value) {
    __isset_vector[__ENABLEGIFTSUBSCRIPTIONS_ISSET_ID] = value;
  }

  public boolean isEnableSharedNotebooks() {
    return this.enableSharedNotebooks;
  }

  public void setEnableSharedNotebooks(boolean enableSharedNotebooks) {
    this.enableSharedNotebooks = enableSharedNotebooks;
    setEnableSharedNotebooksIsSet(true);
  }

  /** Returns true if field enableSharedNotebooks is set (has been assigned a value) and false otherwise */
  public boolean isSetEnableSharedNotebooks() {
    return __isset_vector[__ENABLESHAREDNOTEBOOKS_ISSET_ID];
  }

  public void setEnableSharedNotebooksIsSet(boolean value) {
    __isset_vector[__ENABLESHAREDNOTEBOOKS_ISSET_ID] = value;
  }

  public boolean isEnableSingleNoteSharing() {
    return this.enableSingleNoteSharing;
  }

  public void setEnableSingleNoteSharing(boolean enableSingleNoteSharing) {
    this.enableSingleNoteSharing = enableSingleNoteSharing;
    setEnableSingleNoteSharingIsSet(true);
  }

  /** Returns true if field enableSingleNoteSharing is set (has been assigned a value) and false otherwise */
  public boolean isSetEnableSingleNoteSharing() {
    return __isset_vector[__ENABLESINGLENOTESHARING_ISSET_ID];
  }

  public void setEnableSingleNoteSharingIsSet(boolean value) {
    __isset_vector[__ENABLESINGLENOTESHARING_ISSET_ID] = value;
  }

  public boolean isEnableSponsoredAccounts() {
    return this.enableSponsoredAccounts;
  }

  public void setEnableSponsoredAccounts(boolean enableSponsoredAccounts) {
    this.enableSponsoredAccounts = enableSponsoredAccounts;
    setEnableSponsoredAccountsIsSet(true);
  }

  /** Returns true if field enableSponsoredAccounts is set (has been assigned a value) and false otherwise */
  public boolean isSetEnableSponsoredAccounts() {
    return __isset_vector[__ENABLESPONSOREDACCOUNTS_ISSET_ID];
  }

  public void setEnableSponsoredAccountsIsSet(boolean value) {
    __isset_vector[__ENABLESPONSOREDACCOUNTS_ISSET_ID] = value;
  }

  public boolean isEnableTwitterSharing() {
    return this.enableTwitterSharing;
  }

  public void setEnableTwitterSharing(boolean enableTwitterSharing) {
    this.enableTwitterSharing = enableTwitterSharing;
    setEnableTwitterSharingIsSet(true);
  }

  /** Returns true if field enableTwitterSharing is set (has been assigned a value) and false otherwise */
  public boolean isSetEnableTwitterSharing() {
    return __isset_vector[__ENABLETWITTERSHARING_ISSET_ID];
  }

  public void setEnableTwitterSharingIsSet(boolean value) {
    __isset_vector[__ENABLETWITTERSHARING_ISSET_ID] = value;
  }

  /**
   * Backed by slot 6; like the other boolean getters, it returns the raw field whatever the bit
   * says.
   */
  public boolean isIsShowENLogin() {
    return this.isShowENLogin;
  }

  public void setIsShowENLogin(boolean isShowENLogin) {
    this.isShowENLogin = isShowENLogin;
    setIsShowENLoginIsSet(true);
  }

  /** Returns true if field isShowENLogin is set (has been assigned a value) and false otherwise */
  public boolean isSetIsShowENLogin() {
    return __isset_vector[__ISSHOWENLOGIN_ISSET_ID];
  }

  public void setIsShowENLoginIsSet(boolean value) {
    __isset_vector[__ISSHOWENLOGIN_ISSET_ID] = value;
  }

  public boolean isIsShowENRegister() {
    return this.isShowENRegister;
  }

  public void setIsShowENRegister(boolean isShowENRegister) {
    this.isShowENRegister = isShowENRegister;
    setIsShowENRegisterIsSet(true);
  }

  /** Returns true if field isShowENRegister is set (has been assigned a value) and false otherwise */
  public boolean isSetIsShowENRegister() {
    return __isset_vector[__ISSHOWENREGISTER_ISSET_ID];
  }

  public void setIsShowENRegisterIsSet(boolean value) {
    __isset_vector[__ISSHOWENREGISTER_ISSET_ID] = value;
  }

  public boolean isIsShowYXLogin() {
    return this.isShowYXLogin;
  }

  public void setIsShowYXLogin(boolean isShowYXLogin) {
    this.isShowYXLogin = isShowYXLogin;
    // Marks slot 8, the last one, which is why __isset_vector has length 9.
    setIsShowYXLoginIsSet(true);
  }

  /** Returns true if field isShowYXLogin is set (has been assigned a value) and false otherwise */
  public boolean isSetIsShowYXLogin() {
    return __isset_vector[__ISSHOWYXLOGIN_ISSET_ID];
  }

  public void setIsShowYXLoginIsSet(boolean value) {
    __isset_vector[__ISSHOWYXLOGIN_ISSET_ID] = value;
  }

  /**
   * Returns the held reference itself, so changes a caller makes to the returned object show up in
   * this instance and in what write later sends.
   */
  public LocalizedString getYXLoginENEntranceMsg() {
    return this.YXLoginENEntranceMsg;
  }

  /**
   * A null argument is the same as unsetting the field. The object is stored by reference, so
   * later changes to it by the caller show through this instance.
   */
  public void setYXLoginENEntranceMsg(LocalizedString YXLoginENEntranceMsg) {
    this.YXLoginENEntranceMsg = YXLoginENEntranceMsg;
  }

  /** Returns true if field YXLoginENEntranceMsg is set (has been assigned a value) and false otherwise */
  public boolean isSetYXLoginENEntranceMsg() {
    return this.YXLoginENEntranceMsg != null;
  }

  public void setYXLoginENEntranceMsgIsSet(boolean value) {
    if (!value) {
      this.YXLoginENEntranceMsg = null;
    }
  }

  public LocalizedString getYXLoginViewMsg() {
    return this.YXLoginViewMsg;
  }

  public void setYXLoginViewMsg(LocalizedString YXLoginViewMsg) {
    this.YXLoginViewMsg = YXLoginViewMsg;
  }

  /** Returns true if field YXLoginViewMsg is set (has been assigned a value) and false otherwise */
  public boolean isSetYXLoginViewMsg() {
    return this.YXLoginViewMsg != null;
  }

  public void setYXLoginViewMsgIsSet(boolean value) {
    if (!value) {
      this.YXLoginViewMsg = null;
    }
  }

  public LocalizedString getENLoginViewMsg() {
    return this.ENLoginViewMsg;
  }

  public void setENLoginViewMsg(LocalizedString ENLoginViewMsg) {
    this.ENLoginViewMsg = ENLoginViewMsg;
  }

  /** Returns true if field ENLoginViewMsg is set (has been assigned a value) and false otherwise */
  public boolean isSetENLoginViewMsg() {
    return this.ENLoginViewMsg != null;
  }

  public void setENLoginViewMsgIsSet(boolean value) {
    if (!value) {
      this.ENLoginViewMsg = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof BootstrapSettings)
      return this.equals((BootstrapSettings)that);
    return false;
  }

  /**
   * Fields are checked in id order, and the first mismatch returns false. A field must be present
   * on both sides or absent on both, and values are compared only when it is present on both. For
   * example, two fresh objects are equal, but if only one has serviceHost "h" set, the presence
   * check fails before any value is looked at.
   */
  public boolean equals(BootstrapSettings that) {
    if (that == null)
      return false;

    // The "true &&" prefix leaves the result unchanged; each presence variable is just the isSet
    // call.
    boolean this_present_serviceHost = true && this.isSetServiceHost();
    boolean that_present_serviceHost = true && that.isSetServiceHost();
    if (this_present_serviceHost || that_present_serviceHost) {
      if (!(this_present_serviceHost && that_present_serviceHost))
        return false;
      // Reached only when both strings are non-null, so this call cannot throw
      // NullPointerException. The comparison is exact and case-sensitive.
      if (!this.serviceHost.equals(that.serviceHost))
        return false;
    }

    boolean this_present_marketingUrl = true && this.isSetMarketingUrl();
    boolean that_present_marketingUrl = true && that.isSetMarketingUrl();
    if (this_present_marketingUrl || that_present_marketingUrl) {
      if (!(this_present_marketingUrl && that_present_marketingUrl))
        return false;
      if (!this.marketingUrl.equals(that.marketingUrl))
        return false;
    }

    boolean this_present_supportUrl = true && this.isSetSupportUrl();
    boolean that_present_supportUrl = true && that.isSetSupportUrl();
    if (this_present_supportUrl || that_present_supportUrl) {
      if (!(this_present_supportUrl && that_present_supportUrl))
        return false;
      if (!this.supportUrl.equals(that.supportUrl))
        return false;
    }

    boolean this_present_accountEmailDomain = true && this.isSetAccountEmailDomain();
    boolean that_present_accountEmailDomain = true && that.isSetAccountEmailDomain();
    if (this_present_accountEmailDomain || that_present_accountEmailDomain) {
      if (!(this_present_accountEmailDomain && that_present_accountEmailDomain))
        return false;
      if (!this.accountEmailDomain.equals(that.accountEmailDomain))
        return false;
    }

    boolean this_present_cardscanUrl = true && this.isSetCardscanUrl();
    boolean that_present_cardscanUrl = true && that.isSetCardscanUrl();
    if (this_present_cardscanUrl || that_present_cardscanUrl) {
      if (!(this_present_cardscanUrl && that_present_cardscanUrl))
        return false;
      if (!this.cardscanUrl.equals(that.cardscanUrl))
        return false;
    }

    boolean this_present_webUiUrl = true && this.isSetWebUiUrl();
    boolean that_present_webUiUrl = true && that.isSetWebUiUrl();
    if (this_present_webUiUrl || that_present_webUiUrl) {
      if (!(this_present_webUiUrl && that_present_webUiUrl))
        return false;
      if (!this.webUiUrl.equals(that.webUiUrl))
        return false;
    }

    // For flags, the presence bits are compared first. A flag set to false on one object and never
    // set on the other makes the two unequal, even though both getters return false.
    boolean this_present_enableFacebookSharing = true && this.isSetEnableFacebookSharing();
    boolean that_present_enableFacebookSharing = true && that.isSetEnableFacebookSharing();
    if (this_present_enableFacebookSharing || that_present_enableFacebookSharing) {
      if (!(this_present_enableFacebookSharing && that_present_enableFacebookSharing))
        return false;
      // Values are compared only when both bits are set. Two objects whose bits are both clear are
      // equal here even if their underlying booleans differ.
      if (this.enableFacebookSharing != that.enableFacebookSharing)
        return false;
    }

    boolean this_present_enableGiftSubscriptions = true && this.isSetEnableGiftSubscriptions();
    boolean that_present_enableGiftSubscriptions = true && that.isSetEnableGiftSubscriptions();
    if (this_present_enableGiftSubscriptions || that_present_enableGiftSubscriptions) {
      if (!(this_present_enableGiftSubscriptions && that_present_enableGiftSubscriptions))
        return false;
      if (this.enableGiftSubscriptions != that.enableGiftSubscriptions)
        return false;
    }

    boolean this_present_enableSharedNotebooks = true && this.isSetEnableSharedNotebooks();
    boolean that_present_enableSharedNotebooks = true && that.isSetEnableSharedNotebooks();
    if (this_present_enableSharedNotebooks || that_present_enableSharedNotebooks) {
      if (!(this_present_enableSharedNotebooks && that_present_enableSharedNotebooks))
        return false;
      if (this.enableSharedNotebooks != that.enableSharedNotebooks)
        return false;
    }

    boolean this_present_enableSingleNoteSharing = true && this.isSetEnableSingleNoteSharing();
    boolean that_present_enableSingleNoteSharing = true && that.isSetEnableSingleNoteSharing();
    if (this_present_enableSingleNoteSharing || that_present_enableSingleNoteSharing) {
      if (!(this_present_enableSingleNoteSharing && that_present_enableSingleNoteSharing))
        return false;
      if (this.enableSingleNoteSharing != that.enableSingleNoteSharing)
        return false;
    }

    boolean this_present_enableSponsoredAccounts = true && this.isSetEnableSponsoredAccounts();
    boolean that_present_enableSponsoredAccounts = true && that.isSetEnableSponsoredAccounts();
    if (this_present_enableSponsoredAccounts || that_present_enableSponsoredAccounts) {
      if (!(this_present_enableSponsoredAccounts && that_present_enableSponsoredAccounts))
        return false;
      if (this.enableSponsoredAccounts != that.enableSponsoredAccounts)
        return false;
    }

    boolean this_present_enableTwitterSharing = true && this.isSetEnableTwitterSharing();
    boolean that_present_enableTwitterSharing = true && that.isSetEnableTwitterSharing();
    if (this_present_enableTwitterSharing || that_present_enableTwitterSharing) {
      if (!(this_present_enableTwitterSharing && that_present_enableTwitterSharing))
        return false;
      if (this.enableTwitterSharing != that.enableTwitterSharing)
        return false;
    }

    boolean this_present_isShowENLogin = true && this.isSetIsShowENLogin();
    boolean that_present_isShowENLogin = true && that.isSetIsShowENLogin();
    if (this_present_isShowENLogin || that_present_isShowENLogin) {
      if (!(this_present_isShowENLogin && that_present_isShowENLogin))
        return false;
      if (this.isShowENLogin != that.isShowENLogin)
        return false;
    }

    boolean this_present_isShowENRegister = true && this.isSetIsShowENRegister();
    boolean that_present_isShowENRegister = true && that.isSetIsShowENRegister();
    if (this_present_isShowENRegister || that_present_isShowENRegister) {
      if (!(this_present_isShowENRegister && that_present_isShowENRegister))
        return false;
      if (this.isShowENRegister != that.isShowENRegister)
        return false;
    }

    boolean this_present_isShowYXLogin = true && this.isSetIsShowYXLogin();
    boolean that_present_isShowYXLogin = true && that.isSetIsShowYXLogin();
    if (this_present_isShowYXLogin || that_present_isShowYXLogin) {
      if (!(this_present_isShowYXLogin && that_present_isShowYXLogin))
        return false;
      if (this.isShowYXLogin != that.isShowYXLogin)
        return false;
    }

    boolean this_present_YXLoginENEntranceMsg = true && this.isSetYXLoginENEntranceMsg();
    boolean that_present_YXLoginENEntranceMsg = true && that.isSetYXLoginENEntranceMsg();
    if (this_present_YXLoginENEntranceMsg || that_present_YXLoginENEntranceMsg) {
      if (!(this_present_YXLoginENEntranceMsg && that_present_YXLoginENEntranceMsg))
        return false;
      // Delegates to LocalizedString.equals, which runs only once both references are known to be
      // non-null.
      if (!this.YXLoginENEntranceMsg.equals(that.YXLoginENEntranceMsg))
        return false;
    }

    boolean this_present_YXLoginViewMsg = true && this.isSetYXLoginViewMsg();
    boolean that_present_YXLoginViewMsg = true && that.isSetYXLoginViewMsg();
    if (this_present_YXLoginViewMsg || that_present_YXLoginViewMsg) {
      if (!(this_present_YXLoginViewMsg && that_present_YXLoginViewMsg))
        return false;
      if (!this.YXLoginViewMsg.equals(that.YXLoginViewMsg))
        return false;
    }

    boolean this_present_ENLoginViewMsg = true && this.isSetENLoginViewMsg();
    boolean that_present_ENLoginViewMsg = true && that.isSetENLoginViewMsg();
    if (this_present_ENLoginViewMsg || that_present_ENLoginViewMsg) {
      if (!(this_present_ENLoginViewMsg && that_present_ENLoginViewMsg))
        return false;
      if (!this.ENLoginViewMsg.equals(that.ENLoginViewMsg))
        return false;
    }

    // Reached only when all eighteen fields agree in presence and, where present, in value.
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until the stop marker, dispatching on field id. Nothing is cleared first, so a
   * field missing from the stream keeps the value and isset bit it had before, and reading into a
   * reused object merges the stream onto its old state. If an id repeats, the later occurrence
   * wins.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // Only the STOP type ends the loop. A nested LocalizedString read consumes its own fields
      // and its own stop marker, so that inner STOP never reaches this check.
      if (field.type == TType.STOP) { 
        break;
      }
      // Both the id and the wire type must match. For example, id 1 sent with a non-string type
      // goes to the else branch and is skipped, leaving serviceHost as it was.
      switch (field.id)
      {
        case 1: // SERVICE_HOST
          if (field.type == TType.STRING) {
            this.serviceHost = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // MARKETING_URL
          if (field.type == TType.STRING) {
            this.marketingUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SUPPORT_URL
          if (field.type == TType.STRING) {
            this.supportUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // ACCOUNT_EMAIL_DOMAIN
          if (field.type == TType.STRING) {
            this.accountEmailDomain = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // CARDSCAN_URL
          if (field.type == TType.STRING) {
            this.cardscanUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // WEB_UI_URL
          if (field.type == TType.STRING) {
            this.webUiUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // ENABLE_FACEBOOK_SHARING
          if (field.type == TType.BOOL) {
            // The value is stored before the bit is raised. Without
            // setEnableFacebookSharingIsSet(true), the flag would be read but then dropped by
            // write and ignored by equals.
            this.enableFacebookSharing = iprot.readBool();
            setEnableFacebookSharingIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // ENABLE_GIFT_SUBSCRIPTIONS
          if (field.type == TType.BOOL) {
            this.enableGiftSubscriptions = iprot.readBool();
            setEnableGiftSubscriptionsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // ENABLE_SHARED_NOTEBOOKS
          if (field.type == TType.BOOL) {
            this.enableSharedNotebooks = iprot.readBool();
            setEnableSharedNotebooksIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // ENABLE_SINGLE_NOTE_SHARING
          if (field.type == TType.BOOL) {
            this.enableSingleNoteSharing = iprot.readBool();
            setEnableSingleNoteSharingIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // ENABLE_SPONSORED_ACCOUNTS
          if (field.type == TType.BOOL) {
            this.enableSponsoredAccounts = iprot.readBool();
            setEnableSponsoredAccountsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // ENABLE_TWITTER_SHARING
          if (field.type == TType.BOOL) {
            this.enableTwitterSharing = iprot.readBool();
            setEnableTwitterSharingIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 13: // IS_SHOW_ENLOGIN
          if (field.type == TType.BOOL) {
            this.isShowENLogin = iprot.readBool();
            setIsShowENLoginIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 14: // IS_SHOW_ENREGISTER
          if (field.type == TType.BOOL) {
            this.isShowENRegister = iprot.readBool();
            setIsShowENRegisterIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 15: // IS_SHOW_YXLOGIN
          if (field.type == TType.BOOL) {
            this.isShowYXLogin = iprot.readBool();
            setIsShowYXLoginIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 16: // YXLOGIN_ENENTRANCE_MSG
          if (field.type == TType.STRUCT) {
            // A fresh LocalizedString is built for each occurrence, so an object held before is
            // replaced rather than modified. Any holder of the old reference still sees the old
            // content.
            this.YXLoginENEntranceMsg = new LocalizedString();
            this.YXLoginENEntranceMsg.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 17: // YXLOGIN_VIEW_MSG
          if (field.type == TType.STRUCT) {
            this.YXLoginViewMsg = new LocalizedString();
            this.YXLoginViewMsg.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 18: // ENLOGIN_VIEW_MSG
          if (field.type == TType.STRUCT) {
            this.ENLoginViewMsg = new LocalizedString();
            this.ENLoginViewMsg.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids outside 1 to 18 are skipped whole by TProtocolUtil.skip, so a peer may send fields
        // this class does not declare without breaking the read.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // Called after every field, including skipped ones, so that each readFieldBegin stays paired
      // with a readFieldEnd.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // validate runs only after the whole struct is consumed; since it checks nothing, any mix of
    // present and absent fields is accepted.
    validate();
  }

  /**
   * Calls validate first, then writes each present field in ascending id order: strings and flags
   * as scalars, and the three LocalizedString fields through their own write. Absent fields
   * produce no bytes, so a reader sees them as unset, which matches how read treats missing ids.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetServiceHost()) {
      // The descriptor carries id 1 and the STRING type, which are exactly what read checks before
      // accepting serviceHost.
      oprot.writeFieldBegin(SERVICE_HOST_FIELD_DESC);
      oprot.writeString(this.serviceHost);
      oprot.writeFieldEnd();
    }
    if (isSetMarketingUrl()) {
      oprot.writeFieldBegin(MARKETING_URL_FIELD_DESC);
      oprot.writeString(this.marketingUrl);
      oprot.writeFieldEnd();
    }
    if (isSetSupportUrl()) {
      oprot.writeFieldBegin(SUPPORT_URL_FIELD_DESC);
      oprot.writeString(this.supportUrl);
      oprot.writeFieldEnd();
    }
    if (isSetAccountEmailDomain()) {
      oprot.writeFieldBegin(ACCOUNT_EMAIL_DOMAIN_FIELD_DESC);
      oprot.writeString(this.accountEmailDomain);
      oprot.writeFieldEnd();
    }
    if (isSetCardscanUrl()) {
      oprot.writeFieldBegin(CARDSCAN_URL_FIELD_DESC);
      oprot.writeString(this.cardscanUrl);
      oprot.writeFieldEnd();
    }
    if (isSetWebUiUrl()) {
      oprot.writeFieldBegin(WEB_UI_URL_FIELD_DESC);
      oprot.writeString(this.webUiUrl);
      oprot.writeFieldEnd();
    }
    // A flag is written only when its bit is set, even if its value is false; an unset flag whose
    // value is true is not written.
    if (isSetEnableFacebookSharing()) {
      oprot.writeFieldBegin(ENABLE_FACEBOOK_SHARING_FIELD_DESC);
      oprot.writeBool(this.enableFacebookSharing);
      oprot.writeFieldEnd();
    }
    if (isSetEnableGiftSubscriptions()) {
      oprot.writeFieldBegin(ENABLE_GIFT_SUBSCRIPTIONS_FIELD_DESC);
      oprot.writeBool(this.enableGiftSubscriptions);
      oprot.writeFieldEnd();
    }
    if (isSetEnableSharedNotebooks()) {
      oprot.writeFieldBegin(ENABLE_SHARED_NOTEBOOKS_FIELD_DESC);
      oprot.writeBool(this.enableSharedNotebooks);
      oprot.writeFieldEnd();
    }
    if (isSetEnableSingleNoteSharing()) {
      oprot.writeFieldBegin(ENABLE_SINGLE_NOTE_SHARING_FIELD_DESC);
      oprot.writeBool(this.enableSingleNoteSharing);
      oprot.writeFieldEnd();
    }
    if (isSetEnableSponsoredAccounts()) {
      oprot.writeFieldBegin(ENABLE_SPONSORED_ACCOUNTS_FIELD_DESC);
      oprot.writeBool(this.enableSponsoredAccounts);
      oprot.writeFieldEnd();
    }
    if (isSetEnableTwitterSharing()) {
      oprot.writeFieldBegin(ENABLE_TWITTER_SHARING_FIELD_DESC);
      oprot.writeBool(this.enableTwitterSharing);
      oprot.writeFieldEnd();
    }
    if (isSetIsShowENLogin()) {
      oprot.writeFieldBegin(IS_SHOW_ENLOGIN_FIELD_DESC);
      oprot.writeBool(this.isShowENLogin);
      oprot.writeFieldEnd();
    }
    if (isSetIsShowENRegister()) {
      oprot.writeFieldBegin(IS_SHOW_ENREGISTER_FIELD_DESC);
      oprot.writeBool(this.isShowENRegister);
      oprot.writeFieldEnd();
    }
    if (isSetIsShowYXLogin()) {
      oprot.writeFieldBegin(IS_SHOW_YXLOGIN_FIELD_DESC);
      oprot.writeBool(this.isShowYXLogin);
      oprot.writeFieldEnd();
    }
    // The nested struct writes its own fields and stop marker between this field's begin and end
    // calls.
    if (isSetYXLoginENEntranceMsg()) {
      oprot.writeFieldBegin(YXLOGIN_ENENTRANCE_MSG_FIELD_DESC);
      this.YXLoginENEntranceMsg.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetYXLoginViewMsg()) {
      oprot.writeFieldBegin(YXLOGIN_VIEW_MSG_FIELD_DESC);
      this.YXLoginViewMsg.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetENLoginViewMsg()) {
      oprot.writeFieldBegin(ENLOGIN_VIEW_MSG_FIELD_DESC);
      this.ENLoginViewMsg.write(oprot);
      oprot.writeFieldEnd();
    }
    // read's loop ends only on this STOP field, so it must come after the last field and before
    // writeStructEnd.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Has no checks because no field is required. read calls it after decoding and write calls it
   * before encoding, so any check added here would apply in both directions.
   */
  public void validate() throws TException {
    // check for required fields
  }

}
