/*
 * Holds a tile record (name and content strings, a double height multiplier and a boolean layout
 * flag) and reads and writes it as a Thrift struct. The strings count as present when non-null.
 * The double and the boolean keep their presence in a two-slot flag array that the setters, read
 * and the copy constructor update together with the values. write emits only present fields in id
 * order, read restores them and raises the flags, and equals compares both presence and value.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class SlottedTile implements TBase<SlottedTile> {
    public static final TStruct STRUCT_DESC = new TStruct("SlottedTile");
    public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
    public static final TField HEIGHT_MULTIPLIER_FIELD_DESC = new TField("heightMultiplier", TType.DOUBLE, (short) 2);
    public static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short) 4);
    /**
     * Field ids differ from declaration order: layoutContrarial is id 3 and content is id 4, and
     * write follows the ids.
     */
    public static final TField LAYOUT_CONTRARIAL_FIELD_DESC = new TField("layoutContrarial", TType.BOOL, (short) 3);
    /**
     * Slot 1 of __isset_vector holds the layout flag and slot 0 the height multiplier; the isSet
     * and IsSet accessors use the literals 0 and 1, so these constants must match them.
     */
    public static final int __LAYOUTCONTRARIAL_ISSET_ID = 1;
    public static final int __HEIGHTMULTIPLIER_ISSET_ID = 0;
    private String name;
    private double heightMultiplier;
    private String content;
    private boolean layoutContrarial;
    private boolean[] __isset_vector = new boolean[2];

    public SlottedTile() {
    }

    /**
     * Copies both flags, then the values. The primitives are copied without checks because the
     * copied flags decide whether they count, and the strings are shared because they are
     * immutable.
     */
    public SlottedTile(SlottedTile other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetName()) {
            this.name = other.name;
        }
        this.heightMultiplier = other.heightMultiplier;
        if (other.isSetContent()) {
            this.content = other.content;
        }
        this.layoutContrarial = other.layoutContrarial;
    }

    /**
     * A field present on only one side makes the tiles unequal, and a field absent on both sides
     * counts as equal. The double is compared with !=, so two NaN multipliers are never equal,
     * while 0.0 and -0.0 are.
     */
    public boolean equals(Object that) {
        if (that == null || !(that instanceof SlottedTile)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SlottedTile otherTile = (SlottedTile) that;
        boolean thisname = isSetName();
        boolean thatname = otherTile.isSetName();
        if ((thisname || thatname) && (!thisname || !thatname || !this.name.equals(otherTile.name))) {
            return false;
        }
        boolean thisheightMultiplier = isSetHeightMultiplier();
        boolean thatheightMultiplier = otherTile.isSetHeightMultiplier();
        if ((thisheightMultiplier || thatheightMultiplier) && (!thisheightMultiplier || !thatheightMultiplier || this.heightMultiplier != otherTile.heightMultiplier)) {
            return false;
        }
        boolean thiscontent = isSetContent();
        boolean thatcontent = otherTile.isSetContent();
        if ((thiscontent || thatcontent) && (!thiscontent || !thatcontent || !this.content.equals(otherTile.content))) {
            return false;
        }
        boolean thislayoutContrarial = isSetLayoutContrarial();
        boolean thatlayoutContrarial = otherTile.isSetLayoutContrarial();
        if ((thislayoutContrarial || thatlayoutContrarial) && (!thislayoutContrarial || !thatlayoutContrarial || this.layoutContrarial != otherTile.layoutContrarial)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same constant for every instance, which stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public String getContent() {
        return this.content;
    }

    public double getHeightMultiplier() {
        return this.heightMultiplier;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the stored value even when its flag is false, so only isSetLayoutContrarial tells a
     * false that was set from one never set.
     */
    public boolean isLayoutContrarial() {
        return this.layoutContrarial;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    public boolean isSetHeightMultiplier() {
        return this.__isset_vector[0];
    }

    public boolean isSetLayoutContrarial() {
        return this.__isset_vector[1];
    }

    public boolean isSetName() {
        return this.name != null;
    }

    /**
     * Loops over fields until STOP and dispatches on id. A wrong type or an unknown id is skipped
     * so that the stream stays aligned. Fields not in the input keep their earlier values, because
     * nothing is reset first.
     */
    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.name = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.DOUBLE) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.heightMultiplier = iprot.readDouble();
                        // The flag must be raised with the value; otherwise write would leave the
                        // multiplier out and equals would ignore it.
                        setHeightMultiplierIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.layoutContrarial = iprot.readBool();
                        setLayoutContrarialIsSet(true);
                        break;
                    }
                case 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.content = iprot.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }
    }

    public void setHeightMultiplier(double heightMultiplier) {
        this.heightMultiplier = heightMultiplier;
        setHeightMultiplierIsSet(true);
    }

    /**
     * Clearing the flag keeps the stored double but removes it from write and equals.
     */
    public void setHeightMultiplierIsSet(boolean __value) {
        this.__isset_vector[0] = __value;
    }

    public void setLayoutContrarial(boolean layoutContrarial) {
        this.layoutContrarial = layoutContrarial;
        setLayoutContrarialIsSet(true);
    }

    public void setLayoutContrarialIsSet(boolean __value) {
        this.__isset_vector[1] = __value;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Passing true does nothing, because name presence is only its being non-null.
     */
    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    /**
     * Writes the present fields in id order (name, multiplier, layout flag, content) and then the
     * stop marker that ends the reader's loop; unset primitives are left out even though they hold
     * a value.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (isSetHeightMultiplier()) {
            oprot.writeFieldBegin(HEIGHT_MULTIPLIER_FIELD_DESC);
            oprot.writeDouble(this.heightMultiplier);
            oprot.writeFieldEnd();
        }
        if (isSetLayoutContrarial()) {
            oprot.writeFieldBegin(LAYOUT_CONTRARIAL_FIELD_DESC);
            oprot.writeBool(this.layoutContrarial);
            oprot.writeFieldEnd();
        }
        if (isSetContent()) {
            oprot.writeFieldBegin(CONTENT_FIELD_DESC);
            oprot.writeString(this.content);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
