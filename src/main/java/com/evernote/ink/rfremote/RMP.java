/*
 * Builds, reads and edits RMP XML frames as plain text, and encodes text for transport. An RMP
 * instance keeps the whole document in the string D. The constructor seeds an empty frame.
 * FrameTagValue and FrameAttrValue locate a value by walking a path of nested start tags through
 * D. SpliceTagValue and SpliceAttrValue use those packed offsets to return the old text and,
 * optionally, replace it. The sender accessors, GetDocTag and SetDoc all go through that splice
 * path, and DocRootTag names the frame element the last two target. Static helpers classify a
 * received document, format tags, and convert text to and from a block-interleaved, checksummed
 * form or a hex form; all matching is by substring search.
 */
package com.evernote.ink.rfremote;

public class RMP {

	//================================================================================
	//
	// RMP Tags
	//
	//================================================================================

	public static final String RMP_Tag = "RMP";						// RMP frame - RMP Message Header
	public static final String SenderInfo_Tag = "Sender_info";			// Sender info element
	public static final String SI_Id_Tag = "Id";						// RMP Sender Id element
	public static final String SI_Ver_Tag = "Ver";						// RMP ver element

	public static final String RMRq_Tag = "RM_Request";				// RM Request frame
	public static final String CmdRq_Tag = "Cmd_Request";				// Cmd Request frame
	public static final String HloRq_Tag = "HLO_Request";				// Hello Request frame
	public static final String RScRq_Tag = "RSc_Request";				// RSc Request frame
	public static final String RShRq_Tag = "RSh_Request";				// RSh Request frame
	public static final String RMRq_Message_Tag = "RM_Message";		// RM_Message element
	
	public static final String Profiles_Tag = "RecProfiles";			// RecProfiles element
	public static final String RM_MSG_START = "RMMessageStart";
	public static final String RM_MSG_END = "RMMessageEnd";
	
	public static final String RMRsp_Tag = "RM_Response";				// RM Response frame
	public static final String CmdRsp_Tag = "Cmd_Response";			// Cmd Response frame
	public static final String HloRsp_Tag = "HLO_Response";			// Hello Response frame
	public static final String RScRsp_Tag = "RSc_Response";			// RSc Response frame
	public static final String RShRsp_Tag = "RSh_Response";			// RSh Response frame
	public static final String RShRsp_Res_Tag = "RSh_Result";			// RSh Result element
	public static final String RScRsp_Res_Tag = "RSc_Result";			// RSc Result element
	public static final String Constraints_Tag = "Constraints";		// Constraints element
	public static final String Ink_Tag = "Ink";						// Ink element
	public static final String Receipt_Ok = "Ok";
	public static final String Receipt_Err = "Err";

	
	//================================================================================
	//
	// RMP XML Message Type
	//
	//================================================================================

	public static final int RMPErr = 0;
	/**
	 * Codes returned by CheckDocumentType, next to RMPErr for a document it does not recognise.
	 */
	public static final int RMPCmdRq = 1;
	public static final int RMPCmdRsp = 2;
	public static final int RMPHloRq = 10;
	public static final int RMPHloRsp = 11;
	public static final int RMPRShRq = 20;
	public static final int RMPRShRsp = 21;
	public static final int RMPRScRq = 30;
	public static final int RMPRScRsp = 31;
	public static final int RMPRMRq = 40;
	public static final int RMPRMRsp = 41;

	//================================================================================
	//
	// RMP XML Frame Support (Tags, Separators, Format, Single Char)
	//
	//================================================================================

	public static final String RMP_Attr = "ver";
	/**
	 * Written as the ver attribute of the RMP start tag when the constructor seeds the frame.
	 */
	public static final String RMP_Attrv = "1.01";

	public static final String XmlHeader = "<?xml version=\"1.0\"?>";			// XML header

	public static final String Attr_quote = "\"";
	public static final String Attr_separator = " ";
	public static final String Attr_delim = "=";

	public static final String OpenTag_open_br = "<";
	public static final String CloseTag_open_br = "</";
	public static final String Tag_close_br = ">";

	// SpliceTagValue selectors: the value between the tags, or the whole element including its tags
	public static final int STV_VALUE = 0;
	public static final int STV_TAG = 1;

	
	//================================================================================
	//
	// Document Type Check
	//
	// return 0 if invalid document
	// return which frame type if it is valid
	//
	//================================================================================

