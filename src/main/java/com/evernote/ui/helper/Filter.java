/*
 * Describes a query source: a URI string plus a where clause.
 */
package com.evernote.ui.helper;

public interface Filter {
    public String getUri();
    public String getWhereClause();
}
