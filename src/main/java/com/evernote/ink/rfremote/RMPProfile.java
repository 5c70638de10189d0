/*
 * Keeps a list of recognition profiles as XML text under a RecProfiles root, and reads and edits
 * it with plain string searches rather than a parser. Profiles and their RecParam children are
 * addressed by zero-based position: GetProfileStart finds the n-th RecProfile start marker,
 * GetProfileParamStart walks on from there, and the name and value readers cut text between quotes
 * or between '>' and a closing tag. Every edit builds a new string and passes it to SetDoc. The
 * int getters turn the On, Off and Soft strings into the codes declared below, with -1 for an
 * absent or unknown value.
 */
package com.evernote.ink.rfremote;

public class RMPProfile extends RMP
{
	/**
	 * Codes that the int getters return: MultiLine and SepLet give only On_Val, Off_Val or
	 * Undef_Val, and WordSegm can also give Soft_Val.
	 */
	public static final int       Undef_Val = -1;
	public static final int       On_Val = 0;
	public static final int       Off_Val = 1;
	public static final int       Soft_Val = 2;
	public static final String    Profile_Tag = "RecProfile";
	public static final String    Profile_Name_Att = "name";
	public static final String    Profile_Default_AttVal = "default";
	public static final String    Profile_Param_Tag = "RecParam";
	public static final String    Profile_LexGen_AttVal = "LexGen";
	public static final String    Profile_SepLet_AttVal = "SepLet";
	public static final String    Profile_MultiLine_AttVal = "MultiLine";
	public static final String    Profile_WordSegm_AttVal = "WordSegm";
	public static final String    Profile_On_Val = "On";
	public static final String    Profile_Off_Val = "Off";
	public static final String    Profile_Soft_Val = "Soft";

	public RMPProfile()
	{
		// Starts from an empty root element; AddProfile later inserts each profile before its
		// closing tag.
		String s = RMP.OTag("RecProfiles") + RMP.CTag("RecProfiles");
		DocRootTag = "RecProfiles";
		SetDoc(s);
	}

	public boolean AddProfile(String name, String lexGen)
	{
		// Each new profile holds exactly one LexGen param, and other params are added later with
		// SetProfileParamValue. Null arguments leave the document unchanged.
		if(name == null || lexGen == null)
			return false;
		String profile = RMP.OTag("RecProfile", "name", name) + RMP.OTag("RecParam", "name",
			"LexGen") + lexGen + RMP.CTag("RecParam") + RMP.CTag("RecProfile");
		String doc = GetDoc();
		// The new profile goes just before the first closing root tag, so it becomes the last
		// profile. Without that tag nothing is changed.
		int end = doc.indexOf(RMP.CTag("RecProfiles"));
		if(end < 0)
			return false;
		return SetDoc(doc.substring(0, end) + profile + doc.substring(end));
	}

	public final int GetNumProfileParams(int profile)
	{
		// The count covers the RecParam start markers after this position and before the next
		// closing RecProfile tag. A negative index or a null D gives -1, and 0 is returned when no
		// closing tag follows.
		int start = GetProfileStart(profile);
		int count = -1;
		if(profile < 0)
			return -1;
		if(D != null)
		{
			count = 0;
			int end = D.indexOf(RMP.CTag("RecProfile"), start + 1);
			if(end >= 0)
			{
				// A marker at or past end stops the loop. For example, a profile holding LexGen
				// and SepLet params has two markers before its closing tag, which gives 2.
				while((start = D.indexOf(RMP.STag("RecParam"), start + 1)) > 0 && start < end)
					count++;
			}
		}
		return count;
	}

	public int GetNumProfiles()
	{
		int num = 0;
		if(D != null)
		{
			// Counts each RecProfile start marker found after the root marker. The search starts
			// at i + 1, so a match at the root's own position is not counted. The result is 0 when
			// D is null or has no root.
			for(int i = D.indexOf(RMP.STag("RecProfiles"), 0); i >= 0 && (i = D.indexOf(RMP.STag("RecProfile"), i + 1)) > 0;) ++num;
		}
		return num;
	}