	public static final int CheckDocumentType(String doc)
	{
		// Starts as RMPErr, which is returned for null input, for text with no "<RMP" start, or
		// for an RMP frame containing none of the frame tags tested below.
		int ntype = RMPErr;
		if (doc != null)
		{
			// The checks run in a fixed order and the first frame tag found wins, so a document
			// holding both a request and a response tag reports the one tested first. Each test
			// needs an index above 0, so a frame tag at the very start of the text is not counted.
			if (doc.contains(STag(RMP_Tag)))
			{
				int nx = doc.indexOf(STag(CmdRq_Tag));
				if(nx > 0)
					return RMPCmdRq;
				nx = doc.indexOf(STag(CmdRsp_Tag));
				if(nx > 0)
					return RMPCmdRsp;
				nx = doc.indexOf(STag(HloRq_Tag));
				if(nx > 0)
					return RMPHloRq;
				nx = doc.indexOf(STag(HloRsp_Tag));
				if(nx > 0)
					return RMPHloRsp;
				nx = doc.indexOf(STag(RShRq_Tag));
				if(nx > 0)
					return RMPRShRq;
				nx = doc.indexOf(STag(RShRsp_Tag));
				if(nx > 0)
					return RMPRShRsp;
				nx = doc.indexOf(STag(RScRq_Tag));
				if(nx > 0)
					return RMPRScRq;
				nx = doc.indexOf(STag(RScRsp_Tag));
				if(nx > 0)
					return RMPRScRsp;
				nx = doc.indexOf(STag(RMRq_Tag));
				if(nx > 0)
					return RMPRMRq;
				nx = doc.indexOf(STag(RMRsp_Tag));
				if(nx > 0)
					return RMPRMRsp;
			}
		}
		return ntype;
	}

	//================================================================================
	//
	// Tag Formatters
	//
	//================================================================================

	public static final String OTag(String tag) {
		// Plain start tag, e.g. OTag("Ink") gives <Ink>.
		return new String (OpenTag_open_br+tag+Tag_close_br);
	}

	/**
	 * Start tag with one quoted attribute; the constructor uses it to write <RMP ver="1.01">. The
	 * value is inserted as given, without escaping.
	 */
	public static final String OTag(String tag, String attr, String value) {
		return new String (OpenTag_open_br+tag+Attr_separator+attr+Attr_delim+Attr_quote+value+Attr_quote+Tag_close_br);
	}

	/**
	 * Only "<" plus the name, with no closing bracket, so a search for it also matches start tags
	 * that carry attributes, and any longer tag name that begins with the same text.
	 */
	public static final String STag(String tag) {
		return new String (OpenTag_open_br+tag);
	}

	/**
	 * Closing tag, e.g. </Ink>.
	 */
	public static final String CTag(String tag) {
		return new String (CloseTag_open_br+tag+Tag_close_br);
	}


	//================================================================================
	//
	// RMP Public API (Constructor, Read/Write methods)
	//
	//================================================================================

	public RMP() {
		// Seeds D with the XML header and an RMP frame holding empty Sender_info Id and Ver
		// elements, so SenderID and VerID find their path on a new instance; elements added later
		// by SetDoc go in before the closing </RMP>.
		D = XmlHeader + OTag(RMP_Tag,RMP_Attr,RMP_Attrv) + OTag(SenderInfo_Tag) + OTag(SI_Id_Tag) + CTag(SI_Id_Tag)
				+ OTag(SI_Ver_Tag) + CTag(SI_Ver_Tag) + CTag(SenderInfo_Tag) + CTag(RMP_Tag);
		DocRootTag = RMP_Tag;
	}
	
	//================================================================================
	// RMP - get the entire XML document (or frame)
	//================================================================================
	public String GetDoc()
	{
		return D;
	}

	//================================================================================
	// RMP - get the Root Tag element (e.g. RM_Request)
	//================================================================================
	public String GetDocTag()
	{
		// Returns the whole DocRootTag element inside RMP, tags included, or null when D has no
		// such element.
		return SpliceTagValue(new String[] {RMP_Tag,DocRootTag},null,STV_TAG);
	}

	//================================================================================
	// RMP - get the Sender Id (of that RMP message)
	//================================================================================
	public String GetSenderID()
	{
		// Passing null reads the value without changing D.
		return SenderID(null);
	}
	
	//================================================================================
	// RMP - get the Version Id (of that RMP message)
	//================================================================================
	public String GetVerID()
	{
		return VerID(null);
	}
	
