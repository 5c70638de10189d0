/*
 * Parses an OEM engine server response body as JSON into the message HTML, message id, refresh
 * rate, blocking flags, run permission and an applicability code, falling back to a default for
 * each field separately. Parcelable support lets the parsed response travel to
 * OEMEngineMessageActivity in an Intent. okToShowHTML decides whether the message may be displayed
 * by combining the parse result, the shown-message history from OEMEngineStateHelper and the
 * current account's login state. Internal builds can replace the HTML or the message id for
 * testing.
 */
package com.evernote.engine.oem;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.Global;

import okhttp3.Response;

import org.json.JSONObject;

public class OEMResponse implements Parcelable
{

    public static final Logger LOGGER = Logger.getLogger(OEMResponse.class);
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    public static final Creator<OEMResponse> CREATOR = new Creator<OEMResponse>()
    {
        @Override
        public OEMResponse createFromParcel(Parcel source)
        {
            return new OEMResponse(source);
        }

        @Override
        public OEMResponse[] newArray(int size)
        {
            return new OEMResponse[size];
        }
    };

    public String mHtml;
    public int mNewRefreshRateMinutes;
    public String mMessageId;
    public boolean mSkipShowingNativeOEMActivation;
    public boolean mSkipOnboardFlow;
    public boolean mConstructedWithoutError;
    public boolean mAllowedToRun;
    public int mMessageApplicability;

    /**
     * Reads the body once. Any failure, such as an unreadable body or text that is not a JSON
     * object, leaves an empty object, so every field below takes its default and responseOk
     * returns false.
     */
    public OEMResponse(Response response)
    {
        JSONObject json;

        try
        {
            json = new JSONObject(response.body().string());
            mConstructedWithoutError = true;
        }
        catch (Exception e)
        {
            LOGGER.error("OEMResponse - exception thrown creating JSONObject: ", e);
            json = new JSONObject();
            mConstructedWithoutError = false;
        }

        mHtml = parseString(json, "html");
        // A missing refreshRate defaults to the clock's current rate, so passing it to
        // setNewRefreshRate changes nothing.
        mNewRefreshRateMinutes = parseInt(json, "refreshRate", OEMEngineClock.getInstance().getCurrentRefreshRate());
        mMessageId = parseString(json, "messageId");
        mSkipShowingNativeOEMActivation = parseBoolean(json, "skipOEM", false);
        mSkipOnboardFlow = parseBoolean(json, "skipOnboarding", false);
        // Run permission defaults to true and applicability to 2, so a response without these keys
        // allows running and applies in both auth states.
        mAllowedToRun = parseBoolean(json, "allowToRun", true);
        mMessageApplicability = parseInt(json, "applicable", 2);
    }

    /**
     * Handle a JSONObject's int field not being present or an exception being thrown during parsing.
     *
     * @param json         JSONObject to parse
     * @param valueToParse String key to grab from the JSONObject
     * @return int value of the String key
     */
    public final int parseInt(JSONObject json, String valueToParse, int defaultValue)
    {
        try
        {
            return json.getInt(valueToParse);
        }
        catch (Exception e)
        {
            LOGGER.error("parseInt - exception thrown parsing value for key = " + valueToParse);
            return defaultValue;
        }
    }

    /**
     * Handle a JSONObject's boolean field not being present or an exception being thrown during parsing.
     *
     * @param json         JSONObject to parse
     * @param valueToParse String key to grab from the JSONObject
     * @return boolean value of the String key
     */
    public final boolean parseBoolean(JSONObject json, String valueToParse, boolean defaultValue)
    {
        try
        {
            return json.getBoolean(valueToParse);
        }
        catch (Exception e)
        {
            LOGGER.error("parseBoolean - exception thrown parsing value for key = " + valueToParse);
            return defaultValue;
        }
    }

    /**
     * Handle a JSONObject's String field not being present or an exception being thrown during parsing.
     *
     * @param json         JSONObject to parse
     * @param valueToParse String key to grab from the JSONObject
     * @return String value of the String key
     */
    public final String parseString(JSONObject json, String valueToParse)
    {
        // A missing key gives null rather than a default string; okToShowHTML treats null HTML as
        // invalid.
        try
        {
            return json.getString(valueToParse);
        }
        catch (Exception e)
        {
            LOGGER.error("parseString - exception thrown parsing value for key = " + valueToParse);
            return null;
        }
    }

    public boolean allowOEMEngineToRun()
    {
        return mAllowedToRun;
    }

