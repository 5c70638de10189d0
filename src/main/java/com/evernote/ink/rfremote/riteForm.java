/*
 * Client for a remote handwriting recognition server over HTTP. The constructor builds the gate
 * URL and sender ID from the user name and immediately calls initSession, whose hello exchange
 * stores the session ID in mSession. recognize and recognizeEx need that session: they validate
 * the ink, pack it into RMP request objects and send it through Communicate, which encrypts the
 * document, posts it and decrypts the reply. Replies are unpacked into riteFormAnswer blocks, and
 * a "Session not found" receipt starts a new session and resends the request. GetLimits is a
 * separate static query that is not encrypted, and the save helpers write debug ink files to the
 * current directory.
 */
package com.evernote.ink.rfremote;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * riteForm is a Java class of riteForm Remote SDK.
 * A client for the riteForm Remote web site, so that a Java application can
 * gain access to the recognition Web-server and recognize ink information,
 * i.e. convert it to alphanumeric strings.
 * <pre>
 * riteForm form = new riteForm("MyUser");
 * riteFormAnswer answer = form.recognize( points, pointsNum, profile, 0 );
 * answer.GetBlocksCount();
 * answer.GetStrokeNumber();
 * answer.GetStrokeNumbersCount();
 * answer.GetBlockConfidence();
 * answer.GetAlternative();
 * answer.GetAlternativeWeight();
 * answer.GetAlternativesCount();
 * answer.GetBaselines();
 * </pre>
 */
public final class riteForm
{
	//============================================================
	public String mServerURL;
	/**
	 * Sender identifier put into every request; the constructor builds it from PACKET_VERSION and
	 * the user name.
	 */
	public String mRemoteID;
	/**
	 * Session ID from the last successful initSession; null means no session, and recognize and
	 * recognizeEx then refuse with "Not connected".
	 */
	public String mSession;
	/**
	 * Last error text; Communicate, initSession and both recognize methods clear it first, so it
	 * only describes the latest call.
	 */
	public String mErrStr;
	/**
	 * Set only by a successful initSession; getInfo returns null until then.
	 */
	public String mInfo;


	/** The library version. */
	public static final String RMP_VERSION = "1.01";
	/** PI-Web RMP packets version. */
	public static final String PACKET_VERSION = "2.7.07";
	/** Server gate URL. The user name is appended to it. */
	public static String SERVER_URL = "http://recognizer.example/gate/rfrGate.asp?User=";
	/** Constant that used to add proper amount of magic bias to calculate unique file names. */
	public static final long EPOCH_BIAS = 116444736L;
	/** recognize() mode bit position. Recognizes ink in separated letters mode. */
	static public final int REC_SEPARATE_LET_ONLY = 1;
	/** recognize() mode bit position. Saves ink information sent to server.
	 * (i.e. what is sent to recognize() function). The option is useful for debug
	 * purposes and to create templates/profiles. Note that the method creates
	 * a file in current directory. Each point is put into separate line
	 * "<x>\t<y>"; recognizeEx() separates strokes with line "-1\t-1".
	 * The created file name is of the following format:
	 * profile-mode-time.ink, with mode and time in hexadecimal.
	 */
	static public final int REC_SAVE_INK_TO_FILE = 32768;

	/**
	 * recognize() limits values for debugging purposes.
	 */
	static final private short MIN_COORD = 0;
	/**
	 * recognize() limits values for debugging purposes.
	 */
	static final private short MAX_COORD = (short)0x2000;

	/**
	 * CTOR saves RMP user identifier and starts a session with the server.
	 * @param UserName RMP user identifier.
	 **/
	public riteForm( String UserName )
	{
		mErrStr = null;
		mInfo = null;
		mSession = null;
		// SERVER_URL is copied here, so a later setServerURL does not change instances that
		// already exist.
		mServerURL = SERVER_URL + UserName;
		mRemoteID = "riteFormRemoteJava-"+PACKET_VERSION+"-"+UserName;
		Log.v("riteForm", "riteForm: mServerURL=" +mServerURL);
		// A failed hello is not thrown: it only leaves mSession null and mErrStr set, so callers
		// must check for that before recognizing.
		initSession();
	}

