/*
 * Holds one subscription record and moves it to and from a Thrift protocol stream, with presence
 * tracking for every field. The static TField descriptors give each field's name, wire type code
 * and numeric id; write() emits them as field headers, and read() dispatches on the incoming ids
 * in a switch. Four primitive fields record presence in the shared __isset_vector, while object
 * fields count as present exactly when non-null. Both read() and write() call validate(), so a
 * record without subscriptionId can be neither decoded nor encoded. equals() compares field by
 * field and uses the same presence rules.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

public class NoncancelableSubscription implements TBase<NoncancelableSubscription> {
    /**
     * Struct name passed to writeStructBegin; the stream carries no other struct identity, since
     * read() matches fields by id alone.
     */
    public static final TStruct STRUCT_DESC = new TStruct("NoncancelableSubscription");
    /**
     * The id in each descriptor (1 to 13) must equal the matching case label in read(), and the
     * type byte must equal the one that case checks; if they drift apart, written fields would be
     * skipped on reading.
     */
    public static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", (byte) 8, (short) 1);
    public static final TField USER_FIELD_DESC = new TField("user", (byte) 12, (short) 2);
    public static final TField PREMIUM_SERVICE_STATUS_FIELD_DESC = new TField("premiumServiceStatus", (byte) 8, (short) 3);
    public static final TField PREMIUM_COMMERCE_SERVICE_FIELD_DESC = new TField("premiumCommerceService", (byte) 11, (short) 4);
    public static final TField ITUNES_RECEIPT_DATA_FIELD_DESC = new TField("itunesReceiptData", (byte) 11, (short) 5);
    public static final TField AMAZON_USER_ID_FIELD_DESC = new TField("amazonUserId", (byte) 11, (short) 6);
    public static final TField AMAZON_PURCHASE_TOKEN_FIELD_DESC = new TField("amazonPurchaseToken", (byte) 11, (short) 7);
    public static final TField PREMIUM_SERVICE_SKU_FIELD_DESC = new TField("premiumServiceSku", (byte) 11, (short) 8);
    public static final TField NEXT_PAYMENT_DUE_FIELD_DESC = new TField("nextPaymentDue", (byte) 10, (short) 9);
    public static final TField PREMIUM_LOCK_UNTIL_FIELD_DESC = new TField("premiumLockUntil", (byte) 10, (short) 10);
    public static final TField CURRENCY_FIELD_DESC = new TField("currency", (byte) 11, (short) 11);
    public static final TField UNIT_PRICE_FIELD_DESC = new TField("unitPrice", (byte) 8, (short) 12);
    public static final TField ITUNES_ORIGINAL_TRANSACTION_ID_FIELD_DESC = new TField("itunesOriginalTransactionId", (byte) 11, (short) 13);
    /**
     * These indexes select slots in __isset_vector, one per primitive field; they must stay
     * distinct and below the array length of 4, or a flag would be overwritten or an index would
     * fall outside the array.
     */
    public static final int __NEXTPAYMENTDUE_ISSET_ID = 1;
    public static final int __PREMIUMLOCKUNTIL_ISSET_ID = 2;
    public static final int __SUBSCRIPTIONID_ISSET_ID = 0;
    public static final int __UNITPRICE_ISSET_ID = 3;
    private String amazonPurchaseToken;
    private String amazonUserId;
    /**
     * Presence flags for the four primitive fields, which have no null to mark absence; a zero
     * value with its flag false reads as unset, not as 0. The initializer runs in every
     * constructor, including the copy constructor, which does not call this().
     */
    private boolean[] __isset_vector = new boolean[4];
    private String currency;
    private String itunesOriginalTransactionId;
    private String itunesReceiptData;
    private long nextPaymentDue;
    private String premiumCommerceService;
    private long premiumLockUntil;
    private String premiumServiceSku;
    private PremiumOrderStatus premiumServiceStatus;
    private int subscriptionId;
    private int unitPrice;
    private User user;

    /**
     * Leaves every field unset, so validate() would throw until setSubscriptionId is called.
     */
    public NoncancelableSubscription() {
    }

    /**
     * Shortcut that fills the one required field and raises its flag, making the new object pass
     * validate() at once.
     */
    public NoncancelableSubscription(int subscriptionId) {
        this();
        this.subscriptionId = subscriptionId;
        setSubscriptionIdIsSet(true);
    }

    /**
     * Builds an independent copy: presence flags and primitive values are copied directly,
     * immutable strings and the enum are shared, and the nested User is rebuilt so later changes
     * to it do not reach the source.
     */
    public NoncancelableSubscription(NoncancelableSubscription __this__toCopy) {
        boolean[] targetIsset = this.__isset_vector;
        boolean[] sourceIsset = __this__toCopy.__isset_vector;
        // Copies all four flags in one step, so the primitive fields below can be assigned without
        // checks; a value whose flag is false is copied too but stays unset.
        System.arraycopy(sourceIsset, 0, targetIsset, 0, sourceIsset.length);
        this.subscriptionId = __this__toCopy.subscriptionId;
        if (__this__toCopy.isSetUser()) {
            // Deep copy through User's own copy constructor; only done when present, so a null
            // user stays null.
            this.user = new User(__this__toCopy.user);
        }
        if (__this__toCopy.isSetPremiumServiceStatus()) {
            this.premiumServiceStatus = __this__toCopy.premiumServiceStatus;
        }
        if (__this__toCopy.isSetPremiumCommerceService()) {
            this.premiumCommerceService = __this__toCopy.premiumCommerceService;
        }
        if (__this__toCopy.isSetItunesReceiptData()) {
            this.itunesReceiptData = __this__toCopy.itunesReceiptData;
        }
        if (__this__toCopy.isSetAmazonUserId()) {
            this.amazonUserId = __this__toCopy.amazonUserId;
        }
        if (__this__toCopy.isSetAmazonPurchaseToken()) {
            this.amazonPurchaseToken = __this__toCopy.amazonPurchaseToken;
        }
        if (__this__toCopy.isSetPremiumServiceSku()) {
            this.premiumServiceSku = __this__toCopy.premiumServiceSku;
        }
        // Copied regardless of presence because the flags were already carried over by the
        // arraycopy above.
        this.nextPaymentDue = __this__toCopy.nextPaymentDue;
        this.premiumLockUntil = __this__toCopy.premiumLockUntil;
        if (__this__toCopy.isSetCurrency()) {
            this.currency = __this__toCopy.currency;
        }
        this.unitPrice = __this__toCopy.unitPrice;
        if (__this__toCopy.isSetItunesOriginalTransactionId()) {
            this.itunesOriginalTransactionId = __this__toCopy.itunesOriginalTransactionId;
        }
    }

    public int getSubscriptionId() {
        return this.subscriptionId;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
        setSubscriptionIdIsSet(true);
    }

    /**
     * Presence here is the flag alone; a value of 0 set through setSubscriptionId still counts as
     * set.
     */
    public boolean isSetSubscriptionId() {
        return this.__isset_vector[__SUBSCRIPTIONID_ISSET_ID];
    }

    /**
     * Lowering the flag leaves the stored int in place but makes validate() fail and lets equals()
     * treat the field as unset.
     */
    public void setSubscriptionIdIsSet(boolean __value) {
        this.__isset_vector[__SUBSCRIPTIONID_ISSET_ID] = __value;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * Passing null makes the field unset, because isSetUser() tests for null; the same holds for
     * every object-typed setter in this class.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public boolean isSetUser() {
        return this.user != null;
    }

    /**
     * Only false has an effect: setUserIsSet(true) on a null user leaves isSetUser() false, since
     * presence cannot be raised without a value. The other object fields' IsSet methods follow the
     * same rule.
     */
    public void setUserIsSet(boolean __value) {
        if (!__value) {
            this.user = null;
        }
    }

    public PremiumOrderStatus getPremiumServiceStatus() {
        return this.premiumServiceStatus;
    }

    public void setPremiumServiceStatus(PremiumOrderStatus premiumServiceStatus) {
        this.premiumServiceStatus = premiumServiceStatus;
    }

    public boolean isSetPremiumServiceStatus() {
        return this.premiumServiceStatus != null;
    }

    public void setPremiumServiceStatusIsSet(boolean __value) {
        if (!__value) {
            this.premiumServiceStatus = null;
        }
    }

    public String getPremiumCommerceService() {
        return this.premiumCommerceService;
    }

    public void setPremiumCommerceService(String premiumCommerceService) {
        this.premiumCommerceService = premiumCommerceService;
    }

    public boolean isSetPremiumCommerceService() {
        return this.premiumCommerceService != null;
    }

    public void setPremiumCommerceServiceIsSet(boolean __value) {
        if (!__value) {
            this.premiumCommerceService = null;
        }
    }

    public String getItunesReceiptData() {
        return this.itunesReceiptData;
    }

    public void setItunesReceiptData(String itunesReceiptData) {
        this.itunesReceiptData = itunesReceiptData;
    }

    public boolean isSetItunesReceiptData() {
        return this.itunesReceiptData != null;
    }

    public void setItunesReceiptDataIsSet(boolean __value) {
        if (!__value) {
            this.itunesReceiptData = null;
        }
    }

    public String getAmazonUserId() {
        return this.amazonUserId;
    }

    public void setAmazonUserId(String amazonUserId) {
        this.amazonUserId = amazonUserId;
    }

    public boolean isSetAmazonUserId() {
        return this.amazonUserId != null;
    }

    public void setAmazonUserIdIsSet(boolean __value) {
        if (!__value) {
            this.amazonUserId = null;
        }
    }

    public String getAmazonPurchaseToken() {
        return this.amazonPurchaseToken;
    }

    public void setAmazonPurchaseToken(String amazonPurchaseToken) {
        this.amazonPurchaseToken = amazonPurchaseToken;
    }

    public boolean isSetAmazonPurchaseToken() {
        return this.amazonPurchaseToken != null;
    }

    public void setAmazonPurchaseTokenIsSet(boolean __value) {
        if (!__value) {
            this.amazonPurchaseToken = null;
        }
    }

    public String getPremiumServiceSku() {
        return this.premiumServiceSku;
    }

    public void setPremiumServiceSku(String premiumServiceSku) {
        this.premiumServiceSku = premiumServiceSku;
    }

    public boolean isSetPremiumServiceSku() {
        return this.premiumServiceSku != null;
    }

    public void setPremiumServiceSkuIsSet(boolean __value) {
        if (!__value) {
            this.premiumServiceSku = null;
        }
    }

    public long getNextPaymentDue() {
        return this.nextPaymentDue;
    }

    /**
     * Each primitive setter stores the value and raises its flag together, so write() will emit
     * the field; clearing it later needs setNextPaymentDueIsSet(false).
     */
    public void setNextPaymentDue(long nextPaymentDue) {
        this.nextPaymentDue = nextPaymentDue;
        setNextPaymentDueIsSet(true);
    }

    public boolean isSetNextPaymentDue() {
        return this.__isset_vector[__NEXTPAYMENTDUE_ISSET_ID];
    }

    /**
     * Used by read() after decoding the field, and by callers to unset it without touching the
     * stored number.
     */
    public void setNextPaymentDueIsSet(boolean __value) {
        this.__isset_vector[__NEXTPAYMENTDUE_ISSET_ID] = __value;
    }

    public long getPremiumLockUntil() {
        return this.premiumLockUntil;
    }

    public void setPremiumLockUntil(long premiumLockUntil) {
        this.premiumLockUntil = premiumLockUntil;
        setPremiumLockUntilIsSet(true);
    }

    public boolean isSetPremiumLockUntil() {
        return this.__isset_vector[__PREMIUMLOCKUNTIL_ISSET_ID];
    }

    public void setPremiumLockUntilIsSet(boolean __value) {
        this.__isset_vector[__PREMIUMLOCKUNTIL_ISSET_ID] = __value;
    }

    public String getCurrency() {
        return this.currency;
    }

    /**
     * The value is stored as given; no format is checked here.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isSetCurrency() {
        return this.currency != null;
    }

    public void setCurrencyIsSet(boolean __value) {
        if (!__value) {
            this.currency = null;
        }
    }

    public int getUnitPrice() {
        return this.unitPrice;
    }

    /**
     * Once this is called, unitPrice is written even when it is 0, because write() tests the flag
     * and not the value.
     */
    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
        setUnitPriceIsSet(true);
    }

    public boolean isSetUnitPrice() {
        return this.__isset_vector[__UNITPRICE_ISSET_ID];
    }

    public void setUnitPriceIsSet(boolean __value) {
        this.__isset_vector[__UNITPRICE_ISSET_ID] = __value;
    }

    public String getItunesOriginalTransactionId() {
        return this.itunesOriginalTransactionId;
    }

    public void setItunesOriginalTransactionId(String itunesOriginalTransactionId) {
        this.itunesOriginalTransactionId = itunesOriginalTransactionId;
    }

    public boolean isSetItunesOriginalTransactionId() {
        return this.itunesOriginalTransactionId != null;
    }

    public void setItunesOriginalTransactionIdIsSet(boolean __value) {
        if (!__value) {
            this.itunesOriginalTransactionId = null;
        }
    }

    /**
     * Decodes fields into this object in whatever order they arrive. Fields missing from the input
     * keep their prior values, since nothing is reset first, so reading into a fresh instance
     * gives a clean result.
     */
    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        TField __field = iprot.readFieldBegin();
        // The loop ends when readFieldBegin returns a field of type 0, the stop marker that
        // write() produces with writeFieldStop.
        while (__field.type != 0) {
            // Each known id decodes only when its wire type matches the descriptor; a mismatch is
            // skipped rather than rejected, so one bad field does not abort the whole struct.
            switch (__field.id) {
                case 1:
                    if (__field.type == 8) {
                        this.subscriptionId = iprot.readI32();
                        // The flag must be raised here or validate() at the end would throw even
                        // though the value arrived.
                        setSubscriptionIdIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 2:
                    if (__field.type == 12) {
                        // A fresh User is created for each occurrence, so a repeated field 2
                        // replaces the earlier one instead of merging into it.
                        this.user = new User();
                        this.user.read(iprot);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 3:
                    if (__field.type == 8) {
                        // The stored enum is whatever PremiumOrderStatus.findByValue returns for
                        // the received int; this method applies no check of its own.
                        this.premiumServiceStatus = PremiumOrderStatus.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 4:
                    if (__field.type == 11) {
                        this.premiumCommerceService = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 5:
                    if (__field.type == 11) {
                        this.itunesReceiptData = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 6:
                    if (__field.type == 11) {
                        this.amazonUserId = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 7:
                    if (__field.type == 11) {
                        this.amazonPurchaseToken = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 8:
                    if (__field.type == 11) {
                        this.premiumServiceSku = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 9:
                    if (__field.type == 10) {
                        this.nextPaymentDue = iprot.readI64();
                        setNextPaymentDueIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 10:
                    if (__field.type == 10) {
                        this.premiumLockUntil = iprot.readI64();
                        setPremiumLockUntilIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 11:
                    if (__field.type == 11) {
                        this.currency = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 12:
                    if (__field.type == 8) {
                        this.unitPrice = iprot.readI32();
                        setUnitPriceIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 13:
                    if (__field.type == 11) {
                        this.itunesOriginalTransactionId = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                // Unknown ids are skipped through TProtocolUtil, which keeps the stream aligned
                // with the next field header.
                default:
                    TProtocolUtil.skip(iprot, __field.type);
                    break;
            }
            // readFieldEnd must follow each field, whether decoded or skipped, before the next
            // header is read.
            iprot.readFieldEnd();
            __field = iprot.readFieldBegin();
        }
        iprot.readStructEnd();
        // Runs after the whole struct has been consumed, so the stream is positioned past it even
        // when this throws for a missing subscriptionId.
        validate();
    }

    /**
     * Fails before writing anything if subscriptionId is unset, so no partial struct reaches the
     * output. Fields are then written in id order from 1 to 13, and absent optional fields are
     * left out completely.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // Written without a presence test, since validate() has just confirmed it is set.
        oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
        oprot.writeI32(this.subscriptionId);
        oprot.writeFieldEnd();
        // Object fields are emitted only when non-null; a cleared user simply does not appear in
        // the output.
        if (this.user != null && isSetUser()) {
            oprot.writeFieldBegin(USER_FIELD_DESC);
            this.user.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.premiumServiceStatus != null && isSetPremiumServiceStatus()) {
            oprot.writeFieldBegin(PREMIUM_SERVICE_STATUS_FIELD_DESC);
            // The enum goes on the wire as its int value, which read() turns back through
            // findByValue.
            oprot.writeI32(this.premiumServiceStatus.getValue());
            oprot.writeFieldEnd();
        }
        if (this.premiumCommerceService != null && isSetPremiumCommerceService()) {
            oprot.writeFieldBegin(PREMIUM_COMMERCE_SERVICE_FIELD_DESC);
            oprot.writeString(this.premiumCommerceService);
            oprot.writeFieldEnd();
        }
        if (this.itunesReceiptData != null && isSetItunesReceiptData()) {
            oprot.writeFieldBegin(ITUNES_RECEIPT_DATA_FIELD_DESC);
            oprot.writeString(this.itunesReceiptData);
            oprot.writeFieldEnd();
        }
        if (this.amazonUserId != null && isSetAmazonUserId()) {
            oprot.writeFieldBegin(AMAZON_USER_ID_FIELD_DESC);
            oprot.writeString(this.amazonUserId);
            oprot.writeFieldEnd();
        }
        if (this.amazonPurchaseToken != null && isSetAmazonPurchaseToken()) {
            oprot.writeFieldBegin(AMAZON_PURCHASE_TOKEN_FIELD_DESC);
            oprot.writeString(this.amazonPurchaseToken);
            oprot.writeFieldEnd();
        }
        if (this.premiumServiceSku != null && isSetPremiumServiceSku()) {
            oprot.writeFieldBegin(PREMIUM_SERVICE_SKU_FIELD_DESC);
            oprot.writeString(this.premiumServiceSku);
            oprot.writeFieldEnd();
        }
        // Primitive fields depend only on their flag, so setNextPaymentDue(0) is written as 0
        // while a never-set field is omitted.
        if (isSetNextPaymentDue()) {
            oprot.writeFieldBegin(NEXT_PAYMENT_DUE_FIELD_DESC);
            oprot.writeI64(this.nextPaymentDue);
            oprot.writeFieldEnd();
        }
        if (isSetPremiumLockUntil()) {
            oprot.writeFieldBegin(PREMIUM_LOCK_UNTIL_FIELD_DESC);
            oprot.writeI64(this.premiumLockUntil);
            oprot.writeFieldEnd();
        }
        if (this.currency != null && isSetCurrency()) {
            oprot.writeFieldBegin(CURRENCY_FIELD_DESC);
            oprot.writeString(this.currency);
            oprot.writeFieldEnd();
        }
        if (isSetUnitPrice()) {
            oprot.writeFieldBegin(UNIT_PRICE_FIELD_DESC);
            oprot.writeI32(this.unitPrice);
            oprot.writeFieldEnd();
        }
        if (this.itunesOriginalTransactionId != null && isSetItunesOriginalTransactionId()) {
            oprot.writeFieldBegin(ITUNES_ORIGINAL_TRANSACTION_ID_FIELD_DESC);
            oprot.writeString(this.itunesOriginalTransactionId);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the field list; read() relies on it to leave its loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Only subscriptionId is enforced; all other fields may be absent. The exception message
     * embeds toString() to show the offending record.
     */
    public void validate() throws TException {
        if (!isSetSubscriptionId()) {
            throw new TProtocolException("Required field 'subscriptionId' is unset! Struct:" + toString());
        }
    }

    /**
     * Two records are equal when subscriptionId matches and every other field is either absent in
     * both or present in both with equal values.
     */
    @Override
    public boolean equals(Object that) {
        // A null argument fails the instanceof test and returns false before any field is read.
        if (!(that instanceof NoncancelableSubscription)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        NoncancelableSubscription other = (NoncancelableSubscription) that;
        // Compared directly without checking the presence flag, so two records whose
        // subscriptionId is unset but holds the same stored number compare equal on this field.
        if (this.subscriptionId != other.subscriptionId) {
            return false;
        }
        boolean this_present_user = isSetUser();
        boolean that_present_user = other.isSetUser();
        // Presence rule in one line: if neither side has a user the check passes; if only one
        // does, it returns false; if both do, User.equals decides. Example: this.user null,
        // other.user set gives true || false inside, and the inner and-chain is false, so the
        // method returns false.
        if ((this_present_user || that_present_user) && !(this_present_user && that_present_user && this.user.equals(other.user))) {
            return false;
        }
        boolean this_present_premiumServiceStatus = isSetPremiumServiceStatus();
        boolean that_present_premiumServiceStatus = other.isSetPremiumServiceStatus();
        if ((this_present_premiumServiceStatus || that_present_premiumServiceStatus) && !(this_present_premiumServiceStatus && that_present_premiumServiceStatus && this.premiumServiceStatus.equals(other.premiumServiceStatus))) {
            return false;
        }
        boolean this_present_premiumCommerceService = isSetPremiumCommerceService();
        boolean that_present_premiumCommerceService = other.isSetPremiumCommerceService();
        if ((this_present_premiumCommerceService || that_present_premiumCommerceService) && !(this_present_premiumCommerceService && that_present_premiumCommerceService && this.premiumCommerceService.equals(other.premiumCommerceService))) {
            return false;
        }
        boolean this_present_itunesReceiptData = isSetItunesReceiptData();
        boolean that_present_itunesReceiptData = other.isSetItunesReceiptData();
        if ((this_present_itunesReceiptData || that_present_itunesReceiptData) && !(this_present_itunesReceiptData && that_present_itunesReceiptData && this.itunesReceiptData.equals(other.itunesReceiptData))) {
            return false;
        }
        boolean this_present_amazonUserId = isSetAmazonUserId();
        boolean that_present_amazonUserId = other.isSetAmazonUserId();
        if ((this_present_amazonUserId || that_present_amazonUserId) && !(this_present_amazonUserId && that_present_amazonUserId && this.amazonUserId.equals(other.amazonUserId))) {
            return false;
        }
        boolean this_present_amazonPurchaseToken = isSetAmazonPurchaseToken();
        boolean that_present_amazonPurchaseToken = other.isSetAmazonPurchaseToken();
        if ((this_present_amazonPurchaseToken || that_present_amazonPurchaseToken) && !(this_present_amazonPurchaseToken && that_present_amazonPurchaseToken && this.amazonPurchaseToken.equals(other.amazonPurchaseToken))) {
            return false;
        }
        boolean this_present_premiumServiceSku = isSetPremiumServiceSku();
        boolean that_present_premiumServiceSku = other.isSetPremiumServiceSku();
        if ((this_present_premiumServiceSku || that_present_premiumServiceSku) && !(this_present_premiumServiceSku && that_present_premiumServiceSku && this.premiumServiceSku.equals(other.premiumServiceSku))) {
            return false;
        }
        boolean this_present_nextPaymentDue = isSetNextPaymentDue();
        boolean that_present_nextPaymentDue = other.isSetNextPaymentDue();
        // Primitive fields use the flags for presence and == for values, so both unset counts as
        // equal even if the stored longs differ.
        if ((this_present_nextPaymentDue || that_present_nextPaymentDue) && !(this_present_nextPaymentDue && that_present_nextPaymentDue && this.nextPaymentDue == other.nextPaymentDue)) {
            return false;
        }
        boolean this_present_premiumLockUntil = isSetPremiumLockUntil();
        boolean that_present_premiumLockUntil = other.isSetPremiumLockUntil();
        if ((this_present_premiumLockUntil || that_present_premiumLockUntil) && !(this_present_premiumLockUntil && that_present_premiumLockUntil && this.premiumLockUntil == other.premiumLockUntil)) {
            return false;
        }
        boolean this_present_currency = isSetCurrency();
        boolean that_present_currency = other.isSetCurrency();
        if ((this_present_currency || that_present_currency) && !(this_present_currency && that_present_currency && this.currency.equals(other.currency))) {
            return false;
        }
        boolean this_present_unitPrice = isSetUnitPrice();
        boolean that_present_unitPrice = other.isSetUnitPrice();
        // Same rule for unitPrice: a record with unitPrice set to 0 differs from one where it was
        // never set, since only one flag is true.
        if ((this_present_unitPrice || that_present_unitPrice) && !(this_present_unitPrice && that_present_unitPrice && this.unitPrice == other.unitPrice)) {
            return false;
        }
        boolean this_present_itunesOriginalTransactionId = isSetItunesOriginalTransactionId();
        boolean that_present_itunesOriginalTransactionId = other.isSetItunesOriginalTransactionId();
        if ((this_present_itunesOriginalTransactionId || that_present_itunesOriginalTransactionId) && !(this_present_itunesOriginalTransactionId && that_present_itunesOriginalTransactionId && this.itunesOriginalTransactionId.equals(other.itunesOriginalTransactionId))) {
            return false;
        }
        return true;
    }

    /**
     * Every instance returns 0, so hashing stays consistent with equals() whatever the field
     * values are.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
