package com.evernote.enml;

/**
 * The base interface for various types of resource adaptors that define the template portions
 * of the media resource.
 */
public interface DisplayAdapter {
    /**
     * The tag descriptor for default image resources
     */
    String MIME_IMAGE = "image";

    /**
     * The tag descriptor for default audio resources
     */
    String MIME_AUDIO = "audio";

    /**
     * The tag descriptor for default video resources
     */
    String MIME_VIDEO = "video";

    /**
     * The tag descriptor for default PDF attachment resources
     */
    String MIME_PDF = "application/pdf";

    /**
     * The tag descriptor for an enml Todo checked.
     */
    String MIME_TODO_CHECKED = "en-todo/checked";

    /**
     * The tag descriptor for an enml Todo unchecked
     */
    String MIME_TODO_UNCHECKED = "en-todo/unchecked";

    /**
     * Gets the display text for the attachment.
     * @param mime The mime type of the attachment.
     * @param hash The hash for the given attachment.
     * @param currentFilename The attachment filename if available.
     * @return The text representing the attachment in a display.
     */
    public String[] getResourceDisplayText(String mime, String hash, String currentFilename);

    /**
     * Gets the icon used for the given resource element.
     * @param mime The mime type of the resource.
     * @param hash The hash description of the element.
     * @return The url that defines the icon for the resource.
     */
    public String getResourceIcon(String mime, String hash);

    /**
     * Gets the extra icons that are associated with the given center area icon.
     * @param mime The mime type of the resource.
     * @param hash The hash description of the element.
     * @return The extra icons available for the given template.
     */
    public String[] getExtraIcons(String mime, String hash);
}
