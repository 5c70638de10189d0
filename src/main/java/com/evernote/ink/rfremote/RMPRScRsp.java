package com.evernote.ink.rfremote;

// APIs for parsing and manipulating RMP RSc responses.
public class RMPRScRsp extends RMP
{
    public static final String RScRsp_Session_Tag = "Session";

    public static final String RScRsp_Receipt_Tag = "Receipt";
    
    public static final String RScRsp_Receipt_Attr = "res";

    public static final String RScRsp_Receipt_Not_Found_Msg = "Session not found";

    public static final String RScRsp_Receipt_Locked_Msg = "Session locked";

    // Create an empty RSc Response doc.
    public RMPRScRsp()
    {
        // The receipt code starts as "Err", so a new response reads as failed until SetReceiptCode
        // overwrites it. The session and receipt message start empty.
        String theDoc = OTag("RSc_Response") +
                OTag(RScRsp_Receipt_Tag, RScRsp_Receipt_Attr, "Err") +
                CTag(RScRsp_Receipt_Tag) +
                OTag(RScRsp_Session_Tag) +
                CTag(RScRsp_Session_Tag) +
            CTag("RSc_Response");
        DocRootTag = "RSc_Response";
        SetDoc(theDoc);
    }

    // Get result count in the top-level doc.
    // Returns count of 'RSc_Result' tags;
    //  returns zero if no results.
    public int GetNumResults()
    {
        int numResults = 0;
        int rspPos;
        if (D == null)
        {
            return numResults;
        }
        // Every lookup needs an "RMP" tag with "RSc_Response" after it. If either is missing, the
        // count is zero.
        rspPos = D.indexOf(STag("RMP"), 0);
        if (rspPos < 0)
        {
            return numResults;
        }
        rspPos = D.indexOf(STag("RSc_Response"), rspPos);
        if (rspPos < 0)
        {
            return numResults;
        }
        while (rspPos < D.length())
        {
            // The "+ 1" moves past the previous match, so each start tag is counted once. The
            // first search begins just past the RSc_Response start tag. Every RSc_Result after
            // that point counts, wherever it sits.
            rspPos = D.indexOf(STag("RSc_Result"), rspPos + 1);
            if (rspPos < 0)
            {
                break;
            }
            numResults++;
        }
        return numResults;
    }

    // Get the result doc at the given index.
    // 'result' is set to null if not found.
    public RMPRScRspRes GetResultByNum(int index)
    {
        int resPos;
        int scanIndex = 0;
        RMPRScRspRes res = null;
        if (D == null)
        {
            return res;
        }
        resPos = D.indexOf(STag("RMP"), 0);
        if (resPos < 0)
        {
            return res;
        }
        resPos = D.indexOf(STag("RSc_Response"), resPos);
        if (resPos < 0)
        {
            return res;
        }
        // index is zero-based and scanIndex counts the matches seen so far. A negative or
        // too-large index scans to the end and returns null.
        for (; resPos < D.length(); scanIndex++)
        {
            resPos = D.indexOf(STag("RSc_Result"), resPos + 1);
            if (resPos < 0)
            {
                // No more
                return res;
            }
            else if (scanIndex == index)
            {
                // Found it, find tail tag
                int endPos = D.indexOf(CTag("RSc_Result"), resPos);
                if (endPos < 0)
                {
                    return res;
                }
                // The slice runs from the result's start tag through the '>' of its closing tag,
                // so the child doc holds the whole element.
                endPos = D.indexOf(">", endPos);
                if (endPos < 0)
                {
                    return res;
                }
                res = new RMPRScRspRes();
                // The child is a separate doc, so edits made through it do not change this
                // response.
                res.SetDoc(D.substring(resPos, endPos + 1));
                break;
            }
        }
        return res;
    }

