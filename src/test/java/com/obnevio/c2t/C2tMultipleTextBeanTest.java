/*
 * Parses one c2t multi-text entry with Gson and checks that the highlighted and normal parts of
 * the attributed text each keep their own strings. The test reads en from one part and cn from the
 * other, so a mix-up of either the parts or the languages fails.
 */
package com.obnevio.c2t;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.obnevio.c2t.bean.C2tMultipleTextBean;

import org.junit.Test;

/** A multi-text entry of the remote c2t config keeps both parts of its attributed text. */
public class C2tMultipleTextBeanTest {

    @Test
    public void attributedTextKeepsHighlightedAndNormalParts() {
        String json = "{\"enable\":true,\"attributedText\":{"
                + "\"highlighted\":{\"cn\":\"升级\",\"en\":\"Upgrade\"},"
                + "\"normal\":{\"cn\":\"解锁更多\",\"en\":\" for more\"}},\"url\":\"https://www.example.com\"}";
        C2tMultipleTextBean bean = new Gson().fromJson(json, C2tMultipleTextBean.class);
        assertEquals("Upgrade", bean.getText().getHighlighted().getEn());
        assertEquals("解锁更多", bean.getText().getNormal().getCn());
    }
}