	/**
	 * Gets user status from Web-server. The status is returned in a riteFormLimits
	 * instance, and describes user account capabilities in terms of quantity and
	 * period limits. If no connection to the server can be established, or the
	 * answer is not a user status, returns null.
	 */
	static public riteFormLimits GetLimits( String UserName )
	{
		String serverURL;
		String buf;
		StringBuilder buf1;
		riteFormLimits limits;
		
		// Uses the static SERVER_URL with the request type added as an extra query parameter;
		// unlike Communicate, nothing is encrypted here.
		serverURL = SERVER_URL + UserName +"&rmsRq=GetUserStatus";
		limits = null;
		buf1 = new StringBuilder();
		
		try
		{
			URL url = new URL( serverURL );
			URLConnection connection = url.openConnection();
			connection.setDoInput( true );
			connection.setDoOutput( true );

			//Send query
			DataOutputStream output = new DataOutputStream(connection.getOutputStream());
			// The request body is fixed, because the user is already named in the URL.
			output.writeBytes( "<?xml version=\"1.0\"?><UserStatus_Request></UserStatus_Request>" );
			output.flush();
			output.close();
			
			//Read response
			InputStream serverAns = connection.getInputStream();
			BufferedReader buf2 = new BufferedReader( new InputStreamReader(serverAns) );
			// Lines are joined without their line breaks, so the prefix and suffix checks below
			// see one continuous string.
			while( (buf=buf2.readLine()) != null )
			{
				buf1.append( buf );
			}
			serverAns.close();
		}
		catch(IOException ex)
		{
			// Any network failure returns null, because limits is still null at this point.
			return limits;
		}

		buf = buf1.toString();
		// Only a reply that is a complete UserStatus document is parsed; any other body, such as
		// an error page, falls through and returns null.
		if( buf.startsWith("<?xml version=\"1.0\"?><UserStatus>") && buf.endsWith("</UserStatus>"))
		{
			String strExpirationDate;
			String strMaxRequests;
			String strCurRequests;
			int firstSlash;
			int lastSlash;
			String strMonth;
			String strDay;
			String strYear;
			
			strExpirationDate = GetTagText( buf, "ExpirationDate");
			strMaxRequests = GetTagText( buf, "MaxRequests");
			strCurRequests = GetTagText( buf, "CurRequests");
			
			// The date is split at its first and last '/': for text a/b/c the month is a, the day
			// b and the year c.
			firstSlash = strExpirationDate.indexOf('/');
			lastSlash = strExpirationDate.lastIndexOf('/');
			strMonth = strExpirationDate.substring( 0, firstSlash );
			strDay = strExpirationDate.substring( firstSlash+1, lastSlash );
			strYear = strExpirationDate.substring( lastSlash+1 );
			
			limits = new riteFormLimits();
			// Calendar months are zero-based, so a month of 1 is stored as 0. Only year, month and
			// day are set; the time-of-day fields keep the values from when the calendar was
			// created.
			limits.m_timeLimit.set( Integer.parseInt(strYear), Integer.parseInt(strMonth)-1, Integer.parseInt(strDay) );
			limits.m_fieldsLimit = Integer.parseInt( strMaxRequests );
			limits.m_fieldsRecognized = Integer.parseInt( strCurRequests );
		}
		return limits;
	}

	/**
	 * A helper member. Extracts an XML tag content.
	 */
	static public String GetTagText( String XMLsrc, String TagName )
	{
		int start, finish;
		
		// Only the first occurrence of the opening and closing tag is used.
		start = XMLsrc.indexOf( '<'+TagName+'>' );
		// Skips the opening tag, whose length is the name plus two for '<' and '>'. For
		// "MaxRequests" (11 characters) start moves 13 characters, onto the first character of the
		// content.
		start += 2+TagName.length();
		finish = XMLsrc.indexOf( "</"+TagName+'>' );
		return XMLsrc.substring( start, finish );
	}

