/*
 * Holds names shared by the wrappers and the download processor: per-editor cache-file, folder,
 * entry-page and zip names, plus the feature-version request header.
 */
package com.evernote.android.ce.dynamicEditor

object DynamicEditorConstant {
    /**
     * Each of these files stores the download URL last fetched for one editor. fetchDynamicEditor
     * reads it to decide whether to download again.
     */
    const val FILE_NAME_CURR_COMMON_EDITOR_URL = "CurrentCommonEditorURL.txt"
    const val FILE_NAME_CURR_SUPER_TEMPLATE_EDITOR_URL = "CurrentSuperTemplateEditorURL.txt"
    const val FILE_NAME_CURR_MINDMAP_EDITOR_URL = "CurrentMindMapEditorURL.txt"

    //file folder
    const val FOLDER_EXTERNAL_EDITOR = "externalEditor"
    const val FOLDER_EXTERNAL_COMMON_EDITOR = "commonEditor"
    const val FOLDER_EXTERNAL_SUPER_TEMPLATE_EDITOR = "superTemplate"
    const val FOLDER_EXTERNAL_MINDMAP_EDITOR = "mindMapEditor"

    //navigation file name
    const val NAVIGATION_PAGE_SUPER_TEMPLATE_EDITOR = "index.html"
    const val NAVIGATION_PAGE_MINDMAP_EDITOR = "index.html"
    const val NAVIGATION_PAGE_COMMON_EDITOR = "android.html"

    const val ZIP_SUPER_TEMPLATE_EDITOR = "superTemplate.zip"
    const val ZIP_MINDMAP_EDITOR = "mindMapEditor.zip"
    const val ZIP_COMMON_EDITOR = "commonEditor.zip"

    /**
     * Sent with every download request; getXFeatureVersion picks "2" or "3" as the value.
     */
    const val X_FEATURE_VERSION_KEY = "X-Feature-Version"
    const val X_FEATURE_VERSION_2 = "2"
    const val X_FEATURE_VERSION_3 = "3"
}