    public boolean shouldBlockOriginalOEMActivation()
    {
        return mSkipShowingNativeOEMActivation;
    }

    public boolean shouldBlockNativeOnboarding()
    {
        return mSkipOnboardFlow;
    }

    public boolean isMessageApplicableForUserAuthState(boolean isUserAuthed)
    {
        // 2 = both auth states, 1 = logged in only, 0 = logged out only
        final boolean inApplicableState = mMessageApplicability == 2 ||
                (isUserAuthed && mMessageApplicability == 1) ||
                (!isUserAuthed && mMessageApplicability == 0);

        if (DEBUG)
        {
            LOGGER.debug("isMessageApplicableForUserAuthState - isUserLoggedIn = " + isUserAuthed + "; inApplicableState = " + inApplicableState);
        }

        return inApplicableState;
    }

    public void setRandomMessageId()
    {
        if (!Global.features().isInternalBuild())
        {
            LOGGER.warn("setRandomMessageId - called on non-internal build; aborting");
            return;
        }
        LOGGER.debug("setRandomMessageId - setting random message id");

        // Math.random lies in [0, 1), so the id is a decimal string from 0 up to Integer.MAX_VALUE
        // - 1. A fresh id makes hasShownMessage false, so the same message can be shown again.
        mMessageId = "" + (int) (Math.random() * ((double) Integer.MAX_VALUE));
    }

    public int getRefreshRate()
    {
        return mNewRefreshRateMinutes;
    }

    public String getHTML()
    {
        return mHtml;
    }

    public void overrideHtml(String html)
    {

        // Outside internal builds the override is ignored and the HTML from the server stays.
        if (!Global.features().isInternalBuild())
        {
            LOGGER.error("overrideHtml - called on non-internal build; aborting");
            return;
        }
        else
        {
            mHtml = html;
        }
    }

    public String getMessageId()
    {
        return mMessageId;
    }

    public boolean okToShowHTML()
    {
        // With the test preference on, all the checks below are skipped, including the parse
        // result and the shown history.
        if (Pref.Test.USE_TEST_HTML_OEM_ENGINE.getValue())
        {
            LOGGER.debug("okToShowHTML - USE_TEST_HTML_OEM_ENGINE is on; returning true");
            return true;
        }

        final boolean htmlValid = mConstructedWithoutError && !TextUtils.isEmpty(mHtml);
        final boolean messageNeverShown = !OEMEngineStateHelper.hasShownMessage(mMessageId);
        // The current account's login state decides which applicability codes pass.
        final boolean inApplicableState = isMessageApplicableForUserAuthState(Global.accountManager().getAccount().isLoggedIn());

        if (DEBUG)
        {
            LOGGER.debug("okToShowHTML - htmlValid = " + htmlValid + "; messageNeverShown = " + messageNeverShown + "; inApplicableState = " + inApplicableState);
        }

        // All three conditions must hold; for example, valid HTML whose id is already in the shown
        // set is refused.
        return htmlValid && messageNeverShown && inApplicableState;
    }

    public boolean responseOk()
    {
        return mConstructedWithoutError;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The parcel layout is positional: the Parcel constructor must read these fields in this
        // exact order and with these types, or values shift into the wrong fields.
        dest.writeString(mHtml);
        dest.writeInt(mNewRefreshRateMinutes);
        dest.writeString(mMessageId);
        // Booleans travel as single bytes, 1 or 0, and are read back by testing for nonzero.
        dest.writeByte(mSkipShowingNativeOEMActivation ? (byte) 1 : (byte) 0);
        dest.writeByte(mSkipOnboardFlow ? (byte) 1 : (byte) 0);
        dest.writeInt(mMessageApplicability);
        dest.writeByte(mConstructedWithoutError ? (byte) 1 : (byte) 0);
        dest.writeByte(mAllowedToRun ? (byte) 1 : (byte) 0);
    }

    public OEMResponse(Parcel parcel)
    {
        mHtml = parcel.readString();
        mNewRefreshRateMinutes = parcel.readInt();
        mMessageId = parcel.readString();
        mSkipShowingNativeOEMActivation = parcel.readByte() != 0;
        mSkipOnboardFlow = parcel.readByte() != 0;
        mMessageApplicability = parcel.readInt();
        mConstructedWithoutError = parcel.readByte() != 0;
        mAllowedToRun = parcel.readByte() != 0;
    }

    @Override
    public String toString()
    {
        // Only the HTML is included; the other fields do not appear.
        return "OEMResponse - mHtml = " + mHtml;
    }
    
}
