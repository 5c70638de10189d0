/*
 * Builds a recognition request rooted at RSc_Request, with Session and Status elements and an
 * embedded ink document. Callers can read or replace these, and can attach constraints and
 * recognition profiles. Field access goes through SpliceTagValue with paths that begin at "RMP".
 * Profiles and constraints move between documents as text: the profile set is unwrapped from its
 * RecProfiles root on the way in and rewrapped on the way out.
 */
package com.evernote.ink.rfremote;

public class RMPRScRq extends RMP
{
	public static final String RScRq_Session_Tag = "Session";
	public static final String RScRq_Status_Tag = "Status";
	public static final String RScRq_Status_vBeg = "Beg";
	public static final String RScRq_Status_vEnt = "Ent";
	public static final String RScRq_Status_vMid = "Mid";
	public static final String RScRq_Status_vEnd = "End";

	public RMPRScRq()
	{
		String s;
		RMP rmpink;
		rmpink = new RMPInk();
		s = RMP.OTag("RSc_Request") + RMP.OTag("Session") + RMP.CTag("Session") + RMP.OTag("Status") + RMP.CTag("Status") + rmpink.GetDocTag() + RMP.CTag("RSc_Request");
		DocRootTag = "RSc_Request";
		SetDoc(s);
	}

	public RMPConstraints GetConstraints()
	{
		RMPConstraints rmpconstraints = new RMPConstraints();
		String s = SpliceTagValue(new String[] {"RMP", "RSc_Request", "Constraints"}, null, 1);
		if(s == null)
			return null;
		if(!rmpconstraints.SetDoc(s))
			return null;
		return rmpconstraints;
	}

	public RMPInk GetInk()
	{
		return Ink(null);
	}

	public RMPProfile GetProfile()
	{
		RMPProfile rmpprofile = new RMPProfile();
		// The extracted RecProfile is wrapped in a new RecProfiles root, so the returned
		// RMPProfile's index walk finds it as profile 0.
		String s = SpliceTagValue(new String[] {"RMP", "RSc_Request", "RecProfile"}, null, 1);
		if(s == null)
			return null;
		if(!rmpprofile.SetDoc(RMP.OTag("RecProfiles") + s + RMP.CTag("RecProfiles")))
			return null;
		return rmpprofile;
	}

	public String GetSessionID()
	{
		return SessionID(null);
	}

	public String GetStatus()
	{
		return Status(null);
	}

	public final RMPInk Ink(RMPInk rmpink)
	{
		String s;
		String as[] = new String[3];
		as[0] = "RMP";
		as[1] = "RSc_Request";
		as[2] = "Ink";
		// With null, this reads the Ink element; otherwise it writes the given ink's document
		// text. A non-null result is always a new RMPInk built from the returned text.
		s = SpliceTagValue(as, rmpink != null ? rmpink.GetDocTag() : null, 1);
		rmpink = null;
		if(s == null)
			rmpink = null;
		else
			rmpink = new RMPInk();
		if(rmpink != null)
			rmpink.SetDoc(s);
		return rmpink;
	}

	public final String SessionID(String sessionId)
	{
		return SpliceTagValue(new String[] {"RMP", "RSc_Request", "Session"}, sessionId, 0);
	}

	public boolean SetConstraints(RMPConstraints rmpconstraints)
	{
		if(rmpconstraints == null)
			return false;
		// Accepts a constraints document whether or not its Constraints element sits under an RMP
		// element. Returns false when neither path yields text.
		String s = rmpconstraints.SpliceTagValue(new String[] {"RMP", "Constraints"}, null, 1);
		if(s == null)
		{
			s = rmpconstraints.SpliceTagValue(new String[] {"Constraints"}, null, 1);
			if(s == null)
				return false;
		}
		// First tries to overwrite an existing Constraints element; only a null result leads to
		// the insert below.
		if(SpliceTagValue(new String[] {"RMP", "RSc_Request", "Constraints"}, s, 1) != null)
			return true;
		// no Constraints element yet: insert it before the closing request tag
		String doc = GetDoc();
		if(doc != null)
		{
			int i = doc.indexOf(RMP.CTag("RSc_Request"));
			if(i >= 0)
				return SetDoc(doc.substring(0, i) + s + doc.substring(i));
		}
		return false;
	}

	public boolean SetInk(RMPInk rmpink)
	{
		return Ink(rmpink) != null;
	}

	public boolean SetProfile(RMPProfile rmpprofile)
	{
		if(rmpprofile == null)
			return false;
		String profileDoc = rmpprofile.GetDoc();
		if(profileDoc != null)
		{
			int end = profileDoc.indexOf(RMP.CTag("RecProfiles"));
			if(end >= 0)
			{
				int start = profileDoc.indexOf(RMP.OTag("RecProfiles"));
				if(start >= 0 && start <= end)
				{
					// The inner text of the profile document's root, meaning all of its RecProfile
					// elements, is inserted before the closing request tag. Existing profiles are
					// kept, so each call adds another copy.
					int tagEnd = profileDoc.indexOf(">", start + 1);
					if(tagEnd >= 0 && tagEnd <= end)
					{
						String profiles = profileDoc.substring(tagEnd + 1, end);
						String doc = GetDoc();
						int i = doc.indexOf(RMP.CTag("RSc_Request"));
						if(i >= 0)
							return SetDoc(doc.substring(0, i) + profiles + doc.substring(i));
					}
				}
			}
		}
		return false;
	}

	public boolean SetSessionID(String sessionId)
	{
		return SessionID(sessionId) != null;
	}

	public boolean SetStatus(String status)
	{
		return Status(status) != null;
	}

	public final String Status(String status)
	{
		// Reads when status is null and writes otherwise; SetStatus counts a non-null result as
		// success.
		return SpliceTagValue(new String[] {"RMP", "RSc_Request", "Status"}, status, 0);
	}
}
