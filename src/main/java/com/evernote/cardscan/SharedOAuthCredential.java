/*
 * Holds one OAuth credential together with its origin and revoked flag. It converts to and from
 * the JSON form kept in the preference cache and builds the OAuthCredential sent to the server.
 * getJSONObject and init are inverses: dates are stored as epoch milliseconds and origin as its
 * int value.
 */
package com.evernote.cardscan;

import com.evernote.edam.utility.OAuthCredential;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedOAuthCredential
{
    public String token;
    public Date expirationDate;
    public Date refreshAfterDate;
    public short oAuthVersion;
    public String scope;

    /**
     * In SharedCredentialManager, LocalOrigin marks a credential set on this device and not yet
     * confirmed by the server, and ServerOrigin marks one received from the server.
     */
    public CredentialOriginType origin;
    /**
     * Every constructor leaves this false; only init can set it from stored JSON.
     */
    public boolean hasRevoked;

    /**
     * The int values, not the names, are what getJSONObject stores, so they must stay stable for
     * cached data to read back.
     */
    public enum CredentialOriginType {
        UnknownOrigin(0),
        LocalOrigin(1),
        ServerOrigin(2);

        private final int value;
        private CredentialOriginType(int val) {
            this.value = val;
        }
        public int getValue() {
            return value;
        }
        /**
         * This overload takes an int, unlike the built-in valueOf(String). Unmatched values fall
         * back to UnknownOrigin instead of throwing; for example, 5 gives UnknownOrigin.
         */
        public static CredentialOriginType valueOf(int val) {
            CredentialOriginType returnOriginType = UnknownOrigin;
            for (CredentialOriginType currType : CredentialOriginType.values()) {
                if (currType.getValue() == val) {
                    returnOriginType = currType;
                    break;
                }
            }
            return returnOriginType;
        }
    };

    public SharedOAuthCredential()
    {
        origin = CredentialOriginType.UnknownOrigin;
        hasRevoked = false;
    }

    /**
     * expirationDate must be set, since it is dereferenced. refreshAfterDate is written only when
     * present.
     */
    public JSONObject getJSONObject() throws JSONException
    {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("token", token);
        jsonObj.put("expirationDate", expirationDate.getTime());
        if (refreshAfterDate != null) {
            jsonObj.put("refreshAfterDate", refreshAfterDate.getTime());
        }
        jsonObj.put("oAuthVersion", oAuthVersion);
        jsonObj.put("scope", scope);
        jsonObj.put("origin", origin.getValue());
        jsonObj.put("hasRevoked", hasRevoked);
        return jsonObj;
    }

    /**
     * Keys absent from the JSON leave their fields unchanged. A stored refreshAfterDate of 0 reads
     * back as null, which syncSharedCredentials treats as needing a refresh.
     */
    public void init(JSONObject jsonObj) throws JSONException
    {
        if (jsonObj.has("token")) {
            token = jsonObj.getString("token");
        }
        if (jsonObj.has("expirationDate")) {
            expirationDate = new Date(jsonObj.getLong("expirationDate"));
        }
        if (jsonObj.has("refreshAfterDate")) {
            long timeInMillisecond = jsonObj.getLong("refreshAfterDate");
            if (timeInMillisecond != 0) {
                refreshAfterDate = new Date(timeInMillisecond);
            }
        }
        if (jsonObj.has("oAuthVersion")) {
            oAuthVersion = (short)jsonObj.getInt("oAuthVersion");
        }
        if (jsonObj.has("scope")) {
            scope = jsonObj.getString("scope");
        }
        if (jsonObj.has("origin")) {
            origin = CredentialOriginType.valueOf(jsonObj.getInt("origin"));
        }
        if (jsonObj.has("hasRevoked")) {
            hasRevoked = jsonObj.getBoolean("hasRevoked");
        }
    }

    /**
     * The OAuth version sent is always 2, whatever oAuthVersion holds. refreshAfterDate and
     * hasRevoked are not sent.
     */
    public OAuthCredential getOAuthCredential(short serviceId)
    {
        OAuthCredential returnCredential = new OAuthCredential();
        returnCredential.setServiceId(serviceId);
        returnCredential.setOAuthVersion((short)2);
        returnCredential.setScope(scope);
        returnCredential.setAccessToken(token);
        returnCredential.setExpires(expirationDate.getTime());
        return returnCredential;
    }

    /**
     * Null fields print as null; token and scope are quoted. origin must be non-null.
     */
    @Override
    public String toString()
    {
        return "{ token=" + (token == null ? "null" : ("\"" + token + "\""))
                + ", expirationDate=" + (expirationDate == null ? "null" : expirationDate.toString())
                + ", refreshAfterDate=" + (refreshAfterDate == null ? "null" : refreshAfterDate.toString())
                + ", oAuthVersion=" + oAuthVersion
                + ", scope=" + (scope == null ? "null" : ("\"" + scope + "\""))
                + ", origin=" + origin.name()
                + ", hasRevoked=" + hasRevoked + " }";
    }

    /**
     * Leaves refreshAfterDate null.
     */
    public SharedOAuthCredential(String tokenValue, Date expirationDateValue, short oAuthVersionValue,
                                 String scopeValue, CredentialOriginType originValue)
    {
        this(tokenValue, expirationDateValue, null, oAuthVersionValue, scopeValue, originValue);
    }

    /**
     * The server's millisecond timestamps become Dates; a refreshAfter of 0 becomes Date(0), not
     * null.
     */
    public SharedOAuthCredential(OAuthCredential credential, CredentialOriginType originValue)
    {
        this(credential.getAccessToken(),
                new Date(credential.getExpires()),
                new Date(credential.getRefreshAfter()),
                credential.getOAuthVersion(),
                credential.getScope(),
                originValue);
    }

    /**
     * hasRevoked keeps its default of false.
     */
    public SharedOAuthCredential(String tokenValue, Date expirationDateValue, Date refreshAfterDateValue,
                                 short oAuthVersionValue, String scopeValue, CredentialOriginType originValue)
    {
        this.token = tokenValue;
        this.expirationDate = expirationDateValue;
        this.refreshAfterDate = refreshAfterDateValue;
        this.oAuthVersion = oAuthVersionValue;
        this.scope = scopeValue;
        this.origin = originValue;
    }
}
