/*
 * Sends messages to a Logger according to PUBLIC, which holds the negation of
 * Evernote.isPublicBuild(). When PUBLIC is true, the tag-taking overloads log msg at debug level
 * and the tag-less overloads log nothing. When it is false, the tag-taking overloads forward TAG
 * plus the tag to a tag-less overload, which logs at info level with TAG prefixed.
 */
package com.evernote.log;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;

public class PrivateLog {
    public static final boolean PUBLIC = !Evernote.isPublicBuild();

    public static final String TAG = "PVT";

    public static void log(Logger logger, String tag, String msg){
        if(PUBLIC){
            logger.debug(msg);
        }else{
            // Only the prefixed tag is passed on; msg is not part of this branch's output.
            log(logger, TAG + tag);
        }
    }

    public static void log(Logger logger, String msg){
        if(PUBLIC) return;
        logger.info(TAG + msg);
    }

    public static void log(Logger logger, String tag, String msg, Throwable error){
        if(PUBLIC){
            logger.debug(msg, error);
        }else{
            log(logger, TAG + tag, error);
        }
    }

    public static void log(Logger logger, String msg, Throwable error){
        if(PUBLIC) return;
        logger.info(TAG + msg, error);
    }
}