	//================================================================================
	// RMP - splice a received RMP frame (or its root tag element) into the document
	//================================================================================
	public boolean SetDoc(String msg)
	{
		if(msg == null)
			return false;
		int x;
		int z;
		String[] names;
		// A message carrying a full RMP frame replaces the document's RMP element as a whole;
		// otherwise only the DocRootTag element is cut from the message and spliced inside RMP.
		if(msg.contains(STag(RMP_Tag)))
		{
			x = msg.indexOf(STag(RMP_Tag));
			if(x < 0)
				return false;
			int y = msg.indexOf(CTag(RMP_Tag));
			if(y < 0)
				return false;
			// z is the '>' that ends the closing tag, so the cut below keeps the whole closing
			// tag.
			z = msg.indexOf(Tag_close_br,y);
			if(z < 0)
				return false;
			names = new String[] {RMP_Tag};
		}
		else
		{
			x = msg.indexOf(STag(DocRootTag));
			if(x < 0)
				return false;
			int y = msg.indexOf(CTag(DocRootTag));
			if(y < 0)
				return false;
			z = msg.indexOf(Tag_close_br,y);
			if(z < 0)
				return false;
			names = new String[] {RMP_Tag,DocRootTag};
		}
		// rs runs from the '<' of the start tag through the '>' of the matching close tag.
		String rs = msg.substring(x,z+1);
		// element not present yet: insert it before the closing RMP tag
		if(SpliceTagValue(names,rs,STV_TAG) == null)
		{
			// When D has no closing RMP tag, D is left unchanged, but true is still returned
			// because the message itself was parsed.
			int y = D.indexOf(CTag(RMP_Tag));
			if(y > 0)
				D = D.substring(0,y) + rs + D.substring(y,D.length());
		}
		return true;
	}

	//================================================================================
	// RMP - set the Sender Id (of that RMP message)
	//================================================================================
	public boolean SetSenderID(String id)
	{
		// SenderID returns the previous value, which is null only when the Sender_info Id path is
		// missing from D; then nothing is written and false is returned.
		if(SenderID(id) != null)
			return true;
		return false;
	}

	//================================================================================
	// RMP - set the Version Id (of that RMP message)
	//================================================================================
	public boolean SetVerID(String ver)
	{
		// Same contract as SetSenderID, for the Ver element.
		if(VerID(ver) != null)
			return true;
		return false;
	}
	
	//================================================================================
	//
	// RMP Text Frame Processing (builds, chops up received frames)
	//
	//================================================================================

	//================================================================================
	// Locates an attribute value: returns start << 16 | end, or 0 if not found
	//================================================================================
	public int FrameAttrValue(String[] names)
	{
		// x moves forward through D: each start tag in the path is searched for after the previous
		// match, so nesting is expressed only by order of appearance.
		int x = -1; // beginning of key tag, after which, attr will be used
		boolean fail = false;
		if (D != null && names != null && names.length > 1)
		{
			// The last name is the attribute name, not a tag, so only the names before it are
			// walked as start tags; at least two names are required.
			int n = names.length-1;
			int i = 0;
			String nxt;
			while(i < n)
			{
				nxt = STag(names[i]);
				x = D.indexOf(nxt,x+1);
				if(x < 0)
				{
					fail = true;
					break;
				}
				i++;
			}
			int nOK = 0;
			int nx = 0;
			if(!fail)
			{
				// The attribute name is matched as plain text after the last start tag, and the
				// value is taken between the next two quote characters.
				nx = D.indexOf(names[names.length-1],x);
				if(nx < 0)
					return 0;
				nx = D.indexOf(Attr_quote,nx);
				if(nx < 0)
					return 0;
				nOK = D.indexOf(Attr_quote,nx+1);
				if(nOK < 0)
					return 0;
			}
			int rv = 0;
			if(nx > 0 && nOK > 0)
			{
				// Example: for the constructor's frame and names {RMP, ver}, "<RMP" is at 21, so
				// the header's "version" is skipped; "ver" is found at 26 and the quotes at 30 and
				// 35, giving (31 << 16) | 35, which SpliceAttrValue unpacks to substring(31, 35),
				// i.e. 1.01. The packing assumes both offsets fit in 16 bits.
				rv = (nx + 1) << (Integer.SIZE / 2); // start after the opening quote, high two bytes
				rv |= nOK; // closing quote, low two bytes
			}
			return rv;
		}
		return 0;
	}

