/*
 * Exposes the raw strings of selected ContentClass constants for code that compares plain strings
 * instead of ContentClass objects. Each field is read from ContentClass, so the two cannot drift
 * apart.
 */
package com.evernote.publicinterface.thirdpartyapps;

public class ContentClassUtil {

    /**
     * Reading any of these fields first forces ContentClass, along with its cache, to initialize.
     */
    public static final String SAMSUNG_SNOTE_CONTENT_CLASS = ContentClass.SAMSUNG_SNOTE.value();
    public static final String QMEMO_CONTENT_CLASS = ContentClass.QMEMO.value();

    public static final String WEB_CLIP_CONTENT_CLASS = ContentClass.WEB_CLIP.value();
    public static final String POST_WEB_CLIP_CONTENT_CLASS = ContentClass.POST_WEB_CLIP.value();

    public static final String SUPER_NOTE_CONTENT_CLASS = ContentClass.SUPER_NOTE.value();

    public static final String MINDMAP_CONTENT_CLASS = ContentClass.MINDMAP.value();

    public static final String WECHAT_WEB_CLIP = ContentClass.WECHAT_WEB_CLIP.value();

    // client will not generate auto abstract for this type
    public static final String WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED = ContentClass.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED.value();

    public static final String POST_WECHAT_WEB_CLIP = ContentClass.POST_WECHAT_WEB_CLIP.value();

    // client will not generate auto abstract for this type
    public static final String POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED = ContentClass.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED.value();

    public static final String AUTO_GENERATE_ABSTRACT = ContentClass.AUTO_GENERATE_ABSTRACT.value();
}