    // Get the result doc with the given ID.
    // Returns null if not found.
    public RMPRScRspRes GetResultById(String resId)
    {
        int resPos;
        RMPRScRspRes res = null;
        if (D == null)
        {
            return res;
        }
        resPos = D.indexOf(STag("RMP"), 0);
        if (resPos < 0)
        {
            return res;
        }
        resPos = D.indexOf(STag("RSc_Response"), resPos);
        if (resPos < 0)
        {
            return res;
        }
        while (resPos < D.length())
        {
            // Find the result
            resPos = D.indexOf(STag("RSc_Result"), resPos);
            if (resPos < 0)
            {
                // No more
                return res;
            }
            // Check for ID
            int idPos = D.indexOf("\"", resPos + 1);
            if (idPos < 0)
            {
                return res;
            }
            int endPos = D.indexOf("\"", idPos + 1);
            if (endPos < 0)
            {
                return res;
            }
            String foundId = D.substring(idPos + 1, endPos);
            if (resId.equals(foundId))
            {
                // Found it, find tail tag
                endPos = D.indexOf(CTag("RSc_Result"), resPos);
                if (endPos < 0)
                {
                    return res;
                }
                endPos = D.indexOf(">", endPos);
                if (endPos < 0)
                {
                    return res;
                }
                res = new RMPRScRspRes();
                res.SetDoc(D.substring(resPos, endPos + 1));
                break;
            }
            // Continue after this result's ID
            resPos = endPos;
        }
        return res;
    }

    // Add result to the end of this doc.
    // Intended to aid in creating rsc
    // response messages.
    public boolean AddNewResult(RMPRScRspRes rscRspRes)
    {
        boolean result = false;
        if (D == null)
        {
            return result;
        }
        int rspPos = D.indexOf(STag("RMP"), 0);
        if (rspPos < 0)
        {
            return result;
        }
        // The new result goes just before the first closing RSc_Response tag after "RMP". It lands
        // after Receipt, Session and earlier results, so GetResultByNum order matches insertion
        // order. If either tag is missing, the doc is unchanged and false is returned. rscRspRes
        // must be non-null.
        rspPos = D.indexOf(CTag("RSc_Response"), rspPos);
        if (rspPos >= 0)
        {
            D = D.substring(0, rspPos) +
                rscRspRes.GetDocTag() +
                D.substring(rspPos, D.length());
            result = true;
        }
        return result;
    }

    // Get/Set RSc Response Session ID.
    // Get returns null on failure.
    // Set returns error(false) or success.
    public String GetSessionID() { return SessionID(null); }
    public boolean SetSessionID(String str) { return SessionID(str) != null; }
    /**
     * A null argument reads the value and a non-null one writes it. The Set wrappers count any
     * non-null return as success.
     */
    public final String SessionID(String str)
    {
        String[] tagArray = { "RMP", "RSc_Response", RScRsp_Session_Tag };
        return SpliceTagValue(tagArray, str, 0);
    }

    // Get/Set RMP receipt code.
    // Get returns null on failure.
    // Set returns error(false) or success.
    public String GetReceiptCode() { return ReceiptCode(null); }
    public boolean SetReceiptCode(String str) { return ReceiptCode(str) != null; }
    /**
     * The code lives in the "res" attribute of the Receipt tag. The receipt message is the text of
     * that same tag.
     */
    public final String ReceiptCode(String str)
    {
        String[] nameArray = { "RMP", "RSc_Response", RScRsp_Receipt_Tag, RScRsp_Receipt_Attr };
        return SpliceAttrValue(nameArray, str);
    }

    // Get/Set RMP receipt message.
    // Get returns null on failure.
    // Set returns error(false) or success.
    public String GetReceiptMsg() { return ReceiptMsg(null); }
    public boolean SetReceiptMsg(String str) { return ReceiptMsg(str) != null; }
    public final String ReceiptMsg(String str)
    {
        String[] tagArray = { "RMP", "RSc_Response", RScRsp_Receipt_Tag };
        return SpliceTagValue(tagArray, str, 0);
    }
}
