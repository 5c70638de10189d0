/*
 * Holds an HLO_Request element whose User and Pass children start empty. Each child has one
 * accessor over the path RMP/HLO_Request/child. Get methods call it with null and Set methods with
 * the new value, and a Set reports success when the accessor returns non-null.
 */
package com.evernote.ink.rfremote;

/**
 * RMPHloRq.java
 * Represents a <HLO_Request> element.
 *
 */
public class RMPHloRq  extends RMP {

    public final static String HRq_User_Tag = "User";
    public final static String HRq_Pass_Tag = "Pass";

    public RMPHloRq()
    {
        super();
        String hloRq = OTag("HLO_Request") +
                            OTag(HRq_User_Tag) + CTag(HRq_User_Tag) +
                            OTag(HRq_Pass_Tag) + CTag(HRq_Pass_Tag) +
                       CTag("HLO_Request");
        DocRootTag = "HLO_Request";
        SetDoc(hloRq);
    }

    public String GetUserID() {
        return UserID(null);
    }

    public String GetUserPass() {
        return UserPass(null);
    }

    /**
     * SetUserID(null) makes the very call GetUserID makes, so it equals GetUserID() != null.
     */
    public boolean SetUserID(String UserID)
    {
        return (UserID(UserID) != null);
    }

    public boolean SetUserPass(String UserPass)
    {
        return (UserPass(UserPass) != null);
    }

    public final String UserID(String UserID)
    {
        return SpliceTagValue( new String[] { "RMP", "HLO_Request", HRq_User_Tag }, UserID, 0);
    }

    public final String UserPass(String UserPass)
    {
        return SpliceTagValue( new String[] { "RMP", "HLO_Request", HRq_Pass_Tag }, UserPass, 0);
    }
}
