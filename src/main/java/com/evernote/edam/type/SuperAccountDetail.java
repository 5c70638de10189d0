/*
 * Holds one record of fifteen Thrift fields and moves it to and from a TProtocol stream. read
 * pulls fields by numeric id until a STOP marker and then calls validate. write calls validate
 * first and then emits the fields in id order, so both directions reject a record that lacks id,
 * superAccountId, superAccountProvider or userId. Presence of the eight primitive fields lives in
 * one shared boolean vector, which the setters, isSet methods, read, write, the copy constructor
 * and equals all consult; reference fields count as present when non-null.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class SuperAccountDetail implements TBase<SuperAccountDetail> {
    /**
     * Slot numbers in __isset_vector, one per primitive field; the isSet and setIsSet methods
     * index the vector with these same numbers as literals, e.g. chargedPrice lives in slot 7 and
     * id in slot 0, so a slot renumbered here must be changed there too.
     */
    public static final int __CHARGEDPRICE_ISSET_ID = 7;
    public static final int __CREATED_ISSET_ID = 2;
    public static final int __ID_ISSET_ID = 0;
    public static final int __NEXTPAYMENTDUE_ISSET_ID = 4;
    public static final int __NPDTIMEDIFFINMILLIS_ISSET_ID = 5;
    public static final int __UNITPRICE_ISSET_ID = 6;
    public static final int __UPDATED_ISSET_ID = 3;
    public static final int __USERID_ISSET_ID = 1;
    /**
     * Wire descriptors pairing each field name with its Thrift type and numeric id; read matches
     * incoming ids 1 to 15 by the same numbers, so an id changed here without changing the
     * matching case in read breaks round trips.
     */
    public static final TField CHARGED_PRICE_FIELD_DESC = new TField("chargedPrice", TType.I32, (short) 12);
    public static final TField COMMERCE_SERVICE_FIELD_DESC = new TField("commerceService", TType.STRING, (short) 10);
    public static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short) 5);
    public static final TField CURRENCY_FIELD_DESC = new TField("currency", TType.STRING, (short) 8);
    public static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short) 1);
    public static final TField NEXT_PAYMENT_DUE_FIELD_DESC = new TField("nextPaymentDue", TType.I64, (short) 7);
    public static final TField NPD_TIME_DIFF_IN_MILLIS_FIELD_DESC = new TField("npdTimeDiffInMillis", TType.I64, (short) 9);
    public static final TField ORDER_NUMBER_FIELD_DESC = new TField("orderNumber", TType.STRING, (short) 15);
    public static final TField SOURCE_DETAIL_FIELD_DESC = new TField("sourceDetail", TType.STRING, (short) 14);
    public static final TField SOURCE_FIELD_DESC = new TField("source", TType.I32, (short) 13);
    /**
     * Struct descriptor handed to writeStructBegin at the start of every write.
     */
    public static final TStruct STRUCT_DESC = new TStruct("SuperAccountDetail");
    public static final TField SUPER_ACCOUNT_ID_FIELD_DESC = new TField("superAccountId", TType.STRING, (short) 2);
    public static final TField SUPER_ACCOUNT_PROVIDER_FIELD_DESC = new TField("superAccountProvider", TType.I32, (short) 3);
    public static final TField UNIT_PRICE_FIELD_DESC = new TField("unitPrice", TType.I32, (short) 11);
    public static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short) 6);
    public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 4);
    private int chargedPrice;
    private String commerceService;
    private long created;
    private String currency;
    private long id;
    private long nextPaymentDue;
    private long npdTimeDiffInMillis;
    private String orderNumber;
    private SuperAccountSource source;
    private String sourceDetail;
    private String superAccountId;
    private Provider superAccountProvider;
    private int unitPrice;
    private long updated;
    private int userId;
    /**
     * Presence flags for primitive fields, which cannot use null to mean unset; without them a
     * stored 0 could not be told apart from a field that was never given.
     */
    private boolean[] __isset_vector;

    public SuperAccountDetail() {
        // Eight slots, one per primitive field, all starting false, so a fresh instance has
        // nothing set and fails validate until the four required fields are supplied.
        this.__isset_vector = new boolean[8];
    }

    /**
     * Fills the four fields validate requires; id and userId are flagged set explicitly, while the
     * two reference fields count as set only if the arguments passed are non-null.
     */
    public SuperAccountDetail(long id, String superAccountId, Provider superAccountProvider, int userId) {
        this();
        this.id = id;
        setIdIsSet(true);
        this.superAccountId = superAccountId;
        this.superAccountProvider = superAccountProvider;
        this.userId = userId;
        setUserIdIsSet(true);
    }

    /**
     * Copies the presence flags before the values so each primitive field keeps the other
     * instance's set or unset state; reference fields are taken only when non-null and otherwise
     * stay null, and all values are shared by reference rather than duplicated.
     */
    public SuperAccountDetail(SuperAccountDetail other) {
        this.__isset_vector = new boolean[8];
        // Copies as many flags as the source holds, which is eight for any instance built by these
        // constructors.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.id = other.id;
        if (other.isSetSuperAccountId()) {
            this.superAccountId = other.superAccountId;
        }
        if (other.isSetSuperAccountProvider()) {
            this.superAccountProvider = other.superAccountProvider;
        }
        this.userId = other.userId;
        this.created = other.created;
        this.updated = other.updated;
        this.nextPaymentDue = other.nextPaymentDue;
        if (other.isSetCurrency()) {
            this.currency = other.currency;
        }
        this.npdTimeDiffInMillis = other.npdTimeDiffInMillis;
        if (other.isSetCommerceService()) {
            this.commerceService = other.commerceService;
        }
        this.unitPrice = other.unitPrice;
        this.chargedPrice = other.chargedPrice;
        if (other.isSetSource()) {
            this.source = other.source;
        }
        if (other.isSetSourceDetail()) {
            this.sourceDetail = other.sourceDetail;
        }
        if (other.isSetOrderNumber()) {
            this.orderNumber = other.orderNumber;
        }
    }

    public int getChargedPrice() {
        return this.chargedPrice;
    }

    public String getCommerceService() {
        return this.commerceService;
    }

    public long getCreated() {
        return this.created;
    }

    public String getCurrency() {
        return this.currency;
    }

    public long getId() {
        return this.id;
    }

    public long getNextPaymentDue() {
        return this.nextPaymentDue;
    }

    public long getNpdTimeDiffInMillis() {
        return this.npdTimeDiffInMillis;
    }

    public String getOrderNumber() {
        return this.orderNumber;
    }

    public SuperAccountSource getSource() {
        return this.source;
    }

    public String getSourceDetail() {
        return this.sourceDetail;
    }

    public String getSuperAccountId() {
        return this.superAccountId;
    }

    public Provider getSuperAccountProvider() {
        return this.superAccountProvider;
    }

    public int getUnitPrice() {
        return this.unitPrice;
    }

    public long getUpdated() {
        return this.updated;
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * Primitive presence is read from its slot in the vector, not inferred from the stored number.
     */
    public boolean isSetChargedPrice() {
        return this.__isset_vector[7];
    }

    /**
     * Reference fields need no slot: null means absent, so setting the field to null unsets it.
     */
    public boolean isSetCommerceService() {
        return this.commerceService != null;
    }

    public boolean isSetCreated() {
        return this.__isset_vector[2];
    }

    public boolean isSetCurrency() {
        return this.currency != null;
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    public boolean isSetNextPaymentDue() {
        return this.__isset_vector[4];
    }

    public boolean isSetNpdTimeDiffInMillis() {
        return this.__isset_vector[5];
    }

    public boolean isSetOrderNumber() {
        return this.orderNumber != null;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public boolean isSetSourceDetail() {
        return this.sourceDetail != null;
    }

    public boolean isSetSuperAccountId() {
        return this.superAccountId != null;
    }

    public boolean isSetSuperAccountProvider() {
        return this.superAccountProvider != null;
    }

    public boolean isSetUnitPrice() {
        return this.__isset_vector[6];
    }

    public boolean isSetUpdated() {
        return this.__isset_vector[3];
    }

    public boolean isSetUserId() {
        return this.__isset_vector[1];
    }

    /**
     * Reads fields one at a time until STOP, dispatching on field id; nothing is cleared first, so
     * fields absent from the stream keep whatever this instance already held, and a repeated id
     * leaves the last value read.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // STOP ends the struct, and validate runs only at this point, so a stream missing id,
            // superAccountId, superAccountProvider or userId throws TProtocolException only after
            // all its fields have been consumed.
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case (short)1:
                    // A known id arriving with an unexpected wire type is skipped instead of read,
                    // leaving the field unchanged; e.g. id 1 sent as STRING leaves id unset and
                    // the later validate fails.
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.id = iprot.readI64();
                    // Primitive reads must raise the presence flag as well, or validate, write and
                    // equals would treat the value as absent.
                    setIdIsSet(true);
                    break;
                case (short)2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.superAccountId = iprot.readString();
                    break;
                case (short)3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The wire carries the provider as an i32, turned back into a Provider through
                    // findByValue.
                    this.superAccountProvider = Provider.findByValue(iprot.readI32());
                    break;
                case (short)4:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.userId = iprot.readI32();
                    setUserIdIsSet(true);
                    break;
                case (short)5:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.created = iprot.readI64();
                    setCreatedIsSet(true);
                    break;
                case (short)6:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.updated = iprot.readI64();
                    setUpdatedIsSet(true);
                    break;
                case (short)7:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.nextPaymentDue = iprot.readI64();
                    setNextPaymentDueIsSet(true);
                    break;
                case (short)8:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.currency = iprot.readString();
                    break;
                case (short)9:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.npdTimeDiffInMillis = iprot.readI64();
                    setNpdTimeDiffInMillisIsSet(true);
                    break;
                case (short)10:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.commerceService = iprot.readString();
                    break;
                case (short)11:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.unitPrice = iprot.readI32();
                    setUnitPriceIsSet(true);
                    break;
                case (short)12:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.chargedPrice = iprot.readI32();
                    setChargedPriceIsSet(true);
                    break;
                case (short)13:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // findByValue returns null for every number except 1, so an unrecognized
                    // source reads back as unset and is left out of a later write.
                    this.source = SuperAccountSource.findByValue(iprot.readI32());
                    break;
                case (short)14:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.sourceDetail = iprot.readString();
                    break;
                case (short)15:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.orderNumber = iprot.readString();
                    break;
                // Unknown field ids are skipped whole, so streams carrying extra fields can still
                // be read.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, including skipped ones, to keep the protocol aligned before
            // the next readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    /**
     * Primitive setters raise the presence flag along with the value; a later
     * setChargedPriceIsSet(false) keeps the old number but hides it from write and equals.
     */
    public void setChargedPrice(int chargedPrice) {
        this.chargedPrice = chargedPrice;
        setChargedPriceIsSet(true);
    }

    public void setChargedPriceIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    /**
     * Reference setters carry no flag of their own: the field is present exactly when the argument
     * is non-null.
     */
    public void setCommerceService(String commerceService) {
        this.commerceService = commerceService;
    }

    /**
     * Only false has an effect, nulling the field; true cannot mark a null reference as set, so
     * presence must come from setting a value.
     */
    public void setCommerceServiceIsSet(boolean value) {
        if (!value) {
            this.commerceService = null;
        }
    }

    public void setCreated(long created) {
        this.created = created;
        setCreatedIsSet(true);
    }

    public void setCreatedIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyIsSet(boolean value) {
        if (!value) {
            this.currency = null;
        }
    }

    public void setId(long id) {
        this.id = id;
        setIdIsSet(true);
    }

    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setNextPaymentDue(long nextPaymentDue) {
        this.nextPaymentDue = nextPaymentDue;
        setNextPaymentDueIsSet(true);
    }

    public void setNextPaymentDueIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setNpdTimeDiffInMillis(long npdTimeDiffInMillis) {
        this.npdTimeDiffInMillis = npdTimeDiffInMillis;
        setNpdTimeDiffInMillisIsSet(true);
    }

    public void setNpdTimeDiffInMillisIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrderNumberIsSet(boolean value) {
        if (!value) {
            this.orderNumber = null;
        }
    }

    public void setSource(SuperAccountSource source) {
        this.source = source;
    }

    public void setSourceDetail(String sourceDetail) {
        this.sourceDetail = sourceDetail;
    }

    public void setSourceDetailIsSet(boolean value) {
        if (!value) {
            this.sourceDetail = null;
        }
    }

    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    public void setSuperAccountId(String superAccountId) {
        this.superAccountId = superAccountId;
    }

    public void setSuperAccountIdIsSet(boolean value) {
        if (!value) {
            this.superAccountId = null;
        }
    }

    public void setSuperAccountProvider(Provider superAccountProvider) {
        this.superAccountProvider = superAccountProvider;
    }

    public void setSuperAccountProviderIsSet(boolean value) {
        if (!value) {
            this.superAccountProvider = null;
        }
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
        setUnitPriceIsSet(true);
    }

    public void setUnitPriceIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        setUpdatedIsSet(true);
    }

    public void setUpdatedIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        setUserIdIsSet(true);
    }

    public void setUserIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Checks the required fields in id order and throws for the first one missing; the exception
     * message includes toString() of this instance.
     */
    public void validate() throws TException {
        if (!isSetId()) {
            throw new TProtocolException("Required field 'id' is unset! Struct:" + toString());
        } else if (!isSetSuperAccountId()) {
            throw new TProtocolException("Required field 'superAccountId' is unset! Struct:" + toString());
        } else if (!isSetSuperAccountProvider()) {
            throw new TProtocolException("Required field 'superAccountProvider' is unset! Struct:" + toString());
        } else if (!isSetUserId()) {
            throw new TProtocolException("Required field 'userId' is unset! Struct:" + toString());
        }
    }

    /**
     * Validation comes before any output, so a record missing a required field writes nothing to
     * the protocol.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // id and userId are written with no presence test, since validate has just guaranteed both
        // flags.
        oprot.writeFieldBegin(ID_FIELD_DESC);
        oprot.writeI64(this.id);
        oprot.writeFieldEnd();
        // After validate these two are non-null; each is written with its descriptor so the reader
        // sees ids 2 and 3.
        if (this.superAccountId != null) {
            oprot.writeFieldBegin(SUPER_ACCOUNT_ID_FIELD_DESC);
            oprot.writeString(this.superAccountId);
            oprot.writeFieldEnd();
        }
        if (this.superAccountProvider != null) {
            oprot.writeFieldBegin(SUPER_ACCOUNT_PROVIDER_FIELD_DESC);
            oprot.writeI32(this.superAccountProvider.getValue());
            oprot.writeFieldEnd();
        }
        // Written between the provider and created fields so the output stays in ascending id
        // order.
        oprot.writeFieldBegin(USER_ID_FIELD_DESC);
        oprot.writeI32(this.userId);
        oprot.writeFieldEnd();
        // Optional primitive fields are written only when flagged, so a cleared flag drops the
        // field even if a value is still stored.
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
        if (isSetNextPaymentDue()) {
            oprot.writeFieldBegin(NEXT_PAYMENT_DUE_FIELD_DESC);
            oprot.writeI64(this.nextPaymentDue);
            oprot.writeFieldEnd();
        }
        // Optional reference fields are written only when non-null.
        if (isSetCurrency()) {
            oprot.writeFieldBegin(CURRENCY_FIELD_DESC);
            oprot.writeString(this.currency);
            oprot.writeFieldEnd();
        }
        if (isSetNpdTimeDiffInMillis()) {
            oprot.writeFieldBegin(NPD_TIME_DIFF_IN_MILLIS_FIELD_DESC);
            oprot.writeI64(this.npdTimeDiffInMillis);
            oprot.writeFieldEnd();
        }
        if (isSetCommerceService()) {
            oprot.writeFieldBegin(COMMERCE_SERVICE_FIELD_DESC);
            oprot.writeString(this.commerceService);
            oprot.writeFieldEnd();
        }
        if (isSetUnitPrice()) {
            oprot.writeFieldBegin(UNIT_PRICE_FIELD_DESC);
            oprot.writeI32(this.unitPrice);
            oprot.writeFieldEnd();
        }
        if (isSetChargedPrice()) {
            oprot.writeFieldBegin(CHARGED_PRICE_FIELD_DESC);
            oprot.writeI32(this.chargedPrice);
            oprot.writeFieldEnd();
        }
        // An enum goes on the wire as its integer value; e.g. the single source constant is
        // written as 1.
        if (isSetSource()) {
            oprot.writeFieldBegin(SOURCE_FIELD_DESC);
            oprot.writeI32(this.source.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetSourceDetail()) {
            oprot.writeFieldBegin(SOURCE_DETAIL_FIELD_DESC);
            oprot.writeString(this.sourceDetail);
            oprot.writeFieldEnd();
        }
        if (isSetOrderNumber()) {
            oprot.writeFieldBegin(ORDER_NUMBER_FIELD_DESC);
            oprot.writeString(this.orderNumber);
            oprot.writeFieldEnd();
        }
        // The STOP marker ends the field list; it is what makes the read loop return.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The instanceof test also returns false for null before any field is touched.
     */
    public boolean equals(Object that) {
        if (!(that instanceof SuperAccountDetail)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SuperAccountDetail otherSuperAccountDetail = (SuperAccountDetail) that;
        // id and userId are compared by raw value with no presence test, so an unset id and an id
        // set to 0 compare equal.
        if (this.id != otherSuperAccountDetail.id) {
            return false;
        }
        // For each optional or reference field: both absent passes, only one side present returns
        // false, otherwise the values are compared; e.g. superAccountId set on one side and null
        // on the other returns false.
        if (isSetSuperAccountId() || otherSuperAccountDetail.isSetSuperAccountId()) {
            if (!(isSetSuperAccountId() && otherSuperAccountDetail.isSetSuperAccountId())) {
                return false;
            }
            if (!this.superAccountId.equals(otherSuperAccountDetail.superAccountId)) {
                return false;
            }
        }
        if (isSetSuperAccountProvider() || otherSuperAccountDetail.isSetSuperAccountProvider()) {
            if (!(isSetSuperAccountProvider() && otherSuperAccountDetail.isSetSuperAccountProvider())) {
                return false;
            }
            if (!this.superAccountProvider.equals(otherSuperAccountDetail.superAccountProvider)) {
                return false;
            }
        }
        if (this.userId != otherSuperAccountDetail.userId) {
            return false;
        }
        // For primitive fields the flag decides absence, so two instances with created cleared
        // compare equal even when their stored created numbers differ.
        if (isSetCreated() || otherSuperAccountDetail.isSetCreated()) {
            if (!(isSetCreated() && otherSuperAccountDetail.isSetCreated())) {
                return false;
            }
            if (this.created != otherSuperAccountDetail.created) {
                return false;
            }
        }
        if (isSetUpdated() || otherSuperAccountDetail.isSetUpdated()) {
            if (!(isSetUpdated() && otherSuperAccountDetail.isSetUpdated())) {
                return false;
            }
            if (this.updated != otherSuperAccountDetail.updated) {
                return false;
            }
        }
        if (isSetNextPaymentDue() || otherSuperAccountDetail.isSetNextPaymentDue()) {
            if (!(isSetNextPaymentDue() && otherSuperAccountDetail.isSetNextPaymentDue())) {
                return false;
            }
            if (this.nextPaymentDue != otherSuperAccountDetail.nextPaymentDue) {
                return false;
            }
        }
        if (isSetCurrency() || otherSuperAccountDetail.isSetCurrency()) {
            if (!(isSetCurrency() && otherSuperAccountDetail.isSetCurrency())) {
                return false;
            }
            if (!this.currency.equals(otherSuperAccountDetail.currency)) {
                return false;
            }
        }
        if (isSetNpdTimeDiffInMillis() || otherSuperAccountDetail.isSetNpdTimeDiffInMillis()) {
            if (!(isSetNpdTimeDiffInMillis() && otherSuperAccountDetail.isSetNpdTimeDiffInMillis())) {
                return false;
            }
            if (this.npdTimeDiffInMillis != otherSuperAccountDetail.npdTimeDiffInMillis) {
                return false;
            }
        }
        if (isSetCommerceService() || otherSuperAccountDetail.isSetCommerceService()) {
            if (!(isSetCommerceService() && otherSuperAccountDetail.isSetCommerceService())) {
                return false;
            }
            if (!this.commerceService.equals(otherSuperAccountDetail.commerceService)) {
                return false;
            }
        }
        if (isSetUnitPrice() || otherSuperAccountDetail.isSetUnitPrice()) {
            if (!(isSetUnitPrice() && otherSuperAccountDetail.isSetUnitPrice())) {
                return false;
            }
            if (this.unitPrice != otherSuperAccountDetail.unitPrice) {
                return false;
            }
        }
        if (isSetChargedPrice() || otherSuperAccountDetail.isSetChargedPrice()) {
            if (!(isSetChargedPrice() && otherSuperAccountDetail.isSetChargedPrice())) {
                return false;
            }
            if (this.chargedPrice != otherSuperAccountDetail.chargedPrice) {
                return false;
            }
        }
        // Source and provider are compared with equals after the presence check has ensured both
        // sides are non-null.
        if (isSetSource() || otherSuperAccountDetail.isSetSource()) {
            if (!(isSetSource() && otherSuperAccountDetail.isSetSource())) {
                return false;
            }
            if (!this.source.equals(otherSuperAccountDetail.source)) {
                return false;
            }
        }
        if (isSetSourceDetail() || otherSuperAccountDetail.isSetSourceDetail()) {
            if (!(isSetSourceDetail() && otherSuperAccountDetail.isSetSourceDetail())) {
                return false;
            }
            if (!this.sourceDetail.equals(otherSuperAccountDetail.sourceDetail)) {
                return false;
            }
        }
        if (isSetOrderNumber() || otherSuperAccountDetail.isSetOrderNumber()) {
            if (!(isSetOrderNumber() && otherSuperAccountDetail.isSetOrderNumber())) {
                return false;
            }
            if (!this.orderNumber.equals(otherSuperAccountDetail.orderNumber)) {
                return false;
            }
        }
        return true;
    }

    /**
     * One constant for every instance keeps hashCode consistent with equals, whatever fields
     * equals compares.
     */
    public int hashCode() {
        return 0;
    }
}
