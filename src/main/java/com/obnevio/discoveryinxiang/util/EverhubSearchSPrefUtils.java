/*
 * Stores search history as one preferences string, with entries joined by SYMBOL in
 * oldest-to-newest order. put moves a repeated query to the newest end and keeps at most
 * MAX_STORAGE_SIZE entries. get returns the newest MAX_VISIBLE_SIZE entries first. Every change
 * reads the whole list, edits it and rewrites the whole string.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 搜索历史工具类
 */

public class EverhubSearchSPrefUtils {
    /*历史记录条数*/
    public static final int MAX_STORAGE_SIZE = 50;/*历史记录保存的条数*/
    public static final int MAX_VISIBLE_SIZE = 5;/*历史记录显示的条数*/

    /*连接分隔符号*/
    public static final String SYMBOL = ">-<";

    /**
     * Reversing turns the stored oldest-first order into newest-first; the result may be a subList
     * view.
     */
    public static List<String> get(Context context) {
        List<String> list = getListFromArray(context);
        Collections.reverse(list);
        if(list.size() > MAX_VISIBLE_SIZE){
            list = list.subList(0, MAX_VISIBLE_SIZE);
        }
        return list;
    }

    public static void put(Context context, String query) {
        if (TextUtils.isEmpty(query))
            return;
        List<String> list = getListFromArray(context);
        // Removing an existing copy makes a repeat search move to the end, and the shorter list
        // then skips the drop below.
        if (!list.isEmpty() && list.contains(query))
            list.remove(query);
        // With 50 stored and a new query, the oldest entry at index 0 is dropped, so the size is
        // still 50 after adding.
        if (list.size() == MAX_STORAGE_SIZE) {
            list.remove(0);
        }
        list.add(query);
        saveListToSP(context,list);
    }


    public static void remove(Context context, String query) {
        if (TextUtils.isEmpty(query))
            return;
        List<String> list = getListFromArray(context);
        if (list.size() > 0 && list.contains(query)) {
            list.remove(query);
        }
        saveListToSP(context,list);
    }

    public static void clear(Context context){
        Preferences.getPreferences(context).edit().remove("everhub_search_history").apply();
    }


    /*SP中取search String数组*/
    public static String[] getArrayFromSP(Context context) {
        String value = Preferences.getPreferences(context).getString("everhub_search_history", null);
        // Missing or empty history gives an empty array, because splitting an empty string would
        // give one empty entry.
        if (TextUtils.isEmpty(value))
            return new String[0];
        return value.split(SYMBOL);
    }

    /*SP中取List<String>*/
    public static List<String> getListFromArray(Context context) {
        return new ArrayList<>(Arrays.asList(getArrayFromSP(context)));
    }

    /*list转保存到SP*/
    public static void saveListToSP(Context context , List<String> list) {
        // Each item is followed by SYMBOL, including the last; split discards the trailing empty
        // string, so the list reads back unchanged.
        StringBuffer buffer = new StringBuffer();
        for (String item : list) {
            buffer.append(item);
            buffer.append(SYMBOL);
        }
        Preferences.getPreferences(context).edit().putString("everhub_search_history", buffer.toString()).apply();
    }
}
