/*
 * Keeps an Ink document as markup text and edits it by inserting strings. Each stroke holds
 * delta-encoded X and Y coordinate runs, and may also hold a reference to a shared style sheet and
 * extra data runs. Style sheets are shared between strokes with equal field values. Each edit
 * brings the BD builder in line with the text through CheckBD, inserts the new element, copies the
 * builder back, and then calls CleanCaches, because an insertion shifts the character offsets that
 * the lookup caches hold. Readers find the n-th stroke with GetStrokeStart and decode it with
 * DecodeXYStroke or DecodeStrokeOptData.
 */
package com.evernote.ink.rfremote;

import java.util.Hashtable;

/**
 * RMPInk
 * <p>
 * Builds and parses the <i>Ink</i> document: strokes with their X/Y coordinates,
 * optional per-stroke data and the style sheets the strokes refer to.
 */
public class RMPInk extends RMP {

	// Tags
	public static final String Ink_Stroke_Tag = "St";
	public static final String Ink_Style_Tag = "Sa";
	public static final String Ink_Stroke_Style_Tag = "A";
	public static final String Ink_Stroke_X_Tag = "X";
	public static final String Ink_Stroke_Y_Tag = "Y";
	public static final String Ink_Style_Tool_Tag = "Tl";
	public static final String Ink_Style_Width_Tag = "Wd";
	public static final String Ink_Style_Color_Tag = "Cl";
	public static final String Ink_Style_Trnsp_Tag = "Tr";
	public static final String Ink_Style_Type_Tag = "Tp";
	// Attributes
	public static final String Ink_Attr = "enc";
	/**
	 * Written as the value of the enc attribute on the root Ink element by the constructor.
	 */
	public static final String Ink_Attrv = "ITP4";
	public static final String Ink_Stroke_Attr = "id";
	public static final String Ink_Style_Attr = "id";
	public static final String INK_TR_PR_ID = "ITP4";
	/**
	 * Prepended to every extra-data tag name, so a tag "P" is stored and searched for as the
	 * element "_P".
	 */
	public static final String Ink_ODT_Pref = "_";
	public int strokesCount = 0;
	/**
	 * Recounted from the document by SetDoc; AddStyle uses the current value as the next style id
	 * and then increments it.
	 */
	public int stylesCount = 0;
	/**
	 * Maps the concatenation tool+width+color+transparency+type to a style id; only AddStyle fills
	 * it, so a repeated combination reuses its first style sheet.
	 */
	public Hashtable<String,String> styleIdentificators = new Hashtable<String,String>();
	/**
	 * Working copy of the text used for insertions; CheckBD rebuilds it whenever its contents
	 * differ from the current text.
	 */
	public StringBuilder BD = null;
	public RMPInk() {
		// Starts from an empty root element that carries only the enc attribute, so strokes and
		// styles are later inserted before its closing tag.
		String doc = RMP.OTag("Ink", Ink_Attr, Ink_Attrv) + CTag("Ink");
		DocRootTag = "Ink";
		SetDoc(doc);
		// The int cache fields start at 0, which GetStrokeStart would read as "stroke 0 already
		// found at index 0"; resetting them to -1 prevents that even if SetDoc rejects the text.
		CleanCaches();
	}
	/**
	 * Encodes optdata with the same absolute/delta scheme as EncodeXYStrokeStub and nests it just
	 * before the closing tag of the stroke with the given id; returns false if the id or the
	 * stroke close is not found.
	 */
	public boolean AddStrokeOptData(int[] optdata, String strokeId, String optDataTag) {
		boolean optDataAdded = false;
		int strokeNum = GetStrokeNumById(strokeId);
		String odTag = Ink_ODT_Pref + optDataTag;
		if (strokeNum >= 0) {	
			int dLen = optdata.length;
			StringBuilder sb = new StringBuilder(4 * dLen);
			sb.append(RMP.OTag(odTag));
			int prevVal = optdata[0];
			sb.append("@");
			sb.append(Integer.toString(prevVal, 16));
			sb.append(":");
			for (int t = 1; t < dLen; t++) {
				// Each later value is reduced to its low 16 bits, so -1 is stored as 65535.
				int curVal = (int)(optdata[t] & 0xffff);
				int delta = curVal - prevVal;
				// Deltas within ±36 fit one character: for 100 then 105 the output is "@64:"
				// followed by SC[41]; a jump to 200 (delta 95) restarts as "@c8:".
				if (delta > 36 || delta < -36) {
					sb.append("@");
					sb.append(Integer.toString(curVal, 16));
					sb.append(":");
				} else
					sb.append((char)RMP.SC[delta + 36]);
				prevVal = curVal;
			}
			int sStart = GetStrokeStart(strokeNum);
			if (sStart >= 0) {
				// Inserting before this closing tag keeps the extra data inside the stroke, which
				// is where DecodeStrokeOptData looks for it.
				int sEnd = D.indexOf(RMP.CTag(Ink_Stroke_Tag), sStart);
				if (sEnd >= 0) {
					sb.append(RMP.CTag(odTag));
					CheckBD(sb.length());
					BD.insert(sEnd, sb.toString());
					D = BD.toString();
					optDataAdded = true;
				}
			}
		}
		CleanCaches();
		return optDataAdded;
	}
	/**
	 * Adds the points startIndex up to endIndex-1 as a new stroke that refers to a style sheet,
	 * creating the sheet first if this field combination is new. Inside the stroke element the
	 * style id comes before the X/Y runs.
	 */
	public boolean AddStrokeWithStyleStub(int[] XYData, int startIndex, int endIndex, 
			String strokeId, String strkTool, String strkWidth, String strkColor, 
			String strkTransp, String strkType) {
		boolean strokeAdded = false;
		if (D != null) {
			String strokeStub = EncodeXYStrokeStub(XYData, startIndex, endIndex);
			if (strokeStub != null) {
				String sId = AddStyle(strkTool, strkWidth, strkColor, strkTransp, strkType);
				if (sId != null) {
					StringBuilder strokeStr = new StringBuilder(strokeStub.length() + 256);
					strokeStr.append(RMP.OTag(Ink_Stroke_Tag, Ink_Stroke_Attr, strokeId));
					strokeStr.append(RMP.OTag(Ink_Stroke_Style_Tag));
					strokeStr.append(sId);
					strokeStr.append(RMP.CTag(Ink_Stroke_Style_Tag));
					strokeStr.append(strokeStub);
					strokeStr.append(RMP.CTag(Ink_Stroke_Tag));
					CheckBD(strokeStr.length());
					int sEnd = D.lastIndexOf(RMP.CTag("Ink"));
					BD.insert(sEnd, strokeStr.toString());
					D = BD.toString();
					strokeAdded = true;
				}
			}
		}
		// The count is incremented even when nothing was inserted.
		strokesCount++;
		CleanCaches();
		return strokeAdded;
	}
	/**
	 * Returns the id of the sheet for these field values, inserting a new sheet if needed, or null
	 * when no insertion point exists.
	 */
	public final String AddStyle(String strkTool, String strkWidth, String strkColor, 
			String strkTransp, String strkType) {
		String stIdStr = strkTool + strkWidth + strkColor + strkTransp + strkType;
		String styleId = null;
		styleId = styleIdentificators.get(stIdStr);
		if (styleId == null) {
			// Sheets go before the first stroke, or before the root close when there are no
			// strokes yet, so all sheets stay ahead of all strokes.
			int styleSheetInsertPos = D.indexOf(RMP.STag(Ink_Stroke_Tag));
			if (styleSheetInsertPos < 0)
				styleSheetInsertPos = D.lastIndexOf(RMP.CTag("Ink"));
			// A position of 0 would mean the root open tag is missing, so nothing is inserted and
			// null is returned.
			if (styleSheetInsertPos > 0) {
				// Ids are decimal counters: with two sheets already present the new id is "2".
				styleId = "" + stylesCount;
				styleIdentificators.put(stIdStr, styleId);
				StringBuilder stStr = new StringBuilder(512);
				stStr.append(RMP.OTag(Ink_Style_Tag, Ink_Style_Attr, styleId));
				stStr.append(RMP.OTag(Ink_Style_Tool_Tag));
				stStr.append(strkTool);
				stStr.append(RMP.CTag(Ink_Style_Tool_Tag));
				stStr.append(RMP.OTag(Ink_Style_Width_Tag));
				stStr.append(strkWidth);
				stStr.append(RMP.CTag(Ink_Style_Width_Tag));
				stStr.append(RMP.OTag(Ink_Style_Color_Tag));
				stStr.append(strkColor);
				stStr.append(RMP.CTag(Ink_Style_Color_Tag));
				stStr.append(RMP.OTag(Ink_Style_Trnsp_Tag));
				stStr.append(strkTransp);
				stStr.append(RMP.CTag(Ink_Style_Trnsp_Tag));
				stStr.append(RMP.OTag(Ink_Style_Type_Tag));
				stStr.append(strkType);
				stStr.append(RMP.CTag(Ink_Style_Type_Tag));
				stStr.append(RMP.CTag(Ink_Style_Tag));
				CheckBD(stStr.length());
				BD.insert(styleSheetInsertPos, stStr.toString());
				D = BD.toString();
				stylesCount++;
			}
		}
		return styleId;
	}
	/**
	 * Appends a whole coordinate array as a stroke without a style reference; returns false when
	 * the document, the data or the id is null.
	 */
	public boolean AddXYStroke(int[] XYdata, String strokeId) {
		boolean strokeAdded = false;
		if (D != null && XYdata != null && strokeId != null) {
			String encStroke = EncodeXYStroke(XYdata);
			if (encStroke != null) {
				StringBuilder strokeStr = new StringBuilder(256 + encStroke.length());
				strokeStr.append(OTag(Ink_Stroke_Tag, Ink_Stroke_Attr, strokeId));
				strokeStr.append(encStroke);
				strokeStr.append(CTag(Ink_Stroke_Tag));
				CheckBD(strokeStr.length());
				int sEnd = D.lastIndexOf(CTag("Ink"));
				BD.insert(sEnd, strokeStr.toString());
				D = BD.toString();
				strokeAdded = true;
			}
		}
		CleanCaches();
		return strokeAdded;
	}	
	/**
	 * Keeps BD equal to the text while reserving room for an insertion of expCapacity characters.
	 * For text of 1000 characters and an insertion of 50, a rebuilt builder gets a capacity of
	 * 2100. Callers insert into BD and then copy it back, so the next call normally only checks
	 * capacity.
	 */
	public final void CheckBD(int expCapacity) {
		if (BD == null || !D.contentEquals(BD)) {
			BD = new StringBuilder((D.length() + expCapacity) * 2);
			BD.append(D);
		} else if (BD.capacity() < (BD.length() + expCapacity))
			BD.ensureCapacity((BD.length() + expCapacity) * 2);
	}
    /**
     * Resets both lookup caches; every edit and every SetDoc must call this because cached stroke
     * offsets and style text refer to the old text.
     */
    public final void CleanCaches() {
     	GSSP_prev_rq_num = -1;
     	GSSP_prev_rq_id = null;
     	GSSP_prev_rq_style = null;
     	GSS_prev_stroke_num = -1;
     	GSS_prev_stroke_start = -1;
    }
	/**
	 * Decodes the extra-data run named odTag from the first stroke at or after startIndex. Returns
	 * null if the run is absent, lies beyond that stroke's close, does not start with '@', or
	 * contains a character outside 32..127.
	 */
	public final int[] DecodeStrokeOptData(int startIndex, String odTag) {
		int[] od = null;
		int sStart = D.indexOf(RMP.STag(Ink_Stroke_Tag), startIndex);
		int strkEnd = (sStart >= 0) ? D.indexOf(RMP.CTag(Ink_Stroke_Tag), sStart) : -1;
		if (sStart >= 0)
			sStart = D.indexOf(RMP.STag(odTag), sStart);
		// A match found after the stroke's closing tag belongs to a later stroke, so it is treated
		// as absent.
		if (sStart >= 0 && strkEnd >= 0 && sStart > strkEnd)
			sStart = -1;
		if (sStart >= 0)
			sStart = D.indexOf(">", sStart);
		int odStart = (sStart >= 0) ? sStart + 1 : -1;
		sStart = (sStart >= 0) ? D.indexOf(RMP.CTag(odTag), sStart) : sStart;
		int odEnd = (sStart >= 0) ? sStart : -1;
		int[] tmpOD = new int[odEnd - odStart];;
		if (odStart >= 0 && odEnd >= 0 && odStart >= 0 && odEnd >= 0) {
			try {
				int dCount = 0;
				if (D.charAt(odStart) == '@') {
					int curValue = 0;
					while (odStart < odEnd) {
						if (D.charAt(odStart) == '@') {
							odStart++;
							sStart = D.indexOf(':', odStart);
							// An absolute value runs from after '@' up to ':' in hexadecimal and
							// replaces the running value.
							curValue = Integer.valueOf(D.substring(odStart, sStart), 16);
							odStart = sStart + 1;
						} else {
							int ch = D.charAt(odStart);
							if (ch < 32 || ch > 127)
								break;
							// Any other character is one delta, offset by 36 through SD, and is
							// added to the running value.
							curValue += RMP.SD[ch - 32] - 36;
							odStart++;
						}
						tmpOD[dCount] = curValue;
						dCount++;
					}
				} else
					odStart = 0;
				// Only a run consumed up to its closing tag produces a result; a break on a bad
				// character leaves od null.
				if (odStart >= odEnd) {
					od = new int[dCount];
					for (int t = 0; t < dCount;  t++)
						od[t] = tmpOD[t];
				}
			} catch (NumberFormatException e) {
				ErrMsg("DecodeZtroke: " + e.getMessage());
			} catch (StringIndexOutOfBoundsException e) {
				ErrMsg("DecodeZStroke: " + e.getMessage());
			}
		}
		return od;
	}
	/**
	 * Decodes the X and Y runs of the first stroke at or after startIndex and packs each point as
	 * X in the low 16 bits and Y in the high 16 bits. Both runs must start with '@' and must be
	 * consumed together; otherwise the result is null.
	 */
	public final int[] DecodeXYStroke(int startIndex) {
		int[] xydata = null;
		int strokeStart = D.indexOf(RMP.STag(Ink_Stroke_Tag), startIndex);
		int xStart = (strokeStart >= 0) ? D.indexOf(RMP.STag(Ink_Stroke_X_Tag), strokeStart) : strokeStart;
		xStart = (xStart >= 0) ? D.indexOf(">", xStart) : xStart;
		int xDataStart = (xStart >= 0) ? xStart + 1: -1;
		xStart = (xStart >= 0) ? D.indexOf(RMP.CTag(Ink_Stroke_X_Tag), xStart) : xStart;
		int xDataEnd = (xStart >= 0) ? xStart : -1;
		xStart = (strokeStart >= 0) ? D.indexOf(RMP.STag(Ink_Stroke_Y_Tag), strokeStart) : strokeStart;
		xStart = (xStart >= 0) ? D.indexOf(">", xStart) : xStart;
		int yDataStart = (xStart >= 0) ? xStart + 1 : -1;
		xStart = (xStart >= 0) ? D.indexOf(RMP.CTag(Ink_Stroke_Y_Tag), xStart) : xStart;
		int yDataEnd = (xStart >= 0) ? xStart : -1;
		int[] tmpXD = new int[xDataEnd - xDataStart];
		if (xDataStart >= 0 && xDataEnd >= 0 && yDataStart >= 0 && yDataEnd >= 0) {
			try {
				int xVal = 0;
				int yVal = 0;
				int dCount = 0;
				if (D.charAt(xDataStart) == '@' && D.charAt(yDataStart) == '@') {
					while (xDataStart < xDataEnd && yDataStart < yDataEnd) {
						if (D.charAt(xDataStart) == '@') {
							xDataStart++;
							xStart = D.indexOf(':', xDataStart);
							// Parsing through Long accepts the signed hexadecimal form written by
							// the encoder, such as "-1" for -1.
							xVal = Long.valueOf(D.substring(xDataStart, xStart), 16).intValue();
							xDataStart = xStart + 1;
						} else {
							int ch = D.charAt(xDataStart);
							if (ch < 32 || ch > 127)
								break;
							xVal += RMP.SD[ch - 32] - 36;
							xDataStart++;
						}
						if (D.charAt(yDataStart) == '@') {
							yDataStart++;
							xStart = D.indexOf(':', yDataStart);
							yVal = Long.valueOf(D.substring(yDataStart, xStart), 16).intValue();
							yDataStart = xStart + 1;
						} else {
							int ch = D.charAt(yDataStart);
							if (ch < 32 || ch > 127)
								break;
							yVal += RMP.SD[ch - 32] - 36;
							yDataStart++;
						}
						// For X=3 and Y=2 the packed value is 3 + (2 << 16) = 131075; a negative X
						// such as -1 fills the low half with 0xffff.
						tmpXD[dCount] = ((xVal & 0xffff) + (yVal << 16));
						dCount++;
					}
				} else {
					yDataStart = 0;
					xDataStart = 0;
				}
				// Succeeds only when both cursors reach their closing tags; runs with different
				// point counts, or a break on a bad character, yield null.
				if (xDataStart >= xDataEnd && yDataStart >= yDataEnd) {
					xydata = new int[dCount];
					System.arraycopy(tmpXD, 0, xydata, 0, dCount);
				}
			} catch (NumberFormatException e) {
				xydata = null;	
				ErrMsg("DecodeXYStroke err: " + e.getMessage());
			} catch (StringIndexOutOfBoundsException e) {
				xydata = null;
				ErrMsg("DecodeXYStroke: " + e.getMessage());
			}
		}
		return xydata;
	}
	public String EncodeXYStroke(int[] dataArray) {
		return EncodeXYStrokeStub(dataArray, 0, dataArray.length);
	}
	/**
	 * Returns the X run followed by the Y run, each opened with an absolute value and continued
	 * with one-character deltas or further absolute values.
	 */
	public String EncodeXYStrokeStub(int[] dataArray, int startIndex, int lastIndex) {
		String zStroke = null;
		int dLen = (lastIndex - startIndex) * 4;
		StringBuilder sbX = new StringBuilder(dLen);
		StringBuilder sbY = new StringBuilder(dLen);
		sbX.append(RMP.OTag(Ink_Stroke_X_Tag));
		// The first value is written absolute. The loop below starts at the next index.
		short prevVal = (short)(dataArray[startIndex] & 0xffff);
		// Encoding X. 1st X is absolute
		sbX.append("@");
		sbX.append(Integer.toString(prevVal, 16));
		sbX.append(":");
		for (int t = startIndex + 1; t < lastIndex; t++) {
			short curVal = (short)(dataArray[t] & 0xffff);
			int delta = curVal - prevVal;
			if (delta > 36 || delta < -36) {
				sbX.append("@");
				sbX.append(Integer.toString(curVal, 16));
				sbX.append(":");
			} else
				sbX.append((char)RMP.SC[delta + 36]);
			prevVal = curVal;
		}
		sbX.append(RMP.CTag(Ink_Stroke_X_Tag));
		sbY.append(RMP.OTag(Ink_Stroke_Y_Tag));
		// Encoding Y. 1st Y is absolute
		prevVal = (short)(dataArray[startIndex] >> 16);
		sbY.append("@");
		sbY.append(Integer.toString(prevVal, 16));
		sbY.append(":");
		for (int t = startIndex + 1; t < lastIndex; t++) {
			short curVal = (short)(dataArray[t] >> 16);
			int delta = curVal - prevVal;
			if (delta > 36 || delta < -36) {
				sbY.append("@");
				sbY.append(Integer.toString(curVal, 16));
				sbY.append(":");
			} else
				sbY.append((char)RMP.SC[delta + 36]);
			prevVal = curVal;
		}
		sbY.append(RMP.CTag(Ink_Stroke_Y_Tag));
		zStroke = sbX.toString() + sbY.toString();
		return zStroke;
	}
	/**
	 * Returns total number of strokes in the document.
	 * 
	 * @return Integer value
	 */
	public int GetNumStrokes() {
		int count = 0;
		if (D != null) {
			// Counting starts after the root open tag; each stroke open tag found after it adds
			// one.
			int sPos = D.indexOf(RMP.STag("Ink"), 0);
			if (sPos >= 0)
				while ((sPos = D.indexOf(RMP.STag(Ink_Stroke_Tag), sPos + 1)) > 0)
					count++;
		}
		return count;
	}
	/**
	 * Returns total number of styles in the document.
	 * 
	 * @return Integer value
	 */
	public int GetNumStyles() {
		int count = 0;
		if (D != null) {
			int sPos = D.indexOf(RMP.STag("Ink"), 0);
			if (sPos >= 0)
				while ((sPos = D.indexOf(RMP.STag(Ink_Style_Tag), sPos + 1)) > 0)
					count++;
		}
		return count;
	}
	/**
	 * Returns stroke color.
	 * @param strokeNum - stroke sequential number.
	 * @return Color
	 */
	public String GetStrokeColor(int strokeNum) {
		return GetStrokeStylePart(strokeNum, Ink_Style_Color_Tag);
	}
	/**
	 * Returns string representing ID of a stroke by it's sequential number.
	 * 
	 * @param strokeNum - stroke sequential number.
	 * @return string representing stroke ID.
	 */
	public String GetStrokeId(int strokeNum) {
		String result = null;
		int strokeStart = GetStrokeStart(strokeNum);
		int sIdx0 = -1, sIdx1 = -1;
		// Takes the text between the first pair of quotes after the first "id" that follows the
		// stroke's start.
		if (strokeStart >= 0 && (sIdx0 = D.indexOf(Ink_Stroke_Attr, strokeStart)) >= 0 &&
				(sIdx0 = D.indexOf("\"", sIdx0)) >= 0 && (sIdx1 = D.indexOf("\"", sIdx0 + 1)) >= 0) {
			result = D.substring(sIdx0 + 1, sIdx1);
		}
		return result;
	}
	/**
	 * Returns stroke number by it's string ID.
	 * 
	 * @param strokeId - string representing stroke ID.
	 * @return 0-based stroke sequential number or -1 if stroke not found.
	 */
	public int GetStrokeNumById(String strokeId) {
		// Linear search that calls GetStrokeId for each index; because the indices ascend,
		// GetStrokeStart can continue its scan from the previous stroke.
		int result = -1;
		// This local shadows the field and is recounted from the text on each call.
		int strokesCount = GetNumStrokes();
		for (int t = 0; t < strokesCount; t++)
			if (strokeId.equals(GetStrokeId(t))) {
				result = t;
				break;
			}
		return result;
	}
	/**
	 * The extra-data tag is given without the "_" prefix, which is added here.
	 */
	public int[] GetStrokeOptData(int strokeNum, String odTag) {
		int[] optData = null;
		String odt = Ink_ODT_Pref + odTag;
		int startIndex = GetStrokeStart(strokeNum);
		if (startIndex >= 0)
			optData = DecodeStrokeOptData(startIndex, odt);
		return optData;
	}
	/**
	 * Cache for GetStrokeStart: the last stroke number asked for and its offset, or -1 after
	 * CleanCaches.
	 */
	public int GSS_prev_stroke_num;
	public int GSS_prev_stroke_start;
	/**
	 * Returns the offset of the stroke open tag for strokeNum, or -1. A repeated number returns
	 * the cached offset. A higher number scans forward from the cached stroke; for example, with
	 * stroke 0 cached, asking for 2 finds two more open tags. A lower number, or an empty cache,
	 * rescans from the root.
	 */
	public final int GetStrokeStart(int strokeNum) {
		int startIndex = 0;
		int curIndex = 0;
		if (GSS_prev_stroke_num == strokeNum)	{
			startIndex = GSS_prev_stroke_start;
		} else {
			if (GSS_prev_stroke_num < 0 || strokeNum < GSS_prev_stroke_num) {
				startIndex = D.indexOf(RMP.STag("Ink"), 0);
				curIndex = 0;
			} else {
				startIndex = GSS_prev_stroke_start + 1;
				curIndex = GSS_prev_stroke_num + 1;
			}
			while (startIndex >= 0) {
				// Each pass finds the open tag for curIndex, so the loop stops on the requested
				// stroke or when no tag remains.
				startIndex = D.indexOf(RMP.STag(Ink_Stroke_Tag), startIndex + 1); 
				if (curIndex == strokeNum)
					break;
				else
					curIndex++;
			}
			if (startIndex < 0)
				startIndex = -1;
			GSS_prev_stroke_num = strokeNum;
			GSS_prev_stroke_start = startIndex;
		}
		return startIndex;
	}
	/**
	 * Cache for GetStrokeStylePart: the last stroke number, its style id and the text of its style
	 * sheet.
	 */
	public int GSSP_prev_rq_num;
	public String GSSP_prev_rq_id;
	public String GSSP_prev_rq_style;
	/**
	 * Reads the text of the style-reference element of a stroke; a reference that only appears
	 * after the stroke's closing tag is ignored, so an unstyled stroke returns null.
	 */
	public final String GetStrokeStyleId(int strokeNum) {
		String sId = null;
		int strokeStart = GetStrokeStart(strokeNum);
		if (strokeStart >= 0) {
			int strokeEnd = D.indexOf(RMP.CTag(Ink_Stroke_Tag), strokeStart);
			int styleTagSP = D.indexOf(RMP.STag(Ink_Stroke_Style_Tag), strokeStart);
			if (strokeEnd >= 0 && styleTagSP > strokeEnd)
				styleTagSP = -1;
			int styleTagSTE = (styleTagSP >= 0) ? D.indexOf(">", styleTagSP) : -1;
			int styleTagEP = (styleTagSTE >= 0) ? D.indexOf(RMP.CTag(Ink_Stroke_Style_Tag), styleTagSTE) : -1;
			if (styleTagEP >= 0)
				sId = D.substring(styleTagSTE + 1, styleTagEP);
		}
		return sId;
	}
	/**
	 * Returns the text of one style field of a stroke, or null. The style sheet text is cached by
	 * stroke number and by style id, so reading several fields of a stroke, or strokes that share
	 * a sheet, looks up the sheet only once.
	 */
	public final String GetStrokeStylePart(int strokeNum, String stylePart) {
		String part = null;
		String sId = null;
		String style = null;
		// check if previous request didn't already have cached this style part
		if (GSSP_prev_rq_num == strokeNum)	{
			style = GSSP_prev_rq_style;
		} else {
			sId = GetStrokeStyleId(strokeNum);
			if (sId != null && sId.equals(GSSP_prev_rq_id)) {
				// the same style identifier was used and last request - so it was cached already
				style = GSSP_prev_rq_style;
				GSSP_prev_rq_num = strokeNum;
			} else {
				int styleStart = (sId != null) ? GetStyleSheetStart(sId) : -1;
				int styleEnd = D.indexOf(RMP.CTag(Ink_Style_Tag), styleStart);
				if (styleStart >= 0 && styleEnd >= 0) {
					style = D.substring(styleStart, styleEnd);
					// caching this result
					GSSP_prev_rq_num = strokeNum;
					GSSP_prev_rq_id = sId;
					GSSP_prev_rq_style = style;
				}
			}
		}
		if (style != null) {
			// The field text lies between the '>' of its open tag and its closing tag within the
			// cached sheet text.
			int partStart = style.indexOf(RMP.STag(stylePart), 0);
			int partEnd = -1;
			if (partStart >= 0 && (partStart = style.indexOf(">", partStart)) >= 0 && 
					(partEnd = style.indexOf(RMP.CTag(stylePart), partStart)) >= 0)
				part = style.substring(partStart + 1, partEnd);
		}
		return part;
	}
	/**
	 * Returns stroke drawing tool name. 
	 * 
	 * @param strokeNum - stroke sequential number.
	 * @return tool name string
	 */
	public String GetStrokeTool(int strokeNum) {
		return GetStrokeStylePart(strokeNum, Ink_Style_Tool_Tag);
	}
	/**
	 * Returns stroke transparency.
	 * 
	 * @param strokeNum - stroke sequential number;
	 * @return transparency string
	 */
	public String GetStrokeTrnsp(int strokeNum) {
		return GetStrokeStylePart(strokeNum, Ink_Style_Trnsp_Tag);
	}
	/**
	 * Returns stroke type.
	 * 
	 * @param strokeNum - stroke sequential number.
	 * @return type string
	 */
	public String GetStrokeType(int strokeNum) {
		return GetStrokeStylePart(strokeNum, Ink_Style_Type_Tag);
	}
	/**
	 * Returns stroke width
	 * 
	 * @param strokeNum - stroke sequential number.
	 * @return width string
	 */
	public String GetStrokeWidth(int strokeNum) {
		return GetStrokeStylePart(strokeNum, Ink_Style_Width_Tag);
	}
	/**
	 * Returns coordinates of a stroke by it's sequential number.
	 * Values (2 shorts combined to 1 int) are placed into integer array. 
	 * High 16 bit represent Y coordinate. X is in low 16 bit.
	 * For low value short casting ((short) value) is needed.
	 * To get Y value do ">> 16" shift.
	 * 
	 * @param strokeNum - stroke sequential number.
	 * @return Integer array with (X | Y << 16) values coordinates. 
	 */
	public int[] GetStrokeXYdata(int strokeNum) {
		int[] strokeData = null;
		int startIndex = GetStrokeStart(strokeNum);
		if (startIndex >= 0)
			strokeData = DecodeXYStroke(startIndex);
		return strokeData;
	}
	/**
	 * Walks the style sheet open tags in order and returns the offset of the first one whose
	 * quoted id attribute equals styleId, or -1.
	 */
	public final int GetStyleSheetStart(String styleId) {
		int styleIdIdx0 = -1, styleIdIdx1 = -1, styleIdStart = -1, searchPos = D.indexOf(RMP.STag("Ink"), 0);
		while (searchPos >= 0 && (styleIdStart = 
				D.indexOf(RMP.STag(Ink_Style_Tag), searchPos)) >= 0 &&
				(searchPos = D.indexOf(Ink_Style_Attr, styleIdStart)) >= 0 && 
				(styleIdIdx0 = D.indexOf("\"", searchPos)) >= 0 && 
				(styleIdIdx1 = D.indexOf("\"", styleIdIdx0 + 1)) >= 0) {
			if (styleId.equals(D.substring(styleIdIdx0 + 1, styleIdIdx1)))
				return styleIdStart;
		}
		return -1;
	}
	@Override
	public boolean SetDoc(String sDoc) {
		if (super.SetDoc(sDoc)) {
			strokesCount = GetNumStrokes();
			stylesCount = GetNumStyles();
			CleanCaches();
			return true;
		} else
			return false;
	}
}