	/**
	 * Helper member that creates a file name for saved ink transactions recognitions.
	 */
	static public final String makeFileName( String Profile, int mode )
	{
		StringBuilder ret;
		long time;
		
		ret = new StringBuilder( Profile );
		ret.append('-');
		// The mode is written in hex: with both flags (1 | 32768 = 32769) this is "8001", so
		// profile "p" gives "p-8001-<time>.ink".
		ret.append( Integer.toHexString(mode) );
		ret.append('-');
		//get time in "standart" format (100-nanosecond intervals from the beginning of 1601 year)
		time = System.currentTimeMillis();
		// Milliseconds times 10000 gives 100-nanosecond units, and EPOCH_BIAS times 10^9 adds a
		// fixed offset in the same units. The sum is written in hex, so files saved in different
		// milliseconds get different names.
		time *= 10000;
		time += EPOCH_BIAS * 1000000000L;
		ret.append( Long.toHexString(time) );
		ret.append(".ink");
		return ret.toString();
	}

	/**
	 * Writes the first PointsNum points, one "x<tab>y" line each, to a new file in the current
	 * directory named by makeFileName. Break points are written as they are, with y -1. Returns
	 * false only if the file cannot be opened.
	 */
	static public final boolean saveInkToFile( riteFormPoint[] points, int PointsNum, String Profile, int mode )
	{
		File file;
		String str;
		PrintWriter out;
		String fileName;
		int i;
		
		fileName = makeFileName( Profile, mode );
		
		//save data to file
		try
		{
			file = new File(".",fileName);
			out = new PrintWriter( new FileWriter(file) );
		}
		catch( IOException e )
		{
			return false;
		}
		for( i=0; i < PointsNum; i++ )
		{
			str = Short.toString(points[i].x);
			str += "\t";
			str += Short.toString(points[i].y);
			out.println( str );
		}
		out.flush();
		return true;
	}

	/**
	 * Uses the same line format as saveInkToFile, but walks the strokes of a riteFormInk instead
	 * of a flat array with break points.
	 */
	static public final boolean saveInkToFileEx( riteFormInk vInk, String Profile, int mode, riteFormBounds Bounds )
	{
		File file;
		String str;
		PrintWriter out;
		String fileName;
		int i, j;
		int StrnumValue;
		
		fileName = makeFileName( Profile, mode );
		
		//save data to file
		try
		{
			file = new File(".", fileName);
			out = new PrintWriter( new FileWriter(file) );
		}
		catch( IOException e )
		{
			return false;
		}
		StrnumValue = vInk.Strokes.size();
		for( i=0; i < StrnumValue; i++ )
		{
			riteFormInk.Stroke currStroke = vInk.Strokes.elementAt(i);

			for( j=0; j < currStroke.Points.size(); j++ )
			{
				riteFormInk.Point currPoint = currStroke.Points.elementAt(j);
				str = Short.toString( currPoint.x );
				str += "\t";
				str += Short.toString( currPoint.y );
				out.println( str );
			}
			// A "-1<tab>-1" separator goes between consecutive strokes and never after the last
			// one, so three strokes produce two separators.
			if( i < StrnumValue-1 )	out.println( "-1\t-1" );
		}
		out.flush();
		return true;
	}

	/**
	 * Resets the server URL. The user identifier is appended to it.
	 */
	static public final void setServerURL( String URL )
	{
		// GetLimits and later constructors append the user name directly to this value, so URL
		// must end where the name belongs.
		SERVER_URL = URL;
	}

