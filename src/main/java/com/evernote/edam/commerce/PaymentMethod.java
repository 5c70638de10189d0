/*
 * Holds one payment method record and moves it to and from a Thrift protocol stream, field by
 * field. Each of the ten fields has a numbered TField descriptor. write emits only the fields that
 * count as present, in id order 1 through 10. read fills fields from whatever ids arrive and skips
 * unknown ids or wrong wire types. Presence is tracked in two ways: object fields count as set
 * when non-null, while the four primitive fields id, expDate, defaultPaymentMethod and updated use
 * flags in __isset_vector. equals, write and the copy constructor all follow these same presence
 * rules.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class PaymentMethod implements TBase<PaymentMethod> {
    /**
     * Indices into __isset_vector for the four primitive fields, whose zero or false defaults
     * cannot signal absence. The accessors below index the array with the same literal numbers, so
     * changing a constant here does not move a flag.
     */
    public static final int __DEFAULTPAYMENTMETHOD_ISSET_ID = 2;
    public static final int __EXPDATE_ISSET_ID = 1;
    public static final int __ID_ISSET_ID = 0;
    public static final int __UPDATED_ISSET_ID = 3;
    /**
     * Wire descriptors: the name, the Thrift type and the field id. The id is what read switches
     * on and what write sends, so changing an id breaks compatibility with data already written
     * under the old one.
     */
    public static final TField BILLING_ADDRESS_FIELD_DESC = new TField("billingAddress",
            TType.STRUCT, (short) 6);
    public static final TField CARD_TYPE_FIELD_DESC = new TField("cardType", TType.STRING,
            (short) 3);
    public static final TField COMMERCE_SERVICE_TYPE_FIELD_DESC = new TField(
            "commerceServiceType", TType.I32, (short) 2);
    public static final TField DEFAULT_PAYMENT_METHOD_FIELD_DESC = new TField(
            "defaultPaymentMethod", TType.BOOL, (short) 7);
    public static final TField DISPLAY_INFO_FIELD_DESC = new TField("displayInfo",
            TType.STRING, (short) 4);
    public static final TField ENCRYPTED_CARD_FIELD_DESC = new TField("encryptedCard",
            TType.STRING, (short) 8);
    public static final TField EXP_DATE_FIELD_DESC = new TField("expDate", TType.I64,
            (short) 5);
    public static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
    /**
     * Struct header passed to writeStructBegin; only its name goes into it.
     */
    public static final TStruct STRUCT_DESC = new TStruct("PaymentMethod");

    public static final TField TOKEN_ID_FIELD_DESC = new TField("tokenId", TType.STRING,
            (short) 9);
    public static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64,
            (short) 10);
    /**
     * One presence flag per primitive field: 0 for id, 1 for expDate, 2 for defaultPaymentMethod
     * and 3 for updated. The array length must stay at 4, because the copy constructor copies
     * exactly other.__isset_vector.length entries.
     */
    private boolean[] __isset_vector = new boolean[4];
    private UserAddress billingAddress;
    private String cardType;
    private CommerceServiceType commerceServiceType;
    private boolean defaultPaymentMethod;
    private String displayInfo;
    private String encryptedCard;
    private long expDate;
    private int id;
    private String tokenId;
    private long updated;

    /**
     * Leaves every field unset: object fields are null and all four presence flags are false, so
     * write would emit only the struct header and the stop marker.
     */
    public PaymentMethod() {
    }

    /**
     * Returns the same constant for every instance. This stays consistent with equals, since equal
     * objects always share it, but every instance lands in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Two instances are equal when each field has the same presence on both sides and, where
     * present, the same value. For example, one object with id set to 0 and another whose id was
     * never set both return 0 from getId, yet they compare unequal because only one has the flag.
     */
    @Override
    public boolean equals(Object o) {
        // A null argument fails this instanceof test, so equals(null) returns false before any
        // field is read.
        if (!(o instanceof PaymentMethod)) {
            return false;
        }

        if (this == o) {
            return true;
        }

        PaymentMethod rhs = (PaymentMethod) o;

        boolean this_present_id = isSetId();
        boolean that_present_id = rhs.isSetId();
        // Fields unset on both sides are skipped entirely, so leftover values in unset primitives
        // never affect the result.
        if (this_present_id || that_present_id) {
            if (!(this_present_id && that_present_id)) {
                return false;
            }

            if (this.id != rhs.id) {
                return false;
            }
        }

        boolean this_present_commerceServiceType = isSetCommerceServiceType();
        boolean that_present_commerceServiceType = rhs.isSetCommerceServiceType();
        if (this_present_commerceServiceType || that_present_commerceServiceType) {
            if (!(this_present_commerceServiceType && that_present_commerceServiceType)) {
                return false;
            }

            // Reached only when both sides are non-null, so this dereference cannot hit a null.
            if (!this.commerceServiceType.equals(rhs.commerceServiceType)) {
                return false;
            }
        }

        boolean this_present_cardType = isSetCardType();
        boolean that_present_cardType = rhs.isSetCardType();
        if (this_present_cardType || that_present_cardType) {
            if (!(this_present_cardType && that_present_cardType)) {
                return false;
            }

            if (!this.cardType.equals(rhs.cardType)) {
                return false;
            }
        }

        boolean this_present_displayInfo = isSetDisplayInfo();
        boolean that_present_displayInfo = rhs.isSetDisplayInfo();
        if (this_present_displayInfo || that_present_displayInfo) {
            if (!(this_present_displayInfo && that_present_displayInfo)) {
                return false;
            }

            if (!this.displayInfo.equals(rhs.displayInfo)) {
                return false;
            }
        }

        boolean this_present_expDate = isSetExpDate();
        boolean that_present_expDate = rhs.isSetExpDate();
        if (this_present_expDate || that_present_expDate) {
            if (!(this_present_expDate && that_present_expDate)) {
                return false;
            }

            if (this.expDate != rhs.expDate) {
                return false;
            }
        }

        boolean this_present_billingAddress = isSetBillingAddress();
        boolean that_present_billingAddress = rhs.isSetBillingAddress();
        if (this_present_billingAddress || that_present_billingAddress) {
            if (!(this_present_billingAddress && that_present_billingAddress)) {
                return false;
            }

            // Delegates to UserAddress.equals, so address comparison follows whatever rules that
            // class defines.
            if (!this.billingAddress.equals(rhs.billingAddress)) {
                return false;
            }
        }

        boolean this_present_defaultPaymentMethod = isSetDefaultPaymentMethod();
        boolean that_present_defaultPaymentMethod = rhs.isSetDefaultPaymentMethod();
        if (this_present_defaultPaymentMethod || that_present_defaultPaymentMethod) {
            if (!(this_present_defaultPaymentMethod && that_present_defaultPaymentMethod)) {
                return false;
            }

            if (this.defaultPaymentMethod != rhs.defaultPaymentMethod) {
                return false;
            }
        }

        boolean this_present_encryptedCard = isSetEncryptedCard();
        boolean that_present_encryptedCard = rhs.isSetEncryptedCard();
        if (this_present_encryptedCard || that_present_encryptedCard) {
            if (!(this_present_encryptedCard && that_present_encryptedCard)) {
                return false;
            }

            if (!this.encryptedCard.equals(rhs.encryptedCard)) {
                return false;
            }
        }

        boolean this_present_tokenId = isSetTokenId();
        boolean that_present_tokenId = rhs.isSetTokenId();
        if (this_present_tokenId || that_present_tokenId) {
            if (!(this_present_tokenId && that_present_tokenId)) {
                return false;
            }

            if (!this.tokenId.equals(rhs.tokenId)) {
                return false;
            }
        }

        boolean this_present_updated = isSetUpdated();
        boolean that_present_updated = rhs.isSetUpdated();
        if (this_present_updated || that_present_updated) {
            if (!(this_present_updated && that_present_updated)) {
                return false;
            }

            if (this.updated != rhs.updated) {
                return false;
            }
        }

        return true;
    }

    public UserAddress getBillingAddress() {
        return this.billingAddress;
    }

    public String getCardType() {
        return this.cardType;
    }

    public CommerceServiceType getCommerceServiceType() {
        return this.commerceServiceType;
    }

    public String getDisplayInfo() {
        return this.displayInfo;
    }

    public String getEncryptedCard() {
        return this.encryptedCard;
    }

    /**
     * Returns the stored value even when isSetExpDate is false; in that case the value is the
     * default 0 or whatever was left after clearing the flag.
     */
    public long getExpDate() {
        return this.expDate;
    }

    public int getId() {
        return this.id;
    }

    public String getTokenId() {
        return this.tokenId;
    }

    public long getUpdated() {
        return this.updated;
    }

    /**
     * Like the other primitive getters, this cannot tell "false" apart from "never set"; check
     * isSetDefaultPaymentMethod for that.
     */
    public boolean isDefaultPaymentMethod() {
        return this.defaultPaymentMethod;
    }

    /**
     * For object fields, presence simply means non-null, so passing null to a setter also marks
     * that field unset.
     */
    public boolean isSetBillingAddress() {
        return this.billingAddress != null;
    }

    public boolean isSetCardType() {
        return this.cardType != null;
    }

    public boolean isSetCommerceServiceType() {
        return this.commerceServiceType != null;
    }

    /**
     * For primitive fields, presence comes only from the flag and never from the value.
     */
    public boolean isSetDefaultPaymentMethod() {
        return this.__isset_vector[2];
    }

    public boolean isSetDisplayInfo() {
        return this.displayInfo != null;
    }

    public boolean isSetEncryptedCard() {
        return this.encryptedCard != null;
    }

    public boolean isSetExpDate() {
        return this.__isset_vector[1];
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    public boolean isSetTokenId() {
        return this.tokenId != null;
    }

    public boolean isSetUpdated() {
        return this.__isset_vector[3];
    }

    /**
     * Reads fields until the STOP marker, in whatever order the stream supplies them. Fields that
     * are absent from the stream keep their current values, because read does not reset the object
     * first. Reading into a reused instance therefore mixes old and new data.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            } else {
                // Each case checks the wire type before reading. For example, id 5 arriving as a
                // STRING is skipped, so expDate and its flag stay unchanged rather than being read
                // as the wrong type.
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        this.id = iprot.readI32();
                        // Primitive reads must also raise their presence flag; without it, write
                        // and equals would treat the value just read as absent.
                        setIdIsSet(true);
                        break;
                    case (short) 2:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        // The enum is resolved from its integer through
                        // CommerceServiceType.findByValue, and the field is present exactly when
                        // that result is non-null.
                        this.commerceServiceType = CommerceServiceType.findByValue(iprot.readI32());
                        break;
                    case (short) 3:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        this.cardType = iprot.readString();
                        break;
                    case (short) 4:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        this.displayInfo = iprot.readString();
                        break;
                    case (short) 5:
                        if (field.type != TType.I64) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        this.expDate = iprot.readI64();
                        setExpDateIsSet(true);
                        break;
                    case (short) 6:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        // A fresh UserAddress is built and filled from the nested struct,
                        // replacing any previous address rather than merging into it.
                        this.billingAddress = new UserAddress();
                        this.billingAddress.read(iprot);
                        break;
                    case (short) 7:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        this.defaultPaymentMethod = iprot.readBool();
                        setDefaultPaymentMethodIsSet(true);
                        break;
                    case (short) 8:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        this.encryptedCard = iprot.readString();
                        break;
                    case (short) 9:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        this.tokenId = iprot.readString();
                        break;
                    case (short) 10:
                        if (field.type != TType.I64) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        this.updated = iprot.readI64();
                        setUpdatedIsSet(true);
                        break;
                    // Unknown field ids are consumed and discarded, so data from newer senders
                    // with extra fields still parses.
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // Must run for every field, including skipped ones, to keep the protocol aligned
                // before the next readFieldBegin.
                iprot.readFieldEnd();
            }
        }
        iprot.readStructEnd();
        return;
    }

    /**
     * Stores the reference as given, so the caller and this object share the same UserAddress.
     */
    public void setBillingAddress(UserAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    /**
     * For object fields, passing true does nothing; presence returns only when a non-null value is
     * assigned through the setter.
     */
    public void setBillingAddressIsSet(boolean value) {
        if (!value) {
            this.billingAddress = null;
        }
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardTypeIsSet(boolean value) {
        if (!value) {
            this.cardType = null;
        }
    }

    public void setCommerceServiceType(CommerceServiceType commerceServiceType) {
        this.commerceServiceType = commerceServiceType;
    }

    public void setCommerceServiceTypeIsSet(boolean value) {
        if (!value) {
            this.commerceServiceType = null;
        }
    }

    /**
     * Primitive setters raise their flag as well, so any value assigned this way, including false,
     * is then sent by write.
     */
    public void setDefaultPaymentMethod(boolean defaultPaymentMethod) {
        this.defaultPaymentMethod = defaultPaymentMethod;
        setDefaultPaymentMethodIsSet(true);
    }

    /**
     * Clearing the flag leaves the stored value in place; the getter still returns it, but write
     * and equals ignore it.
     */
    public void setDefaultPaymentMethodIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setDisplayInfo(String displayInfo) {
        this.displayInfo = displayInfo;
    }

    public void setDisplayInfoIsSet(boolean value) {
        if (!value) {
            this.displayInfo = null;
        }
    }

    public void setEncryptedCard(String encryptedCard) {
        this.encryptedCard = encryptedCard;
    }

    public void setEncryptedCardIsSet(boolean value) {
        if (!value) {
            this.encryptedCard = null;
        }
    }

    public void setExpDate(long expDate) {
        this.expDate = expDate;
        setExpDateIsSet(true);
    }

    /**
     * Can mark expDate present without assigning it, in which case write sends the default 0.
     */
    public void setExpDateIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setId(int id) {
        this.id = id;
        setIdIsSet(true);
    }

    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTokenIdIsSet(boolean value) {
        if (!value) {
            this.tokenId = null;
        }
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        setUpdatedIsSet(true);
    }

    public void setUpdatedIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    /**
     * Writes fields in ascending id order and only those that isSet reports present, then the STOP
     * marker that read looks for. Because present object fields are non-null, none of the
     * dereferences below can hit a null.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI32(this.id);
            oprot.writeFieldEnd();
        }
        if (isSetCommerceServiceType()) {
            oprot.writeFieldBegin(COMMERCE_SERVICE_TYPE_FIELD_DESC);
            // The enum is sent as its integer value, which read maps back through findByValue.
            oprot.writeI32(this.commerceServiceType.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetCardType()) {
            oprot.writeFieldBegin(CARD_TYPE_FIELD_DESC);
            oprot.writeString(this.cardType);
            oprot.writeFieldEnd();
        }
        if (isSetDisplayInfo()) {
            oprot.writeFieldBegin(DISPLAY_INFO_FIELD_DESC);
            oprot.writeString(this.displayInfo);
            oprot.writeFieldEnd();
        }
        if (isSetExpDate()) {
            oprot.writeFieldBegin(EXP_DATE_FIELD_DESC);
            oprot.writeI64(this.expDate);
            oprot.writeFieldEnd();
        }
        if (isSetBillingAddress()) {
            oprot.writeFieldBegin(BILLING_ADDRESS_FIELD_DESC);
            // The nested address writes its own struct header and stop marker inside this field.
            this.billingAddress.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetDefaultPaymentMethod()) {
            oprot.writeFieldBegin(DEFAULT_PAYMENT_METHOD_FIELD_DESC);
            oprot.writeBool(this.defaultPaymentMethod);
            oprot.writeFieldEnd();
        }
        if (isSetEncryptedCard()) {
            oprot.writeFieldBegin(ENCRYPTED_CARD_FIELD_DESC);
            oprot.writeString(this.encryptedCard);
            oprot.writeFieldEnd();
        }
        if (isSetTokenId()) {
            oprot.writeFieldBegin(TOKEN_ID_FIELD_DESC);
            oprot.writeString(this.tokenId);
            oprot.writeFieldEnd();
        }
        if (isSetUpdated()) {
            oprot.writeFieldBegin(UPDATED_FIELD_DESC);
            oprot.writeI64(this.updated);
            oprot.writeFieldEnd();
        }
        // Omitting the stop marker would leave a reader looping past the end of this struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Copies presence flags first, then the field values. Strings and the enum are shared because
     * they are immutable, while billingAddress is duplicated through the UserAddress copy
     * constructor, so later changes to the source address do not reach the copy.
     */
    public PaymentMethod(PaymentMethod other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector,
                0, other.__isset_vector.length);
        // Primitives are copied whether or not their flag is set; the flags copied above decide
        // whether these values count as present.
        this.id = other.id;
        if (other.isSetCommerceServiceType()) {
            this.commerceServiceType = other.commerceServiceType;
        }
        if (other.isSetCardType()) {
            this.cardType = other.cardType;
        }
        if (other.isSetDisplayInfo()) {
            this.displayInfo = other.displayInfo;
        }
        this.expDate = other.expDate;
        if (other.isSetBillingAddress()) {
            // Runs only when the source address is non-null, so the copy constructor is never
            // handed null.
            this.billingAddress = new UserAddress(other.billingAddress);
        }
        this.defaultPaymentMethod = other.defaultPaymentMethod;
        if (other.isSetEncryptedCard()) {
            this.encryptedCard = other.encryptedCard;
        }
        if (other.isSetTokenId()) {
            this.tokenId = other.tokenId;
        }
        this.updated = other.updated;
    }
}
