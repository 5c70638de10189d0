/*
 * Stores note content as an optional text string plus an optional raw byte array, and moves both
 * to and from a Thrift protocol. Set means non-null for both fields, and neither is required,
 * since read and write perform no validation. Both use the STRING wire type: the byte array goes
 * through readBytes and writeBinary, and write emits the fields in id order, 1 then 2.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class EnhancedNoteContent implements TBase<EnhancedNoteContent> {
    public static final TField CONTENT_FIELD_DESC;
    public static final TField RTE_CONTENT_FIELD_DESC;
    public static final TStruct STRUCT_DESC;
    private String content;
    /**
     * The setter stores and the getter returns this very array, so callers sharing it see each
     * other's changes; only the copy constructor makes a separate copy.
     */
    private byte[] rteContent;
    
    static {
        STRUCT_DESC = new TStruct("EnhancedNoteContent");
        CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short)1);
        RTE_CONTENT_FIELD_DESC = new TField("rteContent", TType.STRING, (short)2);
    }
    
    public EnhancedNoteContent() {
    }
    
    /**
     * Allocates a new array of the source's length and copies every byte into it, so the copy and
     * the original no longer share rteContent; the string is shared, which is harmless because
     * strings are immutable.
     */
    public EnhancedNoteContent(final EnhancedNoteContent enhancedNoteContent) {
        if (enhancedNoteContent.isSetContent()) {
            this.content = enhancedNoteContent.content;
        }
        if (enhancedNoteContent.isSetRteContent()) {
            System.arraycopy(enhancedNoteContent.rteContent, 0, this.rteContent = new byte[enhancedNoteContent.rteContent.length], 0, enhancedNoteContent.rteContent.length);
        }
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof EnhancedNoteContent)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final EnhancedNoteContent enhancedNoteContent = (EnhancedNoteContent)o;
        final boolean thisSetContent = this.isSetContent();
        final boolean thatSetContent = enhancedNoteContent.isSetContent();
        if (thisSetContent || thatSetContent) {
            if (!thisSetContent || !thatSetContent) {
                return false;
            }
            if (!this.content.equals(enhancedNoteContent.content)) {
                return false;
            }
        }
        // Byte arrays have no value-based equals of their own, so their contents are compared
        // through TBaseHelper.compareTo, where 0 means equal.
        final boolean thisSetRteContent = this.isSetRteContent();
        final boolean thatSetRteContent = enhancedNoteContent.isSetRteContent();
        if (thisSetRteContent || thatSetRteContent) {
            if (!thisSetRteContent || !thatSetRteContent) {
                return false;
            }
            if (TBaseHelper.compareTo(this.rteContent, enhancedNoteContent.rteContent) != 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns 0 for every instance, which keeps equal objects on equal hashes.
     */
    @Override
    public int hashCode() {
        return 0;
    }
    
    public String getContent() {
        return this.content;
    }
    
    public byte[] getRteContent() {
        return this.rteContent;
    }
    
    public boolean isSetContent() {
        return this.content != null;
    }
    
    public boolean isSetRteContent() {
        return this.rteContent != null;
    }
    
    /**
     * Fields absent from the stream keep their earlier values. Id 2 is read as raw bytes even
     * though its wire type is STRING, and any id or type that does not match is skipped.
     */
    @Override
    public void read(final TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            final TField field = tProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                default: {
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
                }
                case 1: {
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.content = tProtocol.readString();
                    break;
                }
                case 2: {
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.rteContent = tProtocol.readBytes();
                    break;
                }
            }
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
    }
    
    public void setContent(final String content) {
        this.content = content;
    }
    
    public void setContentIsSet(final boolean value) {
        if (!value) {
            this.content = null;
        }
    }
    
    public void setRteContent(final byte[] rteContent) {
        this.rteContent = rteContent;
    }
    
    /**
     * Only false does anything, dropping the array; true cannot mark the field set without a
     * value. setContentIsSet above works the same way.
     */
    public void setRteContentIsSet(final boolean value) {
        if (!value) {
            this.rteContent = null;
        }
    }
    
    /**
     * Writes only the set fields, content as text and rteContent as binary, then the stop marker
     * that lets read end its loop.
     */
    @Override
    public void write(final TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(EnhancedNoteContent.STRUCT_DESC);
        if (this.isSetContent()) {
            tProtocol.writeFieldBegin(EnhancedNoteContent.CONTENT_FIELD_DESC);
            tProtocol.writeString(this.content);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetRteContent()) {
            tProtocol.writeFieldBegin(EnhancedNoteContent.RTE_CONTENT_FIELD_DESC);
            tProtocol.writeBinary(this.rteContent);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
