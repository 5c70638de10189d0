// Stand-in for the WeChat OpenSDK's WXMediaMessage (not served).
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {
    /** The content of a message: a web page, an image, a file or a mini program. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
    public String messageExt;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
