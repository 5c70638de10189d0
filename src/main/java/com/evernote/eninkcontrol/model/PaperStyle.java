/*
 * Describes the paper behind a page: one of three built-in styles chosen by index, or a custom
 * paper identified by UUID, where a null UUID means built-in. It converts to and from JSON under
 * the styleIndex and styleUUID keys, both as a JSONObject and through streaming JsonReader and
 * JsonWriter. It also derives a cache key from either the built-in suffix or the UUID.
 */
package com.evernote.eninkcontrol.model;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.util.IJSONEncoded;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperStyle implements IJSONEncoded, IBPlistEncoded {
	public int _style;

	public String _paperUUID;

	public final static String BUILTIN_GRAPH_SUFFIX = "graph";
	public final static String BUILTIN_LINED_SUFFIX = "lined";
	public final static String BUILTIN_PLAIN_SUFFIX = "plain";

	public final static String META_STYLE_INDEX = "styleIndex";
	public final static String META_STYLE_UUID = "styleUUID";

	public final static int BUILTIN_PLAIN_PAPER = 0;
	public final static int BUILTIN_GRAPH_PAPER = 1;
	public final static int BUILTIN_LINED_PAPER = 2;

	public PaperStyle(int style) {
		_style = style;
	}

	/**
	 * A UUID-based style still sets the index to plain, so _style reads as plain paper for it.
	 */
	public PaperStyle(String paperUuid) {
		_style = BUILTIN_PLAIN_PAPER;
		_paperUUID = paperUuid;
	}

	public PaperStyle(PaperStyle src) {
		_style = src._style;
		_paperUUID = src._paperUUID;
	}

	public PaperStyle(Paper paper) {
		this(paper._uuid);
	}

	public PaperStyle(JSONObject jsonObj) throws JSONException {
		decodeFromJSON(jsonObj);
	}

	public PaperStyle(JsonReader reader, boolean bInline) throws JSONException {
		readJSON(reader, bInline);
	}

	public static int builtInCount() {
		return 3;
	}

	public static PaperStyle plainStyle() {
		return new PaperStyle(BUILTIN_PLAIN_PAPER);
	}

	public static PaperStyle graphStyle() {
		return new PaperStyle(BUILTIN_GRAPH_PAPER);
	}

	public static PaperStyle linedStyle() {
		return new PaperStyle(BUILTIN_LINED_PAPER);
	}

	/**
	 * Graph paper is the default, and builtInStyles also puts graph first, then lined, then plain.
	 */
	public static PaperStyle defaulStyle() {
		return graphStyle();
	}

	public static PaperStyle[] builtInStyles() {
		return new PaperStyle[] { graphStyle(), linedStyle(), plainStyle() };
	}

	public boolean isBuiltIn() {
		return (null == _paperUUID);
	}

	/**
	 * Returns null for any index outside 0 to 2, which makes getCacheKey give built-in-null for
	 * such a built-in style.
	 */
	public String getBuiltInFileSuffix() {
		if (_style == BUILTIN_PLAIN_PAPER) {
			return BUILTIN_PLAIN_SUFFIX;
		} else if (_style == BUILTIN_GRAPH_PAPER) {
			return BUILTIN_GRAPH_SUFFIX;
		} else if (_style == BUILTIN_LINED_PAPER) {
			return BUILTIN_LINED_SUFFIX;
		}
		return null;
	}

	public String getCacheKey() {
		if (isBuiltIn()) {
			// For graph paper this yields built-in-graph; custom papers use their UUID directly as
			// the key.
			return String.format("built-in-%s", getBuiltInFileSuffix());
		} else {
			return _paperUUID;
		}

	}

	@Override
	public void decodeFromBPList(BPListObject archive) {
		throw new RuntimeException("PaperStyle:decodeFromBPList() Not Supported yet");
	}

	@Override
	public void decodeFromJSON(JSONObject jsonObj) throws JSONException {
		// getInt throws JSONException when styleIndex is absent, so the index is required while
		// the UUID is optional.
		_style = jsonObj.getInt(META_STYLE_INDEX);
		// A missing UUID means a built-in style
		_paperUUID = jsonObj.optString(META_STYLE_UUID, null);
	}

	@Override
	public BPListObject encodeToBPList() {
		throw new RuntimeException("PaperStyle:encodeToBPList() Not Supported yet");
	}

	@Override
	public JSONObject encodeToJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(META_STYLE_INDEX, _style);
		// JSONObject.put with a null value removes the key, so built-in styles are encoded without
		// styleUUID.
		jsonObj.put(META_STYLE_UUID, _paperUUID);
		return jsonObj;
	}

	@Override
	public void readJSON(JsonReader reader, boolean bInline) throws JSONException {
		try {
			// With bInline true the caller has already opened the enclosing object and will close
			// it, so fields are read straight from it.
			if (!bInline)
				reader.beginObject();
			// Loop through the enclosing object
			while (reader.hasNext()) {

				String name = reader.nextName();

				if (name.equals(META_STYLE_INDEX)) {
					_style = reader.nextInt();
				} else if (name.equals(META_STYLE_UUID)) {
					// Built-in styles are written with a null UUID
					if (reader.peek() == JsonToken.NULL) {
						reader.nextNull();
						_paperUUID = null;
					} else {
						_paperUUID = reader.nextString();
					}
				} else {

					// Unknown keys are skipped so extra fields in stored data do not break
					// parsing.
					reader.skipValue();
				}

			} // while
			if (!bInline)
				reader.endObject();

		} catch (IOException e) {
			// An IOException from the reader is rethrown as a JSONException without its cause.
			throw new JSONException("InkPageLayer:readJSON: IOException");
		}

	}

	@Override
	public boolean writeJSON(JsonWriter writer, boolean bInline) throws JSONException {
		try {
			if (!bInline)
				writer.beginObject();

			writer.name(META_STYLE_INDEX).value(_style);
			// JsonWriter writes a null string as a JSON null, which readJSON turns back into a
			// null UUID.
			writer.name(META_STYLE_UUID).value(_paperUUID);

			if (!bInline)
				writer.endObject();

		} catch (IOException e) {
			throw new JSONException("InkPageLayer:writeJSON: IOException");
		}
		return true;
	}

}
