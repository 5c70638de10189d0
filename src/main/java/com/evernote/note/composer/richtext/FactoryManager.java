/*
 * Registry that maps tag strings to view-group factories, with one factory marked as the default.
 * addFactory returns this so registrations can be chained. A repeated tag replaces the earlier
 * factory, and getViewFactory returns null for an unregistered tag.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.RichViewGroupFactory;

import java.util.HashMap;
import java.util.Map;

public class FactoryManager {

    public Map<String, RichViewGroupFactory> mFactoryMap;
    public RichViewGroupFactory              mDefaultVewGroupFactory;

    public FactoryManager() {
        mFactoryMap = new HashMap<>();
    }

    public FactoryManager addFactory(RichViewGroupFactory factory, String tag, boolean isDefault) {
        mFactoryMap.put(tag, factory);
        if (isDefault) {
            mDefaultVewGroupFactory = factory;
        }
        return this;
    }

    public RichViewGroupFactory getDefaultViewFactory() {
        return mDefaultVewGroupFactory;
    }

    public RichViewGroupFactory getViewFactory(String tag) {
        return mFactoryMap.get(tag);
    }

    /**
     * Reaches only factories already in the map, so register them all before setting the watcher.
     */
    public void setRichTextWatcher(RichTextComposer.RichTextComposerWatcher richTextWatcher) {
        for (RichViewGroupFactory factory : mFactoryMap.values()) {
            factory.setRichTextWatcher(richTextWatcher);
        }
    }
}
