package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evernote.android.arch.log.compat.Logger;

/**
 * EditTextPreference that persists its value as an int
 */
public class IntegerPreference  extends EditTextPreference {

    /**
     * Logger tag for this class
     */
    public static final String TAG = "IntegerPreference";

    /**
     * Constructor for an IntegerPreference defined in code
     * @param context the Context
     */
    public IntegerPreference( Context context ) {
        super( context );
    }

    /**
     * Constructor for an IntegerPreference defined by XML
     * @param context the Context
     * @param attrs attribute set
     */
    public IntegerPreference( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    /**
     * Constructor for an IntegerPreference defined by a style
     * @param context the Context
     * @param attrs attribute set
     * @param defStyle style identifier
     */
    public IntegerPreference( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }



    /**
     * The overrides down to setDefaultValue only log and then delegate to EditTextPreference.
     */
    @Override
    public EditText getEditText() {
        Logger.v( "+++ getEditText() super.getEditText()=" + super.getEditText() );

        return super.getEditText();
    }

    @Override
    public String getText() {
        Logger.v( "+++ getText() getKey()=" + getKey() );
        return super.getText();
    }

    @Override
    public void onSetInitialValue( boolean bRestoreValue, Object defaultValue ) {
        Logger.v( "+++ onSetInitialValue() restoreValue=" + bRestoreValue + " defaultValue=" + defaultValue + " getText()=" + getText() );
        super.onSetInitialValue( bRestoreValue, defaultValue );
    }


    @Override
    public void setText( String text ) {
        Logger.v( "+++ setText() getKey()=" + getKey() + " text=" + text + " getText()=" + getText() );
        super.setText( text );
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        Logger.v( "+++ setDefaultValue() defaultValue=" + defaultValue );

        super.setDefaultValue( defaultValue );
    }

    @Override
    public String getPersistedString( String defaultReturnValue ) {
        Logger.v( "+++ getPersistedString() getKey()=" + getKey() + " defaultReturnValue=" + defaultReturnValue );
        // Without a key nothing is persisted, so the default is returned as given, even if it is
        // not numeric.
        if ( !hasKey() ) {
            return defaultReturnValue;
        }

        // The default must be an int for getPersistedInt. A null or non-numeric default becomes 0;
        // for example, "abc" shows "0" when nothing is stored.
        Integer r = 0;
        if ( null != defaultReturnValue ) {
            r = strToInt( defaultReturnValue );
            if ( r == null ) {
                r = 0;
            }
        }

        // The value is stored as an int, so it is read with getPersistedInt and turned back into
        // text for the edit field.
        return intToStr( getPersistedInt( r ) );
    }

    /**
     * Converts a string to an integer and returns the value
     *
     * @param s
     *     the input string
     * @return the integer value, or null if the value was not an integer
     */
    public Integer strToInt( String s ) {
        int i;
        try {
            // parseInt accepts an optional sign and digits only. Input such as " 5", "5.0" or
            // out-of-range values gives null.
            i = Integer.parseInt( s );
        } catch ( NumberFormatException e ) {
            return null;
        }

        return i;
    }

    /**
     * Converts an integer to a string and returns the value
     *
     * @param i integer
     * @return the string representation of the integer
     */
    public String intToStr( int i ) {
        return i + "";
    }

    @Override
    public boolean persistString( String value ) {
        Logger.v( "+++ persistString value=" + value );

        // Null or non-numeric text writes nothing and returns false, so the stored value stays as
        // it was.
        if ( value != null ) {
            Integer i = strToInt( value );
            if ( i != null ) {
                // Stored through persistInt, so readers such as ENInkControlConfig must use getInt
                // for this key.
                return persistInt( i );
            }
        }

        return false;
    }
}