	/**
	 * Sends an RMP document to the server and returns the decrypted answer.
	 * The return value is of RMP standard document. So the calling party
	 * MUST care for parsing it!
	 */
	public final String Communicate( String arg )
	{
		String ret = null;
		String buf;
		StringBuilder buf1;
		
		// Clearing the error first means any mErrStr left after the call belongs to this exchange.
		mErrStr = null;
		buf1 = new StringBuilder();
		
		try
		{
			URL url = new URL( mServerURL );
			URLConnection connection = url.openConnection();
			connection.setDoInput( true );
			connection.setDoOutput( true );

			//Send query
			String cryptedArg = RMP.Ensc( arg );
			DataOutputStream output = new DataOutputStream( connection.getOutputStream() );
			// The document is passed through RMP.Ensc before posting; writeBytes sends only the
			// low byte of each character.
			output.writeBytes( cryptedArg );
			output.flush();
			output.close();
			
			//Read response
			InputStream serverAns = connection.getInputStream();
			BufferedReader buf2 = new BufferedReader( new InputStreamReader(serverAns) );
			// The reply lines are joined without line breaks before RMP.Desc is applied to the
			// whole body.
			while( (buf=buf2.readLine()) != null )
			{
				buf1.append(buf);
			}
			serverAns.close();
			
			ret = buf1.toString();
			ret = RMP.Desc( ret );
			// A null or empty result means the body could not be turned into an RMP document. The
			// raw body is kept in mErrStr, and the null or empty string is still returned, which
			// every caller treats as failure.
			if( ret == null || ret.compareTo("") == 0 )
			{
				//We can't decrypt server answer, so it's an error message
				mErrStr = buf1.toString();
			}
		}
		catch(IOException ex)
		{
			// On a network failure ret stays null and the exception message becomes mErrStr.
			mErrStr = ex.getMessage();
		}
		return ret;
	}

	/**
	 * Ends the server session, if any.
	 */
	@Override
	public void finalize()
	{
		// The End request is sent only when a session exists, and its reply is ignored. mSession
		// is cleared either way, so a second call sends nothing.
		if( mSession != null )
		{
			RMPRScRq end = new RMPRScRq();
			
			//Send session termination request. The answer doesn't interest us in any way.
			end.SetSenderID( mRemoteID );
			end.SetVerID( RMP_VERSION );
			end.SetSessionID( mSession );
			end.SetStatus( "End" );
			Communicate( end.GetDoc() );
		}
		mSession = null;
	}

	/**
	 * The library version information presented as a string.
	 */
	public final String getInfo()
	{
		return mInfo;
	}

	/**
	 * Starts a new "conversation" with server.
	 */
	public final boolean initSession()
	{
		RMP hello;
		RMPHloRsp helloAns;
		String ressult;
		
		// All three fields are cleared first, so a failed attempt leaves no old session behind.
		// Both recognize methods call this again when the server reports "Session not found".
		mErrStr = null;
		mSession = null;
		mInfo = null;
		
		hello = new RMPHloRq();
		helloAns = new RMPHloRsp();

		hello.SetSenderID( mRemoteID );
		hello.SetVerID( RMP_VERSION );
		ressult = Communicate( hello.GetDoc() );
		// A null or empty reply means Communicate failed, and mErrStr already holds its reason.
		if( ressult == null || ressult.compareTo("") == 0 )
		{
			return false;
		}

		helloAns.SetDoc( ressult );

		// Any result code other than "Ok" is a refusal, and the server's message replaces mErrStr.
		if( helloAns.GetResultCode().compareTo("Ok") != 0 )
		{
			mErrStr = helloAns.GetResultMsg();
			return false;
		}
		// The session ID and the server's sender ID are stored only after an "Ok" result.
		mSession = helloAns.GetSessionID();
		mInfo = "riteForm Remote "+riteForm.PACKET_VERSION+". "+helloAns.GetSenderID();
		return true;
	}

	//====================================================
	static public final String getPacketVersion()
	{
		return PACKET_VERSION;
	}//getPacketVersion
	//====================================================

