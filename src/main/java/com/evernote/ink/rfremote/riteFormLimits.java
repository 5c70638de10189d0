/*
 * Holds account limits filled by riteForm.GetLimits: an expiration date, the maximum request count
 * and the number of requests already used.
 */
package com.evernote.ink.rfremote;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * riteFormLimits is a special class for limitation status interrogation.
 */

public class riteFormLimits
{
	//====================================================
	public Calendar m_timeLimit;
	public int m_fieldsLimit;
	public int m_fieldsRecognized;
	
	public riteFormLimits(){ super(); m_timeLimit = new GregorianCalendar(); m_fieldsLimit = m_fieldsRecognized = 0; }

/// accessors
	public final Calendar GetDateLimit()
	{
		// Returns a new calendar with year, month and day copied, so changing it leaves
		// m_timeLimit untouched; its other fields keep the current time.
		GregorianCalendar tmp = new GregorianCalendar();
		tmp.set( m_timeLimit.get(Calendar.YEAR), m_timeLimit.get(Calendar.MONTH), m_timeLimit.get(Calendar.DAY_OF_MONTH) );
		return tmp;
	}

	public final int GetFieldsLimit()
	{
		return m_fieldsLimit;
	}

	public final int GetFieldsRecognized()
	{
		return m_fieldsRecognized;
	}
}
