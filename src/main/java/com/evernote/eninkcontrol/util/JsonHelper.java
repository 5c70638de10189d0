/*
 * Loads a whole text file into a JSONObject and writes a JSONObject back out as indented text;
 * both methods turn any failure into the exception built by ExceptionHelper.badMeta.
 */
package com.evernote.eninkcontrol.util;

import com.evernote.android.arch.log.compat.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

public class JsonHelper {
	public static final String TAG = "JsonHelper";
	
    public static JSONObject loadJsonFromFile(File thePackedFile) {
        try {
            JSONObject pJSONObject;
            StringBuilder sb = new StringBuilder();

            BufferedReader br = new BufferedReader(new FileReader(thePackedFile));
            char[] buf = new char[10000];
            int  iReadCount = 0;
            // Appends chunks of up to 10000 chars until read returns -1; a zero count adds
            // nothing.
            while ((iReadCount = br.read(buf)) >= 0) {
                if (iReadCount > 0) {
                    sb.append(buf, 0, iReadCount);
                }
            }
            br.close();
            Logger.v("============= readJson(): " + "fileName=" + thePackedFile.getAbsolutePath() + "\n" + "size="+ sb.length());
            pJSONObject = new JSONObject(sb.toString());
            
            return pJSONObject;
        } catch (Exception pExc) {}

        // Reached only when the try block failed: a missing file, an I/O error or text that is not
        // a JSON object all end here.
        throw ExceptionHelper.badMeta(TAG, "readJson(): exception during metaFile reading");
    }

    public static void saveJsonToFile(JSONObject theJson, File theFile) {
        try {
            BufferedWriter fileWriter = new BufferedWriter(new FileWriter(theFile));
            // Nested values are indented by 4 spaces, and FileWriter replaces any existing
            // contents of theFile.
            String strJSON = theJson.toString(4);
            fileWriter.write(strJSON);
            fileWriter.close();
        } catch (Exception pExc) {
            throw ExceptionHelper.badMeta(TAG, "readJson(): exception during metaFile writting");
        }
    }

}
