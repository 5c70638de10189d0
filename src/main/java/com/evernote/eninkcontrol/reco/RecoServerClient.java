/*
 * String and bit constants for a broadcast protocol with a separate recognition service. They
 * cover the request action and its extra keys, option bits, answer keys and profile dictionary
 * commands. The class declares no abstract methods; it shares these constants with subclasses such
 * as AsynchReco, which builds its requests from them.
 */
package com.evernote.eninkcontrol.reco;

public abstract class RecoServerClient {

    /**
     * Profile names sent in the profile extra; AsynchReco sends SYSPROFILE_DEFAULT.
     */
    public static final String		SYSPROFILE_MACROS	= "#macros";
    public static final String     SYSPROFILE_DEFAULT  = "#default";
    public static final String     SYSPROFILE_NUMERIC  = "#numeric";
    public static final String     SYSPROFILE_PHONES   = "#phones";

    /* RiteReco broadcast service constants */
    public static final String 		RECOSERVICE_ACTION = "com.evernote.ritereco.RiteRecoService";
    public static final String 		RECOSERVICE_CATEGORY = "android.intent.category.LAUNCHER";

    /**
     * The request action. The keys below name its extras, and the return-intent extra names the
     * action the reply broadcast must carry.
     */
    public static final String 		MSG_RECOGNIZE = "com.evernote.ritereco.MSG_RECOGNIZE";
    public static final String 		MSG_RECOGNIZE_RETINTENT  = "reco_return_intent";
    public static final String 		MSG_RECOGNIZE_TRACE = "reco_trace";
    public static final String 		MSG_RECOGNIZE_OPTIONS = "reco_options";
    public static final String 		MSG_RECOGNIZE_PROFILE = "reco_profile";
    public static final String 		MSG_RECOGNIZE_LANGUAGE = "reco_language";
    /**
     * AsynchReco reads this same key from the reply to hand the user ints back to its listener.
     */
    public static final String 		MSG_RECOGNIZE_USER_INTS = "reco_user_ints";
    public static final String 		MSG_RECOGNIZE_SHAPES = "reco_shapes";
    public static final String 		MSG_RECOGNIZE_SHAPES_ONLY = "reco_shapes_only";


    /**
     * These are distinct powers of two, so several options can be OR-ed into one int.
     */
    public static final int            REC_OPTION_USEDEFAULT = 0x01;
    public static final int            REC_OPTION_SEPLET     = 0x02;
    public static final int            REC_OPTION_ONEWORD    = 0x04;
    public static final int            REC_OPTION_MULTILINE  = 0x08;

    public static final int            REC_OPTION_ALLCAPS    = 0x10;
    public static final int            REC_OPTION_FIRSTCAP   = 0x20;
    public static final int            REC_OPTION_NONECAP    = 0x40;
    public static final int            REC_OPTION_ADDSPACE   = 0x80;

    public static final String 		MSG_RECOGNIZED_ANSWER = "reco_answer";
    public static final String 		MSG_RECOGNIZED_WEIGHT = "reco_weight";
    /**
     * Key of the int array that RecResultIntentReceiver forwards as a shapes result.
     */
    public static final String 		MSG_RECOGNIZED_SHAPES_ANSWER = "reco_shapes_answer";

    public static final String            MSG_PROFILEDICT = "com.evernote.ritereco.MSG_SET_PROFILEDICT";

    public static final String 		MSG_PROFILEDICT_CMD = "dict_cmd";
    public static final String 		MSG_PROFILEDICT_PROFILE = "profile";
    public static final String 		MSG_PROFILEDICT_WORDS = "dict_words";
    public static final String 		MSG_PROFILEDICT_FILEPATH = "file";

    /**
     * These are sequential codes, not bit flags, so they cannot be combined.
     */
    public static final int            MSG_PROFILEDICT_CMD_SET_WORDS = 0x01;
    public static final int            MSG_PROFILEDICT_CMD_CLEAR     = 0x02;
    public static final int            MSG_PROFILEDICT_CMD_OPEN      = 0x03;
    public static final int            MSG_PROFILEDICT_CMD_SAVE      = 0x04;

    public RecoServerClient() {  }
}