	//================================================================================
	// Locates a tag value (or whole element): returns start << 32 | end, or 0 if not found
	//================================================================================
	public long FrameTagValue(String[] names, int index)
	{
		// Every name is walked as a nested start tag, each one searched for after the previous
		// match.
		int x = -1; // beginning of key tag, after which, brackets value will be used
		boolean fail = false;
		if (D != null && names != null && names.length > 0)
		{
			int i = 0;
			int n = names.length;
			String nxt;
			while(i < n)
			{
				nxt = STag(names[i]);
				x = D.indexOf(nxt,x+1);
				if(x < 0)
				{
					fail = true;
					break;
				}
				i++;
			}
			int nOK = 0;
			int nx = 0;
			if(!fail)
			{
				// The value starts right after the first '>' following the last start tag; for
				// STV_TAG the start is later moved back to that tag's '<'.
				nx = D.indexOf(Tag_close_br,x)+1;
				if(nx <= 0)
					nOK = 0;
				else
				{
					// The end is the first close tag of the last name found after the value start.
					nOK = D.indexOf(CTag(names[names.length-1]),nx);
					if(nOK <= 0)
						nOK = 0;
					else
					{
						// Example: with D = "<a><b>hi</b></a>" and names {a, b}, x = 3, nx = 6 and
						// nOK = 8, giving "hi"; with STV_TAG, nOK moves past the '>' to 12 and nx
						// back to 3, giving "<b>hi</b>".
						if(index == STV_TAG)
						{
							nOK = D.indexOf(Tag_close_br,nOK);
							if(nOK <= 0)
								nOK = 0;
							else
								nOK++;
							nx = x;
						}
					}
				}
			}
			if(nx > 0 && nOK > 0)
			{
				// The start goes in the high 32 bits and the end in the low 32; 0 means not found,
				// and a start at offset 0 is also reported as 0.
				long xx = nx;
				xx = xx << (Long.SIZE / 2); // start in the high four bytes
				xx |= nOK; // end in the low four bytes
				return xx;
			}
		}
		return 0;
	}

	public String SpliceAttrValue(String[] names, String newattr)
	{
		// rv holds the start and end offsets packed by FrameAttrValue; only a positive value is
		// unpacked.
		int rv = FrameAttrValue(names);
		String s = null;
		if (rv > 0)
		{
			int x = rv >> (Integer.SIZE / 2);
			int nOK = rv & 0x0000ffff;
			// The old value is returned even when it is replaced; with newattr null the call only
			// reads.
			s = D.substring(x,nOK);
			if(newattr != null)
				D = D.substring(0, x) + newattr + D.substring(nOK,D.length());
		}
		return s;
	}
	
	/**
	 * Returns the text located by FrameTagValue and, when newdata is not null, replaces exactly
	 * that span in D. It returns null when the path is missing, and callers use that null as the
	 * not-found signal.
	 */
	public String SpliceTagValue(String[] names, String newdata, int index)
	{
		long rv = FrameTagValue(names,index);
		String s = null;
		if (rv > 0)
		{
			int x = (int)(rv >> (Long.SIZE / 2));
			// The mask keeps the low 32 bits as the end; the high half is the start.
			int nOK = (int)(rv & 0x00000000ffffffff);
			s = D.substring(x,nOK);
			if(newdata != null)
				D = D.substring(0, x) + newdata + D.substring(nOK,D.length());
		}
		return s;
	}
	
	// Sender information
	
	public final String SenderID(String id) {
		// Reads, or with a non-null id overwrites, the text between <Id> and </Id> inside
		// Sender_info, and returns the previous value.
		return SpliceTagValue(new String[] {RMP_Tag,SenderInfo_Tag,SI_Id_Tag},id,STV_VALUE);
	}
	
	public final String VerID(String ver) {
		return SpliceTagValue(new String[] {RMP_Tag,SenderInfo_Tag,SI_Ver_Tag},ver,STV_VALUE);
	}
	
	//================================================================================
	//
	//================================================================================
	public String D = null;
	/**
	 * Public, and starts as RMP_Tag, so it must be set to a frame tag before SetDoc and GetDocTag
	 * can target a frame element.
	 */
	public String DocRootTag = RMP_Tag;

	//================================================================================
	//
	//================================================================================
	
    public static final void ErrMsg(String msg) {
		// Writes to standard error only; nothing is thrown or stored.
		System.err.println(msg);
	}
    	
	//================================================================================
	//
	// RMP Text formating encoders/decoders
	//
	//================================================================================

