package com.evernote.ink.rfremote;

// APIs for parsing and manipulating RMP RSc response results.
public class RMPRScRspRes extends RMP
{
    public static final String RScRsp_Res_Attr = "id";

    public static final String RScRsp_Res_Als_Tag = "Aliases";

    public static final String RScRsp_Res_Conf_Tag = "Conf";

    public static final String RScRsp_Res_Alt_Tag = "Alt";

    public static final String RScRsp_Res_Alt_T_Tag = "T";

    public static final String RScRsp_Res_Alt_W_Tag = "W";

    // Create an empty RSc Response Result.
    public RMPRScRspRes()
    {
        // A new result starts with id "0", empty Aliases and Conf, and no Alt entries until
        // AddAlternative adds them.
        String theDoc = OTag("RSc_Result", RScRsp_Res_Attr, "0") +
            OTag(RScRsp_Res_Als_Tag) +
            CTag(RScRsp_Res_Als_Tag) +
            OTag(RScRsp_Res_Conf_Tag) +
            CTag(RScRsp_Res_Conf_Tag) +
            CTag("RSc_Result");
        DocRootTag = "RSc_Result";
        SetDoc(theDoc);
    }

    // Get/Set Scoring result ID (attr).
    // Get returns null on failure.
    // Set returns error(false) or success.
    public String GetResID() { return ResID(null); }
    public boolean SetResID(String str) { return ResID(str) != null; }
    public final String ResID(String str)
    {
        String[] nameArray = { "RSc_Result", RScRsp_Res_Attr };
        return SpliceAttrValue(nameArray, str);
    }

    // Get/Set Scoring result confidence value.
    // Get returns 0 on failure.
    // Set returns false on failure.
    public int GetConfidence()
    {
        // 0 comes back for a missing, empty or non-numeric value as well as for a stored zero, so
        // callers cannot tell these apart.
        int conf = 0;
        String confStr = Confidence(null);
        if (confStr != null && confStr.length() > 0)
        {
            try
            {
                conf = Integer.parseInt(confStr);
            }
            catch (NumberFormatException nfe)
            {
                // swallow
            }
        }
        return conf;
    }
    /**
     * The value is stored as a decimal string, e.g. 85 becomes "85", which GetConfidence parses
     * back.
     */
    public boolean SetConfidence(int confVal) { return Confidence("" + confVal) != null; }
    public final String Confidence(String str)
    {
        String[] tagArray = { "RSc_Result", RScRsp_Res_Conf_Tag };
        return SpliceTagValue(tagArray, str, 0);
    }

    // Get/Set Scoring aliases.
    // Get returns null on failure.
    // Set returns error(false) or success.
    public String GetAliases() { return Aliases(null); }
    public boolean SetAliases(String str) { return Aliases(str) != null; }
    public final String Aliases(String str)
    {
        String[] tagArray = { "RSc_Result", RScRsp_Res_Als_Tag };
        return SpliceTagValue(tagArray, str, 0);
    }

    // Get the alternative text at the given index.
    // Returns null if not found.
    public String GetAltTextByNum(int index)
    {
        int findPos;
        int scanIndex = 0;
        String resStr = null;
        if (D == null)
        {
            return resStr;
        }
        findPos = D.indexOf(STag("RMP"), 0);
        if (findPos < 0)
        {
            return resStr;
        }
        // Alt lookups start at the first RSc_Result after "RMP". A doc lacking either tag gives
        // null.
        findPos = D.indexOf(STag("RSc_Result"), findPos);
        if (findPos < 0)
        {
            return resStr;
        }
        for (; findPos < D.length(); scanIndex++)
        {
            // index is zero-based in document order, which is the order in which AddAlternative
            // appended the entries.
            findPos = D.indexOf(STag(RScRsp_Res_Alt_Tag), findPos + 1);
            if (findPos < 0)
            {
                // No more
                return resStr;
            }
            else if (scanIndex == index)
            {
                // Found it, find text tag
                findPos = D.indexOf(STag(RScRsp_Res_Alt_T_Tag), findPos + 1);
                if (findPos < 0)
                {
                    return resStr;
                }
                findPos = D.indexOf(">", findPos);
                if (findPos < 0)
                {
                    return resStr;
                }
                findPos++;
                int temp2 = D.indexOf(CTag(RScRsp_Res_Alt_T_Tag), findPos);
                if (temp2 < 0)
                {
                    return resStr;
                }
                resStr = D.substring(findPos, temp2);
                break;
            }
        }
        return resStr;
    }

