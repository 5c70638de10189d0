/*
 * Preference key strings under distinct constant names, plus a nested Values class whose TRUE
 * constant is the text form of a true flag value.
 */
package com.obnevio.constants;

public class SharedPrefsConstants {
    public static final String SHARE_NOTE_WITH_ATTACHMENT_FILE = "share_note_with_attachment_file";
    /**
     * 删除笔记的guid列表
     */
    public static final String DELETE_NOTES_GUIDS = "delete_notes_guids";

    /**
     *  公共空间付费墙是否弹出过
     */
    public static final String CO_SPACE_PAYWALL_SHOW = "co_space_paywall";

    public static final String RTE_CONVERT_HIDDEN_LIST = "rte_convert_hidden_list";

    public class Values {

        public static final String TRUE = "true";
    }
}
