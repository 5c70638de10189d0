/*
 * Reads and writes a Constraints element holding either a Boxed child (OriginX, OriginY, Width,
 * Height, optional Base) or a Guidelines child (Left, Right, LTop, RTop, LBottom, RBottom). Each
 * int getter passes a box tag and a parameter tag to GetConstrIntParameter, which reads the text
 * through GetConstrParameter and SpliceTagValue. Each setter checks its arguments, builds a whole
 * Constraints element with one kind only and hands it to SetDoc. ConstrType caches which kind is
 * present.
 */
package com.evernote.ink.rfremote;

/**
 * RMPConstraints.java
 * Represents a <Constraints> element.
 *
 */
public class RMPConstraints extends RMP {

    /**
     * Undef_Val marks a missing or unparseable parameter and an unknown constraint kind, and, as a
     * Baseline argument, a Base element to leave out.
     */
    public final static int Undef_Val = -1;
    public final static int Boxed_Constraints_Val = 0;
    public final static int Guidelines_Constraints_Val = 1;

    public final static String Boxed_Tag = "Boxed";
    public final static String OriginX_Tag = "OriginX";
    public final static String OriginY_Tag = "OriginY";
    public final static String Width_Tag = "Width";
    public final static String Height_Tag = "Height";
    public final static String Base_Tag = "Base";
    public final static String Guidelines_Tag = "Guidelines";
    public final static String Left_Tag = "Left";
    public final static String Right_Tag = "Right";
    public final static String LTop_Tag = "LTop";
    public final static String RTop_Tag = "RTop";
    public final static String LBottom_Tag = "LBottom";
    public final static String RBottom_Tag = "RBottom";

    /**
     * Starts as Undef_Val and changes only on a successful setter or when GetConstraintsType finds
     * a Boxed or Guidelines child.
     */
    public int ConstrType = Undef_Val;

    /**
     * Starts from an empty Constraints element with no Boxed or Guidelines child and ConstrType at
     * Undef_Val.
     */
    public RMPConstraints()
    {
        super();

        String constr = OTag("Constraints") + CTag("Constraints");
        DocRootTag = "Constraints";
        ConstrType = Undef_Val;
        SetDoc(constr);
    }

    public int GetBaseline()
    {
        return GetConstrIntParameter(Boxed_Tag, Base_Tag);
    }

    /**
     * Returns Undef_Val both when the parameter is absent and when its text is not a decimal int:
     * "42" gives 42, while "4.5" or "" gives -1. A stored value of -1 therefore cannot be told
     * apart from a missing one.
     */
    public final int GetConstrIntParameter(String box, String param)
    {
        int val = Undef_Val;

        String str_val = GetConstrParameter(box, param);

        if (str_val != null)
        {
            try
            {
                val = Integer.parseInt(str_val);
            }
            catch (NumberFormatException e)
            {
                // Malformed value; return Undef_Val.
            }
        }
        return val;
    }

    /**
     * Reads the text at the path RMP/Constraints/box/param; callers in this class pass Boxed_Tag
     * or Guidelines_Tag as box.
     */
    public final String GetConstrParameter(String box, String param)
    {
        String[] DefSplice = { "RMP", "Constraints", "", "" };
        DefSplice[2] = box;
        DefSplice[3] = param;
        return SpliceTagValue(DefSplice, null, 0);
    }

    /**
     * Probes for a Boxed child before a Guidelines child, so if both were present the result would
     * be Boxed_Constraints_Val.
     */
    public int GetConstraintsType()
    {
        String[] ConstrSplices = { "RMP", "Constraints", null };
        String[] ConstrTags = { Boxed_Tag, Guidelines_Tag };

        String ConstrTagValue = null;
        int i = 0;
        // try Boxed first, then Guidelines; i ends as 1 or 2 for the tag found
        while ((i < 2) && (ConstrTagValue == null))
        {
            ConstrSplices[2] = ConstrTags[i];
            ConstrTagValue = SpliceTagValue(ConstrSplices, null, 1);
            i++;
        }
        // If neither child is found, ConstrType is left as it was and that earlier value is
        // returned.
        if (ConstrTagValue != null)
        {
            switch (i)
            {
                case 1:
                    ConstrType = Boxed_Constraints_Val;
                    break;

                case 2:
                    ConstrType = Guidelines_Constraints_Val;
                    break;

                default:
                    ConstrType = Undef_Val;
                    break;
            }
        }
        return ConstrType;
    }

    public int GetHeight()
    {
        return GetConstrIntParameter(Boxed_Tag, Height_Tag);
    }

