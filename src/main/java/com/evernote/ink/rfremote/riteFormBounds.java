/*
 * Describes guidelines for riteForm.recognizeEx. Set fills the box fields and marks the type
 * Boxed, SetBaseline fills the baseline and height and marks the type Baseline, and the
 * constructor starts at None. recognizeEx reads only the fields that belong to the current type.
 */
package com.evernote.ink.rfremote;

public class riteFormBounds
{
	public static final int None = 0;
	public static final int Baseline = 12;
	public static final int Boxed = 24;

	public int m_xOrg;
	public int m_yOrg;
	public int m_dxBox;
	public int m_dyBox;
	public int m_dyBaseline;
	public int m_yBaseline;
	public int m_dyHeight;

	public int m_BoundsType;
	
	public riteFormBounds()
	{
		m_xOrg = m_yOrg = m_dxBox = m_dyBox = 0;
		m_dyBaseline = -1;
		m_yBaseline = m_dyHeight = 0;
		m_BoundsType = None;
	}

	public final boolean Set( int xOrg, int yOrg, int dxBox, int dyBox, int dyBaseline)
	{
		m_xOrg = xOrg;
		m_yOrg = yOrg;
		m_dxBox = dxBox;
		m_dyBox = dyBox;
		m_dyBaseline = dyBaseline;
		m_BoundsType = Boxed;
		return true;
	}

	
	public final boolean SetBaseline( int y, int dy)
	{
		m_yBaseline = y;
		m_dyHeight = dy;
		m_BoundsType = Baseline;
		return true;
	}
}
