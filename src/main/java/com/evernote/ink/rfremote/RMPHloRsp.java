/*
 * Holds an HLO_Response element whose Receipt child carries a result attribute, initially empty,
 * and whose Session child starts empty. The result code lives in that attribute and is reached
 * with SpliceAttrValue. The result message is the Receipt text and the session ID is the Session
 * text, both reached with SpliceTagValue. Get methods pass null to the shared accessor, while Set
 * methods pass the value and report success on a non-null return.
 */
package com.evernote.ink.rfremote;

/**
 * RMPHloRsp.java
 * Represents a <HLO_Response> element.
 *
 */
public class RMPHloRsp  extends RMP {

    public final static String HRsp_Receipt_Tag = "Receipt";
    public final static String HRsp_Receipt_Attr = "result";
    public final static String HRsp_Session_Tag = "Session";

    public RMPHloRsp()
    {
        super();
        String hloRsp = OTag("HLO_Response") +
                            OTag(HRsp_Receipt_Tag, HRsp_Receipt_Attr, "") + CTag(HRsp_Receipt_Tag) +
                            OTag(HRsp_Session_Tag) + CTag(HRsp_Session_Tag) +
                        CTag("HLO_Response");
        DocRootTag = "HLO_Response";
        SetDoc(hloRsp);
    }

    public String GetResultCode() {
        return ResultCode(null);
    }

    public String GetResultMsg() {
        return ResultMsg(null);
    }

    public String GetSessionID() {
        return SessionID(null);
    }

    /**
     * The path names Receipt and then the result attribute, so the code and the message share one
     * element.
     */
    public final String ResultCode(String ResultCode)
    {
        return SpliceAttrValue(new String[] { "RMP", "HLO_Response", HRsp_Receipt_Tag, HRsp_Receipt_Attr }, ResultCode);
    }

    public final String ResultMsg(String ResultMsg)
    {
        return SpliceTagValue(new String[] { "RMP", "HLO_Response", HRsp_Receipt_Tag }, ResultMsg,0);
    }

    public final String SessionID(String SessionID)
    {
        return SpliceTagValue(new String[] { "RMP", "HLO_Response", HRsp_Session_Tag }, SessionID,0);
    }

    public boolean SetResultCode(String ResultCode)
    {
        return (ResultCode(ResultCode) != null);
    }

    public boolean SetResultMsg(String ResultMsg)
    {
        return (ResultMsg(ResultMsg) != null);
    }

    public boolean SetSessionID(String SessionID)
    {
        return (SessionID(SessionID) != null);
    }
}
