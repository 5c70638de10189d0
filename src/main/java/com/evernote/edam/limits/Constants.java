package com.evernote.edam.limits;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Limits shared by client and server.
 */
public class Constants {

    /**
     * MIME types of document resources (office formats) whose text the service indexes for
     * search. PDF is indexed as well but is checked separately by callers.
     */
    public static final Set<String> EDAM_INDEXABLE_RESOURCE_MIME_TYPES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
        "application/msword",
        "application/mspowerpoint",
        "application/excel",
        "application/vnd.ms-word",
        "application/vnd.ms-powerpoint",
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/vnd.apple.pages",
        "application/vnd.apple.numbers",
        "application/vnd.apple.keynote",
        "application/x-iwork-pages-sffpages",
        "application/x-iwork-numbers-sffnumbers",
        "application/x-iwork-keynote-sffkey")));
}
