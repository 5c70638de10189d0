package com.evernote.publicinterface;

import org.json.JSONException;
import org.json.JSONObject;

public class EvernoteEntityData {

    public static final String J_USN = "usn";
    public static final String J_LNBGUID = "linkednbguid";
    public static final String J_DATEUPDATED = "dateupdated";

    public int usn = 0;
    public String linkedNotebookGuid = null;
    public long dateUpdated = 0;

    public EvernoteEntityData(final int usn, final long dateupd, final String lnbguid) {
        this.usn = usn;
        this.linkedNotebookGuid = lnbguid;
        this.dateUpdated = dateupd;
    }

    /**
     * The keys here are the ones the string constructor reads, so the two must change together.
     */
    public String toJason() throws JSONException {
        final JSONObject j = new JSONObject();
        j.put(J_USN, this.usn);
        j.put(J_LNBGUID, this.linkedNotebookGuid);
        j.put(J_DATEUPDATED, this.dateUpdated);

        return j.toString();
    }

    /**
     * Throws JSONException if the usn or date key is missing or any key cannot be read as the
     * expected type. A missing or null linked notebook guid is read as null.
     */
    public EvernoteEntityData(final String jason) throws JSONException {

        final JSONObject j = new JSONObject(jason);

        this.usn = j.getInt(J_USN);
        this.linkedNotebookGuid = j.isNull(J_LNBGUID) ? null : j.getString(J_LNBGUID);
        this.dateUpdated = j.getLong(J_DATEUPDATED);
    }

}