	// DE - interleaving pattern of each 32 character block
	public static final byte[] DE = {10, 2, 29, 17, 0, 20, 7, 22, 3, 8, 16, 23, 11, 31, 12, 15, 21, 1, 30, 6, 28, 13, 24, 4, 19, 5, 26, 18, 27, 9, 25, 14};
	
	public static final char[] REs = {32, 34, 60, 62, 61, 38};
	public static final char[] REc = {124, 39, 33, 44, 35, 96};

	/**
	 * Prefix written by Ensc; Desc checks for it to choose the checksummed decoding.
	 */
	public static final String RMPE1 = "RE01";
	/**
	 * Prefix that makes Desc use the unchecked decoding; Ensc0 does not write it.
	 */
	public static final String RMPE0 = "ix#0";

	// SC - checksum characters, selected by the low six bits of the block sum
	public static final byte[] SC = {57, 56, 55, 54, 53, 52, 51, 50, 49, 48, 90, 89, 88, 87, 86, 85, 84, 83, 82, 81, 80, 79, 78, 77, 76, 75,
			74, 73, 72, 71, 70, 69, 68, 67, 66, 65, 45, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109,
			110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 40, 41, 91, 93, 123, 125, 42, 43, 94, 126};

	public static final byte[] SD = {0, 0, 0, 0, 0, 0, 0, 0, 63, 64, 69, 70, 0, 36, 0, 0, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 35, 34, 33,
			32, 31, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 65, 0, 66, 71, 0, 0, 37, 38, 39, 40, 41, 42,
			43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 67, 0, 68, 72, 0};

	// ESe - character substitution used when encoding
	public static final byte[] ESe = {63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63,
			63, 63, 63, 63, 63, 63, 124, 63, 39, 63, 36, 37, 38, 63, 40, 41, 42, 43, 63, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
			58, 59, 33, 35, 44, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89,
			90, 91, 92, 93, 94, 95, 63, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117,
			118, 119, 120, 121, 122, 123, 63, 125, 126, 63};

