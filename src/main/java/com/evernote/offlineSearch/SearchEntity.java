/*
 * Contract for one parsed search term: token, negation and quoting flags, searched word and SQL
 * fragment.
 */
package com.evernote.offlineSearch;

public interface SearchEntity {

    String getToken();

    boolean isNegated();

    boolean isQuoted();

    StringBuilder getSQLQuery(boolean returnFtsTable);

    String getSearchedWord();

}