	//====================================================
	/**
	 * Takes ink information and returns its recognized version. The answer is returned as the
	 * riteFormAnswer special object instance that represents the recognition result.
	 * Strokes are separated with points whose y is -1. The last parameter is for bit flags,
	 * available are: REC_SEPARATE_LET_ONLY - separated letters mode,
	 * REC_SAVE_INK_TO_FILE - saves transfered ink to file for debugging purposes.
	 *
	 * In case any problem having occured, mErrStr is set and null is returned.
	 * @param points All the points, including breaks.
	 * @param PointsNum Valid no. of points in the array. If breaks are used,
	 * breaks are taken as "PointsNum" as well.
	 * @param Profile Recognition profile ID to be used. See server for those available.
	 * @param mode May be a combination of flags. At the moment
	 * REC_SAVE_INK_TO_FILE and REC_SEPARATE_LET_ONLY are defined.
	 * @return riteFormAnswer Recognition setting dependent data.
	 */
	public final riteFormAnswer recognize( riteFormPoint[] points, int PointsNum, String Profile, int mode )
	{
		String serverAns;
		
		mErrStr = null;
		
		//Validate data
		if( mSession == null )
		{
			mErrStr = "Not connected";
			return null;
		}
		// The mode check rejects any bit other than the two flags: mode 2 fails, while 32769
		// passes. PointsNum may be smaller than points.length, and the extra points are then
		// ignored.
		if( points.length <= 0 || PointsNum <= 0 || points.length < PointsNum ||
			Profile.length() <= 0 || (mode & ~(REC_SEPARATE_LET_ONLY|REC_SAVE_INK_TO_FILE)) != 0 )
		{
			mErrStr = "Invalid parameter";
			return null;
		}
		//SAVE ink information as requested
		if( (mode & REC_SAVE_INK_TO_FILE) != 0 )
		{
			// The file is written before the coordinates are validated, and its result is ignored,
			// so a failed write does not stop recognition.
			saveInkToFile( points, PointsNum, Profile, mode );
		}
		
		riteFormAnswer ret = null;
		RMPRScRq rec = new RMPRScRq();
		RMPRScRsp recAns = new RMPRScRsp();
		RMPInk InkForRec = new RMPInk();
		RMPProfile prof = new RMPProfile();

		rec.SetSenderID( mRemoteID );
		rec.SetVerID( RMP_VERSION );
		rec.SetSessionID( mSession );
		rec.SetStatus( "Ent" );
		prof.AddProfile( Profile, "" );
		// The separate-letters setting applies to profile index 0, the profile added just above.
		prof.SetProfileSepLet( 0, (mode & REC_SEPARATE_LET_ONLY) != 0 );
		rec.SetProfile( prof );

		// calculates number of strokes and their lengths
		int StartStroke = 1, EndStroke = 0;
		int str, i;
		int[] xy;
		StringBuilder strokeSender = new StringBuilder();
		int StrNo = 0;
		
		if( points[0].y != -1 ) StartStroke = 0;
		// The loop runs up to PointsNum inclusive so that the last stroke is closed even without a
		// trailing break. At i == PointsNum only points[i-1] is read.
		for( i = 0; i <= PointsNum; i++ )
		{
			// Example: points A, B, break, C with PointsNum 4. At i=2 the break closes stroke A..B
			// (str 2) and StartStroke becomes 3. At i=4 the end closes stroke C (str 1). A
			// trailing break has already closed its stroke, so the end adds nothing more.
			if( (i == PointsNum && points[i-1].y != -1) || (i < PointsNum && points[i].y == -1 && i > StartStroke) )
			{
				EndStroke = i;
				str = EndStroke - StartStroke;
				// data validation
				for( int j = 0; j < str; j++ )
				{
					// Coordinates must lie in 0..0x2000 (0..8192) inclusive; a single point
					// outside that range rejects the whole request.
					if( points[StartStroke + j].x < MIN_COORD ||
							points[StartStroke + j].y < MIN_COORD ||
							points[StartStroke + j].x > MAX_COORD ||
							points[StartStroke + j].y > MAX_COORD )
					{
						mErrStr = "Invalid data";
						return null;
					}
				}
				// packs the current stroke, y in the high and x in the low 16 bits
				xy = new int[str];
				int var;
				for( int j = 0; j < str; j++ )
				{
					var = points[StartStroke + j].x & 0xFFFF;
					// Example: x=5, y=3 gives (3<<16)|5 = 0x00030005. The mask keeps x from
					// filling the high half with sign bits, and y of at most 8192 fits after the
					// shift.
					xy[j] = ( points[StartStroke + j].y << 16 ) | var;
				}
				// writes the current stroke to ink information
				strokeSender.setLength(0);  // fresh for each stroke
				// Strokes are labeled with the running number StrNo, which counts only the strokes
				// sent; the aliases in the answer refer back to these labels.
				strokeSender.append(StrNo);
				InkForRec.AddXYStroke( xy, strokeSender.toString());
				StrNo++;
				StartStroke = i+1;
			}
		}

		rec.SetInk( InkForRec );

		//Send ink
		while( true )
		{
			serverAns = Communicate( rec.GetDoc() );
			// A failed exchange returns at once, with mErrStr already set by Communicate.
			if( serverAns == null || serverAns.compareTo("") == 0 ) return null;

			recAns.SetDoc( serverAns );

			if( recAns.GetReceiptCode().compareTo("Ok") == 0 )
			{
				// Receipt is 'Ok', take the recognition answer into riteFormAnswer
				ret = new riteFormAnswer();
				RMPRScRspRes BlkAns = new RMPRScRspRes();
				riteFormAnswer.AnswerBlock[] Blocks;
				riteFormAnswer.AnswerAlt[] BlockAlts;
				int[] StrkNums;
				int BlkNum;
				int BlkCount = recAns.GetNumResults();
				
				Blocks = new riteFormAnswer.AnswerBlock[BlkCount];
				for( BlkNum = 0; BlkNum < BlkCount; BlkNum++ )
				{
					BlkAns = recAns.GetResultByNum( BlkNum );
					// AnswerBlock and AnswerAlt are inner classes, so they are created through the
					// answer instance.
					Blocks[BlkNum] = ret.new AnswerBlock();
					Blocks[BlkNum].Conf = BlkAns.GetConfidence();
					int AltNum, AltCount = BlkAns.GetNumAlternatives();
					BlockAlts = new riteFormAnswer.AnswerAlt[AltCount];
					Blocks[BlkNum].Alts = BlockAlts;
					for( AltNum = 0; AltNum < AltCount; AltNum++ )
					{
						Blocks[BlkNum].Alts[AltNum] = ret.new AnswerAlt();
						// The server sends alternative text in hex form, and RMP.decodeFromHex
						// turns it back into a string.
						Blocks[BlkNum].Alts[AltNum].Word = RMP.decodeFromHex( BlkAns.GetAltTextByNum(AltNum) );
						Blocks[BlkNum].Alts[AltNum].Weight = BlkAns.GetAltWeightByNum( AltNum );
					}
					String conv = BlkAns.GetAliases();
					// Builds the StrkNums array
					StringTokenizer aliases = new StringTokenizer( conv, " ", false );
					int aliasesLen = aliases.countTokens();
					StrkNums = new int[aliasesLen];
					for( i = 0; i < aliasesLen; i++ )
					{
						StrkNums[i] = Integer.parseInt( aliases.nextToken() );
					}
					Blocks[BlkNum].StrokeNumbers = StrkNums;
					// Baselines are never filled here, so GetBaselines returns null for these
					// answers.
					Blocks[BlkNum].Baselines = null;
				}//end for(BlkNum)
				ret.Blocks = Blocks;
				break;
			}
			else
			{
				 // Receipt isn't 'Ok', check reason for invalid session case
				mErrStr = recAns.GetReceiptMsg();
				
				// Only "Session not found" causes a retry: a new session is started and the same
				// request is resent with the new ID. Any other message ends the loop with ret null
				// and that message in mErrStr.
				if( mErrStr != null
						&& mErrStr.compareTo("Session not found") == 0 )
				{
					// session invalid. restart it
					if(!initSession()) return null;
					rec.SetSessionID( mSession );
				}
				else break;
			}
		}//end while()
		// This covers a receipt that was not "Ok" and carried no message.
		if( ret == null && mErrStr == null )  mErrStr = "Unknown server error";
		return ret;
	}//recognize

