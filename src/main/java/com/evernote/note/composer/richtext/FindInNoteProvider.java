package com.evernote.note.composer.richtext;

public interface FindInNoteProvider {

    /**
     * Initiate a new find
     *
     * @param term     String to search for
     */
    void find(String term);

    /**
     * Execute forward or backward find
     *
     * @param forward
     */
    void findNext(boolean forward);

    /**
     * Clears all find results
     */
    void clearMatches();

    /**
     * This listener is the one notified through onFindResultReceived.
     */
    void setFindListener(Listener listener);

    interface Listener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }
}
