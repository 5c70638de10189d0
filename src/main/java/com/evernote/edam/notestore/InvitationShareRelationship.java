/*
 * Holds one invitation-based share relationship as a Thrift struct of four optional fields, with
 * ids 1, 2, 3 and 5, and converts it to and from a TProtocol stream. The display name, recipient
 * identity and privilege count as present when they are non-null. The int sharerUserId uses a
 * one-slot boolean vector instead. read dispatches each incoming field by id until STOP, hands the
 * nested identity to UserIdentity.read, and turns the privilege int into a
 * ShareRelationshipPrivilegeLevel. write emits present fields in id order and ends with STOP, and
 * equals compares values only where presence matches.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.type.UserIdentity;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class InvitationShareRelationship implements TBase<InvitationShareRelationship> {

    public static final TStruct STRUCT_DESC = new TStruct("InvitationShareRelationship");
    public static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", TType.STRING, (short) 1);
    public static final TField RECIPIENT_USER_IDENTITY_FIELD_DESC = new TField("recipientUserIdentity", TType.STRUCT, (short) 2);
    public static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 3);
    /**
     * The id 5 here is what read's case 5 expects, so ids here and in read must change together.
     */
    public static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserId", TType.I32, (short) 5);
    public static final int __SHARERUSERID_ISSET_ID = 0;
    private String displayName;
    private UserIdentity recipientUserIdentity;
    private ShareRelationshipPrivilegeLevel privilege;
    private int sharerUserId;
    /**
     * Slot 0 is the single presence flag for sharerUserId, needed because an int cannot be null.
     */
    private boolean[] __isset_vector = new boolean[1];

    public boolean equals(Object that) {
        if (!(that instanceof InvitationShareRelationship)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        InvitationShareRelationship other = (InvitationShareRelationship) that;
        // Each field follows the same presence-then-value rule: a field absent on both sides is
        // not compared, and a field present on one side only makes the objects unequal.
        boolean thisPresent = isSetDisplayName();
        boolean thatPresent = other.isSetDisplayName();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            if (!displayName.equals(other.displayName)) {
                return false;
            }
        }
        thisPresent = isSetRecipientUserIdentity();
        thatPresent = other.isSetRecipientUserIdentity();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            // The nested struct is compared with UserIdentity's own equals.
            if (!recipientUserIdentity.equals(other.recipientUserIdentity)) {
                return false;
            }
        }
        thisPresent = isSetPrivilege();
        thatPresent = other.isSetPrivilege();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            if (!privilege.equals(other.privilege)) {
                return false;
            }
        }
        thisPresent = isSetSharerUserId();
        thatPresent = other.isSetSharerUserId();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            if (sharerUserId != other.sharerUserId) {
                return false;
            }
        }
        return true;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ShareRelationshipPrivilegeLevel getPrivilege() {
        return privilege;
    }

    public UserIdentity getRecipientUserIdentity() {
        return recipientUserIdentity;
    }

    public int getSharerUserId() {
        return sharerUserId;
    }

    /**
     * Returns the same 0 for every instance, which keeps hashCode consistent with equals for any
     * pair.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isSetDisplayName() {
        return displayName != null;
    }

    public boolean isSetPrivilege() {
        return privilege != null;
    }

    public boolean isSetRecipientUserIdentity() {
        return recipientUserIdentity != null;
    }

    public boolean isSetSharerUserId() {
        return __isset_vector[0];
    }

    /**
     * The case labels appear out of id order, but dispatch is by id, so neither the stream's field
     * order nor the order of the cases matters.
     */
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();
        do {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                protocol.readStructEnd();
                return;
            }
            switch (field.id) {
                default:
                    TProtocolUtil.skip(protocol, field.type);
                    break;

                case 2:
                    if (field.type == TType.STRUCT) {
                        // A new UserIdentity replaces any previous one before reading, and its
                        // read consumes the nested struct up to its own STOP.
                        recipientUserIdentity = new UserIdentity();
                        recipientUserIdentity.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 1:
                    if (field.type == TType.STRING) {
                        displayName = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 5:
                    if (field.type == TType.I32) {
                        sharerUserId = protocol.readI32();
                        setSharerUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 3:
                    if (field.type == TType.I32) {
                        // The wire value is an i32 that findByValue turns into a
                        // ShareRelationshipPrivilegeLevel. No isset flag is touched, because
                        // presence of privilege is the reference being non-null.
                        privilege = ShareRelationshipPrivilegeLevel.findByValue(protocol.readI32());
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;
            }
            protocol.readFieldEnd();
        } while (true);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Passing true does nothing; false clears the name so that write omits it.
     */
    public void setDisplayNameIsSet(boolean value) {
        if (!value) {
            displayName = null;
        }
    }

    public void setPrivilege(ShareRelationshipPrivilegeLevel privilege) {
        this.privilege = privilege;
    }

    public void setPrivilegeIsSet(boolean value) {
        if (!value) {
            privilege = null;
        }
    }

    public void setRecipientUserIdentity(UserIdentity recipientUserIdentity) {
        this.recipientUserIdentity = recipientUserIdentity;
    }

    public void setRecipientUserIdentityIsSet(boolean value) {
        if (!value) {
            recipientUserIdentity = null;
        }
    }

    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        setSharerUserIdIsSet(true);
    }

    /**
     * Sets only the flag. setSharerUserId calls it with true, and so does read after taking field
     * 5.
     */
    public void setSharerUserIdIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT_DESC);
        if (isSetDisplayName()) {
            protocol.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
            protocol.writeString(displayName);
            protocol.writeFieldEnd();
        }
        if (isSetRecipientUserIdentity()) {
            protocol.writeFieldBegin(RECIPIENT_USER_IDENTITY_FIELD_DESC);
            recipientUserIdentity.write(protocol);
            protocol.writeFieldEnd();
        }
        if (isSetPrivilege()) {
            protocol.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            // The privilege is written as the int returned by getValue, which read turns back into
            // a ShareRelationshipPrivilegeLevel through findByValue.
            protocol.writeI32(privilege.getValue());
            protocol.writeFieldEnd();
        }
        if (isSetSharerUserId()) {
            protocol.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
            protocol.writeI32(sharerUserId);
            protocol.writeFieldEnd();
        }
        // The STOP marker ends the reader's field loop; without it, read would keep consuming the
        // bytes that follow.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
