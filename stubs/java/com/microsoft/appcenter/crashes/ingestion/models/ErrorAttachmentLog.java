// Stand-in for App Center Crashes' ErrorAttachmentLog (not served).
package com.microsoft.appcenter.crashes.ingestion.models;

public class ErrorAttachmentLog {
    private final String fileName;
    private final byte[] data;

    ErrorAttachmentLog(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }

    /**
     * Unlike App Center's, this records no text/plain content type.
     */
    public static ErrorAttachmentLog attachmentWithText(String text, String fileName) {
        return new ErrorAttachmentLog(fileName, text.getBytes(java.nio.charset.Charset.forName("UTF-8")));
    }
}
