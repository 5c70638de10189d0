package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evernote.eninkcontrol.util.ENInkControlPackage;

/**
 * Singleton that mirrors the ENInkControl_prefs file in public fields; the field initializers are
 * the defaults used when a key has not been stored yet.
 */
public class ENInkControlConfig {
    public static final String TAG = "ENInkControlConfig";

    public static ENInkControlConfig _instance;

    /**
     * Intent action for the config screen
     */
    public static final String CONFIG_INTENT_ACTION = "com.evernote.eninkcontrol.CONFIG";


    /**
     * Config option: apply filter for finger input
     */
    public boolean _bUseFilterForFingerInput = true;

    /**
     * Config option: enable pinch-zoom
     */
    public boolean _bUsePinchZoom = true;

    /**
     * Config option: maximum zoom factor
     */
    public float _bMaxZoomFactor = 3.0f;

    /**
     * Config option: shape recognition enabled
     */
    public boolean _bUseShapeReco = true;

    /**
     * Config option: shape recognition button mode
     */
    public int _iShapeRecoBtnMode = 2;

    /**
     * Config option: enable Open GL rendering
     */
    public boolean _bOpenGLRender = false;


    // Preference keys:

    /** Key for the build version */
    public static final String PREF_BUILD_VERSION = "BuildVersion";

    /** Boolean, default: false; true if the app was rated */
    public static final String PREF_RATED = "Rated";

    /** Int stored as string, default: 1; page scroll mode */
    public static final String PREF_PAGE_SCROLL = "PageScroll";

    /** Int stored as string, default: 0; shape recognition mode */
    public static final String PREF_SHAPESRECO = "ShapesReco";

    /** Int, default: 5; promo counter */
    public static final String PREF_PROMO_COUNTER = "PromoCounter";

    /** Int, bitmask; flags whether one-time messages are shown */
    public static final String PREF_MSG_SHOW_FLAGS = "MsgShowFlags";

    /** String, default: null; the version name of the last run; used to detect a new install or an app upgrade */
    public static final String PREF_LAST_VERSION = "LastVersion";

    /** Int, default: -14540254; last pen color */
    public static final String PREF_LAST_PEN_COLOR = "LastPenColor";

    /** Int, default: 1; last pen style */
    public static final String PREF_LAST_PEN_STYLE = "LastPenStyle";

    /** Boolean, default: false; true = lock notes to portrait orientation */
    public static final String PREF_LOCK_TO_PORTRAIT = "LockToPortrait";

    /** Boolean, default: false; true = create iOS sized notebooks */
    public static final String PREF_IOS_SIZED_NOTEBOOKS = "CreateIosSizedNotebooks";

    /** Int, default: 3 mm in pixels (dependent on the DPI); small stroke size */
    public static final String PREF_SMALLSTROKE_SIZE = "SmallStrokeSize";


    /**
     * Field: Last saved pen color
     */
    public int _lastPenColor = 0xFF222222;

    /**
     * Field: Last saved pen style
     */
    public int _lastPenStyle = 1;

    /**
     * Flags whether this is the first time usage since install / since installing an upgrade
     */
    public boolean _bFirstTimeUser = false;
    /**
     * Set on a fresh install as well as on an upgrade, so it is true whenever _bFirstTimeUser is
     * true.
     */
    public boolean _bFirstTimeVersion = false;

    /**
     * Config change type constants
     */
    public static final int CHANGETYPE_NONE = 0;
    /**
     * processSharedPreferencesChange() returns only CHANGETYPE_GENERAL or CHANGETYPE_NONE.
     */
    public static final int CHANGETYPE_GENERAL = 1;
    public static final int CHANGETYPE_BUTTONS = 2;

    /**
     * Config change type: the pen profiles are changed
     */
    public static final int CHANGETYPE_PROFILES = 3;

    /**
     * Config change type: the pen styles or colors changed
     */
    public static final int CHANGETYPE_PAINT = 4;


    /**
     * Field: the page scroll setting value
     */
    public int _pageScroll = 1;

    /**
     * Field: the "shape recognition" setting value
     */
    public int _iShapesReco = 0;


    /**
     * Field: the promotion messages counter value
     */
    public int _iPromoCounter = 5;

    /**
     * Field bitmask; flag whether a certain message appeared yet
     */
    public int _iMsgShowFlags = 0;

    /**
     * Field: Whether the user rated this application
     */
    public boolean _bRated = false;

    /**
     * Field: Whether the user locked all notes to portrait orientation
     */
    public boolean _bLockToPortrait = false;

    /**
     * Field: Whether to create iOS sized notebooks
     */
    public boolean _bIosSizedNotebooks = false;

    /**
     * Field: the most recently used version name.
     * only stored to preferences after the first-time-usage flags are reported once
     */
    public String _lastVersion = null;