	public String[] GetProfileLexGen(int profile)
	{
		// Works in two passes: the first sizes the array, and the second fills it with every
		// LexGen value in document order. The result is null, not an empty array, when the profile
		// has no LexGen param.
		int numParams = GetNumProfileParams(profile);
		int count = 0;
		for(int j = 0; j < numParams; j++)
		{
			String name = GetProfileParamName(profile, j);
			if(name != null && name.compareTo("LexGen") == 0)
				++count;
		}

		if(count == 0)
			return null;
		String[] lexGens = new String[count];
		int k = 0;
		for(int j = 0; j < numParams; j++)
		{
			String name = GetProfileParamName(profile, j);
			if(name != null && name.compareTo("LexGen") == 0)
			{
				lexGens[k] = GetProfileParamValue(profile, j);
				k++;
			}
		}
		return lexGens;
	}

	public int GetProfileMultiLine(int profile)
	{
		// Only the first MultiLine param counts. "Off" gives 1 and "On" gives 0, while a missing
		// param or any other text, including "Soft", gives -1.
		String s = GetProfileParam(profile, "MultiLine");
		if(s == null)
			return -1;
		if(s.compareTo("Off") == 0)
			return 1;
		if(s.compareTo("On") == 0)
			return 0;
		return -1;
	}

	public String GetProfileName(int profile)
	{
		int start = GetProfileStart(profile);
		if(start >= 0)
		{
			// Takes the first "name" after the profile start and returns the text between the next
			// two double quotes. Unlike GetProfileParamName, it does not accept single quotes and
			// puts no bound on the search.
			int namePos = D.indexOf("name", start);
			if(namePos >= 0)
			{
				int open = D.indexOf("\"", namePos);
				if(open >= 0)
				{
					int close = D.indexOf("\"", open + 1);
					if(close >= 0)
						return D.substring(open + 1, close);
				}
			}
		}
		return null;
	}

	public final String GetProfileParam(int profile, String name)
	{
		if(name == null)
			return null;
		// Returns the value of the first param whose name matches exactly, case included, or null.
		// Each lookup walks the markers again from the profile start.
		int numParams = GetNumProfileParams(profile);
		for(int k = 0; k < numParams; k++)
		{
			String paramName = GetProfileParamName(profile, k);
			if(paramName != null && paramName.compareTo(name) == 0)
				return GetProfileParamValue(profile, k);
		}
		return null;
	}

	public final String GetProfileParamName(int profile, int param)
	{
		int start = GetProfileParamStart(profile, param);
		if(start >= 0)
		{
			int end = D.indexOf(RMP.CTag("RecParam"), start + 1);
			if(end >= 0)
			{
				// The name attribute must appear before this param's closing tag, or the result is
				// null.
				int namePos = D.indexOf("name", start + 1);
				if(namePos >= 0 && namePos <= end)
				{
					// the attribute value may be quoted with either " or '
					char quote = '"';
					int open = D.indexOf('"', namePos + 1);
					int singleOpen = D.indexOf('\'', namePos + 1);
					// Uses whichever quote character comes first after "name", and the value ends
					// at the next quote of the same kind. For example, name='SepLet' takes the
					// single quote because no double quote comes before it.
					if(open < 0 || singleOpen >= 0 && singleOpen < open)
					{
						open = singleOpen;
						quote = '\'';
					}
					if(open >= 0 && open <= end)
					{
						int close = D.indexOf(quote, open + 1);
						if(close >= 0 && close <= end)
							return D.substring(open + 1, close);
					}
				}
			}
		}
		return null;
	}

	public final int GetProfileParamStart(int profile, int param)
	{
		if(D == null || profile < 0 || param < 0)
			return -1;
		// Returns the (param + 1)-th RecParam marker after the profile start, or -1 once markers
		// run out; param 1 gives the second marker. The walk is not stopped at the profile's
		// closing tag, so it stays inside the profile only for param below GetNumProfileParams.
		int pos = GetProfileStart(profile);
		if(pos >= 0)
		{
			int k = 0;
			while(true)
			{
				pos = D.indexOf(RMP.STag("RecParam"), pos + 1);
				if(pos <= 0 || k >= param)
					return pos;
				k++;
			}
		}
		return pos;
	}

	public final String GetProfileParamValue(int profile, int param)
	{
		int start = GetProfileParamStart(profile, param);
		if(start < 0)
			return null;
		int end = D.indexOf(RMP.CTag("RecParam"), start + 1);
		if(end < 0)
			return null;
		// The value is everything between the first '>' after the param marker and the closing
		// RecParam tag, returned as stored. It is null if that '>' lies past the closing tag.
		int tagEnd = D.indexOf(">", start + 1);
		if(tagEnd < 0 || tagEnd > end)
			return null;
		return D.substring(tagEnd + 1, end);
	}

