/*
 * Supplies the built-in stamp list and the name constants that identify each built-in stamp; the
 * renderers compare a stamp's name with these constants to choose its color, center shape and
 * default text.
 */
package com.evernote.skitchkit.stamps.vectors;

import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.stamps.StampPackImpl;

import java.util.LinkedList;
import java.util.List;

/**
 * The default stamp pack for Skitch.
 */
public class VectorStampPack extends StampPackImpl {

    /**
     * A factory method for the default stamps that come with Skitch.
     *
     * @return the default stamp list.
     */
    @Override
    public List<SkitchDomStamp> getStampsInPack() {
        // A new list of new stamp objects is built on every call, in this fixed order.
        List<SkitchDomStamp> list = new LinkedList<SkitchDomStamp>();
        list.add(new VectorAcceptStamp());
        list.add(new VectorExclamationStamp());
        list.add(new VectorQuestionStamp());
        list.add(new VectorRejectStamp());
        list.add(new VectorPerfectStamp());
        return list;
    }

    public static final String DEFAULT_ACCEPT_STAMP = "com.evernote.skitch.approved";

    public static final String DEFAULT_QUESTION_STAMP = "com.evernote.skitch.question";

    public static final String DEFAULT_EXCLAMATION_STAMP = "com.evernote.skitch.exclaim";

    public static final String DEFAULT_REJECT_STAMP = "com.evernote.skitch.rejected";

    public static final String DEFAULT_PERFECT_STAMP = "com.evernote.skitch.perfect";
}
