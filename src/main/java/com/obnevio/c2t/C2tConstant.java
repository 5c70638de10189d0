/*
 * String keys and numeric codes shared by the c2t helpers. The page keys select a section of the
 * remote c2t configuration. The remaining constants are request-type codes and analytics labels.
 */
package com.obnevio.c2t;

public class C2tConstant {
    /**
     * 分享手机笔记本页面
     */
    public static final String PAGE_SHARE_NOTEBOOK = "shareNotebookPage";
    /**
     * 分享手机笔记页面
     */
    public static final String PAGE_SHARE_NOTE = "shareNotePage";
    /**
     * 分享手机工作群卡片
     */
    public static final String PAGE_WORKCHAT_PROMPT_CARD = "workChatPromptCard";
    /**
     * 笔记本隐私设置页面
     */
    public static final String PAGE_NOTEBOOK_PRIVILEGE = "notebookPrivilegePage";
    /**
     * PublicLink隐私设置页面
     */
    public static final String PAGE_PUBLICLINK_PRIVILEGE = "publicLinkPrivilegePage";

    /**
     * Configuration key whose value is a JSON object with one member per page key;
     * C2tUtil.getC2tObj reads it. Only three page keys map to an analytics action in
     * getActionByPageKey, and the others get an empty action.
     */
    public static final String KEY_EB_PROFILE_C2T = "eb_profile_c2t";

    public static final int GET_CONNECTION_REQUEST_TYPE_QUERY = 2;
    public static final int PLATFORM_TYPE_PERSONAL = 1;

    /**
     * 导出到ET会话request type
     */
    public static final int EXPORT_REQUEST_TYPE_CO_NOTE = 2;
    public static final int EXPORT_REQUEST_TYPE_MATERIAL = 3;
    public static final int EXPORT_REQUEST_TYPE_NOTE = 1;

    /**
     * Analytics labels for the export dialogs, followed by the click labels.
     */
    public static final String EVENT_LABEL_EXPORT_MATERIAL_TO_ET = "ctxt_c2t_dialog_exportMaterialToEverTeam";
    public static final String EVENT_LABEL_EXPORT_NOTE_TO_ET = "ctxt_c2t_dialog_exportNoteToEverTeam";

    public static final String EVENT_LABEL_CLICK_CREATE_ET_ACCOUNT = "click_create_et_account";
    public static final String EVENT_LABEL_CLICK_EXPORT_MATERIAL = "click_export_material";
    public static final String EVENT_LABEL_CLICK_EXPORT_NOTE = "click_export_note";


    /**
     * 协作空间banner
     */
    public static final String COOPERATION_SPACE_BANNER = "spaceBanner";
}