    // Get the alternative weight at the given index.
    // '-1' is set to result on failure.
    public int GetAltWeightByNum(int index)
    {
        int weight;
        int findPos;
        int scanIndex = 0;
        // A stored weight of -1 looks the same as a failure.
        weight = -1; // error default
        if (D == null)
        {
            return weight;
        }
        findPos = D.indexOf(STag("RMP"), 0);
        if (findPos < 0)
        {
            return weight;
        }
        findPos = D.indexOf(STag("RSc_Result"), findPos);
        if (findPos < 0)
        {
            return weight;
        }
        for (; findPos < D.length(); scanIndex++)
        {
            findPos = D.indexOf(STag(RScRsp_Res_Alt_Tag), findPos + 1);
            if (findPos < 0)
            {
                // No more
                return weight;
            }
            else if (scanIndex == index)
            {
                // Found it, find weight tag
                findPos = D.indexOf(STag(RScRsp_Res_Alt_W_Tag), findPos + 1);
                if (findPos < 0)
                {
                    return weight;
                }
                findPos = D.indexOf(">", findPos);
                if (findPos < 0)
                {
                    return weight;
                }
                findPos++;
                int temp2 = D.indexOf(CTag(RScRsp_Res_Alt_W_Tag), findPos);
                if (temp2 < 0)
                {
                    return weight;
                }
                String thisStr = D.substring(findPos, temp2);
                // Unlike GetConfidence, a non-numeric weight is not caught here:
                // NumberFormatException reaches the caller.
                weight = Integer.parseInt(thisStr);
                break;
            }
        }
        return weight;
    }

    // Get alternates count in the doc.
    // Returns count of 'Alt' tags;
    //  returns zero if no alternate scores.
    public int GetNumAlternatives()
    {
        int scanIndex = 0;
        int findPos;
        if (D == null)
        {
            return scanIndex;
        }
        // Unlike the by-index lookups, this needs no RMP or RSc_Result tag and counts every Alt
        // start tag in the doc. The search begins at index 1.
        findPos = 0;
        while (findPos < D.length())
        {
            findPos = D.indexOf(STag(RScRsp_Res_Alt_Tag), findPos + 1);
            if (findPos < 0)
            {
                break;
            }
            scanIndex++;
        }
        return scanIndex;
    }

    // Add a scoring alternative (pair) to this doc.
    // Appends a new Alt tag to the
    // end of the Result tag.
    // Intended to aid in creating rsc
    // response messages.
    public boolean AddAlternative(String text, int weight)
    {
        boolean result = false;
        if ((D == null) || (text == null))
        {
            return result;
        }
        // Find the closing Result tag
        int endPos = D.indexOf(CTag("RSc_Result"), 0);
        if (endPos >= 0)
        {
            D = D.substring(0, endPos) +
                OTag(RScRsp_Res_Alt_Tag) +
                    OTag(RScRsp_Res_Alt_T_Tag) +
                        text +
                    CTag(RScRsp_Res_Alt_T_Tag) +
                    OTag(RScRsp_Res_Alt_W_Tag) +
                        String.valueOf(weight) +
                    CTag(RScRsp_Res_Alt_W_Tag) +
                CTag(RScRsp_Res_Alt_Tag) +
                D.substring(endPos, D.length());
            result = true;
        }
        return result;
    }
}