	public int GetProfileSepLet(int profile)
	{
		int j = -1;
		// Uses the same mapping as GetProfileMultiLine: "Off" gives 1, "On" gives 0, and anything
		// else gives -1.
		String s = GetProfileParam(profile, "SepLet");
		if(s == null)
		{
			j = -1;
		} else
		{
			if(s.compareTo("Off") == 0)
			{
				j = 1;
			} else
			{
				if(s.compareTo("On") == 0)
					j = 0;
			}
		}
		return j;
	}

	public final int GetProfileStart(int profile)
	{
		int pos = -1;
		if(D != null && profile >= 0)
		{
			// A negative start index makes String.indexOf search from 0. With profile 2, the loop
			// returns the third RecProfile marker after the root, or -1 if there are fewer.
			pos = D.indexOf(RMP.STag("RecProfiles"), -1);
			if(pos >= 0)
			{
				int k = 0;
				while(true)
				{
					pos = D.indexOf(RMP.STag("RecProfile"), pos + 1);
					if(pos <= 0 || k >= profile)
						return pos;
					k++;
				}
			}
		}
		return pos;
	}

	public int GetProfileWordSeg(int profile)
	{
		int j = -1;
		// Unlike MultiLine and SepLet, WordSegm also maps "Soft" to 2, which is Soft_Val.
		String s = GetProfileParam(profile, "WordSegm");
		if(s == null)
		{
			j = -1;
		} else
		{
			if(s.compareTo("On") == 0)
			{
				j = 0;
			} else
			{
				if(s.compareTo("Off") == 0)
				{
					j = 1;
				} else
				{
					if(s.compareTo("Soft") == 0)
						j = 2;
				}
			}
		}
		return j;
	}

	public void RemoveAllProfiles()
	{
		// Replaces the whole document with an empty root, dropping every profile; DocRootTag keeps
		// the value the constructor set.
		String s = RMP.OTag("RecProfiles") + RMP.CTag("RecProfiles");
		SetDoc(s);
	}

	public boolean SetProfileMultiLine(int profile, boolean flag)
	{
		if(flag)
			return SetProfileParamValue(profile, "MultiLine", "On");
		else
			return SetProfileParamValue(profile, "MultiLine", "Off");
	}

	public final boolean SetProfileParamValue(int profile, String name, String value)
	{
		int start = GetProfileStart(profile);
		if(start < 0)
			return false;
		int end = D.indexOf(RMP.CTag("RecProfile"), start + 1);
		if(end < 0)
			return false;
		// Only finds a param whose start tag has the exact form OTag builds, with this name. A
		// match past this profile's closing tag counts as absent, so the param is appended.
		int paramPos = D.indexOf(RMP.OTag("RecParam", "name", name), start + 1);
		if(paramPos >= end)
			paramPos = -1;
		String s;
		if(paramPos < 0)
		{
			// parameter not present yet: append it at the end of the profile
			s = D.substring(0, end) + RMP.OTag("RecParam", "name", name) + value + RMP.CTag("RecParam") + D.substring(end);
		} else
		{
			// The closing param tag must also lie inside the profile, and the start tag's '>' must
			// come before it; otherwise nothing is changed.
			int paramEnd = D.indexOf(RMP.CTag("RecParam"), paramPos + 1);
			if(paramEnd >= end)
				return false;
			int tagEnd = D.indexOf(">", paramPos + 1);
			if(tagEnd < 0 || tagEnd >= paramEnd)
				return false;
			// Keeps the start tag and its attributes and swaps only the text up to the closing
			// tag, inserting value as given. Only the first matching param is replaced.
			s = D.substring(0, tagEnd + 1) + value + D.substring(paramEnd);
		}
		return SetDoc(s);
	}

	public boolean SetProfileSepLet(int profile, boolean flag)
	{
		if(flag)
			return SetProfileParamValue(profile, "SepLet", "On");
		else
			return SetProfileParamValue(profile, "SepLet", "Off");
	}

	public boolean SetProfileWordSeg(int profile, int mode)
	{
		// Modes 0, 1 and 2 match On_Val, Off_Val and Soft_Val. Any other mode returns false and
		// leaves the document unchanged.
		switch(mode)
		{
		case 0:
			return SetProfileParamValue(profile, "WordSegm", "On");

		case 1:
			return SetProfileParamValue(profile, "WordSegm", "Off");

		case 2:
			return SetProfileParamValue(profile, "WordSegm", "Soft");
		}
		return false;
	}
}
