/*
 * Converts a PointF to and from a two-element JSON array [x, y] stored under a key.
 */
package com.evernote.eninkcontrol.util;

import android.graphics.PointF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointHelper {
	public static PointF decodeFromJSON(JSONObject pJO, String strName) throws JSONException {
		// A missing key or a non-array value returns null, while an array with fewer than two
		// numbers makes getDouble throw JSONException.
		JSONArray pJA = pJO.optJSONArray(strName);
		if (pJA == null) {
			return null;
		}
		else {
			PointF pPt = new PointF();
			pPt.x = (float)pJA.getDouble(0);
			pPt.y = (float)pJA.getDouble(1);
			return pPt;
		}
	}

	/**
	 * Float coordinates are widened to double, and a NaN or infinite coordinate makes put throw
	 * JSONException.
	 */
	public static JSONArray encodeToJSON(PointF pPt) throws JSONException {
		JSONArray pJA = new JSONArray();
		pJA.put(pPt.x);
		pJA.put(pPt.y);
		return pJA;
	}
}
