/*
 * Holds a request made of two optional strings, a workspace guid and a profile, and converts it to
 * and from a Thrift protocol. A field counts as set when it is non-null. write emits the set
 * fields in id order (workspace guid as 1, profile as 2), then a stop marker, and read fills them
 * by id until that marker. equals compares the strings under the same set rule.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RecommendationRequest implements TBase<RecommendationRequest>
{
    public static final TStruct STRUCT_DESC;
    public static final TField WORKSPACE_GUID_FIELD_DESC;
    public static final TField PROFILE_FIELD_DESC;
    /**
     * Declared in a different order than the ids. The wire order comes from write and the
     * descriptors, not from the order of these fields.
     */
    private String profile;
    private String workspaceGuid;
    
    public RecommendationRequest() {
    }
    
    @Override
    public boolean equals(final Object o) {
        // A null argument fails instanceof, so the result is false.
        if (!(o instanceof RecommendationRequest)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final RecommendationRequest recommendationRequest = (RecommendationRequest)o;
        // Passes when neither request has a workspace guid, or both have equal strings; a guid set
        // on only one side returns false.
        checkWorkspaceGuid: {
            if (!this.isSetWorkspaceGuid() && !recommendationRequest.isSetWorkspaceGuid()) {
                break checkWorkspaceGuid;
            }
            if (this.isSetWorkspaceGuid() && recommendationRequest.isSetWorkspaceGuid()) {
                if (this.workspaceGuid.equals(recommendationRequest.workspaceGuid)) {
                    break checkWorkspaceGuid;
                }
            }
            return false;
        }
        checkProfile: {
            if (!this.isSetProfile() && !recommendationRequest.isSetProfile()) {
                break checkProfile;
            }
            if (this.isSetProfile() && recommendationRequest.isSetProfile()) {
                if (this.profile.equals(recommendationRequest.profile)) {
                    break checkProfile;
                }
            }
            return false;
        }
        return true;
    }
    
    public String getProfile() {
        return this.profile;
    }
    
    public String getWorkspaceGuid() {
        return this.workspaceGuid;
    }
    
    @Override
    public int hashCode() {
        // Constant for all instances, which stays consistent with equals.
        return 0;
    }
    
    public boolean isSetProfile() {
        return this.profile != null;
    }
    
    public boolean isSetWorkspaceGuid() {
        return this.workspaceGuid != null;
    }
    
    @Override
    public void read(final TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            // Loops over field headers until the stop marker; fields missing from the input keep
            // any value this object already had.
            final TField fieldBegin = tProtocol.readFieldBegin();
            if (fieldBegin.type == TType.STOP) {
                break;
            }
            switch (fieldBegin.id) {
                default:
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 1:
                    // Id 1 is read as a string only when its type is STRING. An id 1 sent as
                    // another type is skipped, and workspaceGuid stays as it was.
                    if (fieldBegin.type == TType.STRING) {
                        this.workspaceGuid = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 2:
                    if (fieldBegin.type == TType.STRING) {
                        this.profile = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
            }
            // Runs after both matched and skipped fields so the protocol's field framing stays
            // balanced.
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
    }
    
    public void setProfile(final String profile) {
        this.profile = profile;
    }
    
    /**
     * false clears the value to null; true does nothing, because set means non-null for a string
     * field.
     */
    public void setProfileIsSet(final boolean b) {
        if (!b) {
            this.profile = null;
        }
    }
    
    public void setWorkspaceGuid(final String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }
    
    public void setWorkspaceGuidIsSet(final boolean b) {
        if (!b) {
            this.workspaceGuid = null;
        }
    }
    
    @Override
    public void write(final TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(RecommendationRequest.STRUCT_DESC);
        // An unset guid is left out of the output instead of being written, so readers see it as
        // absent.
        if (this.isSetWorkspaceGuid()) {
            tProtocol.writeFieldBegin(RecommendationRequest.WORKSPACE_GUID_FIELD_DESC);
            tProtocol.writeString(this.workspaceGuid);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetProfile()) {
            tProtocol.writeFieldBegin(RecommendationRequest.PROFILE_FIELD_DESC);
            tProtocol.writeString(this.profile);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
    
    static {
        STRUCT_DESC = new TStruct("RecommendationRequest");
        // These ids must match the case labels in read for a round trip to restore both strings.
        WORKSPACE_GUID_FIELD_DESC = new TField("workspaceGuid", TType.STRING, (short)1);
        PROFILE_FIELD_DESC = new TField("profile", TType.STRING, (short)2);
    }
}