    public int GetLBottom()
    {
        return GetConstrIntParameter(Guidelines_Tag, LBottom_Tag);
    }

    public int GetLTop()
    {
        return GetConstrIntParameter(Guidelines_Tag, LTop_Tag);
    }

    public int GetLeft()
    {
        return GetConstrIntParameter(Guidelines_Tag, Left_Tag);
    }

    public int GetOriginX()
    {
        return GetConstrIntParameter(Boxed_Tag, OriginX_Tag);
    }

    public int GetOriginY()
    {
        return GetConstrIntParameter(Boxed_Tag, OriginY_Tag);
    }

    public int GetRBottom()
    {
        return GetConstrIntParameter(Guidelines_Tag, RBottom_Tag);
    }

    public int GetRTop()
    {
        return GetConstrIntParameter(Guidelines_Tag, RTop_Tag);
    }

    public int GetRight()
    {
        return GetConstrIntParameter(Guidelines_Tag, Right_Tag);
    }

    public int GetWidth()
    {
        return GetConstrIntParameter(Boxed_Tag, Width_Tag);
    }

    /**
     * Returns false, leaving the document and ConstrType unchanged, unless Width and Height are
     * positive and Baseline is zero or more or exactly Undef_Val. OriginX and OriginY may take any
     * value, including negatives. For example, (10, 20, 100, 50, -1) passes and writes four
     * children, while a Baseline of -2 or a Width of 0 fails.
     */
    public boolean SetBoxedConstraints(int OriginX, int OriginY, int Width, int Height, int Baseline)
    {
        boolean IsSet = false;
        do {
            if ((Width > 0) && (Height > 0) && ((Baseline >= 0) || (Baseline == Undef_Val)))
            {
                String constrDoc = OTag("Constraints") +
                                                OTag(Boxed_Tag) +
                                                OTag(OriginX_Tag) + Integer.toString(OriginX) + CTag(OriginX_Tag) +
                                                OTag(OriginY_Tag) + Integer.toString(OriginY) + CTag(OriginY_Tag) +
                                                OTag(Width_Tag)   + Integer.toString(Width)   + CTag(Width_Tag) +
                                                OTag(Height_Tag)  + Integer.toString(Height)  + CTag(Height_Tag);
                // Base is left out for Undef_Val, so the Boxed element then has just four
                // children.
                if (Baseline != Undef_Val)
                    constrDoc += (OTag(Base_Tag) + Integer.toString(Baseline) + CTag(Base_Tag));
                constrDoc += (CTag(Boxed_Tag) + CTag("Constraints"));
                IsSet = SetDoc(constrDoc);
                // ConstrType follows only a successful SetDoc, so a failed load does not relabel
                // the constraints.
                if (IsSet)
                    ConstrType = Boxed_Constraints_Val;
            } else
                 break;
        } while (false); // not a loop! conditional flow control
        return IsSet;
    }

    public boolean SetBoxedConstraints(int OriginX, int OriginY, int Width, int Height)
    {
        return SetBoxedConstraints(OriginX, OriginY, Width, Height, Undef_Val);
    }

    /**
     * All six values must be strictly positive, so zero is rejected here even though
     * SetBoxedConstraints accepts a zero Baseline. On rejection nothing is written and false is
     * returned.
     */
    public boolean SetGuidelinesConstraints(int Left, int Right, int LTop, int RTop, int LBottom, int RBottom)
    {
        boolean IsSet = false;
        do {
            if ((Left > 0) && (Right > 0) && (LTop > 0) && (RTop > 0) && (LBottom > 0) && (RBottom > 0))
            {
                String constrDoc = OTag("Constraints") + OTag(Guidelines_Tag) +
                                                OTag(Left_Tag)    + Integer.toString(Left)    + CTag(Left_Tag) +
                                                OTag(Right_Tag)   + Integer.toString(Right)   + CTag(Right_Tag) +
                                                OTag(LTop_Tag)    + Integer.toString(LTop)    + CTag(LTop_Tag) +
                                                OTag(RTop_Tag)    + Integer.toString(RTop)    + CTag(RTop_Tag) +
                                                OTag(LBottom_Tag) + Integer.toString(LBottom) + CTag(LBottom_Tag) +
                                                OTag(RBottom_Tag) + Integer.toString(RBottom) + CTag(RBottom_Tag) +
                                         CTag(Guidelines_Tag) + CTag("Constraints");
                IsSet = SetDoc(constrDoc);
                if (IsSet)
                    ConstrType = Guidelines_Constraints_Val;
            } else
                 break;
        } while (false); // not a loop! conditional flow control
        return IsSet;
    }
}
