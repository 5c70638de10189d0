/*
 * Holds one shipment line, a sku string and an integer quantity, and moves it to and from a Thrift
 * protocol stream. write sends the sku as field 1 and the quantity as field 2, each only when
 * present, and read reverses this by switching on field ids. The sku counts as present when
 * non-null, while the quantity uses a flag because its default of 0 is also a valid count. equals
 * and the copy constructor follow the same presence rules.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class ShipmentItem implements TBase<ShipmentItem> {
    /**
     * Index of the quantity flag in __isset_vector; isSetQuantity and setQuantityIsSet use the
     * literal 0 directly.
     */
    public static final int __QUANTITY_ISSET_ID = 0;
    public static final TStruct STRUCT_DESC = new TStruct("ShipmentItem");
    public static final TField QUANTITY_FIELD_DESC = new TField("quantity", TType.I32, (short) 2);
    public static final TField SKU_FIELD_DESC = new TField("sku", TType.STRING, (short) 1);
    /**
     * A single flag, because quantity is the only primitive field here.
     */
    private boolean[] __isset_vector = new boolean[1];
    private int quantity;
    private String sku;

    public ShipmentItem() {
    }

    /**
     * The same constant for every instance; this stays consistent with equals, but all instances
     * share one hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ShipmentItem)) {
            return false;
        }

        if (this == o) {
            return true;
        }

        ShipmentItem rhs = (ShipmentItem) o;

        boolean this_present_sku = isSetSku();
        boolean that_present_sku = rhs.isSetSku();
        // Items are equal only when both fields match in presence and, where present, in value.
        // For example, a quantity explicitly set to 0 does not equal a quantity that was never
        // set.
        if (this_present_sku || that_present_sku) {
            if (!(this_present_sku && that_present_sku)) {
                return false;
            }

            if (!this.sku.equals(rhs.sku)) {
                return false;
            }
        }

        boolean this_present_quantity = isSetQuantity();
        boolean that_present_quantity = rhs.isSetQuantity();
        if (this_present_quantity || that_present_quantity) {
            if (!(this_present_quantity && that_present_quantity)) {
                return false;
            }

            if (this.quantity != rhs.quantity) {
                return false;
            }
        }

        return true;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getSku() {
        return this.sku;
    }

    public boolean isSetQuantity() {
        return this.__isset_vector[0];
    }

    public boolean isSetSku() {
        return this.sku != null;
    }

    /**
     * Fields absent from the stream keep their current values, and unknown ids or mismatched types
     * are skipped. For example, field 2 sent as a STRING leaves quantity and its flag unchanged.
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
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        this.sku = iprot.readString();
                        break;
                    case (short) 2:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }

                        this.quantity = iprot.readI32();
                        // Without this flag the quantity just read would be dropped by write and
                        // ignored by equals.
                        setQuantityIsSet(true);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }
        iprot.readStructEnd();
        return;
    }

    /**
     * Any value, including 0 or a negative number, is stored and marked present; nothing here
     * checks the range.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        setQuantityIsSet(true);
    }

    public void setQuantityIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Only false has any effect: it clears sku to null. Passing true leaves the field as it is.
     */
    public void setSkuIsSet(boolean value) {
        if (!value) {
            this.sku = null;
        }
    }

    /**
     * Writes sku before quantity, then the stop marker that ends read's loop.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetSku()) {
            oprot.writeFieldBegin(SKU_FIELD_DESC);
            oprot.writeString(this.sku);
            oprot.writeFieldEnd();
        }
        if (isSetQuantity()) {
            oprot.writeFieldBegin(QUANTITY_FIELD_DESC);
            oprot.writeI32(this.quantity);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The flag is copied along with the quantity, so the copy reports the same presence; the sku
     * string is shared, which is harmless because strings are immutable.
     */
    public ShipmentItem(ShipmentItem other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetSku()) {
            this.sku = other.sku;
        }
        this.quantity = other.quantity;
    }
}
