/*
 * Callback that receives the list of clip items from a drop event.
 */
package com.evernote.util.ossupport;

import java.util.List;

public interface SupportOnDragListener {
    boolean onDropEvent(List<OnDragListenerHelper.ClipData> items);
}