	// ESd - reverse substitution used when decoding (0 = skipped character)
	public static final byte[] ESd = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 0, 61,
			36, 37, 38, 34, 40, 41, 42, 43, 62, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 0, 0, 0, 63, 64, 65, 66, 67, 68, 69,
			70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102,
			103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 32, 125, 126, 0};

	/**
	 * Prefix that marks text produced by encodeToHex.
	 */
	public static final String HEX_ENCODED = "hexEncoded";

	public static final String Ensc(String s) {
		// s must not be null, since its length is read first.
		int nL = s.length();
		StringBuilder rs = new StringBuilder(s.length()+32);
		char[] rl = new char[32];
		rs.append(RMPE1);
		// The length is rounded up to whole 32-character blocks. For example, 40 characters give
		// nLim = 64, two blocks, and 4 + 2 × 33 = 70 output characters. An empty string yields
		// only the prefix.
		int nLim = nL;
		// adjust limit
		if(nL%32 != 0)
			nLim = ((nL/32)+1)*32;
		for(int x = 0;x < nLim;x += 32)
		{
			int rchk = 0x00;
			for(int i = 0;i < 32;i++)
			{
				// Output slot i of a block takes input character DE[i] of that block, which
				// interleaves the block. Slots past the end of the text are padded with a
				// lowercase letter from 'a' to 'p' derived from DE[i].
				int y = x + DE[i];
				char c;
				if(y >= nL)
					c = (char)((DE[i]%16)+'a');
				else
					c = s.charAt(y);
				// Characters from 0x80 up become a space, so every character can index the
				// 128-entry ESe table.
				if(c >= 0x80)
					c = 0x20;
				c = (char)ESe[c];
				rl[i] = c;
				// The sum is of the substituted characters; its low six bits pick the check
				// character appended after the block.
				rchk += c;
			}
			// set check value
			rchk &= 0x0000003f;
			char cx = (char)SC[rchk];
			rs.append(rl);
			rs.append(cx);
		}
		return rs.toString();		
	}

	/**
	 * Uses the same interleaving, padding and substitution as Ensc, but writes no prefix and no
	 * check characters, so the output length equals the padded length.
	 */
	public static final String Ensc0(String s) {
		int nL = s.length();
		StringBuilder rs = new StringBuilder(s.length()+32);
		char[] rl = new char[32];
		// adjust limit
		int nLim = nL;
		if(nL%32 != 0)
			nLim = ((nL/32)+1)*32;
		for(int x = 0;x < nLim;x += 32)
		{
			for(int i = 0;i < 32;i++)
			{
				int y = x + DE[i];
				char c;
				if(y >= nL)
					c = (char)((DE[i]%16)+'a');
				else
					c = s.charAt(y);
				if(c >= 0x80)
					c = 0x20;
				c = (char)ESe[c];
				rl[i] = c;
			}
			rs.append(rl);
		}
		return rs.toString();		
	}

	/**
	 * Returns an empty string for null input or for trimmed text that starts with neither prefix;
	 * otherwise it decodes according to the prefix.
	 */
	public static final String Desc(String s) {
		StringBuilder rs = new StringBuilder(4096);
		if(s != null)
		{
			s = s.trim();
			int nL = s.length();
			if(s.startsWith(RMPE0))
			{
				int nLim = nL;
				// adjust limit
				if(nL%32 != 0)
					nLim = ((nL/32)+1)*32;
				// The builder is pre-filled with NUL characters, so interleaved positions can be
				// written out of order.
				rs.setLength(nLim);
				int x = 0;
				for(int i = 0;i < nL;i++)
				{
					int y = s.charAt(i);
					if(y >= 0x80)
						y = 0x20;
					// Characters whose ESd entry is 0 are skipped and do not advance x, so only
					// kept characters count toward block positions.
					char c = (char)ESd[y];
					if(c != 0)
					{
						y = (x%32);
						// The x-th kept character goes back to the block base (x & ~31) plus DE[x
						// % 32], which undoes the Ensc interleave; e.g. x = 33 lands at 32 + DE[1]
						// = 34.
						y = (x&~31)+DE[y];
						rs.setCharAt(y,c);
						x++;
					}
				}

			}
			if(s.startsWith(RMPE1))
			{
				char[] rbl = new char[32];
				int x = 0;
				int rchk = 0x00;
				// Decoding starts after the prefix; every 33rd kept character is the check
				// character of the block before it.
				for(int i = RMPE1.length();i < nL;i++)
				{
					int y = s.charAt(i);
					if(y >= 0x80)
						y = 0x20;
					char c = (char)ESd[y];
					if(c != 0)
					{
						if(x == rbl.length)
						{
							// check value must match, otherwise stop decoding
							rchk &= 0x0000003f;
							// Compares the received code with the SC entry at the low six bits of
							// the block sum. A mismatch stops decoding, so only blocks verified so
							// far are returned, and a trailing block without its check character
							// is dropped.
							if(y == SC[rchk])
							{
								rs.append(rbl);
								x = 0;
								rchk = 0x00;
							}
							else
								break;
						}
						else
						{
							// The sum uses the received character code, which is the substituted
							// character that Ensc summed and emitted.
							rchk += y;
							y = x % 32;
							rbl[DE[y]] = c;
							x++;
						}
					}
					
				}
			}
		}
		return rs.toString();		
	}

	/**
	 * Encodes a text into a string of hex values.
	 * @see #decodeFromHex(String)
	 */
	public static String encodeToHex(String s) {
		// Each UTF-16 unit becomes four lowercase hex digits, zero-padded; e.g. "AB" gives
		// hexEncoded00410042. Null input yields only the prefix.
		StringBuilder sb = new StringBuilder(HEX_ENCODED);
		if (s != null) {
			for (int i=0; i<s.length(); i++) {
				char c = s.charAt(i);
				String h = Integer.toString(c, 16);
				while (h.length() < 4) {
					h = "0" + h;
				}
				sb.append(h);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Decode text that is encoded with {@link #encodeToHex(String)}
	 * @see #encodeToHex(String)
	 */
	public static String decodeFromHex(String s) {
		// Null, or text without the prefix anywhere, is returned unchanged.
		if (s == null || !s.contains(HEX_ENCODED)) {
			return s;
		}
		
		// Removes the first HEX_ENCODED.length() characters, which is where encodeToHex puts the
		// prefix.
		s = s.substring(HEX_ENCODED.length(), s.length());
		StringBuilder sb = new StringBuilder();
		try {
			int idx = 0;
			while (idx < s.length()) {
				int len = s.length() - idx;
				// Reads four digits at a time; a shorter final group is read as it is.
				if (len > 4) {
					len = 4;
				}
				len += idx;
				int c = Integer.valueOf(s.substring(idx, len), 16);
				sb.append(Character.valueOf((char)c).toString());
				idx = len;
			}
			return sb.toString();
		} catch (NumberFormatException e) {
			// If a group is not hex, the text with its prefix removed is returned instead of a
			// partial result.
			return s;
		}
	}
	
}