    /**
     * Field: the small stroke size (default: 3 mm, dependent on the current DPI setting)
     */
    public int _smallStrokeSize = 15;


    // other fields:

    /** A reference to the context that this config was set up with */
    public Context _ctx;

    /**
     * Gets the singleton instance of this class, creating it if needed
     *
     * @param ctx
     *     the context
     *
     * @return the instance
     */
    public static ENInkControlConfig getInstance( Context ctx ) {
        // Only the first caller's context is kept; later calls return the existing instance and
        // ignore their ctx argument.
        if ( _instance == null ) {
            _instance = new ENInkControlConfig( ctx );
        }

        return _instance;
    }

    /**
     * Constructor
     *
     * @param ctx the Context in which to operate the config
     */
    public ENInkControlConfig( Context ctx ) {
        // _ctx must be set before loadConfig(), which reads the preferences and the version name
        // through it. The DPI-based stroke size is computed before loading, so a stored value
        // overrides it. For example, xdpi 320 gives 320 / 25.4 * 3 + 0.5 = 38.3, which truncates
        // to 38 px.
        _ctx = ctx;

        // initialize settings and set defaults dependent on the DPI value

        DisplayMetrics dm = new DisplayMetrics();
        ( (WindowManager) ctx.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getMetrics( dm );

        // set the default to 3 mm in pixels, depending on the DPI value
        _smallStrokeSize = (int) ( dm.xdpi / 25.4f * 3 + 0.5f );

        // now load all stored preferences
        _preferences = loadConfig();
    }

    /**
     * Gets the preferences object for the app configuration
     *
     * @return Preferences instance
     */
    public SharedPreferences getConfigPreferences() {
        // Returns the object loaded in the constructor; saveConfig() writes to this same object.
        return _preferences;
    }

    // regular methods:

    /**
     * Sets one of the flags that one-time messages and pages were shown.
     *
     * @param flag
     *     a combination of message flags
     */
    public void setMsgShowFlag( int flag ) {
        // Bits are only ever added here and never cleared. They are persisted on the next
        // saveConfig().
        _iMsgShowFlags |= flag;
    }

    /**
     * Checks if a specific message was shown to the user
     *
     * @param flag
     *     a combination of message flags
     *
     * @return true if flag is set (and corresponding message shown)
     */
    public boolean isMsgShowFlag( int flag ) {
        // True if any bit of flag is set, not all of them. For example, flag 0x6 against stored
        // 0x2 returns true.
        return ( ( flag & _iMsgShowFlags ) != 0 );
    }

    /**
     * Called to notify the config system that all first-time usage events were reported;
     * marks the current version as the last run version and clears the flags.
     */
    public void firstTimeFlagsReported() {
        // remember the current version; stored with the next save to the preferences
        this._lastVersion = ENInkControlPackage.getVersionName( _ctx );
        // Because _lastVersion is now non-null, a later loadFromPreferences() skips first-time
        // detection and leaves these flags false. The version is written on the next save.
        this._bFirstTimeUser = false;
        this._bFirstTimeVersion = false;
    }

    /**
     * Name of the file to store the preferences in
     */
    public static final String PREFERENCES_FILE_NAME = "ENInkControl_prefs";

    // field: the current active SharedPreferences object
    public SharedPreferences _preferences;

    /**
     * Loads the config from the preferences file and returns the preferences object
     */
    public final SharedPreferences loadConfig() {
        // load from preferences:
        SharedPreferences prefs = _ctx.getSharedPreferences( PREFERENCES_FILE_NAME, Context.MODE_PRIVATE );
        // Missing keys fall back to the current field values, so on a first run the initializers
        // and the DPI stroke size remain.
        loadFromPreferences( prefs );

        return prefs;
    }

    /**
     * Called by loadConfig(): use values stored in prefs to set the current config object's fields
     */
    public void loadFromPreferences( SharedPreferences prefs ) {
        // promo counter: load existing or initial value
        _iPromoCounter = prefs.getInt( PREF_PROMO_COUNTER, _iPromoCounter );
        // message show flags: load existing or none shown
        _iMsgShowFlags = prefs.getInt( PREF_MSG_SHOW_FLAGS, _iMsgShowFlags );

        // shape recognition: stored as string
        String sTmp = prefs.getString( PREF_SHAPESRECO, _iShapesReco + "" ).trim();
        // Any stored string other than "1" or "2", including an empty or non-numeric one, maps to
        // 0.
        if ( "1".equals( sTmp ) ) {
            _iShapesReco = 1;
        } else if ( "2".equals( sTmp ) ) {
            _iShapesReco = 2;
        } else { // default
            _iShapesReco = 0;
        }

        // page scroll mode: stored as string
        sTmp = prefs.getString( PREF_PAGE_SCROLL, _pageScroll + "" ).trim();
        // A missing key keeps the current value, which defaults to 1, but an unrecognised stored
        // string yields 0, not 1.
        if ( "1".equals( sTmp ) ) {
            _pageScroll = 1;
        } else if ( "2".equals( sTmp ) ) {
            _pageScroll = 2;
        } else { // default
            _pageScroll = 0;
        }

        // A missing key leaves the field unchanged.
        _bRated = prefs.getBoolean( PREF_RATED, _bRated );

        _bLockToPortrait = prefs.getBoolean( PREF_LOCK_TO_PORTRAIT, _bLockToPortrait );

        _bIosSizedNotebooks = prefs.getBoolean( PREF_IOS_SIZED_NOTEBOOKS, _bIosSizedNotebooks );

        // These keys must hold ints. SharedPreferences.getInt throws ClassCastException if a
        // string is stored under the key.
        _smallStrokeSize = getInt( prefs, PREF_SMALLSTROKE_SIZE, _smallStrokeSize );
        _lastPenColor = getInt( prefs, PREF_LAST_PEN_COLOR, _lastPenColor );
        _lastPenStyle = getInt( prefs, PREF_LAST_PEN_STYLE, _lastPenStyle );

        // The guard makes first-time detection run at most once per instance. It also ensures a
        // version set by firstTimeFlagsReported() is never overwritten by the older stored one.
        if ( this._lastVersion == null ) { // do not reload existing nonnull values
            // the last version run has the default value null - to detect when an app was just installed
            String sLastVersion = prefs.getString( PREF_LAST_VERSION, null );
            this._lastVersion = sLastVersion;

            // The key stays absent until firstTimeFlagsReported() is followed by a save. Until
            // then, every new instance reports a first-time user again.
            if ( sLastVersion == null ) {
                // first time running this application
                this._bFirstTimeUser = true;
                this._bFirstTimeVersion = true;
            } else {
                // version compare: the last version string different from the app version
                if ( !sLastVersion.equals( ENInkControlPackage.getVersionName( _ctx ) ) ) {

                    // the version changed, so we just upgraded
                    this._bFirstTimeVersion = true;
                }
            }
        }
    }

    /**
     * Reads an int value from the preferences
     *
     * @param prefs
     *     a SharedPreferences object
     * @param key
     *     the key of a config option
     * @param defaultValue
     *     the value to be returned if the key is not present
     *
     * @return int value for the key in prefs
     */
    public final int getInt( SharedPreferences prefs, String key, int defaultValue ) {
        // Callers pass the current field as the default, so a missing key keeps the field
        // unchanged.
        return prefs.getInt( key, defaultValue );
    }

    /**
     * Updates a change in the SharedPreferences for the given key to the current config object.
     *
     * @param prefs
     *     the SharedPreferences object
     * @param key
     *     the key associated with the new value
     *
     * @return CHANGETYPE_GENERAL if the value changed, CHANGETYPE_NONE otherwise
     */
    public int processSharedPreferencesChange( SharedPreferences prefs, String key ) {
        // Only the one key given is examined. Keys not handled below, such as the promo counter,
        // message flags, last version and build version, leave the fields untouched and return
        // CHANGETYPE_NONE.
        boolean _bRefresh = false;

        // Shape recognition config value:
        if ( key.equals( PREF_SHAPESRECO ) ) {
            // "0" is matched explicitly here, but the result matches loadFromPreferences():
            // anything unrecognised becomes 0.
            int tmpShapesReco = this._iShapesReco; // save to detect a change
            // stored as string
            String sTmp = prefs.getString( PREF_SHAPESRECO, this._iShapesReco + "" ).trim();
            if ( "0".equals( sTmp ) ) {
                this._iShapesReco = 0;
            } else if ( "1".equals( sTmp ) ) {
                this._iShapesReco = 1;
            } else if ( "2".equals( sTmp ) ) {
                this._iShapesReco = 2;
            } else { // default
                this._iShapesReco = 0;
            }
            if ( tmpShapesReco != this._iShapesReco ) {
                _bRefresh = true;
            }
        } else

        if ( key.equals( PREF_PAGE_SCROLL ) ) {
            // If the key was removed, the default is the current value, so removal is not reported
            // as a change.
            int _pageScrollTmp = this._pageScroll; // save to detect a change
            // stored as string
            String sTmp = prefs.getString( PREF_PAGE_SCROLL, this._pageScroll + "" ).trim();
            if ( "0".equals( sTmp ) ) {
                this._pageScroll = 0;
            } else if ( "1".equals( sTmp ) ) {
                this._pageScroll = 1;
            } else if ( "2".equals( sTmp ) ) {
                this._pageScroll = 2;
            } else { // default
                this._pageScroll = 0;
            }
            if ( this._pageScroll != _pageScrollTmp ) {
                _bRefresh = true;
            }
        } else

        // rated config value:
        if ( key.equals( PREF_RATED ) ) {
            // whether the app was rated
            boolean _bRatedTmp = this._bRated;
            this._bRated = prefs.getBoolean( PREF_RATED, this._bRated );
            if ( _bRatedTmp != this._bRated ) {
                _bRefresh = true;
            }
        } else

        if ( key.equals( PREF_LOCK_TO_PORTRAIT ) ) {
            // whether all notes are locked to portrait orientation
            boolean _bLockToPortraitTmp = this._bLockToPortrait;
            this._bLockToPortrait = prefs.getBoolean( PREF_LOCK_TO_PORTRAIT, this._bLockToPortrait );
            if ( _bLockToPortraitTmp != this._bLockToPortrait ) {
                _bRefresh = true;
            }
        } else

        if ( key.equals( PREF_IOS_SIZED_NOTEBOOKS ) ) {
            // whether newly created notebooks are iOS sized
            boolean _bIosSizedNotebooksTmp = this._bIosSizedNotebooks;
            this._bIosSizedNotebooks = prefs.getBoolean( PREF_IOS_SIZED_NOTEBOOKS, this._bIosSizedNotebooks );
            if ( _bIosSizedNotebooksTmp != this._bIosSizedNotebooks ) {
                _bRefresh = true;
            }
        } else

        if ( key.equals( PREF_SMALLSTROKE_SIZE ) ) {
            // small stroke size
            int _smallStrokeSizeTmp = _smallStrokeSize;
            this._smallStrokeSize = getInt( prefs, PREF_SMALLSTROKE_SIZE, this._smallStrokeSize );
            if ( _smallStrokeSizeTmp != this._smallStrokeSize ) {
                _bRefresh = true;
            }
        } else

        if ( key.equals( PREF_LAST_PEN_COLOR ) ) {
            // last pen color
            int _lastPenColorTmp = _lastPenColor;
            _lastPenColor = getInt( prefs, PREF_LAST_PEN_COLOR, _lastPenColor );
            if ( _lastPenColorTmp != _lastPenColor ) {
                _bRefresh = true;
            }
        } else

        if ( key.equals( PREF_LAST_PEN_STYLE ) ) {
            // last pen style
            int _lastPenStyleTmp = _lastPenStyle;
            _lastPenStyle = getInt( prefs, PREF_LAST_PEN_STYLE, _lastPenStyle );
            if ( _lastPenStyleTmp != _lastPenStyle ) {
                _bRefresh = true;
            }
        }

        // A value rewritten unchanged yields CHANGETYPE_NONE. Callers refresh only on
        // CHANGETYPE_GENERAL.
        return ( _bRefresh ) ? CHANGETYPE_GENERAL : CHANGETYPE_NONE;
    }


    /**
     * Saves the config to the preferences.
     */
    public void saveConfig() {
        // to preferences:
        SharedPreferences prefs = _preferences;
        // Writes every field, not just the changed ones, so in-memory values replace whatever is
        // stored.
        saveToPreferences( prefs );
    }

    /**
     * Called by saveConfig(): save all config values to a preferences object
     */
    public void saveToPreferences( SharedPreferences prefs ) {

        // open a new preferences editor to save the config options' values:
        SharedPreferences.Editor editor = prefs.edit();

        // shape recognition mode
        editor.putString( PREF_SHAPESRECO, _iShapesReco + "" );
        // page scroll mode
        editor.putString( PREF_PAGE_SCROLL, _pageScroll + "" );
        // promo counter: current value
        editor.putInt( PREF_PROMO_COUNTER, _iPromoCounter );
        // message show flags: current value
        editor.putInt( PREF_MSG_SHOW_FLAGS, _iMsgShowFlags );
        // whether the app was rated:
        editor.putBoolean( PREF_RATED, _bRated );
        // whether notes are locked to portrait:
        editor.putBoolean( PREF_LOCK_TO_PORTRAIT, _bLockToPortrait );
        // whether to create iOS sized notebooks:
        editor.putBoolean( PREF_IOS_SIZED_NOTEBOOKS, _bIosSizedNotebooks );
        // small stroke size in pixels
        editor.putInt( PREF_SMALLSTROKE_SIZE, _smallStrokeSize );
        // last pen color
        editor.putInt( PREF_LAST_PEN_COLOR, _lastPenColor );

        // last pen style
        editor.putInt( PREF_LAST_PEN_STYLE, _lastPenStyle );

        // last version run; to detect upgrades:
        if ( null != _lastVersion ) {
            // Skipping null keeps the key absent, so the next launch still detects a first run.
            // Editor.apply() updates memory at once and writes to disk asynchronously.
            editor.putString( PREF_LAST_VERSION, _lastVersion );
        }

        // now apply the changes
        editor.apply();
    }

}