	//====================================================
	/**
	 * Special method only to be used with the riteFormInk class instances.
	 * It allows guidelines information to pass to server (see the riteFormBounds
	 * class information). The mode parameter is for bit flags,
	 * available are: REC_SEPARATE_LET_ONLY - separated letters mode,
	 * REC_SAVE_INK_TO_FILE - saves transfered ink to file for debugging purposes.
	 *
	 * In case any problem having occured, mErrStr is set and null is returned.
	 * @param vInk The structure that contains entire ink information.
	 * @param Profile Recognition profile ID should be used. See server for those available.
	 * @param mode May be a combination of flags. At the moment
	 * REC_SAVE_INK_TO_FILE and REC_SEPARATE_LET_ONLY are defined.
	 * @param Bounds Ink constraint methods imply supplying input
	 * data with certain prior guidelines information. Available are:
	 * no additional constraints; strokes located within a box; text alignment
	 * on the baseline.
	 * @return riteFormAnswer Recognition setting dependent data.
	 */
	public final riteFormAnswer recognizeEx( riteFormInk vInk, String Profile, int mode, riteFormBounds Bounds )
	{
		String serverAns;

		mErrStr = null;
		
		//Validate data
		if( mSession == null )
		{
			mErrStr = "Not connected";
			return null;
		}
		int strkLength = vInk.Strokes.size();
		// Only an empty stroke list is rejected; a stroke with no points is still sent, as an
		// empty array.
		if( strkLength <= 0 || Profile.length() <= 0
				|| (mode & ~(REC_SEPARATE_LET_ONLY|REC_SAVE_INK_TO_FILE)) != 0 )
		{
			mErrStr = "Invalid parameter";
			return null;
		}
		
		//SAVE ink information as requested
		if( (mode & REC_SAVE_INK_TO_FILE) != 0 )
		{
			// As in recognize, the result of saving is ignored.
			saveInkToFileEx( vInk, Profile, mode, Bounds );
		}

		riteFormAnswer ret = null;
		RMPRScRq rec = new RMPRScRq();
		RMPRScRsp recAns = new RMPRScRsp();
		RMPInk InkForRec = new RMPInk();
		RMPProfile prof = new RMPProfile();
		RMPConstraints constr = null;

		// With Bounds null, constr stays null and the request carries no constraints.
		if( Bounds != null )
		{
			switch( Bounds.m_BoundsType )
			{
			case riteFormBounds.Boxed:
				constr = new RMPConstraints();
				constr.SetBoxedConstraints( Bounds.m_xOrg, Bounds.m_yOrg,
					Bounds.m_dxBox, Bounds.m_dyBox,	Bounds.m_dyBaseline );
				break;
			// Reached for Baseline and for any type other than Boxed and None. The horizontal
			// extent is the smallest and largest x over all points; strkMin starts at 0x7FFF and
			// strkMax at 0, so the first point replaces both.
			default:
				// The baseline is taken as horizontal, and the ink borders
				//   are calculated here.
				short strkMin = 0x7FFF, strkMax = 0;
				int strkLen, i, j;
				short currX;
				riteFormInk.Stroke currStrk;
				riteFormInk.Point currPt;
				
				for( i = 0; i < strkLength; i++ )
				{
					currStrk = vInk.Strokes.elementAt(i);
					strkLen = currStrk.Points.size();
					for( j = 0; j < strkLen; j++ )
					{
						currPt = currStrk.Points.elementAt(j);
						currX = currPt.x;
						if( currX < strkMin )		strkMin = currX;
						if( currX > strkMax )	strkMax = currX;
					}
				}//end for(i)
				// Keeps the width nonzero: if every point has x=100, the range becomes 100..101.
				if( strkMax == strkMin )	strkMax = (short)(strkMin+1); //single point art
				constr = new RMPConstraints();
				// The top lines are yBaseline - dyHeight and the bottom lines yBaseline, each
				// passed twice: a baseline of 500 and a height of 120 give 380, 380, 500, 500.
				constr.SetGuidelinesConstraints( strkMin, strkMax,
						Bounds.m_yBaseline - Bounds.m_dyHeight,
						Bounds.m_yBaseline - Bounds.m_dyHeight,
						Bounds.m_yBaseline, Bounds.m_yBaseline );
				break;
			case riteFormBounds.None:
				constr = null;
				break;
			}//end switch()
		}

		rec.SetConstraints( constr );
		rec.SetSenderID( mRemoteID );
		rec.SetVerID( RMP_VERSION );
		rec.SetSessionID( mSession );
		rec.SetStatus( "Ent" );
		prof.AddProfile( Profile, "" );
		prof.SetProfileSepLet( 0, (mode & REC_SEPARATE_LET_ONLY) != 0 );
		rec.SetProfile( prof );

		// calculates number of strokes and their lengths
		int strkSize;
		int i, j;
		int x_tmp, y_tmp;
		riteFormInk.Stroke currStroke;
		riteFormInk.Point currPoint;
		
		for( i = 0; i < strkLength; i++ )
		{
			currStroke = vInk.Strokes.elementAt(i);
			strkSize = currStroke.Points.size();
			int xy[] = new int[strkSize];
			for( j = 0; j < strkSize; j++ )
			{
				currPoint = currStroke.Points.elementAt(j);
				x_tmp = currPoint.x;
				y_tmp = currPoint.y;
				// data validation
				if( x_tmp < MIN_COORD || y_tmp < MIN_COORD
					|| x_tmp > MAX_COORD || y_tmp > MAX_COORD )
				{
					mErrStr = "Invalid data";
					return null;
				}
				// packs the point, y in the high and x in the low 16 bits
				x_tmp &= 0xFFFF;
				// Packs y into the high and x into the low 16 bits, the same packing recognize
				// uses.
				xy[j] = (y_tmp << 16) | x_tmp;
			}//end for(j)
			// writes the current stroke to ink information data

			InkForRec.AddXYStroke( xy, Integer.toString(i) );
		}//end for(i)

		rec.SetInk( InkForRec );

		//Send ink
		while( true )
		{
			serverAns = Communicate( rec.GetDoc() );
			if( serverAns == null || serverAns.compareTo("") == 0 ) return null;

			recAns.SetDoc( serverAns );

			// The reply is unpacked exactly as in recognize.
			if( recAns.GetReceiptCode().compareTo("Ok") == 0 )
			{
				// Receipt is 'Ok', take the recognition answer into riteFormAnswer
				ret = new riteFormAnswer();
				RMPRScRspRes BlkAns = new RMPRScRspRes();
				riteFormAnswer.AnswerBlock[] Blocks;
				riteFormAnswer.AnswerAlt[] BlockAlts;
				int[] StrkNums;
				int BlkNum;
				int BlkCount = recAns.GetNumResults();
				
				Blocks = new riteFormAnswer.AnswerBlock[BlkCount];
				for( BlkNum = 0; BlkNum < BlkCount; BlkNum++ )
				{
					BlkAns = recAns.GetResultByNum( BlkNum );
					Blocks[BlkNum] = ret.new AnswerBlock();
					Blocks[BlkNum].Conf = BlkAns.GetConfidence();
					int AltNum, AltCount = BlkAns.GetNumAlternatives();
					BlockAlts = new riteFormAnswer.AnswerAlt[AltCount];
					Blocks[BlkNum].Alts = BlockAlts;
					for( AltNum = 0; AltNum < AltCount; AltNum++ )
					{
						Blocks[BlkNum].Alts[AltNum] = ret.new AnswerAlt();
						Blocks[BlkNum].Alts[AltNum].Word = RMP.decodeFromHex( BlkAns.GetAltTextByNum(AltNum) );
						Blocks[BlkNum].Alts[AltNum].Weight = BlkAns.GetAltWeightByNum( AltNum );
					}
					String conv = BlkAns.GetAliases();
					// Builds the StrkNums array
					StringTokenizer aliases = new StringTokenizer( conv, " ", false );
					int aliasesLen = aliases.countTokens();
					StrkNums = new int[aliasesLen];
					for( i = 0; i < aliasesLen; i++ )
					{
						StrkNums[i] = Integer.parseInt( aliases.nextToken() );
					}
					Blocks[BlkNum].StrokeNumbers = StrkNums;
					Blocks[BlkNum].Baselines = null;
				}//end for(BlkNum)
				ret.Blocks = Blocks;
				break;
			}
			else
			{
				 // Receipt isn't 'Ok', check reason for invalid session case
				mErrStr = recAns.GetReceiptMsg();
				
				// As in recognize, only "Session not found" restarts the session and resends; any
				// other message ends the loop.
				if( mErrStr != null
						&& mErrStr.compareTo("Session not found") == 0 )
				{
					// session invalid. restart it
					if(!initSession()) return null;
					rec.SetSessionID( mSession );
				}
				else break;
			}
		}//end while()
		if( ret == null && mErrStr == null )  mErrStr = "Unknown server error";
		return ret;
	}//recognizeEx

}
