/*
 * Wraps a message document rooted at RM_Message that holds sender and recipient addresses, a
 * subject, paper size, colour and grid settings, and an embedded ink document. Every accessor
 * passes a tag path to the inherited SpliceTagValue. Getters pass null and return its result,
 * while setters pass the new text and report success when the result is not null. The subject is
 * hex-encoded on the way in and decoded on the way out, and ink moves as the text of a whole
 * RMPInk document.
 */
package com.evernote.ink.rfremote;

public class RMPRMRqMsg extends RMP
{
	/**
	 * Tag names for the paths below, which spell them out as literals.
	 */
	public static final String    RMRq_Msg_AFr_Tag = "AddrFrom";
	public static final String    RMRq_Msg_ATo_Tag = "AddrTo";
	public static final String    RMRq_Msg_ACC_Tag = "AddrCC";
	public static final String    RMRq_Msg_ABCC_Tag = "AddrBCC";
	public static final String    RMRq_Msg_Sbj_Tag = "Subj";
	public static final String    RMRq_Msg_Ppr_Tag = "Paper";
	public static final String    RMRq_Msg_PprSzHor_Tag = "SizeHor";
	public static final String    RMRq_Msg_PprSzVer_Tag = "SizeVer";
	public static final String    RMRq_Msg_PprCol_Tag = "PaperCol";
	public static final String    RMRq_Msg_PprGrCol_Tag = "GridCol";
	public static final String    RMRq_Msg_PprGrHor_Tag = "GridHor";
	public static final String    RMRq_Msg_PprGrVer_Tag = "GridVer";

	public RMPRMRqMsg()
	{
		String s;
		RMP rmpink;
		// A new RMPInk supplies the document text that is embedded after the Paper element.
		rmpink = new RMPInk();
		// The skeleton has every field empty and the ink document last.
		s = RMP.OTag("RM_Message") + RMP.OTag("AddrFrom") + RMP.CTag("AddrFrom") +
			RMP.OTag("AddrTo") + RMP.CTag("AddrTo") + RMP.OTag("AddrCC") + RMP.CTag("AddrCC") +
			RMP.OTag("AddrBCC") + RMP.CTag("AddrBCC") +
			RMP.OTag("Subj") + RMP.CTag("Subj") + RMP.OTag("Paper") + RMP.OTag("SizeHor") +
			RMP.CTag("SizeHor") + RMP.OTag("SizeVer") + RMP.CTag("SizeVer") + RMP.OTag("PaperCol") +
			RMP.CTag("PaperCol") + RMP.OTag("GridCol") + RMP.CTag("GridCol") + RMP.OTag("GridHor") +
			RMP.CTag("GridHor") + RMP.OTag("GridVer") + RMP.CTag("GridVer") + RMP.CTag("Paper") +
			rmpink.GetDocTag() +
			RMP.CTag("RM_Message");
		DocRootTag = "RM_Message";
		SetDoc(s);
	}

	public String GetBCC()
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "AddrBCC"
		}, null, 0);
	}

	public String GetCC()
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "AddrCC"
		}, null, 0);
	}

	public String GetFrom()
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "AddrFrom"
		}, null, 0);
	}

	public String GetGridCol()
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "GridCol"
		}, null, 0);
	}

	public String GetGridHor()
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "GridHor"
		}, null, 0);
	}

	public String GetGridVer()
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "GridVer"
		}, null, 0);
	}

	public RMPInk GetInk()
	{
		return Ink(null);
	}

	public String GetPaperCol()
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "PaperCol"
		}, null, 0);
	}

	/**
	 * Height is stored under SizeVer and width under SizeHor.
	 */
	public String GetPaperHeight()
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "SizeVer"
		}, null, 0);
	}

	public String GetPaperWidth()
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "SizeHor"
		}, null, 0);
	}

	public String GetSubj()
	{
		String s = SpliceTagValue(new String[] {
			"RM_Message", "Subj"
		}, null, 0);
		// SetSubj stores the subject hex-encoded, so it is decoded before being returned.
		return RMP.decodeFromHex(s);
	}

	public String GetTo()
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "AddrTo"
		}, null, 0);
	}

	public final RMPInk Ink(RMPInk rmpink)
	{
		// With null, this reads the Ink element; with an RMPInk, it writes that object's document
		// text. Either way, the result is a new RMPInk built from the returned text rather than
		// the argument, or null when SpliceTagValue yields null.
		String s = SpliceTagValue(new String[] {
			"RM_Message", "Ink"
		}, rmpink != null ? rmpink.GetDocTag() : null, 1);
		RMPInk result = null;
		if(s != null)
		{
			result = new RMPInk();
			result.SetDoc(s);
		}
		return result;
	}

	public boolean SetBCC(String s)
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "AddrBCC"
		}, s, 0) != null;
	}

	public boolean SetCC(String s)
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "AddrCC"
		}, s, 0) != null;
	}

	public boolean SetFrom(String s)
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "AddrFrom"
		}, s, 0) != null;
	}

	public boolean SetGridCol(String s)
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "GridCol"
		}, s, 0) != null;
	}

	public boolean SetGridHor(String s)
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "GridHor"
		}, s, 0) != null;
	}

	public boolean SetGridVer(String s)
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "GridVer"
		}, s, 0) != null;
	}

	public boolean SetInk(RMPInk rmpink)
	{
		// Success means Ink returned a new object built from the spliced text.
		return Ink(rmpink) != null;
	}

	public boolean SetPaperCol(String s)
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "PaperCol"
		}, s, 0) != null;
	}

	public boolean SetPaperHeight(String s)
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "SizeVer"
		}, s, 0) != null;
	}

	public boolean SetPaperWidth(String s)
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "Paper", "SizeHor"
		}, s, 0) != null;
	}

	public boolean SetSubj(String s)
	{
		// The subject is stored hex-encoded and GetSubj decodes it, while the other fields are
		// stored as given.
		return SpliceTagValue(new String[] {
			"RM_Message", "Subj"
		}, RMP.encodeToHex(s), 0) != null;
	}

	public boolean SetTo(String s)
	{
		return SpliceTagValue(new String[] {
			"RM_Message", "AddrTo"
		}, s, 0) != null;
	}
}
