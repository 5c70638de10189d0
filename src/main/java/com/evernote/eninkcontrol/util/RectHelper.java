/*
 * Converts a RectF to and from a four-element JSON array [left, top, right, bottom].
 */
package com.evernote.eninkcontrol.util;

import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RectHelper {
	public static RectF decodeFromJSON(JSONObject pJO, String strName) throws JSONException {
		// The key must hold an array: optJSONArray gives null otherwise, and the first getDouble
		// then fails with NullPointerException.
		JSONArray pJA = pJO.optJSONArray(strName);
		RectF pRect = new RectF();
		pRect.left = (float)pJA.getDouble(0);
		pRect.top = (float)pJA.getDouble(1);
		pRect.right = (float)pJA.getDouble(2);
		pRect.bottom = (float)pJA.getDouble(3);
		return pRect;
	}
	
	/**
	 * Writes the edges in the same order that decodeFromJSON reads them back; a non-finite edge
	 * makes put throw JSONException.
	 */
	public static JSONArray encodeToJSON(RectF pRect) throws JSONException {
		JSONArray pJA = new JSONArray();
		pJA.put(pRect.left);
		pJA.put(pRect.top);
		pJA.put(pRect.right);
		pJA.put(pRect.bottom);
		return pJA;
	}
}
